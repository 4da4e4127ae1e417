/*
 * Wraps a binder for the location listener, passing it with its descriptor to BinderProxy. The
 * descriptor must match the one the stub queries with.
 */
package app.location.parcel;

import android.os.IBinder;

import app.location.binder.BinderProxy;

public final class LocationListenerProxy extends BinderProxy implements LocationListener {
    public LocationListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.ILocationListener");
    }
}
