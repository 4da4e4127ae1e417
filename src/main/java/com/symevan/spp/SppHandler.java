/*
 * Drives a card reader over a Bluetooth RFCOMM socket. connect opens the socket and starts a
 * SerialReader and a SerialWriter, and a ConnectNotifier later marks the link connected. Commands
 * go out through writeCipherCode, which frames the hex with a leading 02 and an XOR check byte.
 * getDataWithCipherCode sends one command and polls lastResponse, which onParseData sets.
 * onParseData sorts each frame into card insert/remove events, pin-pad events or plain responses;
 * plain responses are also scanned by trailer for magnetic-stripe tracks and PIN blocks, and every
 * event goes to the registered listeners.
 */
package com.symevan.spp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.symevan.CommandStrings;
import com.symevan.Settings;
import com.symevan.emv.EMVHandler;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;
import com.symevan.utils.MessageDigestUtils;
import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class SppHandler extends EMVHandler {
	private static final String TAG = "BluetoothHandler";
	/**
	 * Service record UUID passed to createRfcommSocketToServiceRecord in connect.
	 */
	private static final UUID CUSTOM_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private SerialReader reader;
	private SerialWriter writer;
	private List<SppListener> listeners = new ArrayList<SppListener>();
	private int retryCount = 0;
	/**
	 * Seconds getDataWithCipherCode waits for a reply on each attempt; it converts this to
	 * milliseconds.
	 */
	private int timeout = 5;
	/**
	 * Set by onParseData and polled by getDataWithCipherCode, which resets it to null before each
	 * send.
	 */
	private String lastResponse = null;
	/**
	 * Becomes true only through onConnected, so writeCipherCode drops sends until ConnectNotifier
	 * has fired.
	 */
	private boolean connected = false;
	private boolean _debug = false;
	private String _pan = "", _track1 = "", _track2 = "", _track3 = "",_exp = "" ,_pin = "";
	/**
	 * Hex trailers that checkValueForMag matches against the space-stripped frame to choose how
	 * the payload before them is read.
	 */
	private String _magE = "3f4d414745", _magD = "3f4d414744", _magP = "3f4d414750", _magT = "3f4d414754",
			_pinK = "3f50494e4b",_magAllData="";
	public static final String TRK_DEFAULT="010031ff553faa78";

	/**
	 * Static, so shared by all instances. While it is true, onParseData drops frames ending in a
	 * magnetic or PIN trailer so they cannot be taken as the reply to an RF slot command.
	 */
	private static volatile boolean isRfApdu = false;
	
	private BluetoothSocket socket;
	
	public SppHandler(Context context) {
		super(context);
	}

	/**
	 * Each non-null frame first clears the track, PAN and PIN fields, so afterwards they hold only
	 * what that frame carried; _magAllData is not cleared here. A parse exception is logged and
	 * leaves the fields as far as parsing reached.
	 */
	private void checkValueForMag(String result) {
		try {
			if (result != null) {
				result = result.replaceAll(" ", "");
				_track1 = "";
				_track2 = "";
				_track3 = "";
				_pan = "";
				_pin = "";
				if (result.endsWith(_magP)) {
					result = StringUtils.covertHexToASCII(result);
					// Track 1 runs from 'B' to the first '?', and the PAN from after 'B' to the
					// first '^'; e.g. "%B4111^NAME^...?" gives PAN "4111".
					int pos = result.indexOf("B");
					if (pos >= 0) {
						int end = result.indexOf("?");
						int end2 = result.indexOf("^");
						_track1 = result.substring(pos, end);
						_pan = result.substring(pos + 1, end2);
					}
					// The first ';' starts track 2 unless it is the ";99" that marks track 3;
					// track 2 ends at the next '?' and supplies the PAN up to '=' when track 1
					// gave none.
					pos = result.indexOf(";");
					int pos2 = result.indexOf(";99");
					if (pos >= 0 && pos != pos2) {
						int end = result.indexOf("?", pos);
						_track2 = result.substring(pos + 1, end);
						if (_pan.equals(""))
							_pan = result
									.substring(pos + 1, result.indexOf("="));
					}
					// Track 3 runs from the ';' of ";99" to the last '?', so it keeps the leading
					// "99".
					if (pos2 >= 0) {
						pos = result.lastIndexOf("?");
						_track3 = result.substring(pos2 + 1, pos);
					}
					onCardDected(CardDetected.SWIPED);
				} else if (result.endsWith(_magD)) {
					result = result.substring(0, result.indexOf(_magD));
					String des = MessageDigestUtils.decodeTripleDES(result, TRK_DEFAULT+TRK_DEFAULT);
					des = StringUtils.covertHexToASCII(des);
					_magAllData=des;
					int pos = des.indexOf("B");
					if (pos >= 0) {
						int end = des.indexOf("?");
						int end2 = des.indexOf("^");
						_track1 = des.substring(pos, end);
						_pan = des.substring(pos + 1, end2);
					}
					pos = des.indexOf(";");
					int pos2 = des.indexOf(";99");
					if (pos >= 0 && pos != pos2) {
						int end =des.indexOf("?", pos);
						_track2 = des
								.substring(pos + 1, end);
						if (_pan.equals(""))
							_pan = des
									.substring(pos + 1, des.indexOf("="));
					}
					if (pos2 >= 0) {
						pos = des.lastIndexOf("?");
						_track3 = des.substring(pos2 + 1, pos);
					}
					onCardDected(CardDetected.SWIPED);
				} else if (result.endsWith(_magE)) {
					// For these two trailers only the raw hex before the trailer is kept; no track
					// fields are filled.
					_magAllData=result.substring(0, result.indexOf(_magE));
					onCardDected(CardDetected.SWIPED);
				} else if (result.endsWith(_magT)) {
					_magAllData=result.substring(0, result.indexOf(_magT));
					onCardDected(CardDetected.SWIPED);
				} else if (result.endsWith(_pinK)) {
					// The hex before the trailer is stored as the PIN block and reported as ENTER.
					_pin = result.substring(0, result.indexOf(_pinK));
					onPadDected(PinPadEvent.ENTER);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		}

	}

	/**
	 * Builds the header that setIsRfApdu looks for: a two-byte code per type, then the slot as two
	 * hex digits. For example, APDU_WP_RP with slot 1 gives " 07 03 01 ", and any other type
	 * throws.
	 */
	private String getApduCmd(int type, int bytes) {
		StringBuffer sb = new StringBuffer();
		if (type == Settings.APDU_WP_RP) {
			sb.append(" 07 03 ");
		} else if (type == Settings.APDU_WP_R3DES) {
			sb.append(" 07 08 ");
		} else if (type == Settings.APDU_WP_RDUKPT) {
			sb.append(" 07 09 ");
		} else if (type == Settings.APDU_W3DES_R3DES) {
			sb.append(" 07 04 ");
		} else if (type == Settings.APDU_WDUKPT_RDUKPT) {
			sb.append(" 07 06 ");
		} else if (type == Settings.APDU_W3DES_RP) {
			sb.append(" 07 10 ");
		} else if (type == Settings.APDU_WDUKPT_RP) {
			sb.append(" 07 11 ");
		} else {
			throw new java.lang.IllegalArgumentException("Type invalid!");
		}

		sb.append(getHexString(bytes)).append(" ");

		return sb.toString();
	}

	/**
	 * Pads single-digit values to two characters: 5 gives "05" and 255 gives "ff". Values above
	 * 255 give more digits.
	 */
	public static String getHexString(int number) {
		String hex = Integer.toHexString(number);
		if (hex.length() == 1) {
			hex = "0".concat(hex);
		}
		return hex;
	}

	private void onCardDected(CardDetected info) {
		Iterator<SppListener> it = listeners.iterator();
		while (it.hasNext()) {
			SppListener listener = it.next();
			listener.onCardDetected(info);
		}
	}

	final void onConnected() {
		// Makes repeat calls no-ops, so listeners hear onConnected once per connection.
		if (connected) return;
		connected = true;
		Iterator<SppListener> it = listeners.iterator();
		while (it.hasNext()) {
			SppListener listener = it.next();
			listener.onConnected();
		}
	}

	private void onDisconnected() {
		connected = false;
		Iterator<SppListener> it = listeners.iterator();
		while (it.hasNext()) {
			SppListener listener = it.next();
			listener.onDisconnect();
		}
	}

	private void onPadDected(PinPadEvent info) {
		Iterator<SppListener> it = listeners.iterator();
		while (it.hasNext()) {
			SppListener listener = it.next();
			listener.onPinPad(info);
		}
	}

	/**
	 * Changes isRfApdu only when hex contains the read/write header for either RF slot; other
	 * commands leave it unchanged.
	 */
	private void setIsRfApdu(boolean b, String hex) {
		String apduCmd = getApduCmd(Settings.APDU_WP_RP, Settings.SLOT_RF);
		String apduCmd2 = getApduCmd(Settings.APDU_WP_RP, Settings.SLOT_RF_B);
		if (hex != null
				&& (hex.contains(apduCmd) || hex.contains(apduCmd2))) {
			isRfApdu = b;
		}
	}

	public void addSppListener(SppListener listener) {
		listeners.add(listener);
	}

	/**
	 * Each part is stopped in its own try, so one failure does not skip the rest. Listeners get
	 * onDisconnect even when no link was open.
	 */
	public synchronized void close() {
		try {
			if (reader != null) {
				reader.stop();
			}
		} catch (Exception e) {
		}
		reader = null;
		try {
			if (writer != null) {
				writer.stop();
			}
		} catch (Exception e) {
		}
		writer = null;
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
		}
		socket = null;
		onDisconnected();

	}

	@SuppressLint("NewApi")
	public synchronized boolean connect(BluetoothDevice device) {
		try {
			socket = device.createRfcommSocketToServiceRecord(CUSTOM_UUID);
		} catch (Exception e) {
			Log.e(TAG, "CreateRfcommSocket failed!", e);
			return false;
		}
		try {
			socket.connect();
		} catch (IOException e) {
			Log.e(TAG, "Connection failed", e);
			return false;
		}
		try {
			reader = new SerialReader(this, socket.getInputStream());
			reader.start();
			writer = new SerialWriter(this, socket.getOutputStream());
			writer.start();
			new Thread(new ConnectNotifier(this)).start();
		} catch (IOException e) {
			throw new IllegalArgumentException("Connection Failed!", e);
		}
		return true;
	}

	@Override
	public String getDataWithCipherCode(String cipherCode) {
		for (int i = retryCount + 1; i > 0; i--) {
			if (isConnected() == false)
				return null;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			lastResponse = null;
			// isRfApdu is cleared before the write and set after it, so the filter in onParseData
			// covers only the wait; it is cleared again on exit.
			setIsRfApdu(false, cipherCode);
			writeCipherCode(cipherCode);
			setIsRfApdu(true, cipherCode);
			int timeout = this.timeout * 1000;
			while (lastResponse == null && timeout > 0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				timeout -= 100;
			}
			if (lastResponse != null) {
				if (lastResponse.equalsIgnoreCase(CommandStrings.readStatusCommand) == false
						&& lastResponse.equalsIgnoreCase(CommandStrings.readBlockCommand) == false
						&& lastResponse.equalsIgnoreCase(CommandStrings.writeBlockCommand) == false) {
					break;
				}
			}
		}
		setIsRfApdu(false, cipherCode);
		return lastResponse;
	}

	public String getMagAllData(){
		return this._magAllData;
	}

	/**
	 * Returns _exp if it is non-empty, otherwise the four characters after '=' in track 2. For
	 * example, "4111=2512101" gives "2512". Returns null when track 2 has no '='.
	 */
	public String getMagExpDate() {
		if (!_exp.equals(""))
			return _exp;
		if (!_track2.equals("") && _track2!=null && _track2.contains("=")) {
			int pos = _track2.indexOf("=");
			return _track2.substring(pos + 1, pos + 5);
		}
		return null;
	}

	public String getMagPan() {
		return _pan;
	}

	public String getPINBlock() {
		return _pin;
	}
	
	@Override
	public int getRetryCount() {
		return retryCount;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	public String getTrack1Data() {
		return _track1;
	}

	public String getTrack2Data() {
		return _track2;
	}

	public String getTrack3Data() {
		return _track3;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean isDebug() {
		return _debug;
	}

	@Override
	public boolean isPowerOn() {
		// Power state is reported as the link state.
		return isConnected();
	}

	@Override
	public void onDestroy() {
		close();
	}

	@Override
	public void onParseData(String result) {
		if (result != null
				&& (result.startsWith(CommandStrings.readEepromCommand)
						|| result
								.startsWith(CommandStrings.writeEepromCommand) || result
							.startsWith(CommandStrings.eraseCommand))) {
			CardDetected cardEvent;
			if (result.startsWith(CommandStrings.readEepromCommand) || result.startsWith(CommandStrings.eraseCommand))
				cardEvent = CardDetected.INSERTED;
			else
				cardEvent = CardDetected.REMOVED;
			onCardDected(cardEvent);
			return;
		}
		PinPadEvent padEle = null;
		if (result != null && result.equals("23 fb 23")) {
			padEle = PinPadEvent.EXIT;
		} else if (result != null
				&& result.equals("23 fe 23")) {
			padEle = PinPadEvent.CANCEL;
		} else if (result != null
				&& result.equals("23 fd 23")) {
			padEle = PinPadEvent.MAX;
		} else if (result != null && result.length() == 8
				&& result.startsWith("23") && result.endsWith("23")) {
			padEle = PinPadEvent.KEY;
		}
		if (padEle != null) {
			onPadDected(padEle);
			return;
		}

		if (isRfApdu) {
			if (result != null) {
				result = result.replaceAll(" ", "");
				if (result.endsWith(_magP) || result.endsWith(_magD)
						|| result.endsWith(_magE) || result.endsWith(_magT)
						|| result.endsWith(_pinK)) {
					return;
				}
			}
		}
		// lastResponse keeps its spaces, while listeners receive the frame with spaces removed.
		lastResponse = result;
		checkValueForMag(result);
		Iterator<SppListener> it = listeners.iterator();
		while (it.hasNext()) {
			SppListener listener = it.next();
			listener.onParseData(result.replaceAll(" ", ""));
		}
	}

	public void removeSppListener(SppListener listener) {
		listeners.remove(listener);
	}
	
	@Override
	public void setDebug(boolean debug) {
		_debug = debug;
	}

	@Override
	public void setRetryCount(int count) {
		retryCount = count;
	}

	@Override
	public void setTimeout(int count) {
		timeout = count;
	}

	@Override
	public void writeCipherCode(String cipherCode) {
		if (!isConnected() || writer == null)
			return;
		cipherCode = cipherCode.replaceAll(" ", "");
		int len = cipherCode.length();
		int lrc = 0x00;
		for (int i = 0; i < len; i = i + 2) {
			if (i == 0)
				lrc = Integer.parseInt(cipherCode.substring(i, i + 2), 16);
			else {
				lrc = lrc
						^ Integer.parseInt(cipherCode.substring(i, i + 2), 16);
			}
		}
		String str = Integer.toHexString(lrc);
		if (str.length() != 1)
			writer.send("02" + cipherCode + Integer.toHexString(lrc));
		else
			writer.send("02" + cipherCode + "0" + Integer.toHexString(lrc));
	}
}
