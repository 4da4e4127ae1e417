/*
 * Runs on its own thread, polling the IN endpoint in 8-byte reads with a 30 ms timeout until a
 * read returns nothing, and collecting each chunk as hex. It joins the chunks into one string,
 * checks the header, and passes the frame payload to UsbHandler.onParseData. The running flag, set
 * by start and cleared by stop or by any exception, ends the loop.
 */
package com.symevan.usb;

import android.annotation.SuppressLint;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import com.symevan.utils.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads data from the USB endpoint in a background thread and passes
 * complete frames to the handler.
 *
 */
@SuppressLint("NewApi")
public class UsbReader implements Runnable {

	private static String TAG = "UsbReader";
	private UsbEndpoint epIn;
	private UsbDeviceConnection connection;
	private UsbHandler handler;
	private boolean running = false;
	/**
	 * Reused on each pass to join the queued hex chunks.
	 */
	private StringBuffer tmp = new StringBuffer();
	private List<String> data = Collections
			.synchronizedList(new LinkedList<String>());

	public UsbReader(UsbHandler handler, UsbEndpoint epIn,
			UsbDeviceConnection connection) {
		this.epIn = epIn;
		this.connection = connection;
		this.handler = handler;
	}

	public boolean isRunning() {
		return running;
	}

	private boolean checkConnection() {
		if (handler == null || epIn == null || connection == null) {
			return false;
		}
		return true;
	}

	/**
	 * Accepts only a string that starts with the byte "25", and rejects it when the third byte is
	 * "ff" or "32" and the fourth is "3f". Every read adds 8 bytes, so indexes 2 and 3 always
	 * exist.
	 */
	private boolean checkResult(String result) {
		if (result == null) {
			return false;
		}

		if (!result.startsWith("25")) {
			return false;
		}

		// Splits the hex into two-character byte strings by inserting a space after every pair.
		String tmp[] = result.replaceAll("..", "$0 ").split(" ");

		if ((tmp[2].equalsIgnoreCase("ff") || tmp[2].equalsIgnoreCase("32"))
				&& tmp[3].equalsIgnoreCase("3f")) {
			return false;
		}

		return true;
	}

	@Override
	public void run() {
		byte[] _buf = new byte[8];
		while (running && checkConnection()) {
			try {
					while (connection.bulkTransfer(epIn, _buf,
							_buf.length, 30) > 0) {
						data.add(StringUtils.convertBytesToHex(_buf));
						Thread.sleep(5);
					}

					if (data != null && data.size() > 0) {
						tmp.setLength(0);
						for (int i = 0; i < data.size(); i++) {
							tmp.append(data.get(i));
						}

						String str = tmp.toString().trim();
						Log.e(TAG, "str:" + str);
						// The payload is taken from byte 2 up to the byte at the index given by
						// the length byte. For "2505AABBCCDD0000" the length is 5, the substring
						// is (4, 12), and "AABBCCDD" is passed on.
						if (checkResult(str)) {
							// the second byte holds the frame length
							String dd = str.substring(4, (Integer.parseInt(
									str.substring(2, 4), 16) + 1) * 2);
							handler.onParseData(dd);
						} else {
							Log.d(TAG, "reader buffer:" + str);
						}

						// The queue is cleared whether or not the frame was accepted, so a
						// rejected frame is never merged with the next read.
						data.clear();
					}
			} catch (Exception e) {
				Log.d(TAG, "reader error:" + e.toString());
				// Any exception, including one from a malformed length byte, stops the reader
				// permanently; only a new open starts another.
				stop();
			}

			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}
	}

	public void start() {
		running = true;
		new Thread(this).start();
	}

	/**
	 * The loop checks running only between passes, so a read already in progress completes first.
	 */
	public void stop() {
		running = false;
		if (data != null) {
			data.clear();
		}
	}
}
