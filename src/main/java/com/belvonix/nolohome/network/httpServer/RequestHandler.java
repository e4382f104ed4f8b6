package com.belvonix.nolohome.network.httpServer;

public interface RequestHandler {
    boolean accepts(String s);

    void handle(String s, HttpRequest request) throws Exception;
}
