package com.belvonix.nolohome.monitor.sms;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

public class SmsDatabaseObserver extends ContentObserver {

    public static final String[] SMS_PROJECTION ={
            "_id",
            "address",
            "person",
            "body",
            "date",
            "type",
            "thread_id"
    };


    public static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
    private ContentResolver resolver;

    public static int lastSmsCount = -1;

    public interface SmsBodyListener{
        void onSmsBody(String body);
    }

    private SmsBodyListener listener;

    public void setSmsBodyListener(SmsBodyListener listener) {
        this.listener = listener;
    }

    public SmsDatabaseObserver(ContentResolver resolver, Handler handler){
        super(handler);
        this.resolver = resolver;
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.d("SmsDatabaseObserver", "onChange: -----------");
        queryLatestSms();
    }

    private void queryLatestSms() {
        Cursor cursor = null;
        try {
            cursor = resolver.query(INBOX_URI, SMS_PROJECTION, null, null, "_id asc");
            int count = cursor.getCount();
            if(count > lastSmsCount){
                lastSmsCount = count;
                if(cursor != null){
                    cursor.moveToLast();
                    //取出日期，判断是否距离现在一分钟
                    long date = Long.parseLong(cursor.getString(cursor.getColumnIndex("date")));
                    if(System.currentTimeMillis() - date > 60*1000){
                        return;
                    }
                    //取出电话号码和短信内容
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    String body = cursor.getString(cursor.getColumnIndex("body"));
                    int smsId = cursor.getInt(cursor.getColumnIndex("_id"));
                    if(TextUtils.isEmpty(address) || TextUtils.isEmpty(body)){
                        return;
                    }
                    Log.d("SmsDatabaseObserver", "onReceiveSms: -->" + body);
                    if(listener != null){
                        listener.onSmsBody(body);
                    }
                }
            }else{
                lastSmsCount = count;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!= null){
                try {
                    cursor.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


}
