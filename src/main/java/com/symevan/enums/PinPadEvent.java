package com.symevan.enums;

/**
 * Shares its simple name with com.symevan.ble.PinPadEvent, so imports must choose one.
 */
public enum PinPadEvent {
	ENTER, EXIT, CANCEL, MAX, KEY
}
