/*
 * Carries one tracked device's pose between Android components as a Parcelable: position, rotation
 * quaternion, linear and angular velocity, an integer status and a connected flag. The no-argument
 * constructor gives every object field a new instance, so a fresh pose has no null parts. CREATOR
 * rebuilds instances through the protected Parcel constructor, which must read the fields in
 * exactly the order writeToParcel writes them.
 */
package com.belvonix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public  class NTrackedDevicePose implements Parcelable {
    private NVector3 pos;
    private NQuaternion rot;
    private NVector3 vecVelocity;
    private NVector3 vecAngularVelocity;
    private int status;
    private boolean bDeviceIsConnected;
    public NTrackedDevicePose(){
        pos = new NVector3();
        rot = new NQuaternion();
        vecVelocity = new NVector3();
        vecAngularVelocity = new NVector3();
        status = 0;
        bDeviceIsConnected = false;
    }
    /**
     * Getters return the stored objects themselves, so changing a returned vector or quaternion
     * changes this pose.
     */
    public NVector3 getPos(){
        return pos;
    }
    public NQuaternion getRot(){
        return rot;
    }
    public int getStatus(){
        return status;
    }
    public NVector3 getVecAngularVelocity(){
        return vecAngularVelocity;
    }
    public NVector3 getVecVelocity(){
        return vecVelocity;
    }
    public boolean isbDeviceIsConnected(){
        return bDeviceIsConnected;
    }

    public void setPos(NVector3 pos) {
        this.pos = pos;
    }

    public void setRot(NQuaternion rot) {
        this.rot = rot;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVecAngularVelocity(NVector3 vecAngularVelocity) {
        this.vecAngularVelocity = vecAngularVelocity;
    }

    public void setVecVelocity(NVector3 vecVelocity) {
        this.vecVelocity = vecVelocity;
    }

    public void setbDeviceIsConnected(boolean bDeviceIsConnected) {
        this.bDeviceIsConnected = bDeviceIsConnected;
    }

    /**
     * Android calls this to rebuild poses from a Parcel and to size arrays of them.
     */
    public static final Creator<NTrackedDevicePose> CREATOR = new Creator<NTrackedDevicePose>() {
        @Override
        public NTrackedDevicePose createFromParcel(Parcel in) {
            return new NTrackedDevicePose(in);
        }

        @Override
        public NTrackedDevicePose[] newArray(int size) {
            return new NTrackedDevicePose[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order is pos, rot, velocity, angular velocity, status, flag; changing it here
        // without changing the Parcel constructor makes every later field read the wrong bytes.
        parcel.writeParcelable(pos,i);
        parcel.writeParcelable(rot,i);
        parcel.writeParcelable(vecVelocity,i);
        parcel.writeParcelable(vecAngularVelocity,i);
        parcel.writeInt(status);
        // A Parcel stores the boolean as one byte, 1 or 0; the reader treats any nonzero byte as
        // true.
        parcel.writeByte((byte)(bDeviceIsConnected?1:0));
    }

    protected NTrackedDevicePose(Parcel in) {
        // Each nested read names its class loader so the Parcel can find that type's CREATOR.
        pos = in.readParcelable(NVector3.class.getClassLoader());
        rot = in.readParcelable(NQuaternion.class.getClassLoader());
        vecVelocity = in.readParcelable(NVector3.class.getClassLoader());
        vecAngularVelocity = in.readParcelable(NVector3.class.getClassLoader());
        status = in.readInt();
        bDeviceIsConnected = in.readByte() !=0;
    }
}
