/*
 * Holds a rotation as four floats that travel between processes through a Parcel. The Parcel
 * constructor, used by CREATOR, reads them in the same x, y, z, w order that writeToParcel writes
 * them, so the two must change together.
 */
package com.belvonix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rotation of a tracked pose, written to a Parcel as x, y, z, w. A new one is the identity.
 */
public class NQuaternion implements Parcelable {
    private float x;
    private float y;
    private float z;
    /**
     * Defaults w to 1 so the no-argument constructor gives (0, 0, 0, 1), which is no rotation; the
     * Parcel constructor overwrites it.
     */
    private float w = 1f;

    public NQuaternion() {
    }

    public NQuaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    protected NQuaternion(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        z = in.readFloat();
        w = in.readFloat();
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public float getW() {
        return w;
    }

    public static final Creator<NQuaternion> CREATOR = new Creator<NQuaternion>() {
        @Override
        public NQuaternion createFromParcel(Parcel in) {
            return new NQuaternion(in);
        }

        @Override
        public NQuaternion[] newArray(int size) {
            return new NQuaternion[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the written data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(x);
        parcel.writeFloat(y);
        parcel.writeFloat(z);
        parcel.writeFloat(w);
    }
}
