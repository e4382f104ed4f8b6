package com.ellevel.alvr;

import android.app.Activity;
import android.util.Log;
import android.view.Surface;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The stream thread. The activity's surface, key and lifecycle calls are queued and run here in
 * order until the thread is interrupted. The stream server is the launch intent's
 * KEY_INTENT_SERVER_IP. Decoding and drawing the stream, the native flow-lib's job on a device, is
 * not rebuilt here, so this event queue is all the thread does.
 */
public class VrThread extends Thread {
    private static final String TAG = "VrThread";

    private final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<>();
    private final String serverAddress;
    private Surface surface;
    private boolean resumed;

    public VrThread(Activity activity) {
        super("VrThread");
        serverAddress = activity.getIntent().getStringExtra("KEY_INTENT_SERVER_IP");
    }

    public String getServerAddress() {
        return serverAddress;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                events.take().run();
            }
        } catch (InterruptedException e) {
            Log.d(TAG, "run: interrupted");
        }
        surface = null;
        resumed = false;
    }

    public void onSurfaceCreated(Surface newSurface) {
        events.add(() -> surface = newSurface);
    }

    public void onSurfaceChanged(Surface newSurface) {
        events.add(() -> surface = newSurface);
    }

    public void onSurfaceDestroyed() {
        events.add(() -> surface = null);
    }

    public void onResume() {
        events.add(() -> resumed = true);
    }

    public void onPause() {
        events.add(() -> resumed = false);
    }

    public void onKeyEvent(int keyCode, int action) {
        events.add(() -> Log.d(TAG, "key " + keyCode + " action " + action + " streaming=" + (resumed && surface != null)));
    }
}
