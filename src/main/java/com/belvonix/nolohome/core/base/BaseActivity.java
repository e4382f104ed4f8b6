package com.belvonix.nolohome.core.base;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belvonix.bean.IMenuEventListener;
import com.belvonix.nolohome.core.config.ConfigConstants;

/**
 * Base of the stream and Unity screens: the app, the stream target from the launch intent, the HW
 * NOLO data switch, full screen, and the listeners for the headset menu.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    /** Listeners for the headset's menu events, shared by every screen. */
    public static final RemoteCallbackList<IMenuEventListener> MENU_LISTENERS = new RemoteCallbackList<>();

    protected NoloApplicationLike app;
    /** Stream server address and port from the last launch intent. */
    protected String textIP;
    protected String portRemote;
    /** True when the screen was started by a USB device being attached. */
    protected boolean usbInsert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = NoloApplicationLike.getAppAgency();
    }

    protected void dealWithIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        usbInsert = UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction());
        textIP = intent.getStringExtra("KEY_INTENT_SERVER_IP");
        portRemote = intent.getStringExtra("KEY_INTENT_SERVER_PORT");
        Log.d(TAG, "dealWithIntent: ip=" + textIP + " port=" + portRemote + " usb=" + usbInsert);
    }

    public void doFinish(String reason) {
        Log.d(TAG, "doFinish: " + reason);
        finish();
    }

    public void doLogicHWNoloData(boolean isAuto) {
        sendBroadcast(new Intent(isAuto ? ConfigConstants.ACTION_HW_NOLO_DATA_ENABLED : ConfigConstants.ACTION_HW_NOLO_DATA_DISABLED));
    }

    protected void hideBottomUIMenu() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    protected void registerMenu(IMenuEventListener listener) {
        MENU_LISTENERS.register(listener);
    }

    protected void unregisterMenu(IMenuEventListener listener) {
        MENU_LISTENERS.unregister(listener);
    }
}
