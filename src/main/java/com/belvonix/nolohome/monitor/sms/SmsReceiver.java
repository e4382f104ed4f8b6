package com.belvonix.nolohome.monitor.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {

    public static String extractCode(String text, int length) {
        Pattern p = Pattern.compile("(?<![0-9])([0-9]{" + length + "})(?![0-9])");
        Matcher m = p.matcher(text);
        if (m.find()) {
            System.out.println(m.group());
            return m.group(0);
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("SmsReceiver", "onReceive: --------sucess-----");
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");
                for (Object pdu : pdus) {
                    SmsMessage sm = SmsMessage.createFromPdu((byte[]) pdu);
                    String content = sm.getDisplayMessageBody();
                    Log.i("SmsReceiver", sm.getDisplayMessageBody());
                    Log.i("SmsReceiver", sm.getOriginatingAddress());
                    if (content.indexOf("验证码") != -1 && content.startsWith("【ACME验证码】")) {
                        Log.i("SmsReceiver", "包含验证码");
                        String code = extractCode(sm.getDisplayMessageBody(), 6);
                        if (code == null) {
                            // A message with the prefix but no six-digit code gives no code either.
                            sendToUnity("onAndroidCatchExceptionInformation", "获取验证码失败！");
                            continue;
                        }
                        Log.i("SmsReceiver", code);
                        sendToUnity("onAndroidGetSMSMessage", code);
                    } else {
                        Log.i("SmsReceiver", "无需获取验证码");
                        sendToUnity("onAndroidCatchExceptionInformation", "获取验证码失败！");
                    }
                }
            }
        }
    }
    public void sendToUnity(String methodName, String msg) {
        UnityPlayer.UnitySendMessage(  "AndroidCallBack", methodName, msg );
    }


}
