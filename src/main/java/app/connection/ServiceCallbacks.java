/*
 * Binder interface through which a service reports connection results back to the client.
 * ServiceCallbacksStub is the receiving side: it maps transaction code 1 to onPostInitComplete, 2
 * to onBundleReceived and 3 to onBinderReceived, reading the arguments in the sender's order, and
 * acknowledges each handled call with a no-exception reply.
 */
package app.connection;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import androidx.annotation.RecentlyNonNull;

import ipc.ParcelHelper;
import app.ipc.RemoteStub;

import com.google.android.gms.common.internal.zzc;

/**
 * Callbacks when a service connects.
 */
public interface ServiceCallbacks extends IInterface {
    /**
     * Receives an int result, a service binder and an extra Bundle, read in that order for code 1.
     */
    public abstract void onPostInitComplete (int connectionResult, @RecentlyNonNull IBinder binder, @RecentlyNonNull Bundle extraResult);

    /**
     * Receives a status, a binder and a zzc parcelable, read in that order for code 3.
     */
    public abstract void onBinderReceived (int status, IBinder binder, zzc connectionInfo);

    void onBundleReceived (int status, @RecentlyNonNull Bundle extraData);

    /**
     * Binder stub that dispatches incoming transactions to the callbacks.
     */
    public abstract class ServiceCallbacksStub extends RemoteStub implements ServiceCallbacks {
        public ServiceCallbacksStub () {
            super("com.google.android.gms.common.internal.IGmsCallbacks");
        }

        @Override
        public final boolean dispatchTransaction (int code, Parcel data, Parcel reply, int flags) {
            switch (code) {
                case 1:
                    // Arguments are evaluated left to right, which matches the order in which the
                    // sender wrote the int, the binder and the Bundle.
                    onPostInitComplete(data.readInt(), data.readStrongBinder(), ParcelHelper.readParcelable(data, Bundle.CREATOR));
                    break;
                case 2:
                    onBundleReceived(data.readInt(), ParcelHelper.readParcelable(data, Bundle.CREATOR));
                    break;
                case 3:
                    onBinderReceived(data.readInt(), data.readStrongBinder(), ParcelHelper.readParcelable(data, zzc.CREATOR));
                    break;
                default:
                    // An unknown code returns before writing a reply, so the binder base class
                    // sees the transaction as unhandled.
                    return false;
            }

            reply.writeNoException();
            return true;
        }
    }
}
