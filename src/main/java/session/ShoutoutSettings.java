package session;

/**
 * Local settings of the shoutout session; the screens create it with no values of their own.
 */
public class ShoutoutSettings {

	/**
	 * Sets nothing; the session keeps the instance as given.
	 */
	public ShoutoutSettings() {
	}
}
