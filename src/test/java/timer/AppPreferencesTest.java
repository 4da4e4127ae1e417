package timer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
	int finished, ticks;

	TimerListener listener = new TimerListener() {
		public void onFinish() { finished++; }
		public void onTimeChanged(long millisLeft) { ticks++; }
	};

	// The inactivity logout: onFinish only once the whole time has passed; a cancel (screen resumed) stops it.
	@Test
	public void finishesAfterTheTimeUnlessCancelled() {
		AppPreferences timer = new AppPreferences(10000L, 1000L, listener);
		timer.start();
		// Only work that falls due runs as the looper clock advances: 9000 ms is short of the
		// 10000 ms total, and 1500 more reaches 10500.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
		assertEquals(0, finished);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(1, finished);
		assertEquals(true, ticks >= 9);

		// Restarts the finished timer; cancelled at 5000 ms, it must not finish in the 20000 ms
		// that follow.
		timer.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		timer.cancel();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
		assertEquals(1, finished);
	}
}
