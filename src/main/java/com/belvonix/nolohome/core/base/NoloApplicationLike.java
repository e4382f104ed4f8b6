/*
 * Serves as the single instance that other classes reach through getAppAgency, set in onCreate
 * along with the main-thread handler and the cached thread pool that later calls rely on. onCreate
 * reads manifest meta-data, then the JSON config and the display language. Most other methods turn
 * app state into intents: they start screens in a new task, start or bind other services, or
 * broadcast ConfigConstants actions. Bind results are kept in flags, so unbinding only follows a
 * successful bind. Messages for Unity are held while no Unity activity runs, and router events
 * from the PC are dispatched on the main thread.
 */
package com.belvonix.nolohome.core.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.belvonix.nolohome.audio.queue.AudioQueue;
import com.belvonix.nolohome.audio.service.IAudioService;
import com.belvonix.nolohome.audio.service.NAudioService;
import com.belvonix.nolohome.core.ConnectService;
import com.belvonix.nolohome.core.bean.FlowCommandBean;
import com.belvonix.nolohome.core.bean.NoloConfigBean;
import com.belvonix.nolohome.core.bean.ProcessSharedData;
import com.belvonix.nolohome.core.bean.R1Event;
import com.belvonix.nolohome.core.callback.HttpMonitorListener;
import com.belvonix.nolohome.core.callback.R1EventDipatchListener;
import com.belvonix.nolohome.core.config.ConfigConstants;
import com.belvonix.nolohome.launcher.huawei.DownloadActivity;
import com.ellevel.alvr.MiFlowActivity;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: the state the screens share (channel, platform, config, PC target) and the
 * calls that start screens, command the other NOLO programs and drive the audio service.
 * Channel, vendor platform and launcher mode come from the manifest's meta-data; the config files
 * from the folder named by the nolo.config.dir system property (else SD card/NoloHome).
 */
public class NoloApplicationLike extends Application implements HttpMonitorListener {
    private static final String TAG = "NoloApplicationLike";
    /**
     * Longest time openTcpConnect waits for the connect to complete.
     */
    private static final int TCP_CONNECT_TIMEOUT_MS = 5000;

    /** Process start time for the cold-start figure; 0 once it was measured. */
    public static long sApplicationStartTime;
    /**
     * Set in onCreate; getAppAgency returns null before that.
     */
    private static NoloApplicationLike appAgency;

    public String qudao;
    public String venderPlatform;
    public String launcherMode;
    public NoloConfigBean configBean;
    public FlowCommandBean flowCommandBean;
    public boolean isCloud;
    public boolean splashLive;
    public boolean useR1accelerator;
    public String targetIP;
    public String targetSTB;
    public String displayLanguage;
    public String currentUI;
    public String currentConnectedPcName;
    public ConnectService trafficService;
    public Handler mainHandler;
    public ExecutorService mThreadPool;
    /** The bound audio service, null until bindAudioServer connects. */
    public IAudioService audioService;

    /**
     * Holds at most one pending message; an empty string means none is waiting.
     */
    private String uintyMsg = "";
    private R1EventDipatchListener eventDipatchListener;
    private Socket tcpSocket;
    /**
     * These two flags hold bindService's results, so the unbind methods only unbind a connection
     * that was bound; unbindService throws for one that was not.
     */
    private boolean audioBound;
    private boolean serverBound;

