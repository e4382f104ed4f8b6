/*
 * Defines the Binder contract the audio service uses to tell clients that recording toward an IP
 * address has started or stopped, with the same stub and proxy pattern as IAudioService. A client
 * subclasses IntercomCallbackStub and implements onStart and onStop; its onTransact checks the
 * descriptor token, reads the address and calls the matching method. The service reaches it
 * through a proxy from asInterface, whose methods pack the address, send a blocking transaction
 * and rethrow any exception from the reply.
 */
package com.belvonix.nolohome.audio.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IntercomCallback extends IInterface {

    void onStart(String ip) throws RemoteException;

    void onStop(String ip) throws RemoteException;

    abstract class IntercomCallbackStub extends Binder implements IntercomCallback {
        /**
         * These codes only need to be unique within this descriptor; they overlap IAudioService's
         * codes without conflict because each binder dispatches through its own onTransact.
         */
        static final int TRANSACTION_onStart = 1;
        static final int TRANSACTION_onStop = 2;

        public IntercomCallbackStub(){
            this.attachInterface(this, "com.belvonix.nolohome.audio.service.IIntercomCallback");
        }

        /**
         * Returns null for null and the local stub when the callback lives in this process;
         * otherwise each call wraps the binder in a fresh proxy, so one binder can yield distinct
         * proxy objects.
         */
        public static IntercomCallback asInterface(IBinder binder){
            if (binder == null){
                return null;
            }

            IInterface iInterface = binder.queryLocalInterface("com.belvonix.nolohome.audio.service.IIntercomCallback");

            if(iInterface != null && iInterface instanceof IntercomCallback){
                return (IntercomCallback)iInterface;
            }else{
                return new IntercomCallbackProxy(binder);
            }
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code){
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.belvonix.nolohome.audio.service.IIntercomCallback");
                    return true;
                }
                case TRANSACTION_onStart: {
                     // A token mismatch throws SecurityException before the address is read.
                     data.enforceInterface("com.belvonix.nolohome.audio.service.IIntercomCallback");
                     String ip = data.readString();
                     this.onStart(ip);
                     reply.writeNoException();
                     return true;
                }
                case TRANSACTION_onStop:{
                    data.enforceInterface("com.belvonix.nolohome.audio.service.IIntercomCallback");
                    String ip = data.readString();
                    this.onStop(ip);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }


        @Override
        public IBinder asBinder() {
            return this;
        }


        private static class IntercomCallbackProxy implements IntercomCallback{

            private IBinder remote;

            IntercomCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onStart(String ip) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.belvonix.nolohome.audio.service.IIntercomCallback");
                    data.writeString(ip);
                    // Flag 0 blocks the calling thread until the client's onStart returns, so a
                    // slow listener holds up the service's broadcast loop.
                    remote.transact(IntercomCallbackStub.TRANSACTION_onStart, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels are recycled on every path, including when the client process has
                    // died and transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onStop(String ip) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.belvonix.nolohome.audio.service.IIntercomCallback");
                    data.writeString(ip);
                    remote.transact(IntercomCallbackStub.TRANSACTION_onStop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
