/*
 * Defines a Binder contract for starting and stopping recording toward an IP address, releasing
 * the service, and registering IntercomCallback listeners, in the same shape as AIDL-generated
 * code. AudioServiceStub is the receiving side: a service subclasses it, and onTransact checks
 * each incoming Parcel's interface token, reads the arguments, calls the matching abstract method
 * and writes a success reply. AudioServiceProxy is the calling side: each method writes the token
 * and arguments, sends them with the matching transaction code and rethrows any exception reported
 * in the reply. asInterface chooses between the two.
 */
package com.belvonix.nolohome.audio.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudioService extends IInterface {

    void startRecord(String ip) throws RemoteException;

    void stopRecord(String ip) throws RemoteException;

    void release() throws RemoteException;

    void registerCallback(IntercomCallback callback) throws RemoteException;

    void unregisterCallback(IntercomCallback callback) throws RemoteException;

    abstract class AudioServiceStub extends Binder implements IAudioService {
        /**
         * Proxy and stub must agree on every code, so renumbering one side alone sends calls to
         * the wrong method. The codes start at 1, Binder's FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_startRecord = 1;
        static final int TRANSACTION_stopRecord = 2;
        static final int TRANSACTION_release = 3;
        static final int TRANSACTION_registerCallback = 4;
        static final int TRANSACTION_unregisterCallback = 5;


        public AudioServiceStub(){
            // Registers this object under the descriptor so queryLocalInterface finds it; every
            // token write and enforceInterface call below must use the same string.
            this.attachInterface(this, "com.belvonix.nolohome.audio.service.INAudioService");
        }

        /**
         * Returns null for a null binder. A binder in this process yields the stub itself, so
         * calls become plain method calls with no Parcel copying; any other binder is wrapped in a
         * new proxy.
         */
        public static IAudioService asInterface(IBinder binder){
            if (binder == null){
                return null;
            }

            IInterface iInterface = binder.queryLocalInterface("com.belvonix.nolohome.audio.service.INAudioService");

            if(iInterface!=null && iInterface instanceof IAudioService){
                return (IAudioService)iInterface;
            }else{
                return new AudioServiceProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code){
                // Binder's descriptor query; answering with the same string lets remote code check
                // which interface this binder implements.
                case INTERFACE_TRANSACTION:{
                    reply.writeString("com.belvonix.nolohome.audio.service.INAudioService");
                    return true;
                }
                case TRANSACTION_startRecord:{
                    // enforceInterface throws SecurityException on a token mismatch, before any
                    // argument is read; arguments are then read in the order the proxy wrote them.
                    data.enforceInterface("com.belvonix.nolohome.audio.service.INAudioService");
                    String ip = data.readString();
                    this.startRecord(ip);
                    // Writes the success header that the proxy's readException reads back.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopRecord:{
                    data.enforceInterface("com.belvonix.nolohome.audio.service.INAudioService");
                    String ip = data.readString();
                    this.stopRecord(ip);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release:{
                    data.enforceInterface("com.belvonix.nolohome.audio.service.INAudioService");
                    this.release();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback:{
                    data.enforceInterface("com.belvonix.nolohome.audio.service.INAudioService");
                    // A null binder becomes a null callback; otherwise the caller's own stub
                    // object or a proxy comes back.
                    IntercomCallback callback = IntercomCallback.IntercomCallbackStub.asInterface(data.readStrongBinder());
                    this.registerCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback:{
                     data.enforceInterface("com.belvonix.nolohome.audio.service.INAudioService");
                     IntercomCallback callback = IntercomCallback.IntercomCallbackStub.asInterface(data.readStrongBinder());
                     this.unregisterCallback(callback);
                     reply.writeNoException();
                     return true;
                }
                default:
                    // Unknown codes go to Binder's default handling, which returns false for codes
                    // it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class AudioServiceProxy implements IAudioService {

            /**
             * Every call is sent through this binder, and asBinder returns it so the proxy can be
             * passed on in another Parcel.
             */
            private IBinder remote;

            AudioServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void startRecord(String ip) throws RemoteException {
                //创建两个包裹对象，一个用于传递输入，一个用于接收返回
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.belvonix.nolohome.audio.service.INAudioService");
                    data.writeString(ip);
                    // Flag 0 makes this a blocking two-way call that waits until the service has
                    // run startRecord and filled the reply.
                    remote.transact(TRANSACTION_startRecord, data, reply, 0);
                    // Rethrows in the caller any exception the service side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both Parcels return to the pool even when transact or readException throws,
                    // and must not be used afterward.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopRecord(String ip) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.belvonix.nolohome.audio.service.INAudioService");
                    data.writeString(ip);
                    remote.transact(TRANSACTION_stopRecord, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();


                try {
                    data.writeInterfaceToken("com.belvonix.nolohome.audio.service.INAudioService");
                    remote.transact(TRANSACTION_release, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(IntercomCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.belvonix.nolohome.audio.service.INAudioService");
                    // A null callback is sent as a null binder; asBinder lets a proxy pass on the
                    // original remote binder rather than wrapping it again.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IntercomCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.belvonix.nolohome.audio.service.INAudioService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
