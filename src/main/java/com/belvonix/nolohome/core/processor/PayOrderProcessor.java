/*
 * Writes raw HTTP/1.1 responses straight onto the socket of a PC link request. The heartbeat
 * overload builds a status JSON from the device model and the application's targetIP, and adds any
 * notice taken from the traffic service. The command overload parses the body as an R1Event and
 * answers 200 or 400; only after a 200 reply is written does it pass the event to the listener.
 * ResponseWriter adds the type key to each body, sets Content-Length from the UTF-8 bytes and
 * sends Connection: close.
 */
package com.belvonix.nolohome.core.processor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.belvonix.nolohome.core.ConnectService;
import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.core.bean.R1Event;
import com.belvonix.nolohome.core.callback.HttpMonitorListener;
import com.belvonix.nolohome.network.httpServer.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Answers the PC link requests: a heartbeat gets this device's state (and any news for the PC),
 * a PC command is acknowledged and handed to the app's listener.
 */
public class PayOrderProcessor {
    private static final String TAG = "PayOrderProcessor";

    private final Context context;

    public PayOrderProcessor(Context context) {
        this.context = context;
    }

    /**
     * Heartbeat reply: {"code":"0000","device":...,"targetIP":...,"time":...[,"event":...]}.
     */
    public void process(ResponseWriter writer) {
        NoloApplicationLike app = NoloApplicationLike.getAppAgency();
        ConnectService service = app.trafficService;
        // With no traffic service running there is no notice, and the reply gets no event key.
        String notice = service == null ? null : service.takePcNotice();
        try {
            // targetIP is sent as an empty string rather than JSON null when no PC is set.
            JSONObject body = new JSONObject()
                    .put("code", "0000")
                    .put("device", Build.MODEL)
                    .put("package", context.getPackageName())
                    .put("targetIP", app.targetIP == null ? "" : app.targetIP)
                    .put("time", System.currentTimeMillis());
            if (notice != null) {
                body.put("event", notice);
            }
            // The caller must have set the writer's socket. A JSONException or IOException is only
            // logged, so the PC may get no reply.
            writer.write(200, body);
        } catch (JSONException | IOException e) {
            Log.e(TAG, "heartbeat: ", e);
        }
    }

    /**
     * A PC command is an R1Event as JSON, e.g. {"event":"CHANGE_CHANNEL_QUEST"}. Anything else is
     * answered 400 and dispatched nowhere.
     */
    public void process(String data, HttpRequest request, HttpMonitorListener listener) {
        ResponseWriter writer = new ResponseWriter(ResponseWriter.TYPE_COMMAND);
        writer.setSocket(request.getSocket());
        R1Event event;
        try {
            // A malformed body throws JsonParseException and is turned into null. An empty body
            // also makes Gson return null, and JSON without an event key gives a null event, so
            // all three cases reach the 400 branch.
            event = new Gson().fromJson(data, R1Event.class);
        } catch (JsonParseException e) {
            event = null;
        }
        try {
            if (event == null || TextUtils.isEmpty(event.getEvent())) {
                writer.write(400, new JSONObject().put("code", "1001").put("msg", "not a command"));
                return;
            }
            writer.write(200, new JSONObject().put("code", "0000").put("event", event.getEvent()));
        } catch (JSONException | IOException e) {
            Log.e(TAG, "command: ", e);
            // Returning here means a command whose acknowledgement could not be written is never
            // dispatched.
            return;
        }
        if (listener != null) {
            // Runs on the calling thread after the reply has been flushed, so the PC is answered
            // before the command takes effect.
            listener.onR1Event(event);
        }
    }

    /**
     * Writes one JSON reply, tagged with its type, on the request's socket.
     */
    public static class ResponseWriter {
        public static final int TYPE_COMMAND = 1;
        public static final int TYPE_HEARTBEAT = 2;

        private final int type;
        private Socket socket;

        public ResponseWriter(int type) {
            this.type = type;
        }

        public void setSocket(Socket socket) {
            this.socket = socket;
        }

        public void write(int status, JSONObject body) throws JSONException, IOException {
            // Adds the type key to the caller's JSONObject itself before serializing.
            // Content-Length counts UTF-8 bytes, not characters, e.g. "é" adds two.
            byte[] content = body.put("type", type).toString().getBytes(StandardCharsets.UTF_8);
            // Any status other than 200 gets the reason phrase Bad Request.
            String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Bad Request") + "\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + content.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            // The header is written before the body and both are flushed; this method closes
            // neither the stream nor the socket.
            OutputStream out = socket.getOutputStream();
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(content);
            out.flush();
        }
    }
}
