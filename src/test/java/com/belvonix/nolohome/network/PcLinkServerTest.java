/*
 * Tests for the HTTP server that ConnectService runs on AppConfig.PORT for the PC link. setUp
 * starts the service through the app, rebuilds it from the started intent, and registers a
 * listener that records each dispatched router event as text. call sends a GET or POST with
 * HttpURLConnection and retries while the server is not yet listening. Tests cover heartbeat
 * replies and the one-time PC notice, command dispatch and rejection, a request cut off in its
 * headers, and GET handling.
 */
package com.belvonix.nolohome.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belvonix.nolohome.Waits;
import com.belvonix.nolohome.core.ConnectService;
import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.core.bean.R1Event;
import com.belvonix.nolohome.core.callback.R1EventDipatchListener;
import com.belvonix.nolohome.core.config.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PcLinkServerTest {
    private NoloApplicationLike app;
    private ServiceController<ConnectService> service;
    /**
     * Filled from callbacks that may run off the test thread, so tests poll its size with
     * Waits.until.
     */
    private final List<String> dispatched = new ArrayList<>();

    @Before
    public void setUp() {
        app = NoloApplicationLike.getAppAgency();
        app.startTrafficServer(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ConnectService.class.getName(), started.getComponent().getClassName());
        // Builds the service from the intent the app sent, so it starts with that intent.
        service = Robolectric.buildService(ConnectService.class, started).create();
        app.setEventDipatchListener(new R1EventDipatchListener() {
            @Override
            public void onPCQuest(R1Event event) {
                dispatched.add("pc " + event.getEvent());
            }

            @Override
            public void onUnityQuestChangeChannelAgain(R1Event event) {
                dispatched.add("unity " + event.getEvent());
            }

            @Override
            public void onResponseChangeChannel(R1Event event) {
                dispatched.add("response " + event.getEvent() + " " + event.getResult());
            }
        });
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** Sends the request (body null for GET) and returns "status body". */
    public static String call(String path, String body) throws Exception {
        // Retries only ConnectException, sleeping 50 ms, and rethrows after 52 failed attempts,
        // about 2.6 s. A 404 or 500 returns normally as e.g. "500 ...".
        for (int attempt = 0; ; attempt++) {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + AppConfig.PORT + path).openConnection();
            try {
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                // A status of 400 or more has its body only in the error stream; getInputStream
                // would throw.
                try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                }
            } catch (ConnectException notListeningYet) {
                if (attempt > 50) {
                    throw notListeningYet;
                }
                Thread.sleep(50);
            }
        }
    }

    private static JSONObject json(String reply) throws Exception {
        // Parses the text after the first space, so "200 {\"code\":\"0000\"}" yields that object.
        return new JSONObject(reply.substring(reply.indexOf(' ') + 1));
    }

    @Test
    public void heartbeatsAreAnsweredAndCarryNewsForThePcOnce() throws Exception {
        app.targetIP = "192.0.2.1";
        JSONObject first = json(call("/microservice/heartbeat", "{\"seq\":1}"));
        assertEquals("0000", first.getString("code"));
        // The first heartbeat has code "0000", type 2 and the app's targetIP, and has no event.
        assertEquals(2, first.getInt("type"));
        assertEquals("192.0.2.1", first.getString("targetIP"));
        assertFalse(first.has("event"));

        // notifyPc queues one notice; the next heartbeat carries it and the one after has none, so
        // it is delivered once.
        app.trafficService.notifyPc();
        JSONObject second = json(call("/microservice/heartbeat", "{\"seq\":2}"));
        assertEquals(ConnectService.NOTICE_CHANNEL_CHANGED, second.getString("event"));
        assertFalse(json(call("/microservice/heartbeat", "{\"seq\":3}")).has("event"));
    }

    @Test
    public void routerCommandsReachTheRegisteredListener() throws Exception {
        String reply = call("/microservice/pccommand", "{\"event\":\"CHANGE_CHANNEL_QUEST\"}");
        assertTrue(reply.startsWith("200 "));
        // The reply echoes the event before dispatch, which happens asynchronously and is awaited.
        assertEquals("CHANGE_CHANNEL_QUEST", json(reply).getString("event"));
        Waits.until("quest dispatched", () -> dispatched.size() == 1);
        call("/microservice/pccommand", "{\"event\":\"CHANGE_CHANNEL_RESPONSE\",\"result\":\"fail\"}");
        Waits.until("both commands dispatched", () -> dispatched.size() == 2);

        // A quest reaches onPCQuest, and a response reaches onResponseChangeChannel with its
        // result.
        assertEquals(List.of("pc CHANGE_CHANNEL_QUEST", "response CHANGE_CHANNEL_RESPONSE fail"), dispatched);
    }

    @Test
    public void bodyThatIsNotACommandIsRefusedAndDispatchesNothing() throws Exception {
        // A non-JSON body gets 400 with code "1001", and JSON without an event is also refused.
        String reply = call("/microservice/pccommand", "hello PC");
        assertTrue(reply.startsWith("400 "));
        assertEquals("1001", json(reply).getString("code"));
        assertTrue(call("/microservice/pccommand", "{\"result\":\"ok\"}").startsWith("400 "));
        // Waits and idles so any dispatch that was wrongly posted would run before the empty
        // check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dispatched.isEmpty());
    }

    @Test
    public void connectionClosedInTheHeadersIsClosedByTheServer() throws Exception {
        // The first call waits, through its retries, until the server listens, so the raw socket
        // below can connect.
        call("/microservice/heartbeat", null);
        try (Socket pc = new Socket("127.0.0.1", AppConfig.PORT)) {
            // The headers lack the terminating blank line; shutdownOutput ends the stream, and
            // read() returning -1 within 3 s shows the server closed the socket.
            pc.getOutputStream().write("POST /microservice/pccommand HTTP/1.1\r\nHost: pc\r\n".getBytes(StandardCharsets.UTF_8));
            pc.shutdownOutput();
            pc.setSoTimeout(3000);
            assertEquals(-1, pc.getInputStream().read());
        }
    }

    @Test
    public void getIsAnsweredFromTheResultHandle() throws Exception {
        // Both paths answer a GET with the same fixed text.
        assertEquals("200 from result handle", call("/microservice/pccommand", null));
        assertEquals("200 from result handle", call("/microservice/heartbeat", null));
    }
}
