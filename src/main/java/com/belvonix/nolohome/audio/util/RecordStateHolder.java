package com.belvonix.nolohome.audio.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.belvonix.nolohome.core.base.NoloApplicationLike;

/**
 * State of the microphone: 1 when it is free, -1 when a recording holds it (an old recorder that
 * has to go first), 0 when it cannot be told.
 */
public final class RecordStateHolder {
    private RecordStateHolder() {
    }

    public static int getState() {
        NoloApplicationLike app = NoloApplicationLike.getAppAgency();
        if (app == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 0;
        }
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getActiveRecordingConfigurations().isEmpty() ? 1 : -1;
    }
}
