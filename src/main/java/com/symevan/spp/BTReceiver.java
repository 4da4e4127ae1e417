/*
 * Turns Bluetooth system broadcasts into SppListener callbacks and answers pairing requests with a
 * stored PIN. registerReceiver() records the adapter's on/off state through BTUtils, switches the
 * adapter on and subscribes to discovery, found-device, pairing and disconnect actions. start()
 * and stop() begin and cancel discovery. unregisterReceiver() unsubscribes and puts the adapter
 * back in its recorded state, while onReceive passes each matching broadcast to the listeners in
 * order of registration.
 */
package com.symevan.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Iterator;
import java.util.List;

public class BTReceiver extends BroadcastReceiver {
    private static final String TAG = "BTReceiver";

    /**
     * A copy-on-write list lets listeners be added or removed from any thread while onReceive
     * iterates, at the cost of copying the list on each change.
     */
    private List<SppListener> listeners = new CopyOnWriteArrayList<SppListener>();

    private Context context;
    /**
     * The PIN handed to BTUtils.setPin on every pairing request; it is null when the object is
     * built with the one-argument constructor.
     */
    private String pwd;
    /**
     * This reflects only calls to start() and stop(), not the discovery broadcasts, so it stays
     * true if the system ends discovery on its own.
     */
    private boolean isDiscovering = false;

    private boolean pinFlag;

    public void addSppListener(SppListener listener) {
        listeners.add(listener);
    }

    public boolean isDiscovery() {
        return isDiscovering;
    }

    public boolean isNeedsPin() {
        return pinFlag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (BluetoothDevice.ACTION_FOUND.equalsIgnoreCase(action)) {
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = (BluetoothDevice) intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            Log.d(TAG, "Bluetooth device: " + device.getName() +
                    " state: " + device.getBondState());
            // Listeners are called on the thread that delivers the broadcast; adding or removing
            // one during this loop does not affect the current pass.
            Iterator<SppListener> it = listeners.iterator();
            while (it.hasNext()) {
                it.next().onFindReader(device);
            }
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equalsIgnoreCase(action)) {
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = (BluetoothDevice) intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // With a null pwd, setPin fails inside its own try block and returns false, so this
            // logs a bond failure rather than throwing.
            if (BTUtils.setPin(device, pwd)) {
                Log.d(TAG, "Bonded: " + device.getName());
                // Stops the ongoing scan once a PIN has been supplied for this device.
                BTUtils.cancelDiscovery();
            } else {
                Log.d(TAG, "Bond failed!");
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equalsIgnoreCase(action)) {
            Log.d(TAG, "Started Discovery");
            Iterator<SppListener> it = listeners.iterator();
            while (it.hasNext()) {
                it.next().onStartedDiscovery();
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equalsIgnoreCase(action)) {
            Log.d(TAG, "Finished Discovery");
            Iterator<SppListener> it = listeners.iterator();
            while (it.hasNext()) {
                it.next().onFinishedDiscovery();
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equalsIgnoreCase(action)) {
            Log.d(TAG, "Bluetooth deivce is disconnected");
            Iterator<SppListener> it = listeners.iterator();
            while (it.hasNext()) {
                it.next().onDisconnect();
            }
        }
    }

    public void registerReceiver() {
        // The state must be recorded before enable() turns the adapter on, or restoreEnabled()
        // would later treat it as having been on.
        BTUtils.backupEnabled();
        BTUtils.enable();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);

        // Uses the Context given to the constructor; broadcasts start arriving on the main thread
        // of the process once this call returns.
        context.registerReceiver(this, filter);
    }

    public void removeSppListener(SppListener listener) {
        listeners.remove(listener);
    }

    public BTReceiver(Context context) {
        this.context = context;
        this.pwd = null;
        this.pinFlag = false;
    }

    public BTReceiver(Context context, String pwd) {
        this.context = context;
        this.pwd = pwd;
        this.pinFlag = true;
    }

    public void setNeedsPin(boolean pinFlag) {
        this.pinFlag = pinFlag;
    }

    public void start() {
        // The flag is set before the request, even if startDiscovery returns false because no
        // adapter exists.
        this.isDiscovering = true;

        BTUtils.startDiscovery();
    }

    public void stop() {
        this.isDiscovering = false;

        BTUtils.cancelDiscovery();
    }

    public void unregisterReceiver() {
        // The platform throws IllegalArgumentException here if registerReceiver() was not called
        // first, and in that case the adapter state is not restored.
        this.context.unregisterReceiver(this);

        BTUtils.restoreEnabled();
    }
}
