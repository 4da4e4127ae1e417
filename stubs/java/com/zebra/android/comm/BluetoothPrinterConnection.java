// Plain stand-in for the Zebra printer SDK (com.zebra.android.*), which is not served: only the
// members the app calls.
// The link is the printer's Bluetooth serial (SPP) RFCOMM socket.
package com.zebra.android.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class BluetoothPrinterConnection implements ZebraPrinterConnection {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final String macAddress;
	private BluetoothSocket socket;

	public BluetoothPrinterConnection(String macAddress) {
		this.macAddress = macAddress;
	}

	@Override
	public void open() throws ZebraPrinterConnectionException {
		try {
			socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
		} catch (IOException e) {
			socket = null;
			throw new ZebraPrinterConnectionException("Could not connect to " + macAddress + ": " + e.getMessage());
		}
	}

	@Override
	public void close() throws ZebraPrinterConnectionException {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			throw new ZebraPrinterConnectionException(e.getMessage());
		} finally {
			socket = null;
		}
	}

	@Override
	public void write(byte[] data) throws ZebraPrinterConnectionException {
		if (socket == null)
			throw new ZebraPrinterConnectionException("The connection is not open");
		try {
			socket.getOutputStream().write(data);
			socket.getOutputStream().flush();
		} catch (IOException e) {
			throw new ZebraPrinterConnectionException(e.getMessage());
		}
	}
}
