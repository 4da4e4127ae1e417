// Plain stand-in for the Zebra printer SDK (com.zebra.android.*), which is not served: only the
// members the app calls.
package com.zebra.android.comm;

public interface ZebraPrinterConnection {
	void open() throws ZebraPrinterConnectionException;

	void close() throws ZebraPrinterConnectionException;

	void write(byte[] data) throws ZebraPrinterConnectionException;
}
