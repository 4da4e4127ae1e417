package com.symevan;

import java.util.EventObject;

/**
 * An event from a reader handler: its type and the data or message that goes with it.
 */
public class SwipeEvent extends EventObject {

	/**
	 * Type codes for the type field; each kind of event has its own value.
	 */
	public static final int TYPE_STARTED = 1;
	public static final int TYPE_CONNECTED = 2;
	public static final int TYPE_DISCONNECTED = 3;
	public static final int TYPE_IC_INSERTED = 4;
	public static final int TYPE_IC_REMOVED = 5;
	public static final int TYPE_PARSEDATA = 6;
	public static final int TYPE_READDATA = 7;

	public final int type;
	/**
	 * Data or message for the event, stored exactly as the constructor receives it.
	 */
	public final String data;

	public SwipeEvent(Object source, int type, String data) {
		super(source);
		this.type = type;
		this.data = data;
	}
}
