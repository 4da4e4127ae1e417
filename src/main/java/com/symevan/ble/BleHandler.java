package com.symevan.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.symevan.emv.EMVHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth LE reader handler: scans for readers, connects over GATT, writes framed commands to
 * the writable characteristic and joins notifications into reader frames.
 */
@SuppressLint("MissingPermission")
public class BleHandler extends EMVHandler {

    private static final String TAG = "BleHandler";
    /**
     * Scan time in milliseconds; a scan stops by itself after 10 seconds.
     */
    private static final long SCAN_PERIOD = 10000;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeClass bluetoothLe;
    private BluetoothAdapter.LeScanCallback leScanCallback = new LeScanHandler(this);
    private List<BleListener> listeners = new ArrayList<BleListener>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable scanStopTask;
    private SerialWriter writer;
    private BluetoothDevice device;
    /**
     * Hex text received but not yet taken as a whole frame; it is cleared on disconnect.
     */
    private StringBuilder frame = new StringBuilder();
    private boolean scanning = false;
    private boolean connected = false;
    private boolean manualDisconnect = false;

    public BleHandler(Context context) {
        super(context);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothLe = new BluetoothLeClass(context, null, new DisconnectHandler(this),
                new ServiceDiscoverHandler(this), new DataAvailableHandler(this));
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * These static hooks give the package's callback classes access to private state and methods.
     */
    public static void delegateReceivedData(BleHandler handler, String hex) {
        handler.receive(hex);
    }

    public static void handleDisconnect(BleHandler handler) {
        // The partial frame is dropped so old bytes never join data from a later connection.
        handler.connected = false;
        handler.writer = null;
        handler.frame.setLength(0);
    }

    public static boolean isManualDisconnect(BleHandler handler) {
        return handler.manualDisconnect;
    }

    public static List<BleListener> getBleListeners(BleHandler handler) {
        return handler.listeners;
    }

    public static boolean isScanning(BleHandler handler) {
        return handler.scanning;
    }

    public static void setScanningFlag(BleHandler handler, boolean scanning) {
        handler.scanning = scanning;
    }

    public static BluetoothAdapter getBluetoothAdapter(BleHandler handler) {
        return handler.bluetoothAdapter;
    }

    public static BluetoothAdapter.LeScanCallback getLeScanCallback(BleHandler handler) {
        return handler.leScanCallback;
    }

    public static BluetoothLeClass getBluetoothLe(BleHandler handler) {
        return handler.bluetoothLe;
    }

    /**
     * Listens on the first notifying characteristic and writes to the first writable one; the
     * reader counts as connected once both are found.
     */
    public static void delegateSetupCharacteristics(BleHandler handler, List<BluetoothGattService> services, BluetoothGatt gatt) {
        BluetoothGattCharacteristic notify = null, write = null;
        for (BluetoothGattService service : services) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                int properties = c.getProperties();
                if (notify == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    notify = c;
                }
                if (write == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    write = c;
                }
            }
        }
        // Without both characteristics the handler stays disconnected and no writer starts.
        if (notify == null || write == null) {
            return;
        }
        handler.bluetoothLe.enableNotification(notify);
        handler.writer = new SerialWriter(handler.bluetoothLe, write);
        handler.writer.start();
        // Set last, so connected is never true before the writer exists.
        handler.connected = true;
    }

    public void addBleListener(BleListener listener) {
        listeners.add(listener);
    }

    public void removeBleListener(BleListener listener) {
        listeners.remove(listener);
    }

    public void startScan() {
        // Repeat calls while scanning neither restart the scan nor move its timeout.
        if (scanning) {
            return;
        }
        scanning = true;
        bluetoothAdapter.startLeScan(leScanCallback);
        mainHandler.post(new DiscoveryStartedNotifier(this));
        // Cancels an earlier stop timer so it cannot end this scan early.
        mainHandler.removeCallbacks(scanStopTask);
        scanStopTask = new ScanStopTask(this);
        mainHandler.postDelayed(scanStopTask, SCAN_PERIOD);
    }

    public void stopScan() {
        new ScanStopTask(this).run();
    }

    public boolean connect(BluetoothDevice device) {
        this.device = device;
        // Clears the flag that disconnect sets; reConnect leaves the flag as it is.
        manualDisconnect = false;
        return bluetoothLe.connect(device);
    }

    public void reConnect() {
        if (device != null) {
            bluetoothLe.connect(device);
        }
    }

    public void disconnect() {
        // Set before disconnecting so the disconnect callback already sees it.
        manualDisconnect = true;
        bluetoothLe.disconnect();
    }

    /**
     * Frames are '%' (25), a length byte L and L - 1 payload bytes; L = ff adds the next byte to
     * 255, L = 00 is followed by a two-byte length.
     */
    private synchronized void receive(String hex) {
        frame.append(hex);
        // Skips hex pairs before a '25' start byte, to get back in step after noise.
        while (frame.length() >= 2 && !frame.substring(0, 2).equals("25")) {
            frame.delete(0, 2);
        }
        // The start byte and the length byte are needed before anything else.
        if (frame.length() < 4) {
            return;
        }
        int head = 2;
        int len = Integer.parseInt(frame.substring(2, 4), 16);
        if (len == 0xff || len == 0) {
            // Extended lengths need 3 header bytes for ff or 4 for 00 before the length is known.
            if (frame.length() < (len == 0 ? 8 : 6)) {
                return;
            }
            int next = Integer.parseInt(frame.substring(4, 6), 16);
            head = len == 0 ? 4 : 3;
            len = len == 0 ? next * 256 + Integer.parseInt(frame.substring(6, 8), 16) : len + next;
        }
        // With 25 04 aa bb cc, len is 4, head 2 and end 10, so the payload is aabbcc. With 25 00
        // 01 02, len is 258 and 257 payload bytes follow.
        int end = (head + len - 1) * 2;
        if (frame.length() < end) {
            return;
        }
        String payload = frame.substring(head * 2, end);
        frame.delete(0, end);
        // The payload goes out spaced per byte, e.g. "aa bb cc".
        onParseData(payload.replaceAll("..", "$0 ").trim());
        // Parses further whole frames already in the buffer and stops at the first incomplete one.
        receive("");
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isPowerOn() {
        return isConnected();
    }

    @Override
    public void writeCipherCode(String cipherCode) {
        // Commands are dropped silently until the characteristics are set up.
        if (!isConnected() || writer == null) {
            return;
        }
        // Spaces are removed so every two characters are one byte; an odd length makes substring
        // throw.
        cipherCode = cipherCode.replaceAll(" ", "");
        // The LRC is the XOR of all command bytes: 25 01 gives 24, and 02250124 is sent.
        int lrc = 0;
        for (int i = 0; i < cipherCode.length(); i += 2) {
            lrc ^= Integer.parseInt(cipherCode.substring(i, i + 2), 16);
        }
        writer.send("02" + cipherCode + String.format("%02x", lrc));
    }

    @Override
    public void onDestroy() {
        // disconnect sets the manual flag before close releases the GATT.
        disconnect();
        bluetoothLe.close();
    }
}
