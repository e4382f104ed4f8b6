package com.huawei.android.hms.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the HMS agent (HMS sign-in, update and billing services are not rebuilt). There is
 * no HMS on this machine: connect and update checks answer HMS_NOT_AVAILABLE, and pay answers that
 * the user did not pay. Only a test's own call to Pay.setPaidForTest makes pay succeed: the
 * stand-in then reports the paid order to the merchant's notify URL, as the payment service does,
 * and answers 0 with an unsigned result.
 */
public final class HMSAgent {
    public static final int HMS_NOT_AVAILABLE = 1;

    private HMSAgent() {
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(HMS_NOT_AVAILABLE);
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        handler.onResult(HMS_NOT_AVAILABLE);
    }

    public static final class Pay {
        /** The user left the pay screen without paying. */
        public static final int PAY_STATE_CANCEL = 30000;
        private static volatile boolean paidForTest;

        private Pay() {
        }

        /**
         * For tests only: whether the next payments are paid.
         */
        public static void setPaidForTest(boolean paid) {
            paidForTest = paid;
        }

        public static void pay(PayReq req, PayHandler handler) {
            if (!paidForTest) {
                handler.onResult(PAY_STATE_CANCEL, null);
                return;
            }
            new Thread(() -> {
                PayResultInfo info = new PayResultInfo();
                info.returnCode = 0;
                info.requestId = req.requestId;
                info.orderID = req.requestId;
                info.amount = req.amount;
                info.time = String.valueOf(System.currentTimeMillis());
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(req.url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(("{\"requestId\":\"" + req.requestId + "\",\"amount\":\"" + req.amount + "\"}")
                                .getBytes(StandardCharsets.UTF_8));
                    }
                    Log.d("HMSAgent", "pay notify: " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("HMSAgent", "pay notify: ", e);
                }
                new Handler(Looper.getMainLooper()).post(() -> handler.onResult(0, info));
            }, "HMSAgent.Pay").start();
        }
    }
}
