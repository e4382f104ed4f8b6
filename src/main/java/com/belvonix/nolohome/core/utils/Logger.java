package com.belvonix.nolohome.core.utils;

import android.util.Log;

/**
 * Debug log used by the audio workers.
 */
public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
