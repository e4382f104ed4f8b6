/*
 * A single shared client posts a RequestJson's params as a JSON body to its URL, asynchronously
 * through OkHttp. OkHttp's callbacks run off the main thread, so each outcome is posted to a
 * main-looper Handler before the StringCallback sees it. A failed call gives onError with the
 * exception, a non-2xx status gives onError with the body, and any other answer gives onSuccess
 * with the body.
 */
package net.http.client.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvonix.nolohome.net.bean.RequestJson;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts a RequestJson's params as JSON to its URL and answers the callback on the main thread:
 * onSuccess with the body of a 2xx answer, onError otherwise.
 */
public class NetworkClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static NetworkClient instance;

    /**
     * Connecting may take up to 10 seconds and each read up to 15 before the call fails through
     * onFailure.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is not kept.
     */
    private NetworkClient(Context context) {
    }

    public static synchronized NetworkClient getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkClient(context);
        }
        return instance;
    }

    public void execute(RequestJson requestJson, StringCallback callback) {
        Request request = new Request.Builder()
                .url(requestJson.getUrl())
                .post(RequestBody.create(JSON, requestJson.getParams()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onError(Response.error(null, e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is read into a string here, on OkHttp's thread, because it can be read
                // only once and not after the response is closed.
                String body = response.body() == null ? null : response.body().string();
                boolean ok = response.isSuccessful();
                response.close();
                mainHandler.post(() -> {
                    if (ok) {
                        callback.onSuccess(Response.success(body));
                    } else {
                        callback.onError(Response.error(body, null));
                    }
                });
            }
        });
    }
}
