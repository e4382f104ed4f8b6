package com.belvonix.nolohome.network.httpServer;

import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private Socket socket;

    private String method;
    Map<String, String> headers = new HashMap<>();

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public Socket getSocket() {
        return this.socket;
    }

    public void addHeader(String s, String s1) {
        this.headers.put(s, s1);
    }

    public void setMethod(String s) {
        this.method = s;
    }

    public String getHeader(String content_length) {
        return headers.get(content_length);
    }

    public String getMethod() {
        return this.method;
    }
}
