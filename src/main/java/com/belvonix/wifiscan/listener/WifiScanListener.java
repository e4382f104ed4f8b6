package com.belvonix.wifiscan.listener;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

/**
 * Hears a WifiScanHelper: each scan's results, each Wi-Fi connection, and a target that could not
 * be connected.
 */
public interface WifiScanListener {
    void resultSuc(List<ScanResult> results, boolean isLastTime);

    void connectedWifiCallback(WifiInfo wifiInfo);

    void filterFailure();
}
