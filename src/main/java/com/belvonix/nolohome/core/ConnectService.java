package com.belvonix.nolohome.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.network.httpServer.SimpleHttpServer;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the PC link HTTP server running. The PC polls it with heartbeats, so news for the PC
 * (notifyPc) waits here until the next heartbeat reply carries it.
 */
public class ConnectService extends Service {
    private static final String TAG = "ConnectService";
    public static final String NOTICE_CHANNEL_CHANGED = "CHANGE_CHANNEL_SUCCESS";

    private SimpleHttpServer server;
    private final AtomicReference<String> pcNotice = new AtomicReference<>();

    @Override
    public void onCreate() {
        super.onCreate();
        NoloApplicationLike app = NoloApplicationLike.getAppAgency();
        app.trafficService = this;
        server = SimpleHttpServer.getInstance(getApplicationContext());
        server.attachMonitor(app);
        server.start();
        Log.d(TAG, "onCreate: PC link server started");
    }

    @Override
    public void onDestroy() {
        server.stop();
        NoloApplicationLike.getAppAgency().trafficService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Tells the PC that the router changed channel; the next heartbeat reply carries it.
     */
    public void notifyPc() {
        pcNotice.set(NOTICE_CHANNEL_CHANGED);
    }

    /**
     * The news waiting for the PC, or null; taking it clears it.
     */
    public String takePcNotice() {
        return pcNotice.getAndSet(null);
    }
}
