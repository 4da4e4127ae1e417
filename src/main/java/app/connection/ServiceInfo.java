package app.connection;

/**
 * Holds a package name, a service name, a version code and an enabled flag.
 */
public final class ServiceInfo {
    public final String packageName;
    public final String serviceName;
    public final int versionCode;
    public final boolean enabled;

    /**
     * Constructs an {@link ServiceInfo} for a service with a given package name and service name.
     * @param packageName Package name.
     * @param serviceName Service name.
     */
    public ServiceInfo (String packageName, String serviceName, boolean ignoredFlag, int versionCode, boolean enabled) {
        this.packageName = packageName;
        this.serviceName = serviceName;
        this.versionCode = versionCode;
        this.enabled = enabled;
    }

    /** Returns the package name. */
    public final String getPackageName () {
        return packageName;
    }

    /** Returns the service name. */
    public final String getServiceName () {
        return serviceName;
    }

    /** Returns the version code. */
    public final int getVersionCode () {
        return versionCode;
    }

    /** Returns the enabled flag. */
    public final boolean isEnabled () {
        return enabled;
    }
}
