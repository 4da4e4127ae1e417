/*
 * Runs on a separate thread, waits 300 ms, then calls the handler's onConnected; an interrupt
 * skips that call.
 */
package com.symevan.spp;

public class ConnectNotifier implements Runnable {	
	public final SppHandler handler;	
	public ConnectNotifier(SppHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			// short delay before reporting the connection
			Thread.sleep(300);
			handler.onConnected();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
