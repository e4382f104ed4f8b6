/*
 * Passes audio chunks between worker threads through unbounded blocking queues, one per pipeline
 * stage, looked up by a numeric code. Code 0 carries PCM from recording to the encoder, and code 1
 * carries encoded chunks to the sender. Codes 2 and 3 are further shared queues, and any other
 * code gets a new, unshared queue on each call.
 */
package com.belvonix.nolohome.audio.queue;

import android.annotation.SuppressLint;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioQueue {

    private BlockingQueue<AudioBuffer> chunks;
    private static AudioQueue pcmInstance, encodedInstance, networkInstance, spareInstance;


    private AudioQueue() {
        chunks = new LinkedBlockingQueue<>();
    }

    /**
     * Synchronized so that two threads asking for the same code for the first time get the same
     * instance.
     */
    public static synchronized AudioQueue getInstance(int code) {
        AudioQueue instance;
        switch (code) {
            case 0:
                instance = pcmInstance == null ? pcmInstance = new AudioQueue() : pcmInstance;
                break;
            case 1:
                instance = encodedInstance == null ? encodedInstance = new AudioQueue() : encodedInstance;
                break;
            case 2:
                instance = networkInstance == null ? networkInstance = new AudioQueue() : networkInstance;
                break;
            case 3:
                instance = spareInstance == null ? spareInstance = new AudioQueue() : spareInstance;
                break;
            default:
                instance = new AudioQueue();
                break;
        }
        return instance;
    }

    /**
     * Blocks until a chunk arrives; if the thread is interrupted it returns null, which the
     * encoder and sender loops treat as the signal to stop.
     */
    public AudioBuffer take() {
        AudioBuffer audioBuffer = null;
        try {
            audioBuffer = chunks.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return audioBuffer;
    }

    @SuppressLint("LongLogTag")
    public void put(AudioBuffer chunk) {
        try {
            chunks.put(chunk);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The producer's stop request stays set for its loop to see.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Drops every chunk not yet taken; a thread already blocked in take keeps waiting.
     */
    public synchronized void clear() {
        chunks.clear();
    }
}
