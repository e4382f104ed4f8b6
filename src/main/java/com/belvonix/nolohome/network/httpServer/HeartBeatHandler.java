/*
 * Answers requests whose path begins with the heartbeat prefix. A POST body is read using its
 * Content-Length, then a PayOrderProcessor gets a response writer bound to the request socket and
 * produces the reply itself. Every other method gets a fixed 200 text response, and the server
 * closes the socket once handle returns.
 */
package com.belvonix.nolohome.network.httpServer;

import android.content.Context;
import android.util.Log;

import com.belvonix.nolohome.core.processor.PayOrderProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class HeartBeatHandler implements RequestHandler {

    private String path = "/microservice/heartbeat";
    String tag = HeartBeatHandler.class.getSimpleName();
    private Context context;

    public HeartBeatHandler(Context context, SimpleHttpServer simpleHttpServer) {
        this.context = context;
    }

    @Override
    public boolean accepts(String path) {
        // Prefix match, so a longer path or a query string after the prefix still matches.
        return path.startsWith(this.path);
    }

    @Override
    public void handle(String path, HttpRequest request) throws IOException {
        Socket socket = request.getSocket();
        // Without a socket there is nowhere to reply, so nothing is done.
        if (socket == null) return;
        if ("GET".equals(request.getMethod())) {
            Log.d(tag, "postHandle: 不支持GET请求");
        } else if ("POST".equals(request.getMethod())) {
            long contentLength;
            try {
                // Header names are matched exactly, so both spellings are tried; the value still
                // carries the CRLF kept by readLine, hence trim. If neither header is present the
                // exception reaches the caller.
                contentLength = Long.parseLong(request.getHeader("Content-Length").trim());
            }catch (Exception e){
                contentLength = Long.parseLong(request.getHeader("content-length").trim());
            }
            InputStream inputStream = socket.getInputStream();
            String data = HttpStreams.readBody(inputStream, contentLength);

            PayOrderProcessor.ResponseWriter writer = new PayOrderProcessor.ResponseWriter(2);
            writer.setSocket(socket);
            new PayOrderProcessor(context.getApplicationContext()).process(writer);
            Log.i(tag, "data  =" + data);
            // Returning here keeps the fixed text response below from being written after the
            // processor's reply.
            return;
        } else if ("HEAD".equals(request.getMethod())) {

        }

        OutputStream outputStream = socket.getOutputStream();
        PrintWriter printWriter = new PrintWriter(outputStream);
        printWriter.println("HTTP/1.1 200 OK");
        printWriter.println();
        printWriter.println("from result handle");
        printWriter.flush();

    }
}
