/*
 * Makes a square thumbnail of the given side by scaling the bitmap so its shorter side matches,
 * then cropping the centre of the longer side.
 */
package app;

import android.graphics.Bitmap;

public class ThumbnailHelper {

	public Bitmap getThumbNailBitmap(Bitmap aBitmap, int aThumbnailSize) {
		int width = aBitmap.getWidth();
		int height = aBitmap.getHeight();

		System.gc();

		if (width > height) { // landscape

			// Example: 400x200 with size 100 gives 400*100/200 = 200, a 200x100 scaled bitmap and
			// x = 50, so columns 50 to 149 are kept.
			int orgThuHei = aBitmap.getWidth() * aThumbnailSize
					/ aBitmap.getHeight();
			Bitmap aBitmapThu = Bitmap.createScaledBitmap(aBitmap, orgThuHei,
					aThumbnailSize, true);

			// trim equally from left and right
			int x = (orgThuHei - aThumbnailSize) / 2;
			aBitmapThu = Bitmap.createBitmap(aBitmapThu, x, 0, aThumbnailSize,
					aThumbnailSize);

			return aBitmapThu;

		} else { // portrait or square

			// Example: 200x400 with size 100 gives 400*100/200 = 200, a 100x200 scaled bitmap and
			// y = 50.
			int orgThuWid = aBitmap.getHeight() * aThumbnailSize
					/ aBitmap.getWidth();
			Bitmap aBitmapThu = Bitmap.createScaledBitmap(aBitmap,
					aThumbnailSize, orgThuWid, true);

			// trim equally from top and bottom
			int y = (orgThuWid - aThumbnailSize) / 2;

			aBitmapThu = Bitmap.createBitmap(aBitmapThu, 0, y, aThumbnailSize,
					aThumbnailSize);

			return aBitmapThu;
		}
	}

}
