/*
 * Wraps the default BluetoothAdapter and hidden BluetoothDevice methods in static helpers that
 * return false instead of failing when no adapter exists or a call cannot be made. Hidden bonding
 * methods are looked up by name through reflection, and any exception is logged and turned into
 * false. backupEnabled() and restoreEnabled() share one static flag, so the adapter state can be
 * recorded and later put back. pair() combines setPin and createBond for devices not yet bonded.
 */
package com.symevan.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Method;

public final class BTUtils {
    private static final String TAG = "BTUtils";

    /**
     * Adapter state captured by the last backupEnabled() call. It is false until then, so calling
     * restoreEnabled() without a prior backup switches an enabled adapter off.
     */
    private static boolean enabled;

    public static void backupEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BTUtils.enabled = adapter != null ? adapter.isEnabled() : false;
    }

    public static boolean cancelBondProcess(BluetoothDevice device) {
        try {
            // getMethod finds only public methods; if the platform lacks this one, the
            // NoSuchMethodException lands in the catch below and the result is false.
            Method method = BluetoothDevice.class.getMethod("cancelBondProcess");
            // The method returns a boolean, which invoke boxes; the cast unboxes it back.
            return (Boolean) method.invoke(device);
        } catch (Exception e) {
            Log.e(TAG, "CancelBondProcess failed!", e);
        }
        return false;
    }

    public static boolean cancelDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? false : adapter.cancelDiscovery();
    }

    public static boolean cancelPairingUserInput(BluetoothDevice device) {
        try {
            Method method = BluetoothDevice.class.getMethod("cancelPairingUserInput");
            return (Boolean) method.invoke(device);
        } catch (Exception e) {
            Log.e(TAG, "CancelPairingUserInput failed!", e);
        }
        return false;
    }

    public static boolean createBond(BluetoothDevice device) {
        try {
            Method method = BluetoothDevice.class.getMethod("createBond");
            return (Boolean) method.invoke(device);
        } catch (Exception e) {
            Log.e(TAG, "CreateBond failed!", e);
        }
        return false;
    }

    public static boolean disable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Returns false both when there is no adapter and when it is already off, so false alone
        // does not mean the request failed.
        if (adapter != null && adapter.isEnabled()) {
            return adapter.disable();
        }
        return false;
    }

    public static boolean enable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter != null && !adapter.isEnabled()) {
            return adapter.enable();
        }
        return false;
    }

    public static boolean isDiscovering() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? false : adapter.isDiscovering();
    }

    public static boolean isEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? false : adapter.isEnabled();
    }

    public static BluetoothDevice pair(String address, String pin) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // checkBluetoothAddress expects upper-case hex pairs separated by colons, so a lower-case
        // address is rejected here.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.d(TAG, "Bluetooth address is invalid!");
            return null;
        }

        BluetoothDevice device = adapter.getRemoteDevice(address);
        // Returns the device only when the pairing step reports success; a device that is already
        // bonded or bonding counts as success.
        return pair(device, pin) ? device : null;
    }

    public static boolean pair(BluetoothDevice device, String pin) {
        boolean result = true;

        // Devices already bonded or mid-bonding skip both calls and keep result true.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                Log.d(TAG, "Try to bond");

                // The && short-circuits, so createBond is not attempted when the PIN could not be
                // set.
                result = setPin(device, pin) && createBond(device);
            } catch (Exception e) {
                result = false;
                Log.e(TAG, "Pair failed!", e);
            }
        }
        return result;
    }

    public static boolean removeBond(BluetoothDevice device) {
        try {
            Method method = BluetoothDevice.class.getMethod("removeBond");
            return (Boolean) method.invoke(device);
        } catch (Exception e) {
            Log.e(TAG, "RemoveBond failed!", e);
        }
        return false;
    }

    public static void restoreEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter != null) {
            // Acts only on a mismatch: for example, a recorded false while the adapter is now on
            // leads to disable(), and equal states leave the adapter alone.
            if (enabled && !adapter.isEnabled()) {
                adapter.enable();
            } else if (!enabled && adapter.isEnabled()) {
                adapter.disable();
            }
        }
    }

    public static boolean setPin(BluetoothDevice device, String pin) {
        try {
            Method method = BluetoothDevice.class.getMethod("setPin", byte[].class);
            // getBytes uses the platform default charset, and a null pin throws inside this try
            // and yields false. Wrapping the array in an Object[] passes it as the single argument
            // of setPin(byte[]).
            return (Boolean) method.invoke(device, new Object[]{pin.getBytes()});
        } catch (Exception e) {
            Log.e(TAG, "SetPin failed!", e);
        }
        return false;
    }

    public static boolean startDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? false : adapter.startDiscovery();
    }
}
