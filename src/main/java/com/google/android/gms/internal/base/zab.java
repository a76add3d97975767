/*
 * Server-side binder stub base that registers itself under its descriptor and routes incoming
 * transactions to the subclass's a1 handler.
 */
package com.google.android.gms.internal.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zab extends Binder implements IInterface {
    protected zab(String interfaceDescriptor) {
        attachInterface(this, interfaceDescriptor);
    }

    public final boolean onTransact(int code, Parcel data, Parcel reply, int mode) throws RemoteException {
        // Codes above 16777215, the last user call code, go first to Binder's own handling. If
        // Binder declines them, they reach a1 without an interface check. Lower codes must carry
        // this interface's token, or enforceInterface throws.
        if (code > 16777215) {
            if (super.onTransact(code,data,reply,mode)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return a1(code,data,reply,mode);
    }

    protected abstract boolean a1(int code, Parcel data, Parcel reply, int mode);

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
