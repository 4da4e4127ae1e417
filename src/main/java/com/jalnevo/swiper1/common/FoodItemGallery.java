/*
 * A Gallery that keeps its own copy of the selected position and reports it to a
 * ViewPositionListener after a touch ends. On ACTION_DOWN it copies the gallery's current
 * selection. On ACTION_UP it posts a task that reads the selection again 200 ms later and passes
 * it to the listener, so the value reported is the one after the release. Flings are consumed
 * without scrolling, so items move only by dragging. getSelectedView answers from the stored
 * position, which setPosition can also set directly.
 */
package com.jalnevo.swiper1.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import app.ui.ViewPositionListener;

public class FoodItemGallery extends Gallery {
	protected FoodItemGallery() {
		super(null);
	}

	public FoodItemGallery(Context context) {
		super(context);
	}

	public FoodItemGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Can differ from the Gallery's own selection between a touch and the delayed read, or after
	 * setPosition.
	 */
	public int selectedPosition;

	public void setPosition(int _selectedPosition) {
		this.selectedPosition = _selectedPosition;
	}

	public ViewPositionListener listener;

	@Override
	public View getSelectedView() {
		// The stored position is converted to a child index; getChildAt returns null when it is outside
		// the views currently attached.
		return getChildAt(this.selectedPosition - getFirstVisiblePosition());
	}

	public int getSelectedViewPosition() {
		return selectedPosition;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		// Returns true without calling super, so a fling is swallowed and starts no scroll.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		return super.onInterceptTouchEvent(arg0);
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return super.onScroll(arg0, arg1, arg2, arg3);
	}

	@Override
	public void onScrollChanged(int arg0, int arg1, int arg2, int arg3) {
		super.onScrollChanged(arg0, arg1, arg2, arg3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			event.getRawX();
			// Keeps the selection as it was when the finger went down until the delayed read
			// replaces it.
			selectedPosition=getSelectedItemPosition();

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			
			// A new Handler on the touch-handling thread for each release. Earlier posts are not
			// cancelled, so two quick releases each trigger a report.
			Handler han=new Handler();
			Runnable ball=new Runnable() {
				
				@Override
				public void run() {
					// Read 200 ms after the release, so the listener gets the item the gallery
					// ended on.
					FoodItemGallery.this.selectedPosition = getSelectedItemPosition();
					if (listener != null){
						listener.selectedViewPosition(FoodItemGallery.this.selectedPosition);
					}
				}
			};
			
			han.postDelayed(ball,200);

		}
		// Every event still reaches Gallery, so dragging and tapping keep their normal behavior.
		return super.onTouchEvent(event);
	}

	public void setListener(ViewPositionListener listener) {
		this.listener = listener;
	}
}
