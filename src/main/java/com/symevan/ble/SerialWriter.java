/*
 * Sends a hex string to a write characteristic through BluetoothLeClass. It splits the decoded
 * bytes into chunks of at most buffer bytes and pauses timer milliseconds between writes. The
 * running flag is only stored and reported, and send does not consult it.
 */
package com.symevan.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;

import com.symevan.utils.StringUtils;

public class SerialWriter {

    private BluetoothLeClass ble;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Largest payload per characteristic write, in bytes.
     */
    private int buffer = 20;
    /**
     * Pause in milliseconds before the first write and after each full chunk.
     */
    private int timer = 15;
    private boolean running = false;

    public SerialWriter(BluetoothLeClass ble, BluetoothGattCharacteristic writeCharacteristic) {
        this.ble = ble;
        this.writeCharacteristic = writeCharacteristic;
    }

    public boolean isRunning() {
        return this.running;
    }

    @SuppressLint("NewApi")
    public void send(String sdata) {
        // A null string sends nothing.
        if (sdata != null) {
            try {
                Thread.sleep(this.timer);
                byte[] data = StringUtils.convertHexToBytes(sdata);
                int i = 0;
                int dataSize = data.length;
                // For example, 45 bytes gives div 2: two 20-byte writes, each followed by a pause,
                // then one 5-byte write. 40 bytes gives two writes and no remainder write, and 20
                // bytes or fewer goes out in a single write.
                if (dataSize <= this.buffer) {
                    this.writeCharacteristic.setValue(data);
                    this.ble.writeCharacteristic(this.writeCharacteristic);
                } else {
                    byte[] editData = new byte[this.buffer];
                    int div = dataSize / this.buffer;
                    while (i < div) {
                        System.arraycopy(data, i * this.buffer, editData, 0, this.buffer);
                        this.writeCharacteristic.setValue(editData);
                        this.ble.writeCharacteristic(this.writeCharacteristic);
                        i++;
                        Thread.sleep(this.timer);
                    }
                    if (dataSize % this.buffer != 0) {
                        editData = new byte[(dataSize % this.buffer)];
                        System.arraycopy(data, div * this.buffer, editData, 0, dataSize % this.buffer);
                        this.writeCharacteristic.setValue(editData);
                        this.ble.writeCharacteristic(this.writeCharacteristic);
                    }
                }
            } catch (Exception e) {
                // An exception, including an interrupted sleep, ends the send here, so chunks
                // after it are not written.
                System.out.println("Write data fail! " + e.getMessage());
            }
        }
    }

    public void start() {
        this.running = true;
    }

    public void stop() {
        this.running = false;
    }
}
