package com.belvonix.nolohome.core.assist;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells a 3DoF headset (rotation only) from a 6DoF one, which tracks head position.
 */
public final class Dof3Checker {
    private Dof3Checker() {
    }

    public static boolean is3Dof(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_VR_HEADTRACKING);
    }
}
