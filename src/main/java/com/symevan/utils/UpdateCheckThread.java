/*
 * Background thread that checks the remote version over the network. It posts the update prompt
 * back through the handler only when the remote code differs from the local one, is positive, and
 * an APK URL was received.
 */
package com.symevan.utils;

import android.content.Context;
import android.os.Handler;

public final class UpdateCheckThread extends Thread {

	public final Handler handler;

	public final Context context;

	public final String updateUrl;

	public final String packageName;

	public UpdateCheckThread(Context context, String packageName,
			String updateUrl, Handler handler) {
		this.context = context;
		this.packageName = packageName;
		this.updateUrl = updateUrl;
		this.handler = handler;
	}

	@Override
	public void run() {
		boolean hasVerChanged = VersionUtils.hasNewVersion(context,
				packageName, updateUrl);
		if (!hasVerChanged) {
			return;
		} 
		// Reads the code cached by the check above without a second request.
		if ( VersionUtils.getRemoteVersionCode2() <= 0) {
			return;
		}
		String apkUrl = VersionUtils.getApkUrl();
		if (apkUrl == null || "".equals(apkUrl)) {
			return;
		}
		handler.post(new ShowUpdateDialogTask(this));
	}
}
