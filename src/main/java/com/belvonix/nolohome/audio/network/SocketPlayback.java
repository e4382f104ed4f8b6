/*
 * Runs one worker that opens a streaming AudioTrack, then takes chunks from queue 2 and writes
 * them only while setRunning(true) holds. release ends the loop, and the track is released on the
 * worker's own thread.
 */
package com.belvonix.nolohome.audio.network;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.belvonix.nolohome.audio.base.AudioThread;
import com.belvonix.nolohome.audio.queue.AudioBuffer;
import com.belvonix.nolohome.audio.queue.AudioQueue;

/**
 * Plays the received PCM chunks of queue 2 while running; chunks that arrive while it is stopped
 * are dropped.
 */
public class SocketPlayback extends AudioThread {
    private volatile boolean running;
    private volatile boolean released;
    private AudioTrack track;

    public SocketPlayback(Handler handler) {
        super(handler);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        // Minimum buffer for 44.1 kHz mono 16-bit PCM, the same format the track is built with.
        int size = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 44100, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        track.play();
        while (!released) {
            AudioBuffer chunk = AudioQueue.getInstance(2).take();
            if (chunk == null) {
                break;
            }
            if (running && chunk.getBytes() != null) {
                track.write(chunk.getBytes(), 0, chunk.getBytes().length);
            }
        }
        track.release();
    }

    public void release() {
        released = true;
        running = false;
        // The extra empty buffer gives the loop one more chunk after released is set, so its next
        // test sees released and exits.
        AudioQueue.getInstance(2).put(new AudioBuffer());
    }
}
