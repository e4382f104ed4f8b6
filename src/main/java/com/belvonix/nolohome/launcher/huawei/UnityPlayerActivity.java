/*
 * Runs the Unity player as the whole content view and watches the SMS inbox for as long as the
 * activity lives. The observer calls onSmsBody with a new message's text, and any code that
 * SmsReceiver.extractCode finds in it goes to Unity through onAndroidGetSMSMessage. On each
 * resume, a non-empty app.getUintyMsg() is sent to Unity again through notification2Unity.
 */
package com.belvonix.nolohome.launcher.huawei;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.belvonix.nolohome.core.base.BaseActivity;
import com.belvonix.nolohome.monitor.sms.SmsDatabaseObserver;
import com.belvonix.nolohome.monitor.sms.SmsReceiver;
import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player. While it lives it watches the SMS inbox and hands a verification code
 * from a new message to Unity, as SmsReceiver does for incoming ones.
 */
public class UnityPlayerActivity extends BaseActivity implements SmsDatabaseObserver.SmsBodyListener {
    protected UnityPlayer mUnityPlayer;
    private SmsDatabaseObserver smsObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        smsObserver = new SmsDatabaseObserver(getContentResolver(), new Handler());
        smsObserver.setSmsBodyListener(this);
        // With descendants set to true, changes under the inbox URI also notify the observer.
        // onDestroy must unregister this same observer instance.
        getContentResolver().registerContentObserver(SmsDatabaseObserver.INBOX_URI, true, smsObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        if (!TextUtils.isEmpty(app.getUintyMsg())) {
            app.notification2Unity(app.getUintyMsg());
        }
    }

    @Override
    protected void onPause() {
        // Unity is paused before the superclass's onPause runs, while onResume resumes it after
        // super. onDestroy likewise unregisters the observer and quits the player before super.
        mUnityPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(smsObserver);
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    public void onSmsBody(String body) {
        // When extractCode returns null, nothing is sent to Unity.
        String code = SmsReceiver.extractCode(body, 6);
        if (code != null) {
            new SmsReceiver().sendToUnity("onAndroidGetSMSMessage", code);
        }
    }
}
