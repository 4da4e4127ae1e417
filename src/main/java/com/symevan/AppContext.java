package com.symevan;

import android.content.Context;

import com.symevan.utils.DeviceUtils;
import com.symevan.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Collects device identity and the swipe handler's signal settings, and posts them as form
 * parameters over HTTPS to host:port on the fixed API path.
 */
public final class AppContext {
	private final static String typeKey = "type";
	private final static String senvType = "senv";
	private String host = System.getProperty("symevan.host", "203.0.113.10");
	private int port = 443;

	private final static String apiPath = "/symevan/common/envapi.jsp";

	private String mobileId = null;
	private String model = null;
	private String manufacturer = null;
	private String releaseVersion = null;
	private SwipeHandler swipeHandler;

	public AppContext(Context activity, SwipeHandler swipeHandler) {
		this.mobileId = DeviceUtils.getDeviceId(activity);
		this.model = DeviceUtils.getModel();
		this.manufacturer = DeviceUtils.getManufacturer();
		this.releaseVersion = DeviceUtils.getReleaseVersion();
		this.swipeHandler = swipeHandler;
	}

	/**
	 * Returns null, without raising, when host is null or empty or when the request throws for any
	 * reason, so callers cannot tell an empty host from a network failure.
	 */
	private String send(List<NameValuePair> params) {
		try {
			if (host != null && !"".equals(host)) {
				return NetUtils.getString("https", this.host, this.port,
						AppContext.apiPath, params);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The "status" parameter repeats model, manufacturer and release version inside the
	 * comma-joined string from getStatus, so both must be kept in step if either changes.
	 */
	private List<NameValuePair> buildParams(String type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(AppContext.typeKey, type));
		params.add(new BasicNameValuePair("mobileId", this.mobileId));
		params.add(new BasicNameValuePair("model", this.model));
		params.add(new BasicNameValuePair("manufacturer", this.manufacturer));
		params.add(new BasicNameValuePair("releaseVersion",
				this.releaseVersion));
		params.add(new BasicNameValuePair("status", getStatus()));
		return params;
	}

	/**
	 * In mode 2, model and manufacturer get a leading "." and the release version gets a "(BLE)"
	 * suffix, e.g. "9" becomes "9(BLE)". Other modes tag it "(R/W)" or "(R)" by writability.
	 */
	private List<NameValuePair> buildParamsWithMode(String type, int mode) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(AppContext.typeKey, type));
		params.add(new BasicNameValuePair("mobileId", this.mobileId));
		// mode 2: BLE connection
		if (mode == 2) {
			params.add(new BasicNameValuePair("model", "." + this.model));
			params.add(new BasicNameValuePair("manufacturer", "." + this.manufacturer));
			params.add(new BasicNameValuePair("releaseVersion",
					this.releaseVersion + "(BLE)"));
		} else {
			params.add(new BasicNameValuePair("model", this.model));
			params.add(new BasicNameValuePair("manufacturer", this.manufacturer));
			if (swipeHandler.isWritable()) {
				params.add(new BasicNameValuePair("releaseVersion",
						this.releaseVersion + "(R/W)"));
			} else {
				params.add(new BasicNameValuePair("releaseVersion",
						this.releaseVersion + "(R)"));
			}
		}
		// getStatus still reads the raw, untagged fields and queries swipeHandler even in mode 2.
		params.add(new BasicNameValuePair("status", getStatus()));
		return params;
	}

	/**
	 * Sends nothing when the handler is neither writable nor readable.
	 */
	public void commitServer() {
		if (!swipeHandler.isWritable() && !swipeHandler.isReadable()) {
			return;
		}

		List<NameValuePair> params = this.buildParams("senv");
		params.add(new BasicNameValuePair("powerFreq", Integer
				.toString(this.swipeHandler.getPowerFrequency())));
		params.add(new BasicNameValuePair("powerChannel", Integer
				.toString(this.swipeHandler.getPowerChannel())));
		params.add(new BasicNameValuePair("defaultSignal", Short
				.toString(this.swipeHandler.getDefaultCommandSignal())));
		params.add(new BasicNameValuePair("otherSignal", Short
				.toString(this.swipeHandler.getOtherCommandSignal())));
		params.add(new BasicNameValuePair("sampleRate", Integer
				.toString(this.swipeHandler.getSampleRate())));
		send(params);
	}

	/**
	 * Mode 2 skips the readable/writable check and reports all five signal values as 0 instead of
	 * reading them from swipeHandler.
	 */
	public void commitServer(int mode) {
		if (!swipeHandler.isWritable() && !swipeHandler.isReadable()
				&& mode != 2) {
			return;
		}
		List<NameValuePair> params = this.buildParamsWithMode("senv", mode);
		if (mode == 2) {
			params.add(new BasicNameValuePair("powerFreq", Integer
					.toString(0)));
			params.add(new BasicNameValuePair("powerChannel", Integer
					.toString(0)));
			params.add(new BasicNameValuePair("defaultSignal",
					Short.toString((short) 0)));
			params.add(new BasicNameValuePair("otherSignal",
					Short.toString((short) 0)));
			params.add(new BasicNameValuePair("sampleRate", Integer
					.toString(0)));
		} else {
			params.add(new BasicNameValuePair("powerFreq", Integer
					.toString(this.swipeHandler.getPowerFrequency())));
			params.add(new BasicNameValuePair("powerChannel", Integer
					.toString(this.swipeHandler.getPowerChannel())));
			params.add(new BasicNameValuePair("defaultSignal", Short
					.toString(this.swipeHandler.getDefaultCommandSignal())));
			params.add(new BasicNameValuePair("otherSignal", Short
					.toString(this.swipeHandler.getOtherCommandSignal())));
			params.add(new BasicNameValuePair("sampleRate", Integer
					.toString(this.swipeHandler.getSampleRate())));
		}
		send(params);
	}

	public String getHost() {
		return host;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getMobileId() {
		return mobileId;
	}

	public String getModel() {
		return model;
	}

	public int getPort() {
		return port;
	}

	public String getReleaseVersion() {
		return releaseVersion;
	}

	/**
	 * Builds nine comma-separated fields: model, manufacturer, release, power frequency, power
	 * channel, default signal, other signal, sample rate, and readable as 1 or 0. With model "M",
	 * manufacturer "X", release "9", frequency 50, channel 1, not writable, rate 44100 and
	 * readable, this gives "M,X,9,50,1,0,0,44100,1".
	 */
	public String getStatus() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getModel()).append(",");
		sb.append(this.getManufacturer()).append(",");
		sb.append(this.getReleaseVersion()).append(",");
		int powerFrequency = this.swipeHandler.getPowerFrequency();
		sb.append(powerFrequency).append(",");
		sb.append(this.swipeHandler.getPowerChannel());
		boolean writable = this.swipeHandler.isWritable();
		sb.append(",");
		if (writable) {
			sb.append(this.swipeHandler.getDefaultCommandSignal()).append(",");
			sb.append(this.swipeHandler.getOtherCommandSignal());
		} else {
			// When not writable, both signal fields are written as 0, so the field count stays at
			// nine.
			sb.append(0).append(",");
			sb.append(0);
		}
		sb.append(",");
		sb.append(this.swipeHandler.getSampleRate());
		boolean readable = this.swipeHandler.isReadable();
		sb.append(",");
		if (readable) {
			sb.append(1);
		} else {
			sb.append(0);
		}
		return sb.toString();
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setReleaseVersion(String releaseVersion) {
		this.releaseVersion = releaseVersion;
	}
}
