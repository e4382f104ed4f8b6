/*
 * Runs start-up housekeeping for an activity that subclasses can extend: it listens for a finish
 * broadcast, replays a pending reconnect saved in default shared preferences, and logs the
 * download tasks OkDownload restores. onCreate reads the saved IP, PC name and target. If that
 * save is under 5 seconds old, it posts a delayed reconnect on app.mainHandler, which either opens
 * the flow screen or closes the data stream. The lifecycle callbacks broadcast the HW data state:
 * onResume sends disabled, while onPause and onDestroy send enabled. An install-permission check
 * for Android 8.0+ sends the user to the unknown-sources settings screen when the permission is
 * denied.
 */
package com.belvonix.nolohome.launcher.huawei;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.core.bean.ProcessSharedData;
import com.belvonix.nolohome.core.config.ConfigConstants;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends R1Activity {
    /**
     * Set in onCreate to the OkDownload singleton; it is protected, so subclasses can reach it.
     */
    protected OkDownload okDownload;
    /**
     * Fetched in onCreate, and every lifecycle callback below dereferences it, so none of them may
     * run before onCreate.
     */
    protected NoloApplicationLike app;
    /**
     * Starts as an empty list so size() works before onCreate's pool task replaces it with the
     * tasks restored from OkDownload's database.
     */
    private List<DownloadTask> values = new ArrayList<>();
    /**
     * Ties the request made in checkPermission to the matching case in onRequestPermissionsResult.
     */
    private static final int INSTALL_APK_REQUESTCODE = 10088;


    private static final String TAG = "DownloadActivity";

    /**
     * Reacts to ConfigConstants.ACTION_DO_FINISH by calling dofinish(). It is registered in
     * onCreate and unregistered in onDestroy, and unregistering a receiver that was never
     * registered throws IllegalArgumentException, so those two calls must stay paired.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent.getAction());
            dofinish();
        }
    };


    /**
     * Hook run when the finish broadcast arrives; it is empty here, so a subclass decides what
     * finishing means.
     */
    public void dofinish() {
    }

    private void registerFinishReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConfigConstants.ACTION_DO_FINISH);
        registerReceiver(mReceiver, mFilter);
    }

    private void unregisterFinishReceiver() {
        unregisterReceiver(mReceiver);
    }

    /**
     * 8.0 以后检查安装权限
     */
    public void checkPermission() {
        // canRequestPackageInstalls and the install-sources permission flow only exist from API
        // 26, so older versions skip the check entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                Log.d(TAG, "checkPermission: 没有权限，去打开授权按钮！！" + getPackageName() + ":" + canInstall);
                String[] perms = {
                        Manifest.permission.REQUEST_INSTALL_PACKAGES
                };
                // The user's answer comes back in onRequestPermissionsResult under
                // INSTALL_APK_REQUESTCODE.
                ActivityCompat.requestPermissions(this, perms, INSTALL_APK_REQUESTCODE);
            } else {
                Log.d(TAG, "checkPermission:有权限，直接执行安装逻辑 " + canInstall);
            }
        }
    }

    @Override
    public void doLogicHWNoloData(boolean isAuto) {
        // true broadcasts ACTION_HW_NOLO_DATA_ENABLED and false broadcasts
        // ACTION_HW_NOLO_DATA_DISABLED; onResume passes false, while onPause and onDestroy pass
        // true.
        if (isAuto) {
            Intent intent = new Intent(ConfigConstants.ACTION_HW_NOLO_DATA_ENABLED);
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent(ConfigConstants.ACTION_HW_NOLO_DATA_DISABLED);
            sendBroadcast(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: 1");

        // 10086 is the request code used when onRequestPermissionsResult opens the unknown-sources
        // settings screen, so this branch sees the user coming back from it with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 10086) {
            Log.d(TAG, "onActivityResult: 2");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = NoloApplicationLike.getAppAgency();
        okDownload = OkDownload.getInstance();

        // Paired with unregisterFinishReceiver in onDestroy.
        registerFinishReceiver();

        // nowTime is read before lastTime. When the timestamp key is missing, its default is the
        // current time at that later read, so sub comes out zero or slightly negative and passes
        // the 5000 ms test; the empty-killedIP check below then decides.
        long nowTime = System.currentTimeMillis();
        String targetActivity = PreferenceManager.getDefaultSharedPreferences(getApplication()).getString("ARGET_ACTIVITY", "");
        String killedIP = PreferenceManager.getDefaultSharedPreferences(getApplication()).getString("FLOW_OCULUS_KILLED_IP", "");
        String currentPcName = PreferenceManager.getDefaultSharedPreferences(getApplication()).getString("FLOW_OCULUS_KILLED_PC_NAME", "");
        Log.d(TAG, "onCreate: ////killedIP=" + killedIP);

        long lastTime = PreferenceManager.getDefaultSharedPreferences(getApplication()).getLong("FLOW_OCULUS_KILLED_CORRENTTIME", System.currentTimeMillis());
        long sub = nowTime - lastTime;
        // Reconnects only when the saved state is under 5 seconds old. Saved at 10000 with now at
        // 13200 gives sub 3200, which reconnects; now at 16000 gives 6000, which takes the else
        // branch and discards the saved IP and PC name.
        if (sub < 5000) {
            Log.d(TAG, "onCreate: lastCommit=" + lastTime);
            Log.d(TAG, "onCreate: 差值=" + sub);
            if (!TextUtils.isEmpty(killedIP)) {
                Log.d(TAG, "onCreate: 重连");
                // "FLOW" picks restoreFlow; any other stored value, including the empty default,
                // picks restoreConnected.
                if (!TextUtils.isEmpty(targetActivity) && "FLOW".equals(targetActivity)) {
                    restoreFlow(killedIP, currentPcName);
                } else {
                    restoreConnected(killedIP, currentPcName);
                }
                // The posted runnables already hold killedIP and currentPcName, so clearing the
                // keys here leaves the pending reconnect intact but stops a later onCreate from
                // replaying it.
                PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putString("FLOW_OCULUS_KILLED_IP", "").commit();
                PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putString("FLOW_OCULUS_KILLED_PC_NAME", "").commit();
                PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putString("ARGET_ACTIVITY", "").commit();
            } else {
                Log.d(TAG, "onCreate: killedIP==null");
            }
        } else {
            Log.d(TAG, "onCreate: 不需要重连");
            // Only the IP and PC name are cleared here; ARGET_ACTIVITY keeps whatever was stored.
            PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putString("FLOW_OCULUS_KILLED_IP", "").commit();
            PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putString("FLOW_OCULUS_KILLED_PC_NAME", "").commit();

        }

        // Restoring tasks reads OkDownload's database, so it runs on app.mThreadPool rather than
        // the main thread; the result is only logged.
        app.mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                values = OkDownload.restore(DownloadManager.getInstance().getAll());
                Log.d(TAG, "onCreate: values=" + values.size());

                if (values.size() > 0) {
                    for (DownloadTask tempData : values) {
                        Progress taskData = tempData.progress;
                        String downloadTag = taskData.tag;
                        int downloadStatus = taskData.status;
                        int listenersSize = tempData.listeners.size();
                        Log.d(TAG, "onCreate: downloadTag=" + downloadTag);
                        Log.d(TAG, "onCreate: downloadStatus=" + downloadStatus);
                        Log.d(TAG, "onCreate: downloadStatus=" + downloadStatus);
                        Log.d(TAG, "onCreate: listenersSize=" + listenersSize);
                    }
                }
            }
        });


    }

    /**
     * Posted to app.mainHandler, so the app fields and the connection are touched on the main
     * looper 1500 ms after onCreate. The PC name is set before openTcpConnect on port 22791, and
     * closeNoloData runs only after the connection is requested.
     */
    private void restoreConnected(String killedIP, String currentPcName) {
        app.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "restoreConnected: killedIP=" + killedIP);
                ProcessSharedData data = new ProcessSharedData();
                data.setTargetIP(killedIP);
                app.notificationProcessSharedData(data);
                //准备连接tcp
                app.currentConnectedPcName = currentPcName;
                //开启连接
                app.openTcpConnect(killedIP, 22791);
                app.closeNoloData();
            }
        }, 1500);
    }

    /**
     * Does the same sharing and connection steps as restoreConnected, but after 3000 ms, and it
     * ends by starting the flow screen for the same IP instead of closing the data stream.
     */
    private void restoreFlow(String killedIP, String currentPcName) {
        app.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "restoreFlow: killedIP=" + killedIP);
                ProcessSharedData data = new ProcessSharedData();
                data.setTargetIP(killedIP);
                app.notificationProcessSharedData(data);
                //准备连接tcp
                app.currentConnectedPcName = currentPcName;
                //开启连接
                app.openTcpConnect(killedIP, 22791);
                app.starFlowActivity(killedIP);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "DownloadActivity.onDestroy: ");
        super.onDestroy();
        // Sends the enabled broadcast, as onPause does; the unregister call then closes the
        // pairing with registerFinishReceiver from onCreate.
        doLogicHWNoloData(true);
        unregisterFinishReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reverses onResume: lights go off and the HW data state is broadcast as enabled.
        app.doLogigLightOFF();
        doLogicHWNoloData(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case INSTALL_APK_REQUESTCODE://安装未知应用权限。
                // An empty grantResults array, which the platform delivers when the request is
                // interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: 获取权限！！");
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: 将用户引导至安装未知应用界面。");
                    // The package: URI opens the settings screen on this app's own entry, and the
                    // result returns through onActivityResult under 10086.
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    //注意这个是8.0新API
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, 10086);
                }
                break;
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Turns the app-level data and lights on and broadcasts the HW data state as disabled;
        // onPause undoes these.
        app.doLogicNoloData(true);
        app.doLogigLightOn();
        doLogicHWNoloData(false);
        final String downloadTag = "nolo" + ":" + "VRGlass" + ":" + "http://apk.vendor.example/game/apk/GoalKeeper_Cardboard1017.apk";

        // A Handler created on the main thread binds to the main looper; the posted runnable only
        // logs, 20 seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: requestStartGame");
            }
        }, 20000);
    }


}
