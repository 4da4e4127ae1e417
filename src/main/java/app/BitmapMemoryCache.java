package app;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU cache of bitmaps limited by total byte size.
 */
public class BitmapMemoryCache {

	// Can change the default by calling setLimit()
	private static final long DEFAULT_MAX_IMAGE_TOTAL_SIZE = 1000000; // bytes
	public Map<String, Bitmap> cache;
	public long maxSize, currentSize = 0;

	public BitmapMemoryCache() {
		// Use 1/32th of the available memory for this memory cache.
		this.cache = Collections
				.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f,
						true));
		this.maxSize = DEFAULT_MAX_IMAGE_TOTAL_SIZE;
		// Replaces the default at once, e.g. a 256 MB heap gives an 8 MB limit.
		this.setLimit(Runtime.getRuntime().maxMemory() / 32);
	}

	/**
	 * Evicts the oldest entries until the total is within maxSize.
	 */
	public final void trimToSize() {
		if (this.currentSize > this.maxSize) {
			Iterator<Map.Entry<String, Bitmap>> iter = this.cache.entrySet()
					.iterator(); // least recently accessed item will be the
									// first one iterated
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				this.currentSize -= sizeOf(entry.getValue());
				iter.remove();
				if (this.currentSize <= this.maxSize)
					break;
			}
		}
	}

	/**
	 * Get size of the bitmap in bytes.
	 */
	public long sizeOf(Bitmap value) {

		if (value == null)
			return 0;

		// Stride times height, e.g. 100 rows of 400 bytes is 40000.
		return value.getRowBytes() * value.getHeight();
	}

	public Bitmap get(String id) {
		try {
			if (!this.cache.containsKey(id))
				return null;
			return this.cache.get(id);

		} catch (NullPointerException ex) {
			return null;
		}
	}

	public void put(String id, Bitmap bitmap) {
		try {
			// Replacing a key subtracts the old bitmap's size first so the total stays exact.
			if (this.cache.containsKey(id))
				this.currentSize -= sizeOf(this.cache.get(id));
			this.cache.put(id, bitmap);
			this.currentSize += sizeOf(bitmap);
			trimToSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	public void setLimit(long new_limit) {
		this.maxSize = new_limit;
	}
}
