/*
 * Decides whether a discovered endpoint is kept, and drops per-package state by name.
 */
package app.discovery.config;

import com.xiaomi.mi_connect_service.EndPoint;

public interface DiscoveryFilter {
    boolean accept(EndPoint endPoint);

    void removeApp(String pkgName);
}
