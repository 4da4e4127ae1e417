package com.symevan.parser;

/**
 * Delivers decoded data to the handler away from the decoding thread.
 */
public class ParseTask implements Runnable {

	public final DataParser parser;
	public final String data;

	public ParseTask(DataParser parser, String data) {
		this.parser = parser;
		this.data = data;
	}

	public void run() {
		DataParser.getHandler(parser).onParseData(data);
	}
}
