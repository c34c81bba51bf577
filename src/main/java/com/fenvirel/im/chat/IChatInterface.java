/*
 * Defines the calls the UI process makes into the messaging service and marshals them over Binder.
 * The service extends Stub, whose onTransact decodes each Parcel by transaction code and invokes
 * the abstract method; the UI gets a Proxy from asInterface that encodes the arguments in the same
 * order. Unlike the callback interface, every call here is synchronous: the Proxy waits for a
 * reply Parcel, the Stub writes a no-exception marker after the method returns, and readException
 * consumes that marker or turns a recorded error back into an exception. Callback arguments travel
 * as binders, so the service receives objects it can later call into the UI process through.
 */
package com.fenvirel.im.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.fenvirel.im.table.SlothMsg;

/**
 * Binder interface of CoreService (":remote" process) for the UI process: send messages,
 * set the callbacks, sync the current conversation and settings, reconnect.
 * Written by hand in the form the aidl tool generates (the .aidl file is not in the sources).
 */
public interface IChatInterface extends IInterface {

    /**
     * The callback crosses as a binder. Passing null sends a null binder, which asInterface on the
     * service side turns back into null.
     */
    public void setChatCallBack(IChatCallBack callback) throws RemoteException;

    public void sendChatMsg(SlothMsg msg) throws RemoteException;

    public void sendCustomMessage(String data) throws RemoteException;

    public void sendJsonMsg(String data) throws RemoteException;

    /**
     * Unlike sendChatMsg, this carries a per-call callback binder along with the message, written
     * after the message data.
     */
    public void sendSyncMsg(SlothMsg msg, IMsgCallBack callBack) throws RemoteException;

    /**
     * LoginData travels as a parcelable behind a presence flag, and the callback binder follows it
     * in the same Parcel.
     */
    public void setLoginCallBack(LoginData data, LoginCallBack callBack) throws RemoteException;

    public void setWSConnectionCallBack(IWsConnectCallBack callBack) throws RemoteException;

    /**
     * Both ids travel as longs, convId first; the Stub reads them in that order, so swapping the
     * order on one side would silently exchange the two values.
     */
    public void syncConvId(long convId, long subId) throws RemoteException;

    /**
     * The int type is written before the string value, and the Stub reads them in that order.
     */
    public void syncServiceItem(int syncType, String syncValue) throws RemoteException;

    public void syncTopicUuid(String uuid) throws RemoteException;

    public void triggerReconnect() throws RemoteException;

    public void cancelSlothMsg(String uniqueId) throws RemoteException;

    public void setLanguage(int languageType) throws RemoteException;

    public void setPushChannelBean(PushChannelBean pushChannelBean) throws RemoteException;

