package com.belvonix.nolohome.core.http.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The two requests to the R1 router, a POST of JSON to http://gateway/api/...; the system
 * property nolo.r1.host (host:port) sends them elsewhere instead of the gateway.
 */
public class R1Request {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private void post(String gateway, String api, JSONObject body, Callback callback) {
        String host = System.getProperty("nolo.r1.host", gateway);
        Request request = new Request.Builder()
                .url("http://" + host + "/api/" + api)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        CLIENT.newCall(request).enqueue(callback);
    }

    /**
     * Asks whether the device with this MAC is on the router, and the router's SSID, password and
     * channel.
     */
    public void queryWifiInfo(String gateway, String mac, Context context, Callback callback) throws JSONException {
        post(gateway, "queryWifiInfo", new JSONObject().put("mac", mac), callback);
    }

    /**
     * Asks the router to move to its best channel.
     */
    public void changeChannel(String gateway, Context context, Callback callback) {
        post(gateway, "changeChannel", new JSONObject(), callback);
    }
}
