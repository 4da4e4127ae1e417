/*
 * Draws a pie chart with one filled wedge per entry of values, coloured from colors at the same
 * index and sized by its share of the total. Wedges start at zero degrees and follow each other
 * clockwise. values, colors and bounds are public fields that must be set before the first draw,
 * with colors at least as long as values and a non-zero total.
 */
package com.jalnevo.swiper1.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Piechartbelow10 extends View{

    //Paint is to specify color, styles, font and so on
    public Paint slicePaint, textPaint;
    public RectF bounds;
    public int total=0, startAngle ,sweepAngle;
    public int[] values;
    public int[] colors;

    public Piechartbelow10(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(25);
        total=0;
        startAngle=0;
        int i=0;
        for(i=0;i<values.length;i++){
            // total and startAngle are fields reset above, so each redraw starts from zero.
            total+=values[i];
        }
        for(i=0;i<values.length;i++){
            slicePaint = new Paint();
            slicePaint.setColor(colors[i]);
            // Integer division truncates, e.g. values {1, 2} give 120 and 240, while seven equal
            // values give 51 each and leave 3 degrees undrawn.
            sweepAngle=(values[i] * 360/total);
            canvas.drawArc(bounds, startAngle, sweepAngle, true,  slicePaint);
            startAngle=startAngle+sweepAngle;
        }

    }
    public void onDraw(Canvas canvas) {
        draw(canvas);
    }
}
