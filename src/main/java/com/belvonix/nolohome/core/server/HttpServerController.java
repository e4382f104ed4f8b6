package com.belvonix.nolohome.core.server;

import com.belvonix.nolohome.core.callback.HttpMonitorListener;

/**
 * Starts and stops the PC link server and hands it the listener for PC commands.
 */
public interface HttpServerController {
    void start();

    void stop();

    void attachMonitor(HttpMonitorListener listener);
}
