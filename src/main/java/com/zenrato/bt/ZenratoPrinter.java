package com.zenrato.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

/**
 * Bluetooth serial link to the printer. Commands and text collect in an in-memory spool that
 * printSpool sends. A daemon thread turns what the printer sends into Handler messages. Methods
 * return the status codes below, SUCCESS being 1.
 */
public class ZenratoPrinter {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final int SUCCESS = 1;
	private static final int NOT_CONNECTED = -1;
	private static final int INVALID_ADDRESS = -2;
	private static final int FAIL_SEND = -3;
	private static final int FAIL_CONNECTION = -5;
	private static final int ALREADY_CONNECTED = -6;
	private static final int BLUETOOTH_OFF = -8;
	private static final int UNKNOWN_ENCODING = -9;
	private static final int NOT_SUPPORTED_BMP = -18;

	// Card data comes from the printer between STX and ETX; any other byte is a status and is
	// handed on as the message code (ETX 3, EOT 4, ACK 6, NAK 21).
	private static final int STX = 0x02;
	private static final int ETX = 0x03;
	private static final int CAN = 0x18;
	private static final int MSG_CARD_DATA = 68;
	private static final int MSG_CARD_FAIL = 77;

	// Tracks 1, 2 and 3 without sentinels and LRC
	private static final int[] TRACK_SIZE = { 76, 37, 104 };

