/*
 * Forwards each LE scan result to every BleListener of the BleHandler as onFindReader with the
 * device and signal strength; the raw scanRecord bytes are not passed on.
 */
package com.symevan.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class LeScanHandler implements BluetoothAdapter.LeScanCallback {

    public final BleHandler handler;

    public LeScanHandler(BleHandler bleHandler) {
        this.handler = bleHandler;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        for (BleListener listener : BleHandler.getBleListeners(this.handler)) {
            listener.onFindReader(device, rssi);
        }
    }

}
