// Plain stand-in for the Zebra printer SDK (com.zebra.android.*), which is not served: only the
// members the app calls.
package com.zebra.android.printer;

import com.zebra.android.comm.ZebraPrinterConnection;

public class ZebraPrinter {
	private final ZebraPrinterConnection connection;
	private final PrinterLanguage language;

	ZebraPrinter(ZebraPrinterConnection connection, PrinterLanguage language) {
		this.connection = connection;
		this.language = language;
	}

	public PrinterLanguage getPrinterControlLanguage() {
		return language;
	}

	public GraphicsUtil getGraphicsUtil() {
		return new GraphicsUtil(connection);
	}
}
