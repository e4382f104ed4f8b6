/*
 * Sends each message as one UDP datagram to the PC side. send chooses the host on the calling
 * thread, then hands encoding and sending to the application's thread pool, so the caller never
 * waits on the network. One shared instance holds only the application object, and it reads
 * targetIP on every call, so a new target applies from the next send.
 */
package com.belvonix.nolohome.core.interflow.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belvonix.nolohome.core.base.NoloApplicationLike;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Sends JSON messages to the PC side as UDP datagrams on INTERFLOW_PORT, on the app's pool.
 */
public class InterflowEngine {
    private static final String TAG = "InterflowEngine";
    public static final int INTERFLOW_PORT = 15419;
    private static InterflowEngine instance;

    private final NoloApplicationLike app;

    private InterflowEngine(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold a screen.
        app = (NoloApplicationLike) context.getApplicationContext();
    }

    public static synchronized InterflowEngine getInstance(Context context) {
        if (instance == null) {
            instance = new InterflowEngine(context);
        }
        return instance;
    }

    /**
     * Sends the message to target, or to the connected PC when target is empty.
     */
    public void send(String message, String target) {
        // A null or empty target falls back to the PC stored in app.targetIP.
        String host = TextUtils.isEmpty(target) ? app.targetIP : target;
        if (TextUtils.isEmpty(host)) {
            Log.d(TAG, "send: no PC to send to");
            return;
        }
        app.mThreadPool.submit(() -> {
            byte[] data = message.getBytes(StandardCharsets.UTF_8);
            // Each message gets its own socket, which try-with-resources closes; failures are only
            // logged, so the caller is never told whether delivery succeeded.
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), INTERFLOW_PORT));
            } catch (IOException e) {
                Log.e(TAG, "send: ", e);
            }
        });
    }
}
