/*
 * Binder callback through which a remote side reports a message's outcome as an int status, a long
 * id and two strings, arrives and localId. A Proxy packs the four values after the interface token
 * and sends them one-way. Stub.onTransact verifies the token, reads the values back in the same
 * order and calls the implementer's onMsgFinished. Default ignores the call.
 */
package com.fenvirel.im.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMsgCallBack extends IInterface {
    public static String DESCRIPTOR = "com.fenvirel.im.chat.IMsgCallBack";

    public void onMsgFinished(int finished, long ghMsgId, String arrives, String localId) 
            throws RemoteException;

    static abstract class Stub extends Binder implements IMsgCallBack {
        /**
         * The only transaction code here; Proxy and onTransact must agree on it.
         */
        static final int TRANSACTION_onMsgFinished = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub for an in-process binder and otherwise wraps the binder in a
         * Proxy; a null binder gives null.
         */
        public static IMsgCallBack asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMsgCallBack))) {
                return ((IMsgCallBack) iin);
            }
            return new IMsgCallBack.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int
                flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= 0xffffff) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onMsgFinished: {
                    int finished;
                    // Reads must follow the Proxy's write order exactly (int, long, string,
                    // string), or later values are taken from the wrong bytes.
                    finished = data.readInt();
                    long ghMsgId;
                    ghMsgId = data.readLong();
                    String arrives;
                    arrives = data.readString();
                    String localId;
                    localId = data.readString();
                    this.onMsgFinished(finished, ghMsgId, arrives, localId);
                    break;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
            // No reply is written, since the Proxy calls one-way with no reply parcel.
            return true;
        }

        private static class Proxy implements IMsgCallBack {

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
            public void onMsgFinished(int finished, long ghMsgId, String arrives, String localId) 
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(finished);
                    _data.writeLong(ghMsgId);
                    _data.writeString(arrives);
                    _data.writeString(localId);
                    // One-way: the caller does not wait for onMsgFinished to run, and exceptions
                    // on the receiving side are not returned here.
                    this.mRemote.transact(Stub.TRANSACTION_onMsgFinished, _data, null, Binder
                            .FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

     /**
      * Do-nothing implementation whose asBinder gives no binder.
      */
     class Default implements IMsgCallBack {
        @Override
        public void onMsgFinished(int finished, long ghMsgId, String arrives, String localId) 
                throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
                return null;
        }
    }
}
