/*
 * Title-less dialog, centred on screen, that shows a given view at the requested size and ignores
 * the back key unless it was built as cancelable.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalnevo.swiper1.R;

public class PopupDialog extends Dialog {
	public boolean cancelable = false;

	public PopupDialog(Context context, View view, int width, int height,
			boolean cancelable) {
		super(context, R.style.Dialog);
		// This must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view, new ViewGroup.LayoutParams(width, height));
		getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
		this.cancelable = cancelable;
	}

	@Override
	public void onBackPressed() {
		if (cancelable) {
			super.onBackPressed();
		}
	}
}
