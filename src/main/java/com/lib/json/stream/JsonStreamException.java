/*
 * A final IOException subclass that carries only a message.
 */
package com.lib.json.stream;

import java.io.IOException;

public final class JsonStreamException extends IOException {
	private static final long serialVersionUID = 1L;
	
	public JsonStreamException(String message) {
		super(message);
	}

}
