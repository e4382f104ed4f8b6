package com.belvonix.nolohome.audio.base;

import android.os.Handler;

/**
 * A worker of the audio pipeline, run on the service's thread pool. The handler is the service's,
 * so a worker can report to it.
 */
public abstract class AudioThread implements Runnable {
    protected final Handler handler;

    public AudioThread(Handler handler) {
        this.handler = handler;
    }
}
