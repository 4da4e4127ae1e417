package session;

/**
 * Service settings of the shoutout session; the screens create it with no values of their own.
 */
public class ShoutoutApiConfig {

	/**
	 * Sets nothing; the session keeps the instance as given.
	 */
	public ShoutoutApiConfig() {
	}
}
