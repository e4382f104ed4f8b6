/*
 * Decides, once per launch, where the app goes after the splash screen, using fields on the shared
 * application object (`app`) such as qudao, venderPlatform, flowCommandBean, configBean and
 * targetIP, together with the launching intent's action. Early branches start a flow activity, a
 * service or location, and finish at once. Otherwise onCreate may start a traffic server, wait for
 * a network on the vendor platform, and then call routeAfterSplash, which posts a 100 ms task that
 * picks the cloud flow, the launcher or the direct flow and then finishes. app.splashLive is true
 * while this activity lives. waitingForNetwork links onCreate to the network callbacks, which can
 * schedule a relaunch and kill the process.
 */
package com.belvonix.nolohome.core;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.belvonix.nolohome.core.assist.Dof3Checker;
import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.core.bean.NoloConfigBean;
import com.belvonix.nolohome.core.bean.ProcessSharedData;
import com.belvonix.nolohome.core.bean.ReActivateEvent;
import com.belvonix.nolohome.core.config.ConfigConstants;
import com.belvonix.nolohome.core.log.LogHelper;
import com.belvonix.nolohome.core.monitor.TcNetworkObserver;
import com.belvonix.nolohome.core.utils.NetworkUtils;
import com.belvonix.nolohome.core.utils.OrientationUtils;
import com.belvonix.nolohome.core.utils.TopActivityUtils;

import org.greenrobot.eventbus.EventBus;

import cn.hikyson.godeye.core.GodEye;
import cn.hikyson.godeye.core.internal.modules.startup.Startup;
import cn.hikyson.godeye.core.internal.modules.startup.StartupInfo;
import cn.hikyson.godeye.monitor.GodEyeMonitor;

/**
 * Implements the network listener so that the observer registered in startNetworkMonitor reports
 * connect and disconnect events to this activity.
 */
public class SplashActivity extends AppCompatActivity implements TcNetworkObserver.NetworkListener {
    private static final String TAG = "SplashActivity";

    /**
     * Assigned in onCreate; every other method dereferences it, so none of them may run before
     * onCreate has reached that assignment.
     */
    private NoloApplicationLike app;
    /**
     * Set just before startMonitor runs; it is the baseline for a "hot" start when no application
     * start time is recorded.
     */
    private long startTime;
    /**
     * Created lazily on the first startNetworkMonitor call and reused afterwards; only
     * unregistered in onDestroy on the vendor platform.
     */
    private TcNetworkObserver networkObserver;
    /**
     * Wall-clock millis of the last isDoubleTap call, 0 until the first call.
     */
    public long lastCallTime;
    /**
     * True while onCreate has stopped to let the user connect through Wi-Fi settings; read and
     * re-armed by onNetworkConnected.
     */
    boolean waitingForNetwork = false;

    private void startNetworkMonitor() {
        // Only the vendor platform watches the network; on other platforms this method does
        // nothing and no observer is ever created.
        if (ConfigConstants.VENDER_PLATFORM.equals(app.venderPlatform)) {
            if (networkObserver == null) {
                networkObserver = new TcNetworkObserver(this, this);
            }
            // register() runs on every call, so calling this method twice registers the same
            // observer instance twice.
            networkObserver.register();
        }
    }

