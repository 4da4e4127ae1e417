/*
 * Declares five named constants with no fields or behavior of their own.
 */
package com.jalnevo.swiper1.common;

public enum CONSTANTOBJ {

	NEWTRANSACTION, TRANSACTION_DETAIL, TRANSACTION_REPORT, TRANSACTION_SUMMARY, CARD_SWIPE;

	private CONSTANTOBJ() {
	}
}
