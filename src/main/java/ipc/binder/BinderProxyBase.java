package ipc.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderProxyBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected BinderProxyBase(IBinder binder, String str) {
        this.binder = binder;
        this.descriptor = str;
    }

    /**
     * Consumes the request parcel, which is recycled on every path. The reply goes to the caller,
     * who must recycle it. On a RuntimeException, including one that readException rethrows from
     * the remote side, the reply is recycled first.
     */
    protected final Parcel transact(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            // Flag 0 makes a synchronous call that waits for the reply.
            this.binder.transact(i, parcel, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * The interface token must be written first so the receiving stub's descriptor check passes.
     */
    protected final Parcel createRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }
}
