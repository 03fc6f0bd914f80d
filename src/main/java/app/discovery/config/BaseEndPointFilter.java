package app.discovery.config;

/**
 * Base of the endpoint filters in IdmCloudManager.filters; a filter holds no per-app state, so
 * removing an app changes nothing.
 */
public abstract class BaseEndPointFilter implements DiscoveryFilter {
    @Override // app.discovery.config.DiscoveryFilter
    public void removeApp(String pkgName) {
    }
}
