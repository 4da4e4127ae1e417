/*
 * Blocking HTTP helpers built on Apache HttpClient: a GET that returns the trimmed body, a variant
 * that parses an ampersand-separated key=value body into a map, a raw file POST and a connectivity
 * check. Each GET builds a fresh client from createHttpParams, registers only the requested scheme
 * on the given port, and encodes map or pair parameters into the query string. Before each GET the
 * StrictMode thread policy is relaxed so the request can run on the calling thread. I/O and URI
 * errors surface as unchecked RuntimeExceptions.
 */
package com.symevan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public final class NetUtils {

	private final static String TAG = "NetUtils";

	private static final int BUFFER_SIZE = 8192;

	private static final int TIMEOUT_CONNECTION = 60000;

	private static final int TIMEOUT_SOCKET = 60000;

	public static final String SCHEME_HTTP = "http";

	public static final String SCHEME_HTTPS = "https";

	/**
	 * Anything other than https, compared case-insensitively, is registered as plain http on the
	 * caller's port. If the SSL factory cannot be obtained, the error is logged and the client is
	 * still built.
	 */
	private static DefaultHttpClient createHttpClient(String scheme,
			HttpParams params, int port) {

		final SchemeRegistry registry = new SchemeRegistry();
		if (SCHEME_HTTPS.equalsIgnoreCase(scheme)) {
			try {
				SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
				registry.register(new Scheme(SCHEME_HTTPS, factory, port));
			} catch (Exception e) {
				Log.e(TAG, "Create SSLSocketFactory: " + e.getMessage());
			}
		} else {
			PlainSocketFactory socketFactory = PlainSocketFactory.getSocketFactory();
			registry.register(new Scheme(SCHEME_HTTP, socketFactory, port));
		}
		// A new connection manager is made for each client, so connections are not pooled across
		// getString calls.
		ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(params,
				registry);

		return new DefaultHttpClient(mgr, params);
	}

	/**
	 * These are the request settings: HTTP/1.1 with UTF-8 content and Expect: 100-continue, and a
	 * fixed user agent. They also allow 20 connections per route and 100 in total, turn stale
	 * checks off, set 60-second connect and read timeouts and use an 8 KiB socket buffer.
	 */
	private static HttpParams createHttpParams() {

		final HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams.setUserAgent(params, "MeneameAndroid/0.1.6");

		ConnManagerParams.setMaxConnectionsPerRoute(params,
				new ConnPerRouteBean(20));
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);
		HttpConnectionParams.setSocketBufferSize(params, BUFFER_SIZE);

		return params;
	}

	/**
	 * The query is present only when pairs are given and is form-encoded as UTF-8, so q=a b and
	 * n=1 become q=a+b&n=1. No fragment is ever set.
	 */
	private static URI createURI(String scheme, String host, int port,
			String path, List<NameValuePair> nvp) throws URISyntaxException {
		URI uri = null;
		if (nvp == null || nvp.isEmpty()) {
			uri = URIUtils.createURI(scheme, host, port, path, null, null);
		} else {
			String query = URLEncodedUtils.format(nvp, HTTP.UTF_8);
			uri = URIUtils.createURI(scheme, host, port, path, query, null);
		}

		return uri;
	}

	/**
	 * An empty body returns null rather than an empty map. Each segment is split on every '=', so
	 * a=1&b&c=x=y yields a to 1 and b to null, while c has three pieces and is dropped. Values are
	 * not URL-decoded.
	 */
	public static Map<String, String> getMap(String scheme, String host,
			int port, String path, Map<String, String> nvpMap) {
		String string = getString(scheme, host, port, path, nvpMap);
		if (string == null || "".equals(string)) {
			return null;
		}
		String[] nvps = string.trim().split("&");
		Map<String, String> map = new HashMap<String, String>();
		for (String nvp : nvps) {
			String[] item = nvp.split("=");
			if (item != null && item.length == 2) {
				map.put(item[0], item[1]);
			} else if (item != null && item.length == 1) {
				map.put(item[0], null);
			}
		}
		return map;
	}

	public static String getString(String scheme, String host, int port,
			String path) {
		return getString(scheme, host, port, path, (List<NameValuePair>) null);
	}

	public static String getString(String scheme, String host, int port,
			String path, List<NameValuePair> nvp) {
		initThreadPolicy();
		DefaultHttpClient httpClient = createHttpClient(scheme,
				createHttpParams(), port);
		try {
			HttpGet httpUriRequest = new HttpGet(createURI(scheme, host, port,
					path, nvp));
			// BasicResponseHandler throws an HttpResponseException, which is an IOException, for
			// status 300 and above, so such replies end up wrapped in the RuntimeException below.
			String response = httpClient.execute(httpUriRequest,
					new BasicResponseHandler());
			return response == null || "".equals(response) ? ""
					: response.trim();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * toPairs drops map entries whose values are null or empty.
	 */
	public static String getString(String scheme, String host, int port,
			String path, Map<String, String> nvpMap) {

		return getString(scheme, host, port, path, toPairs(nvpMap));
	}

	// Relaxes the StrictMode thread policy so network calls may run on the calling thread.
	private static void initThreadPolicy() {
		// The StrictMode classes are reached by name through reflection, only on Gingerbread or
		// later as reported by DeviceUtils. Any failure is ignored and leaves the current policy
		// in place.
		if (DeviceUtils.getSDKVersion() >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				Class<?> strictMode = Class.forName("android.os.StrictMode");
				Class<?> threadPolicy = Class
						.forName("android.os.StrictMode$ThreadPolicy");

				Object laxThreadPolicy = threadPolicy.getField("LAX").get(null);
				Method setThreadPolicyMethod = strictMode.getMethod(
						"setThreadPolicy", threadPolicy);
				setThreadPolicyMethod.invoke(null, laxThreadPolicy);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns true only when a connectivity manager exists, a network is active and that network
	 * reports itself available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null && cm.getActiveNetworkInfo() != null) {
			return cm.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	/**
	 * Sends the file as the raw body through a default client, not the configured one above.
	 * Returns true only for status 200 and wraps I/O errors in a RuntimeException.
	 */
	public static boolean postFile(String url, File file) {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		HttpEntity httpEntity = new FileEntity(file,
				"binary/octet-stream");
		httppost.setEntity(httpEntity);
		HttpResponse response;
		try {
			response = httpclient.execute(httppost);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		if (response != null) {
			StatusLine sl = response.getStatusLine();
			if (sl.getStatusCode() == 200) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null for a null or empty map. Otherwise it keeps only entries with non-null,
	 * non-empty values, and the resulting list may be empty, which also yields no query string.
	 */
	@SuppressWarnings("unchecked")
	private static List<NameValuePair> toPairs(Map<String, String> nvpMap) {
		if (nvpMap == null || nvpMap.isEmpty()) {
			return null;
		}
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (Iterator iterator = nvpMap.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			String value = nvpMap.get(key);
			if (value != null && !"".equals(value)) {
				nvps.add(new BasicNameValuePair(key, nvpMap.get(key)));
			}
		}
		return nvps;
	}
}
