/*
 * Shares one service binding per ServiceConfig among many ServiceConnection callbacks. bind and
 * unbind run under the lock of the connections map: bind creates or reuses a
 * ServiceConnectionState, and unbind removes a callback and, once none remain, posts a delayed
 * message 0. SupervisorHandlerCallback handles that message, and also message 1, the bind timeout
 * posted by ServiceConnectionState, on the main looper. The static getters give those two classes
 * access to this supervisor's fields.
 */
package app.connection;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import javax.annotation.concurrent.GuardedBy;

import ipc.IpcHandler;
import wakelock.WakeLockManager;

/**
 * A utility class for connecting or disconnecting with GmsService.
 */
public final class ClientSupervisorImpl extends ClientSupervisor {
    public final Context context;
    public final Handler handler;
    @GuardedBy("connectionStatus")
    public final HashMap<ServiceConfig, ServiceConnectionState> connections = new HashMap<>();
    public final WakeLockManager availability;
    public final long bindTimeoutMillis;
    public final long unbindDelayMillis;

    public ClientSupervisorImpl (Context context) {
        // Holding the application context keeps the caller's own context, which may be
        // short-lived, from being kept reachable by this supervisor.
        this.context = context.getApplicationContext();
        // Delayed unbind and bind-timeout messages run on the main thread through
        // SupervisorHandlerCallback.
        handler = new IpcHandler(context.getMainLooper(), new SupervisorHandlerCallback(this));
        availability = WakeLockManager.getInstance();
        // Delays are in milliseconds: unbind waits 5000 ms (5 seconds) after the last callback
        // leaves, and a bind may wait 300000 ms (5 minutes) for its connection callback.
        unbindDelayMillis = 5000;
        bindTimeoutMillis = 300000;
    }

    /**
     * These accessors are how ServiceConnectionState and SupervisorHandlerCallback reach this
     * supervisor's lock, handler, context, binder helper and timeout.
     */
    public static HashMap<ServiceConfig, ServiceConnectionState> getConnections (ClientSupervisorImpl supervisor) {
        return supervisor.connections;
    }

    public static Handler getHandler (ClientSupervisorImpl supervisor) {
        return supervisor.handler;
    }

    public static Context getContext (ClientSupervisorImpl supervisor) {
        return supervisor.context;
    }

    public static WakeLockManager getAvailability (ClientSupervisorImpl supervisor) {
        return supervisor.availability;
    }

    public static long getBindTimeoutMillis (ClientSupervisorImpl supervisor) {
        return supervisor.bindTimeoutMillis;
    }

    @Override
    public final boolean bind (ServiceConfig config, ServiceConnection serviceConnection, String tag) {
        Preconditions.checkNotNull(serviceConnection, "ServiceConnection must not be null");
        // All reads and writes of connection states here, in ServiceConnectionState and in the
        // handler callback synchronize on this map.
        synchronized (connections) {
            ServiceConnectionState connection = connections.get(config);
            if (connection == null) {
                // The first caller for a config registers its callback before binding, so the
                // onServiceConnected fan-out will include it.
                connection = new ServiceConnectionState(this, config);
                connection.putConnection(serviceConnection, serviceConnection, tag);
                connection.startBind(tag);
                connections.put(config, connection);
            } else {
                // Cancels a pending delayed unbind for this config, so a rebind within 5 seconds
                // reuses the live binding instead of tearing it down.
                handler.removeMessages(0, config);
                // The same callback object may not be registered twice for one config, so a second
                // bind with it throws.
                if (connection.hasConnection(serviceConnection)) {
                    String configString = String.valueOf(config);
                    StringBuilder sb = new StringBuilder(81 + configString.length());
                    sb.append("Trying to bind a GmsServiceConnection that was already connected before.  config=");
                    sb.append(configString);
                    throw new IllegalStateException(sb.toString());
                }

                connection.putConnection(serviceConnection, serviceConnection, tag);
                // In state 3, binding is still in progress, so the newly added callback just waits
                // for the shared onServiceConnected.
                switch (connection.getState()) {
                    case 1: // already connected
                        // The service is already up, so the new callback is served immediately
                        // from the cached component name and binder.
                        serviceConnection.onServiceConnected(connection.getComponentName(), connection.getBinder());
                        break;
                    case 2: // disconnected, bind again
                        connection.startBind(tag);
                        break;
                }
            }
            // Reports whether the most recent bind attempt for this config succeeded, not whether
            // the service has connected yet.
            return connection.isBound();
        }
    }

    @Override
    public final void unbind (ServiceConfig config, ServiceConnection serviceConnection, String tag) {
        Preconditions.checkNotNull(serviceConnection, "ServiceConnection must not be null");
        synchronized (connections) {
            ServiceConnectionState connection = connections.get(config);
            // Unbinding a config that was never bound, or whose state has already been removed by
            // a delayed unbind, throws.
            if (connection == null) {
                String configString = String.valueOf(config);
                StringBuilder sb = new StringBuilder(50 + configString.length());
                sb.append("Nonexistent connection status for service config: ");
                sb.append(configString);
                throw new IllegalStateException(sb.toString());
            }

            if (!connection.hasConnection(serviceConnection)) {
                String configString = String.valueOf(config);
                StringBuilder sb = new StringBuilder(76 + configString.length());
                sb.append("Trying to unbind a GmsServiceConnection  that was not bound before.  config=");
                sb.append(configString);
                throw new IllegalStateException(sb.toString());
            }

            connection.removeConnection(serviceConnection, tag);
            // The actual unbind is deferred, and the handler rechecks emptiness when the message
            // fires, because a bind may arrive in between.
            if (connection.hasNoConnections()) {
                Message msg = handler.obtainMessage(0, config);
                handler.sendMessageDelayed(msg, unbindDelayMillis);
            }
        }
    }
}
