/*
 * Defines a Binder callback that reports whether a login failed or succeeded, and when it succeeds
 * passes an int version across processes. Stub is what the receiving side extends, and onTransact
 * turns incoming transaction codes back into method calls. Proxy is what the sending side holds;
 * it packs each call into a Parcel in the same order that onTransact reads it. asInterface picks
 * between the local object and a Proxy.
 */
package com.fenvirel.im.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LoginCallBack extends IInterface {
    String DESCRIPTOR = "com.fenvirel.im.chat.LoginCallBack";

    void onLoginFailed() throws RemoteException;

    void onLoginSucceed(int version) throws RemoteException;

    /**
     * A no-op implementation whose asBinder returns null, so it cannot be sent to another process.
     */
    public static class Default implements LoginCallBack {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onLoginFailed() throws RemoteException {
        }

        @Override
        public void onLoginSucceed(int version) throws RemoteException {
        }
    }

    public static abstract class Stub extends Binder implements LoginCallBack {
        /**
         * These codes must match on both ends; both sit within the first-call to last-call range,
         * so onTransact checks the interface token for them.
         */
        static final int TRANSACTION_onLoginFailed = 1;
        static final int TRANSACTION_onLoginSucceed = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local LoginCallBack when the binder lives in this process under DESCRIPTOR;
         * otherwise it wraps the binder in a Proxy. A null binder gives null.
         */
        public static LoginCallBack asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof LoginCallBack)) {
                return new Proxy(iBinder);
            }
            return (LoginCallBack) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // The token check makes sure the parcel was written for this interface before any
                // argument is read.
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onLoginFailed:
                    onLoginFailed();
                    reply.writeNoException();
                    break;
                case TRANSACTION_onLoginSucceed:
                    // Reads the single int that Proxy.onLoginSucceed writes after the interface
                    // token.
                    onLoginSucceed(data.readInt());
                    reply.writeNoException();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        private static class Proxy implements LoginCallBack {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void onLoginFailed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flag 0 makes a two-way call, so readException can rethrow any exception the
                    // remote side wrote into the reply.
                    this.mRemote.transact(Stub.TRANSACTION_onLoginFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLoginSucceed(int version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(version);
                    this.mRemote.transact(Stub.TRANSACTION_onLoginSucceed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
