// Plain stand-in for the Zebra printer SDK (com.zebra.android.*), which is not served: only the
// members the app calls.
package com.zebra.android.printer;

import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;

public class ZebraPrinterFactory {
	/**
	 * The printer is not asked for its language: the stand-in speaks CPCL, which is what the app
	 * writes to it.
	 */
	public static ZebraPrinter getInstance(ZebraPrinterConnection connection) throws ZebraPrinterConnectionException, ZebraPrinterLanguageUnknownException {
		return new ZebraPrinter(connection, PrinterLanguage.CPCL);
	}
}
