/*
 * Binder interface through which a device service reports changes: a device's availability as a
 * DeviceInfo, or an appended value as a string. Stub is the receiving side: onTransact checks the
 * interface token and dispatches by transaction code. Proxy is the sending side: it writes the
 * same token and arguments, calls transact and rethrows any exception the receiver reported.
 * asInterface picks between the two.
 */
package com.huawei.hwvrexternaldevice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceStateChangedCallback extends IInterface {
    void onAppendValueChanged(String keyString) throws RemoteException;

    void onAvailableStateChanged(DeviceInfo deviceinfo) throws RemoteException;

    public static abstract class Stub extends Binder implements DeviceStateChangedCallback {
        private static final String DESCRIPTOR = "com.huawei.hwvrexternaldevice.DeviceStateChangedCallback";
        static final int TRANSACTION_onAppendValueChanged = 2;
        static final int TRANSACTION_onAvailableStateChanged = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub itself when obj lives in this process, so calls skip parceling;
         * otherwise it wraps obj in a Proxy. Null in gives null out.
         */
        public static DeviceStateChangedCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof DeviceStateChangedCallback)) {
                return new Proxy(obj);
            }
            return (DeviceStateChangedCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 reads an int flag and, if it is non-zero, a DeviceInfo; code 2 reads one string;
         * INTERFACE_TRANSACTION answers with the descriptor; other codes go to Binder. The codes
         * and argument layout must stay equal to what Proxy writes.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onAvailableStateChanged) {
                if (code != TRANSACTION_onAppendValueChanged) {
                    if (code != INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                onAppendValueChanged(data.readString());
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            DeviceInfo deviceInfo;
            // A zero flag means the sender passed null, so no DeviceInfo fields follow.
            if (data.readInt() != 0) {
                deviceInfo = DeviceInfo.CREATOR.createFromParcel(data);
            } else {
                deviceInfo = null;
            }
            onAvailableStateChanged(deviceInfo);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements DeviceStateChangedCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Writes 1 and then the DeviceInfo, or 0 for null, matching the flag onTransact reads.
             */
            public void onAvailableStateChanged(DeviceInfo profile) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (profile != null) {
                        _data.writeInt(1);
                        profile.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call that waits for the reply.
                    this.mRemote.transact(Stub.TRANSACTION_onAvailableStateChanged, _data, _reply, 0);
                    // Rethrows an exception written by the receiver; a normal reply carries no
                    // data.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool and are returned in finally, even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onAppendValueChanged(String json) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(json);
                    this.mRemote.transact(Stub.TRANSACTION_onAppendValueChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
