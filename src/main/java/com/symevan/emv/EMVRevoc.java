package com.symevan.emv;

/**
 * A revoked issuer certificate, by RID, key index and serial number.
 */
public class EMVRevoc {

	/**
	 * A matching RID, index and serial number mark an issuer certificate as revoked.
	 */
	private String ucrid;
	private byte ucIndex;
	private String ucCertSn;

	public String getUCRID() {
		return ucrid;
	}

	public void setUCRID(String ucrid) {
		this.ucrid = ucrid;
	}

	public byte getUCIndex() {
		return ucIndex;
	}

	public void setUCIndex(byte ucIndex) {
		this.ucIndex = ucIndex;
	}

	public String getUCCertSn() {
		return ucCertSn;
	}

	public void setUCCertSn(String ucCertSn) {
		this.ucCertSn = ucCertSn;
	}
}
