/*
 * Measures net speed on a timer. startSpeedTimer schedules a daemon Timer that waits delayTime,
 * then every periodTime milliseconds reads this app's UID speed and posts the string to the
 * handler as msg.obj. Set both times before starting: Timer.schedule throws
 * IllegalArgumentException when the period is 0, which is its default, or when the delay is
 * negative.
 */
package com.belvonix.nolohome.core.netspeed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Measures the net speed on a timer and posts it to the handler as message NET_SPEED_WHAT.
 */
public class NetSpeedTimer {
    public static final int NET_SPEED_WHAT = 101010;

    private final Context context;
    private final NetSpeed netSpeed;
    private final Handler handler;
    private long delayTime;
    private long periodTime;
    private Timer timer;

    public NetSpeedTimer(Context context, NetSpeed netSpeed, Handler handler) {
        this.context = context;
        this.netSpeed = netSpeed;
        this.handler = handler;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public void setPeriodTime(long periodTime) {
        this.periodTime = periodTime;
    }

    public void startSpeedTimer() {
        // Cancels any running timer first, so calling start twice never leaves two tasks posting.
        stopSpeedTimer();
        timer = new Timer("NetSpeedTimer", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; the Handler moves the result onto its looper's
                // thread.
                String speed = netSpeed.getNetSpeed(context.getApplicationInfo().uid);
                handler.sendMessage(Message.obtain(handler, NET_SPEED_WHAT, speed));
            }
        }, delayTime, periodTime);
    }

    public void stopSpeedTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so start always builds a new one.
            timer.cancel();
            timer = null;
        }
    }
}
