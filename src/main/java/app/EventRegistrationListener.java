/*
 * Callback receiving an event registration result, which may throw InterruptedException.
 */
package app;

public abstract interface EventRegistrationListener {
	void getEventRegistrationResult(String transResult)throws InterruptedException;
}
