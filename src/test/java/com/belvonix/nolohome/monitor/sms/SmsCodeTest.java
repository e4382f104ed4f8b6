/*
 * Robolectric tests for turning verification-code SMS into Unity callbacks. One path builds a raw
 * SMS PDU with pdu and sends it as an SMS_RECEIVED broadcast. The other fills the Inbox provider,
 * registered under authority "sms", and fires a change notice on SmsDatabaseObserver.INBOX_URI
 * while the Unity screen is open. Results are read back as "object.method(argument)" strings from
 * the messages recorded by UnityPlayer.
 */
package com.belvonix.nolohome.monitor.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.launcher.huawei.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {

    /** The SMS inbox: rows of address, body and date. */
    public static class Inbox extends ContentProvider {
        /**
         * Shared by every query and never cleared, so rows persist for the life of the class.
         */
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row supplies seven values, so the caller's projection must name seven columns
            // in this order; MatrixCursor.addRow rejects any other count. The _id is the 1-based
            // row index, the date becomes a string and the other slots are fixed.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < ROWS.size(); i++) {
                Object[] row = ROWS.get(i);
                cursor.addRow(new Object[]{i + 1, row[0], null, row[1], String.valueOf(row[2]), 1, 1});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        UnityPlayer.clearSentMessages();
    }

    private static List<String> unity() {
        return UnityPlayer.sentMessages().stream().map(m -> m[0] + "." + m[1] + "(" + m[2] + ")").collect(Collectors.toList());
    }

    /** An SMS-DELIVER PDU from the number, its text in UCS-2. */
    public static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        // The sender length counts digits, not bytes, e.g. 8 for "10690001".
        out.write(from.length());
        out.write(0x81);
        // Digits go in pairs with each pair swapped, and an odd count is padded with F: "10690001"
        // gives 0x01, 0x96, 0x60, 0x10, and "123" gives 0x21, 0xF3.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x08);
        out.writeBytes(new byte[]{0x62, 0x21, 0x61, 0x21, 0x43, 0x00, 0x23});
        // The length byte is the UTF-16BE byte count, two per character, so text must stay within
        // 127 characters to fit one byte.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.writeBytes(body);
        return out.toByteArray();
    }

    private static void deliver(String text) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("10690001", text)}).putExtra("format", "3gpp");
        NoloApplicationLike.getAppAgency().sendBroadcast(sms);
        // Idling runs the broadcast receiver before the caller checks Unity messages.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receivedCodesGoToUnityAndOtherSmsReportAFailure() {
        deliver("【ACME验证码】您的验证码是482913，5分钟内有效。");
        deliver("【ACME验证码】验证码 007351 请勿告诉他人");
        deliver("您的快递已到达，取件码 551234");
        deliver("【ACME验证码】验证码稍后发送");

        // The first two messages yield their six-digit codes, and the third and fourth each
        // produce the same failure callback, in delivery order.
        assertEquals(List.of("AndroidCallBack.onAndroidGetSMSMessage(482913)",
                "AndroidCallBack.onAndroidGetSMSMessage(007351)",
                "AndroidCallBack.onAndroidCatchExceptionInformation(获取验证码失败！)",
                "AndroidCallBack.onAndroidCatchExceptionInformation(获取验证码失败！)"), unity());
    }

    @Test
    public void newInboxSmsReachesTheUnityScreenButOneOlderThanAMinuteDoesNot() {
        // Registers Inbox for "sms" before the Unity screen starts.
        Robolectric.setupContentProvider(Inbox.class, "sms");
        ActivityController<UnityPlayerActivity> unityScreen = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        NoloApplicationLike app = NoloApplicationLike.getAppAgency();

        Inbox.ROWS.add(new Object[]{"10690001", "【ACME验证码】旧的验证码 111111", System.currentTimeMillis() - 120_000});
        app.getContentResolver().notifyChange(SmsDatabaseObserver.INBOX_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A row dated 120 s ago is past the one-minute limit, so no callback is sent.
        assertEquals(List.of(), unity());

        Inbox.ROWS.add(new Object[]{"10690001", "【ACME验证码】您的验证码是 246810", System.currentTimeMillis()});
        app.getContentResolver().notifyChange(SmsDatabaseObserver.INBOX_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The second query returns both rows, yet only the new row's code is sent because the old
        // one is still too old.
        assertEquals(List.of("AndroidCallBack.onAndroidGetSMSMessage(246810)"), unity());
        unityScreen.pause().stop().destroy();
    }
}
