/*
 * Tests the intercom service by listening on a local UDP socket that plays the PC. The recorder
 * shadow produces a 440 Hz sine at a level the test sets, and each datagram is decoded back to PCM
 * to check its loudness and length. setUp binds the service and records the start and stop
 * callbacks in heard. tearDown exits audio, unbinds, releases and closes the socket so the next
 * test can bind port 14058 again. recordTone and bindAudioService are public so StartExamples can
 * reuse them.
 */
package com.belvonix.nolohome.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.belvonix.nolohome.Waits;
import com.belvonix.nolohome.audio.opuslib.Opus;
import com.belvonix.nolohome.audio.service.IntercomCallback;
import com.belvonix.nolohome.audio.service.NAudioService;
import com.belvonix.nolohome.audio.util.AudioConfig;
import com.belvonix.nolohome.core.base.NoloApplicationLike;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;

@RunWith(RobolectricTestRunner.class)
public class NAudioServiceTest {
    /** Amplitude of the 440 Hz tone the recorder hears; 0 is silence. */
    private static volatile int amplitude;

    private NoloApplicationLike app;
    private DatagramSocket pc;
    private final List<String> heard = new ArrayList<>();

    /** The recorder hears a 440 Hz tone at the supplied level (amplitude); 0 is silence. */
    public static void recordTone(IntSupplier level) {
        // Every AudioRecord reads level × sin(2π·440·t/44100), where t counts samples across reads
        // so the wave has no jumps. At t = 25 the angle is about 1.57, so at level 8000 the sample
        // is about 8000. The level is read per sample, so a change takes effect mid-buffer.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long t;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, t++) {
                    data[offset + i] = (short) (level.getAsInt() * Math.sin(2 * Math.PI * 440 * t / 44100.0));
                }
                // The whole request is always filled, so reads never come up short.
                return size;
            }
        });
    }

    /** Binds the intercom service to the app as a client does, and waits until it is connected. */
    public static void bindAudioService(NoloApplicationLike app) throws InterruptedException {
        // Robolectric does not create bound services, so the service is built here and its binder
        // is registered for the intent that bindAudioServer uses. The connection is delivered
        // asynchronously, hence the wait.
        NAudioService service = Robolectric.buildService(NAudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, NAudioService.class),
                new ComponentName(app, NAudioService.class), service.onBind(null));
        app.bindAudioServer();
        Waits.until("audio service bound", () -> app.audioService != null);
    }

    @Before
    public void setUp() throws Exception {
        recordTone(() -> amplitude);
        // The socket is bound before any startRecord so no datagram is missed.
        pc = new DatagramSocket(14058, InetAddress.getLoopbackAddress());
        pc.setSoTimeout(3000);
        app = NoloApplicationLike.getAppAgency();
        bindAudioService(app);
        app.audioService.registerCallback(new IntercomCallback.IntercomCallbackStub() {
            @Override
            public void onStart(String ip) {
                heard.add("start " + ip);
            }

            @Override
            public void onStop(String ip) {
                heard.add("stop " + ip);
            }
        });
    }

    @After
    public void tearDown() {
        app.targetIP = "127.0.0.1";
        app.exitAudio();
        app.unbindAudioServer();
        app.releaseAudioData();
        pc.close();
    }

    /** Decodes one datagram: the chunk's sample count, then length-prefixed Opus frames. */
    private static short[] decode(byte[] datagram) {
        ByteBuffer in = ByteBuffer.wrap(datagram);
        // The count is read unsigned: a short of -1 becomes 65535.
        int count = in.getShort() & 0xFFFF;
        Opus opus = Opus.Companion.getInstance();
        // A new 44.1 kHz mono decoder is created for each datagram, and every frame must decode to
        // exactly 960 samples.
        long decoder = opus.createDecoder(44100, 1);
        short[] pcm = new short[0];
        short[] frame = new short[960];
        while (in.hasRemaining()) {
            byte[] packet = new byte[in.getShort() & 0xFFFF];
            in.get(packet);
            int samples = opus.decode(decoder, packet, frame);
            assertEquals(960, samples);
            // The array grows by one frame and the new samples are copied onto its end.
            pcm = Arrays.copyOf(pcm, pcm.length + samples);
            System.arraycopy(frame, 0, pcm, pcm.length - samples, samples);
        }
        opus.destroyDecoder(decoder);
        // Decoded length is the count rounded up to whole 960-sample frames: a count of 2000 needs
        // 3 frames, or 2880 samples, with 880 padding samples cut off.
        assertTrue(pcm.length >= count && pcm.length - count < 960);
        return Arrays.copyOf(pcm, count);
    }

    private static double rms(short[] pcm) {
        double sum = 0;
        for (short s : pcm) {
            sum += (double) s * s;
        }
        // Root mean square: a sine of amplitude 8000 gives about 8000/√2 ≈ 5657, inside the
        // 3000–8000 tone window, while silence stays within 0–50. An empty chunk gives NaN, which
        // fails every range check.
        return Math.sqrt(sum / pcm.length);
    }

    private byte[] receive() throws Exception {
        byte[] buffer = new byte[65536];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        pc.receive(packet);
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    /** Receives until a chunk's loudness is in [min, max]; earlier chunks may still be in flight. */
    private short[] receiveChunk(double min, double max) throws Exception {
        // Up to 200 datagrams are tried, each blocking for at most the socket timeout.
        for (int i = 0; i < 200; i++) {
            short[] pcm = decode(receive());
            double level = rms(pcm);
            if (level >= min && level <= max) {
                return pcm;
            }
        }
        fail("no chunk with loudness in [" + min + ", " + max + "]");
        return null;
    }

    private void drain() throws Exception {
        // With a 300 ms timeout, draining ends after 300 ms with nothing received; the usual 3 s
        // timeout is then restored.
        pc.setSoTimeout(300);
        try {
            while (true) {
                receive();
            }
        } catch (SocketTimeoutException expected) {
            pc.setSoTimeout(3000);
        }
    }

    @Test
    public void recordedAudioReachesThePcAsOpusDatagramsOfTheRecordedLength() throws Exception {
        amplitude = 8000;
        app.audioService.startRecord("127.0.0.1");
        short[] tone = receiveChunk(3000, 8000);
        Waits.until("start callback", () -> heard.contains("start 127.0.0.1"));

        app.audioService.stopRecord("127.0.0.1");
        Waits.until("stop callback", () -> heard.contains("stop 127.0.0.1"));
        // Tone datagrams still queued are discarded before the silent run starts.
        drain();
        amplitude = 0;
        app.audioService.startRecord("127.0.0.1");
        short[] silence = receiveChunk(0, 50);

        // The chunk length does not depend on loudness.
        assertEquals(tone.length, silence.length);
        assertTrue(tone.length > 0);
    }

    @Test
    public void invalidAddressSendsNothingAndReleaseIsUndoneByTheNextStart() throws Exception {
        amplitude = 8000;
        // Neither an out-of-range address nor an empty one sends anything or fires onStart.
        app.audioService.startRecord("300.1.2.3");
        app.audioService.startRecord("");
        pc.setSoTimeout(500);
        try {
            receive();
            fail("a datagram was sent to an invalid address");
        } catch (SocketTimeoutException expected) {
            pc.setSoTimeout(3000);
        }
        assertTrue(heard.isEmpty());

        app.audioService.release();
        app.audioService.startRecord("127.0.0.1");
        assertNotNull(receiveChunk(3000, 8000));
    }

    @Test
    public void releaseStopsTheMicrophoneAndTheNextStartRecordsAgain() throws Exception {
        // Counts samples read; it is read twice, 1 s apart, after release, and equal counts show
        // the microphone is no longer read. The first sleep gives the recording thread time to
        // stop.
        AtomicInteger samplesRead = new AtomicInteger();
        recordTone(() -> {
            samplesRead.incrementAndGet();
            return 8000;
        });
        app.audioService.startRecord("127.0.0.1");
        receiveChunk(3000, 8000);

        app.audioService.release();
        Thread.sleep(1000);
        int afterRelease = samplesRead.get();
        Thread.sleep(1000);
        assertEquals(afterRelease, samplesRead.get());

        drain();
        app.audioService.startRecord("127.0.0.1");
        assertNotNull(receiveChunk(3000, 8000));
    }

    @Test
    public void speexCodecSendsOneLengthPrefixedPacketPerFrame() throws Exception {
        amplitude = 8000;
        // Codec type 1 changes the encoding; finally puts back 2, the type whose Opus frames the
        // other tests decode.
        AudioConfig.codecType = 1;
        try {
            drain();
            // Releasing and starting again makes recording start fresh under the changed codec
            // type.
            app.audioService.release();
            app.audioService.startRecord("127.0.0.1");
            ByteBuffer datagram = ByteBuffer.wrap(receive());
            int count = datagram.getShort() & 0xFFFF;
            int frames = 0;
            while (datagram.hasRemaining()) {
                int length = datagram.getShort() & 0xFFFF;
                // Each length must be positive and fit in what remains, or skipping by it would
                // run past the end.
                assertTrue(length > 0 && length <= datagram.remaining());
                datagram.position(datagram.position() + length);
                frames++;
            }
            // One frame per 160 samples, rounded up: a count of 1000 gives (1000 + 159) / 160 = 7
            // frames.
            assertEquals((count + 159) / 160, frames);
        } finally {
            AudioConfig.codecType = 2;
        }
    }
}
