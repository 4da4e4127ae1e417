package com.symevan.usb;

public class USBConstants {

	/**
	 * Zero means success; every failure has its own negative code, so a status below 0 is an
	 * error.
	 */
	public static final int USB_STATUS_OK = 0;
	public static final int USB_STATUS_ERR = -1;
	public static final int USB_HAS_CONNECTED = -2;
	public static final int USB_GET_SERVICE_FAIL = -3;
	public static final int USB_NO_USB_DEVICE = -4;
	public static final int USB_NOT_FIND_DEVICE = -5;
	public static final int USB_DEVICE_DISCONN = -6;
	public static final int USB_NO_PERMISSION = -7;
	public static final int USB_DEVICE_OPENERR = -8;
	public static final int USB_OPEN_INTERERR = -9;
	public static final int USB_NO_ENDPOINT = -10;
	public static final int USB_POINT_NULL = -11;
}
