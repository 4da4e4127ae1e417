/*
 * Draws a circular progress ring: a full grey-style track, a progress arc whose sweep is value
 * degrees starting at twelve o'clock, and a centred percentage label. Colours, padding, stroke
 * width and the starting value come from styled attributes read once in the constructor. The run
 * loop is meant for a background thread: each tick it advances _current while counting and posts
 * setValue(_current, _sec) through a Handler, so redraws happen on the thread that built the view.
 * When _current reaches _sec, a posted task loads _target and _rest and calls
 * finishListener.onFinish.
 */
package com.jalnevo.swiper1.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.SwiperAppUtils;
import app.resources.AttrIds;
import app.ui.FinishListener;

public class MeterView extends View implements Runnable {

	// sweep angle of the progress arc, in degrees
	public int value = 0;
	public int padding = 0;
	public int strokeWidth = 0;
	public int progressColor = 0;
	public int trackColor = 0;
	public int textColor = 0;

	public Handler handler;

	public boolean isRunning = true;

	public boolean isCounting = false, isFinishing = false;

	public int _target = 0;
	/**
	 * _delay is the sleep between ticks in milliseconds; _current counts ticks and _sec is the
	 * tick count that fills the ring.
	 */
	public int _delay = 1000, _current = 0, _sec = 1, _rest;

	/**
	 * No-op default, so onFinish calls made before setOnFinishListener do nothing.
	 */
	public FinishListener finishListener = new FinishListener() {
		@Override
		public void onFinish() {

		}
	};

	public MeterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		new Thread(this);
		// Handler binds to the constructing thread's looper, which is where the posted setValue
		// and finish tasks run.
		this.handler = new Handler();

		// Indices 0 to 5 of AttrIds.styleAttrIds supply value, progress colour, stroke width,
		// track colour, padding and text colour.
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, AttrIds.styleAttrIds);

		value = styledAttributes.getInteger(0, 0);
		padding = (int) styledAttributes.getDimension(4, 0);
		strokeWidth = (int) styledAttributes.getDimension(2, 0);

		progressColor = styledAttributes.getInteger(1, 0);
		trackColor = styledAttributes.getInteger(3, 0);
		textColor = styledAttributes.getInteger(5, 0);

		styledAttributes.recycle();
	}

	public final String appendPercent(String s) {
		if (!s.equalsIgnoreCase(""))
			return s + "%";
		return "";
	}

	public int getValue() {
		return value;
	}

	public void onDraw(Canvas canvas) {
		int width = this.getWidth();
		int height = this.getHeight();
		// The ring is fitted to a centred square of the shorter side; for 300x200 the square is
		// 200, x1 = padding + 50 and x2 = 300 - x1.
		int widthHeight = (width < height) ? width : height;
		int max = widthHeight / 6;
		int x1 = this.padding, y1 = this.padding;
		int x2, y2;

		if (width > widthHeight) {
			x1 += (width - widthHeight) / 2;
			x2 = width - x1;

		} else {
			x2 = widthHeight - x1;
		}

		if (height > widthHeight) {
			y1 += (height - widthHeight) / 2;
			y2 = height - y1;

		} else {
			y2 = widthHeight - y1;
		}

		Paint paint = new Paint();
		paint.setTextSize(max);
		paint.setStrokeWidth(this.strokeWidth);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setTextAlign(Paint.Align.CENTER);

		RectF oval = new RectF(x1, y1, x2, y2);

		paint.setColor(this.trackColor);
		canvas.drawArc(oval, -90f, 360, false, paint);

		paint.setColor(this.progressColor);
		canvas.drawArc(oval, -90f, this.value, false, paint);

		int xPos = (this.getWidth() / 2);
		// Baseline is shifted by half of ascent plus descent (ascent is negative) so the text is
		// vertically centred.
		int yPos = (this.getHeight() - ((int) paint.ascent() + (int) paint.descent())) / 2;

		// Converts degrees back to percent, e.g. 270 gives 75; a full ring shows no label because
		// 100 becomes an empty string.
		int percent = value * 100 / 360;
		String percentStr = String.valueOf(percent);
		if (percent == 100)
			percentStr = "";

		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(SwiperAppUtils.regularFont);

		if (widthHeight >= max || !percentStr.matches("0") || !percentStr.matches("100")) {
			paint.setColor(this.textColor);
			canvas.drawText(appendPercent(percentStr), xPos, yPos, paint);
		}

		// Once the ring is full and the loop has been stopped, the arc is reset to zero before the
		// listener is told.
		if (percent >= 100 && !this.isRunning) {
			setValue(0, 1);
			finishListener.onFinish();
		}
	}

	public void run() {
		while (isRunning) {

			try {
				if (isCounting)
					_current++;
				if (_current >= _sec) {
					isCounting = false;
					isFinishing = true;
				}

				// The finish work is posted so _current, _sec and the listener are touched on the
				// handler's thread.
				if (isFinishing) {
					handler.post(new Runnable() {
						public void run() {
							_current = _target;
							_sec = _rest;
							finishListener.onFinish();
						}
					});
					isFinishing = false;
				}

				Thread.sleep(_delay);

			} catch (InterruptedException e) {
				Log.i("HIR", e.getMessage());
				e.printStackTrace();

			} catch (Exception e) {
				Log.i("HIR", "Error!");
			}

			// Posted after every tick, including ticks that ended in an exception.
			handler.post(new Runnable() {
				@Override
				public void run() {
					setValue(_current, _sec);
				}
			});
		}
	}

	public void runAsync(boolean run) {
		isRunning = run;
	}

	public void setOnFinishListener(FinishListener fl) {
		this.finishListener = fl;
	}

	public void setValue(int percent, int sec) {
		// Maps a count out of sec to degrees, e.g. setValue(3, 4) gives 270; sec must be non-zero.
		this.value = (360 * percent / sec);
		invalidate();
	}
}
