package com.belvonix.nolohome.audio.connection;

import android.util.Log;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * The one UDP socket the intercom sends on, and the server it sends to.
 */
public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    private DatagramSocket socket;
    private volatile InetAddress serverAddress;

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the server and opens the socket unless one is open already.
     */
    public synchronized void connect(InetAddress address) throws SocketException {
        serverAddress = address;
        if (socket == null || socket.isClosed()) {
            socket = new DatagramSocket();
        }
        Log.d(TAG, "connect: " + address);
    }

    public synchronized DatagramSocket getSocket() {
        return socket;
    }

    public InetAddress getServerAddress() {
        return serverAddress;
    }

    public synchronized void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
