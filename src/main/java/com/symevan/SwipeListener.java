package com.symevan;

/**
 * Receives reader handler events, one callback for each kind of event.
 */
public interface SwipeListener {

	void onStarted(SwipeEvent event);

	void onStopped(SwipeEvent event);

	void onConnected(SwipeEvent event);

	void onDisconnected(SwipeEvent event);

	void onICDetected(SwipeEvent event);

	void onParseData(SwipeEvent event);

	void onReadData(SwipeEvent event);
}
