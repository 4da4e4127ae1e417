package com.zenrato.bt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZenratoPrinterTest {
	static final String MAC = "00:11:22:33:44:55";

	// Receipt print as ZenratoPrinterActivity does it: ESC @, the logo (a 1-bit BMP) and text lines go
	// to the spool, printSpool sends them over the printer's RFCOMM socket; a second connect reports
	// the link already open (-6, the activity's reprint).
	@Test
	public void printsReceiptToThePairedPrinter() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		BluetoothDevice device = adapter.getRemoteDevice(MAC);
		shadowOf(device).setName("Zenrato");
		ZenratoPrinter printer = new ZenratoPrinter();
		assertEquals(1, printer.BTConnection(MAC, false));
		// The link is still open, so this call returns -6 rather than 1.
		assertEquals(-6, printer.BTConnection(MAC, false));

		// 10 x 2 logo: top row black on the left 9 pixels, bottom row white
		Bitmap logo = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
		logo.eraseColor(Color.WHITE);
		for (int x = 0; x < 9; x++)
			logo.setPixel(x, 0, Color.BLACK);
		File file = File.createTempFile("logo", ".bmp");
		byte[] bmp = new ZenratoImageConvertor().BMPConvert(1, logo, file.getPath());

		printer.controlCommand(new byte[] { 0x1b, 0x40 }, 2);
		assertEquals(1, printer.printBitmap(bmp, bmp.length));
		printer.saveSpool("", "Order Summary\r\n", 0, false);
		printer.saveSpool("", "Total $12.50\r\n", 0, false);
		final int[] sent = new int[1];
		// printSpool runs on its own thread so the sink can be drained while it writes.
		Thread print = new Thread(() -> sent[0] = printer.printSpool(true));
		print.start();

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// ESC @ comes first. Then GS v 0 mode 0 gives 2 bytes per row (10 pixels rounded up) and 2
		// rows. ff 80 sets the 9 black pixels, and 00 00 is the white row.
		expected.write(new byte[] { 0x1b, 0x40, 0x1d, 0x76, 0x30, 0, 2, 0, 2, 0, (byte) 0xff, (byte) 0x80, 0, 0 });
		for (String line : new String[] { "Order Summary\r\n", "Total $12.50\r\n" }) {
			// Each spooled line is preceded by ESC ! 0 and ESC E 0.
			expected.write(new byte[] { 0x1b, 0x21, 0, 0x1b, 0x45, 0 });
			expected.write(line.getBytes());
		}
		byte[] got = new byte[expected.size()];
		// readFully waits for exactly the expected byte count, and any extra bytes go unchecked.
		new DataInputStream(shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink()).readFully(got);
		print.join();
		assertEquals(1, sent[0]);
		assertArrayEquals(expected.toByteArray(), got);
	}
}
