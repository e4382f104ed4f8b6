/*
 * Runs one worker that binds UDP port 14058 and turns each received datagram into an AudioBuffer
 * on queue 2. release closes the socket, the blocked receive then throws, and the catch ends run.
 */
package com.belvonix.nolohome.audio.network;

import android.os.Handler;
import android.util.Log;

import com.belvonix.nolohome.audio.base.AudioThread;
import com.belvonix.nolohome.audio.queue.AudioBuffer;
import com.belvonix.nolohome.audio.queue.AudioQueue;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

/**
 * Receives the peer's intercom datagrams on port 14058 into queue 2 until released.
 */
public class SocketReceiver extends AudioThread {
    private static final String TAG = "SocketReceiver";
    private DatagramSocket socket;

    public SocketReceiver(Handler handler) {
        super(handler);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[8192];
        try {
            // If the port is already bound this throws, and run ends through the catch without
            // receiving anything.
            socket = new DatagramSocket(14058);
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // Copies only the received length, because buffer is reused by the next receive; a
                // datagram over 8192 bytes arrives truncated.
                AudioQueue.getInstance(2).put(new AudioBuffer(Arrays.copyOf(packet.getData(), packet.getLength())));
            }
        } catch (IOException e) {
            Log.d(TAG, "run: receiver stopped: " + e.getMessage());
        }
    }

    public void release() {
        if (socket != null) {
            socket.close();
        }
    }
}
