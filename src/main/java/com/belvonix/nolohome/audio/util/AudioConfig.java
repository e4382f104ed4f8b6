package com.belvonix.nolohome.audio.util;

/**
 * Settings of the intercom pipeline.
 */
public final class AudioConfig {
    private AudioConfig() {
    }

    /** Codec of the encode worker: 1 Speex, 2 Opus; any other value sends plain PCM. */
    public static int codecType = 2;
    public static int channels = 1;
    /** Samples per channel of one Opus frame: 20 ms at the 48 kHz the encoder codes at. */
    public static final int OPUS_FRAME_SIZE = 960;
    /** Speex quality (0..10). */
    public static final int SPEEX_QUALITY = 8;
}
