package app.util;

import android.util.Log;

/**
 * @brief The Class AppLogger.
 */
public class AppLogger {

	/** Whether error logging is enabled. */
	public static boolean debugEnabled;

	/**
	 * Error log.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void errorLog(String tag, String msg) {
		// Logs only when debugEnabled is set. Appending "" turns a null tag or message into the
		// text "null".
		if (debugEnabled)
			Log.e(tag + "", msg + "");
	}

	/**
	 * Does nothing.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void logError(String tag, String msg) {

	}
}
