package com.symevan.enums;

/**
 * How a card reached the reader: chip inserted, chip removed, or swiped.
 */
public enum CardDetected {
	INSERTED, REMOVED, SWIPED
}
