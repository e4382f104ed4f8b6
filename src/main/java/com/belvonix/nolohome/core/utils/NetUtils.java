package com.belvonix.nolohome.core.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class NetUtils {
    private NetUtils() {
    }

    /**
     * WifiManager gives IPv4 addresses as little-endian ints: 0x0101A8C0 is 192.168.1.1.
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * This device's address on the Wi-Fi network.
     */
    public static String getLocalIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return intToIp(wifiManager.getConnectionInfo().getIpAddress());
    }
}
