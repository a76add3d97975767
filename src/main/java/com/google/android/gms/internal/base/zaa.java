/*
 * Client-side proxy base for a binder interface. a() starts a request parcel with the interface
 * token. Z, e0 and a1 then send it: Z makes a two-way call and returns the reply, e0 makes a
 * two-way call and discards the reply, and a1 makes a one-way call. All three recycle the request
 * parcel, so callers must not reuse it.
 */
package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zaa implements IInterface {

    private final IBinder b;
    private final String c;

    @Override
    public final IBinder asBinder() {
        return b;
    }

    protected zaa(IBinder binder, String descriptor) {
        this.b = binder;
        this.c = descriptor;
    }

    protected final Parcel a() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(c);
        return data;
    }

    /**
     * The caller owns the returned reply and must recycle it. A RuntimeException, including one
     * rethrown by readException from the remote side, recycles the reply here before propagating.
     */
    protected final Parcel Z(int transactionKey, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            b.transact(transactionKey, data, reply, 0);
            reply.readException();
        }  catch (RuntimeException re) {
            reply.recycle();
            throw re;
        } finally {
            data.recycle();
        }
        return reply;
    }

    protected final void a1(int transactionKey, Parcel data) {
        // RemoteException is passed on without being declared
        try {
            try {
                b.transact(transactionKey, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        } catch (Throwable t) {
            // rethrow$ throws t unchanged while typed as unchecked, so a RemoteException from
            // transact escapes a method that does not declare it.
            throw rethrow$(t);
        }
    }

    protected final void e0(int transactionKey, Parcel data) throws RemoteException{
        Parcel reply = Parcel.obtain();
        try {
            b.transact(transactionKey, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