    /**
     * Acts only when both IP and port extras are present. The port extra only gates the call, and
     * DEFAULT_FLOW_PORT is passed instead. A missing STB is still stored as is.
     */
    private void dealWithIntent(Intent intentReceive) {
        if (intentReceive != null) {
            Log.d(TAG, "dealWithIntent: intent != null");
            String targetIP = intentReceive.getStringExtra("KEY_INTENT_SERVER_IP");
            String targetSTB = intentReceive.getStringExtra("KEY_INTENT_STB_IDENTITY");
            String targetPort = intentReceive.getStringExtra("KEY_INTENT_SERVER_PORT");
            // Both extras must be non-empty: with an IP but an empty port nothing happens, and
            // neither the STB value nor the flow start is touched.
            if (!TextUtils.isEmpty(targetIP) && !TextUtils.isEmpty(targetPort)) {
                ProcessSharedData processSharedData = new ProcessSharedData();
                processSharedData.setTargetIP(targetIP);
                // The IP is handed to the application through notificationProcessSharedData rather
                // than written to app.targetIP here.
                app.notificationProcessSharedData(processSharedData);
                app.targetSTB = targetSTB;
                Log.d(TAG, "dealWithIntent: 接收到的STB=" + app.targetSTB);
                Log.d(TAG, "dealWithIntent: 连接的ip=" + targetIP);
                Log.d(TAG, "dealWithIntent: app.targetIP=" + app.targetIP);
                app.starFlowActivity(app.targetIP, ConfigConstants.DEFAULT_FLOW_PORT, app.targetSTB);
            }
        }
    }

