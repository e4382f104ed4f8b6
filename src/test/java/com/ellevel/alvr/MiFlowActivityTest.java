/*
 * Robolectric tests that launch MiFlowActivity with a server IP and port in its intent and check
 * what it does from outside. The outside effects are RemoteStateEvent posts seen through an
 * EventBus subscriber, broadcasts and logs, saved preferences, music volume and whether the
 * process was killed. setUp fills the app's targetIP and currentConnectedPcName, which the
 * stop-broadcast test later expects to find saved in preferences. tearDown pauses, stops and
 * destroys the controller that launch created, so every test must call launch first.
 */
package com.ellevel.alvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.belvonix.nolohome.Waits;
import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.core.config.ConfigConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

import flow.remote.event.RemoteStateEvent;

@RunWith(RobolectricTestRunner.class)
public class MiFlowActivityTest {
    private NoloApplicationLike app;
    private ActivityController<MiFlowActivity> controller;
    private final List<String> states = new ArrayList<>();

    public class StateListener {
        @Subscribe
        public void onState(RemoteStateEvent event) {
            states.add(event.getIp() + ":" + event.getPort() + " " + event.getState());
        }
    }

    private final StateListener listener = new StateListener();

    @Before
    public void setUp() {
        app = NoloApplicationLike.getAppAgency();
        app.targetIP = "127.0.0.1";
        app.currentConnectedPcName = "PC-7";
        // Registration happens before launch, because the first state event is posted while the
        // activity is being set up.
        EventBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
        controller.pause().stop().destroy();
    }

    private MiFlowActivity launch(String port) {
        Intent intent = new Intent(app, MiFlowActivity.class)
                .putExtra("KEY_INTENT_SERVER_IP", "127.0.0.1").putExtra("KEY_INTENT_SERVER_PORT", port);
        // setup() takes the activity through create, start and resume, so resume-time effects have
        // already happened when launch returns.
        controller = Robolectric.buildActivity(MiFlowActivity.class, intent).setup();
        return controller.get();
    }

    private static KeyEvent key(int action, int code) {
        // This builds a bare event with only an action and a key code, which is all that
        // dispatchKeyEvent is tested with here.
        return new KeyEvent(action, code);
    }

    @Test
    public void streamScreenRunsWithItsTargetAndReportsNetSpeed() throws Exception {
        MiFlowActivity flow = launch("6124");

        assertEquals(List.of("127.0.0.1:6124 700"), states);
        assertEquals(MiFlowActivity.class.getName(), app.currentUI);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> ConfigConstants.ACTION_HW_NOLO_DATA_DISABLED.equals(i.getAction())));
        // The speed is logged off the test thread and at some later time, so the log is polled
        // instead of read once.
        Waits.until("net speed message", () -> ShadowLog.getLogsForTag("MiFlowActivity").stream()
                .anyMatch(l -> l.msg.startsWith("current net speed  = ") && l.msg.endsWith("KB/s")));
        controller.pause();
        // Pausing adds the matching -700 event after the 700.
        assertEquals(List.of("127.0.0.1:6124 700", "127.0.0.1:6124 -700"), states);
        controller.resume();
        // A further pause and resume cycle must not make the activity finish.
        assertFalse(flow.isFinishing());
    }

    @Test
    public void nonNumericPortOnlySkipsTheStateEvent() {
        // A port that does not parse as a number only suppresses the state event; the activity
        // still starts and stays open.
        MiFlowActivity flow = launch("port");

        assertTrue(states.isEmpty());
        assertFalse(flow.isFinishing());
    }

    @Test
    public void stopBroadcastRecordsTheExitAndFinishes() {
        MiFlowActivity flow = launch("6124");
        long before = System.currentTimeMillis();

        flow.sendBroadcast(new Intent("com.belvonix.nolohome.flow.letin.INTENT_ACTION_STOP_FLOW"));
        // The stop broadcast is delivered through the main looper, so it must be drained before
        // the finish and the preference writes can be seen.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(flow.isFinishing());
        assertEquals("127.0.0.1", PreferenceManager.getDefaultSharedPreferences(app).getString("FLOW_OCULUS_KILLED_IP", ""));
        assertEquals("PC-7", PreferenceManager.getDefaultSharedPreferences(app).getString("FLOW_OCULUS_KILLED_PC_NAME", ""));
        // The saved time must be no earlier than the clock read just before the broadcast.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("FLOW_OCULUS_KILLED_CORRENTTIME", 0) >= before);
    }

    @Test
    public void backFinishesOnceAndRepeatsWithinFiveSecondsAreIgnored() {
        MiFlowActivity flow = launch("6124");

        // Back is consumed (true). The first press finishes the activity and logs its timing once.
        // The second press within five seconds is consumed too, but it only logs the repeat
        // message and does not finish again.
        assertTrue(flow.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(flow.isFinishing());
        assertTrue(flow.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertEquals(1, ShadowLog.getLogsForTag("MiFlowActivity").stream()
                .filter(l -> l.msg.startsWith("dispatchKeyEvent: 用时")).count());
        assertEquals(1, ShadowLog.getLogsForTag("MiFlowActivity").stream()
                .filter(l -> l.msg.startsWith("dispatchKeyEvent: 5s 内连续点击")).count());
        // Unlike Home, Back finishes the activity without killing the process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void homeExitsTheAppAndVolumeKeysChangeMusicVolume() {
        MiFlowActivity flow = launch("6124");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 5 so that each step can be traced. VOLUME_UP down makes it 6.
        // VOLUME_DOWN down brings it back to 5, and the VOLUME_DOWN up event must not lower it
        // again to 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        flow.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        flow.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        flow.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        flow.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        assertTrue(flow.isFinishing());
        // ShadowProcess only records the kill, so the test JVM keeps running. Home also broadcasts
        // ACTION_DO_FINISH, which the next assertion checks.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> ConfigConstants.ACTION_DO_FINISH.equals(i.getAction())));
    }
}
