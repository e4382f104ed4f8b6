package com.huawei.hms.support.api.pay;

/** Stand-in for HMS's pay result (a billing service, not rebuilt); sign covers the other fields. */
public class PayResultInfo {
    public int returnCode;
    public String orderID;
    public String amount;
    public String requestId;
    public String time;
    public String sign;
}
