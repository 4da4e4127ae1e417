/*
 * Downloads the update APK from the URL cached in VersionUtils into the external storage root,
 * reporting progress on the given dialog. When the copy ends it dismisses the dialog, and it hands
 * the file to the installer only if every byte was copied. VersionUtils must already have loaded
 * the remote version, because both the URL and the file name come from its static state.
 */
package com.symevan.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloadThread extends Thread {

	public final ProgressDialog progressDialog;

	public final Context context;

	public ApkDownloadThread(ProgressDialog progressDialog, Context context) {
		this.progressDialog = progressDialog;
		this.context = context;
	}

	public void run() {

		String baseDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/";

		// The file name is the apkFile value parsed from the remote version JSON.
		File file = new File(baseDir + VersionUtils.getApkFile());

		InputStream in = null;
		FileOutputStream out = null;
		boolean verified = false;
		try {
			URL url = new URL(
					VersionUtils.withTimestamp(VersionUtils.getApkUrl()));

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);

			// The reported content length becomes the dialog maximum, counted in bytes like the
			// progress below.
			progressDialog.setMax(conn.getContentLength());

			out = new FileOutputStream(file);

			in = new BufferedInputStream(conn.getInputStream());

			byte[] buffer = new byte[1024];

			int count = -1;

			int totalCount = 0;

			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				totalCount += count;
				progressDialog.setProgress(totalCount);
			}
			out.flush();
			// This is set only after the whole stream was written and flushed. Any exception skips
			// it, so a partial file is never installed.
			verified = true;
		} catch (Exception e) {
			Log.e("VersionUtils", "On downloadApk", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
				}
			}
		}

		progressDialog.dismiss();
		if (verified) {
			VersionUtils.installApk(this.context, file);
		}
	}
}
