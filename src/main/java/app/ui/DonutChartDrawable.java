/*
 * Draws a pie chart of up to three slices, optionally with a filled centre hole that turns it into
 * a ring, sized from display density and screen width. The constructor does all layout once,
 * converting dp to pixels and summing values into total. draw then turns each nonzero value into a
 * sweep proportional to its share of total and paints it clockwise from the top. Alpha and colour
 * filters are ignored because every paint is configured inside draw.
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
import android.view.Display;
import android.view.WindowManager;

import com.jalnevo.swiper1.R;

public class DonutChartDrawable extends Drawable {
    private int bottom = 0;
    private RectF bounds = null;
    public Context context = null;
    private boolean hasHole = false;
    private int innerBottom = 0;
    private int innerLeft = 0;
    private RectF innerBounds = null;
    private int innerRight = 0;
    private int innerSize = 30;
    private int innerTop = 10;
    private Paint paint = null;
    private Paint holePaint = null;
    private int left = 0;
    private int right = 0;
    private int size = 200;
    /**
     * Colour resource per slice index: value i is painted with sliceColors[i], so only indexes 0
     * to 2 have a colour.
     */
    private int[] sliceColors = {R.color.checkInColor, R.color.checkOutColor, R.color.leftColor};
    private int top = 5;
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
     * The context must be an Activity, since its WindowManager supplies the screen width used to
     * centre the chart; values is kept by reference and summed once here, so later changes to the
     * array alter slices but not total.
     */
    @SuppressLint({"NewApi"})
    public DonutChartDrawable(Context c, int[] values2, boolean hasHole2) {
        this.context = c;
        this.values = values2;
        this.hasHole = hasHole2;
        Point size2 = new Point();
        WindowManager windowManager = ((Activity) this.context).getWindowManager();
        int measuredWidth = 0;
        if (Build.VERSION.SDK_INT >= 13) {
            windowManager.getDefaultDisplay().getSize(size2);
            measuredWidth = size2.x;
        } else {
            Display display3 = windowManager.getDefaultDisplay();
            measuredWidth = display3.getWidth();
            display3.getHeight();
        }
        this.paint = new Paint();
        if (hasHole2) {
            // in hole mode the chart is laid out in a fixed 50dp box instead of the screen width
            measuredWidth = convertToPx(this.context, 50);
            int measuredHeight = convertToPx(this.context, 50);
            // Outer diameter 40dp and hole 30dp inside the 50dp box give a 5dp ring: left =
            // (50-40)/2 = 5dp and innerLeft = (50-30)/2 = 10dp, both then in pixels.
            this.size = convertToPx(this.context, 40);
            this.innerSize = this.size - convertToPx(this.context, 10);
            this.innerLeft = (measuredWidth - this.innerSize) / 2;
            this.innerTop = (measuredWidth - this.innerSize) / 2;
            this.innerRight = this.innerLeft + this.innerSize;
            this.innerBottom = this.innerTop + this.innerSize;
            int length = values2.length;
            int segmentBorderWidth = convertToPx(this.context, 15);
            this.holePaint = new Paint();
            this.holePaint.setColor(this.context.getResources().getColor(R.color.stat_table_bg));
            this.holePaint.setAntiAlias(true);
            this.holePaint.setStyle(Paint.Style.FILL);
        } else {
            // Without a hole the 200dp default becomes pixels, truncated rather than rounded by
            // convertToPx.
            this.size = convertToPx(this.context, this.size);
        }
        // top reuses the horizontal centring, so the square's top offset equals its left offset.
        this.left = (measuredWidth - this.size) / 2;
        this.top = (measuredWidth - this.size) / 2;
        this.right = this.left + this.size;
        this.bottom = this.top + this.size;
        int length2 = values2.length;
        int segmentBorderWidth2 = convertToPx(this.context, 15);
        for (int i = 0; i < values2.length; i++) {
            this.total += values2[i];
        }
    }

    /**
     * Multiplies by density and truncates: 15dp at density 1.5 gives 22.5, stored as 22px.
     */
    public int convertToPx(Context context2, int dp) {
        return (int) (((float) dp) * context2.getResources().getDisplayMetrics().density);
    }

    public void draw(Canvas canvas) {
        this.bounds = new RectF((float) this.left, (float) this.top, (float) this.right, (float) this.bottom);
        if (this.hasHole) {
            this.innerBounds = new RectF((float) this.innerLeft, (float) this.innerTop, (float) this.innerRight, (float) this.innerBottom);
        }
        // An empty values array skips the slice loop and draws only a thin outline circle.
        if (this.values.length > 0) {
            float startAngle = 0.0f;
            for (int i = 0; i < this.values.length; i++) {
                // Zero values are skipped entirely, so they neither take a colour nor advance
                // startAngle.
                if (this.values[i] != 0) {
                    float sweepAngle = 0.0f;
                    if (this.total != 0) {
                        // Each slice spans its share of 360 degrees: values {1,1,2} with total 4
                        // give 90, 90 and 180; the guard keeps a zero total from dividing.
                        sweepAngle = ((float) (this.values[i] * 360)) / ((float) this.total);
                    }
                    this.context.getResources().getColor(this.sliceColors[i]);
                    this.paint.setColor(this.context.getResources().getColor(this.sliceColors[i]));
                    this.paint.setAntiAlias(true);
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setStrokeWidth(5.0f);
                    // Subtracting 90 starts the first slice at twelve o'clock, since drawArc
                    // measures 0 degrees at three o'clock.
                    canvas.drawArc(this.bounds, startAngle - 90.0f, sweepAngle, true, this.paint);
                    if (this.hasHole) {
                        // The hole is repainted after every wedge so each new wedge's centre is
                        // covered again; it has to come after the wedge to stay on top.
                        canvas.drawArc(this.innerBounds, startAngle - 90.0f, 360.0f, true, this.holePaint);
                    }
                    Paint paint2 = new Paint();
                    paint2.setAntiAlias(true);
                    paint2.setStyle(Paint.Style.STROKE);
                    paint2.setStrokeJoin(Paint.Join.ROUND);
                    paint2.setStrokeCap(Paint.Cap.ROUND);
                    paint2.setStrokeWidth(0.5f);
                    paint2.setColor(this.context.getResources().getColor(R.color.stat_table_bg));
                    // A 0.5px stroke in the background colour traces the slice edges, separating
                    // adjacent wedges.
                    canvas.drawArc(this.bounds, startAngle - 90.0f, sweepAngle, true, paint2);
                    startAngle += sweepAngle;
                }
            }
            return;
        }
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
