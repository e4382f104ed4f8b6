package com.belvonix.wifiscan.config;

/**
 * The router hotspot the speed-up reconnects to. An empty SSID means no speed-up is running.
 */
public final class WifiConfig {
    private WifiConfig() {
    }

    public static String hotpointSsid = "";
    public static String hotpointPassword = "";
}
