/*
 * Robolectric tests for what the download screen does at start-up. A loopback server socket on
 * port 22791 shows whether the screen reconnects to a PC. Each test first writes the exit record
 * to the default preferences with exitedFlow. It then calls launch, which advances the main
 * looper's clock so delayed work runs. Last, it checks the socket, app fields, broadcasts and
 * started activities. tearDown relies on launch having set controller.
 */
package com.belvonix.nolohome.launcher.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belvonix.nolohome.Waits;
import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.core.config.ConfigConstants;
import com.ellevel.alvr.MiFlowActivity;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private NoloApplicationLike app;
    private SharedPreferences prefs;
    /**
     * Backlog of 1 on loopback; the 3 s accept timeout bounds how long a test waits for the screen
     * to connect.
     */
    private ServerSocket pc;
    private ActivityController<DownloadActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = NoloApplicationLike.getAppAgency();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        pc = new ServerSocket(22791, 1, InetAddress.getLoopbackAddress());
        pc.setSoTimeout(3000);
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the activity before closing the socket, so a reconnect that is still pending
        // meets a closed port rather than a later test's socket.
        controller.pause().stop().destroy();
        pc.close();
    }

    /** Stores what the stream screen records at exit, ago milliseconds before now. */
    private void exitedFlow(String ip, long ago, String targetActivity) {
        // commit() writes synchronously, so the record is on disk before launch reads it; the
        // timestamp is now minus ago, e.g. ago=1000 makes the exit one second old.
        prefs.edit().putString("FLOW_OCULUS_KILLED_IP", ip).putString("FLOW_OCULUS_KILLED_PC_NAME", "PC-7")
                .putLong("FLOW_OCULUS_KILLED_CORRENTTIME", System.currentTimeMillis() - ago)
                .putString("ARGET_ACTIVITY", targetActivity).commit();
    }

    private DownloadActivity launch(Duration wait) {
        // setup() drives create, start and resume; idleFor then runs every main-looper task posted
        // for up to wait, e.g. 1600 ms or 3100 ms after resume.
        controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        return controller.get();
    }

    private List<String> broadcasts() {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    /**
     * Lowers the timeout to 500 ms: accept returning means the screen connected and fails the
     * test, while a timeout is the passing case.
     */
    private void assertNoConnection() throws Exception {
        pc.setSoTimeout(500);
        try (Socket unexpected = pc.accept()) {
            throw new AssertionError("connected from " + unexpected.getRemoteSocketAddress());
        } catch (SocketTimeoutException expected) {
            // nothing connected
        }
    }

    @Test
    public void exitWithinFiveSecondsReconnectsToThePcAndClearsTheRecord() throws Exception {
        // An exit 1000 ms ago with no target is inside the five-second window, so the screen is
        // expected to connect and not start any activity.
        exitedFlow("127.0.0.1", 1000, "");
        launch(Duration.ofMillis(1600));

        try (Socket link = pc.accept()) {
            assertTrue(link.isConnected());
        }
        assertEquals("127.0.0.1", app.targetIP);
        assertEquals("PC-7", app.currentConnectedPcName);
        assertTrue(broadcasts().contains(ConfigConstants.ACTION_NOLO_DATA_CLOSE));
        // Both keys read back as "" rather than null, so the screen overwrites them with empty
        // strings instead of removing them.
        assertEquals("", prefs.getString("FLOW_OCULUS_KILLED_IP", null));
        assertEquals("", prefs.getString("FLOW_OCULUS_KILLED_PC_NAME", null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void exitBeforeTheWindowOnlyClearsIpAndPcName() throws Exception {
        // 6000 ms old is past the window: no reconnect, and the target activity value is left as
        // written.
        exitedFlow("127.0.0.1", 6000, "FLOW");
        launch(Duration.ofMillis(3100));

        assertNoConnection();
        assertEquals("", prefs.getString("FLOW_OCULUS_KILLED_IP", null));
        assertEquals("", prefs.getString("FLOW_OCULUS_KILLED_PC_NAME", null));
        assertEquals("FLOW", prefs.getString("ARGET_ACTIVITY", null));
    }

    @Test
    public void emptyStoredIpDoesNotReconnect() throws Exception {
        // An empty IP is skipped even though the timestamp is fresh, so neither the connection nor
        // the close broadcast happens.
        exitedFlow("", 1000, "");
        launch(Duration.ofMillis(3100));

        assertNoConnection();
        assertTrue(!broadcasts().contains(ConfigConstants.ACTION_NOLO_DATA_CLOSE));
    }

    @Test
    public void exitFromFlowReconnectsAndReopensTheStream() throws Exception {
        exitedFlow("127.0.0.1", 1000, "FLOW");
        // Idles 3100 ms rather than 1600 ms so the delayed start of the stream screen has run
        // before the checks.
        launch(Duration.ofMillis(3100));

        try (Socket link = pc.accept()) {
            assertTrue(link.isConnected());
        }
        Intent flow = shadowOf(app).getNextStartedActivity();
        assertEquals(MiFlowActivity.class.getName(), flow.getComponent().getClassName());
        assertEquals("127.0.0.1", flow.getStringExtra("KEY_INTENT_SERVER_IP"));
        assertEquals("", prefs.getString("ARGET_ACTIVITY", null));
    }

    @Test
    public void savedDownloadsAreRestoredAndFocusSwitchesHwNoloData() throws Exception {
        Progress progress = new Progress();
        // A paused task whose tag is saved through DownloadManager; the screen must restore it and
        // log the tag in onCreate.
        progress.tag = "nolo:VRGlass:game.apk";
        progress.status = Progress.PAUSE;
        DownloadManager.getInstance().replace(progress);
        launch(Duration.ofMillis(100));
        Waits.until("tasks restored", () -> ShadowLog.getLogsForTag("DownloadActivity").stream()
                .anyMatch(l -> l.msg.equals("onCreate: downloadTag=nolo:VRGlass:game.apk")));

        // While resumed only DISABLED has been sent; pausing adds ENABLED, and resume() restores
        // the state tearDown expects.
        assertTrue(broadcasts().contains(ConfigConstants.ACTION_HW_NOLO_DATA_DISABLED));
        assertTrue(!broadcasts().contains(ConfigConstants.ACTION_HW_NOLO_DATA_ENABLED));
        controller.pause();
        assertTrue(broadcasts().contains(ConfigConstants.ACTION_HW_NOLO_DATA_ENABLED));
        controller.resume();

        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(ConfigConstants.ACTION_DO_FINISH)));
    }
}
