package com.belvonix.nolohome.audio.util;

import android.util.Log;

import com.belvonix.nolohome.audio.speexlib.Speex;
import com.belvonix.nolohome.audio.worker.EncodeThread;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Encodes one recorded chunk for the wire. An encoded chunk is the chunk's sample count (2 bytes,
 * big-endian) followed by its frames, each as a 2-byte length and the codec's packet; the last
 * frame is padded with silence, and the count tells the receiver how much of it to keep.
 * Without a codec the chunk goes as 16-bit little-endian PCM.
 */
public final class AudioCodec {
    private static final String TAG = "AudioCodec";
    private static final int MAX_PACKET = 4000;

    private AudioCodec() {
    }

    public static byte[] encode(short[] samples, int codecType, EncodeThread thread) {
        if (codecType == 1) {
            return encodeFrames(samples, Speex.getInstance().getFrameSize(),
                    (frames, offset, out) -> Speex.getInstance().encode(frames, offset, out));
        } else if (codecType == 2) {
            return encodeFrames(samples, AudioConfig.OPUS_FRAME_SIZE * AudioConfig.channels,
                    (frames, offset, out) -> thread.opus.encode(thread.encoderHandle, frames, offset, out));
        }
        byte[] pcm = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            pcm[2 * i] = (byte) samples[i];
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return pcm;
    }

    private interface FrameEncoder {
        int encode(short[] frames, int offset, byte[] out);
    }

    private static byte[] encodeFrames(short[] samples, int frameSize, FrameEncoder encoder) {
        int frameCount = (samples.length + frameSize - 1) / frameSize;
        short[] padded = Arrays.copyOf(samples, frameCount * frameSize);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(samples.length >> 8);
        out.write(samples.length);
        byte[] packet = new byte[MAX_PACKET];
        for (int i = 0; i < frameCount; i++) {
            int length = encoder.encode(padded, i * frameSize, packet);
            if (length < 0) {
                Log.e(TAG, "encode: frame " + i + " failed: " + length);
                length = 0;
            }
            out.write(length >> 8);
            out.write(length);
            out.write(packet, 0, length);
        }
        return out.toByteArray();
    }

    /**
     * Closes the Speex encoder.
     */
    public static void release() {
        Speex.getInstance().close();
    }
}
