/*
 * Carries the two outcomes of one SlothGet request, the matching reply or a failure code, across a
 * Binder link. A caller gets an IGetCallBack from asInterface and calls it as if it were local. In
 * another process the Proxy writes each call into a Parcel, headed by the interface token, and
 * sends it one-way. On the receiving side, Stub.onTransact reads the fields back in the same order
 * and calls the implementation's method.
 */
package com.fenvirel.im.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of one SlothGet request: the matching reply, or the failure code.
 * Written by hand in the form the aidl tool generates (the .aidl file is not in the sources).
 */
public interface IGetCallBack extends IInterface {

    public void onSyncGetMsgRecv(SlothGet get) throws RemoteException;

    public void onSyncGetMsgSendFailed(int errorCode) throws RemoteException;

    public static abstract class Stub extends Binder implements IGetCallBack {
        private static final String DESCRIPTOR = "com.fenvirel.im.chat.IGetCallBack";
        /**
         * Proxy and onTransact both key on these codes, so the two must stay matched.
         */
        static final int TRANSACTION_onSyncGetMsgRecv = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onSyncGetMsgSendFailed = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGetCallBack asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns the object itself when the binder lives in this process, so calls then skip
            // parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IGetCallBack))) {
                return ((IGetCallBack) iin);
            }
            return new IGetCallBack.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSyncGetMsgRecv: {
                    // Checks the token that writeInterfaceToken put first; a mismatch throws
                    // SecurityException before any field is read.
                    data.enforceInterface(DESCRIPTOR);
                    SlothGet _get;
                    // A leading int marks presence: 0 means null, anything else means a SlothGet
                    // follows; Proxy writes 1 or 0 to match.
                    if ((0 != data.readInt())) {
                        _get = SlothGet.CREATOR.createFromParcel(data);
                    } else {
                        _get = null;
                    }
                    this.onSyncGetMsgRecv(_get);
                    return true;
                }
                case TRANSACTION_onSyncGetMsgSendFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    int _errorCode = data.readInt();
                    this.onSyncGetMsgSendFailed(_errorCode);
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGetCallBack {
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
            public void onSyncGetMsgRecv(SlothGet get) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((get != null)) {
                        _data.writeInt(1);
                        get.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so no
                    // reply parcel is passed and errors on the receiving side never reach this
                    // caller.
                    mRemote.transact(Stub.TRANSACTION_onSyncGetMsgRecv, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void onSyncGetMsgSendFailed(int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    mRemote.transact(Stub.TRANSACTION_onSyncGetMsgSendFailed, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
