package com.jalnevo.swiper1.customviews;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView around one content view; while scrolling is switched off (during a signature
 * stroke) it neither scrolls nor takes the touch from its content.
 */
public class CustomScrollView extends ScrollView {

    public boolean scrollable = true;

    public CustomScrollView(Context context, View content) {
        super(context);
        // Full width and wrapped height, so taller content scrolls.
        addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while switched off leaves every touch to the content, so a signature
        // stroke is never taken over for scrolling.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Also refuses touches reaching it directly, so it cannot scroll.
        return scrollable && super.onTouchEvent(ev);
    }
}
