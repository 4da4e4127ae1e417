/*
 * Positive-button handler for the update prompt. After dismissing, it downloads the APK in-app
 * when external storage is mounted; otherwise it opens the APK URL for a browser to fetch.
 */
package com.symevan.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

public final class UpdateClickListener implements DialogInterface.OnClickListener {

	public final Context context;

	public UpdateClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			VersionUtils.downloadApk(this.context);
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content = Uri.parse(VersionUtils
					.withTimestamp(VersionUtils.getApkUrl()));
			intent.setData(content);

			// The stock browser is tried first. If it is missing, clearing the component lets any
			// ACTION_VIEW handler take the URL, and if none exists the click does nothing further.
			intent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			try {
				this.context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				intent.setComponent(null);
				try {
					this.context.startActivity(intent);
				} catch (ActivityNotFoundException ignored) {
				}
			}
		}
	}
}
