package session;

/**
 * Holds the configuration and settings of a shoutout session.
 */
public class ShoutoutSessionManager {

	public ShoutoutApiConfig apiConfig;
	public ShoutoutSettings settings;

	/**
	 * Both are kept as given, null included.
	 */
	public ShoutoutSessionManager(ShoutoutApiConfig apiConfig, ShoutoutSettings settings) {
		this.apiConfig = apiConfig;
		this.settings = settings;
	}
}
