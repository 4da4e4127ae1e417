package app.shoutout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the shoutout REST services: an empty body is a GET, any other body is posted as JSON.
 * Returns the reply text, or "" when the call fails, so callers can hand it to JSONObject.
 */
public class ShoutoutClient {

	public int TIMEOUTMS = 30000;

	public String makeShoutoutServiceCall(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUTMS);
			connection.setReadTimeout(TIMEOUTMS);
			connection.setRequestProperty("Accept", "application/json");
			// A null or empty body sets no method, so the request goes out as a GET.
			if (body != null && !body.equalsIgnoreCase("")) {
				byte[] bytes = body.getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				// Must be set before getOutputStream, which opens the connection.
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}
			// A non-2xx reply returns "" without reading the error body.
			if (connection.getResponseCode() / 100 != 2) {
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				reply.write(buffer, 0, count);
			}
			in.close();
			// The reply is decoded as UTF-8 whatever charset the server names.
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on every path, the early returns included.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
