package com.belvonix.nolohome.core.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class TopActivityUtils {
    private TopActivityUtils() {
    }

    /**
     * Class name of the activity on top of the front task, or "" when there is none.
     */
    public static String getTopActivityName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager == null ? null : manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }
}
