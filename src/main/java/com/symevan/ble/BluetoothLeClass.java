package com.symevan.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.List;
import java.util.UUID;

/**
 * One GATT connection to a reader; its events go to the listeners given at construction.
 */
@SuppressLint("MissingPermission")
public class BluetoothLeClass {

    private static final String TAG = "BluetoothLeClass";
    /**
     * Standard Client Characteristic Configuration descriptor (0x2902) that switches notifications
     * on at the remote device.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface OnConnectListener {
        void onConnect(BluetoothGatt gatt);
    }

    public interface OnDisconnectListener {
        void onDisconnect(BluetoothGatt gatt);
    }

    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    public interface OnDataAvailableListener {
        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    private Context context;
    private BluetoothGatt bluetoothGatt;
    private OnConnectListener connectListener;
    private OnDisconnectListener disconnectListener;
    private OnServiceDiscoverListener serviceDiscoverListener;
    private OnDataAvailableListener dataAvailableListener;

    public BluetoothLeClass(Context context, OnConnectListener connectListener, OnDisconnectListener disconnectListener,
                            OnServiceDiscoverListener serviceDiscoverListener, OnDataAvailableListener dataAvailableListener) {
        this.context = context;
        this.connectListener = connectListener;
        this.disconnectListener = disconnectListener;
        this.serviceDiscoverListener = serviceDiscoverListener;
        this.dataAvailableListener = dataAvailableListener;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Static access to the listeners and the GATT for the callback class.
     */
    public static OnConnectListener getConnectListener(BluetoothLeClass leClass) {
        return leClass.connectListener;
    }

    public static OnDisconnectListener getDisconnectListener(BluetoothLeClass leClass) {
        return leClass.disconnectListener;
    }

    public static OnServiceDiscoverListener getServiceDiscoverListener(BluetoothLeClass leClass) {
        return leClass.serviceDiscoverListener;
    }

    public static OnDataAvailableListener getDataAvailableListener(BluetoothLeClass leClass) {
        return leClass.dataAvailableListener;
    }

    public static BluetoothGatt getBluetoothGatt(BluetoothLeClass leClass) {
        return leClass.bluetoothGatt;
    }

    public boolean connect(BluetoothDevice device) {
        // Any earlier GATT is closed first, so only one connection is ever held.
        close();
        // autoConnect false makes one direct connection attempt instead of waiting in the
        // background.
        bluetoothGatt = device.connectGatt(context, false, new GattCallback(this));
        // False only when connectGatt returned no GATT object.
        return bluetoothGatt != null;
    }

    /**
     * Disconnect keeps the GATT object; only close releases it.
     */
    public void disconnect() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        // Set to null so later writes and disconnects do nothing.
        bluetoothGatt = null;
    }

    /**
     * Sends the value already set on the characteristic; it does nothing when there is no
     * connection.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt != null) {
            bluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Turns on notifications for the characteristic, locally and on the reader.
     */
    public void enableNotification(BluetoothGattCharacteristic characteristic) {
        // The local setting only routes notifications to the callback; the descriptor write asks
        // the reader to send them.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        // Without the descriptor, only the local setting is made.
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null when there is no connection; empty until service discovery has run.
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }
}
