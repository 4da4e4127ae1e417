/*
 * After service discovery succeeds, hands the services listed by the BleHandler's BluetoothLe
 * object, rather than ones read from the gatt argument, together with that gatt to
 * BleHandler.delegateSetupCharacteristics.
 */
package com.symevan.ble;

import android.bluetooth.BluetoothGatt;

public class ServiceDiscoverHandler implements BluetoothLeClass.OnServiceDiscoverListener {

    public final BleHandler handler;

    public ServiceDiscoverHandler(BleHandler bleHandler) {
        this.handler = bleHandler;
    }

    @Override
    public void onServiceDiscover(BluetoothGatt gatt) {

        BleHandler handler = this.handler;

        BleHandler.delegateSetupCharacteristics(
                handler,
                BleHandler.getBluetoothLe(handler).getSupportedGattServices(),
                gatt);
    }

}
