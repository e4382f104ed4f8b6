package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player view (the Unity engine is not rebuilt): an empty view that keeps
 * which activity hosts it, whether it runs, and every message sent to Unity.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    private static final List<String[]> SENT = new ArrayList<>();
    private boolean running;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (SENT) {
            SENT.add(new String[]{gameObject, method, message});
        }
    }

    /**
     * Every message sent so far, as {game object, method, message}.
     */
    public static List<String[]> sentMessages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public static void clearSentMessages() {
        synchronized (SENT) {
            SENT.clear();
        }
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void quit() {
        running = false;
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }
}
