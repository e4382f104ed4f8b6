/*
 * Runs a router channel-change ("cloud speedup") flow from a Unity activity. It asks the gateway
 * router over HTTP whether this device is connected to it, asks the router to change channel, then
 * scans and reconnects to the router's SSID and confirms the result. checkR1 runs at start and on
 * resume to set app.useR1accelerator and remember the device MAC in successMac. A PC or Unity
 * request enters queryR1AndJump, which stores the SSID and password in WifiConfig and preferences
 * and calls jump2Best; a successful change starts a WifiScanHelper scan whose callbacks reconnect
 * and finally confirm through queryR1 or directR1. WifiConfig.hotpointSsid is the shared switch:
 * once it is empty, both scan callbacks stop the scan, and every outcome reaches Unity as an event
 * string through inform2Unity.
 */
package com.belvonix.nolohome.launcher.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.belvonix.nolohome.core.ConnectService;
import com.belvonix.nolohome.core.interflow.engine.InterflowEngine;
import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.core.bean.R1Event;
import com.belvonix.nolohome.core.callback.R1EventDipatchListener;
import com.belvonix.nolohome.core.http.request.R1Request;
import com.belvonix.nolohome.core.r1.bean.ResponseChangeChannel;
import com.belvonix.nolohome.core.r1.bean.ResponseQueryWifiInfo;
import com.belvonix.nolohome.core.utils.DeviceUtils;
import com.belvonix.nolohome.core.utils.GatewayUtils;
import com.belvonix.nolohome.core.utils.NetUtils;
import com.belvonix.wifiscan.core.WifiConnector;
import com.belvonix.wifiscan.core.WifiScanHelper;
import com.belvonix.wifiscan.config.WifiConfig;
import com.belvonix.wifiscan.listener.WifiScanListener;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is both the scan listener handed to WifiScanHelper and the event listener
 * registered in onCreate, so PC and Unity requests and scan progress all arrive here.
 */
public class R1Activity extends UnityPlayerActivity implements WifiScanListener, R1EventDipatchListener {


    private static final String TAG = "R1Activity";
    /**
     * Minimum gap in milliseconds between two success reports from queryR1 or directR1. Example:
     * successes at 10,000 and 10,900 ms give 900 <= 1000, so the second report is dropped.
     */
    public static final long TIME_INTERVAL = 1000L;
    /**
     * Debounce window for connectedWifiCallback. A confirmed connection within 1000 ms of the
     * previous one schedules no second queryR1.
     */
    public static final long CONNECTED_TIME_INTERVAL = 1000L;
    /**
     * 上一次校验连接的时间
     */
    private long mLastConnectedTime = 0L;
    /**
     * Created in onCreate. It delays the first checkR1 and each confirming queryR1 by 5000 ms.
     */
    private Handler handler;
    Context mContext;
    /**
     * Created lazily in queryR1AndJump with this activity as listener. It stays null until a query
     * there succeeds, so most uses check for null first.
     */
    WifiScanHelper helper;
    /**
     * Obtained once in onCreate from the application context; testZMQ sends through it.
     */
    private InterflowEngine interflowEngine;
    /**
     * Time of the last reported success. queryR1 and directR1 share it, so the two together cannot
     * report twice within TIME_INTERVAL.
     */
    private long mLastClickTime=0L;
    /**
     * Holds the last parsed query answer, written from the response callbacks of queryR1, directR1
     * and queryR1AndJump. queryR1 and directR1 set it back to null after a success.
     */
    ResponseQueryWifiInfo responseBean;
    /**
     * The device MAC that the router last confirmed, set by checkR1 and queryR1AndJump. queryR1
     * and directR1 do nothing while it is empty, and resultSuc compares it with the current MAC to
     * choose a retryable or a final failure.
     */
    String successMac;
    /**
     * WifiManager from the application context. connectedWifiCallback reads from it the network
     * the phone is on right now.
     */
    private WifiManager mWifiManager;

