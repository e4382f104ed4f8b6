/*
 * Runs one worker that takes chunks from queue 3 and sends each one as a single datagram to port
 * 14058 of ConnectionManager's server address, through ConnectionManager's socket. release sets
 * the flag and queues an empty buffer, so the loop gets one more chunk and stops.
 */
package com.belvonix.nolohome.audio.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belvonix.nolohome.audio.base.AudioThread;
import com.belvonix.nolohome.audio.connection.ConnectionManager;
import com.belvonix.nolohome.audio.queue.AudioBuffer;
import com.belvonix.nolohome.audio.queue.AudioQueue;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Sends the chunks of queue 3 to the connected server on port 14058 until released.
 */
public class SocketSender extends AudioThread {
    private static final String TAG = "SocketSender";
    private volatile boolean released;

    public SocketSender(Handler handler, Context context) {
        super(handler);
    }

    @Override
    public void run() {
        while (!released) {
            AudioBuffer chunk = AudioQueue.getInstance(3).take();
            // Read again for every chunk, so a socket reopened by ConnectionManager.connect is
            // used from the next chunk on.
            DatagramSocket socket = ConnectionManager.getInstance().getSocket();
            if (chunk == null) {
                break;
            }
            // Drops the empty buffer from release, any chunk without bytes, and every chunk while
            // no socket is open.
            if (released || chunk.getBytes() == null || socket == null) {
                continue;
            }
            try {
                socket.send(new DatagramPacket(chunk.getBytes(), chunk.getBytes().length,
                        ConnectionManager.getInstance().getServerAddress(), 14058));
            } catch (IOException e) {
                Log.e(TAG, "run: ", e);
            }
        }
    }

    public void release() {
        released = true;
        AudioQueue.getInstance(3).put(new AudioBuffer());
    }
}
