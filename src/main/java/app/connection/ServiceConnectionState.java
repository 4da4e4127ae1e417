/*
 * Holds one shared binding for a ServiceConfig and relays its connect and disconnect events to
 * every registered ServiceConnection. ClientSupervisorImpl creates it and calls putConnection,
 * startBind and removeConnection under the supervisor's connections lock. The system's callbacks
 * and SupervisorHandlerCallback drive state changes: state 3 while binding, 1 when connected, and
 * 2 when disconnected or after unbinding. startBind posts a timeout message that a connect, a
 * disconnect or unbindService2 cancels.
 */
package app.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public final class ServiceConnectionState implements ServiceConnection, ConnectionListener {
    /**
     * Keys are the callbacks passed to bind; ClientSupervisorImpl stores each callback as its own
     * value.
     */
    public final Map<ServiceConnection, ServiceConnection> serviceConnections;
    public final ClientSupervisorImpl supervisor;
    public final ClientSupervisor.ServiceConfig config;
    /** 1 = connected, 2 = disconnected, 3 = binding. */
    public int state;
    public boolean bound;
    public IBinder binder;
    public ComponentName componentName;

    public ServiceConnectionState (ClientSupervisorImpl supervisor, ClientSupervisor.ServiceConfig config) {
        this.supervisor = supervisor;
        this.config = config;
        this.serviceConnections = new HashMap<>();
        // A new state starts as disconnected, and startBind moves it to binding.
        this.state = 2;
    }

    @Override
    public final void onServiceConnected (ComponentName componentName, IBinder binder) {
        // Takes the supervisor's connections lock, so a concurrent bind sees either the old or the
        // new binder and state, never a mix.
        synchronized (ClientSupervisorImpl.getConnections(supervisor)) {
            // The connection arrived, so the pending bind timeout (message 1) is cancelled.
            ClientSupervisorImpl.getHandler(supervisor).removeMessages(1, config);
            this.binder = binder;
            this.componentName = componentName;
            for (ServiceConnection serviceConnection : this.serviceConnections.values()) {
                serviceConnection.onServiceConnected(componentName, binder);
            }
            // State becomes 1 only after every callback has been notified, so bind can then serve
            // later callers directly from the cache.
            state = 1;
        }
    }

    @Override
    public final void onServiceDisconnected (ComponentName componentName) {
        synchronized (ClientSupervisorImpl.getConnections(supervisor)) {
            ClientSupervisorImpl.getHandler(supervisor).removeMessages(1, config);
            // The component name is kept but the binder is dropped. The bind-timeout path also
            // reaches here with a made-up component name.
            binder = null;
            this.componentName = componentName;
            for (ServiceConnection serviceConnection : this.serviceConnections.values()) {
                serviceConnection.onServiceDisconnected(componentName);
            }
            state = 2;
        }
    }

    public final void putConnection (ServiceConnection serviceConnection, ServiceConnection serviceConnection2, String str) {
        serviceConnections.put(serviceConnection, serviceConnection2);
    }

    public final void removeConnection (ServiceConnection serviceConnection, String str) {
        serviceConnections.remove(serviceConnection);
    }

    public final void startBind (String str) {
        // Binding is marked in progress before the call, so a timeout message finds state 3.
        state = 3;
        bound = ClientSupervisorImpl.getAvailability(supervisor).bindService(
                ClientSupervisorImpl.getContext(supervisor), str, config.getServiceName(ClientSupervisorImpl.getContext(supervisor)), this, config.getBindFlags());
        // A successful bind request arms the timeout: if no callback arrives within 300000 ms,
        // SupervisorHandlerCallback forces a disconnect.
        if (bound) {
            Message msg = ClientSupervisorImpl.getHandler(supervisor).obtainMessage(1, config);
            ClientSupervisorImpl.getHandler(supervisor).sendMessageDelayed(msg, ClientSupervisorImpl.getBindTimeoutMillis(supervisor));
            return;
        }
        state = 2;
        try {
            // After a failed bind, this cleans up any partial registration, and an
            // IllegalArgumentException from that call is ignored so the state simply stays 2.
            ClientSupervisorImpl.getAvailability(supervisor).unbindService(ClientSupervisorImpl.getContext(supervisor), this);
        } catch (IllegalArgumentException ignored) {}
    }

    public final boolean isBound () {
        return bound;
    }

    public final boolean hasConnection (ServiceConnection serviceConnection) {
        return serviceConnections.containsKey(serviceConnection);
    }

    public final int getState () {
        return state;
    }

    /**
     * Called by the delayed-unbind handler. It cancels the timeout, unbinds, and resets bound and
     * state, so that isBound reports false afterwards.
     */
    public final void unbindService2 (String tag) {
        ClientSupervisorImpl.getHandler(supervisor).removeMessages(1, config);
        ClientSupervisorImpl.getAvailability(supervisor).unbindService(ClientSupervisorImpl.getContext(supervisor), this);
        bound = false;
        state = 2;
    }

    public final boolean hasNoConnections () {
        return serviceConnections.isEmpty();
    }

    public final IBinder getBinder () {
        return binder;
    }

    public final ComponentName getComponentName () {
        return componentName;
    }
}
