package com.jalnevo.swiper1.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnevo.swiper1.R;

import app.payment.PercentageBreakdown;

import java.util.List;

/**
 * Animated pie of the attendee shares (check-ins, check-outs, left), each slice labelled with its
 * percentage. The slices grow from the top clockwise when the animation is replayed.
 */
public class PieChart extends View {

	/**
	 * One colour per share by index; shares beyond the third are not drawn.
	 */
	public int[] sliceColors = {R.color.checkInColor, R.color.checkOutColor, R.color.leftColor};
	public PercentageBreakdown data;
	public Paint slicePaint, outlinePaint, textPaint;
	public RectF bounds;
	// share of the full sweep drawn so far, 0 to 1
	public float progress = 1f;

	public PieChart(Context context, int leftMargin, int topMargin, int width, int height, PercentageBreakdown data) {
		super(context);
		this.data = data;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.setMargins(leftMargin, topMargin, 0, 0);
		setLayoutParams(params);
		slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		slicePaint.setStyle(Paint.Style.FILL);
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.BLACK);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// 14 dp in pixels, e.g. 28 px at density 2.
		textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
		// Fixed at the size given here; later layout changes do not resize the pie.
		bounds = new RectF(0, 0, width, height);
	}

	public void replayAnimation() {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		// One second from an empty pie to the full sweep.
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawOval(bounds, outlinePaint);
		List<PercentageBreakdown.Share> shares = data.getData();
		// -90 degrees is twelve o'clock; Canvas angles run clockwise.
		float startAngle = -90f;
		for (int i = 0; i < shares.size() && i < sliceColors.length; i++) {
			double percentage = shares.get(i).getPercentage();
			// A zero total gives NaN shares, which draw nothing.
			if (!(percentage > 0)) {
				continue;
			}
			// A 0.25 share at full progress sweeps 90 degrees.
			float sweepAngle = (float) (percentage * 360 * progress);
			slicePaint.setColor(getResources().getColor(sliceColors[i]));
			canvas.drawArc(bounds, startAngle, sweepAngle, true, slicePaint);
			canvas.drawArc(bounds, startAngle, sweepAngle, true, outlinePaint);
			// Labels appear only once the sweep is complete, never while slices are still growing.
			if (progress == 1f) {
				// A slice from -90 sweeping 90 has its middle at -45 degrees; the label sits a
				// third of the width out from the centre along that line.
				double middle = Math.toRadians(startAngle + sweepAngle / 2);
				float x = (float) (bounds.centerX() + Math.cos(middle) * bounds.width() / 3);
				float y = (float) (bounds.centerY() + Math.sin(middle) * bounds.height() / 3);
				// 0.333 prints as "33%"; rounded labels need not add up to 100.
				canvas.drawText(Math.round(percentage * 100) + "%", x, y, textPaint);
			}
			startAngle += sweepAngle;
		}
	}
}
