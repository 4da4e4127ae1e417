/*
 * Turns an IBinder into a LocationCallback. It returns null for null, the attached local object
 * when there is one, and otherwise a new proxy.
 */
package app.location.parcel;

import android.os.IBinder;
import android.os.IInterface;

import app.location.binder.BinderStub;

public abstract class LocationCallbackStub extends BinderStub implements LocationCallback {
    public static LocationCallback asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A non-null result comes only from a local object attached under this descriptor; a
        // remote binder falls through to the proxy.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.ILocationCallback");
        if (queryLocalInterface instanceof LocationCallback) {
            return (LocationCallback) queryLocalInterface;
        }
        return new LocationCallbackProxy(iBinder);
    }
}
