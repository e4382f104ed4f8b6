/*
 * Runs a small blocking HTTP server on the configured port. start submits an accept loop to a
 * cached thread pool; each accepted socket is parsed on its own pool thread into an HttpRequest,
 * passed to every registered handler whose accepts matches the path, then closed. stop closes the
 * server socket, which makes the blocked accept throw and ends the loop.
 */
package com.belvonix.nolohome.network.httpServer;

import android.content.Context;
import android.util.Log;

import com.belvonix.nolohome.core.callback.HttpMonitorListener;
import com.belvonix.nolohome.core.config.AppConfig;
import com.belvonix.nolohome.core.server.HttpServerController;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimpleHttpServer implements HttpServerController {

    String tag = SimpleHttpServer.class.getSimpleName();
    /**
     * One instance per process; the context from the first getInstance call is kept and later
     * contexts are ignored.
     */
    private static SimpleHttpServer instance;
    private ExecutorService executor;
    private HttpServerConfig config;
    private Set<RequestHandler> handlers;
    Context context;
    private boolean running;
    private ServerSocket serverSocket;
    HttpMonitorListener monitorListener;

    public void setMonitorListener(HttpMonitorListener listener) {
        this.monitorListener = listener;
    }

    @Override
    public void start() {
        startServer();
    }


    public static SimpleHttpServer getInstance(Context context) {
        if (instance == null) {
            synchronized (SimpleHttpServer.class) {
                if (instance == null) {
                    instance = new SimpleHttpServer(context);
                }
            }
        }

        return instance;
    }

    private SimpleHttpServer(Context context) {
        HttpServerConfig config = new HttpServerConfig();
        config.setPort(AppConfig.PORT);
        config.setReserved(AppConfig.RESERVED);
        this.context = context;

        this.config = config;
        executor = Executors.newCachedThreadPool();
        // A HashSet has no defined order, so handler prefixes must not overlap if only one handler
        // should run for a path.
        handlers = new HashSet<RequestHandler>();
        registerHandlers();
    }

    private void registerHandlers(){
        addHandler(new HeartBeatHandler(context,this));
        addHandler(new PCCommandHandler(context,this));
    }

    private void startServer() {
        running = true;

        executor.submit(new Runnable() {
            @Override
            public void run() {
                acceptConnections();
            }
        });
    }

    private void stopServer() {
        if (!running) {
            return;
        }

        running = false;
        try {
            // Closing makes the blocked accept in acceptConnections throw, ending its loop;
            // nulling the field lets a later start bind a fresh socket.
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        serverSocket = null;
    }

    private void acceptConnections() {
        Log.i(tag, "doProSync");
        try {
            // An address with only a port binds all local interfaces.
            InetSocketAddress inetSocketAddress = new InetSocketAddress(config.getPort());
            if (serverSocket == null) {
                serverSocket = new ServerSocket();
                // Reuse must be set before bind to take effect; it lets a restarted server bind
                // the port while old connections linger.
                serverSocket.setReuseAddress(true);
                serverSocket.bind(inetSocketAddress);

            }
            while (running) {
                final Socket socket = serverSocket.accept();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        handleConnection(socket);
                    }
                });


            }

        } catch (IOException e) {
            // Any bind or accept failure, including the one caused by stop, ends the loop here.
            e.printStackTrace();
        }
    }

    public void addHandler(RequestHandler handler) {
        handlers.add(handler);
    }

    private void handleConnection(Socket socket) {
        HttpRequest request = new HttpRequest();
        try {
            request.setSocket(socket);
            InputStream inputStream = socket.getInputStream();

            String requestLine = HttpStreams.readLine(inputStream);
            // e.g. "POST /microservice/pccommand HTTP/1.1\r\n" gives method POST and path
            // /microservice/pccommand; a query string stays part of the path. If the client sent
            // nothing, requestLine is null and the exception is caught below.
            request.setMethod(requestLine.split(" ")[0]);
            String path = requestLine.split(" ")[1];
            while (true) {
                String line = HttpStreams.readLine(inputStream);
                // Headers end at the blank line, which readLine returns as CRLF, or at end of
                // stream.
                if (line == null || line.equals("\r\n")) {
                    break;
                }
                String[] headerInfo = line.split(": ");
                if (headerInfo.length > 1) {
                    request.addHeader(headerInfo[0], headerInfo[1]);
                }
            }


            for (RequestHandler handler : handlers) {
                if (handler.accepts(path)) {
                    handler.handle(path, request);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The socket is closed after all handlers return, so a handler must finish writing
                // its reply inside handle.
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
        stopServer();
    }

    @Override
    public void attachMonitor(HttpMonitorListener listener) {
        setMonitorListener(listener);
    }
}
