/*
 * Handles requests whose path begins with the PC command prefix. A POST body is read by
 * Content-Length and handed, with the request and the server's current monitor listener, to
 * PayOrderProcessor, which writes the reply. Other methods get a fixed 200 text response before
 * the server closes the socket.
 */
package com.belvonix.nolohome.network.httpServer;

import android.content.Context;
import android.util.Log;

import com.belvonix.nolohome.core.processor.PayOrderProcessor;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class PCCommandHandler implements RequestHandler {

    private String path = "/microservice/pccommand";
    String tag = PCCommandHandler.class.getSimpleName();
    private Context context;
    SimpleHttpServer server;

    public PCCommandHandler(Context context, SimpleHttpServer simpleHttpServer) {
        this.context = context;
        this.server = simpleHttpServer;
    }

    @Override
    public boolean accepts(String path) {
        return path.startsWith(this.path);
    }

    @Override
    public void handle(String path, HttpRequest request) throws Exception {

        Log.i("PCCommandHandler", "http 4 body  type=" + request.getMethod() + "  uri =" + path);
        if ("GET".equals(request.getMethod())) {
            Log.d(tag, "postHandle: 不支持GET请求");
        } else if ("POST".equals(request.getMethod())) {
            long contentLength = 0;
            try {
                // Header names are matched exactly, so both spellings are tried, and trim drops
                // the CRLF kept by readLine; if neither is present the exception reaches the
                // caller.
                contentLength = Long.parseLong(request.getHeader("Content-Length").trim());
            }catch (Exception e){
                contentLength = Long.parseLong(request.getHeader("content-length").trim());
            }
            InputStream inputStream = request.getSocket().getInputStream();
            String data = HttpStreams.readBody(inputStream, contentLength);

            // monitorListener is read from the server on each request, so a listener attached
            // after startup is used; it is null if none was attached.
            new PayOrderProcessor(context).process(data,request,server.monitorListener);
            Log.i(tag, "data  =" + data);
            return;
        } else if ("HEAD".equals(request.getMethod())) {

        }

        OutputStream outputStream = request.getSocket().getOutputStream();
        PrintWriter printWriter = new PrintWriter(outputStream);
        printWriter.println("HTTP/1.1 200 OK");
        printWriter.println();
        printWriter.println("from result handle");
        printWriter.flush();


    }
}
