/*
 * Holds five float vectors for a device pose and sends them through a Parcel in a fixed order:
 * quat, move, acc, gyro, mag.
 */
package com.huawei.hwvrexternaldevice;

import android.os.Parcel;
import android.os.Parcelable;

public class Posture implements Parcelable {
    public static final Parcelable.Creator<Posture> CREATOR = new Parcelable.Creator<Posture>() {
        @Override
        public Posture createFromParcel(Parcel in) {
            Posture p = new Posture();
            // readFloatArray fills the existing array and throws if the written length differs, so
            // on both sides quat must keep 4 elements and the others 3.
            in.readFloatArray(p.quat);
            in.readFloatArray(p.move);
            in.readFloatArray(p.acc);
            in.readFloatArray(p.gyro);
            in.readFloatArray(p.mag);
            return p;
        }

        @Override
        public Posture[] newArray(int size) {
            return new Posture[size];
        }
    };

    public float[] quat = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
    public float[] move = new float[]{0.0f, 0.0f, 0.0f};
    public float[] acc = new float[]{0.0f, 0.0f, 0.0f};
    public float[] gyro = new float[]{0.0f, 0.0f, 0.0f};
    public float[] mag = new float[]{0.0f, 0.0f, 0.0f};

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(quat);
        dest.writeFloatArray(move);
        dest.writeFloatArray(acc);
        dest.writeFloatArray(gyro);
        dest.writeFloatArray(mag);
    }

    public int describeContents() {
        return 0;
    }
}
