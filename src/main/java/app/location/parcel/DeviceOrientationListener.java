/*
 * Binder interface with no methods, shared by the orientation listener stub and proxy.
 */
package app.location.parcel;

import android.os.IInterface;

public interface DeviceOrientationListener extends IInterface {
}
