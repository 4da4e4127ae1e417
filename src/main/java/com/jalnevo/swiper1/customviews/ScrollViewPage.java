/*
 * A ViewPager that, whenever a finger lifts, waits 200 ms and then reports the current page index
 * to an optional ViewPositionListener. The delay lets the pager settle on its page before the
 * index is read. The touch is always passed on to ViewPager so normal paging keeps working.
 */
package com.jalnevo.swiper1.customviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import app.ui.ViewPositionListener;

public class ScrollViewPage extends ViewPager {

    public ScrollViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns off fading edges at the pager's borders.
        super.setFadingEdgeLength(0);
        super.setAnimationCacheEnabled(true);
    }

    public void setFriendlyGallery(ScrollViewPage g) {
    }

    public ViewPositionListener listener;

    public void setListener(ViewPositionListener l) {
        this.listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The listener is optional, so a pager with none set ignores the callback.
                    if (listener != null)
                        listener.selectedViewPosition(getCurrentItem());
                }
            }, 200);
        }
        return super.onTouchEvent(event);
    }

    public void setScrollView(ScrollView scrollView) {
    }
}
