/*
 * Integer codes for availability: 1 available, 0 not.
 */
package com.huawei.hwvrexternaldevice;

public final class DeviceState {
    public static final int DEVICE_STATE_AVAILABLE = 1;
    public static final int DEVICE_STATE_UNAVAILABLE = 0;
}
