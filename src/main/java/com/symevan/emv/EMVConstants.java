package com.symevan.emv;

/**
 * Status and result codes shared with the EMV kernel: errors are below STATUS_OK, the
 * cardholder-verification requests above it.
 */
public class EMVConstants {

	public static final int STATUS_OK = 0;

	public static final int EMV_RSP_ERR = -1;
	public static final int EMV_ERROR = -2;
	public static final int EMV_USER_CANCEL = -3;
	public static final int EMV_TIME_OUT = -4;
	public static final int EMV_DENIAL = -5;
	public static final int EMV_NOT_ACCEPT = -6;
	public static final int EMV_RESELECT_APP = -7;
	/**
	 * The card answered with status 6985, conditions of use not satisfied.
	 */
	public static final int ICC_RSP_6985 = -8;

	public static final int EMV_CVM_ONLINE_PIN = 1;
	public static final int EMV_CVM_OFF_PLAIN_PIN = 2;
	public static final int EMV_CVM_OFF_ENCRYPT_PIN = 3;

	/**
	 * EMV_AC_TC and the ONLINE_ codes reuse values from other groups, so compare them only within
	 * their own group.
	 */
	public static final int EMV_AC_TC = 1;

	public static final int ONLINE_APPROVE = 0;
	public static final int ONLINE_FAILED = 1;
	public static final int ONLINE_DENIAL = 2;

	public static final byte PART_MATCH = 0;
}
