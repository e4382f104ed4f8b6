/*
 * Encoder stage of the audio pipeline: it blocks on queue 0 for PCM chunks and encodes each
 * chunk's samples with the codec chosen by AudioConfig.codecType. It stores the result on the same
 * chunk and passes the chunk on to queue 1. The codec is set up in the constructor and is freed by
 * releaseEncoder, and run returns once take gives null.
 */
package com.belvonix.nolohome.audio.worker;

import android.os.Handler;

import com.belvonix.nolohome.audio.base.AudioThread;
import com.belvonix.nolohome.audio.util.AudioCodec;
import com.belvonix.nolohome.audio.util.AudioConfig;
import com.belvonix.nolohome.audio.opuslib.Opus;
import com.belvonix.nolohome.audio.queue.AudioBuffer;
import com.belvonix.nolohome.audio.queue.AudioQueue;
import com.belvonix.nolohome.audio.speexlib.Speex;

public class EncodeThread extends AudioThread {

    /**
     * Handle returned by Opus createEncoder and later given to destroyEncoder; it stays 0 when the
     * codec is not Opus.
     */
    public long encoderHandle;
    public Opus opus;

    public EncodeThread(Handler handler) {
        super(handler);
        // 1: Speex, 2: Opus
        if (AudioConfig.codecType == 1) {
            Speex.getInstance().init();
        } else if(AudioConfig.codecType == 2){
            createEncoder();
        }
    }


    private void createEncoder() {
        opus = Opus.Companion.getInstance();
        // Uses the same 44100 Hz rate as the recorder.
        encoderHandle = opus.createEncoder(44100, AudioConfig.channels, 3);
    }

    @Override
    public void run() {
        while (true) {
            //取出待压缩的PCM
            AudioBuffer cookedDataChunk = AudioQueue.getInstance(0).take();
            if (cookedDataChunk == null) {
                return;
            } else {
                //编码数据
                cookedDataChunk.setBytes(AudioCodec.encode(cookedDataChunk.getSamples(), AudioConfig.codecType, this));
                //压缩后 放入压缩数据队列
                AudioQueue.getInstance(1).put(cookedDataChunk);
            }
        }
    }

    /**
     * 释放编码器
     */
    public void releaseEncoder() {
        // Picks what to free by reading codecType again, so that value must be the same as it was
        // at construction.
        if (AudioConfig.codecType == 1) {
            AudioCodec.release();
        } else if(AudioConfig.codecType == 2 && opus!=null){
            opus.destroyEncoder(encoderHandle);
        }
    }
}
