/*
 * Keeps one ProgressDialog per activity, replacing it on each show and clearing the field on
 * dismiss, so isDialogActive reports whether it is on screen.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialog {
    public ProgressDialog progressDialog = null;
    public Activity activity;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Works when no dialog exists. Any exception from dismiss is swallowed, and the field is reset
     * only if dismiss succeeds.
     */
    public void dismissLoadingDialog() {

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        } catch (Exception e) {

        }
    }

    public boolean isDialogActive() {
        if(progressDialog!=null){
            return progressDialog.isShowing();
        }else return false;
    }

    public void showLoadingDialog(final String message) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismissing first keeps a second show from leaving the earlier dialog on
                    // screen untracked.
                    dismissLoadingDialog();
                    try {
                        progressDialog = ProgressDialog.show(activity, "", message);
                        progressDialog.setCancelable(true);
                    } catch (Exception e) {
                        progressDialog = null;
                    }
                }
            });


        }
    }
}
