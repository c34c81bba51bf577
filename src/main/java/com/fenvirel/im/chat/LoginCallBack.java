package com.fenvirel.im.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for login results. Transaction codes 1 and 2, and the argument order, must match
 * between Stub.onTransact and Proxy, or calls land on the wrong method.
 */
public interface LoginCallBack extends IInterface {
    String DESCRIPTOR = "com.fenvirel.im.chat.LoginCallBack";

    void onLoginFailed() throws RemoteException;

    void onLoginSucceed(int i) throws RemoteException;

    /**
     * No-op implementation. asBinder is null, so it cannot be sent across processes.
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
        public void onLoginSucceed(int i) throws RemoteException {
        }
    }

    public static abstract class Stub extends Binder implements LoginCallBack {
        static final int TRANSACTION_onLoginFailed = 1;
        static final int TRANSACTION_onLoginSucceed = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in the same process hands back the local object
         * directly; any other binder is wrapped in a Proxy that marshals calls.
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
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Only codes in the user transaction range (1 to 0xFFFFFF) must begin with the
            // interface token; system codes skip this check.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            // This is IBinder.INTERFACE_TRANSACTION. It is answered with the descriptor and is not
            // dispatched to a method.
            if (i == 1598968902) {
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
            switch (i) {
                case 1:
                    onLoginFailed();
                    parcel2.writeNoException();
                    break;
                case 2:
                    onLoginSucceed(parcel.readInt());
                    parcel2.writeNoException();
                    break;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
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
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flag 0 makes the call synchronous. readException then rethrows any exception
                    // the remote side recorded.
                    this.mRemote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onLoginSucceed(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // This int is written after the token because onTransact reads it right after
                    // enforceInterface.
                    obtain.writeInt(i);
                    this.mRemote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