    private final ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Filled only once the system connects, so code reading audioService right after
            // bindAudioServer must cope with null.
            audioService = IAudioService.AudioServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }
    };

    private final ServiceConnection serverConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "NOLO server connected: " + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "NOLO server disconnected: " + name);
        }
    };

    public static NoloApplicationLike getAppAgency() {
        return appAgency;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the start time is taken before the app's own setup.
        sApplicationStartTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so any code run below that calls getAppAgency already gets this instance.
        appAgency = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // Cached pool: openTcpConnect submits to it, and idle threads are reused.
        mThreadPool = Executors.newCachedThreadPool();
        OkGo.getInstance().init(this);
        Bundle metaData = null;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "onCreate: ", e);
        }
        // No meta-data, or a failed lookup, gives an empty Bundle, so qudao and venderPlatform
        // become "" and launcherMode becomes "launcher".
        metaData = metaData == null ? new Bundle() : metaData;
        qudao = metaData.getString("qudao", "");
        venderPlatform = metaData.getString("vender_platform", "");
        launcherMode = metaData.getString("launcher_mode", "launcher");
        readConfig();
        assignmentDisplayLanguage();
    }

    private File configFile(String name) {
        String dir = System.getProperty(ConfigConstants.CONFIG_DIR_PROPERTY);
        // With the property unset the file is NoloHome/<name> under external storage; with it set,
        // the file is <property value>/<name>.
        return new File(dir != null ? new File(dir) : new File(Environment.getExternalStorageDirectory(), "NoloHome"), name);
    }

    private <T> T readJson(String name, Class<T> type) {
        File file = configFile(name);
        // A missing file returns null without a log; a file that cannot be read or parsed is
        // logged and also gives null.
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new FileReader(file)) {
            return new Gson().fromJson(reader, type);
        } catch (Exception e) {
            Log.e(TAG, "readJson: broken " + file, e);
            return null;
        }
    }

    /**
     * Reads the config file; a missing or broken file leaves no config.
     */
    public void readConfig() {
        configBean = readJson(ConfigConstants.CONFIG_FILE, NoloConfigBean.class);
        Log.d(TAG, "readConfig: " + configBean);
    }

    /**
     * Reads the flow config file; it is kept only when it names a target IP.
     */
    public void readSDflowConfig() {
        FlowCommandBean bean = readJson(ConfigConstants.FLOW_CONFIG_FILE, FlowCommandBean.class);
        // A file that fails any of these checks leaves the previous flowCommandBean in place.
        if (bean != null && bean.getFlowConfig() != null && !TextUtils.isEmpty(bean.getFlowConfig().getTargetIp())) {
            flowCommandBean = bean;
        }
    }

    public void assignmentDisplayLanguage() {
        // The language code of the configuration's locale, for example "en".
        displayLanguage = getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Keeps the PC target and hands it to the app's other processes.
     */
    public void notificationProcessSharedData(ProcessSharedData data) {
        // Stored before the broadcast; exitAudio later passes this targetIP to stopRecord.
        targetIP = data.getTargetIP();
        sendBroadcast(new Intent(ConfigConstants.ACTION_PROCESS_SHARED_DATA).putExtra("ProcessSharedData", data));
    }

    public void starFlowActivity(String ip) {
        // Uses the default flow port and the current targetSTB, which may be null.
        starFlowActivity(ip, ConfigConstants.DEFAULT_FLOW_PORT, targetSTB);
    }

    public void starFlowActivity(String ip, String port, String stb) {
        Intent intent = new Intent(this, MiFlowActivity.class);
        intent.putExtra("KEY_INTENT_SERVER_IP", ip);
        intent.putExtra("KEY_INTENT_SERVER_PORT", port);
        intent.putExtra("KEY_INTENT_STB_IDENTITY", stb);
        // Needed because this starts an activity from the Application context, outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Starts the stream screen with no target: it finds its server itself.
     */
    public void starDirectFlowActivity() {
        startActivity(new Intent(this, MiFlowActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void starLauncherActivity() {
        startActivity(new Intent(this, DownloadActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void starLauncherDelayedActivity() {
        // Posts to the main looper, so the launcher screen starts about 300 ms later on the main
        // thread.
        mainHandler.postDelayed(this::starLauncherActivity, 300);
    }

    public void stopFlowActivity() {
        sendBroadcast(new Intent(ConfigConstants.ACTION_STOP_FLOW));
    }

    private void startOtherService(Context context, String pkg, String service) {
        // Starting another package's service can fail with a runtime exception such as
        // SecurityException; the exception is logged and the caller carries on.
        try {
            context.startService(new Intent().setComponent(new ComponentName(pkg, service)));
        } catch (RuntimeException e) {
            Log.e(TAG, "startOtherService: " + service, e);
        }
    }

    public void startNoloLocation(Context context) {
        startOtherService(context, ConfigConstants.LOCATION_PACKAGE, ConfigConstants.LOCATION_SERVICE);
    }

    public void startHUAWEIService(Context context) {
        startOtherService(context, ConfigConstants.HUAWEI_PACKAGE, ConfigConstants.HUAWEI_SERVICE);
    }

    public void startTrafficServer(Context context) {
        // Starts ConnectService, which on create registers itself as trafficService and starts the
        // PC link server.
        context.startService(new Intent(context, ConnectService.class));
    }

    public void openDPLight(Context context, int light) {
        context.sendBroadcast(new Intent(ConfigConstants.ACTION_DP_LIGHT).putExtra("light", light));
    }

    public void doLogigLightOn() {
        openDPLight(this, ConfigConstants.DP_LIGHT_ON);
    }

    public void doLogigLightOFF() {
        openDPLight(this, ConfigConstants.DP_LIGHT_OFF);
    }

    public void killAppDP(Context context, String packageName) {
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(packageName);
    }

    public void openNoloData() {
        doLogicNoloData(true);
    }

    public void closeNoloData() {
        doLogicNoloData(false);
    }

    public void doLogicNoloData(boolean open) {
        sendBroadcast(new Intent(open ? ConfigConstants.ACTION_NOLO_DATA_OPEN : ConfigConstants.ACTION_NOLO_DATA_CLOSE));
    }

    public void udpOnResume() {
        sendBroadcast(new Intent(ConfigConstants.ACTION_UDP_RESUME));
    }

    public void udpOnPause() {
        sendBroadcast(new Intent(ConfigConstants.ACTION_UDP_PAUSE));
    }

    /**
     * Opens the TCP link to the PC on the thread pool; an earlier link is closed first.
     */
    public void openTcpConnect(String ip, int port) {
        // Socket.connect blocks for up to 5 s, so it runs on the pool. synchronized(this) keeps
        // two calls from interleaving their close and connect, and the later call's socket
        // replaces the earlier one.
        mThreadPool.submit(() -> {
            synchronized (this) {
                closeTcp();
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ip, port), TCP_CONNECT_TIMEOUT_MS);
                    // Stored only after a successful connect; on failure tcpSocket stays null,
                    // because closeTcp already cleared it.
                    tcpSocket = socket;
                    Log.d(TAG, "openTcpConnect: connected to " + ip + ":" + port);
                } catch (IOException e) {
                    Log.e(TAG, "openTcpConnect: " + ip + ":" + port, e);
                }
            }
        });
    }

    private void closeTcp() {
        if (tcpSocket != null) {
            try {
                tcpSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "closeTcp: ", e);
            }
            tcpSocket = null;
        }
    }

    public void bindServer() {
        Intent intent = new Intent().setComponent(new ComponentName(ConfigConstants.SERVER_PACKAGE, ConfigConstants.SERVER_SERVICE));
        serverBound = bindService(intent, serverConnection, Context.BIND_AUTO_CREATE);
    }

    public void releadeServer() {
        if (serverBound) {
            unbindService(serverConnection);
            serverBound = false;
        }
    }

    public void bindAudioServer() {
        audioBound = bindService(new Intent(this, NAudioService.class), audioConnection, Context.BIND_AUTO_CREATE);
    }

    public void exitAudio() {
        if (audioService != null) {
            try {
                // targetIP is whatever notificationProcessSharedData stored last, or null if it
                // never ran.
                audioService.stopRecord(targetIP);
            } catch (RemoteException e) {
                Log.e(TAG, "exitAudio: ", e);
            }
        }
    }

    public void unbindAudioServer() {
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
        }
    }

    /**
     * Releases the audio workers and drops the chunks still queued.
     */
    public void releaseAudioData() {
        if (audioService != null) {
            try {
                audioService.release();
            } catch (RemoteException e) {
                Log.e(TAG, "releaseAudioData: ", e);
            }
            // Cleared so that exitAudio and a second releaseAudioData skip the released service;
            // only a new onServiceConnected sets it again.
            audioService = null;
        }
        // Only queues 0 and 1 are emptied here, whether or not a service was bound.
        AudioQueue.getInstance(0).clear();
        AudioQueue.getInstance(1).clear();
    }

    /**
     * Closes every screen and ends the process.
     */
    public void exitApp() {
        sendBroadcast(new Intent(ConfigConstants.ACTION_DO_FINISH));
        // killProcess ends the process at once, so the broadcast and the TCP close have to come
        // before it.
        closeTcp();
        Process.killProcess(Process.myPid());
    }

    /**
     * A message that waits for Unity because no Unity player was running when it was sent.
     */
    public String getUintyMsg() {
        return uintyMsg;
    }

    public void notification2Unity(String msg) {
        // With no Unity activity the message is kept, replacing any older one, and getUintyMsg
        // returns it until a later send clears it.
        if (UnityPlayer.currentActivity == null) {
            uintyMsg = msg;
            return;
        }
        uintyMsg = "";
        // Calls onAndroidMessage on the Unity GameObject named AndroidCallBack with msg.
        UnityPlayer.UnitySendMessage("AndroidCallBack", "onAndroidMessage", msg);
    }

    public void setEventDipatchListener(R1EventDipatchListener listener) {
        this.eventDipatchListener = listener;
    }

    /**
     * A router event from the PC, handed to the speed-up screen on the main thread.
     */
    @Override
    public void onR1Event(R1Event event) {
        mainHandler.post(() -> {
            // Read when the posted task runs on the main thread, so a listener changed after the
            // post is the one used; event names other than the two below are ignored.
            R1EventDipatchListener listener = eventDipatchListener;
            if (listener == null) {
                Log.d(TAG, "onR1Event: no listener for " + event.getEvent());
            } else if (R1Event.CHANGE_CHANNEL_QUEST.equals(event.getEvent())) {
                listener.onPCQuest(event);
            } else if (R1Event.CHANGE_CHANNEL_RESPONSE.equals(event.getEvent())) {
                listener.onResponseChangeChannel(event);
            }
        });
    }
}