	private Handler handler;
	private BluetoothSocket socket;
	private OutputStream out;
	private final ByteArrayOutputStream spool = new ByteArrayOutputStream();

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Opens the serial (SPP) RFCOMM link to the printer. The protocol option (a hidden check box
	 * on the printer screen) changes nothing on this link.
	 */
	public int BTConnection(String address, boolean protocol) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled())
			return BLUETOOTH_OFF;
		// A second connect while the link is up is refused rather than replacing the socket.
		if (socket != null && socket.isConnected())
			return ALREADY_CONNECTED;
		if (!BluetoothAdapter.checkBluetoothAddress(address))
			return INVALID_ADDRESS;

		BluetoothDevice device = adapter.getRemoteDevice(address);
		try {
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			out = socket.getOutputStream();
			// The input is read on its own daemon thread, so the caller is not blocked and the
			// reader does not keep the process alive.
			final InputStream in = socket.getInputStream();
			Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					readPrinter(in);
				}
			});
			reader.setDaemon(true);
			reader.start();
			return SUCCESS;
		} catch (IOException e) {
			// Closes and clears the half-open socket so a later connect starts over.
			BTDisConnection();
			return FAIL_CONNECTION;
		}
	}

	/**
	 * Close errors are ignored and the fields are cleared either way, so this always returns
	 * SUCCESS.
	 */
	public int BTDisConnection() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
		socket = null;
		out = null;
		return SUCCESS;
	}

	/**
	 * Bytes after STX up to ETX form one card frame, and that ETX is not reported itself. Runs
	 * until the stream ends or read fails, as it does once the socket is closed.
	 */
	private void readPrinter(InputStream in) {
		ByteArrayOutputStream card = null;
		try {
			int b;
			while ((b = in.read()) != -1) {
				if (card != null && b != ETX) {
					card.write(b);
				} else if (card != null) {
					// The track check only picks the message. The message carries the whole buffer
					// from ZenratoCardBuff, not the extracted tracks.
					byte[] data = new ZenratoCardBuff().CardBuff(card.toByteArray());
					card = null;
					if (extractCardData(data, new byte[TRACK_SIZE[0] + TRACK_SIZE[1] + TRACK_SIZE[2]]) > 0)
						report(MSG_CARD_DATA, data);
					else
						report(MSG_CARD_FAIL, null);
				} else if (b == STX) {
					card = new ByteArrayOutputStream();
				} else {
					report(b, null);
				}
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Without a handler, messages are dropped.
	 */
	private void report(int what, Object obj) {
		if (handler != null)
			handler.obtainMessage(what, obj).sendToTarget();
	}

	/**
	 * Adds the first len bytes of a printer command to the spool.
	 */
	public int controlCommand(byte[] command, int len) {
		// A len beyond the array is capped at its length; a negative len throws.
		spool.write(command, 0, Math.min(len, command.length));
		return SUCCESS;
	}

	/**
	 * Adds text to the spool in the given character set (default when empty), after ESC ! option
	 * (print mode) and ESC E (emphasis).
	 */
	public int saveSpool(String encoding, String text, int option, boolean emphasis) {
		byte[] data;
		try {
			// The empty name selects the platform default charset.
			data = encoding.equals("") ? text.getBytes() : text.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			return UNKNOWN_ENCODING;
		}
		// Both modes are written before every text, so each call sets its own style. option is cut
		// to its low byte.
		spool.write(new byte[] { 0x1b, 0x21, (byte) option, 0x1b, 0x45, (byte) (emphasis ? 1 : 0) }, 0, 6);
		spool.write(data, 0, data.length);
		return SUCCESS;
	}

	/**
	 * Sends the spool to the printer, emptying it if clear is set.
	 */
	public int printSpool(boolean clear) {
		if (out == null)
			return NOT_CONNECTED;
		try {
			// After a failed send the spool is kept, so it can be sent again.
			spool.writeTo(out);
			out.flush();
		} catch (IOException e) {
			return FAIL_SEND;
		}
		// Without clear, the same content goes out again on the next call.
		if (clear)
			spool.reset();
		return SUCCESS;
	}

	/**
	 * Adds a 1-bit BMP of size bytes to the spool as a raster image (GS v 0); the dots printed are
	 * the pixels of the darker palette entry.
	 */
	public int printBitmap(byte[] bmp, int size) {
		// 62 bytes is the 14-byte file header, the 40-byte info header and a two-entry palette.
		// Offset 28 holds bits per pixel, which must be 1.
		if (size < 62 || size > bmp.length || bmp[0] != 'B' || bmp[1] != 'M' || le(bmp, 28, 2) != 1)
			return NOT_SUPPORTED_BMP;
		int offset = le(bmp, 10, 4);
		int width = le(bmp, 18, 4);
		int height = le(bmp, 22, 4);
		int rows = Math.abs(height);
		// Stored rows are padded to 4 bytes, printed rows to whole bytes: width 100 gives stride
		// 16 and rowBytes 13.
		int stride = (width + 31) / 32 * 4;
		int rowBytes = (width + 7) / 8;
		// The palette follows the info header, whose size is stored at offset 14.
		int palette = 14 + le(bmp, 14, 4);
		if (offset + stride * rows > size || palette + 8 > offset)
			return NOT_SUPPORTED_BMP;
		int dark0 = (bmp[palette] & 0xff) + (bmp[palette + 1] & 0xff) + (bmp[palette + 2] & 0xff);
		int dark1 = (bmp[palette + 4] & 0xff) + (bmp[palette + 5] & 0xff) + (bmp[palette + 6] & 0xff);
		// Set bits print as dots. When entry 0 is darker, bits are flipped so that its pixels are
		// the ones printed.
		int invert = dark0 < dark1 ? 0xff : 0;

		// Mode 0, then the width in bytes and the height in dots, each low byte first.
		spool.write(new byte[] { 0x1d, 0x76, 0x30, 0, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) rows, (byte) (rows >> 8) }, 0, 8);
		for (int y = 0; y < rows; y++) {
			// Rows are stored bottom-up unless the height is negative
			int row = offset + (height > 0 ? rows - 1 - y : y) * stride;
			for (int x = 0; x < rowBytes; x++) {
				int b = (bmp[row + x] & 0xff) ^ invert;
				if (x == rowBytes - 1 && width % 8 != 0)
					b &= 0xff << (8 - width % 8);
				spool.write(b);
			}
		}
		return SUCCESS;
	}

	public int printBitmap(String path) throws IOException {
		byte[] bmp = Files.readAllBytes(new File(path).toPath());
		return printBitmap(bmp, bmp.length);
	}

	public int printConvertedImage(int paperSize, Bitmap bm, String path) {
		byte[] bmp = new ZenratoImageConvertor().BMPConvert(paperSize, bm, path);
		// A one-byte result is a status code from the converter and is passed on.
		if (bmp.length == 1)
			return bmp[0];
		return printBitmap(bmp, bmp.length);
	}

	public int saveConvertedImage(int paperSize, Bitmap bm, String path, String dir, String name) {
		return new ZenratoImageConvertor().BMPConvert(paperSize, bm, path, dir, name);
	}

	/**
	 * Copies the tracks of a swipe ("%track1?", then ";track2?" and ";track3?") into out, each
	 * padded with spaces to its full size, and returns the total size (37, 76, 104, 113, 141,
	 * 180 or 217), 0 when no track was read.
	 */
	public int extractCardData(byte[] raw, byte[] out) {
		// track is the last track taken and start is where its data begins, -1 between tracks. '%'
		// opens track 1 only before any other. ';' opens the track after the last one, at least
		// track 2 and at most track 3.
		int total = 0, track = -1, start = -1;
		for (int i = 0; i < raw.length; i++) {
			if (start < 0 && raw[i] == '%' && track < 0) {
				track = 0;
				start = i + 1;
			} else if (start < 0 && raw[i] == ';' && track < 2) {
				track = Math.max(track + 1, 1);
				start = i + 1;
			} else if (start >= 0 && raw[i] == '?') {
				Arrays.fill(out, total, total + TRACK_SIZE[track], (byte) ' ');
				// Longer data is cut to the track size. out must hold all three tracks, 217 bytes.
				System.arraycopy(raw, start, out, total, Math.min(i - start, TRACK_SIZE[track]));
				total += TRACK_SIZE[track];
				start = -1;
			}
		}
		return total;
	}

	/**
	 * Tells the printer to stop waiting for a card.
	 */
	public int cardCancel() {
		if (out == null)
			return NOT_CONNECTED;
		try {
			out.write(CAN);
			out.flush();
		} catch (IOException e) {
			return FAIL_SEND;
		}
		return SUCCESS;
	}

	/**
	 * Little-endian read of len bytes; four bytes with the top bit set give a negative int.
	 */
	private static int le(byte[] data, int at, int len) {
		int value = 0;
		for (int i = len - 1; i >= 0; i--)
			value = (value << 8) | (data[at + i] & 0xff);
		return value;
	}
}
