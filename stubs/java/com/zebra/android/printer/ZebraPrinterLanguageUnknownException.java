// Plain stand-in for the Zebra printer SDK (com.zebra.android.*), which is not served: only the
// members the app calls.
package com.zebra.android.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
	public ZebraPrinterLanguageUnknownException(String message) {
		super(message);
	}
}
