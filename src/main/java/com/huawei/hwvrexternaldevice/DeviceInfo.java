/*
 * Holds one external device's name, identifier, index, state, type and degrees of freedom, and
 * carries them across Binder as a Parcelable. writeToParcel writes the two strings and then the
 * four ints. CREATOR reads them back in that same order, so adding or moving a field needs the
 * same change in both places.
 */
package com.huawei.hwvrexternaldevice;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {
    /**
     * Defaults of "" and 0 hold only until a setter or CREATOR assigns a value; a null string
     * written to the parcel reads back as null and replaces the default.
     */
    private String mDeviceName = "";
    private String mDeviceIdentify = "";
    private int mDeviceIndex = 0;
    private int mDeviceState = 0;
    private int mDeviceType = 0;
    private int mFreeDegree = 0;

    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            // Read order must mirror writeToParcel: name, identifier, index, state, type, degrees
            // of freedom.
            String devicename = in.readString();
            String deviceidentify = in.readString();
            int deviceindex = in.readInt();
            int devicestate = in.readInt();
            int devicetype = in.readInt();
            int degreesOfFreedom = in.readInt();
            DeviceInfo p = new DeviceInfo();
            p.setDeviceName(devicename);
            p.setDeviceIdentify(deviceidentify);
            p.setDeviceIndex(deviceindex);
            p.setDeviceState(devicestate);
            p.setDeviceType(devicetype);
            p.setDegreesOfFreedom(degreesOfFreedom);
            return p;
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public int getDegreesOfFreedom() {
        return mFreeDegree;
    }

    public String getDeviceIdentify() {
        return mDeviceIdentify;
    }

    public int getDeviceIndex() {
        return mDeviceIndex;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getDeviceState() {
        return mDeviceState;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public void setDegreesOfFreedom(int degreesOfFreedom) {
        this.mFreeDegree = degreesOfFreedom;
    }

    public void setDeviceIdentify(String deviceIdentify) {
        this.mDeviceIdentify = deviceIdentify;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.mDeviceIndex = deviceIndex;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public void setDeviceState(int deviceState) {
        this.mDeviceState = deviceState;
    }

    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceName);
        dest.writeString(mDeviceIdentify);
        dest.writeInt(mDeviceIndex);
        dest.writeInt(mDeviceState);
        dest.writeInt(mDeviceType);
        dest.writeInt(mFreeDegree);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }
}
