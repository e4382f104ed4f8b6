package com.huawei.android.hms.agent.common.handler;

/** Stand-in for the HMS agent's connect callback (HMS is a sign-in service, not rebuilt). */
public interface ConnectHandler {
    void onConnect(int rst);
}
