package com.huawei.android.hms.agent.common.handler;

/** Stand-in for the HMS agent's update-check callback (HMS is not rebuilt). */
public interface CheckUpdateHandler {
    void onResult(int rst);
}
