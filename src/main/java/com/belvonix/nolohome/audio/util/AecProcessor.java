package com.belvonix.nolohome.audio.util;

import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;

/**
 * Echo cancellation on the recorder's audio session, where the device has it.
 */
public final class AecProcessor {
    private static final String TAG = "AecProcessor";
    private static AcousticEchoCanceler canceler;

    private AecProcessor() {
    }

    /**
     * Attaches echo cancellation to the session; true when it is on.
     */
    public static synchronized boolean init(int audioSessionId) {
        release();
        try {
            if (!AcousticEchoCanceler.isAvailable()) {
                return false;
            }
            canceler = AcousticEchoCanceler.create(audioSessionId);
            return canceler != null && canceler.setEnabled(true) == AcousticEchoCanceler.SUCCESS;
        } catch (RuntimeException e) {
            Log.e(TAG, "init: ", e);
            return false;
        }
    }

    public static synchronized void release() {
        if (canceler != null) {
            canceler.release();
            canceler = null;
        }
    }
}
