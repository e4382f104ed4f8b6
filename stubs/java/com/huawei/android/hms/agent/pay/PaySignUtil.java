package com.huawei.android.hms.agent.pay;

import android.util.Base64;
import android.util.Log;

import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the HMS agent's signing helper (HMS is not rebuilt), with real RSA: the signed text
 * is the non-empty fields but sign, sorted by name, as name=value joined by '&amp;', signed
 * SHA256withRSA with Base64 keys (PKCS#8 private, X.509 public).
 */
public final class PaySignUtil {
    private static final String TAG = "PaySignUtil";
    private static final String ALGORITHM = "SHA256WithRSA";

    private PaySignUtil() {
    }

    private static String join(Map<String, Object> fields) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            if (entry.getValue() != null && !String.valueOf(entry.getValue()).isEmpty()) {
                builder.append(builder.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return builder.toString();
    }

    public static String getStringForSign(PayReq req) {
        Map<String, Object> fields = new TreeMap<>();
        fields.put("productName", req.productName);
        fields.put("productDesc", req.productDesc);
        fields.put("merchantId", req.merchantId);
        fields.put("applicationID", req.applicationID);
        fields.put("amount", req.amount);
        fields.put("requestId", req.requestId);
        fields.put("country", req.country);
        fields.put("currency", req.currency);
        fields.put("sdkChannel", req.sdkChannel);
        fields.put("url", req.url);
        fields.put("urlVer", req.urlVer);
        fields.put("merchantName", req.merchantName);
        fields.put("serviceCatalog", req.serviceCatalog);
        fields.put("extReserved", req.extReserved);
        return join(fields);
    }

    static String getStringForSign(PayResultInfo info) {
        Map<String, Object> fields = new TreeMap<>();
        fields.put("returnCode", info.returnCode);
        fields.put("orderID", info.orderID);
        fields.put("amount", info.amount);
        fields.put("requestId", info.requestId);
        fields.put("time", info.time);
        return join(fields);
    }

    /**
     * The Base64 signature of content, or null when the key is not a usable private key.
     */
    public static String rsaSign(String content, String privateKey) {
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "rsaSign: ", e);
            return null;
        }
    }

    /**
     * True when the result's sign is a valid signature of its fields under the public key.
     */
    public static boolean checkSign(PayResultInfo info, String publicKey) {
        if (info == null || info.sign == null || info.sign.isEmpty()) {
            return false;
        }
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            signature.update(getStringForSign(info).getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(info.sign, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "checkSign: ", e);
            return false;
        }
    }
}
