package com.symevan.emv;

/**
 * Amounts, date and time of the transaction.
 */
public class EMV_TransData {

	/**
	 * Amounts are whole ints with no decimal point, so the largest is 2147483647; the currency
	 * exponent places the point.
	 */
	private int authAmnt;
	private int otherAmnt;
	/**
	 * Date and time as text; the format is not checked here.
	 */
	private String transDate;
	private String transTime;

	public int getAuthAmnt() {
		return authAmnt;
	}

	public void setAuthAmnt(int authAmnt) {
		this.authAmnt = authAmnt;
	}

	public int getOtherAmnt() {
		return otherAmnt;
	}

	public void setOtherAmnt(int otherAmnt) {
		this.otherAmnt = otherAmnt;
	}

	public String getTransDate() {
		return transDate;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
}
