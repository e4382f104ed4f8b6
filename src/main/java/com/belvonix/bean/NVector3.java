/*
 * Holds three floats that travel between processes through a Parcel. The Parcel constructor, used
 * by CREATOR, reads x, y, z in the order writeToParcel writes them, so the two must change
 * together. The no-argument constructor gives the zero vector.
 */
package com.belvonix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A 3D vector of a tracked pose (position or velocity), written to a Parcel as x, y, z.
 */
public class NVector3 implements Parcelable {
    private float x;
    private float y;
    private float z;

    public NVector3() {
    }

    public NVector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Reads exactly three floats, so a Parcel holding an NVector3 followed by other data stays
     * aligned for the next read.
     */
    protected NVector3(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        z = in.readFloat();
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

    public static final Creator<NVector3> CREATOR = new Creator<NVector3>() {
        @Override
        public NVector3 createFromParcel(Parcel in) {
            return new NVector3(in);
        }

        @Override
        public NVector3[] newArray(int size) {
            return new NVector3[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(x);
        parcel.writeFloat(y);
        parcel.writeFloat(z);
    }
}
