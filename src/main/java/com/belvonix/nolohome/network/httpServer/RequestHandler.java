/*
 * Contract SimpleHttpServer uses: accepts picks by path, handle writes the reply.
 */
package com.belvonix.nolohome.network.httpServer;

public interface RequestHandler {
    boolean accepts(String path);

    void handle(String path, HttpRequest request) throws Exception;
}
