package com.belvonix.nolohome.core.cloud.agent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belvonix.nolohome.core.base.NoloApplicationLike;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP link to the cloud agent on the stream server (the app's target) at AGENT_PORT.
 */
public class CloudAgentSocket {
    private static final String TAG = "CloudAgentSocket";
    public static final int AGENT_PORT = 6125;

    private volatile Socket socket;

    private CloudAgentSocket() {
    }

    /**
     * Connects on the app's pool to the current target, if there is one.
     */
    public static CloudAgentSocket create(Context context) {
        CloudAgentSocket agent = new CloudAgentSocket();
        NoloApplicationLike app = (NoloApplicationLike) context.getApplicationContext();
        String host = app.targetIP;
        if (!TextUtils.isEmpty(host)) {
            app.mThreadPool.submit(() -> {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(host, AGENT_PORT), 5000);
                    agent.socket = s;
                } catch (IOException e) {
                    Log.e(TAG, "create: " + host, e);
                }
            });
        }
        return agent;
    }
}
