package app.connection;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;

/**
 * A {@link RootTelemetryManager} which manages the root telemetry configuration.
 */
public final class RootTelemetryManager {
    /** The singleton instance for {@link RootTelemetryManager}. */
    public static RootTelemetryManager instance;

    /** Configuration used when a null configuration is given. */
    public static final RootTelemetryConfiguration DEFAULT_CONFIG = new RootTelemetryConfiguration(0, false, false, 0, 0);

    /**
     * The current root telemetry configuration.
     */
    public RootTelemetryConfiguration config;

    /** Obtains the singleton instance. */
    @RecentlyNonNull
    public static synchronized RootTelemetryManager getInstance () {
        // Lazily created under the class lock, so concurrent callers get the same instance.
        if (instance == null) {
            instance = new RootTelemetryManager();
        }
        return instance;
    }

    @RecentlyNullable
    public final RootTelemetryConfiguration getConfig () {
        return config;
    }

    public final synchronized void updateConfig (RootTelemetryConfiguration newConfig) {
        // A null update always resets to the default, even over a configuration with a higher
        // version.
        if (newConfig == null) {
            config = DEFAULT_CONFIG;
        } else if (this.config == null || this.config.getVersion() < newConfig.getVersion()) {
            config = newConfig;
        }
    }
}
