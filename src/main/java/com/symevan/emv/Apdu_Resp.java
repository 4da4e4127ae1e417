package com.symevan.emv;

/**
 * A response APDU for the kernel: the data out and the status words SW1 SW2.
 */
public class Apdu_Resp {

	private byte[] dataOut;
	/**
	 * lenOut is stored apart from dataOut; nothing here checks one against the other.
	 */
	private short lenOut;
	private byte swa;
	private byte swb;

	public byte[] getDataOut() {
		return dataOut;
	}

	public void setDataOut(byte[] dataOut) {
		this.dataOut = dataOut;
	}

	public void setLenOut(short lenOut) {
		this.lenOut = lenOut;
	}

	public void setSWA(byte swa) {
		this.swa = swa;
	}

	public void setSWB(byte swb) {
		this.swb = swb;
	}
}
