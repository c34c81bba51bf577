/*
 * Binder callback for four connection events: up, down, login on another client, and still
 * connected. These calls are two-way. The Proxy sends a parcel holding only the token and blocks
 * until the receiving Stub has run the handler and written a no-exception marker. It then rethrows
 * any exception the reply carries. Stub.asInterface chooses between the local Stub and a Proxy,
 * and Default ignores every event.
 */
package com.fenvirel.im.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWsConnectCallBack extends IInterface {
    public static String DESCRIPTOR = "com.fenvirel.im.chat.IWsConnectCallBack";

    public void onConnectUp() throws RemoteException;
    public void onConnectDown() throws RemoteException;
    public void onLoginOnOtherClient() throws RemoteException;
    public void onStillConnected() throws RemoteException;

    static abstract class Stub extends Binder implements IWsConnectCallBack {
        /**
         * Codes do not follow declaration order (down is 1, up is 2). Only agreement between Proxy
         * and onTransact matters, so change both together.
         */
        static final int TRANSACTION_onConnectDown = 1;
        static final int TRANSACTION_onConnectUp = 2;
        static final int TRANSACTION_onLoginOnOtherClient = 3;
        static final int TRANSACTION_onStillConnected = 4;

        /**
         * Attaching under DESCRIPTOR lets asInterface return this object directly to callers in
         * the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a binder in this process gives its Stub, and any other binder
         * is wrapped in a Proxy.
         */
        public static IWsConnectCallBack asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IWsConnectCallBack))) {
                return ((IWsConnectCallBack) iin);
            }
            return new IWsConnectCallBack.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws
                RemoteException {
            // The token check applies only to ordinary call codes; system codes such as
            // INTERFACE_TRANSACTION carry no token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= 0xffffff) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onConnectUp: {
                    this.onConnectUp();
                    // Writes the success marker that the Proxy's readException consumes. Every
                    // case needs it, because the Proxy always reads a reply.
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onConnectDown: {
                    this.onConnectDown();
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onLoginOnOtherClient: {
                    this.onLoginOnOtherClient();
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onStillConnected: {
                    this.onStillConnected();
                    reply.writeNoException();
                    break;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
            // Returning true tells Binder the code was handled; unknown codes return whatever the
            // default handler gives.
            return true;
        }

        private static class Proxy implements IWsConnectCallBack {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onConnectUp() throws RemoteException {
                // Two pooled parcels are needed because this call waits for a reply. Both are
                // recycled in finally, even if transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call blocking: this thread waits until the receiver's
                    // onConnectUp has returned.
                    mRemote.transact(Stub.TRANSACTION_onConnectUp, data, reply, 0);
                    // Turns an exception marker in the reply back into an exception thrown in this
                    // process.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnectDown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same blocking pattern as onConnectUp, but with the down code.
                    mRemote.transact(Stub.TRANSACTION_onConnectDown, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onLoginOnOtherClient() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onLoginOnOtherClient, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStillConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onStillConnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

     /**
      * Ignores every event and has no binder, so it cannot be passed to another process.
      */
     class Default implements IWsConnectCallBack {
        @Override
        public void onConnectUp() throws RemoteException {

        }

        @Override
        public void onConnectDown() throws RemoteException {

        }

        @Override
        public void onLoginOnOtherClient() throws RemoteException {

        }

        @Override
        public void onStillConnected() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
                return null;
        }
    }
}
