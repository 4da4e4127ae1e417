package com.symevan.emv;

/**
 * A certification authority public key, by RID and key index.
 */
public class EMVCapk {

	/**
	 * RID and keyID select the key, modul and exponent form the RSA public key, and checkSum is
	 * the hash over them.
	 */
	private String rid;
	private byte keyID;
	private String modul;
	private String exponent;
	private String expDate;
	private String checkSum;

	public String getRID() {
		return rid;
	}

	public void setRID(String rid) {
		this.rid = rid;
	}

	public byte getKeyID() {
		return keyID;
	}

	public void setKeyID(byte keyID) {
		this.keyID = keyID;
	}

	public String getModul() {
		return modul;
	}

	public void setModul(String modul) {
		this.modul = modul;
	}

	public String getExponent() {
		return exponent;
	}

	public void setExponent(String exponent) {
		this.exponent = exponent;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}
}
