/*
 * Sender stage of the audio pipeline: it blocks on queue 1 for encoded chunks and sends each
 * chunk's bytes as one UDP datagram to port 14058 at the address ConnectionManager holds. Chunks
 * are dropped with a log line when there is no socket. Send errors are printed and skipped so the
 * loop continues, and run returns only when take gives null.
 */
package com.belvonix.nolohome.audio.worker;

import android.os.Handler;

import com.belvonix.nolohome.audio.base.AudioThread;
import com.belvonix.nolohome.audio.connection.ConnectionManager;
import com.belvonix.nolohome.audio.queue.AudioBuffer;
import com.belvonix.nolohome.audio.queue.AudioQueue;
import com.belvonix.nolohome.core.utils.Logger;

import java.net.DatagramPacket;

public class SendThread extends AudioThread {


    public SendThread(Handler handler) {
        super(handler);
    }

    /**
     * 释放网络连接
     */
    public void stopNetwork() {
            // Closes only the shared connection; run keeps looping until take returns null.
            ConnectionManager.getInstance().close();
    }

    @Override
    public void run() {

        while (true) {
            //取出待发送的数据
            AudioBuffer chunk = AudioQueue.getInstance(1).take();
            if (chunk == null) {
                return;
            } else {
                // The server address is read again for each chunk, so a changed address takes
                // effect on the next packet.
                DatagramPacket packet = new DatagramPacket(chunk.getBytes(), chunk.getBytes().length, ConnectionManager.getInstance().getServerAddress(), 14058);
                try {
                    if (ConnectionManager.getInstance().getSocket() != null) {
                        ConnectionManager.getInstance().getSocket().send(packet);
                    }else{
                        Logger.log("NAudioService.Sender","getOriginSocket == null ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
