/*
 * Runs the app's starts end to end under Robolectric and prints what happened instead of
 * asserting. The starts are the splash route, intercom audio sent to a local UDP socket, the PC
 * link's HTTP endpoints, a payment against a local order server, an incoming verification SMS, and
 * the video plug-in's call sequence. Several starts reuse helpers from the tests
 * (NAudioServiceTest, PcLinkServerTest, SmsCodeTest), so their setup matches what those tests
 * check. Each method builds its own state around the application from getAppAgency.
 */
package com.belvonix.nolohome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ZalsaTec.AVProVideo.AVProMobileVideo;
import com.belvonix.nolohome.audio.NAudioServiceTest;
import com.belvonix.nolohome.core.ConnectService;
import com.belvonix.nolohome.core.SplashActivity;
import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.core.config.AppConfig;
import com.belvonix.nolohome.foundation.callback.PayResultListener;
import com.belvonix.nolohome.monitor.sms.SmsCodeTest;
import com.belvonix.nolohome.network.PcLinkServerTest;
import com.belvonix.nolohome.pay.huawei.HuaweiPayAgent;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.time.Duration;

import stubs.order.OrderServer;

/**
 * The app's starts, run in Robolectric from the README (not part of the test run): each prints
 * what the start led to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExamples {

    /** The launcher's tap: SplashActivity with MAIN/LAUNCHER, then where it routed. */
    @Test
    public void splash() {
        NoloApplicationLike app = NoloApplicationLike.getAppAgency();
        // The config is read before the launch, so routing follows whatever config is on disk.
        app.readConfig();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Advancing the main looper by 200 ms lets the splash's posted routing task run before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("splash routed to: " + (next == null ? "no screen"
                : next.getComponent().getClassName() + " ip=" + next.getStringExtra("KEY_INTENT_SERVER_IP")));
        // Each getNextStartedService call removes one queued intent, so the loop prints every
        // started service once and stops at null.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("service started: " + service.getComponent().getClassName());
        }
    }

    /** A client binds the intercom service and records to a PC listening on 127.0.0.1:14058. */
    @Test
    public void intercom() throws Exception {
        // The microphone hears the 440 Hz tone at amplitude 8000.
        NAudioServiceTest.recordTone(() -> 8000);
        NoloApplicationLike app = NoloApplicationLike.getAppAgency();
        NAudioServiceTest.bindAudioService(app);
        // This socket plays the PC on loopback port 14058. The 3 s timeout makes receive throw
        // instead of hanging if nothing is sent.
        try (DatagramSocket pc = new DatagramSocket(14058, InetAddress.getLoopbackAddress())) {
            pc.setSoTimeout(3000);
            app.audioService.startRecord("127.0.0.1");
            for (int i = 0; i < 3; i++) {
                DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
                pc.receive(packet);
                // The first two bytes are the big-endian sample count: bytes 0x03 and 0xC0 give 3
                // × 256 + 192 = 960.
                int samples = ((packet.getData()[0] & 0xFF) << 8) | (packet.getData()[1] & 0xFF);
                System.out.println("PC got datagram of " + packet.getLength() + " bytes: " + samples + " samples in Opus");
            }
            // Recording is stopped before the try block closes the socket.
            app.audioService.stopRecord("127.0.0.1");
        }
        // Unbinding and releasing match NAudioServiceTest's tearDown.
        app.unbindAudioServer();
        app.releaseAudioData();
    }

    /** The PC's side of the link: a heartbeat and a router command over HTTP. */
    @Test
    public void pcLink() throws Exception {
        NoloApplicationLike app = NoloApplicationLike.getAppAgency();
        // Robolectric queues started services without creating them, so the next line builds
        // ConnectService from the queued intent and creates it.
        app.startTrafficServer(app);
        Robolectric.buildService(ConnectService.class, shadowOf(app).getNextStartedService()).create();
        System.out.println("heartbeat -> " + PcLinkServerTest.call("/microservice/heartbeat", "{}"));
        System.out.println("pccommand -> " + PcLinkServerTest.call("/microservice/pccommand", "{\"event\":\"CHANGE_CHANNEL_QUEST\"}"));
        // The body is not JSON; printing the answer shows how the command endpoint handles it.
        System.out.println("not a command -> " + PcLinkServerTest.call("/microservice/pccommand", "hello"));
        app.trafficService.onDestroy();
    }

    /** A payment of a new order from the stub order server; the billing stand-in answers unpaid. */
    @Test
    public void payment() throws Exception {
        OrderServer server = new OrderServer("YOUR_DECRYPT_KEY");
        // The order server listens on the port of AppConfig.BASE_URL so the agent's requests reach
        // it; URI.getPort gives -1 if that URL names no port.
        server.start(URI.create(AppConfig.BASE_URL).getPort());
        // A one-element array lets the anonymous listener store the result, since captured locals
        // must be effectively final.
        String[] result = new String[1];
        new HuaweiPayAgent(NoloApplicationLike.getAppAgency()).startPayment(server.createOrder("user-1", 60), "user-1", "",
                new PayResultListener() {
                    @Override
                    public void onStatuSucess(String msg) {
                        result[0] = "success: " + msg;
                    }

                    @Override
                    public void onStatuFail(String msg) {
                        result[0] = "failure: " + msg;
                    }
                });
        // The result comes on another thread; Waits idles the main looper for up to 10 s until one
        // of the callbacks has set it.
        Waits.until("pay result", () -> result[0] != null);
        System.out.println("payment ended in " + result[0]);
        server.stop();
    }

    /** An SMS with a verification code arrives. */
    @Test
    public void sms() {
        // An SMS_RECEIVED broadcast carrying one 3GPP PDU built by SmsCodeTest from a sender and a
        // message body.
        NoloApplicationLike.getAppAgency().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{SmsCodeTest.pdu("10690001", "【ACME验证码】您的验证码是482913")})
                .putExtra("format", "3gpp"));
        // Idling the looper delivers the broadcast; each message the player received is then
        // printed as its three parts.
        shadowOf(Looper.getMainLooper()).idle();
        for (String[] message : UnityPlayer.sentMessages()) {
            System.out.println("Unity got " + message[0] + "." + message[1] + "(" + message[2] + ")");
        }
    }

    /**
     * Prints one line of the player's flags and position so the steps below can be compared.
     */
    private static void state(String step, AVProMobileVideo player) {
        System.out.println(step + ": canPlay=" + player.CanPlay() + " playing=" + player.IsPlaying() + " paused="
                + player.IsPaused() + " seeking=" + player.IsSeeking() + " time=" + player.GetCurrentTimeMs() + "ms");
    }

    /** Unity's calls to the video plug-in for an asset video. */
    @Test
    public void videoPlugin() {
        // Same setup as AVProMobileVideoTest, but without the invalid-state property, so
        // wrong-state calls follow the shadow's default.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        AVProMobileVideo player = new AVProMobileVideo();
        player.Initialise(unity);
        AVProMobileVideo.RendererSetupPlayer(player.GetPlayerIndex(), AVProMobileVideo.kUnityGfxRendererOpenGLES30);
        System.out.println("open: " + player.OpenVideoFromFile("jar:file:///data/app/base.apk!/assets/mp4_calibration_direction.mp4"));
        player.Play();
        player.Seek(1500);
        state("queued Play, Seek", player);
        shadowOf(Looper.getMainLooper()).idle();
        // Same order as the test: size callback, then two renders with idling, after which the
        // queued Play and Seek take effect.
        player.onVideoSizeChanged(null, 64, 36);
        AVProMobileVideo.RenderPlayer(player.GetPlayerIndex());
        state("prepared, first render", player);
        AVProMobileVideo.RenderPlayer(player.GetPlayerIndex());
        shadowOf(Looper.getMainLooper()).idle();
        state("second render", player);
        player.Pause();
        state("Pause", player);
        player.Stop();
        state("Stop", player);
        // setDataSource throws for this Uri, so the open prints false.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unity, Uri.parse("file:///sdcard/none.mp4")), new IOException("no file"));
        System.out.println("missing file opens: " + player.OpenVideoFromFile("/sdcard/none.mp4"));
        player.Deinitialise();
    }
}
