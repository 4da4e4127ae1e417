/*
 * Handles the two delayed messages used by ClientSupervisorImpl on the main looper, each carrying
 * a ServiceConfig as its object. Message 0 tears down a binding that has stayed without callbacks.
 * Message 1 turns a bind that is still pending into a disconnect, using the same
 * onServiceDisconnected path that the system uses. Both take the supervisor's connections lock, so
 * they cannot interleave with bind or unbind.
 */
package app.connection;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class SupervisorHandlerCallback implements Handler.Callback {
    public final ClientSupervisorImpl supervisor;

    public SupervisorHandlerCallback (ClientSupervisorImpl supervisor) {
        this.supervisor = supervisor;
    }

    @Override
    public final boolean handleMessage (Message msg) {
        switch (msg.what) {
            case 0:
                // Delayed unbind once no connections remain
                synchronized (ClientSupervisorImpl.getConnections(supervisor)) {
                    ClientSupervisor.ServiceConfig config = (ClientSupervisor.ServiceConfig) msg.obj;
                    ServiceConnectionState connection = ClientSupervisorImpl.getConnections(supervisor).get(config);
                    // Emptiness is rechecked because a bind during the 5-second delay may have
                    // added a callback; in that case the binding stays.
                    if (connection != null && connection.hasNoConnections()) {
                        if (connection.isBound()) {
                            connection.unbindService2("GmsClientSupervisor");
                        }
                        // The entry is removed even when the bind had failed, so the next bind for
                        // this config creates a fresh state.
                        ClientSupervisorImpl.getConnections(supervisor).remove(config);
                    }
                    return true;
                }
            case 1:
                // Bind timeout while still waiting for the connection
                synchronized (ClientSupervisorImpl.getConnections(supervisor)) {
                    ClientSupervisor.ServiceConfig config = (ClientSupervisor.ServiceConfig) msg.obj;
                    ServiceConnectionState connection = ClientSupervisorImpl.getConnections(supervisor).get(config);
                    // Only a bind that is still in state 3 times out. A connect or disconnect that
                    // has arrived already changed the state and cancelled this message.
                    if (connection != null && connection.getState() == 3) {
                        String configString = String.valueOf(config);
                        StringBuilder sb = new StringBuilder(47 + configString.length());
                        sb.append("Timeout waiting for ServiceConnection callback ");
                        sb.append(configString);
                        // A new Exception is passed only so the log entry carries a stack trace.
                        Exception exception = new Exception();
                        Log.e("GmsClientSupervisor", sb.toString(), exception);
                        // A component name is still needed for the callbacks: the cached one is
                        // used first, then the config's, and finally the config's package with the
                        // class name "unknown".
                        ComponentName componentName = connection.getComponentName();
                        if (componentName == null) {
                            componentName = config.getComponentName();
                        }
                        if (componentName == null) {
                            String packageName = config.getPackageName();
                            Preconditions.checkNotNull(packageName);
                            componentName = new ComponentName(packageName, "unknown");
                        }
                        // Reuses the normal disconnect path: every registered callback is
                        // notified, and the state becomes 2, so a later bind calls startBind
                        // again.
                        connection.onServiceDisconnected(componentName);
                    }
                    return true;
                }
            default:
                // Returning false lets the Handler pass unknown messages to its own handleMessage.
                return false;
        }
    }
}
