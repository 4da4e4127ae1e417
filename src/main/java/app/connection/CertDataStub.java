/*
 * Serving-side binder base for CertData. Subclasses supply the two methods, and
 * dispatchTransaction maps code 1 to getWrappedCertificate and code 2 to getCertificateHash,
 * writing each result after the no-exception marker. asInterface is the calling-side entry point:
 * it returns a local implementation when one exists and otherwise wraps the binder in
 * CertDataProxy.
 */
package app.connection;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.ipc.RemoteStub;
import wrapper.ObjectWrapper;

/**
 * Binder stub for the ICertData interface.
 */
public abstract class CertDataStub extends RemoteStub implements CertData {
    public CertDataStub () {
        super("com.google.android.gms.common.internal.ICertData");
    }

    public static CertData asInterface (IBinder binder) {
        if (binder == null) {
            return null;
        }

        // A same-process CertData is used directly, so no transaction is made.
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
        if (iInterface instanceof CertData) {
            return (CertData) iInterface;
        }

        return new CertDataProxy(binder);
    }

    @Override
    public final boolean dispatchTransaction (int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                ObjectWrapper certData = getWrappedCertificate();
                reply.writeNoException();
                // Code 1 writes the result as a strong binder, matching what the proxy reads,
                // so both sides agree on the wire format.
                reply.writeStrongBinder(certData == null ? null : certData.asBinder());
                return true;
            case 2:
                int certHash = getCertificateHash();
                reply.writeNoException();
                reply.writeInt(certHash);
                return true;
            default:
                // Returning false for an unknown code tells the binder base class that the
                // transaction was not handled here.
                return false;
        }
    }
}