    /**
     * Relaunches the app by scheduling a pending activity intent and then killing this process;
     * the alarm must be set first because nothing runs after killProcess.
     */
    private void reStart() {
        Log.d(TAG, "reStart: --------------1");
        Intent intent = new Intent(ConfigConstants.LAUNCH_ACTION);
        // Overwrites the action given to the constructor, so the alarm fires with the flow NOLO
        // action, not LAUNCH_ACTION.
        intent.setAction("com.belvonix.nolohome.flow.NOLO");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent restartIntent = PendingIntent.getActivity(this, 0, intent, 0);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake a sleeping device; the relaunch fires about
        // 200 ms after the alarm is set.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, restartIntent);
        Log.d(TAG, "reStart: --------------2");
        // Cleared by hand because killing the process means onDestroy never runs.
        app.splashLive = false;
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Starts the GodEye monitor, then reports one startup sample through two nested posts, so the
     * measurement is taken only after the window's queued work has run.
     */
    private void startMonitor() {
        GodEyeMonitor.work(this);
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((Startup) GodEye.instance().getModule(GodEye.ModuleName.STARTUP)).produce(new StartupInfo(NoloApplicationLike.sApplicationStartTime > 0 ? "cold" : "hot", NoloApplicationLike.sApplicationStartTime > 0 ? System.currentTimeMillis() - NoloApplicationLike.sApplicationStartTime : System.currentTimeMillis() - startTime));
                        // Reset so that any later sample from this process is reported as hot.
                        NoloApplicationLike.sApplicationStartTime = 0;
                    }
                });
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent: ");
        // On the vendor platform BACK is consumed for both down and up events, so the splash
        // cannot be left with the back key; all other keys and platforms use default dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && ConfigConstants.VENDER_PLATFORM.equals(app.venderPlatform)) {
            Log.d(TAG, "dispatchKeyEvent: do nothing ......" + TopActivityUtils.getTopActivityName(getApplication()));
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        // Every finish() in this class goes through here, and overridePendingTransition(0, 0)
        // removes the exit animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "====0");
        // Runs before super.onCreate. It is skipped on devices whose manufacturer equals
        // ConfigConstants.MANUFACTURER, below Android O, and for opaque activities.
        if (!Build.MANUFACTURER.equals(ConfigConstants.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && OrientationUtils.isTranslucentOrFloating(this)) {
            OrientationUtils.fixOrientation(this);
        }
        super.onCreate(savedInstanceState);
        Log.e(TAG, "====1");
        LogHelper.logInfo(TAG, "onCreate:Android版本 ==> " + Build.VERSION.SDK_INT);
        Intent intentReceive = getIntent();
        // Must come before any use of app; all later steps and callbacks read it.
        app = NoloApplicationLike.getAppAgency();
        LogHelper.logDebug(TAG, "MiLauncherActivity:更新语言");
        app.assignmentDisplayLanguage();
        Log.e(TAG, "====2");
        // Marks the splash as alive; onDestroy and reStart set it back to false.
        app.splashLive = true;
        if (ConfigConstants.VENDER_PLATFORM.equals(app.venderPlatform)) {
            app.openDPLight(this, ConfigConstants.DP_LIGHT_ON);
        }

        Log.e(TAG, "====3");
        app.startNoloLocation(getApplication());
        Log.e(TAG, "====4");
        Log.e(TAG, "====5");
        // This qudao value short-circuits with a fixed target IP, starts the flow and finishes;
        // the return skips all routing below.
        if ("ALLWINNER".equals(app.qudao)) {
            Log.e(TAG, "====0");
            Log.d(TAG, "onCreate: " + app.qudao);
            app.targetIP = "192.168.10.114";
            app.starFlowActivity(app.targetIP);
            finish();
            return;
        }
        // Flow config is read from storage only when none is loaded yet; if either source yields
        // one, the next block starts the flow with its target IP and finishes.
        if (app.flowCommandBean == null) {
            Log.e(TAG, "====6");
            app.readSDflowConfig();
        }
        if (app.flowCommandBean != null) {
            Log.e(TAG, "====7");
            Log.d(TAG, "onCreate: load flowConfig and exec ");
            app.targetIP = app.flowCommandBean.getFlowConfig().getTargetIp();
            app.starFlowActivity(app.flowCommandBean.getFlowConfig().getTargetIp());
            Log.d(TAG, "onCreate: load flowConfig and exec sucess targetIP=" + app.targetIP);
            finish();
            return;
        }
        // These qudao values finish without routing and without starting location.
        if ("ALLWINNER".equals(app.qudao) || ("NIBIRU".equals(app.qudao))) {
            Log.e(TAG, "====8");
            Log.d(TAG, "onCreate: " + app.qudao);
            finish();
            return;
        }
        // The "Server" qudao starts a service and finishes; every other qudao goes through the
        // else branch.
        if ("Server".equals(app.qudao)) {
            Log.e(TAG, "====9");
            Log.d(TAG, "start huawei service: ");
            app.startHUAWEIService(getApplication());
            finish();
            Log.d(TAG, "--over1-");
            return;
        } else {
            Log.e(TAG, "====10");
            // First pass over the intent action: the Router action routes at once, the
            // combination-key action acts for one qudao only, and an empty action branches on
            // degrees of freedom for that qudao. Anything else falls through to the common path
            // below.
            if (intentReceive != null) {
                Log.e(TAG, "====11");
                String action = intentReceive.getAction();
                Log.d(TAG, "onCreate: action=" + action);
                if (!TextUtils.isEmpty(action) && "com.belvonix.nolohome.Router.NOLO".equals(action)) {
                    Log.e(TAG, "====12");
                    String clientName = intentReceive.getStringExtra("CLIENT_NAME");
                    String clientOvertime = intentReceive.getStringExtra("CLIENT_OVER_TIME");
                    // routeAfterSplash only posts a delayed task, and the return stops onCreate
                    // from reaching the second routing pass; the client extras are only logged.
                    routeAfterSplash();
                    Log.d(TAG, "onCreate: clientName=" + clientName);
                    Log.d(TAG, "onCreate: clientOverTime=" + clientOvertime);
                    return;
                } else if (!TextUtils.isEmpty(action) && "com.belvonix.nolohome.Router.COMBINATION_KEY_VRGLASS".equals(action)) {
                    Log.e(TAG, "====13");
                    Log.d(TAG, "onCreate: ==>" + action);
                    if ("VRGlass".equals(app.qudao)) {
                        Log.d(TAG, "组合键: ");
                        app.startHUAWEIService(getApplication());
                        finish();
                        Log.d(TAG, "--over-");
                        return;
                    }
                } else if (TextUtils.isEmpty(action)) {
                    Log.e(TAG, "====14");
                    if ("VRGlass".equals(app.qudao)) {
                        // Dof3Checker decides: on a 3DoF device the service starts before
                        // finishing, and on 6DoF the activity just finishes; both cases return.
                        if (Dof3Checker.is3Dof(this)) {
                            Log.e(TAG, "====15");
                            //3DOF
                            Log.d(TAG, "start huawei service: ");
                            app.startHUAWEIService(getApplication());
                            finish();
                            Log.d(TAG, "--3DoF over--");
                        } else {
                            //6DOF
                            finish();
                            Log.d(TAG, "--6DoF over--");
                        }
                        return;
                    }
                }
            }
            Log.e(TAG, "====16");
            // The traffic server is only started on Android O and later; older versions skip it
            // and keep routing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.e(TAG, "====17");
                Log.d(TAG, "onCreate: 执行启动LinkServer");
                app.startTrafficServer(getApplication());
            }
            Log.e(TAG, "====18");
            if ("ALLWINNER".equals(app.qudao) || ("NIBIRU".equals(app.qudao))) {
                Log.e(TAG, "====19");
                Log.d(TAG, "onCreate: ALLWINNER");
                app.startNoloLocation(getApplication());
                finish();
                return;
            }

            // On the vendor platform, when no network is connected, onCreate opens Wi-Fi settings
            // and returns without routing. Setting waitingForNetwork lets a later connect callback
            // relaunch the app.
            if (ConfigConstants.VENDER_PLATFORM.equals(app.venderPlatform)) {
                Log.e(TAG, "====20");
                startNetworkMonitor();
                if (!NetworkUtils.isNetworkConnected(getApplication())) {
                    Log.d(TAG, "onCreate: --------执行 打开网络设置-----------");
                    waitingForNetwork = true;
                    openWifiSettings(this);
                    return;
                } else {
                    // When already online the flag is cleared, so the first connect callback from
                    // the observer only re-arms it (see onNetworkConnected).
                    waitingForNetwork = false;
                }
            }

            Log.e(TAG, "====21");
            if (intentReceive != null) {
                Log.e(TAG, "====22");
                String action = intentReceive.getAction();
                // Second pass over the intent: a USB attach, the Router action, and any other
                // action or none each lead to routing.
                if (!TextUtils.isEmpty(action) && UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    Log.e(TAG, "====23");
                    // The listed qudao values treat a USB attach as a return to an existing flow;
                    // other qudao values use the configBean's directHome setting.
                    if ("Mi".equals(app.qudao) //1
                            || "Pico".equals(app.qudao) //2
                            || "IQIYI".equals(app.qudao) //3
                            || "NOLOCardBoardTELECOM".equals(app.qudao) //4
                            || "NOLO_X1".equals(app.qudao) //5
                            || "VRGlass".equals(app.qudao)
                            || "DP".equals(app.qudao)
                    ) {
                        Log.e(TAG, "====24");
                        if ("VRGlass".equals(app.qudao)) {
                            Log.e(TAG, "====25");
                            Log.d(TAG, "start huawei service: ");
                            // For this qudao the service is started on USB attach whether or not a
                            // target IP is known.
                            app.startHUAWEIService(getApplication());
                            Log.d(TAG, "--over 1 -");
                            Log.d(TAG, "--over2-");
                        }
                        // With no known target IP there is no flow to bring back, so only location
                        // is started below.
                        if (TextUtils.isEmpty(app.targetIP)) {
                            Log.d(TAG, "onCreate: 什么都不要做");
                        } else {
                            Log.e(TAG, "====26");
                            Log.d(TAG, "onCreate: 拉起 flow usb");
                            if ("VRGlass".equals(app.qudao)) {
                                // commit() writes the value synchronously, so it is stored before
                                // stopFlowActivity runs.
                                PreferenceManager.getDefaultSharedPreferences(getApplication())
                                        .edit().putString("ARGET_ACTIVITY", "FLOW").commit();
                                app.stopFlowActivity();
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("com.belvonix.nolohome.flow.COMEBACK");
                                sendBroadcast(intent);
                            }
                        }
                        // Both USB branches start location and finish without calling
                        // routeAfterSplash.
                        app.startNoloLocation(getApplication());
                        finish();
                    } else {
                        NoloConfigBean configBean = app.configBean;
                        // directHome "off" skips routing and only starts location; a null
                        // configBean or any other value sends the broadcast below and then routes.
                        if (configBean != null && configBean.getDirectHome().equals("off")) {
                            Log.e(TAG, "====27");
                            app.startNoloLocation(getApplication());
                            finish();
                        } else {
                            Log.e(TAG, "====28");
                            // May send a manufacturer-specific USB broadcast before routing
                            // starts.
                            dispatchIqoo();
                            routeAfterSplash();
                        }
                    }
                    Log.d(TAG, "onCreate: form usb");
                } else if (!TextUtils.isEmpty(action) && "com.belvonix.nolohome.Router.NOLO".equals(action)) {
                    Log.e(TAG, "====29");
                    String clientName = intentReceive.getStringExtra("CLIENT_NAME");
                    String clientOvertime = intentReceive.getStringExtra("CLIENT_OVER_TIME");
                    routeAfterSplash();
                    Log.d(TAG, "onCreate: clientName=" + clientName);
                    Log.d(TAG, "onCreate: clientOverTime=" + clientOvertime);
                } else {
                    // Any other action, including a null one, goes straight to routing.
                    Log.e(TAG, "====30");
                    routeAfterSplash();
                }
            } else {
                Log.d(TAG, "onCreate: intent==null");
                routeAfterSplash();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Clears splashLive and unregisters the observer only on the vendor platform, matching the
        // only place the observer is registered.
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        app.splashLive = false;
        if (ConfigConstants.VENDER_PLATFORM.equals(app.venderPlatform)) {
            if (networkObserver != null) {
                networkObserver.unregister();
            }
        }
    }


    /**
     * 网络恢复回调
     */
    @Override
    public void onNetworkConnected(Context context) {
        // 未等待联网时只记录状态
        if (!waitingForNetwork) {
            // After this call the next connect callback can go on to the debounce check; for
            // example, when onCreate found the device online, the first callback only arms the
            // flag.
            waitingForNetwork = true;
            return;
        }
        // Callbacks less than 1000 ms after the previous one are dropped, and each call resets the
        // window (see isDoubleTap).
        if (isDoubleTap()) {
            Log.d(TAG, "点快了--------------: ");
            return;
        }
        Log.d(TAG, "onNetworkConnected: ");
        String topActivityName = TopActivityUtils.getTopActivityName(getApplication());
        Log.d(TAG, "topActivityName: " + topActivityName);
        // A relaunch happens only when one of these two activities, the launcher main or the
        // system Wi-Fi settings screen, is on top. The settings package is killed and reStart ends
        // this process.
        if ("com.deepoon.DpnLauncher.Main".equals(topActivityName) || "com.android.settings.Settings$WifiSettingsActivity".equals(topActivityName)) {
            app.killAppDP(this, "com.android.settings");
            reStart();
        }
    }

    /**
     * 检测到网络断开
     */
    @Override
    public void onNetworkUnConnected(Context context) {
        // Every disconnect reopens Wi-Fi settings; waitingForNetwork is not changed here.
        Log.d(TAG, "onNetworkUnConnected: ");
        //切换wifi
        openWifiSettings(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    /**
     * api 26 全屏横竖屏切换 crash
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        //8.0 Only fullscreen opaque activities can request orientation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && OrientationUtils.isTranslucentOrFloating(this)) {
            Log.d(TAG, "api 26 全屏横竖屏切换 crash: ");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    private void dispatchIqoo() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        Log.d(TAG, "dispatchIQOO: manufacturer=" + manufacturer);
        Log.d(TAG, "dispatchIQOO: model=" + model);
        // Sends the broadcast only when qudao contains "NOLOCardBoard" and the upper-cased
        // manufacturer equals ConfigConstants' manufacturer constant; for example, qudao
        // "NOLOCardBoardTELECOM" matches the substring.
        if (app.qudao.contains("NOLOCardBoard") && !TextUtils.isEmpty(manufacturer) && manufacturer.toUpperCase().equals(ConfigConstants.IQOO_MANUFACTURER)) {
            Intent intent = new Intent();
            intent.setAction("com.belvonix.oppo.iqoo.usb.action.USB_DEVICE_ATTACHED");
            sendBroadcast(intent);
        }
    }


    /**
     * 闪屏里面的路由跳转
     */
    private void routeAfterSplash() {
        // Posts the decision 100 ms later on the calling thread's looper, the main thread when
        // called from onCreate. Paths that do not return early reach the closing finish().
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // When the time is up, jump to the next activity automatically
                Log.e(TAG, "run: 1");
                Log.d(TAG, "SplashActivity: app.configBean=" + app.configBean);
                Log.d(TAG, "SplashActivity: app.isCloud=" + app.isCloud);
                // Startup monitoring runs when the config's monitor value is "yes" or "on"; a null
                // configBean disables it.
                if ((app.configBean != null && "yes".equals(app.configBean.getMonitor()))
                        || (app.configBean != null && "on".equals(app.configBean.getMonitor()))) {
                    startTime = System.currentTimeMillis();
                    startMonitor();
                }
                // isCloud ends true only for host "cloud" with a non-null configBean; "pc", any
                // other value and a null configBean all give false.
                if ((app.configBean != null && "cloud".equals(app.configBean.getHost()))) {
                    app.isCloud = true;
                } else if ((app.configBean != null && "pc".equals(app.configBean.getHost()))) {
                    app.isCloud = false;
                } else {
                    app.isCloud = false;
                }
                // An empty targetIP means a fresh start that is routed by launcherMode; a known
                // targetIP means an existing flow that is resumed in the else branch.
                if (TextUtils.isEmpty(app.targetIP)) {
                    Log.d(TAG, "run: 2");
                    if ("launcher".equals(app.launcherMode)) {
                        if (app.isCloud && app.configBean != null) {
                            // Any exception from reading the host config chain is logged, and the
                            // task then goes on to the closing finish().
                            try {
                                Log.d(TAG, "SplashActivity: a");
                                NoloConfigBean.HostConfigBean.CloudBean cloudBean =
                                        app.configBean.getHost_config().getCloud();
                                if (cloudBean != null) {
                                    String simulatorState = cloudBean.getSimulator();
                                    // The vendor platform skips the simulator check and starts the
                                    // direct flow. The return leaves run(), so the finish() here
                                    // is the only one for this path.
                                    if (ConfigConstants.VENDER_PLATFORM.equals(app.venderPlatform)) {
                                        app.starDirectFlowActivity();
                                        finish();
                                        return;
                                    }
                                    // Simulator "on" or "yes" starts the flow with the config's
                                    // IP, port and STB; any other value, for example "off", only
                                    // starts location.
                                    if ((!TextUtils.isEmpty(simulatorState) && "on".equals(simulatorState))
                                            || !TextUtils.isEmpty(simulatorState) && "yes".equals(simulatorState)) {
                                        app.isCloud = true;
                                        String target_ip = cloudBean.getTarget_ip();
                                        String target_port = cloudBean.getTarget_port();
                                        String target_stb = cloudBean.getTarget_stb();

                                        ProcessSharedData processSharedData = new ProcessSharedData();
                                        processSharedData.setTargetIP(target_ip);
                                        app.notificationProcessSharedData(processSharedData);
                                        app.targetSTB = target_stb;
                                        app.starFlowActivity(target_ip, target_port, target_stb);
                                        Log.d(TAG, "SplashActivity: a 执行完毕");
                                    } else {
                                        Log.e(TAG, "SplashActivity: 配置参数不正确");
                                        Log.e(TAG, "run: app.venderPlatform=" + app.venderPlatform);
                                        app.startNoloLocation(getApplication());
                                    }
                                } else {
                                    Log.e(TAG, "run: 配置文件数据错误");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "SplashActivity: ", e);
                            }
                        } else if (app.isCloud && app.configBean == null) {
                            Log.d(TAG, "SplashActivity: b");
                            Intent intentReceive = getIntent();
                            dealWithIntent(intentReceive);
                        } else {
                            String topActivityName = TopActivityUtils.getTopActivityName(getApplication());
                            Log.d(TAG, "topActivityName: " + topActivityName);
                            // If one of these launcher or flow activities is already on top,
                            // nothing is started and the closing finish() just removes the splash.
                            if ("com.belvonix.nolohome.launcher.qualcomm.MiLauncherActivity".equals(topActivityName) //1
                                    || "com.belvonix.nolohome.launcher.skyworth.MiLauncherActivity".equals(topActivityName) //2
                                    || "com.ellevel.alvr.MiFlowActivity".equals(topActivityName) //3
                                    || "com.belvonix.nolohome.launcher.mi.MiLauncherActivity".equals(topActivityName)
                            ) {
                                Log.d(TAG, "run: do nothing .........");
                            } else if ("com.belvonix.nolohome.launcher.oculus.MiLauncherActivity".equals(topActivityName)) {
                                Log.e(TAG, "ReActivateEvent001");
                                // Posted sticky, so a subscriber that registers after this call
                                // still receives the event.
                                EventBus.getDefault().postSticky(new ReActivateEvent(1));
                                Log.d(TAG, "SplashActivity: c-----------oculus");
                            } else {
                                // For these two qudao values the launcher start is delayed, and
                                // the event is posted 700 ms later on app.mainHandler, after this
                                // activity has already finished.
                                if ("OculusStore".equals(app.qudao) || "SamsungCN".equals(app.qudao)) {
                                    app.starLauncherDelayedActivity();
                                    app.mainHandler.postDelayed(() -> {
                                        Log.e(TAG, "ReActivateEvent002");
                                        EventBus.getDefault().postSticky(new ReActivateEvent(1));
                                    }, 700);
                                    Log.d(TAG, "SplashActivity: usb-----------oculus");
                                    finish();
                                } else {
                                    app.starLauncherActivity();
                                    Log.d(TAG, "SplashActivity: c");
                                    finish();
                                }
                            }
                        }
                    } else {
                        // Same cloud handling as launcher mode, but without a launcher fallback:
                        // when not cloud, the direct flow is started instead.
                        if (app.isCloud && app.configBean != null) {
                            try {
                                Log.d(TAG, "SplashActivity: d");
                                NoloConfigBean.HostConfigBean.CloudBean cloudBean =
                                        app.configBean.getHost_config().getCloud();
                                if (cloudBean != null) {
                                    app.isCloud = true;
                                    Log.d(TAG, "vender_platform: =" + app.venderPlatform);
                                    String simulatorState = cloudBean.getSimulator();
                                    if (ConfigConstants.VENDER_PLATFORM.equals(app.venderPlatform)) {
                                        app.starDirectFlowActivity();
                                        finish();
                                        return;
                                    }
                                    if ((!TextUtils.isEmpty(simulatorState) && "on".equals(simulatorState))
                                            || !TextUtils.isEmpty(simulatorState) && "yes".equals(simulatorState)) {
                                        String target_ip = cloudBean.getTarget_ip();
                                        String target_port = cloudBean.getTarget_port();
                                        String target_stb = cloudBean.getTarget_stb();
                                        ProcessSharedData processSharedData = new ProcessSharedData();
                                        processSharedData.setTargetIP(target_ip);
                                        app.notificationProcessSharedData(processSharedData);
                                        app.targetSTB = target_stb;
                                        app.starFlowActivity(target_ip, target_port, target_stb);
                                    } else {
                                        Log.e(TAG, "SplashActivity: 配置参数不正确");
                                        app.startNoloLocation(getApplication());
                                    }
                                } else {
                                    Log.e(TAG, "run: 配置文件数据错误");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "SplashActivity: ", e);
                            }
                        } else if (app.isCloud && app.configBean == null) {
                            Log.d(TAG, "SplashActivity: e");
                            Intent intentReceive = getIntent();
                            dealWithIntent(intentReceive);
                        } else {
                            Log.d(TAG, "SplashActivity: f");
                            // Non-launcher mode without cloud always goes to the direct flow.
                            app.starDirectFlowActivity();
                        }
                    }
                } else {
                    Log.e(TAG, "run: 3");
                    final String topActivityName = TopActivityUtils.getTopActivityName(getApplication());
                    // When the flow activity is on top, it is restarted with the known target IP.
                    if ("com.ellevel.alvr.MiFlowActivity".equals(topActivityName)) {
                        Log.e(TAG, "run: 4");
                        app.starFlowActivity(app.targetIP);
                        Log.e(TAG, "SplashActivity: g");
                    } else if ("com.belvonix.nolohome.launcher.oculus.MiLauncherActivity".equals(topActivityName)) {
                        Log.e(TAG, "ReActivateEvent003");
                        EventBus.getDefault().postSticky(new ReActivateEvent(1));
                        Log.d(TAG, "SplashActivity: h   oculus");
                    } else {
                        Log.e(TAG, "run: 5");
                        if (TextUtils.isEmpty(app.targetIP)) {
                            Log.e(TAG, "SplashActivity: h do nothing.........");
                        } else {
                            Log.e(TAG, "run: 6");
                            // This qudao also gets a sticky event with code 3 before the splash
                            // finishes.
                            if ("SamsungCN".equals(app.qudao)) {
                                EventBus.getDefault().postSticky(new ReActivateEvent(3));
                            }
                            finish();
                            // In cloud mode the splash just finishes here, and neither the flow
                            // nor the launcher is started.
                            if (app.isCloud) {
                                return;
                            }
                            Log.d(TAG, "onCreate: 拉起 flow ");
                            // One qudao relaunches the flow directly with the target IP and
                            // default port, using CLEAR_TOP. Other qudao values start the launcher
                            // and broadcast COMEBACK so the flow can come back.
                            if ("VRGlass".equals(app.qudao)) {
                                Intent intentFlow = new Intent();
                                intentFlow.setAction("com.belvonix.nolohome.flow.NOLO");
                                intentFlow.putExtra("KEY_INTENT_SERVER_IP", app.targetIP);
                                intentFlow.putExtra("KEY_INTENT_SERVER_PORT", ConfigConstants.DEFAULT_FLOW_PORT);
                                intentFlow.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intentFlow);
                            } else {
                                app.starLauncherActivity();
                                Intent intentFlow = new Intent();
                                intentFlow.setAction("com.belvonix.nolohome.flow.COMEBACK");
                                sendBroadcast(intentFlow);
                            }
                        }
                    }
                }
                // Reached by every path of the task that did not return, so the splash always ends
                // after routing.
                finish();
            }
        }, 100);
    }

    /**
     * Opens the system Wi-Fi settings from this activity; if no activity handles that action, the
     * exception is printed and nothing else happens.
     */
    public void openWifiSettings(Context context) {
        //切换wifi
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 距上次调用不足1秒时返回 true
     */
    public boolean isDoubleTap() {
        // Example: last call at 5000 and this one at 5600 gives 600 < 1000, so it returns true.
        // The time is stored either way, so calls every 600 ms keep returning true.
        long currentTime = System.currentTimeMillis();
        final boolean tapped = (currentTime - lastCallTime) < 1000;
        lastCallTime = currentTime;
        return tapped;

    }
}
