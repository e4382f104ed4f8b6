/*
 * Drives the video player against the media player shadow, where every source reports a 5000 ms
 * duration and prepares as soon as the main looper idles. setUp builds a host activity,
 * initialises the player with it and sets the player up for OpenGL ES 3.0 through the static
 * render entry point, keyed by the player's index. The asset test shows that Play and Seek issued
 * before preparation are held, then applied only after preparation, a size callback and two render
 * calls. The stream test shows Play taking effect right after preparation. The OBB test checks
 * that a stored zip entry is handed over as a descriptor, offset and length, and that a failing
 * open returns false.
 */
package com.ZalsaTec.AVProVideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AVProMobileVideoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity unity;
    private AVProMobileVideo player;
    private int index;

    @Before
    public void setUp() {
        // MediaInfo(5000, 0) gives every data source a 5000 ms duration, which GetDurationMs
        // reports after preparing, and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new AVProMobileVideo();
        // The player answers a call in a wrong state as a device's does, with an error.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        player.Initialise(unity);
        // System properties are JVM-wide, so the property is cleared here to keep it from reaching
        // later tests.
        System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        // The index is how the static RendererSetupPlayer and RenderPlayer calls find this player.
        index = player.GetPlayerIndex();
        AVProMobileVideo.RendererSetupPlayer(index, AVProMobileVideo.kUnityGfxRendererOpenGLES30);
    }

    @Test
    public void assetVideoTakesPlayAndSeekOnlyOnceItIsPreparedAndRendered() {
        assertTrue(player.OpenVideoFromFile("jar:file:///data/app/base.apk!/assets/mp4_calibration_direction.mp4"));
        assertTrue(player.IsSeeking());
        player.Play();
        player.Seek(2000);
        // Play and Seek were accepted but not applied, because the media is not prepared yet.
        assertFalse(player.IsPlaying());

        // Idling delivers the prepare completion, but CanPlay stays false until a video size is
        // known and a frame has been rendered.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.CanPlay());
        assertEquals(5000, player.GetDurationMs());
        // The size callback is fed by hand with a null player; its 64 becomes GetWidth below.
        player.onVideoSizeChanged(null, 64, 36);
        AVProMobileVideo.RenderPlayer(index);
        assertTrue(player.CanPlay());
        assertFalse(player.IsPlaying());
        // The second render plus idling applies the queued Play and Seek, so playback runs at the
        // 2000 ms seek target.
        AVProMobileVideo.RenderPlayer(index);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(player.IsPlaying());
        assertEquals(2000, player.GetCurrentTimeMs());
        assertNotEquals(0, player.GetTextureHandle());
        assertEquals(64, player.GetWidth());
        player.Pause();
        assertTrue(player.IsPaused());
        // Stop leaves the video playable but neither playing nor paused, and the next Play starts
        // again from 0 ms.
        player.Stop();
        assertTrue(player.CanPlay() && !player.IsPlaying() && !player.IsPaused());
        player.Play();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.IsPlaying());
        assertEquals(0, player.GetCurrentTimeMs());
        player.Deinitialise();
        // Rendering after Deinitialise must not throw, or the test fails.
        AVProMobileVideo.RenderPlayer(index);
    }

    @Test
    public void streamAcceptsCommandsAsSoonAsItIsPrepared() {
        // Unlike the asset case, no size callback or render is needed here: after preparation Play
        // takes effect at once and audio is reported.
        assertTrue(player.OpenVideoFromFile("http://127.0.0.1:8080/live.mp4"));
        shadowOf(Looper.getMainLooper()).idle();

        player.Play();

        assertTrue(player.IsPlaying());
        assertTrue(player.HasAudio());
    }

    /** Reads, while the descriptor is open, the bytes that the player was told to play. */
    @Implements(MediaPlayer.class)
    public static class ObbReadingMediaPlayer extends ShadowMediaPlayer {
        /**
         * Static because the framework creates the shadow instance, so the test can only read the
         * bytes through the class; each open overwrites them.
         */
        static byte[] played;

        @Implementation
        @Override
        protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
            // The positional read takes exactly length bytes starting at offset without moving the
            // descriptor's position, and it runs before super so the descriptor is still open.
            ByteBuffer bytes = ByteBuffer.allocate((int) length);
            new FileInputStream(fd).getChannel().read(bytes, offset);
            played = bytes.array();
            super.setDataSource(fd, offset, length);
        }
    }

    @Test
    @Config(shadows = ObbReadingMediaPlayer.class)
    public void storedObbEntryIsPlayedFromItsOffsetAndAMissingFileReturnsFalse() throws IOException {
        byte[] video = "placeholder video bytes".getBytes();
        File obb = folder.newFile("main.1.com.example.obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // A deflated entry comes first so the video's data does not start at the front of the
            // file, and the passed offset must be non-zero.
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("deflated".getBytes());
            ZipEntry entry = new ZipEntry("videos/intro.mp4");
            // A STORED entry keeps its bytes uncompressed in the file so they can be played from
            // an offset; ZipOutputStream rejects a STORED entry whose size and CRC are not set
            // before putNextEntry.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(video.length);
            CRC32 crc = new CRC32();
            crc.update(video);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(video);
        }
        // The URL names the OBB file, then the entry path after "!/".
        assertTrue(player.OpenVideoFromFile("jar:file://" + obb.getPath() + "!/videos/intro.mp4"));
        // Equality shows the offset and length point exactly at the entry's data.
        assertArrayEquals(video, ObbReadingMediaPlayer.played);

        ShadowMediaPlayer.addException(DataSource.toDataSource(unity, Uri.parse("file:///sdcard/none.mp4")), new IOException("no file"));
        assertFalse(player.OpenVideoFromFile("/sdcard/none.mp4"));
        assertFalse(player.IsSeeking());
    }
}
