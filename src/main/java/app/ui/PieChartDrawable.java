/*
 * Draws a pie chart of up to three slices, 200dp across, centred horizontally on the screen width
 * and 2px from the top. The constructor fixes the square and sums values into total. draw sweeps
 * each nonzero value clockwise from twelve o'clock in proportion to its share of total, outlining
 * each wedge with a thin stroke.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.jalnevo.swiper1.R;

public class PieChartDrawable extends Drawable {
    private int bottom = 0;
    public Context context = null;
    private RectF bounds = null;
    private int left = 0;
    private Paint paint = null;
    private int right = 0;
    private int size = 200;
    private int[] sliceColors = {R.color.checkInColor, R.color.checkOutColor, R.color.leftColor};
    private int top = 2;
    private int total = 0;
    private int[] values = null;

    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter cf) {
    }

    public int getOpacity() {
        return 0;
    }

    /**
     * The context must be an Activity for its WindowManager; the measured screen width is logged
     * and used only for the horizontal position.
     */
    @SuppressLint({"NewApi"})
    public PieChartDrawable(Context c, int[] values2) {
        this.context = c;
        this.values = values2;
        Point size2 = new Point();
        WindowManager windowManager = ((Activity) this.context).getWindowManager();
        int measuredWidth = 0;
        if (Build.VERSION.SDK_INT >= 13) {
            windowManager.getDefaultDisplay().getSize(size2);
            measuredWidth = size2.x;
        } else {
            Display display2 = windowManager.getDefaultDisplay();
            measuredWidth = display2.getWidth();
            display2.getHeight();
        }
        Log.e("measuredwidth", measuredWidth + " ");
        this.paint = new Paint();
        // Default size 200dp in pixels; top stays the raw 2, so the vertical offset is not
        // density-scaled.
        this.size = convertToPx(this.context, this.size);
        this.left = (measuredWidth - this.size) / 2;
        this.right = this.left + this.size;
        this.bottom = this.top + this.size;
        int length = values2.length;
        convertToPx(this.context, 20);
        for (int i = 0; i < values2.length; i++) {
            this.total += values2[i];
        }
    }

    public int convertToPx(Context context2, int dp) {
        // Adds 0.5 before truncating, so it rounds: 200dp at density 2.625 gives 525.5, truncated
        // to 525.
        return (int) ((((float) dp) * context2.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public void draw(Canvas canvas) {
        this.bounds = new RectF((float) this.left, (float) this.top, (float) this.right, (float) this.bottom);
        if (this.values.length > 0) {
            float startAngle = 0.0f;
            for (int i = 0; i < this.values.length; i++) {
                // Zero values are skipped and do not advance startAngle; with values {3,1,0} and
                // total 4, the sweeps are 270 and 90.
                if (this.values[i] != 0) {
                    float sweepAngle = 0.0f;
                    // A zero total leaves the sweep at 0 instead of dividing by zero.
                    if (this.total != 0) {
                        sweepAngle = ((float) (this.values[i] * 360)) / ((float) this.total);
                    }
                    this.context.getResources().getColor(this.sliceColors[i]);
                    this.paint.setColor(this.context.getResources().getColor(this.sliceColors[i]));
                    this.paint.setAntiAlias(true);
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setStrokeWidth(5.0f);
                    // startAngle - 90 moves the start from drawArc's three o'clock to twelve
                    // o'clock.
                    canvas.drawArc(this.bounds, startAngle - 90.0f, sweepAngle, true, this.paint);
                    Paint paint2 = new Paint();
                    paint2.setAntiAlias(true);
                    paint2.setStyle(Paint.Style.STROKE);
                    paint2.setStrokeJoin(Paint.Join.ROUND);
                    paint2.setStrokeCap(Paint.Cap.ROUND);
                    paint2.setStrokeWidth(0.5f);
                    paint2.setColor(-16777216);
                    // The stroke redraws the same wedge outline over the fill to separate slices.
                    canvas.drawArc(this.bounds, startAngle - 90.0f, sweepAngle, true, paint2);
                    startAngle += sweepAngle;
                }
            }
            return;
        }
        // Reached only when values is empty: a full outline circle marks the chart area.
        Paint paint3 = new Paint();
        paint3.setAntiAlias(true);
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setStrokeJoin(Paint.Join.ROUND);
        paint3.setStrokeCap(Paint.Cap.ROUND);
        paint3.setStrokeWidth(0.5f);
        paint3.setColor(-16777216);
        canvas.drawArc(this.bounds, 0.0f, 360.0f, true, paint3);
    }
}
