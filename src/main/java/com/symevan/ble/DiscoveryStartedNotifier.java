/*
 * Runnable that tells every BleListener registered on the BleHandler that discovery has started,
 * calling onStartedDiscovery on each in list order.
 */
package com.symevan.ble;

public class DiscoveryStartedNotifier implements Runnable {

    public final BleHandler handler;

    public DiscoveryStartedNotifier(BleHandler bleHandler) {
        this.handler = bleHandler;
    }

    @Override
    public void run() {
        for (BleListener listener : BleHandler.getBleListeners(this.handler)) {
            listener.onStartedDiscovery();
        }
    }

}
