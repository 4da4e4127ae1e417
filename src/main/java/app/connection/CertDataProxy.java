/*
 * Calling-side binder proxy for CertData: each method sends an empty request with its own
 * transaction code and reads the result from the reply, which CertDataStub writes in the same
 * format.
 */
package app.connection;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.ipc.RemoteProxy;
import wrapper.ObjectWrapper;

/**
 * Binder proxy for the ICertData interface.
 */
public final class CertDataProxy extends RemoteProxy implements CertData {
    public CertDataProxy (IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final ObjectWrapper getWrappedCertificate () throws RemoteException {
        // Code 1 must match the CertDataStub case that writes a strong binder.
        Parcel reply = transactAndRead(1, newRequestParcel());
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final int getCertificateHash () throws RemoteException {
        // Code 2 carries the hash as a single int, read straight after the reply's header.
        Parcel reply = transactAndRead(2, newRequestParcel());
        int result = reply.readInt();
        reply.recycle();
        return result;
    }
}
