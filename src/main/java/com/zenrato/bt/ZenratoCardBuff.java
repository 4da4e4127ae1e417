package com.zenrato.bt;

public class ZenratoCardBuff {
	/**
	 * Returns the same array reference it was given, so changes the caller makes later show
	 * through.
	 */
	public byte[] CardBuff(byte[] data) {
		// The data is passed back unchanged
		byte[] card = new byte[data.length];
		return data;
	}
}
