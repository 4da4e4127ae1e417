/*
 * Defines response map key names and six-digit result codes; the codes are final, but the key
 * names can be reassigned.
 */
package com.symevan;

public class ResponseConstants {

	public static String KEY_RESP_CODE = "respCode";
	public static String KEY_RESP_DESC = "respDesc";
	public static String KEY_RESP_DATA = "respData";

	public static final String CODE_SUCCESS = "000000";
	public static final String CODE_FAILURE = "999999";
	public static final String CODE_DEVICE_BUSY = "100001";

}
