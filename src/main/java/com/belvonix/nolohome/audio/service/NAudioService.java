/*
 * Runs the audio recording service that bound clients drive through the IAudioService binder.
 * onCreate builds the encode and send workers and starts them on a cached thread pool; startRecord
 * then validates the address, connects through ConnectionManager and submits a RecordThread, while
 * stopRecord clears that thread's running flag and empties AudioQueue 0. Start and stop notices go
 * to a Handler as messages 1 and 2, which fans them out to every registered IntercomCallback.
 * release tears down the workers and shuts down both executors, and startRecord rebuilds the pool
 * and workers when it finds it shut down.
 */
package com.belvonix.nolohome.audio.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.belvonix.nolohome.audio.connection.ConnectionManager;
import com.belvonix.nolohome.audio.worker.EncodeThread;
import com.belvonix.nolohome.audio.worker.RecordThread;
import com.belvonix.nolohome.audio.worker.SendThread;
import com.belvonix.nolohome.audio.network.SocketPlayback;
import com.belvonix.nolohome.audio.network.SocketReceiver;
import com.belvonix.nolohome.audio.network.SocketSender;
import com.belvonix.nolohome.audio.queue.AudioQueue;
import com.belvonix.nolohome.audio.util.AddressValidator;
import com.belvonix.nolohome.audio.util.RecordStateHolder;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class NAudioService extends Service {
    private static final String TAG = "NAudioService";

    private RecordThread recorder;

    private EncodeThread encoder;

    private SendThread datagramSender;

    private SocketSender sender;

    private SocketReceiver receiver;

    private SocketPlayback playback;
    /**
     * 执行以上线程的线程池
     */
    private ExecutorService executor;

    private ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);

    /**
     * The socket sender, receiver and playback workers are created and started only when this is
     * true; with it false those fields stay null, and the uses below check the flag or null.
     */
    private boolean pipelineEnabled = false;

    /**
     * Built when the service object is constructed, so it uses that thread's looper, the main
     * thread for a normal Service; broadcasts therefore run there, not on the binder thread.
     */
    private Handler handler = new ServiceHandler(this);

    private static class ServiceHandler extends Handler{

        private NAudioService service;

        private ServiceHandler(NAudioService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;

            // Codes: 0 only logs, 1 announces a start and 2 a stop, each with the address in obj;
            // any other code is ignored.
            if(what == 0){
                Log.i(TAG, "发送消息");
            }else if(what == 1){
                service.broadcastStart((String) msg.obj);
            }else if(what == 2){
                service.broadcastStop((String) msg.obj);
            }
        }
    }

    /**
     * RemoteCallbackList keys entries by the callback's binder, so register and unregister match
     * even when each call brings a new proxy, and it drops entries whose process dies.
     */
    private RemoteCallbackList<IntercomCallback> callbacks = new RemoteCallbackList<>();

    public IAudioService.AudioServiceStub binder  = new IAudioService.AudioServiceStub() {
        @Override
        public void startRecord (String address) throws RemoteException {
            Log.d(TAG, "startRecord: start" + Thread.currentThread().getName());
            // An executor left shut down by release is replaced and all workers rebuilt before
            // recording starts.
            if (executor.isShutdown()) {
                Log.e(TAG, "doRecord: threadPool.isShutdown()");
                executor = Executors.newCachedThreadPool();
                initialize();
            }

            // A rejected address returns silently, with no callback and no exception for the
            // client.
            if (!AddressValidator.isValidAddress(address)) {
                return;
            }

            // The holder's state picks the path: 1 starts directly, -1 first stops and discards
            // any existing recorder, and any other value only logs.
            int recordState = RecordStateHolder.getState();
            if (recordState == 1) {
                try {
                    // Errors from connecting or starting the recorder are logged and swallowed, so
                    // the client's call still returns normally.
                    startRecording(address);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "startRecord: --->", e);
                }
            } else if (recordState == -1) {
                if(recorder != null){
                    recorder.setRunning(false);
                    recorder.stopRecording();
                    recorder = null;
                }

                try {
                    startRecording(address);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "startRecord: --->", e);
                }
            } else {
                Log.d(TAG, "startRecord: recordState="+recordState);
            }

            Log.d(TAG, "startRecord: end");
        }



        @Override
        public void stopRecord(String address) throws RemoteException {
            Log.d(TAG, "stopRecord: start" + Thread.currentThread().getName());
            // Nothing happens, and no stop notice goes out, unless a recorder is running. The
            // RecordThread object is kept, so startRecording reuses it once isRunning reports
            // false.
            if (recorder != null && recorder.isRunning()) {
                Log.d(TAG, "stopRecord: 执行停止 录制 1 .... ");
                recorder.setRunning(false);

                if (pipelineEnabled && playback != null) {
                    Log.d(TAG, "stopRecord: 执行停止 录制 2 .... ");
                    playback.setRunning(false);
                }

                AudioQueue.getInstance(0).clear();
                // The stop notice runs later on the handler's thread, not inside this binder call.
                handler.obtainMessage(2, address).sendToTarget();
            }

            Log.d(TAG, "stopRecord: end");
        }

        @Override
        public void release() throws RemoteException {
            NAudioService.this.release();
        }

        @Override
        public void registerCallback(IntercomCallback callback) throws RemoteException {
            NAudioService.this.callbacks.register(callback);
        }

        @Override
        public void unregisterCallback(IntercomCallback callback) throws RemoteException {
            NAudioService.this.callbacks.unregister(callback);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: ");
        return binder;
    }



    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: ");
        super.onCreate();

        // A cached pool runs each submitted worker on its own thread instead of queueing it behind
        // busy ones.
        executor = Executors.newCachedThreadPool();
        initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        release();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind: ");
        return super.onUnbind(intent);
    }

    /**
     * Workers must exist before startThreads submits them; the recorder is created here but only
     * startRecording submits it.
     */
    private void initialize() {
        createComponents();
        startThreads();
    }

    private void createComponents() {
        recorder = new RecordThread(handler);

        encoder = new EncodeThread(handler);

        datagramSender = new SendThread(handler);

        if (pipelineEnabled) {
            sender = new SocketSender(handler,this);
            receiver = new SocketReceiver(handler);
            playback = new SocketPlayback(handler);
        }

    }

    private void startThreads() {
        executor.execute(encoder);
        executor.execute(datagramSender);

        if (pipelineEnabled) {
            executor.execute(sender);
            executor.execute(receiver);
            executor.execute(playback);
        }

    }

    /**
     * Throws if InetAddress.getByName cannot resolve the address or connect fails; callers log it.
     * With a recorder already running, only the connect happens and no duplicate start notice is
     * sent.
     */
    private void startRecording(String ip) throws Exception {
        Log.d(TAG, "doRecord: start");

        ConnectionManager.getInstance().connect(InetAddress.getByName(ip));

        if (recorder == null)
            recorder = new RecordThread(handler);
        if (!recorder.isRunning()) {
            recorder.setRunning(true);
            if (playback != null) {
                playback.setRunning(false);
            }

            if (!executor.isShutdown()) {
                executor.execute(recorder);
            }else {
                Log.e(TAG, "doRecord: threadPool.isShutdown()");
                executor = Executors.newCachedThreadPool();
                initialize();
                executor.execute(recorder);
            }
            // The start notice is posted only after the recorder has been submitted.
            handler.obtainMessage(1, ip).sendToTarget();
        }
        Log.d(TAG, "doRecord: end");
    }

    private void broadcastStart(String ip) {
        // beginBroadcast must be paired with finishBroadcast and cannot be nested; both broadcast
        // methods run only from the handler, so they never overlap.
        final int size = callbacks.beginBroadcast();
        for (int i = 0; i < size; i++) {
            IntercomCallback callback  = callbacks.getBroadcastItem(i);
            if (callback != null) {
                try {
                    callback.onStart(ip);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        callbacks.finishBroadcast();
    }

    private void broadcastStop(String ip) {
        final int size = callbacks.beginBroadcast();
        for (int i = 0; i < size; i++) {
            IntercomCallback callback  = callbacks.getBroadcastItem(i);
            if (callback != null) {
                try {
                    callback.onStop(ip);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        callbacks.finishBroadcast();
    }


    /**
     * Each worker is nulled after freeing so a later startRecord builds new ones. Executors are
     * shut down but not awaited, so running tasks may finish after this returns; any exception
     * skips the remaining steps.
     */
    private void release() {
        Log.d(TAG, "free: start ");

        try {
            if (recorder != null) {
                recorder.stopRecording();
                recorder = null;
            }
            if (encoder != null) {
                encoder.releaseEncoder();
                encoder = null;
            }
            if (datagramSender != null) {
                datagramSender.stopNetwork();
                datagramSender = null;
            }

            if (sender != null) {
                sender.release();
                sender = null;
            }
            if (receiver != null) {
                receiver.release();
                receiver = null;
            }
            if (playback != null) {
                playback.release();
                playback = null;
            }

            if (!scheduledExecutor.isShutdown()) {
                scheduledExecutor.shutdown();
            }
            if (!executor.isShutdown()) {
                executor.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "free: 出异常了，待处理。。。。。。");
        }

        Log.d(TAG, "free: end ");
    }

}
