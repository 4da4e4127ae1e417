package app.shoutout;

/**
 * Converts player positions for the audio screens: milliseconds to a "m:ss" label and between
 * milliseconds and the 0..100 seek bar scale.
 */
public class MediaTimeUtils {

	/**
	 * Seconds are padded to two digits, minutes are not: 65000 ms gives "1:05".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		int hours = (int) (milliseconds / (1000 * 60 * 60));
		int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
		String secondsString = seconds < 10 ? "0" + seconds : "" + seconds;
		return (hours > 0 ? hours + ":" : "") + minutes + ":" + secondsString;
	}

	/**
	 * A zero or negative total gives 0 instead of dividing by zero; 30000 of 120000 gives 25.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}

	public int progressToTimer(int progress, int totalDuration) {
		// The long product keeps large durations from overflowing int; progress 50 of 200000 gives
		// 100000.
		return (int) ((long) progress * totalDuration / 100);
	}
}
