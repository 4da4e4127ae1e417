package com.symevan.utils;

import java.security.SecureRandom;

public class RandomUtils {

	private static final SecureRandom random = new SecureRandom();

	/**
	 * length counts hex digits rather than bytes; the digits are lowercase.
	 */
	public static String generateHexString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(Character.forDigit(random.nextInt(16), 16));
		}
		return sb.toString();
	}
}
