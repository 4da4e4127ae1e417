package timer;

import android.os.CountDownTimer;

/**
 * Inactivity countdown shared by the screens through SwiperAppUtils.appSettings.
 */
public class AppPreferences extends CountDownTimer {
	public TimerListener listener;

	/**
	 * Times are in milliseconds. listener must not be null, as every tick and the finish call it
	 * unchecked.
	 */
	public AppPreferences(long millisInFuture, long tickInterval, TimerListener listener) {
		super(millisInFuture, tickInterval);
		this.listener = listener;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		listener.onTimeChanged(millisUntilFinished);
	}

	@Override
	public void onFinish() {
		listener.onFinish();
	}
}
