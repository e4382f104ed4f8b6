/*
 * Runs Wi-Fi scan rounds on the main looper and passes results and connections to a
 * WifiScanListener. The constructor registers one receiver for scan results and network state.
 * scanTask starts a scan and reposts itself until the round's count reaches MAX_SCAN_COUNT, and
 * every results broadcast that arrives while scanning goes to resultSuc. filterAndConnect ends the
 * round and joins a chosen SSID with the password in WifiConfig, and release must be called to
 * unregister the receiver.
 */
package com.belvonix.wifiscan.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belvonix.wifiscan.config.WifiConfig;
import com.belvonix.wifiscan.listener.WifiScanListener;

import java.util.List;

/**
 * Scans every SCAN_INTERVAL_MS, at most MAX_SCAN_COUNT times a round, and passes each result to
 * the listener, flagging the round's last scan. Wi-Fi connections are passed on too until release.
 */
public class WifiScanHelper {
    private static final String TAG = "WifiScanHelper";
    public static final int MAX_SCAN_COUNT = 10;
    public static final long SCAN_INTERVAL_MS = 3000;

    private final Context context;
    private final WifiScanListener listener;
    private final WifiConnector connector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts the scans started in the current round. It resets only when startScan is asked for a
     * new round, so a resumed round keeps its count.
     */
    private int scanCount;
    private boolean scanning;
    private boolean registered;

    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            if (!scanning || scanCount >= MAX_SCAN_COUNT) {
                return;
            }
            scanCount++;
            connector.getWifiManager().startScan();
            // Scan 10 posts no follow-up, while scans 1 to 9 each schedule the next one 3000 ms
            // later, so a full round spans about 27 seconds.
            if (scanCount < MAX_SCAN_COUNT) {
                handler.postDelayed(this, SCAN_INTERVAL_MS);
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wifiManager = connector.getWifiManager();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                if (scanning) {
                    // isLastTime becomes true once the tenth scan has started, so every result
                    // after that is flagged as the last.
                    listener.resultSuc(wifiManager.getScanResults(), scanCount >= MAX_SCAN_COUNT);
                }
            } else {
                // Any other action is NETWORK_STATE_CHANGED_ACTION, the only other one in the
                // filter, and only a connected state is passed on.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.isConnected()) {
                    listener.connectedWifiCallback(wifiManager.getConnectionInfo());
                }
            }
        }
    };

    public WifiScanHelper(Context context, WifiScanListener listener) {
        this.context = context;
        this.listener = listener;
        this.connector = new WifiConnector(context);
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    /**
     * Scans now and then on a timer; a new round starts the count again.
     */
    public void startScan(boolean newRound) {
        if (newRound) {
            scanCount = 0;
        }
        scanning = true;
        // Removing the pending task first keeps a single timer chain when startScan is called
        // during a round. The first scan then runs at once on the caller's thread.
        handler.removeCallbacks(scanTask);
        scanTask.run();
    }

    public void stopScan() {
        scanning = false;
        handler.removeCallbacks(scanTask);
    }

    public int getScanCount() {
        return scanCount;
    }

    public boolean checkConnected(WifiInfo wifiInfo) {
        return wifiInfo != null && wifiInfo.getNetworkId() != -1
                && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED;
    }

    /**
     * Stops scanning and connects to the network with this SSID from the results; the listener's
     * filterFailure hears when it is not there or cannot be connected.
     */
    public void filterAndConnect(List<ScanResult> results, String ssid, boolean isLastTime) {
        stopScan();
        for (ScanResult result : results) {
            if (ssid.equals(result.SSID)) {
                int networkId = connector.getNetworkId(ssid);
                if (connector.connect(connector.buildConfig(ssid, WifiConfig.hotpointPassword, networkId))) {
                    Log.d(TAG, "filterAndConnect: connecting to " + ssid + " last=" + isLastTime);
                    return;
                }
                // A matching result that fails to connect ends the search, so filterFailure is
                // called even if another result has the same SSID.
                break;
            }
        }
        listener.filterFailure();
    }

    public void release() {
        stopScan();
        // The flag stops a second release from unregistering again, which would throw.
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
