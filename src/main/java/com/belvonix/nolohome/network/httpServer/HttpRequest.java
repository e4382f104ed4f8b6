/*
 * Holds one parsed request, its socket, method and headers, filled by SimpleHttpServer before
 * handlers read it.
 */
package com.belvonix.nolohome.network.httpServer;

import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private Socket socket;

    private String method;
    /**
     * Keyed by the exact name received; a repeated name keeps only the last value, and values keep
     * their trailing CRLF.
     */
    Map<String, String> headers = new HashMap<>();

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public Socket getSocket() {
        return this.socket;
    }

    public void addHeader(String name, String value) {
        this.headers.put(name, value);
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public String getMethod() {
        return this.method;
    }
}
