/*
 * Receives GATT data callbacks for a BleHandler. Reads are only logged as hex. Values reaching
 * onCharacteristicWrite, which GattCallback calls for characteristic changes, are hex-encoded and
 * passed to BleHandler.delegateReceivedData.
 */
package com.symevan.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.symevan.utils.StringUtils;

public class DataAvailableHandler implements BluetoothLeClass.OnDataAvailableListener {

    public final BleHandler handler;

    public DataAvailableHandler(BleHandler bleHandler) {
        this.handler = bleHandler;
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Logging happens only when the read succeeded, so a failed read status produces no
        // output.
        if (status == BluetoothGatt.GATT_SUCCESS) Log.e("BLE_data","read"+StringUtils.convertBytesToHex(
                characteristic.getValue()));
        StringUtils.convertBytesToHex(
                characteristic.getValue());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (this.handler.isDebug()) {
            Log.e(BleHandler.getTag(), "Notify:" + StringUtils.convertBytesToHex(characteristic.getValue()));
        }

        // This runs on notifications, not on write completions, and the hex string is forwarded
        // whether or not debug logging is on.
        String data = StringUtils.convertBytesToHex(characteristic.getValue());
        BleHandler.delegateReceivedData(this.handler, data);
    }
}
