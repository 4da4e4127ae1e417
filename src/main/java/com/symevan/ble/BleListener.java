package com.symevan.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Scan callbacks; onFindReader gets each device found, with its signal strength.
 */
public interface BleListener {

    void onStartedDiscovery();

    void onFinishedDiscovery();

    void onFindReader(BluetoothDevice device, int rssi);
}
