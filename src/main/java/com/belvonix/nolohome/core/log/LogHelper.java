/*
 * Thin wrappers that pass the tag and message straight to android.util.Log at info or debug level.
 */
package com.belvonix.nolohome.core.log;

import android.util.Log;

/**
 * The app's log entry points.
 */
public final class LogHelper {
    private LogHelper() {
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