    /**
     * Turns Wi-Fi on if needed, then reconnects to WifiConfig.hotpointSsid only when that network
     * is already saved on the phone. An unsaved target, or one the phone is already connected to,
     * is left alone.
     */
    private void connectedHand() {
        WifiConnector wifiConnector = new WifiConnector(this);
        if (!wifiConnector.isWifiOpened()) {
            wifiConnector.openWifi();
        }
      
        WifiManager wifiManager = wifiConnector.getWifiManager();
        // Wi-Fi is checked again after openWifi rather than assumed to be on. If it is not yet
        // enabled at this point, nothing is connected.
        if (wifiManager.isWifiEnabled()) {
         
            String targetSSID = WifiConfig.hotpointSsid;
           
            boolean connected = wifiConnector.isConnectedTo(targetSSID);
           
            if (!connected) {
          
                boolean savedNetwork = wifiConnector.isSavedNetwork(targetSSID);
            
                if (savedNetwork) {
                   
                    // The saved network's id goes into buildConfig together with the stored
                    // password.
                    int networkId = wifiConnector.getNetworkId(targetSSID);
                 
                    WifiConfiguration wifiConfiguration = wifiConnector.buildConfig(targetSSID, WifiConfig.hotpointPassword, networkId);
                    wifiConnector.connect(wifiConfiguration);
                } 
            } 
        }
    }

    /**
     * Notifies the PC side through the application's trafficService. Nothing happens when that
     * service is null.
     */
    private void inform2PC() {
        ConnectService trafficService = app.trafficService;
        if (trafficService != null) {
            trafficService.notifyPc();
        }
    }

