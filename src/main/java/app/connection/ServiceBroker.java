/*
 * Declares a binder interface that takes a service request and answers through the given
 * callbacks.
 */
package app.connection;

import android.os.IInterface;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.GetServiceRequest;

public interface ServiceBroker extends IInterface {
    void getService (@RecentlyNonNull ServiceCallbacks callbacks, GetServiceRequest request);
}
