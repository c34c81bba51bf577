/*
 * Base class for client-side binder proxies. A subclass gets a request parcel from
 * createRequestParcel with the descriptor already written, adds its arguments and passes the
 * parcel to transact with a method code. transact always recycles the request, and on success it
 * hands the reply back for the caller to read and recycle.
 */
package ipc.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderProxyBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected BinderProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    protected final Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make the call synchronous, so it waits for the reply.
            this.binder.transact(code, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply; these arrive as runtime
            // exceptions, which the catch below handles by recycling the reply first.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel createRequestParcel() {
        Parcel data = Parcel.obtain();
        // The interface token lets the receiving side check the descriptor before reading the
        // arguments.
        data.writeInterfaceToken(this.descriptor);
        return data;
    }
}
