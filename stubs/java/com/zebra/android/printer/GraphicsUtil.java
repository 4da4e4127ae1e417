// Plain stand-in for the Zebra printer SDK (com.zebra.android.*), which is not served: only the
// members the app calls.
package com.zebra.android.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;

public class GraphicsUtil {
	private final ZebraPrinterConnection connection;

	GraphicsUtil(ZebraPrinterConnection connection) {
		this.connection = connection;
	}

	/**
	 * Prints the image at (x, y) as a CPCL EG graphic, scaled to width x height (-1 keeps the
	 * image's own size); dark pixels print. Unless insideFormat, the graphic is a label of its own.
	 */
	public void printImage(Bitmap image, int x, int y, int width, int height, boolean insideFormat) throws ZebraPrinterConnectionException {
		width = width == -1 ? image.getWidth() : width;
		height = height == -1 ? image.getHeight() : height;
		Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, false);
		int rowBytes = (width + 7) / 8;
		StringBuilder cpcl = new StringBuilder();
		if (!insideFormat)
			cpcl.append("! 0 200 200 ").append(height).append(" 1\r\n");
		cpcl.append("EG ").append(rowBytes).append(' ').append(height).append(' ').append(x).append(' ').append(y).append(' ');
		for (int row = 0; row < height; row++) {
			for (int b = 0; b < rowBytes; b++) {
				int bits = 0;
				for (int i = 0; i < 8; i++) {
					int px = b * 8 + i;
					if (px < width) {
						int c = scaled.getPixel(px, row);
						if (Color.alpha(c) > 127 && Color.red(c) + Color.green(c) + Color.blue(c) < 384)
							bits |= 0x80 >> i;
					}
				}
				cpcl.append(String.format("%02X", bits));
			}
		}
		cpcl.append("\r\n");
		if (!insideFormat)
			cpcl.append("PRINT\r\n");
		connection.write(cpcl.toString().getBytes());
	}
}
