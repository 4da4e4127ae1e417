/*
 * Callback receiving the event sync response as a string.
 */
package app;

public abstract interface EventSyncListener {
	void getEventSyncResp(String aReq);
}
