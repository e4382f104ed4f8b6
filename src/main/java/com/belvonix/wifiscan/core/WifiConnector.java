/*
 * Wraps WifiManager for saved networks. SSIDs are compared and stored in WifiManager's
 * double-quoted form, a saved network is looked up by its id, and a WPA or open configuration is
 * built. connect saves a new configuration before enabling it and reconnecting.
 */
package com.belvonix.wifiscan.core;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Saved networks and connections through WifiManager.
 */
public class WifiConnector {
    private final WifiManager wifiManager;

    public WifiConnector(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public boolean isWifiOpened() {
        return wifiManager.isWifiEnabled();
    }

    public boolean openWifi() {
        return wifiManager.setWifiEnabled(true);
    }

    private static String quoted(String ssid) {
        // Wraps the text in double quotes, so home becomes "home", the form that
        // WifiConfiguration.SSID and WifiInfo.getSSID use for UTF-8 names.
        return "\"" + ssid + "\"";
    }

    public boolean isConnectedTo(String ssid) {
        return quoted(ssid).equals(wifiManager.getConnectionInfo().getSSID());
    }

    /**
     * Network id of the saved network with this SSID, or -1.
     */
    public int getNetworkId(String ssid) {
        // A null list from getConfiguredNetworks counts as empty, and the first saved entry whose
        // SSID matches wins.
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (quoted(ssid).equals(config.SSID)) {
                    return config.networkId;
                }
            }
        }
        return -1;
    }

    public boolean isSavedNetwork(String ssid) {
        return getNetworkId(ssid) != -1;
    }

    /**
     * A WPA configuration, or an open one for an empty password; a networkId of -1 makes a new one.
     */
    public WifiConfiguration buildConfig(String ssid, String password, int networkId) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(ssid);
        config.networkId = networkId;
        if (TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // The passphrase is quoted too, which marks it as ASCII text rather than a hex key.
            config.preSharedKey = quoted(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /**
     * Saves the configuration when it is new, then switches to it.
     */
    public boolean connect(WifiConfiguration config) {
        // A networkId of -1 means the configuration is not saved yet, so addNetwork saves it.
        // addNetwork returns -1 on failure, and connect then gives false.
        int networkId = config.networkId == -1 ? wifiManager.addNetwork(config) : config.networkId;
        if (networkId == -1) {
            return false;
        }
        // Passing true to enableNetwork disables the other networks, and reconnect runs only if
        // that call succeeded.
        return wifiManager.enableNetwork(networkId, true) && wifiManager.reconnect();
    }

    public void disconnect(int networkId) {
        wifiManager.disableNetwork(networkId);
        wifiManager.disconnect();
    }
}
