package com.belvonix.nolohome.network.httpServer;

public class HttpServerConfig {
    private int port;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    // The value is accepted but not stored.
    public void setReserved(int port) {
    }
}
