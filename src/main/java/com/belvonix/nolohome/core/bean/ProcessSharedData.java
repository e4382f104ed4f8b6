package com.belvonix.nolohome.core.bean;

import java.io.Serializable;

/**
 * Data the app shares with its other processes: the PC (stream server) it is connected to.
 */
public class ProcessSharedData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String targetIP;

    public String getTargetIP() {
        return targetIP;
    }

    public void setTargetIP(String targetIP) {
        this.targetIP = targetIP;
    }
}
