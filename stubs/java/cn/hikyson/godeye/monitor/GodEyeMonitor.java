package cn.hikyson.godeye.monitor;

import android.content.Context;

/**
 * Stand-in for AndroidGodEye's debug monitor (not served): only records that it was started.
 */
public final class GodEyeMonitor {
    private static volatile boolean working;

    private GodEyeMonitor() {
    }

    public static void work(Context context) {
        working = true;
    }

    public static boolean isWorking() {
        return working;
    }
}
