/*
 * A serializable scan result that pairs product info and scan time text with image bytes.
 */
package com.jalnevo.swiper1.objects;

import java.io.Serializable;

public class ScanResultObject implements Serializable {
	public String strProductInfo;
	public String strScantime;
	public byte[] imageBytes;
	public ScanResultObject() {}
}
