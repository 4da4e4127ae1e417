/*
 * Picks a directory for cached images and creates it if missing: SwiperAppUtils.rootDir while
 * external storage is mounted, else the app's internal cache directory.
 */
package app;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CacheDirectory {
	public File cacheDirectory;

	public CacheDirectory(Context context) {
		Map<String, String> headers = new HashMap<String, String>();

		// The field has no initializer, so it is still null here and the choice below runs on
		// every construction.
		if (cacheDirectory == null) {
			// Find the dir to save cached images
			String sdState = android.os.Environment.getExternalStorageState();
			if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
				cacheDirectory = new File(SwiperAppUtils.rootDir);
			} else {

				cacheDirectory = context.getCacheDir();
			}
		}
		if (!cacheDirectory.exists()) {
			cacheDirectory.mkdirs();
		}

	}
}
