/*
 * Reacts to a GATT disconnect by letting BleHandler update its state. It then reconnects
 * automatically unless the disconnect was manual or the handler already reports a connection.
 */
package com.symevan.ble;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

public class DisconnectHandler implements BluetoothLeClass.OnDisconnectListener {

    public final BleHandler handler;

    public DisconnectHandler(BleHandler bleHandler) {
        this.handler = bleHandler;
    }

    @Override
    public void onDisconnect(BluetoothGatt gatt) {

        Log.e("BLE_data", "设备连接");

        BleHandler.handleDisconnect(this.handler);

        // Both checks below run after handleDisconnect, so they see the state it leaves.
        Log.d(BleHandler.getTag(), BleHandler.isManualDisconnect(this.handler) + "," + this.handler.isConnected());

        /*****添加断开自动重连****/
        if (!BleHandler.isManualDisconnect(this.handler) && !this.handler.isConnected()){
            this.handler.reConnect();
        }
        /*****添加断开自动重连****/
    }
}
