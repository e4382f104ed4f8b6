/*
 * Runs a full-screen streaming session around a VrThread. onCreate starts the thread and hands it
 * the SurfaceView's surface through the holder callback. It also registers for two stop broadcasts
 * and for EventBus events. Lifecycle callbacks forward resume and pause to the thread and the app,
 * post a RemoteStateEvent, and schedule or drop menu registration. Back, Home and volume keys are
 * handled here, and every other key goes to the thread. exitFlow and onDestroy interrupt and join
 * the thread, and onDestroy also releases audio, the receiver, pending handler messages and the
 * EventBus registration.
 */
package com.ellevel.alvr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.huawei.hvr.NLibUpdateClient;
import com.belvonix.bean.IMenuEventListener;
import com.belvonix.nolohome.core.base.BaseActivity;
import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.core.bean.MessageEvent;
import com.belvonix.nolohome.core.bean.NKeyEvent;
import com.belvonix.nolohome.core.bean.ProcessSharedData;
import com.belvonix.nolohome.core.cloud.agent.CloudAgentSocket;
import com.belvonix.nolohome.core.netspeed.NetSpeed;
import com.belvonix.nolohome.core.netspeed.NetSpeedTimer;
import com.belvonix.nolohome.core.utils.TopActivityUtils;
import com.belvonix.nolohome.unityjar.engine.PivotEngine;

