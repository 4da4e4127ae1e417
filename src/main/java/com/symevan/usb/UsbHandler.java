/*
 * Drives a USB card reader by listening for attach and detach broadcasts, opening the reader's
 * first interface, and sending hex commands out in 8-byte packets. Replies arrive on a UsbReader
 * thread, which calls onParseData; that stores the reply in lastData and notifies listeners.
 * getDataWithCipherCode then polls lastData to turn the write and the asynchronous reply into a
 * blocking request. The connected flag follows the attach and detach broadcasts, while
 * connectState and the device, connection and reader fields follow connect and close. connect()
 * must succeed before any write is sent.
 */
package com.symevan.usb;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.CommandStrings;
import com.symevan.emv.EMVHandler;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * USB handler that implements all command operations for the reader.
 *
 */
@SuppressLint("NewApi")
public class UsbHandler extends EMVHandler {
	private static String TAG = "UsbHandler";

	private Context context;
	private UsbManager usbManager;
	private UsbDevice device;
	private UsbInterface usbInterface;
	private UsbEndpoint epIn;
	private UsbEndpoint epOut;
	private UsbDeviceConnection connection;

	private UsbStateReceiver receiver;
	/**
	 * Extra attempts made by getDataWithCipherCode after the first one, so the default of 2 gives
	 * three attempts in all.
	 */
	private int retryCount = 2;
	/**
	 * Used both as the total wait in getDataWithCipherCode, counted in 100 ms steps, and as the
	 * bulkTransfer timeout for each outgoing packet.
	 */
	private int timeoutMs = 3000;
	private int connectState = 0;//0:断开，1：连接
	/**
	 * Set by notifyConnected and cleared only by notifyDisconnected; close() leaves it unchanged,
	 * so isConnected can stay true after the device has been closed.
	 */
	private boolean connected = false;

	private List<SwipeListener> listeners = new ArrayList<SwipeListener>();
	/**
	 * Written on the reader thread by onParseData and cleared and polled by getDataWithCipherCode
	 * on the caller's thread.
	 */
	private String lastData = null;
	private UsbReader reader;
	/**
	 * When true, an attach broadcast calls connect() as well as notifying listeners.
	 */
	private boolean autoConnect = false;

	public UsbHandler(Context context) {
		super(context);
		this.context = context;
		initReceiver();
	}

	public static String getTag() {
		return TAG;
	}

