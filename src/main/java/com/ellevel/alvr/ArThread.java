/*
 * Checks and requests the camera and microphone permissions as a set. requestPermissions asks only
 * when at least one is missing, and onRequestPermissionsResult gives true only if every entry in
 * PERMISSIONS is granted.
 */
package com.ellevel.alvr;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The permissions the stream needs: the camera for passthrough and the microphone for intercom.
 */
public final class ArThread {
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * The activity's permission result arrives under this request code.
     */
    static final int REQUEST_CODE = 1;

    private ArThread() {
    }

    public static void requestPermissions(Activity activity) {
        if (!onRequestPermissionsResult(activity)) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        }
    }

    /**
     * True when every permission is granted.
     */
    public static boolean onRequestPermissionsResult(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
