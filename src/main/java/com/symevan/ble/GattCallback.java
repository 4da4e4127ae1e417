/*
 * Adapts Android's BluetoothGattCallback to the listener interfaces held by a BluetoothLeClass.
 * Connection changes, service discovery, characteristic reads and characteristic changes are each
 * forwarded to the matching listener when one is set, and unset listeners are skipped. A connect
 * also starts service discovery, whose result later arrives in onServicesDiscovered. Writes,
 * descriptor operations, RSSI reads and reliable writes go to the base class only.
 */
package com.symevan.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

public class GattCallback extends BluetoothGattCallback {

    public final BluetoothLeClass leClass;

    public GattCallback(BluetoothLeClass leClass) {
        this.leClass = leClass;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Only the connected and disconnected states are handled; other states and the status
        // argument are ignored.
        switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                if (BluetoothLeClass.getConnectListener(this.leClass) != null) {
                    // The connect listener is called before service discovery is requested.
                    BluetoothLeClass.getConnectListener(this.leClass).onConnect(gatt);
                }
                Log.i(BluetoothLeClass.getTag(), "Connected to GATT server.");
                // Discovery is started on the gatt stored in leClass, not on the gatt argument,
                // and the logged boolean is whether the request was accepted.
                Log.i(BluetoothLeClass.getTag(), "Attempting to start service discovery:" + BluetoothLeClass.getBluetoothGatt(this.leClass).discoverServices());
                return;
            case BluetoothProfile.STATE_DISCONNECTED:
                if (BluetoothLeClass.getDisconnectListener(this.leClass) != null) {
                    BluetoothLeClass.getDisconnectListener(this.leClass).onDisconnect(gatt);
                }
                Log.i(BluetoothLeClass.getTag(), "Disconnected from GATT server.");
                return;
            default:
                return;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // With status GATT_SUCCESS but no listener set, the else branch still runs and logs a
        // warning showing status 0.
        if (status == BluetoothGatt.GATT_SUCCESS && BluetoothLeClass.getServiceDiscoverListener(this.leClass) != null) {
            BluetoothLeClass.getServiceDiscoverListener(this.leClass).onServiceDiscover(gatt);
        } else {
            Log.w(BluetoothLeClass.getTag(), "onServicesDiscovered received: " + status);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (BluetoothLeClass.getDataAvailableListener(this.leClass) != null) {
            BluetoothLeClass.getDataAvailableListener(this.leClass).onCharacteristicRead(gatt, characteristic, status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (BluetoothLeClass.getDataAvailableListener(this.leClass) != null) {
            // Characteristic changes, that is notifications, are delivered through the listener's
            // onCharacteristicWrite rather than a separate change method.
            BluetoothLeClass.getDataAvailableListener(this.leClass).onCharacteristicWrite(gatt, characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // This and the overrides below add nothing beyond the base class, whose callback methods
        // are empty by default.
        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
    }

}
