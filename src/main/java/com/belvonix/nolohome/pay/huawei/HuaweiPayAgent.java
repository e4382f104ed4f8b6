/*
 * Runs a Huawei in-app payment from an encrypted order reply. startPayment decrypts and parses the
 * order, checks its response code and payment fields, builds and RSA-signs a PayReq, and launches
 * HMS payment. A result whose signature checks out reports success directly; a failed signature
 * check or a failed payment falls back to verifyOrder, which asks the app server and reports its
 * answer through the same listener.
 */
package com.belvonix.nolohome.pay.huawei;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belvonix.nolohome.core.config.AppConfig;
import com.belvonix.nolohome.core.utils.AesUtil;
import com.belvonix.nolohome.foundation.callback.PayCallback;
import com.belvonix.nolohome.foundation.callback.PayResultListener;
import com.belvonix.nolohome.foundation.service.PayService;
import com.belvonix.nolohome.foundation.bean.ResponseOrderInfoBean;
import com.belvonix.nolohome.foundation.bean.ResponseSignCheckBean;
import com.belvonix.nolohome.net.bean.RequestJson;

import net.http.client.request.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPayAgent implements PayService {

    Application application;

    public HuaweiPayAgent(Application application) {
        this.application = application;
    }


    /**
     * Fills a fixed product, merchant and callback url description around the given order id and
     * amount, then signs it with the private key sent by the server.
     */
    private PayReq buildPayRequest(String payPrivateKey, String orderId, float amount) {
        PayReq payReq = new PayReq();

        // Two decimals, e.g. 5.0f becomes "5.00".
        String amountStr = String.format("%.2f", amount);
        payReq.productName = "Acme币";
        payReq.productDesc = "Acme 提供的虚拟货币，可用来购买游戏。";
        payReq.merchantId = "YOUR_MERCHANT_ID";
        payReq.applicationID = "YOUR_APP_ID";
        payReq.amount = amountStr;
        payReq.requestId = orderId;
        payReq.country = "CN";
        payReq.currency = "CNY";
        payReq.sdkChannel = 1;
        payReq.url = AppConfig.BASE_URL + AppConfig.PAY_PATH;

        payReq.urlVer = "2";
        payReq.merchantName = "Acme示例公司";
        payReq.serviceCatalog = "X5";
        payReq.extReserved = "目前没有信息回调到CP服务器";
        // Signing comes last because the sign string is built from the fields set above; changing
        // any field after this would break the signature.
        String sign = PaySignUtil.getStringForSign(payReq);
        payReq.sign = PaySignUtil.rsaSign(sign, payPrivateKey);
        Log.d("MiLauncherActivity", "--------->createPayReq: amount=" + amountStr);
        return payReq;
    }


    /**
     * 处理服务器回调的商品订单信息并调用华为支付接口
     */
    private void processPayResponse(String jsonData, final String userId, final String orderId, final PayResultListener listener) {
        // An empty reply returns without calling the listener.
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }

        String key = "YOUR_DECRYPT_KEY";
        try {
            // If decryption throws, jsonData keeps the received text and is parsed as is.
            jsonData = AesUtil.decrypt(jsonData, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("AppStoreEngine.HWPayAgent", "hwPay=》: order info received");
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        ResponseOrderInfoBean orderInfoBean = new Gson().fromJson(jsonData, ResponseOrderInfoBean.class);
        final HuaweiPayAgent payAgent = new HuaweiPayAgent(application);
        final String payPrivateKey = orderInfoBean.getPay_priv_key();
        final String hwOrderId = orderInfoBean.getOrderid();

        // Only response code "0000" proceeds; any other code, or a missing private key or order
        // id, is reported as failure and no payment starts.
        if (!"0000".equals(orderInfoBean.getResponseCode())) {
            listener.onStatuFail("支付失败！！==" + orderInfoBean.getResponseCode());
            return;
        }
        if (TextUtils.isEmpty(payPrivateKey) || TextUtils.isEmpty(hwOrderId)) {
            listener.onStatuFail("支付失败！！== 服务器支付参数不全");
            return;
        }


        // The HMS request uses the server's order id, not the orderId argument, and the amount
        // divided by ten, e.g. 50 becomes 5.0 and is formatted as "5.00".
        payAgent.pay(payPrivateKey, hwOrderId, (float) (orderInfoBean.getAmount() / 10.0), new PayCallback() {
            @Override
            public void onResult(boolean res) {
                if (res) {
                    //验证成功
                    listener.onStatuSucess("pay_success");
                } else {
                    // A false result means the returned signature did not verify, so the server is
                    // asked to confirm instead.
                    verifyOrder(userId, hwOrderId, "" + orderInfoBean.getAmount(), listener);
                }
            }

            @Override
            public void onFailure(int responseCode) {
                // Failures, whatever the code, are also confirmed with the server, which is sent
                // the undivided amount.
                verifyOrder(userId, hwOrderId, "" + orderInfoBean.getAmount(), listener);
            }
        });
    }


    /**
     * Posts user id, order id and amount, with the nhversion field, to the verify url. The reply
     * is decrypted and parsed, and "0000" reports success; any other code, or a network error,
     * reports failure.
     */
    public void verifyOrder(String userId, String orderId, String amount, final PayResultListener listener) {

        RequestJson requestJson = new RequestJson();

        JSONObject params = new JSONObject();
        try {
            params.put("nhversion", "1");
            params.put("userid", userId);
            params.put("orderid", orderId);
            params.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestJson.setUrl(AppConfig.BASE_URL + AppConfig.VERIFY_PATH);
        requestJson.setParams(params.toString());
        NetworkClient.getInstance(application)
                .execute(requestJson, new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.d("AppStoreEngine.HWPayAgent", "hwVerifyOrder onError: " + response.body());
                        listener.onStatuFail("pay_fail_Server_abnormal_check_failed！");

                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        String key = "YOUR_DECRYPT_KEY";
                        try {
                            // As above, a decryption error leaves the raw body, which Gson then
                            // parses.
                            data = AesUtil.decrypt(data, key);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Gson gson = new Gson();
                        ResponseSignCheckBean checkBean = gson.fromJson(data, ResponseSignCheckBean.class);
                        if ("0000".equals(checkBean.getResponseCode())) {
                            listener.onStatuSucess("pay_success");
                        } else {
                            listener.onStatuFail("pay_fail_Server_feedback_check_failed！！" + checkBean.getResponseCode());
                        }
                        Log.d("AppStoreEngine.HWPayAgent", "hwVerifyOrder onSuccess: " + data);


                    }
                });
    }


    /**
     * Starts HMS payment with a signed request and maps its result onto the callback: onResult
     * with the signature check outcome for return code 0 with a result, onFailure with the code
     * otherwise.
     */
    public void pay(String payPrivateKey, final String orderId, final float amount, final PayCallback callback) {
        HMSAgent.Pay.pay(buildPayRequest(payPrivateKey, orderId, amount), new PayHandler() {
            @Override
            public void onResult(int retCode, PayResultInfo payResultInfo) {
                if (retCode == 0 && payResultInfo != null) {
                    String pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAs7puCSta/4yvi9LhAmN7lK2AWDVFL5LQCImj2sjWpznnJiMjXwPx1izF+8XDYXGM/JPGIUDNRmtKaBt3YTtSsABOMkkJLtmZoSZzD1FT5/vUAx7yKjc3IQastIl63GJgz728nQXwpvS5HXck/dPLXMM/+bGPE1GKq8qpdZdu/AGBojjFHwXb5YW6BOeRcCW3FfvdhObTsaKbPa1/6XrZzfJvpXT8hbxyjMOYRWpQ311a+5cMGGMAFLh0u0CPvvhBZ99zD12J9fw3jQUeQ7cZIJ28ueSIpKcFqgOmcQebtGT0vG7l5fzbEH/0qlekG+3QiBCbMz0pDkFP77gUgJpRFQIDAQAB";
                    // Verifies the returned payment data against the embedded public key; true or
                    // false is passed on as is.
                    boolean rst = PaySignUtil.checkSign(payResultInfo, pubKey);
                    Log.d("AppStoreEngine.HWPayAgent", "pay: onResult: pay success and checksign=" + rst);
                    callback.onResult(rst);
                } else if (retCode == -1005
                        || retCode == 30002
                        || retCode == 30005) {
                    // These codes and all others go to onFailure alike; only the last branch also
                    // logs.
                    callback.onFailure(retCode);
                } else {
                    Log.d("AppStoreEngine.HWPayAgent", "pay: onResult: pay fail=" + retCode);
                    callback.onFailure(retCode);

                }

            }
        });
    }

    @Override
    public void startPayment(String jsonData, String userId, String orderId, PayResultListener listener) {
        // PayService entry point; orderId is passed along, but the payment uses the order id
        // supplied by the server.
        processPayResponse(jsonData, userId, orderId, listener);
    }

}
