package com.belvonix.nolohome.audio.speexlib;

import com.belvonix.nolohome.audio.util.AudioConfig;

/**
 * Speex narrowband encoder over the native speexJni library. There is one native encoder, so the
 * calls are serialized: encode workers of an old and a rebuilt pipeline can run at once.
 */
public class Speex {
    private static Speex instance;
    private int frameSize;

    static {
        System.loadLibrary("speexJni");
    }

    public static synchronized Speex getInstance() {
        if (instance == null) {
            instance = new Speex();
        }
        return instance;
    }

    public synchronized void init() {
        frameSize = open(AudioConfig.SPEEX_QUALITY);
    }

    /** Samples of one Speex frame; 0 before init. */
    public int getFrameSize() {
        return frameSize;
    }

    /** Opens the encoder and returns its frame size. */
    private native int open(int quality);

    /** Encodes the frame at offset into output; returns the byte count or -1. */
    public synchronized native int encode(short[] input, int offset, byte[] output);

    public synchronized native void close();
}
