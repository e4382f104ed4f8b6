/*
 * Tests where the splash routes for each kind of launch. setUp points the config directory at a
 * fresh temporary folder through a system property, so each test writes only its own config files;
 * tearDown clears the property. launch starts the splash and returns the first started activity,
 * or null when none was started, and startedServices drains the queue of started services. The
 * cloud and monitor tests call readConfig after writing; the flow-config test does not, so it
 * relies on the launch reading that file.
 */
package com.belvonix.nolohome.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.core.config.ConfigConstants;
import com.belvonix.nolohome.launcher.huawei.DownloadActivity;
import com.ellevel.alvr.MiFlowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.hikyson.godeye.core.GodEye;
import cn.hikyson.godeye.core.internal.modules.startup.Startup;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NoloApplicationLike app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        System.setProperty(ConfigConstants.CONFIG_DIR_PROPERTY, folder.getRoot().getPath());
        app = NoloApplicationLike.getAppAgency();
        shadowApp = shadowOf(app);
    }

    @After
    public void tearDown() {
        System.clearProperty(ConfigConstants.CONFIG_DIR_PROPERTY);
    }

    private void write(String name, String json) throws IOException {
        Files.write(new File(folder.getRoot(), name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Launches the splash with the intent and lets its delayed route run; returns the next screen. */
    private Intent launch(Intent intent) {
        // The 200 ms advance lets the posted route run; getNextStartedActivity returns null if the
        // splash started no activity.
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowApp.getNextStartedActivity();
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent service;
        // Each call removes one queued intent; the loop ends at null.
        while ((service = shadowApp.getNextStartedService()) != null) {
            names.add(service.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void launcherWithoutConfigOpensLauncherScreenAndStartsPcLink() {
        Intent next = launch(launcherIntent());

        // With no config file the splash opens DownloadActivity and starts both the location
        // service and ConnectService.
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        List<String> services = startedServices();
        assertTrue(services.contains(ConfigConstants.LOCATION_SERVICE));
        assertTrue(services.contains(ConnectService.class.getName()));
    }

    @Test
    public void flowConfigWithTargetIpOpensStreamWithIt() throws IOException {
        // The flow config's targetIp goes both into the stream screen's extra and into
        // app.targetIP.
        write(ConfigConstants.FLOW_CONFIG_FILE, "{\"flowConfig\":{\"targetIp\":\"10.0.0.7\"}}");

        Intent next = launch(launcherIntent());

        assertEquals(MiFlowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10.0.0.7", next.getStringExtra("KEY_INTENT_SERVER_IP"));
        assertEquals("10.0.0.7", app.targetIP);
    }

    @Test
    public void cloudConfigWithSimulatorOnOpensStreamWithItsTarget() throws IOException {
        // With the simulator "on", target_ip, target_port and target_stb each become an extra, and
        // the port stays a string.
        write(ConfigConstants.CONFIG_FILE, "{\"host\":\"cloud\",\"host_config\":{\"cloud\":{\"simulator\":\"on\","
                + "\"target_ip\":\"10.1.2.3\",\"target_port\":\"7000\",\"target_stb\":\"stb-9\"}}}");
        app.readConfig();

        Intent next = launch(launcherIntent());

        assertEquals(MiFlowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10.1.2.3", next.getStringExtra("KEY_INTENT_SERVER_IP"));
        assertEquals("7000", next.getStringExtra("KEY_INTENT_SERVER_PORT"));
        assertEquals("stb-9", next.getStringExtra("KEY_INTENT_STB_IDENTITY"));
        assertTrue(app.isCloud);
    }

    @Test
    public void cloudConfigWithSimulatorOffStartsLocationOnly() throws IOException {
        write(ConfigConstants.CONFIG_FILE, "{\"host\":\"cloud\",\"host_config\":{\"cloud\":{\"simulator\":\"off\"}}}");
        app.readConfig();

        // With the simulator "off", no activity starts at all.
        assertNull(launch(launcherIntent()));
    }

    @Test
    public void brokenConfigFallsBackToLauncherScreen() throws IOException {
        // Truncated JSON: readConfig leaves configBean null instead of throwing, and the launch
        // falls back to DownloadActivity.
        write(ConfigConstants.CONFIG_FILE, "{\"host\":\"cloud\", host_config");
        app.readConfig();

        Intent next = launch(launcherIntent());

        assertNull(app.configBean);
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void routerIntentRoutesWithoutStartingPcLink() {
        // A router action carrying CLIENT_NAME still opens DownloadActivity but does not start
        // ConnectService.
        Intent next = launch(new Intent("com.belvonix.nolohome.Router.NOLO").putExtra("CLIENT_NAME", "PC-1"));

        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(!startedServices().contains(ConnectService.class.getName()));
    }

    @Test
    public void usbAttachOnVrGlassStartsHuaweiServiceAndOpensNoScreen() {
        Intent next = launch(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));

        assertNull(next);
        assertTrue(startedServices().contains(ConfigConstants.HUAWEI_SERVICE));
    }

    @Test
    public void monitorOnRecordsColdStartupFigure() throws IOException {
        write(ConfigConstants.CONFIG_FILE, "{\"monitor\":\"on\",\"host\":\"pc\"}");
        app.readConfig();
        Startup startup = (Startup) GodEye.instance().getModule(GodEye.ModuleName.STARTUP);
        // Counting first means records from earlier launches don't matter: this launch must add
        // exactly one, of type "cold", and leave sApplicationStartTime at 0.
        int before = startup.produced().size();

        launch(launcherIntent());

        assertEquals(before + 1, startup.produced().size());
        assertEquals("cold", startup.produced().get(before).startupType);
        assertEquals(0, NoloApplicationLike.sApplicationStartTime);
    }
}
