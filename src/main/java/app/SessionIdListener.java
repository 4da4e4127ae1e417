/*
 * Callback receiving a session id as an int.
 */
package app;

public abstract interface SessionIdListener {
	void SFSessionIdRequre(int sessionId);
}
