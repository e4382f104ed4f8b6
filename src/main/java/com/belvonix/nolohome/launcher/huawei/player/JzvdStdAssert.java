package com.belvonix.nolohome.launcher.huawei.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

public class JzvdStdAssert extends JzvdStd {


    public JzvdStdAssert(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JzvdStdAssert(Context context) {
        super(context);
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
    }

    @Override
    public void onPrepared() {
        if (fullscreenButton != null) {
            ViewGroup.LayoutParams lp = fullscreenButton.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = 40;
            fullscreenButton.setLayoutParams(lp);
            fullscreenButton.setVisibility(View.INVISIBLE);
        }

        state = STATE_PREPARED;
        if (!preloading) {
            mediaInterface.start();
            preloading = false;
        }
        onStatePlaying();
    }


    @Override
    public void showWifiDialog() {
        WIFI_TIP_DIALOG_SHOWED = true;
        if (state == STATE_PAUSE) {
            startButton.performClick();
        } else {
            startVideo();
        }
        Log.d("JZVD", "showWifiDialog: play ing  ........");
    }
}
