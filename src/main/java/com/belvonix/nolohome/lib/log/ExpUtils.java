package com.belvonix.nolohome.lib.log;

import android.os.Environment;

public class ExpUtils {
    public final static String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

    static {
        System.loadLibrary("native-log");
    }

    public static native void LogInit(String appFullPath, String hexEncryptKey, int maxSizeMB, int flushSecond);
}
