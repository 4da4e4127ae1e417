package com.symevan.emv;

/**
 * A command APDU from the kernel: CLA INS P1 P2, then Lc bytes of data.
 */
public class Apdu_Send {

	private byte[] command = new byte[4];
	private short lc;
	/**
	 * A fixed 512-byte buffer; only the first lc bytes hold data.
	 */
	private byte[] dataIn = new byte[512];

	public byte[] getCommand() {
		return command;
	}

	public short getLC() {
		return lc;
	}

	public byte[] getDataIn() {
		return dataIn;
	}
}
