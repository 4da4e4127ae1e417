package com.symevan.spp;

import android.bluetooth.BluetoothDevice;

import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;

/**
 * Serial-port reader callbacks; onFindReader returns a boolean, unlike BleListener.
 */
public interface SppListener {

	void onParseData(String data);

	boolean onFindReader(BluetoothDevice device);

	void onPinPad(PinPadEvent event);

	void onCardDetected(CardDetected event);

	void onConnected();

	void onDisconnect();

	void onStartedDiscovery();

	void onFinishedDiscovery();
}
