package com.jalnevo.swiper1.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Slide-out menu holder. The first child is the menu, the second the content; opening slides the
 * content right by the menu's width. A drag from the left edge opens it while touch interception
 * is allowed and the holder is enabled.
 */
public class SlideHolder extends FrameLayout {

    public interface OnSlideListener {
        void onSlideCompleted(boolean opened);
    }

    public OnSlideListener slideListener;
    public int offset;
    /**
     * opened changes only when a slide animation finishes.
     */
    public boolean opened, allowInterceptTouch = true, dragging;
    public float downX;
    public ValueAnimator animator;

    public SlideHolder(Context context) {
        super(context);
    }

    public SlideHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    public void setAllowInterceptTouch(boolean allow) {
        allowInterceptTouch = allow;
    }

    public boolean isOpened() {
        return opened;
    }

    public void toggle() {
        if (opened) close(); else open();
    }

    public void open() {
        // A disabled holder never opens; closing always works.
        if (isEnabled()) slideTo(menuWidth());
    }

    public void close() {
        slideTo(0);
    }

    public int menuWidth() {
        // Zero before the first measure, so an early open slides nowhere.
        return getChildCount() > 0 ? getChildAt(0).getMeasuredWidth() : 0;
    }

    public void slideTo(final int target) {
        // The cancelled animator's end handler returns early, so it never overwrites offset or
        // opened.
        if (animator != null) animator.cancel();
        final boolean open = target > 0;
        // The menu is shown before the slide starts so it is visible as the content moves away.
        if (getChildCount() > 0 && open) getChildAt(0).setVisibility(View.VISIBLE);
        // Starts from the current offset, so an interrupted slide continues from where it stands;
        // 250 ms.
        animator = ValueAnimator.ofInt(offset, target).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setOffset((Integer) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (cancelled) return;
                setOffset(target);
                // The listener hears only real changes; closing an already closed menu reports
                // nothing.
                boolean changed = opened != open;
                opened = open;
                if (changed && slideListener != null) slideListener.onSlideCompleted(open);
            }
        });
        animator.start();
    }

    public void setOffset(int value) {
        offset = value;
        // At offset 0 the menu is invisible, so it neither draws nor takes touches.
        if (getChildCount() > 0) getChildAt(0).setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With fewer than two children it lays out like a plain FrameLayout.
        if (getChildCount() < 2) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        View menu = getChildAt(0), content = getChildAt(1);
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        if (offset == 0) menu.setVisibility(View.INVISIBLE);
        // Only the content moves; the menu stays at the left edge beneath it.
        content.layout(offset, 0, offset + content.getMeasuredWidth(), content.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !allowInterceptTouch) return false;
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a rightward drag starting near the left edge opens a closed menu; an open
                // menu is dragged back from anywhere.
                if (!opened && downX > slop * 3) return false;
                // Once past the slop, returning true takes the rest of the gesture from the
                // children.
                dragging = Math.abs(ev.getX() - downX) > slop;
                break;
        }
        // With slop 8 px a closed menu opens only for drags that start within 24 px of the left
        // edge.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that are not a menu drag get the default handling.
        if (!dragging) return super.onTouchEvent(ev);
        int start = opened ? menuWidth() : 0;
        // Clamped to 0 to menuWidth; an open 300 px menu dragged 100 px left sits at 200.
        int value = Math.max(0, Math.min(menuWidth(), start + (int) (ev.getX() - downX)));
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(value);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Past half snaps open, otherwise closed; with a 300 px menu, 151 opens and 150
                // closes.
                if (value > menuWidth() / 2) open(); else close();
                break;
        }
        return true;
    }
}
