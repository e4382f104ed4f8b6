/*
 * Carries headset menu events over Binder as a single call with one int. A receiver subclasses
 * Stub and implements onEventCallBack. A sender turns the IBinder it holds into an
 * IMenuEventListener with asInterface, which returns the Stub itself in the same process and a
 * Proxy otherwise. The Proxy writes the descriptor token and the int into a Parcel and transacts.
 * The Stub's onTransact checks the token, reads the int in the same order and calls
 * onEventCallBack.
 */
package com.belvonix.bean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for the headset's menu events (AIDL layout).
 */
public interface IMenuEventListener extends IInterface {

    void onEventCallBack(int type) throws RemoteException;

    abstract class Stub extends Binder implements IMenuEventListener {
        private static final String DESCRIPTOR = "com.belvonix.bean.IMenuEventListener";
        static final int TRANSACTION_onEventCallBack = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers the descriptor so queryLocalInterface on this binder returns this object,
            // which lets asInterface skip the Proxy inside one process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMenuEventListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMenuEventListener) {
                return (IMenuEventListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onEventCallBack) {
                // Throws SecurityException when the caller wrote a different interface token.
                data.enforceInterface(DESCRIPTOR);
                onEventCallBack(data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMenuEventListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEventCallBack(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    // Flags 0 makes the call synchronous: it waits for the reply, and
                    // readException rethrows any exception the receiver reported.
                    remote.transact(TRANSACTION_onEventCallBack, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
