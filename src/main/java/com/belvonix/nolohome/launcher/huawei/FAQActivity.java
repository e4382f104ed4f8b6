/*
 * Shows an FAQ screen with a toolbar and two embedded calibration videos, played from app assets
 * through JZMediaSystemAssertFolder. It picks the Chinese or English file from the displayLanguage
 * set by HuaweiBaseActivity. On start it requests storage read and write and closes itself if the
 * first result is refused. On pause it drops saved playback progress and releases every player.
 */
package com.belvonix.nolohome.launcher.huawei;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jzvd.Jzvd;
import cn.jzvd.JZUtils;

import com.belvonix.nolohome.launcher.huawei.player.JZMediaSystemAssertFolder;
import com.belvonix.nolohome.launcher.huawei.player.JzvdStdAssert;
import com.belvonix.nolohome.vrglass.R;

public class FAQActivity extends HuaweiBaseActivity {

    JzvdStdAssert recenterVideo;
    JzvdStdAssert heightCalibrationVideo;

    Toolbar toolbar;
    TextView titleView;

    /**
     * getSupportActionBar only returns the toolbar after setSupportActionBar has run, so the order
     * matters. isShow toggles the up arrow, whose clicks arrive as android.R.id.home in
     * onOptionsItemSelected.
     */
    public void setupToolbar(Toolbar toolBar, boolean isShow, String title) {
        //设置标题
        toolBar.setTitle(title);
        //让toolbar支持actionbar的功能(比如:设置事件监听,创建事件菜单等)
        this.setSupportActionBar(toolBar);
        //获得ActionBar活动对象
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(isShow);
    }

    @Override
    public void onBackPressed() {
        // Jzvd gets the back press first, so a player that consumes it keeps the activity open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.title);
        // The toolbar title is left empty; titleView, set below, carries the visible "FAQ" text.
        setupToolbar(toolbar, true, "");

        recenterVideo = findViewById(R.id.assert_path_recenter);
        heightCalibrationVideo = findViewById(R.id.assert_path_height_calibration);
        titleView.setText("FAQ");
        // Only the write permission is checked, but both read and write are requested under code
        // 1. onRequestPermissionsResult looks only at grantResults[0], which is the read
        // permission by array order.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 1);
        }
        // Any language other than exactly "zh" falls back to the _en files.
        if ("zh".equals(displayLanguage)) {
            recenterVideo.setUp("mp4_calibration_direction.mp4", "", 0, JZMediaSystemAssertFolder.class);
            heightCalibrationVideo.setUp("mp4_calibration_height.mp4", "", 0, JZMediaSystemAssertFolder.class);
        } else {
            recenterVideo.setUp("mp4_calibration_direction_en.mp4", "", 0, JZMediaSystemAssertFolder.class);
            heightCalibrationVideo.setUp("mp4_calibration_height_en.mp4", "", 0, JZMediaSystemAssertFolder.class);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null URL clears saved progress for every video, so each visit starts both clips from
        // the beginning.
        JZUtils.clearSavedProgress(this, null);
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // A refusal or an empty result closes the screen.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }
}
