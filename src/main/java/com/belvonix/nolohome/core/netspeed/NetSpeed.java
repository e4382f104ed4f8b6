package com.belvonix.nolohome.core.netspeed;

import android.net.TrafficStats;

/**
 * Download speed of this app, from TrafficStats, between two calls.
 */
public class NetSpeed {
    private long lastBytes = -1;
    private long lastTime;

    /**
     * Speed since the last call, e.g. "12.5 KB/s"; the first call gives "0.0 KB/s".
     */
    public String getNetSpeed(int uid) {
        long bytes = TrafficStats.getUidRxBytes(uid);
        if (bytes == TrafficStats.UNSUPPORTED) {
            bytes = TrafficStats.getTotalRxBytes();
        }
        long now = System.currentTimeMillis();
        double speed = 0;
        if (lastBytes >= 0 && now > lastTime) {
            speed = (bytes - lastBytes) * 1000.0 / 1024 / (now - lastTime);
        }
        lastBytes = bytes;
        lastTime = now;
        return String.format(java.util.Locale.US, "%.1f KB/s", Math.max(speed, 0));
    }
}
