/*
 * Declares a binder interface that yields a wrapped certificate and an integer certificate hash.
 */
package app.connection;

import android.os.IInterface;
import android.os.RemoteException;

import wrapper.ObjectWrapper;

public interface CertData extends IInterface {
    ObjectWrapper getWrappedCertificate () throws RemoteException;

    int getCertificateHash () throws RemoteException;
}
