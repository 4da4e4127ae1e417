/*
 * Keeps the installed and remote version details in static fields and drives the update flow.
 * checkForUpdates starts an UpdateCheckThread, which loads a JSON descriptor through NetUtils,
 * compares version codes and posts showUpdateDialog back. Choosing to update opens a progress
 * dialog and starts an ApkDownloadThread, which ends in installApk. Values are loaded lazily and
 * cached for the process, and the download reads apkUrl and apkFile from the last remote load, so
 * a load must come first.
 */
package com.symevan.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

public final class VersionUtils {

	private final static String TAG = "VersionUtils";

	private static String localVersionName;

	/**
	 * Zero means not yet read. -1 records a failed package lookup, which is retried on the next
	 * call because only positive values are cached.
	 */
	private static int localVersionCode;

	private static String remoteVersionName;

	/**
	 * This is zero before any load. loadRemoteVersion first sets it to -1, which remains after a
	 * missing URL, no network, or a failure before versionCode is parsed.
	 */
	private static int remoteVersionCode;

	private static String remoteDescription;

	private static String apkUrl;

	private static String apkFile;

	public static int getRemoteVersionCode2() {
		return remoteVersionCode;
	}
	
	public static int getLocalVersionCode(Context context) {
		return getLocalVersionCode(context, context.getPackageName());
	}

	public static int getLocalVersionCode(Context context, String packageName) {
		if (localVersionCode > 0) {
			return localVersionCode;
		}
		PackageManager pm = context.getPackageManager();

		try {
			localVersionCode = pm.getPackageInfo(packageName, 0).versionCode;
		} catch (NameNotFoundException e) {
			localVersionCode = -1;
		}

		return localVersionCode;
	}

	public static String getLocalVersionName(Context context) {
		return getLocalVersionName(context, context.getPackageName());
	}

	public static String getLocalVersionName(Context context, String packageName) {
		if (localVersionName == null || "".equals(localVersionName)) {
			PackageManager pm = context.getPackageManager();

			try {
				localVersionName = pm.getPackageInfo(packageName, 0).versionName;
			} catch (NameNotFoundException e) {
				localVersionName = "";
			}
		}

		return localVersionName;
	}

	/**
	 * Loads only while the cached code is not positive, so after a failure each call repeats the
	 * request.
	 */
	public static int getRemoteVersionCode(Context context, String url) {
		if (remoteVersionCode > 0) {
			return remoteVersionCode;
		}
		loadRemoteVersion(context, url);
		return remoteVersionCode;
	}

	public static String getRemoteVersionName(Context context, String url) {
		if (remoteVersionName == null || "".equals(remoteVersionName)) {
			loadRemoteVersion(context, url);
		}
		return remoteVersionName;
	}

	/**
	 * The remote fields are reset first, so a failed load leaves code -1 and empty strings;
	 * apkFile is not reset and keeps any earlier value. Keys are read in order, so a missing
	 * description is logged after the four earlier fields were already stored.
	 */
	private static void loadRemoteVersion(Context context, String url) {
		remoteVersionCode = -1;
		remoteVersionName = "";
		remoteDescription = "";
		apkUrl = "";

		if (url == null || "".equals(url)) {
			return;
		}
		if (!NetUtils.isNetworkAvailable(context) ) {
			return;
		}
		Uri uri = Uri.parse(url);
		try {
			
			// Only the scheme, host, port and path of the URL are used. A URL with no explicit
			// port gets 443 for https and 80 otherwise, and any query it had is replaced by the
			// date parameter.
			int defaultPort = NetUtils.SCHEME_HTTPS.equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
			int port = uri.getPort() == -1 ? defaultPort : uri.getPort();
			String json = NetUtils.getString(uri.getScheme(), uri.getHost(),
					port, appendDateParam(uri.getPath()));
		
			if (json != null && !"".equals(json.trim())) {				
				JSONObject jObject = new JSONObject(json);
				remoteVersionCode = jObject.getInt("versionCode");
				remoteVersionName = jObject.getString("versionName");
				apkFile = jObject.getString("apkFile");
				apkUrl = jObject.getString("apkUrl");
				remoteDescription = jObject.getString("description");
			}
		} catch (Exception e) {
			Log.e(TAG, "On loadRemoteVersion", e);
		}
	}

