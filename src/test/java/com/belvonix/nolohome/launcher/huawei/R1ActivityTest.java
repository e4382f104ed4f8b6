/*
 * Robolectric tests for the router speed-up screen, using a local R1RouterServer reached through
 * the nolo.r1.host system property. setUp builds a Wi-Fi state of a saved network "R1x", a
 * connection with the fixed MAC and a completed supplicant state. After launch the screen asks the
 * router whether it lists the device. A CHANGE_CHANNEL_QUEST event then moves the router to
 * another channel, rejoins the saved SSID, and reports each stage to Unity as a message checked
 * through unityEvents.
 */
package com.belvonix.nolohome.launcher.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.belvonix.nolohome.Waits;
import com.belvonix.nolohome.core.ConnectService;
import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.core.bean.R1Event;
import com.belvonix.wifiscan.config.WifiConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import stubs.r1.R1RouterServer;

@RunWith(RobolectricTestRunner.class)
public class R1ActivityTest {
    /**
     * The MAC the connection reports; a test adds it to the router's list with router.connect to
     * make the device known.
     */
    private static final String MAC = "aa:bb:cc:dd:ee:01";

    private NoloApplicationLike app;
    private WifiManager wifiManager;
    private R1RouterServer router;
    private ActivityController<R1Activity> controller;

    @Before
    public void setUp() throws Exception {
        UnityPlayer.clearSentMessages();
        WifiConfig.hotpointSsid = "";
        // The router starts with SSID "R1x", a password and channel "6"; start(0) picks a free
        // port, which becomes the host the app reads.
        router = new R1RouterServer("R1x", "r1pass", "6");
        System.setProperty("nolo.r1.host", "127.0.0.1:" + router.start(0));
        app = NoloApplicationLike.getAppAgency();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setDhcpInfo(new DhcpInfo());
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration stores the SSID in double quotes, while WifiInfo below uses it bare.
        saved.SSID = "\"R1x\"";
        int networkId = wifiManager.addNetwork(saved);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(MAC);
        shadowOf(info).setSSID("R1x");
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        // controller stays null if launch never ran or failed, so only a built activity is torn
        // down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        router.stop();
        // Clears the router address so a later test cannot reach a stopped server.
        System.clearProperty("nolo.r1.host");
    }

    private static List<String> unityEvents() {
        // Index 2 of each sent Unity message is the event argument, e.g. "ShowCloudSpeedup".
        return UnityPlayer.sentMessages().stream().map(m -> m[2]).collect(Collectors.toList());
    }

    private R1Activity launch() throws InterruptedException {
        controller = Robolectric.buildActivity(R1Activity.class).setup();
        // Sleeps 300 ms for the router check started during setup, then idles to run what it
        // posted back to the main thread.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void pcRequestChangesChannelRescansReconnectsAndReportsSuccess() throws Exception {
        router.connect(MAC);
        // Creates the service so app.trafficService can hold the notice that takePcNotice reads at
        // the end.
        ServiceController<ConnectService> pcLink = Robolectric.buildService(ConnectService.class).create();
        ScanResult visible = new ScanResult();
        visible.SSID = "R1x";
        shadowOf(wifiManager).setScanResults(List.of(visible));
        R1Activity activity = launch();
        Waits.until("router check", () -> unityEvents().contains("ShowCloudSpeedup"));
        assertTrue(app.useR1accelerator);
        // The screen's delayed router check runs now, so none records the MAC that comes later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Two events by now: one from each router check, before the channel change starts.
        Waits.until("delayed router check", () -> unityEvents().size() == 2);

        app.onR1Event(new R1Event(R1Event.CHANGE_CHANNEL_QUEST, ""));
        Waits.until("reconnect to the saved SSID", () -> shadowOf(wifiManager).getLastEnabledNetwork() != null);
        // The router's channel moves from "6" to "11", and the hotspot SSID is recorded as "R1x".
        assertEquals("11", router.getChannel());
        assertEquals("R1x", WifiConfig.hotpointSsid);

        // The device comes back with another MAC (a randomized one), which the router now lists.
        WifiInfo rejoined = wifiManager.getConnectionInfo();
        shadowOf(rejoined).setMacAddress("aa:bb:cc:dd:ee:02");
        shadowOf(wifiManager).setConnectionInfo(rejoined);
        router.connect("aa:bb:cc:dd:ee:02");
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        // The connected broadcast resumes the flow; idling 6 s runs its delayed router recheck
        // against the new MAC.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Waits.until("speed-up success", () -> unityEvents().contains("CloudSpeedupSuccess"));

        // distinct() folds repeated sends, leaving the required order of shown, doing, success.
        assertEquals(List.of("ShowCloudSpeedup", "CloudSpeedupDoing", "CloudSpeedupSuccess"),
                unityEvents().stream().distinct().collect(Collectors.toList()));
        assertEquals(ConnectService.NOTICE_CHANNEL_CHANGED, app.trafficService.takePcNotice());
        pcLink.destroy();
    }

    @Test
    public void routerThatDoesNotKnowTheDeviceOffersRetry() throws Exception {
        // Set true first so the wait below proves the check cleared it for a router that does not
        // list MAC.
        app.useR1accelerator = true;
        launch();
        Waits.until("router check", () -> !app.useR1accelerator);

        app.onR1Event(new R1Event(R1Event.CHANGE_CHANNEL_QUEST, ""));
        Waits.until("retry offered", () -> unityEvents().contains("CloudSpeedupFailCanRetry"));

        // The channel stays at "6" and the speed-up dialog is never shown.
        assertEquals("6", router.getChannel());
        assertFalse(unityEvents().contains("ShowCloudSpeedup"));
    }

    @Test
    public void routerThatIsDownCannotBeRetried() throws Exception {
        router.connect(MAC);
        launch();
        Waits.until("router check", () -> unityEvents().contains("ShowCloudSpeedup"));
        router.stop();
        router.start(0); // listens elsewhere now: the app's router address is down

        app.onR1Event(new R1Event(R1Event.CHANGE_CHANNEL_QUEST, ""));
        Waits.until("failure reported", () -> unityEvents().contains("CloudSpeedupFailCanNotRetry"));

        // The failure comes before any change work, so CloudSpeedupDoing is never sent.
        assertFalse(unityEvents().contains("CloudSpeedupDoing"));
    }
}
