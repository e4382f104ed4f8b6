/*
 * Robolectric tests for the entry, guide and FAQ screens. They check link styling and navigation,
 * the four-step guide and its finish flag, and locale-dependent images, labels and video file
 * names. They also cover the storage-permission request and pause handling in the FAQ screen, and
 * the asset-backed media interface playing or failing on a real handler thread. Tests tagged
 * @Config(qualifiers = "zh") run with a Chinese locale, which switches the chosen resources and
 * asset names.
 */
package com.belvonix.nolohome.launcher.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.belvonix.nolohome.launcher.huawei.player.JZMediaSystemAssertFolder;
import com.belvonix.nolohome.launcher.huawei.player.JzvdStdAssert;
import com.belvonix.nolohome.vrglass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.jzvd.Jzvd;

@RunWith(RobolectricTestRunner.class)
public class HuaweiScreensTest {

    @Test
    public void entryScreenLinksOpenGuideAndFaqAndLogsHmsCodes() {
        HuaweiMainActivity main = Robolectric.buildActivity(HuaweiMainActivity.class).setup().get();
        TextView guide = main.findViewById(R.id.tv_goGuide);
        TextView faq = main.findViewById(R.id.tv_goFAQ);

        // The link is underlined and anti-aliased through its Paint flags, not through a styled
        // span.
        assertTrue((guide.getPaint().getFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertTrue(guide.getPaint().isAntiAlias());
        guide.performClick();
        assertEquals(GuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        faq.performClick();
        assertEquals(FAQActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Each log line must have been written during setup(), since the check runs with no
        // further idling.
        assertTrue(ShadowLog.getLogsForTag("HuaweiMainActivity").stream().anyMatch(l -> l.msg.equals("HMS connect end:1")));
        assertTrue(ShadowLog.getLogsForTag("HuaweiMainActivity").stream().anyMatch(l -> l.msg.equals("check app update end:1")));
    }

    /**
     * Returns the resource id the step image's drawable was inflated from, so a test compares
     * drawables by id.
     */
    private static int imageOf(GuideActivity guide) {
        return shadowOf(((ImageView) guide.findViewById(R.id.iv_stepImage)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void guideWalksFourStepsAndFinishOpensEntryScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        TextView info = guide.findViewById(R.id.tv_stepInfo);
        Button next = guide.findViewById(R.id.btn_goNext);
        Button back = guide.findViewById(R.id.btn_goBack);

        // Step 1 of 4 hides Back; calling goBack directly there leaves the step at 1/4, so the
        // lower bound holds.
        assertEquals("1/4", info.getText().toString());
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(R.mipmap.guide_1_en, imageOf(guide));
        guide.goBack(back);
        assertEquals("1/4", info.getText().toString());

        next.performClick();
        assertEquals("2/4", info.getText().toString());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(guide.getString(R.string.step_two_title), ((TextView) guide.findViewById(R.id.tv_stepTitle)).getText().toString());
        back.performClick();
        assertEquals("1/4", info.getText().toString());

        next.performClick();
        next.performClick();
        next.performClick();
        assertEquals("4/4", info.getText().toString());
        // On step 4 the Next button relabels to the finish string, and the guide flag is still
        // false until it is pressed.
        assertEquals(guide.getString(R.string.step_finish), next.getText().toString());
        assertEquals(R.mipmap.guide_4, imageOf(guide));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(guide).getBoolean("VR_GLASS_GUIDE", false));

        // The fifth press stores VR_GLASS_GUIDE=true, starts the entry screen and finishes the
        // guide.
        next.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(guide).getBoolean("VR_GLASS_GUIDE", false));
        assertEquals(HuaweiMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void guideShowsChineseImagesAndTextInChinese() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();

        // Under zh the first step uses guide_1 instead of guide_1_en, and the Next label is the
        // Chinese string.
        assertEquals(R.mipmap.guide_1, imageOf(guide));
        assertEquals("下一步", ((Button) guide.findViewById(R.id.btn_goNext)).getText().toString());
    }

    @Test
    public void faqSetsUpToolbarAndEnglishVideosAndClosesWhenStorageIsDenied() {
        // Only create() runs first, so the permission request with code 1 is checked before start
        // and resume.
        ActivityController<FAQActivity> controller = Robolectric.buildActivity(FAQActivity.class).create();
        FAQActivity faq = controller.get();
        assertEquals(1, shadowOf(faq).getLastRequestedPermission().requestCode);
        controller.start().resume();
        ActionBar actionBar = faq.getSupportActionBar();
        JzvdStdAssert recenter = faq.findViewById(R.id.assert_path_recenter);
        JzvdStdAssert height = faq.findViewById(R.id.assert_path_height_calibration);

        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // English assets carry the _en suffix; the Chinese test expects the same names without it.
        assertEquals("mp4_calibration_direction_en.mp4", recenter.jzDataSource.getCurrentUrl());
        assertEquals("mp4_calibration_height_en.mp4", height.jzDataSource.getCurrentUrl());
        assertEquals(JZMediaSystemAssertFolder.class, recenter.mediaInterfaceClass);

        // A denied result for request code 1 finishes the screen.
        faq.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(faq.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void faqPicksChineseVideosAndPauseReleasesPlayers() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        JzvdStdAssert recenter = faq.findViewById(R.id.assert_path_recenter);
        assertEquals("mp4_calibration_direction.mp4", recenter.jzDataSource.getCurrentUrl());
        // Makes recenter the current player so onPause can be seen to clear Jzvd.CURRENT_JZVD.
        Jzvd.setCurrentJzvd(recenter);

        faq.onPause();

        assertNull(Jzvd.CURRENT_JZVD);
    }

    @Test
    public void assetMediaInterfacePlaysTheNamedAssetInThePlayer() throws Exception {
        // Every ShadowMediaPlayer data source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        JzvdStdAssert recenter = faq.findViewById(R.id.assert_path_recenter);
        JZMediaSystemAssertFolder media = new JZMediaSystemAssertFolder(recenter);
        recenter.mediaInterface = media;

        // prepare() works on the interface's own handler thread, so the loop idles the main looper
        // and sleeps 10 ms, up to 200 times or about 2 s, until the player reaches STARTED.
        media.prepare();
        for (int i = 0; i < 200 && (media.mediaPlayer == null
                || shadowOf(media.mediaPlayer).getState() != ShadowMediaPlayer.State.STARTED); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        MediaPlayer player = media.mediaPlayer;
        assertNotNull(shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(Jzvd.STATE_PLAYING, recenter.state);
        media.release();

        // A second instance with a name that has no matching asset must drive the player into
        // STATE_ERROR through the same wait loop.
        recenter.setUp("missing.mp4", "", 0, JZMediaSystemAssertFolder.class);
        JZMediaSystemAssertFolder missing = new JZMediaSystemAssertFolder(recenter);
        missing.prepare();
        for (int i = 0; i < 200 && recenter.state != Jzvd.STATE_ERROR; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Jzvd.STATE_ERROR, recenter.state);
        // release() is never called on this instance, so its handler thread is stopped here so it
        // does not outlive the test.
        missing.mMediaHandlerThread.quitSafely();
    }
}
