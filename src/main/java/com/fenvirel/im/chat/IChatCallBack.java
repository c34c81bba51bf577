/*
 * Carries five one-way notifications between processes. The receiving side extends Stub, whose
 * onTransact reads each incoming Parcel by transaction code and calls the matching abstract
 * method. The sending side gets a Proxy from asInterface, which writes the arguments and fires the
 * transaction. Each parcelable argument travels as an int presence flag (1 or 0) followed by its
 * own writeToParcel data, and the Stub reads it back in the same order through the type's CREATOR.
 * Both sides must agree on the descriptor string and on every transaction code, since each
 * incoming call is checked against the first and switched on the second.
 */
package com.fenvirel.im.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.im.table.SlothMsg;

/**
 * Callback from CoreService to the UI process: new chat / room messages, delivery feedback,
 * asynchronous get messages and raw JSON (room signalling).
 * Written by hand in the form the aidl tool generates (the .aidl file is not in the sources).
 */
public interface IChatCallBack extends IInterface {

    public void onNewChatMsg(SlothMsg msg) throws RemoteException;

    public void onNewChatRoomMsg(RoomSlothMsg msg) throws RemoteException;

    public void onNewMsgFeedBack(SlothMsgFeedBack slothMsgFeedBack) throws RemoteException;

    public void onAsyncGetMsgRecv(SlothGet slothGet) throws RemoteException;

    public void onJsonMsg(String msg) throws RemoteException;

    /**
     * Subclass this in the process that should receive the notifications and hand it out as a
     * binder. The constructor registers this object under DESCRIPTOR, so a caller in the same
     * process gets it back from queryLocalInterface instead of a Proxy.
     */
    public static abstract class Stub extends Binder implements IChatCallBack {
        /**
         * The interface token that every Proxy call writes first and enforceInterface checks;
         * changing it on one side only makes every incoming call fail that check.
         */
        private static final String DESCRIPTOR = "com.fenvirel.im.chat.IChatCallBack";
        /**
         * Each code is FIRST_CALL_TRANSACTION (1) plus the method's position, so onNewChatMsg is 1
         * and onJsonMsg is 5. Reordering or inserting entries shifts the codes, so both processes
         * must be built from the same table.
         */
        static final int TRANSACTION_onNewChatMsg = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onNewChatRoomMsg = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onNewMsgFeedBack = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onAsyncGetMsgRecv = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onJsonMsg = (IBinder.FIRST_CALL_TRANSACTION + 4);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local Stub itself when the binder lives in this
         * process, so calls run directly without parcelling. Otherwise it returns a Proxy that
         * marshals each call.
         */
        public static IChatCallBack asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IChatCallBack))) {
                return ((IChatCallBack) iin);
            }
            return new IChatCallBack.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the token string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onNewChatMsg: {
                    // Checks that the sender wrote this interface's token first; a mismatch throws
                    // SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    SlothMsg _msg;
                    // A zero flag means the sender passed null, so no SlothMsg data follows and
                    // the implementation receives null.
                    if ((0 != data.readInt())) {
                        _msg = SlothMsg.CREATOR.createFromParcel(data);
                    } else {
                        _msg = null;
                    }
                    // No reply is written, because the Proxy sends these codes one-way with a null
                    // reply Parcel.
                    this.onNewChatMsg(_msg);
                    return true;
                }
                case TRANSACTION_onNewChatRoomMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    RoomSlothMsg _msg;
                    if ((0 != data.readInt())) {
                        _msg = RoomSlothMsg.CREATOR.createFromParcel(data);
                    } else {
                        _msg = null;
                    }
                    this.onNewChatRoomMsg(_msg);
                    return true;
                }
                case TRANSACTION_onNewMsgFeedBack: {
                    data.enforceInterface(DESCRIPTOR);
                    SlothMsgFeedBack _slothMsgFeedBack;
                    if ((0 != data.readInt())) {
                        _slothMsgFeedBack = SlothMsgFeedBack.CREATOR.createFromParcel(data);
                    } else {
                        _slothMsgFeedBack = null;
                    }
                    this.onNewMsgFeedBack(_slothMsgFeedBack);
                    return true;
                }
                case TRANSACTION_onAsyncGetMsgRecv: {
                    data.enforceInterface(DESCRIPTOR);
                    SlothGet _slothGet;
                    if ((0 != data.readInt())) {
                        _slothGet = SlothGet.CREATOR.createFromParcel(data);
                    } else {
                        _slothGet = null;
                    }
                    this.onAsyncGetMsgRecv(_slothGet);
                    return true;
                }
                case TRANSACTION_onJsonMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    // Strings carry no presence flag, because readString itself returns null when
                    // the sender wrote a null with writeString.
                    String _msg = data.readString();
                    this.onJsonMsg(_msg);
                    return true;
                }
            }
            // Codes this switch does not list go to Binder's default handling, which returns false
            // for codes it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side, used when the receiver lives in another process; it holds the remote binder
         * and turns each method call into a transaction.
         */
        private static class Proxy implements IChatCallBack {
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
            public void onNewChatMsg(SlothMsg msg) throws RemoteException {
                // Parcels come from a shared pool, so the finally block returns this one even when
                // transact throws RemoteException, for example because the receiving process died.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((msg != null)) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns once the transaction is handed to the driver, without
                    // waiting for the receiver to run onNewChatMsg. Exceptions the receiver throws
                    // therefore never reach this caller, and no reply Parcel is needed.
                    mRemote.transact(Stub.TRANSACTION_onNewChatMsg, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onNewChatRoomMsg(RoomSlothMsg msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((msg != null)) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onNewChatRoomMsg, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onNewMsgFeedBack(SlothMsgFeedBack slothMsgFeedBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((slothMsgFeedBack != null)) {
                        _data.writeInt(1);
                        slothMsgFeedBack.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onNewMsgFeedBack, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onAsyncGetMsgRecv(SlothGet slothGet) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((slothGet != null)) {
                        _data.writeInt(1);
                        slothGet.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onAsyncGetMsgRecv, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onJsonMsg(String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msg);
                    mRemote.transact(Stub.TRANSACTION_onJsonMsg, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
