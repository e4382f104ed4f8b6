package com.belvonix.nolohome.foundation.bean;

/**
 * The server's answer to an order check, decrypted: {"responseCode":"0000"} when it is paid.
 */
public class ResponseSignCheckBean {
    private String responseCode;

    public String getResponseCode() {
        return responseCode;
    }
}