import flow.remote.event.RemoteStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MiFlowActivity  extends BaseActivity implements Handler.Callback {
    private static final String TAG = "MiFlowActivity";

    static {
        // Loading in the static initializer makes both native libraries available before any
        // instance exists. A library that cannot be loaded fails class initialization, so the
        // activity is never constructed.
        System.loadLibrary("flow-lib");
        System.loadLibrary("PluginProxy");
    }

    public MiFlowActivity() {
    }
    public void reStart() {
    }

    /**
     * Created in onCreate before the surface callback is attached, and cleared only in onDestroy
     * after it has been joined.
     */
    private VrThread mVrThread = null;
    private CloudAgentSocket  cloudAgentSocket;
    private NetSpeedTimer mNetSpeedTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 华为更新
        NLibUpdateClient libUpdateClient = new NLibUpdateClient(this);
        libUpdateClient.runUpdate();
        Log.d(TAG, "onCreate: mVrThread Create");
        mVrThread = new VrThread(this);
        getWindow().takeSurface(null);
        setContentView(R.layout.activity_main);
        MySurfaceView = this.findViewById(R.id.surfaceview);
        // The callback is attached before the thread starts. surfaceCreated arrives later on the
        // UI thread and passes the Surface to mVrThread.
        MySurfaceView.getHolder().addCallback(mCallback);
        Log.v(TAG, "onCreate: Starting VrThread");
        mVrThread.start();
        ArThread.requestPermissions(this);

        // Both actions lead to the same exitFlow path in communicationReceiver. The receiver stays
        // registered until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("com.belvonix.nolohome.flow.letin.INTENT_ACTION_STOP_FLOW");
        filter.addAction("com.belvonix.nolohome.flow.letin.INTENT_ACTION_KILL_FLOW");
        registerReceiver(communicationReceiver,filter);

        Log.d(TAG, "onCreate: ipAddress=" + IpGetUtil.getIPAddress(this));
        dealWithIntent(getIntent());

        app.startNoloLocation(this);
        // handler must exist before netspeed(), which passes it to NetSpeedTimer. Speed messages
        // then come back to handleMessage on this activity.
        handler = new Handler(this);
        netspeed();
        app.bindAudioServer();
        // Registering enables the two @Subscribe methods below; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the timer only on the first call, with a delay value of 1000 ms and a period value of
     * 2000 ms. Later calls reuse it. The local is stored in the field only after it is configured,
     * and startSpeedTimer runs on every call.
     */
    private void netspeed() {
        if (mNetSpeedTimer == null) {
            NetSpeedTimer mNetSpeedTimer = new NetSpeedTimer(this, new NetSpeed(), handler);
            mNetSpeedTimer.setDelayTime(1000);
            mNetSpeedTimer.setPeriodTime(1000 * 2);
            this.mNetSpeedTimer = mNetSpeedTimer;
        }
        mNetSpeedTimer.startSpeedTimer();
    }

    private void startCloudAgent() {
        cloudAgentSocket = CloudAgentSocket.create(this);
    }

    @Override
    protected void onDestroy() {
        // Audio is released first, then the receiver is unregistered. Then join blocks the UI
        // thread until the render thread's run method returns.
        app.exitAudio();
        app.unbindAudioServer();
        app.releaseAudioData();

        Log.d(TAG, "onDestroy: Stopping VrThread.");
        unregisterReceiver(communicationReceiver);
        if (mVrThread != null) {
            mVrThread.interrupt();
            try {
                mVrThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mVrThread = null;
        }
        Log.d(TAG, "onDestroy: VrThread has stopped.");
        super.onDestroy();
        // A null token removes every pending callback and message, including queued net-speed
        // messages, so handleMessage cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);

        Log.v(TAG, "onDestroy: 执行完毕.");
    }

    private boolean onResume = false;

    long[] mHits = new long[3];
    /**
     * Time of the last accepted Back press. It starts at 0, so the first press always passes the
     * 5000 ms gap check.
     */
    long lastTimeMillis = 0;
    SurfaceView MySurfaceView;
    private boolean visiableFlag = false;
    private boolean interrupted = false;
    // 根据实际，调整音量大小
    private void adjustVolume(int flag) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,flag, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.v(TAG, "dispatchKeyEvent: "+event.getKeyCode());
        // Back is always consumed. A DOWN finishes only if more than 5000 ms passed since the last
        // accepted press. For example, with the last one accepted at t=10000, a press at 14000
        // gives 4000 and is ignored, while one at 15001 gives 5001 and calls doFinish. UP falls
        // through to the final return true.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                long begin = System.currentTimeMillis();
                Log.d(TAG, "dispatchKeyEvent: 返回键 按下");
                long currentTimeMillis = System.currentTimeMillis();
                long chazhi = currentTimeMillis - lastTimeMillis;
                Log.d(TAG, "dispatchKeyEvent: chazhi="+chazhi);
                if(chazhi > 5000){
                    lastTimeMillis = currentTimeMillis;
                    doFinish("KEY_BACK");
                    Log.d(TAG, "dispatchKeyEvent: 用时："+(System.currentTimeMillis()-begin));
                    return true;
                }else{
                    Log.d(TAG, "dispatchKeyEvent: 5s 内连续点击，不做响应！！");
                    return true;
                }
            } else {
                Log.d(TAG, "dispatchKeyEvent: 返回键 抬起");
            }
            Log.d(TAG, "dispatchKeyEvent: do nothing .....");
            return true;

        } else if(event.getKeyCode() == KeyEvent.KEYCODE_HOME){
            // Home is not filtered by action, so both its DOWN and its UP call doFinish.
            Log.d(TAG, "dispatchKeyEvent: Home键");
            doFinish("KEY_HOME");
            return true;
        }else {


            // Actions other than DOWN and UP, such as ACTION_MULTIPLE, keep the default dispatch.
            if(event.getAction() != KeyEvent.ACTION_DOWN && event.getAction() != KeyEvent.ACTION_UP){
                return super.dispatchKeyEvent(event);
            }

            // A press adjusts STREAM_MUSIC once, on DOWN, and its UP is consumed too. The flag 0
            // shows no volume UI.
            if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP){
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    adjustVolume(AudioManager.ADJUST_RAISE);
                }
                return true;
            }else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN){
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    adjustVolume(AudioManager.ADJUST_LOWER);
                }
                return true;
            }else{
                // Every remaining key code, with its DOWN or UP action, is forwarded to the render
                // thread and consumed, so the default key handling never sees it.
                mVrThread.onKeyEvent(event.getKeyCode(), event.getAction());
                return true;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: ");
        // A relaunch delivers its intent through the same dealWithIntent path as onCreate, without
        // creating a new thread.
        dealWithIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState: ----");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ------usbInsert=" + usbInsert);
    }

    @Override
    public void doFinish(String reason) {
        super.doFinish(reason);
        Log.d(TAG, "doFinish: 1");
        if("KEY_BACK".equals(reason)){
            Log.d(TAG, "doFinish: finish");
            if(!app.isCloud){
                //关闭服务器后台程序
                PivotEngine.getInstance(this).requestStopAllGame();
                finish();
            }else{
                app.closeNoloData();
                finish();
                app.exitApp();
            }
        }else if("KEY_HOME".equals(reason)){

            //关闭服务器后台程序
            Log.d(TAG, "doFinish: kill");
            if(!app.isCloud){

                PivotEngine.getInstance(this).requestStopAllGame();

            }
            finish();
            app.exitApp();

        }
    }

    /**
     * 获取当前程序的版本名
     */
    public String getVersionName() {
        // Returns app_name_normal, " v" and the package versionName; a versionName of 1.2 gives
        // that name followed by " v1.2". If the package lookup throws, it falls back to app_name
        // followed by "Unknown version".
        String versionName = null;
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
            return getString(R.string.app_name_normal) + " v" + versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return getString(R.string.app_name) + " " + "Unknown version";
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        // Paired with app.releadeServer in onStop.
        app.bindServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        hideBottomUIMenu();
        Log.d(TAG, "onResume: 1");
        app.currentUI = MiFlowActivity.class.getName();
        Log.d(TAG, "onResume: 2");
        if (app != null) {
            app.udpOnResume();
            doLogicHWNoloData(false);
        }
        Log.d(TAG, "onResume: 3");
        // A cloud session with a non-empty target IP reopens the data channel on every resume.
        if (app != null && !TextUtils.isEmpty(app.targetIP) && app.isCloud) {
            app.openNoloData();
        }
        Log.d(TAG, "onResume: 4");
        if (mVrThread != null) {
            Log.d(TAG, "onResume: 5");
            mVrThread.onResume();
            Log.d(TAG, "onResume: 6");
            // When the thread reports a server address and the channel name is NOLOCardBoard, that
            // address is shared as the target IP and the data channel is opened.
            if (!TextUtils.isEmpty(mVrThread.getServerAddress()) && "NOLOCardBoard".equals(app.qudao)) {
                ProcessSharedData processSharedData = new ProcessSharedData();
                processSharedData.setTargetIP(mVrThread.getServerAddress());
                app.notificationProcessSharedData(processSharedData);
                app.openNoloData();
            }
        }
        Log.d(TAG, "onResume: 7");
        try {
            // portRemote is parsed on every resume, and a non-numeric value only logs and skips
            // the post. The value 700 is posted here and -700 in onPause.
            EventBus.getDefault().post(new RemoteStateEvent(textIP,  Integer.parseInt(portRemote), 700));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "onResume: 8");
        // Registration runs 2 s later on the app's main handler. onStop drops a registration
        // still waiting and calls unregisterMenu.
        app.mainHandler.postDelayed(menuRegistration,2000);

        Log.d(TAG, "onResume end: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        String topActivityName = TopActivityUtils.getTopActivityName(getApplication());
        Log.d(TAG, "topActivityName: "+topActivityName);
        Log.d(TAG, "onPause: ");
        if (app != null) {
            app.udpOnPause();
            // doLogicHWNoloData receives true on pause and false on resume.
            doLogicHWNoloData(true);
        }
        Log.d(TAG, "onPause: 2");
        try {
            // An exception from the thread's pause is caught, so the RemoteStateEvent below is
            // still posted.
            if (mVrThread != null) {
                mVrThread.onPause();
            }
        } catch (Exception e) {
            Log.e(TAG, "onPause:  over------------------");
            e.printStackTrace();
        }
        Log.d(TAG, "onPause: 3");
        try {
            EventBus.getDefault().post(new RemoteStateEvent(textIP,  Integer.parseInt(portRemote), -700));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        app.releadeServer();
        // Stops the ticks started by netspeed() in onCreate.
        if (mNetSpeedTimer != null) {
            mNetSpeedTimer.stopSpeedTimer();
        }
        Log.d(TAG, "onStop: ");
        // The pending registration is removed before unregistering, so it cannot run after
        // unregisterMenu.
        app.mainHandler.removeCallbacks(menuRegistration);
        unregisterMenu(noloMenuListener);

    }

    private Handler handler;

    @Override
    public boolean handleMessage(Message msg) {
        // NET_SPEED_WHAT messages carry a String in obj. Returning false lets Handler's own
        // handleMessage run too.
        switch (msg.what) {
            // 网速消息
            case NetSpeedTimer.NET_SPEED_WHAT:
                String netSpeed = (String) msg.obj;
                Log.i(TAG, "current net speed  = " + netSpeed);
                break;
        }
        return false;
    }




    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: "+newConfig.getLayoutDirection());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is passed to ArThread whatever the request code, and a false return finishes
        // the activity.
        if (!ArThread.onRequestPermissionsResult(this)) {
            this.finish();
        }
    }

    /**
     * Forwards each surface event to the render thread. The null checks matter because onDestroy
     * clears mVrThread.
     */
    private final SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "surfaceCreated: ");
            if (mVrThread != null){
                mVrThread.onSurfaceCreated(holder.getSurface());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(TAG, "surfaceChanged: ");
            if(mVrThread!=null){
                mVrThread.onSurfaceChanged(holder.getSurface());
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "surfaceDestroyed: mVrThread是否为空 ==> "+(mVrThread==null));
            if(mVrThread!=null){
                mVrThread.onSurfaceDestroyed();
            }
        }
    };

    BroadcastReceiver communicationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: ---------------------------");
            exitFlow();
        }
    };

    /**
     * Writes the target IP, the PC name and the current time to the default shared preferences,
     * each with its own synchronous commit. It then pauses, interrupts and joins the render thread
     * and finishes. It runs on the main thread from the receiver and on an EventBus background
     * thread from the NKeyEvent subscriber.
     */
    private void exitFlow() {

        // 记录关闭时的IP、PC名和时间
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putString("FLOW_OCULUS_KILLED_IP", app.targetIP).commit();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putString("FLOW_OCULUS_KILLED_PC_NAME", app.currentConnectedPcName).commit();
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putLong("FLOW_OCULUS_KILLED_CORRENTTIME", System.currentTimeMillis()).commit();

        Log.e(TAG, "onReceive: killedIP=" + PreferenceManager.getDefaultSharedPreferences(getApplication()).getString("FLOW_OCULUS_KILLED_IP", ""));
        try {
            if (mVrThread != null) {
                mVrThread.onPause();
            }
        } catch (Exception e) {
            Log.e(TAG, "exitFlow onPause:  exception------------------");
            e.printStackTrace();
        }
        // mVrThread is not cleared here. onDestroy interrupts and joins it again, which returns at
        // once for a finished thread. It is read once, as onDestroy may clear it meanwhile when
        // this runs off the UI thread.
        VrThread vrThread = mVrThread;
        if (vrThread != null) {
            vrThread.interrupt();
            try {
                vrThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "onReceive: 执行关闭线程 ！！");
        finish();
    }



    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(MessageEvent event) {
        Log.d(TAG, "onMessageEvent: ");
    }

    /**
     * Any NKeyEvent ends the session. BACKGROUND mode delivers events posted from the main thread
     * on a background thread, so the join in exitFlow does not block the UI in that case.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(NKeyEvent event) {
        Log.e(TAG, "收到了退出投屏指令onMessageEvent: ");
        exitFlow();
    }

    /**
     * Kept as a field so that onStop removes exactly the instance that onResume posted.
     */
    private final Runnable menuRegistration = new Runnable() {
        @Override
        public void run() {
            registerMenu(noloMenuListener);
        }
    };

    /**
     * Stub passed to registerMenu and unregisterMenu; its callback only logs.
     */
    protected  IMenuEventListener noloMenuListener = new IMenuEventListener.Stub(){
        @Override
        public void onEventCallBack(int type) throws RemoteException {
            Log.d(TAG, "onEventCallBack: ------------------");

        }
    };

}
