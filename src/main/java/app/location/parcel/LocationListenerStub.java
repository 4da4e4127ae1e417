/*
 * Turns an IBinder into a LocationListener. It returns null for null, the attached local object
 * when there is one, and otherwise a new proxy.
 */
package app.location.parcel;

import android.os.IBinder;
import android.os.IInterface;

import app.location.binder.BinderStub;

public abstract class LocationListenerStub extends BinderStub implements LocationListener {
    public static LocationListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A non-null result comes only from a local object attached under this descriptor; a
        // remote binder falls through to the proxy.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
        if (queryLocalInterface instanceof LocationListener) {
            return (LocationListener) queryLocalInterface;
        }
        return new LocationListenerProxy(iBinder);
    }
}
