/*
 * Loads images into ImageViews off the UI thread. displayImage tries the memory cache and
 * otherwise queues a PhotosLoader on a five-thread pool; the loader's fetchBitmap tries the file
 * cache, a bundled category drawable, a video frame or an HTTP download, stores the result in
 * BitmapMemoryCache and posts a BitmapDisplayer to the UI thread. imageViewUrls records the URL
 * each view last asked for, and isStale checks it before fetching, after fetching and before
 * display, so a reused view never shows an older request's image. Static helpers also rotate or
 * shrink image files in place.
 */
package app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.widget.ImageView;

import app.util.AwsS3Client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	public BitmapMemoryCache bitmapCache;
	public FileCache fileCache;
	/**
	 * Weak keys let a discarded view drop its entry; the map is synchronized because worker
	 * threads and the UI thread both read it.
	 */
	public Map<ImageView, String> imageViewUrls;
	public ExecutorService executor;
	public Context context;
	/**
	 * Overwritten by each displayImage call and read when a BitmapDisplayer runs, so every pending
	 * display uses the values from the latest call.
	 */
	public int thumbnailSize, noImageResId;

	public ImageLoader(Context context) {
		imageViewUrls = Collections
				.synchronizedMap(new WeakHashMap<ImageView, String>());
		bitmapCache = new BitmapMemoryCache();
		fileCache = new FileCache(context);
		this.context = context;
		executor = Executors.newFixedThreadPool(5);
	}

	/**
	 * Two-pass decode: the first pass reads only the bounds to pick a power-of-two sample size,
	 * the second decodes at that size; an IOException such as a missing file yields null.
	 */
	public static Bitmap decodeFileBitmap(String filePath) {
		File file = new File(filePath);
		Bitmap bp = null;
		try {

			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream = new FileInputStream(file);
			BitmapFactory.decodeStream(stream, null, o);
			stream.close();

			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;

			int scale = 1;
			// Example with screenScale 2: scaleFactor is 160; a 1000x800 image halves to 500x400
			// (scale 2) and 250x200 (scale 4), then stops because 125 < 160, so it decodes at
			// about 250x200.
			int scaleFactor = (int) (80 * SwiperAppUtils.screenScale);
			while (true) {
				if (width_tmp / 2 < (scaleFactor)
						|| height_tmp / 2 < (scaleFactor)) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// The bounds pass consumed the first stream, so the file is opened again.
			stream = new FileInputStream(file);
			bp = BitmapFactory.decodeStream(stream, null, o2);
			stream.close();

		} catch (IOException e) {
		}

		return bp;
	}

	/**
	 * Pairs a requested URL with the view it is meant for.
	 */
	public class PhotoToLoad {
		public String url;
		public ImageView imageView;

		public PhotoToLoad(String u, ImageView i) {
			url = u;
			imageView = i;
		}
	}

	public class PhotosLoader implements Runnable {

		public PhotoToLoad photoToLoad;

		public PhotosLoader(PhotoToLoad photoToLoad) {
			this.photoToLoad = photoToLoad;
		}

		@Override
		public void run() {

			// Skips the fetch when the view has since been given another URL.
			if (isStale(photoToLoad))
				return;

			Bitmap bitmap = null;
			try {
				bitmap = fetchBitmap(photoToLoad.url);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// The result is cached even when stale; a null is stored with size zero and still
			// reads as a miss in displayImage, so that URL is fetched again next time.
			bitmapCache.put(photoToLoad.url, bitmap);

			if (isStale(photoToLoad))
				return;

			BitmapDisplayer bitmapDisplayer = new BitmapDisplayer(bitmap,
					photoToLoad);
			// The view must belong to an Activity, since its context is cast to one to reach the
			// UI thread.
			Activity activity = (Activity) photoToLoad.imageView.getContext();
			activity.runOnUiThread(bitmapDisplayer);
		}

	}

	@SuppressLint("DefaultLocale")
	public final Bitmap fetchBitmap(String url) throws Throwable {

		File file = fileCache.getFile(url);

		Bitmap bitmap = decodeFile(file);
		if (bitmap != null) {
			return bitmap;
		} else {
			// A URL with no '.' that contains "cat" is resolved to a drawable resource through
			// SwiperAppUtils.getCategoryDrawableId.
			if (!url.contains(".") && url.contains("cat")) {
				BitmapDrawable drawable = (BitmapDrawable) context
						.getResources().getDrawable(
								SwiperAppUtils.getCategoryDrawableId(url,context));
				bitmap = drawable.getBitmap();
				return bitmap;
			}
			else if (url.contains(".mp4")) {

				bitmap = retriveVideoFrameFromVideo(url, file);

				return bitmap;

			} else

				// download the image into the file cache
				try {

					// Only spaces are percent-encoded; other characters go into the URL as given.
					String ImageEncodeNew = url.replace(" ", "%20");
					String urlStr = ImageEncodeNew;
					HttpURLConnection conn = (HttpURLConnection) new URL(
							urlStr).openConnection();

					// Connecting and reading each give up after 30 seconds, and the IOException
					// lands in the catch below.
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setInstanceFollowRedirects(true);
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(file);
					copyStream(is, os);
					os.flush();
					os.close();
					bitmap = decodeFile(file);

					is.close();
					return bitmap;
				} catch (Exception ex) {
					ex.printStackTrace();
					// A download cut short leaves no partial image in the file cache.
					file.delete();
					return null;
				}
		}
	}

	/**
	 * Grabs the frame closest to 1 microsecond and writes it into the cache file as PNG, so the
	 * next fetchBitmap finds it there; any retriever failure is rethrown as a Throwable after
	 * release in finally.
	 */
	public static Bitmap retriveVideoFrameFromVideo(String videoPath,
			File file) throws Throwable {
		MediaMetadataRetriever mediaMetadataRetriever = null;
		Bitmap bitmap = null;
		try {
			mediaMetadataRetriever = new MediaMetadataRetriever();
			// From API 14 the overload taking a header map is used, which accepts a network URL;
			// older versions pass the path alone.
			if (Build.VERSION.SDK_INT >= 14)
				mediaMetadataRetriever.setDataSource(videoPath,
						new HashMap<String, String>());
			else
				mediaMetadataRetriever.setDataSource(videoPath);
			bitmap = mediaMetadataRetriever.getFrameAtTime(1,
					MediaMetadataRetriever.OPTION_CLOSEST);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Throwable(
					"Exception in retriveVideoFrameFromVideo(String videoPath)"
							+ e.getMessage());
		} finally {
			if (mediaMetadataRetriever != null) {
				mediaMetadataRetriever.release();
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 60, bytes);
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(bytes.toByteArray());
		bytes.flush();
		fos.close();
		return bitmap;
	}

	/**
	 * Reads the EXIF orientation, turns it into degrees and rotates the file in place; the
	 * returned path is the input path in every case, including failure.
	 */
	public static String getRightAngleImage(File aFile) {
		String photoFilePath = aFile.getPath();
		try {
			ExifInterface ei = new ExifInterface(photoFilePath);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			int degree = 0;
			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				degree = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			case ExifInterface.ORIENTATION_UNDEFINED:
				degree = 0;
				break;
			default:
				// Any other orientation value, such as a mirrored one, is handled as a 90 degree
				// turn.
				degree = 90;
			}
			photoFilePath = aFile.getPath();
			ImageLoader.rotateImage(degree, photoFilePath);
		} catch (Exception ex) {
			ex.printStackTrace();
			photoFilePath = aFile.getPath();
		}
		return photoFilePath;
	}

	/*
	 * Rotates the image file in place. Params: angle - by which the image is
	 * rotated; fileName - image file path
	 */
	@SuppressLint("DefaultLocale")
	public static String rotateImage(int angle, String fileName) {

		// Angle 0 (normal or undefined orientation) leaves the file untouched.
		if (angle <= 0)
			return fileName;
		else {
			try {
				// The decode is downsampled, so the file written back below can be smaller in
				// pixels than before.
				Bitmap bitmap = decodeFileBitmap(fileName);

				// create a matrix object
				Matrix matrixToBerotated = new Matrix();

				// Rotate only if width is greater than height
				if (bitmap.getWidth() > bitmap.getHeight()) {

					matrixToBerotated.setRotate(angle); // clockwise rotation

					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(),
							matrixToBerotated, true);
				}
				// Holds the file name after the last '/'; the next line takes the text after its
				// last '.', or the whole name when there is no dot.
				String fileExtension = fileName.substring(fileName
						.lastIndexOf("/") + 1);
				String photoFormatType = fileExtension.substring(fileExtension
						.lastIndexOf(".") + 1);
				// Only png, jpeg and jpg are written; any other extension leaves the file as it is.
				if (!photoFormatType.equalsIgnoreCase("png") && !photoFormatType.equalsIgnoreCase("jpeg")
						&& !photoFormatType.equalsIgnoreCase("jpg"))
					return fileName;
				// overwrite the file with the result
				FileOutputStream outStream = new FileOutputStream(fileName);
				if (photoFormatType.equalsIgnoreCase("png")) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				} else if ((photoFormatType.equalsIgnoreCase("jpeg"))
						|| (photoFormatType.equalsIgnoreCase("jpg"))) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				}
				outStream.flush();
				outStream.close();
				bitmap.recycle();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return fileName;
	}

	/**
	 * Hands the request to the pool; the fetch, caching and display follow in PhotosLoader.
	 */
	public final void queuePhoto(String url, ImageView imageView) {
		PhotoToLoad p = new PhotoToLoad(url, imageView);

		executor.submit(new PhotosLoader(p));
	}

	/**
	 * Same two-pass downsampling as decodeFileBitmap, for a File; returns null on an IOException.
	 */
	public Bitmap decodeFile(File file) {

		try {

			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream = new FileInputStream(file);
			BitmapFactory.decodeStream(stream, null, o);
			stream.close();

			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;

			int scale = 1;
			int scaleFactor = (int) (80 * SwiperAppUtils.screenScale);
			while (true) {
				if (width_tmp / 2 < (scaleFactor)
						|| height_tmp / 2 < (scaleFactor)) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			stream = new FileInputStream(file);
			Bitmap b = BitmapFactory.decodeStream(stream, null, o2);
			stream.close();
			return b;
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Shrinks a file in place when it is over 800000 bytes and returns true only when it was
	 * rewritten.
	 */
	public boolean decodeFileLocal(String filePath) {
		File file = new File(filePath);
		FileInputStream inputStream;
		BitmapFactory.Options options;
		int scale;
		try {
			options = new BitmapFactory.Options();
			scale = 1;

			options.inJustDecodeBounds = true;
			inputStream = new FileInputStream(file);
			BitmapFactory.decodeStream(inputStream, null, options);
		} catch (FileNotFoundException e) {
			return false;
		}

		// Raises the sample size until pixels divided by scale squared are at most 800000, e.g.
		// 2000x1500 = 3000000 needs scale 2 (750000); a failed bounds decode reports -1 sizes, so
		// the loop does not run.
		while ((options.outWidth * options.outHeight) * (1 / Math.pow(scale, 2)) > 800000) {
			scale++;
		}

		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		try {
			// The channel size is the file's byte length, so this limit is on bytes and the one
			// above is on pixels.
			if (inputStream.getChannel().size() > 800000) {
				// The bounds decode has read the stream to its end, so the file is opened again.
				inputStream.close();
				inputStream = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream,
						null, options);
				if (bitmap != null) {
					FileOutputStream os = new FileOutputStream(file);
					String fileExtension = filePath
							.substring(filePath.lastIndexOf("/") + 1);
					String photoFormatType = fileExtension
							.substring(fileExtension.lastIndexOf(".") + 1);
					if (photoFormatType.equalsIgnoreCase("png")) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
					} else if ((photoFormatType.equalsIgnoreCase("jpeg"))
							|| (photoFormatType.equalsIgnoreCase("jpg"))) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								os);
					}
					os.flush();
					os.close();
					inputStream.close();
					bitmap.recycle();
					return true;
				}
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Registers the view-to-URL pair before anything else, which makes any earlier pending load
	 * for this view stale. A cache hit is shown at once (as a thumbnail when aThumbnailSize is not
	 * 0), the URL "noimage" in any case shows the placeholder, and anything else is queued.
	 */
	public void displayImage(String url, ImageView imageView, int noImageId,
			int aThumbnailSize) {
		noImageResId = noImageId;
		thumbnailSize = aThumbnailSize;
		imageViewUrls.put(imageView, url);
		Bitmap bitmap = bitmapCache.get(url);
		if (bitmap != null) {
			if (aThumbnailSize != 0) {
				ThumbnailHelper helper = new ThumbnailHelper();
				bitmap = helper.getThumbNailBitmap(bitmap, aThumbnailSize);
			}
			imageView.setImageBitmap(bitmap);
		} else if (url.equalsIgnoreCase("noimage")) {
			imageView.setImageResource(noImageResId);
			imageView.setTag("No Image");
		} else {
			queuePhoto(url, imageView);
		}
	}

	/**
	 * Stale when the view has no recorded URL or now maps to a different one.
	 */
	public boolean isStale(PhotoToLoad photoToLoad) {
		String str = imageViewUrls.get(photoToLoad.imageView);
		if (str == null || !str.equals(photoToLoad.url))
			return true;
		else
			return false;
	}

	/**
	 * Copies in 1 KB chunks; a read or write error is passed on to the caller.
	 */
	public void copyStream(InputStream is, OutputStream os) throws IOException {
		int buffer_size = 1024;
		byte[] bytes = new byte[buffer_size];
		for (;;) {
			// read returns -1 only at end of stream, which ends the loop.
			int count = is.read(bytes, 0, buffer_size);
			if (count == -1)
				break;
			os.write(bytes, 0, count);
		}
	}

	/**
	 * Runs on the UI thread; a null bitmap shows the placeholder and tags the view "No Image".
	 */
	public class BitmapDisplayer implements Runnable {

		public Bitmap bitmap;
		public PhotoToLoad photoToLoad;

		public BitmapDisplayer(Bitmap aBitmap, PhotoToLoad aPhotoToLoad) {
			bitmap = aBitmap;
			photoToLoad = aPhotoToLoad;
		}

		@Override
		public void run() {
			if (isStale(photoToLoad))
				return;
			if (bitmap != null) {
				// Reads the shared thumbnailSize at display time rather than when the request was
				// queued.
				if (thumbnailSize != 0) {
					ThumbnailHelper helper = new ThumbnailHelper();
					photoToLoad.imageView.setImageBitmap(helper.getThumbNailBitmap(bitmap, thumbnailSize));
				} else {
					photoToLoad.imageView.setImageBitmap(bitmap);
				}

			} else {
				photoToLoad.imageView.setImageResource(noImageResId);
				photoToLoad.imageView.setTag("No Image");
			}
		}
	}

	/**
	 * Saves an S3 object into the file cache under imageName; failures are only logged, and a
	 * copy cut short is removed (a copy already cached stays when the object can't be had).
	 */
	public void downloadImageS3(String showId, String imageName) {
		// showId and imageName are passed to AwsS3Client; only imageName picks the cache file.
		File file = fileCache.getFile(imageName);
		InputStream is;
		OutputStream os = null;
		try {

			is = AwsS3Client.getDataForObjectInputStream(showId, imageName);

			os = new FileOutputStream(file);
			copyStream(is, os);
			os.close();

		} catch (Exception e) {
			e.printStackTrace();
			// os is non-null only once the output file was opened, so a failure before that keeps
			// any file already cached.
			if (os != null)
				file.delete();
		}
	}

	/**
	 * Looks only in the file cache and never downloads; returns null when the file is missing or
	 * cannot be decoded.
	 */
	public Bitmap getBitmapPhototaken(String url) {

		File file = fileCache.getFile(url);

		Bitmap bitmap = decodeFile(file);
		if (bitmap != null) {
			return bitmap;
		}
		return null;
	}

}
