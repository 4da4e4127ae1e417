/*
 * Wraps a binder for the orientation listener by passing it, with its interface descriptor, to
 * BinderProxy.
 */
package app.location.parcel;

import android.os.IBinder;

import app.location.binder.BinderProxy;

public final class DeviceOrientationListenerProxy extends BinderProxy implements DeviceOrientationListener {
    public DeviceOrientationListenerProxy(IBinder iBinder) {
        // This descriptor must match the one the stub queries with.
        super(iBinder, "com.google.android.gms.location.IDeviceOrientationListener");
    }
}
