/*
 * Turns an IBinder into a DeviceOrientationListener. It returns null for null, the local object
 * when one is attached, and otherwise a proxy.
 */
package app.location.parcel;

import android.os.IBinder;
import android.os.IInterface;

import app.location.binder.BinderStub;

public class DeviceOrientationListenerStub extends BinderStub implements DeviceOrientationListener {
    public static DeviceOrientationListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A match is found only when a local object was attached under this exact descriptor;
        // otherwise the remote path below is taken.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.IDeviceOrientationListener");
        if (queryLocalInterface instanceof DeviceOrientationListener) {
            return (DeviceOrientationListener) queryLocalInterface;
        }
        return new DeviceOrientationListenerProxy(iBinder);
    }
}
