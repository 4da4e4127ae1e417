package timer;

/**
 * Callbacks of AppPreferences: the time left on each tick, then the end.
 */
public interface TimerListener {
	void onFinish();

	void onTimeChanged(long millisLeft);
}
