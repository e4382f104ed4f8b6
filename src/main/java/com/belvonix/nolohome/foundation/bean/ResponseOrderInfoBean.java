package com.belvonix.nolohome.foundation.bean;

/**
 * The server's order, decrypted: {"responseCode":"0000","orderid":"...","amount":100,
 * "pay_priv_key":"..."}; amount is in tenths of the currency unit.
 */
public class ResponseOrderInfoBean {
    private String responseCode;
    private String orderid;
    private int amount;
    private String pay_priv_key;

    public String getResponseCode() {
        return responseCode;
    }

    public String getOrderid() {
        return orderid;
    }

    public int getAmount() {
        return amount;
    }

    public String getPay_priv_key() {
        return pay_priv_key;
    }
}
