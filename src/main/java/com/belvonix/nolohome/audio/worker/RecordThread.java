package com.belvonix.nolohome.audio.worker;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.belvonix.nolohome.audio.base.AudioThread;
import com.belvonix.nolohome.audio.util.AecProcessor;
import com.belvonix.nolohome.audio.queue.AudioBuffer;
import com.belvonix.nolohome.audio.queue.AudioQueue;

public class RecordThread extends AudioThread {
    private AudioRecord recorder;
    /**
     * This flag is static, so setRunning on any instance starts or stops every RecordThread.
     */
    private static boolean running;
    /**
     * The result counts bytes, but run uses it as a number of samples. For example, 3584 gives
     * chunks of 3584 samples, about 81 ms at 44100 Hz mono.
     */
    private int bufferSize = AudioRecord.getMinBufferSize(44100,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT);
    private int audioSessionId;

    public RecordThread(Handler handler) {
        super(handler);
        createRecorder();
    }

    private void createRecorder() {
        recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // The session id is kept so that echo cancellation can attach to this recorder when
        // recording starts.
        audioSessionId = recorder.getAudioSessionId();
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    /*
     *释放录音
     */
    public void releaseRecorder() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void run() {
        // After releaseRecorder the loop does not exit. It polls every 100 ms until running is
        // cleared.
        while (running) {
            if(recorder == null){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            try {
                // Recording starts only when the recorder is stopped, such as after a rebuild, and
                // echo cancellation is set up again for its new session.
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED && recorder!=null) {
                    recorder.startRecording();
                    Log.d("NAudioService.Recorder", "run: initAEC = " + AecProcessor.init(audioSessionId));
                }
                //创建PCM数据(未压缩的音频)
                short[] samples = new short[bufferSize];
                //读取录音数据
                recorder.read(samples, 0, bufferSize);
                //PCM转换AudioBuffer
                AudioBuffer dataChunk = new AudioBuffer(samples);
                //录制完的PCM放入待压缩队列
                AudioQueue.getInstance(0).put(dataChunk);

            } catch (IllegalStateException e) {
                // On failure the recorder is rebuilt, unless recording was stopped, and the loop
                // waits 600 ms before the next try.
                e.printStackTrace();
                Log.e("NAudioService.Recorder", "run: 录音失败", e);
                if(recorder!=null) {
                    recorder.release();
                    recorder = null;
                }
                if (running) {
                    createRecorder();
                }
                try {
                    Thread.sleep(600);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }catch (NullPointerException e) {
                // Another thread's releaseRecorder can set recorder to null in the middle of a
                // pass. Recovery is the same as above, unless stopRecording ended the recording.
                e.printStackTrace();
                Log.e("NAudioService.Recorder", "run: 录音失败", e);
                if(recorder!=null) {
                    recorder.release();
                    recorder = null;
                }
                if (running) {
                    createRecorder();
                }
                try {
                    Thread.sleep(600);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    /**
     * 释放录音和回声消除
     */
    public void stopRecording() {
        // The loop is stopped first, so it builds no new recorder. The recorder is released
        // before echo cancellation.
        running = false;
        releaseRecorder();
        AecProcessor.release();
    }
}
