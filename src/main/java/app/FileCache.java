/*
 * Maps image URLs to files in one cache directory, chosen and created at construction: a
 * shopping-cart folder under external storage when it is mounted, else the internal cache.
 */
package app;

import android.content.Context;

import java.io.File;

public class FileCache {

	public File cacheDirectory;

	public FileCache(Context context) {

		// Find the dir to save cached images
		String sdState = android.os.Environment.getExternalStorageState();
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			cacheDirectory = new File(
					SwiperAppUtils.getExternalFilePath(context, 0),
					SwiperAppUtils.getshopingCartDir());
		} else {
			cacheDirectory = context.getCacheDir();
		}

		if (!cacheDirectory.exists()) {
			cacheDirectory.mkdirs();
		}
	}

	public File getFile(String url) {

		// Web URLs keep only their last path segment, so two URLs ending in the same file name
		// share one file.
		if (url.contains("http://") || url.contains("https://")) {
			// extract file name with its extension from url
			url = url.substring(url.lastIndexOf("/") + 1);
		}

		File afile = new File(cacheDirectory, url);
		return afile;
	}

}
