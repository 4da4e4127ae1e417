/*
 * Dialog without a title bar whose content view is sized to the given width and height, keeping
 * the soft keyboard hidden when shown; back closes it only when cancelable is true.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalnevo.swiper1.R;

public class SearchDialog extends Dialog {

    boolean cancelable = false;
    public SearchDialog (Context context, View v, int w, int h, boolean cancelable){
        super(context, R.style.Dialog);
        // requestWindowFeature must run before setContentView, or the platform rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(v, new ViewGroup.LayoutParams(w, h));
        this.cancelable=cancelable;
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        if(cancelable)
        super.onBackPressed();
    }
}
