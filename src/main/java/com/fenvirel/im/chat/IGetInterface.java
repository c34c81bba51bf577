/*
 * Binder IPC contract through which a client hands a service SlothGet requests and an
 * IGetCallBack, and cancels a request by its local id string. Stub.asInterface gives callers
 * either the in-process Stub or a Proxy. The Proxy writes the interface token and arguments into a
 * Parcel and sends a one-way transaction. On the service side, Stub.onTransact checks the token,
 * reads the arguments back in the same order and routes them to the abstract methods. _Parcel
 * supplies the null-marker layout both sides use for SlothGet.
 */
package com.fenvirel.im.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IGetInterface extends IInterface {
    /**
     * Interface token that every Proxy call writes and onTransact checks. Both processes must hold
     * the same string, or enforceInterface rejects the call.
     */
    public String DESCRIPTOR = "com.fenvirel.im.chat.IGetInterface";

    /**
     * 发送要获取的消息
     *
     * @param slothGet     要获取的消息
     * @param iGetCallBack callback
     */
    public void sendMsgToGetService(SlothGet slothGet, IGetCallBack iGetCallBack) throws RemoteException;

    /**
     * 通知服务发送获取的消息
     */
    public void sendGetMsg(SlothGet slothGet) throws RemoteException;

    /**
     * 设置回调
     */
    public void setGetCallBack(IGetCallBack iGetCallBack) throws RemoteException;

    /**
     * 取消以获取的消息
     */
    public void cancelGetMsg(String localId) throws RemoteException;

    /**
     * Helpers shared by Proxy and Stub so a nullable Parcelable is written and read with one
     * layout: an int presence marker, then the object's own fields only when the marker is 1.
     */
    public static class _Parcel extends Object {

        private static <T extends Parcelable> void writeTypedObject(
                Parcel parcel, T t, int i) {
            // Writing 0 for null lets readTypedObject return null instead of asking the creator to
            // read fields that were never written.
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, i);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * Must consume the parcel in exactly the order writeTypedObject wrote it. Any non-zero
         * marker is taken as present.
         */
        private static <T> T readTypedObject(
                Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }
    }

    static abstract class Stub extends Binder implements IGetInterface {

        /**
         * These codes are each method's identity on the wire: Proxy sends them and onTransact
         * switches on them, so renumbering only one side routes calls to the wrong method.
         */
        static final int TRANSACTION_sendMsgToGetService = 1;
        static final int TRANSACTION_sendGetMsg = 2;
        static final int TRANSACTION_setGetCallBack = 3;
        static final int TRANSACTION_cancelGetMsg = 4;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface find it
         * when client and service share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. For a binder in this process it returns the Stub itself,
         * so calls stay plain Java calls. Any other binder is wrapped in a Proxy that parcels each
         * call.
         */
        public static IGetInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IGetInterface))) {
                return ((IGetInterface) iin);
            }
            return new IGetInterface.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int
                flags) throws RemoteException {
            // Only ordinary call codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION arrive without one and must skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= 0xffffff) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendMsgToGetService: {
                    SlothGet slothGet;
                    slothGet = _Parcel.readTypedObject(data,
                            SlothGet.CREATOR);
                    IGetCallBack iGetCallBack;
                    // A null binder yields a null callback, which is handed to sendMsgToGetService
                    // as it is.
                    iGetCallBack = IGetCallBack.Stub.asInterface(data.readStrongBinder());
                    this.sendMsgToGetService(slothGet, iGetCallBack);
                    break;
                }
                case TRANSACTION_sendGetMsg: {
                    SlothGet slothGet;
                    slothGet = _Parcel.readTypedObject(data,
                            SlothGet.CREATOR);
                    this.sendGetMsg(slothGet);
                    break;
                }
                case TRANSACTION_setGetCallBack: {
                    IGetCallBack slothGet;
                    slothGet = IGetCallBack.Stub.asInterface(data.readStrongBinder());
                    this.setGetCallBack(slothGet);
                    break;
                }
                case TRANSACTION_cancelGetMsg: {
                    String localId;
                    localId = data.readString();
                    this.cancelGetMsg(localId);
                    break;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
            // Nothing is written to reply because every Proxy call is one-way and sends no reply
            // parcel.
            return true;
        }

        private static class Proxy implements IGetInterface {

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
            public void sendMsgToGetService(SlothGet slothGet, IGetCallBack
                    iGetCallBack) throws RemoteException {
                // The parcel comes from the pool and is returned in finally, so it is recycled
                // even when transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(
                            _data, slothGet, 0);
                    // Sends the callback as a binder so the service can call back into this
                    // process. The write order (token, SlothGet, callback) must match the order in
                    // which onTransact reads.
                    _data.writeStrongInterface(iGetCallBack);
                    // FLAG_ONEWAY makes transact return without waiting for the service, so
                    // exceptions thrown by the service implementation never reach this caller.
                    this.mRemote.transact(Stub.TRANSACTION_sendMsgToGetService, _data, null, Binder
                            .FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendGetMsg(SlothGet slothGet) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(
                            _data, slothGet, 0);
                    this.mRemote.transact(Stub.TRANSACTION_sendGetMsg, _data, null, Binder
                            .FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setGetCallBack(IGetCallBack iGetCallBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(iGetCallBack);
                    this.mRemote.transact(Stub.TRANSACTION_setGetCallBack, _data, null, Binder
                            .FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void cancelGetMsg(String localId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(localId);
                    this.mRemote.transact(Stub.TRANSACTION_cancelGetMsg, _data, null, Binder
                            .FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

     /**
      * No-op implementation: every call is ignored and asBinder returns null, so there is no
      * binder to send to another process.
      */
     class Default implements IGetInterface {
        @Override
        public void sendMsgToGetService(SlothGet slothGet, IGetCallBack
                iGetCallBack) throws RemoteException {

        }

        @Override
        public void sendGetMsg(SlothGet slothGet) throws RemoteException {
        
        }

        @Override
        public void setGetCallBack(IGetCallBack iGetCallBack) throws RemoteException {
        
        }

        @Override
        public void cancelGetMsg(String localId) throws RemoteException {
        
        }

        @Override
        public IBinder asBinder() {
                return null;
        }    
    }
}
