/*
 * Draws a history of amplitudes as vertical bars centred on the horizontal midline, one bar every
 * spacing pixels from the left edge. The list is created in onSizeChanged, so callers fill it and
 * invalidate afterwards.
 */
package com.jalnevo.swiper1.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.SwiperAppUtils;

public class RecorderVisualizerView extends View {
    public static final int spacing = (int) (SwiperAppUtils.screenScale * 2.0F);
    public int width, height;
    public Paint paint;

    public List<Float> amplitudes;

    public RecorderVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int heightFrame = height / 2;
        float x = 0.0F;
        for (float amplitude : amplitudes) {
            // Scales the amplitude down, e.g. 10000 becomes a 20 pixel bar reaching 10 above and
            // 10 below the middle.
            float y = amplitude / 500.0F;
            x += spacing;
            canvas.drawLine(x, heightFrame + (y / 2), x, heightFrame - (y / 2), paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // Each resize replaces the list, dropping earlier amplitudes; capacity is the number of
        // bars that fit the width.
        amplitudes = new ArrayList<>(width / spacing);
    }
}