	/**
	 * Called from the UsbReader thread with the frame payload. A reply starting with
	 * readEepromCommand becomes an IC-inserted event, and any other reply that follows a lastData
	 * starting with writeEepromCommand becomes an IC-removed event. All other replies are
	 * parse-data events.
	 */
	@Override
	public void onParseData(String hex) {
		// Both branches need a non-null lastData, so right after getDataWithCipherCode clears it,
		// every reply goes to the parse-data branch.
		if (hex != null && this.lastData != null
				&& (hex.startsWith(CommandStrings.readEepromCommand) || this.lastData
						.startsWith(CommandStrings.writeEepromCommand))) {

			SwipeEvent e;
			if (hex.startsWith(CommandStrings.readEepromCommand)) {
				e = new SwipeEvent(this, SwipeEvent.TYPE_IC_INSERTED, hex);
			} else {
				e = new SwipeEvent(this, SwipeEvent.TYPE_IC_REMOVED, hex);
			}

			try {
				Thread.sleep(200);
			} catch (InterruptedException exe) {
			}

			for (SwipeListener l : listeners) {
				l.onICDetected(e);
			}
		} else {
			// Only this branch updates lastData, which is what ends the polling wait in
			// getDataWithCipherCode; the IC branch leaves lastData unchanged.
			this.lastData = hex;
			SwipeEvent e = new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, hex);
			for (SwipeListener l : listeners) {
				l.onParseData(e);
			}
		}

	}

	/**
	 * Returns USB_HAS_CONNECTED early whenever device is still set, so a second call does not
	 * enumerate again until close() clears device. Any failure inside openDevice is reported as
	 * the generic USB_STATUS_ERR, and the more specific code is lost.
	 */
	@SuppressLint("InlinedApi")
	public synchronized int connect() {
		if (device != null) {
			Log.d(TAG, "usb device has been connected");
		 return USBConstants.USB_HAS_CONNECTED;
		}
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (usbManager == null) {
			Log.d(TAG, "get usb service failure");
			return USBConstants.USB_GET_SERVICE_FAIL;

		}

		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();//进行USB 设备枚举
		Iterator<UsbDevice> iterator = deviceList.values().iterator();
		// An empty device map returns here before the loop runs.
		if (deviceList.size() < 1) {
			Log.d(TAG, "do not find any usb device");
			return USBConstants.USB_NO_USB_DEVICE;
		}

		// The loop does not break, so if several devices match, the last one listed is kept.
		while (iterator.hasNext()) {
			UsbDevice usbDevice = iterator.next();
			// the reader is identified by vendor 0x0801, product 0x0005
			if (usbDevice.getVendorId() != 2049
					|| usbDevice.getProductId() != 5) {
				Log.d(TAG, String.format("VendorId:%d,ProductId:%d",
						usbDevice.getVendorId(), usbDevice.getProductId()));
				continue;
			}

			device = usbDevice;
			Log.d(TAG, "find vendor=0x0801, productId=0x0005");
		}

		
		if (device == null) {
			Log.d(TAG, "not find vendor=0x0801, productId=0x0005");
			return USBConstants.USB_NOT_FIND_DEVICE;
		}

		// Must run before openDevice, because openDevice refuses to proceed unless the connected
		// flag is true.
		notifyConnected();
		if (connectState < 1) {
			int ret=openDevice();
			if(ret!=USBConstants.USB_STATUS_OK){
				// close() clears device, so a later connect() enumerates again instead of
				// returning USB_HAS_CONNECTED.
				close();
				return USBConstants.USB_STATUS_ERR;
			}
			return ret;
		} else {
			return USBConstants.USB_STATUS_OK;
		}
	}

	/**
	 * Opens the connection, force-claims interface 0, picks the interrupt endpoints, and only then
	 * sets connectState and starts the reader thread. Each early return leaves connectState at 0,
	 * so connect() treats it as a failure and calls close().
	 */
	private int openDevice() {
		if (!isConnected()) {
			Log.d(TAG, "pls insert usb device");
			return USBConstants.USB_DEVICE_DISCONN;
		}

		Log.d(TAG, "open usb device...");
		try{
			// No permission request is made here; without a grant the method just returns
			// USB_NO_PERMISSION.
			if (!usbManager.hasPermission(device)) {
				Log.d(TAG, "usb no permission");
				return USBConstants.USB_NO_PERMISSION;
			}

			connection = usbManager.openDevice(device);
			if (connection == null) {
				Log.d(TAG, "usbManager.openDevice error");
				return USBConstants.USB_DEVICE_OPENERR;
			}
		}catch (Exception e){
			Log.d(TAG,e.getMessage());
		}
			
		int count = device.getInterfaceCount();
		Log.d(TAG, "usbManager.openDevice ,Interface Count=" + count);
		// Only the first interface is used, whatever getInterfaceCount reports.
		usbInterface = device.getInterface(0);
		if (usbInterface == null) {
			Log.d(TAG, "getInterface(0) error");
			return USBConstants.USB_OPEN_INTERERR;
		}
		
		// Passing true forces the claim, so a kernel driver bound to the interface is detached
		// first.
		connection.claimInterface(usbInterface, true);
		int interfaceEndpointCount = usbInterface.getEndpointCount();
		if (interfaceEndpointCount < 1) {
			Log.d(TAG, "getEndpointCount() < 1");
			return USBConstants.USB_NO_ENDPOINT;
		}

		// If an interface has more than one interrupt endpoint in a direction, the last one found
		// is kept.
		for (int i = 0; i < interfaceEndpointCount; i++) {
			UsbEndpoint ep = usbInterface.getEndpoint(i);
			if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT
					&& ep.getDirection() == UsbConstants.USB_DIR_OUT) {
				epOut = ep;
				Log.d(TAG, "get EndPoint epOut");
			}

			if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT
					&& ep.getDirection() == UsbConstants.USB_DIR_IN) {
				epIn = ep;
				Log.d(TAG, "get EndPoint epIn");
			}
		}

		if (epIn == null || epOut == null) {
			Log.d(TAG, "epIn or epOut is null");
			return USBConstants.USB_POINT_NULL;
		}
		// connectState is set before the reader starts, so close() will release the interface once
		// the reader exists.
		connectState = 1;
		onStarted();
		
		// A new reader is created for each successful open; close() stops the previous one through
		// the reader field.
		reader = new UsbReader(this, epIn, connection);
		reader.start();
	 return USBConstants.USB_STATUS_OK;
	}

	/**
	 * Safe to call repeatedly, since each step checks for null or state first. It does not reset
	 * the connected flag or clear epIn and epOut.
	 */
	public synchronized void close() {
		// The interface is released only after a full open, because connectState becomes 1 only at
		// the end of openDevice.
		if (connectState > 0 && connection != null) {
			connection.releaseInterface(usbInterface);
			connectState = 0;
		}
		
		if(device != null){
			device = null;
		}

		// stop() only clears the running flag, so the reader thread finishes its current loop pass
		// before it exits.
		if (reader != null) {
			reader.stop();
		}

		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	public void onStarted() {
		SwipeEvent e = new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA,
				"Device is started!");
		for (SwipeListener l : listeners) {
			l.onStarted(e);
		}
	}

	public void onStopped() {
		SwipeEvent e = new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA,
				"Device is stopped!");
		for (SwipeListener l : listeners) {
			l.onStopped(e);
		}
	}

	/**
	 * Fires onConnected at most once until notifyDisconnected clears the flag, so repeated attach
	 * broadcasts or connect() calls do not notify twice.
	 */
	private void notifyConnected() {
		if (connected) {
			return;
		}

		connected = true;
		SwipeEvent e = new SwipeEvent(this, SwipeEvent.TYPE_CONNECTED, "Device is connected!");
		for (SwipeListener l : listeners) {
			l.onConnected(e);
		}
	}

	/**
	 * Always notifies, even if already disconnected, and then closes the device.
	 */
	private void notifyDisconnected() {
		connected = false;
		SwipeEvent e = new SwipeEvent(this, SwipeEvent.TYPE_DISCONNECTED, "Device is disconnected!");
		for (SwipeListener l : listeners) {
			l.onDisconnected(e);
		}

		close();
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean isPowerOn() {
		return isConnected();
	}

	/**
	 * Frames the command as "02" + data + an XOR checksum of all data bytes, written as two hex
	 * digits. For example, "1A 2B" becomes "1A2B", 0x1A ^ 0x2B = 0x31, and the frame is
	 * "021A2B31". Nothing is sent when the handler is disconnected or not yet opened.
	 */
	@Override
	public void writeCipherCode(String data) {
		if (!isConnected() || epOut == null || connection == null) {
			return;
		}
		// After the spaces are removed, data must hold an even number of hex digits, because the
		// loop reads it two characters at a time.
		data = data.replaceAll(" ", "");
		int len = data.length();
		int xor = 0;
		for (int i = 0; i < len; i += 2) {
			if (i == 0) {
				xor = Integer.parseInt(data.substring(i, i + 2), 16);
			} else {
				xor = xor ^ Integer.parseInt(data.substring(i, i + 2), 16);
			}
		}
		String hex;
		// toHexString does not zero-pad, so a checksum such as 0x03 gives "3" and needs a "0" in
		// front to stay one byte.
		if (Integer.toHexString(xor).length() != 1) {
			hex = "02" + data + Integer.toHexString(xor);
		} else {
			hex = "02" + data + "0" + Integer.toHexString(xor);
		}
		sendPackets(hex);
	}

	/**
	 * Sends data up to retryCount + 1 times, each time waiting up to timeoutMs for the reader
	 * thread to store a reply in lastData. It returns the first reply that is not one of the three
	 * excluded command strings. If every attempt fails, it returns whatever lastData holds at the
	 * end, which may be null or one of those strings.
	 */
	@Override
	public String getDataWithCipherCode(String data) {
		// With a retryCount below zero the loop body never runs and the current lastData is
		// returned unchanged.
		for (int count = retryCount + 1; count > 0; count--) {
			if (!isConnected()) {
				Log.d(TAG, "device is not conntect!");
				return null;
			}

			int timeoutCount = 0;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {

			}

			// lastData is cleared before writing, so any stale reply cannot end the wait below.
			lastData = null;
			writeCipherCode(data);

			// Polls in 100 ms steps, so the default of 3000 ms allows 30 checks for each attempt.
			while (lastData == null && timeoutCount < timeoutMs) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				timeoutCount += 100;
			}

			// A reply equal to readStatusCommand, readBlockCommand or writeBlockCommand does not
			// count as the result, and the next attempt begins.
			if (lastData != null
					&& !lastData
							.equalsIgnoreCase(CommandStrings.readStatusCommand)
					&& !lastData
							.equalsIgnoreCase(CommandStrings.readBlockCommand)
					&& !lastData
							.equalsIgnoreCase(CommandStrings.writeBlockCommand)) {
				return lastData;
			}

		}
		return lastData;
	}

	@Override
	public int getTimeout() {
		return this.timeoutMs;
	}

	/**
	 * This also changes the bulkTransfer timeout used for each outgoing packet in sendPackets.
	 */
	@Override
	public void setTimeout(int interval) {
		timeoutMs = interval;
	}

	@Override
	public int getRetryCount() {
		return this.retryCount;
	}

	@Override
	public void setRetryCount(int count) {
		this.retryCount = count;
	}

	@Override
	public void addSwipeListener(SwipeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSwipeListener(SwipeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Unregisters the receiver first, so no attach broadcast can reopen the device after close().
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver();
		close();
	}

	
	/**
	 * Called from the constructor, so broadcasts are handled from construction until
	 * unregisterReceiver.
	 */
	public void initReceiver() {
		receiver = new UsbStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Exceptions from unregistering are logged rather than thrown, so a repeated call does not
	 * fail.
	 */
	@Override
	public void unregisterReceiver() {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		
	}

	// pads the hex command to a multiple of 8 bytes and sends it in 8-byte packets
	private void sendPackets(String hex) {
		// Pads with "00" pairs up to a multiple of 16 hex characters. For example, "021A2B31" (8
		// characters) gets four more zeros, making 16 characters, which is sent as one 8-byte
		// packet.
		byte[] sendData = null;
		StringBuffer sb = new StringBuffer(hex);
		if (sb.length() % 16 != 0) {
			int len = 16 - sb.length() % 16;
			for (int j = 0; j < len / 2; j++) {
				sb.append("00");
			}
		}

		sendData = StringUtils.convertHexToBytes(sb.toString());
		int dataSize = sendData.length;
		byte[] _buf = new byte[8];

		int packCount = dataSize / 8;
		int retCount = 0;
		for (int i = 0; i < packCount; i++) {
			System.arraycopy(sendData, i * 8, _buf, 0, 8);
			retCount = connection.bulkTransfer(epOut, _buf, _buf.length,
					timeoutMs);
			// A failed packet is only logged, and the remaining packets are still sent.
			if (retCount < 0) {
				Log.d(TAG, "cmd send error,cnt =" + retCount + ",i=" + i);
			}
		}
	}

	public boolean isAutoConn() {
		return autoConnect;
	}

	public void setAutoConn(boolean autoConn) {
		autoConnect = autoConn;
	}
	

	/**
	 * Reacts to attach and detach broadcasts for any USB device, because the device carried in the
	 * intent is not checked.
	 */
	public class UsbStateReceiver extends BroadcastReceiver {
		@SuppressLint("InlinedApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "action:" + action);
		
			// onStopped fires only if the device was fully opened, but notifyDisconnected always
			// runs and closes the device.
			if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				if (connectState > 0) {
					onStopped();
				}
				
				notifyDisconnected();
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				// The connected flag stays set while a device is attached, so later attach
				// broadcasts are ignored until a detach clears it.
				if (connected) {
					return;
				}

				notifyConnected();
				if (isAutoConn()) {
					connect();
				}
			}
		}
		
	}

}