    /**
     * Posts the event to the UI thread and hands it to the application only while
     * app.getUintyMsg() is null or empty. Every event sent here is dropped while that message
     * holds text.
     */
    final void inform2Unity(String event) {
        Log.d(TAG, "inform2Unity: " + event);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(app.getUintyMsg())) {
                    app.notification2Unity(event);

                }
            }
        });


    }

    /**
     * Called from queryR1AndJump. An exception thrown while starting the request is only printed,
     * and Unity gets no failure event for it.
     */
    final void jump() {
        try {
            jump2Best();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells Unity the change is in progress, then asks the router at the gateway to change
     * channel. A "success" result starts a scan so the callbacks can find the router on its new
     * channel. Any other result is a retryable failure, and a network failure or an unparsable
     * body is a final failure.
     */
    private void jump2Best() throws Exception {
        R1Request r1Request = new R1Request();
        String gateway = GatewayUtils.getGateway(this);
        Log.d(TAG, "jump2Best: gateway" + gateway);
       
        inform2Unity("CloudSpeedupDoing");
        r1Request.changeChannel(gateway, mContext, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                String message = e.getMessage();
                Log.d(TAG, "jump2Best onFailure: " + message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "调频失败006" );

                        // A network failure is reported as final, and any scan already running is
                        // stopped.
                        inform2Unity("CloudSpeedupFailCanNotRetry");
                        if (helper != null) {
                            helper.stopScan();
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into a string once; only that string is parsed below.
                String result = response.body().string();
                Log.d(TAG, "jump2Best onResponse: " + result);

                try {
                    //解析
                    ResponseChangeChannel responseChangeChannel = new Gson().fromJson(result, ResponseChangeChannel.class);
                    String changeResult = responseChangeChannel.getChangeChannel().getResult();
                    // A missing changeChannel object or result field makes this line throw. The
                    // catch below turns that into a final failure.
                    if (changeResult.equals("success")) {
                        Log.d(TAG, "run:  helper.startScan();");

                        //监测连接的wifi 状态
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (helper != null) {
                                    // This scan starts right after a successful change request.
                                    // The rescans in connectedWifiCallback pass false.
                                    helper.startScan(true);
                                }

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                inform2Unity("CloudSpeedupFailCanRetry");
                                if (helper != null) {
                                    helper.stopScan();
                                    // With the target SSID empty, the next resultSuc or
                                    // connectedWifiCallback stops the scan at once.
                                    WifiConfig.hotpointSsid = "";
                                    Log.d(TAG, "jump2Best run: HOTPOINT_NBO=" + WifiConfig.hotpointSsid);
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Log.e(TAG, "jump2Best onResponse: ", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "调频失败007" );
                            inform2Unity("CloudSpeedupFailCanNotRetry");
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a JSON message with a fixed version, messageType and port, plus this device's local
     * IP inside body, and sends it through interflowEngine with an empty second argument. A
     * JSONException skips only the remaining puts; the partly built object is still sent.
     */
    private void testZMQ() {
        JSONObject jsonObject = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            body.put("port", 15419);
            body.put("ip", NetUtils.getLocalIp(mContext));
            jsonObject.put("version", 2);
            jsonObject.put("messageType", "0001");
            jsonObject.put("body", body);
            Log.d(TAG, "interflowEngine: " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        interflowEngine.send(jsonObject.toString(), "");
    }

    /**
     * 检测R1状态
     */
    protected void checkR1(boolean saveSsid) throws Exception {
        // saveSsid is true only for the delayed check from onCreate. onResume passes false, which
        // still updates useR1accelerator, successMac and the ShowCloudSpeedup event but leaves the
        // stored SSID and password alone.
        String mac = DeviceUtils.getMacAddress(this);
        String gateway = GatewayUtils.getGateway(this);
        Log.d(TAG, "checkR1: gateway=" + gateway);
        // Any failure, parse error or result other than "yes" sets useR1accelerator to false. A
        // "yes" sets it to true even when the SSID is empty; in that case successMac is not
        // recorded and no event is sent.
        new R1Request().queryWifiInfo(gateway, mac, mContext,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String message = e.getMessage();
                Log.d(TAG, "checkR1 onFailure: " + message);
                app.useR1accelerator = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d(TAG, "checkR1 onResponse: result length=" + result.length());

                try {
                    //解析
                    ResponseQueryWifiInfo responseQueryWifiInfo = new Gson().fromJson(result, ResponseQueryWifiInfo.class);
                    // This getter chain throws if the body lacks these fields, and the catch maps
                    // that to useR1accelerator = false.
                    String checkResult = responseQueryWifiInfo.getConnectedInfo().getResult();

                    //确认成功
                    if (checkResult.equals("yes")) {

                        app.useR1accelerator = true;

                        String SSID = responseQueryWifiInfo.getConnectedInfo().getCurrentSSID();
                        String SSIDPwd = responseQueryWifiInfo.getConnectedInfo().getCurrentSSIDPwd();
                        String channel = responseQueryWifiInfo.getConnectedInfo().getCurrentChannel();

                        if (TextUtils.isEmpty(SSID)) {
                            return;
                        }
                        successMac = mac;
                        // A "yes" with a non-empty SSID sends this event from both the startup
                        // check and each resume check.
                        inform2Unity("ShowCloudSpeedup");
                        //保存当前得ssid 和密码
                        if (saveSsid) {
                            WifiConfig.hotpointSsid = SSID;
                            WifiConfig.hotpointPassword = SSIDPwd;
                            // commit writes synchronously on this callback's thread. SSID and
                            // password go in two separate commits under fixed keys that queryR1,
                            // directR1 and queryR1AndJump also write.
                            PreferenceManager.getDefaultSharedPreferences(getApplication())
                                    .edit()
                                    .putString("SP_TAG_KEY_R1_DEFAULT_SSID", SSID)
                                    .commit();
                            PreferenceManager.getDefaultSharedPreferences(getApplication())
                                    .edit()
                                    .putString("SP_TAG_KEY_R1_DEFAULT_SSID_PWD", SSIDPwd)
                                    .commit();


                        }
                    } else {
                        app.useR1accelerator = false;
                    }
                } catch (Exception e) {
                    app.useR1accelerator = false;
                }
            }
        });
    }

    @Override
    public void connectedWifiCallback(WifiInfo wifiInfo) {
        // Compares the reported SSID with the target in the quoted form WifiInfo uses; for
        // example, target Home becomes "Home" with quotes. On a mismatch it gives up on an invalid
        // network id, or leaves the wrong network and rescans. A match that helper.checkConnected
        // also confirms schedules queryR1 5 s later, at most once per CONNECTED_TIME_INTERVAL.
        String connectSSID = wifiInfo.getSSID();
        String currentSSID = String.format("\"%s\"", WifiConfig.hotpointSsid);
        boolean target = helper.checkConnected(wifiInfo);
        //获取手机当前连接的网络 状态
        int callBackNetworkId = wifiInfo.getNetworkId();//连接成功的目标wifi
        // Compared below with the callback's network id to tell whether the phone is still on the
        // network the callback reported.
        int connectedNetworkId = mWifiManager.getConnectionInfo().getNetworkId();//手机当前的连接wifi
        Log.d(TAG, "connectedWifiCallback: isConnect=" + target);
        Log.d(TAG, "connectedWifiCallback:targetSSID =" + currentSSID + "->|callBackSSID=" + connectSSID);
        Log.d(TAG, "connectedWifiCallback: callBackNetworkId=" + callBackNetworkId + "|connectedNetworkId=" + connectedNetworkId);
        // The target is emptied by jump2Best, resultSuc and onResponseChangeChannel, so an empty
        // value stops the scan here instead of acting on the connection.
        if (WifiConfig.hotpointSsid.equals("") && helper != null) {
            Log.d(TAG, "connectedWifiCallback: 停止扫描！！！！");
            helper.stopScan();
            return;
        }
        
        String macAddress = mWifiManager.getConnectionInfo().getMacAddress();
        Log.d(TAG, "connectedWifiCallback: ipaddr=" + NetUtils.intToIp(mWifiManager.getConnectionInfo().getIpAddress()) + "==readedIP==" + NetUtils.getLocalIp(mContext));
        Log.d(TAG, "connectedWifiCallback: macAddress=" + macAddress);
        if (!currentSSID.equals(connectSSID)) {
            Log.d(TAG, "connectedWifiCallback: 连接的不是R1");
            // A negative network id means no valid network. This branch only logs and returns
            // without starting a new scan.
            if (callBackNetworkId < 0) {
                Log.d(TAG, "connectedWifiCallback: 奇葩网络状态！！");

            } else {
                // The phone is disconnected only when it is still on that wrong network. If it has
                // already moved elsewhere, the code just rescans.
                if (callBackNetworkId == connectedNetworkId) {
                    WifiConnector wifiConnector = new WifiConnector(this);
                    wifiConnector.disconnect(callBackNetworkId);
                    if (!connectSSID.contains("<unknown ssid>")) {
                        Log.d(TAG, "run: connectedWifiCallback 请去断开网络" + connectSSID);
                    }
                    Log.d(TAG, "connectedWifiCallback: 出现小状况 其实连接到非R1路由器，断开连接，重新扫描！！" + connectSSID);
                } else {
                    Log.d(TAG, "connectedWifiCallback: 非R1路由器连接成功，需要执行重新扫描>" + connectSSID);
                }
                if (helper != null) {
                    helper.startScan(false);
                }
            }
            return;
        }
        Log.d(TAG, "connectedWifiCallback: 成功连接的到R1");
        if (target) {
            Log.d(TAG, "connectedWifiCallback: 确实连接到了");

            long currentTimeMillis = System.currentTimeMillis();

            // Example: connections reported at 20,000 and 20,700 ms give 700 <= 1000, so only the
            // first schedules queryR1.
            if (currentTimeMillis - mLastConnectedTime <= CONNECTED_TIME_INTERVAL) {
                return;
            }

            mLastConnectedTime = currentTimeMillis;

            // An exception from queryR1 is only printed here, so Unity receives no event for it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "connectedWifiCallback run: 确认连接的是R1 执行queryR1()");

                        queryR1();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5000);//调频成功后 稍微等待一下执行查询动作
        } else {
            
            Log.d(TAG, "connectedWifiCallback: 没连接上？？");
            // The SSID matched but checkConnected rejected the link, so another scan is started.
            if (helper != null) {
                helper.startScan(false);
            }
        }
    }

    /**
     * 查询wifi 信息
     */
    protected void directR1() throws Exception {
        // Requires a recorded successMac. Unlike queryR1, failures here send no event to Unity and
        // leave the scan running.
        if (TextUtils.isEmpty(successMac)) return;
        String gateway = GatewayUtils.getGateway(this);
        Log.d(TAG, "queryR1: gateway=" + gateway);
        // The query uses successMac rather than a fresh MAC. resultSuc calls this method only
        // after it has found the two equal.
        new R1Request().queryWifiInfo(gateway, successMac, mContext, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "directR1 onFailure: " + call.request().url().toString() + "-->" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d(TAG, "directR1 onResponse: result length=" + result.length());
                try {
                    //解析
                    responseBean = new Gson().fromJson(result, ResponseQueryWifiInfo.class);
                    String checkResult = responseBean.getConnectedInfo().getResult();

                    //确认成功
                    if (checkResult.equals("yes")) {

                        String SSID = responseBean.getConnectedInfo().getCurrentSSID();

                        String SSIDPwd = responseBean.getConnectedInfo().getCurrentSSIDPwd();

                        Log.d(TAG, "directR1 run: 跳频成功频段：" + responseBean.getConnectedInfo().getCurrentChannel());
                        if (TextUtils.isEmpty(SSID)) {
                            return;
                        }
                        // The answered SSID and password replace the scan target and are saved
                        // before the debounce check below. A success dropped as a duplicate still
                        // updates them.
                        WifiConfig.hotpointSsid = SSID;
                        WifiConfig.hotpointPassword = SSIDPwd;

                        //存入存储轮询wifi 连接
                        PreferenceManager.getDefaultSharedPreferences(getApplication())
                                .edit()
                                .putString("SP_TAG_KEY_R1_DEFAULT_SSID", SSID)
                                .commit();
                        PreferenceManager.getDefaultSharedPreferences(getApplication())
                                .edit()
                                .putString("SP_TAG_KEY_R1_DEFAULT_SSID_PWD", SSIDPwd)
                                .commit();

                        // Cleared only after a usable answer. A non-yes answer or an empty SSID
                        // leaves the parsed object in responseBean.
                        responseBean = null;

                        long currentTimeMillis = System.currentTimeMillis();

                        if (currentTimeMillis - mLastClickTime <= TIME_INTERVAL) {
                            Log.d(TAG, "directR1: 重复提交了");
                            return;

                        }

                        mLastClickTime = currentTimeMillis;

                        // Success goes to both Unity and the PC. A non-yes answer below is only
                        // logged here, while queryR1 reports it as a retryable failure.
                        inform2Unity("CloudSpeedupSuccess");
                        inform2PC();
                        Log.d(TAG, "directR1 run: 跳频成功！！");

                    } else {
                        Log.d(TAG, "directR1 onResponse: 确认失败？？");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onResponse: 出错了", e);
                }
            }
        });

    }

    /**
     * 查询wifi 信息
     */
    protected void queryR1() throws Exception {
        // Runs only after a successful query has recorded successMac; otherwise it returns silently
        // with no event sent to Unity.
        if (TextUtils.isEmpty(successMac)) return;
        // Past the MAC check, the query matches directR1 except that each failure reaches Unity: a
        // network error as final, and a non-yes answer or a parse error as retryable.
        String mac = DeviceUtils.getMacAddress(this);
        if (!successMac.equals(mac)) {
            // The router knows the device by the MAC it has now.
            successMac = mac;
            // The recursive call finds successMac equal to the MAC and sends the query; the log
            // lines run after it returns. If getMacAddress returns null or empty, successMac
            // becomes empty and the recursive call returns without a query.
            queryR1();
            Log.d(TAG, "queryR1: sucess successMac = " + successMac);
            Log.d(TAG, "queryR1: macChanged successMac=" + mac);
            return;
        }
        Log.d(TAG, "queryR1: 执行 确认查询");
        String gateway = GatewayUtils.getGateway(this);
        Log.d(TAG, "queryR1: gateway=" + gateway);
        new R1Request().queryWifiInfo(gateway, successMac, mContext, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "queryR1 onFailure: " + call.request().url().toString() + "-->" + e.getMessage());
                Log.e(TAG, "调频失败005" );

                // A network failure is final here, unlike a non-yes answer, which is retryable.
                inform2Unity("CloudSpeedupFailCanNotRetry");
                
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d(TAG, "queryR1 onResponse: result length=" + result.length());
                try {
                    //解析
                    responseBean = new Gson().fromJson(result, ResponseQueryWifiInfo.class);
                    String checkResult = responseBean.getConnectedInfo().getResult();

                    //确认成功
                    if (checkResult.equals("yes")) {

                        String SSID = responseBean.getConnectedInfo().getCurrentSSID();

                        String SSIDPwd = responseBean.getConnectedInfo().getCurrentSSIDPwd();

                        Log.d(TAG, "queryR1 run: 跳频成功频段：" + responseBean.getConnectedInfo().getCurrentChannel());
                        if (TextUtils.isEmpty(SSID)) {
                            return;
                        }
                        WifiConfig.hotpointSsid = SSID;
                        WifiConfig.hotpointPassword = SSIDPwd;

                        //存入存储轮询wifi 连接
                        PreferenceManager.getDefaultSharedPreferences(getApplication())
                                .edit()
                                .putString("SP_TAG_KEY_R1_DEFAULT_SSID", SSID)
                                .commit();
                        PreferenceManager.getDefaultSharedPreferences(getApplication())
                                .edit()
                                .putString("SP_TAG_KEY_R1_DEFAULT_SSID_PWD", SSIDPwd)
                                .commit();

                        responseBean = null;

                        long currentTimeMillis = System.currentTimeMillis();

                        // Same shared window as directR1, so a success already reported by either
                        // method within 1000 ms suppresses this one.
                        if (currentTimeMillis - mLastClickTime <= TIME_INTERVAL) {
                            Log.d(TAG, "queryR1: 重复提交了");
                            return;

                        }

                        mLastClickTime = currentTimeMillis;

                        inform2Unity("CloudSpeedupSuccess");
                        inform2PC();
                        Log.d(TAG, "queryR1 run: 跳频成功！！");

                    } else {
                        Log.d(TAG, "queryR1 onResponse: 确认失败？？");
                        inform2Unity("CloudSpeedupFailCanRetry");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onResponse: 出错了", e);
                    inform2Unity("CloudSpeedupFailCanRetry");
                }
            }
        });

    }

    protected void queryR1AndJump() throws Exception {
        // Called for a channel-change request. It queries the router and, on "yes", stores the
        // answered SSID and password, records the current MAC, creates the scan helper if needed
        // and calls jump on the UI thread.
        final String currentMAC = DeviceUtils.getMacAddress(this);
        Log.d(TAG, "queryR1AndJump: successMac=" + successMac);
        final String gateway = GatewayUtils.getGateway(this);
        Log.d(TAG, "queryR1AndJump: gateway=" + gateway);
        // Example: successMac "" or "null" sends currentMAC. Any other value is sent as it is,
        // even when it differs from currentMAC.
        new R1Request().queryWifiInfo(gateway, TextUtils.isEmpty(successMac) || "null".equals(successMac) ? currentMAC : successMac, mContext, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String message = e.getMessage();
                Log.d(TAG, "onFailure: " + message);
                Log.e(TAG, "调频失败003" );

                // A network failure is final. A non-yes answer below is retryable.
                inform2Unity("CloudSpeedupFailCanNotRetry");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d(TAG, "onResponse: result length=" + result.length());

                try {
                    //解析
                    responseBean = new Gson().fromJson(result, ResponseQueryWifiInfo.class);
                    String checkResult = responseBean.getConnectedInfo().getResult();

                    //确认成功
                    if (checkResult.equals("yes")) {

                        // The response is handled on the UI thread because it touches helper,
                        // WifiConfig and successMac, which the scan callbacks also use. It reads
                        // this answer, which later responses that reuse responseBean leave as it
                        // is.
                        final ResponseQueryWifiInfo answer = responseBean;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                String SSID = answer.getConnectedInfo().getCurrentSSID();

                                String SSIDPwd = answer.getConnectedInfo().getCurrentSSIDPwd();

                                Log.d(TAG, "run: 跳频前频段：" + answer.getConnectedInfo().getCurrentChannel());
                                // An empty SSID returns before successMac, the event and jump are
                                // reached, so the request ends with no event to Unity.
                                if (TextUtils.isEmpty(SSID)) {
                                    return;
                                }
                                WifiConfig.hotpointSsid = SSID;
                                WifiConfig.hotpointPassword = SSIDPwd;

                                //存入存储轮询wifi 连接
                                PreferenceManager.getDefaultSharedPreferences(getApplication())
                                        .edit()
                                        .putString("SP_TAG_KEY_R1_DEFAULT_SSID", SSID)
                                        .commit();
                                PreferenceManager.getDefaultSharedPreferences(getApplication())
                                        .edit()
                                        .putString("SP_TAG_KEY_R1_DEFAULT_SSID_PWD", SSIDPwd)
                                        .commit();
                                // 记录成功的MAC
                                successMac = currentMAC;
                                inform2Unity("ShowCloudSpeedup");
                                if (helper == null) {
                                    // The helper gets this activity as both context and listener,
                                    // so its results return to resultSuc, connectedWifiCallback
                                    // and filterFailure.
                                    helper = new WifiScanHelper(R1Activity.this, R1Activity.this);
                                }
                                // jump runs after the target SSID is set, so the scan it starts on
                                // success looks for this SSID.
                                jump();
                            }
                        });
                    } else {
                        // Sent from this callback's thread; inform2Unity itself moves the work to
                        // the UI thread.
                        inform2Unity("CloudSpeedupFailCanRetry");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "调频失败004" );
                            inform2Unity("CloudSpeedupFailCanNotRetry");
                        }
                    });
                }
            }
        });

    }


    @Override
    public void resultSuc(List<ScanResult> results, boolean isLastTime) {
        // Handles each scan round in order. An empty target stops the scan. With a helper, rounds
        // before the first counted scan are ignored, and the last round ends the flow as a
        // failure. Otherwise the target SSID is looked for in the results and, once found, joined
        // through filterAndConnect or confirmed with directR1.
        Log.d(TAG, "resultSuc: " + results.size() + "--isLastTime:" + isLastTime);

        if (WifiConfig.hotpointSsid.equals("") && helper != null) {
            helper.stopScan();
            return;
        }

        if (helper != null) {
            Log.d(TAG, "resultSuc: 扫描次数：" + helper.getScanCount());
            // A scan count below 1 means no counted round yet, so these results are ignored.
            if (helper.getScanCount() < 1) return;
           
            if (isLastTime) {
                String currentMAC = DeviceUtils.getMacAddress(mContext);
                Log.d(TAG, "resultSuc: currentMac" + currentMAC);
                // On the last round, a current MAC equal to successMac gives a retryable failure.
                // An empty successMac or a changed MAC gives a final one. Both branches stop the
                // scan and clear the target.
                if (!TextUtils.isEmpty(successMac) && successMac.equals(currentMAC)) {

                    inform2Unity("CloudSpeedupFailCanRetry");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          
                            if (helper != null) {
                                helper.stopScan();
                                WifiConfig.hotpointSsid = "";
                            }
                        }
                    });
                } else {
                    Log.e(TAG, "调频失败001" );
                    inform2Unity("CloudSpeedupFailCanNotRetry");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           
                            if (helper != null) {
                                helper.stopScan();
                                WifiConfig.hotpointSsid = "";
                            }
                        }
                    });
                }
                
                return;
            }
        }


        // Reached with no helper, or on a round before the last. An empty or null list is a final
        // failure, but the scan is not stopped here.
        if (results == null || results.size() <= 0) {
           
            Log.e(TAG, "调频失败002" );
            Log.d(TAG, "resultSuc: todo 执行重新扫描。。。。。");
            inform2Unity("CloudSpeedupFailCanNotRetry");
            
            return;
        }
       
        // Only an exact SSID match counts. When nothing matches, the method ends without any
        // event.
        for (ScanResult scanResult : results) {
            Log.d(TAG, "scanResult: >" + scanResult.SSID);
            if (WifiConfig.hotpointSsid.equals(scanResult.SSID)) {
                if (helper != null) {
                
                    String targetMac;
                    String currentMAC;
                    try {
                        currentMAC = DeviceUtils.getMacAddress(this);
                     
                        targetMac = successMac;
                        // After more than 5 scans with an unchanged MAC, the router is queried
                        // directly instead of reconnecting. A null successMac makes equals() throw,
                        // and the catch below still runs filterAndConnect.
                        if (helper.getScanCount() > 5 && targetMac.equals(currentMAC)) {
                            Log.d(TAG, "resultSuc: 直接和路由器沟通" + targetMac);
                            directR1();
                        } else {

                            helper.filterAndConnect(results, WifiConfig.hotpointSsid, isLastTime);

                            Log.d(TAG, "resultSuc: filterAndConnectTargetWifi()");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                      
                        helper.filterAndConnect(results, WifiConfig.hotpointSsid, isLastTime);

                        Log.d(TAG, "resultSuc: filterAndConnectTargetWifi()");
                    }
                   
                }
                // Returns after the first match, so duplicate entries for the SSID are handled
                // once; filterAndConnect still receives the full list.
                return;
            }
        }

    }
    
    
    @Override
    public void onPCQuest(R1Event event) {
        try {
            Log.e(TAG, "onPCQuest开始啊啊啊");
            if (event.getEvent().equals("CHANGE_CHANNEL_QUEST")) {
                Log.d(TAG, "onPCQuest: pc quest");
                queryR1AndJump();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUnityQuestChangeChannelAgain(R1Event event) {
        try {
            if (event.getEvent().equals("CHANGE_CHANNEL_QUEST")) {
                Log.d(TAG, "onUnityQuestChangeChannelAgain: unity quest try again");
                queryR1AndJump();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers for PC and Unity events, then sets up the context, handler and WifiManager.
        // checkR1(true) waits 5000 ms, so the checkR1(false) from onResume is issued before it.
        super.onCreate(savedInstanceState);
        NoloApplicationLike.getAppAgency().setEventDipatchListener(this);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        mContext = this;
        handler = new Handler();
        interflowEngine = InterflowEngine.getInstance(getApplicationContext());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    checkR1(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000);//略微延迟后检测路由器状态

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");

        // The manufacturer is read only for logging.
        String manu = Build.MANUFACTURER;
        Log.d(TAG, "onResume: manufacturer=" + manu);

        try {
            checkR1(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Stops the scan when the activity is no longer visible. hotpointSsid is kept, and nothing
        // here restarts the scan on return.
        super.onStop();
        if (helper != null) {
            helper.stopScan();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is released but keeps its reference. Cancelling notifications below can fail
        // without affecting destruction, since the exception is only logged.
        if (helper != null) {
            helper.release();
        }
        try {
            NotificationManager manager
                    = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        } catch (Exception e) {
            Log.e(TAG, "onReceive: ", e);
            e.printStackTrace();
        }
    }

    @Override
    public void filterFailure() {
        // The scan helper reports a failed filter. Unity gets a retryable failure, and the scan
        // and target SSID are left as they are.
        Log.d(TAG, "filterFailure: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inform2Unity("CloudSpeedupFailCanRetry");
            }
        });

    }

    @Override
    public void onResponseChangeChannel(R1Event event) {
        // Ends the flow when a change-channel response event arrives. hotpointSsid is cleared at
        // once, so scan callbacks already under way stop the scan, and cleared again on the UI
        // thread after stopScan.
        Log.d(TAG, "onResponseChangeChannel: ->" + event.getEvent() + "|" + event.getResult());
        WifiConfig.hotpointSsid = "";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (helper != null) {
                    Log.d(TAG, "run: onResponseChangeChannel 停止扫描，停止监听");
                    helper.stopScan();
                    WifiConfig.hotpointSsid = "";
                }

            }
        });
    }
}
