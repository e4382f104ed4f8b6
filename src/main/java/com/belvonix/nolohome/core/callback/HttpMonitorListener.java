package com.belvonix.nolohome.core.callback;

import com.belvonix.nolohome.core.bean.R1Event;

/**
 * Receives the commands the PC sends to the PC link server.
 */
public interface HttpMonitorListener {
    void onR1Event(R1Event event);
}
