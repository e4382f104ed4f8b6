/*
 * Gives the gateway from the Wi-Fi DHCP lease as dotted IPv4 text, converting WifiManager's int
 * form through NetUtils.intToIp.
 */
package com.belvonix.nolohome.core.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class GatewayUtils {
    private GatewayUtils() {
    }

    /**
     * The Wi-Fi gateway given by DHCP, i.e. the router.
     */
    public static String getGateway(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return NetUtils.intToIp(wifiManager.getDhcpInfo().gateway);
    }
}