    /**
     * The service side subclasses this and hands it out as its binder. attachInterface in the
     * constructor lets a caller in the same process get this object back directly from
     * asInterface, with no Parcel involved.
     */
    public static abstract class Stub extends Binder implements IChatInterface {
        /**
         * The interface token that every Proxy call writes first and every Stub case checks with
         * enforceInterface; both sides must use the identical string or every call fails that
         * check.
         */
        private static final String DESCRIPTOR = "com.fenvirel.im.chat.IChatInterface";
        /**
         * setChatCallBack is FIRST_CALL_TRANSACTION + 0 = 1 and setPushChannelBean is 1 + 13 = 14.
         * The Proxy and the Stub must share this numbering, so a new call has to take the next
         * unused offset at the end, or existing codes shift under a process built with the old
         * table.
         */
        static final int TRANSACTION_setChatCallBack = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_sendChatMsg = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendCustomMessage = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_sendJsonMsg = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_sendSyncMsg = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setLoginCallBack = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setWSConnectionCallBack = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_syncConvId = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_syncServiceItem = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_syncTopicUuid = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_triggerReconnect = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_cancelSlothMsg = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setLanguage = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_setPushChannelBean = (IBinder.FIRST_CALL_TRANSACTION + 13);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local Stub when the service runs in the caller's
         * process. Otherwise it returns a Proxy, so the caller uses the same interface in both
         * cases.
         */
        public static IChatInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IChatInterface))) {
                return ((IChatInterface) iin);
            }
            return new IChatInterface.Stub.Proxy(obj);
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
                case TRANSACTION_setChatCallBack: {
                    // Throws SecurityException if the Parcel does not start with this interface's
                    // token, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Wraps the incoming binder so the service can call back across processes; a
                    // null binder yields a null callback.
                    IChatCallBack _callback = IChatCallBack.Stub.asInterface(data.readStrongBinder());
                    this.setChatCallBack(_callback);
                    // The marker is written only after the method returns normally; the Proxy's
                    // readException reads it before returning to the caller.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendChatMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    SlothMsg _msg;
                    // A zero flag means the caller passed null, so no SlothMsg data follows and
                    // the method receives null.
                    if ((0 != data.readInt())) {
                        _msg = SlothMsg.CREATOR.createFromParcel(data);
                    } else {
                        _msg = null;
                    }
                    this.sendChatMsg(_msg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendCustomMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _data = data.readString();
                    this.sendCustomMessage(_data);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendJsonMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    String _data = data.readString();
                    this.sendJsonMsg(_data);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendSyncMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    SlothMsg _msg;
                    if ((0 != data.readInt())) {
                        _msg = SlothMsg.CREATOR.createFromParcel(data);
                    } else {
                        _msg = null;
                    }
                    // The callback binder is read after the message data, the same order the Proxy
                    // writes them in; reading it first would misparse the whole Parcel.
                    IMsgCallBack _callBack = IMsgCallBack.Stub.asInterface(data.readStrongBinder());
                    this.sendSyncMsg(_msg, _callBack);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLoginCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    LoginData _data;
                    if ((0 != data.readInt())) {
                        // LoginData is rebuilt through its CREATOR only when the flag says it was
                        // written.
                        _data = LoginData.CREATOR.createFromParcel(data);
                    } else {
                        _data = null;
                    }
                    LoginCallBack _callBack = LoginCallBack.Stub.asInterface(data.readStrongBinder());
                    this.setLoginCallBack(_data, _callBack);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setWSConnectionCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    IWsConnectCallBack _callBack = IWsConnectCallBack.Stub.asInterface(data.readStrongBinder());
                    this.setWSConnectionCallBack(_callBack);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_syncConvId: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads convId, then subId, mirroring the two writeLong calls in the Proxy.
                    long _convId = data.readLong();
                    long _subId = data.readLong();
                    this.syncConvId(_convId, _subId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_syncServiceItem: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int comes off the Parcel before the string, matching the Proxy's write
                    // order.
                    int _syncType = data.readInt();
                    String _syncValue = data.readString();
                    this.syncServiceItem(_syncType, _syncValue);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_syncTopicUuid: {
                    data.enforceInterface(DESCRIPTOR);
                    String _uuid = data.readString();
                    this.syncTopicUuid(_uuid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_triggerReconnect: {
                    // triggerReconnect takes no arguments, so only the token is checked before the
                    // call.
                    data.enforceInterface(DESCRIPTOR);

                    this.triggerReconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelSlothMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null uniqueId written with writeString comes back as null here, with no
                    // separate flag.
                    String _uniqueId = data.readString();
                    this.cancelSlothMsg(_uniqueId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLanguage: {
                    data.enforceInterface(DESCRIPTOR);
                    int _languageType = data.readInt();
                    this.setLanguage(_languageType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPushChannelBean: {
                    data.enforceInterface(DESCRIPTOR);
                    PushChannelBean _pushChannelBean;
                    // A zero flag means no PushChannelBean data follows and the method receives
                    // null.
                    if ((0 != data.readInt())) {
                        _pushChannelBean = PushChannelBean.CREATOR.createFromParcel(data);
                    } else {
                        _pushChannelBean = null;
                    }
                    this.setPushChannelBean(_pushChannelBean);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling, which returns false for codes
            // it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side, used when the service lives in another process. It holds the remote binder
         * and turns each method into a blocking transaction.
         */
        private static class Proxy implements IChatInterface {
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
            public void setChatCallBack(IChatCallBack callback) throws RemoteException {
                // Unlike the one-way callbacks, each call obtains a reply Parcel as well. Both
                // Parcels return to the pool in the finally block, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder rather than the object; the service side wraps
                    // it again with asInterface.
                    _data.writeStrongBinder(((((callback != null)) ? (callback.asBinder()) : (null))));
                    // Flag 0 makes the call synchronous, so the calling thread is held until the
                    // service method has finished running.
                    mRemote.transact(Stub.TRANSACTION_setChatCallBack, _data, _reply, 0);
                    // Rethrows an exception the service side recorded in the reply; otherwise it
                    // only consumes the no-exception marker written by the Stub.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendChatMsg(SlothMsg msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the message, or only 0 for null; the Stub branches on this
                    // flag before reading any SlothMsg data.
                    if ((msg != null)) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_sendChatMsg, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendCustomMessage(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_sendCustomMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendJsonMsg(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_sendJsonMsg, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendSyncMsg(SlothMsg msg, IMsgCallBack callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((msg != null)) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The callback binder is written after the message, the order the Stub reads
                    // them in.
                    _data.writeStrongBinder(((((callBack != null)) ? (callBack.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_sendSyncMsg, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLoginCallBack(LoginData data, LoginCallBack callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // As with the message calls, the binder follows the parcelable, and a null
                    // callback becomes a null binder.
                    _data.writeStrongBinder(((((callBack != null)) ? (callBack.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_setLoginCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setWSConnectionCallBack(IWsConnectCallBack callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((((callBack != null)) ? (callBack.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_setWSConnectionCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void syncConvId(long convId, long subId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // convId goes first and subId second, the order the Stub reads them in.
                    _data.writeLong(convId);
                    _data.writeLong(subId);
                    mRemote.transact(Stub.TRANSACTION_syncConvId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void syncServiceItem(int syncType, String syncValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The type is written before the value, matching the Stub's reads.
                    _data.writeInt(syncType);
                    _data.writeString(syncValue);
                    mRemote.transact(Stub.TRANSACTION_syncServiceItem, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void syncTopicUuid(String uuid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uuid);
                    mRemote.transact(Stub.TRANSACTION_syncTopicUuid, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void triggerReconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // No arguments follow the token; the transaction still waits for the service
                    // to finish triggerReconnect.
                    _data.writeInterfaceToken(DESCRIPTOR);

                    mRemote.transact(Stub.TRANSACTION_triggerReconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelSlothMsg(String uniqueId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Strings need no presence flag, because writeString records null itself.
                    _data.writeString(uniqueId);
                    mRemote.transact(Stub.TRANSACTION_cancelSlothMsg, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLanguage(int languageType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(languageType);
                    mRemote.transact(Stub.TRANSACTION_setLanguage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPushChannelBean(PushChannelBean pushChannelBean) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same presence-flag encoding as the other parcelable arguments, so a null
                    // bean reaches the service as null.
                    if ((pushChannelBean != null)) {
                        _data.writeInt(1);
                        pushChannelBean.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setPushChannelBean, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
