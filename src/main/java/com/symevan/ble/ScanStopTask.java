/*
 * Ends an LE scan at most once. If BleHandler still marks scanning, it clears the flag, stops the
 * adapter's scan with the same callback and tells each listener discovery finished.
 */
package com.symevan.ble;

public class ScanStopTask implements Runnable {

    public final BleHandler handler;

    public ScanStopTask(BleHandler bleHandler) {
        this.handler = bleHandler;
    }

    @Override
    public void run() {
        if (BleHandler.isScanning(this.handler)) {
            BleHandler.setScanningFlag(this.handler, false);
            BleHandler.getBluetoothAdapter(this.handler).stopLeScan(BleHandler.getLeScanCallback(this.handler));
            for (BleListener listener : BleHandler.getBleListeners(this.handler)) {
                listener.onFinishedDiscovery();
            }
        }
    }
}
