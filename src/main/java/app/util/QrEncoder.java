package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws text as a square barcode bitmap (black modules on white) with ZXing.
 */
public class QrEncoder {

	public String contents;
	public BarcodeFormat format;
	public int dimension;

	/**
	 * Only the text type is encoded, so the bundle (other data types) is not read.
	 */
	public QrEncoder(String data, Bundle bundle, String type, String format, int dimension) {
		this.contents = data;
		// valueOf needs the exact constant name, such as "QR_CODE"; any other text throws
		// IllegalArgumentException.
		this.format = BarcodeFormat.valueOf(format);
		this.dimension = dimension;
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		// The size is read back from the matrix rather than assumed equal to dimension.
		BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major order, matching the stride of width passed to setPixels.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
