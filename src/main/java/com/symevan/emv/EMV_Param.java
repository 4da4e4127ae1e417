package com.symevan.emv;

/**
 * Terminal and merchant parameters for the kernel.
 */
public class EMV_Param {

	/**
	 * Merchant and terminal identifiers, stored as given and not checked.
	 */
	private String merchName;
	private String merchCateCode;
	private String merchId;
	private String termId;
	private byte terminalType;
	/**
	 * Terminal capabilities and additional terminal capabilities.
	 */
	private String capability;
	private String exCapability;
	/**
	 * Decimal places in amounts: with 2, an amount of 1234 means 12.34.
	 */
	private byte transCurrExp;
	/**
	 * Numeric country and currency codes, as used in EMV terminal data.
	 */
	private String countryCode;
	private String transCurrCode;
	private byte transType;
	/**
	 * Serial number of the interface device.
	 */
	private String termIFDSn;

	public String getMerchName() {
		return merchName;
	}

	public void setMerchName(String merchName) {
		this.merchName = merchName;
	}

	public String getMerchCateCode() {
		return merchCateCode;
	}

	public void setMerchCateCode(String merchCateCode) {
		this.merchCateCode = merchCateCode;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public byte getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(byte terminalType) {
		this.terminalType = terminalType;
	}

	public String getCapability() {
		return capability;
	}

	public void setCapability(String capability) {
		this.capability = capability;
	}

	public String getExCapability() {
		return exCapability;
	}

	public void setExCapability(String exCapability) {
		this.exCapability = exCapability;
	}

	public byte getTransCurrExp() {
		return transCurrExp;
	}

	public void setTransCurrExp(byte transCurrExp) {
		this.transCurrExp = transCurrExp;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getTransCurrCode() {
		return transCurrCode;
	}

	public void setTransCurrCode(String transCurrCode) {
		this.transCurrCode = transCurrCode;
	}

	public byte getTransType() {
		return transType;
	}

	public void setTransType(byte transType) {
		this.transType = transType;
	}

	public String getTermIFDSn() {
		return termIFDSn;
	}

	public void setTermIFDSn(String termIFDSn) {
		this.termIFDSn = termIFDSn;
	}
}
