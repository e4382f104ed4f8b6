/*
 * Reads the Wi-Fi MAC address as lower-case hex pairs joined by colons. It looks through the
 * network interfaces for one named wlan0 with a hardware address, and falls back to WifiInfo only
 * when none is found or listing the interfaces throws.
 */
package com.belvonix.nolohome.core.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * The Wi-Fi MAC address, read from wlan0 (Android 6+ hides it in WifiInfo), else from WifiInfo.
     */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if ("wlan0".equals(networkInterface.getName()) && mac != null) {
                    StringBuilder builder = new StringBuilder();
                    for (byte b : mac) {
                        // A colon goes before every byte but the first, and %02x gives two hex
                        // digits per byte; for example, bytes 0x0a and 0xff become 0a:ff.
                        builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02x", b));
                    }
                    return builder.toString();
                }
            }
        } catch (Exception e) {
            Logger.log("DeviceUtils", "getMacAddress: " + e);
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }
}