	public static void checkForUpdates(Context context, String url) {
		checkForUpdates(context, context.getPackageName(), url);
	}

	public static void checkForUpdates(Context context, String packageName,
			String url) {
		// The handler binds to the calling thread's looper, so the prompt later shows on that
		// thread. The caller therefore needs a Looper, such as the main thread's.
		Handler handler = new Handler(Looper.myLooper());

		UpdateCheckThread task = new UpdateCheckThread(context, packageName,
				url, handler);

		task.start();
	}

	public static void showUpdatePrompt(Context context) {
		showUpdateDialog(context);
	}

	public static String getApkUrl() {
		return apkUrl;
	}

	public static String getApkFile() {
		return apkFile;
	}

	public static boolean hasNewVersion(Context context, String packageName,
			String url) {
		return isVersionChanged(context, packageName, url);
	}

	/**
	 * Any difference counts, not only a higher remote code: local 5 and remote 4 report a change,
	 * while remote -1 from a failed load never does.
	 */
	private static boolean isVersionChanged(Context context,
			String packageName, String url) {
		int localVersionCode = getLocalVersionCode(context, packageName);
		int remoteVersionCode = getRemoteVersionCode(context, url);

		return (remoteVersionCode != -1 && localVersionCode != remoteVersionCode);
	}

	private static void showUpdateDialog(Context context) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("New version V" + remoteVersionName);
		StringBuffer message = new StringBuffer();
		message.append("V");
		message.append(remoteVersionName);
		if (remoteDescription != null && !"".equals(remoteDescription)) {
			message.append("\n");
			message.append(remoteDescription);
		}

		dialog.setMessage(message.toString());
		dialog.setPositiveButton("Update Now", new UpdateClickListener(context));

		dialog.setNegativeButton("Cancel", new DismissClickListener());

		dialog.show();
	}

	public static void downloadApk(Context context) {
		showDownloadDialog(context);
	}

	public static String withTimestamp(String url) {
		return appendDateParam(url);
	}

	/**
	 * Adds i_mp_date with the current milliseconds so each URL differs: /v.json becomes
	 * /v.json?i_mp_date=<millis>, and /a?x=1 becomes /a?x=1&i_mp_date=<millis>. A '?' at index 0
	 * is not treated as an existing query.
	 */
	private static String appendDateParam(String url) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(url);
		if (buffer.indexOf("?") > 0) {
			buffer.append("&i_mp_date=");
		} else {
			buffer.append("?i_mp_date=");
		}
		buffer.append(System.currentTimeMillis());

		return buffer.toString();
	}

	/**
	 * The dialog is shown on the calling thread before the download thread starts, so that thread
	 * can update and dismiss it.
	 */
	private static void showDownloadDialog(Context context) {

		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("Downloading");
		progressDialog.setMessage("");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();

		startDownload(context, progressDialog);
	}

	private static void startDownload(Context context,
			ProgressDialog progressDialog) {

		ApkDownloadThread task = new ApkDownloadThread(progressDialog, context);

		task.start();
	}

	public static boolean installApk(Context context, File apkFile) {
		return launchInstaller(context, apkFile);
	}

	private static boolean launchInstaller(Context context, File apkFile) {
		if (apkFile != null && apkFile.exists() && apkFile.isFile()) {
			Intent installer = new Intent(android.content.Intent.ACTION_VIEW);
			installer.setDataAndType(Uri.parse("file://" + apkFile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(installer);
			return true;
		}
		return false;
	}
}
