/*
 * Accepts a non-null endpoint only on non-global builds with rawDistance at least -55: -50 passes,
 * -60 fails.
 */
package app.discovery.config;

import com.xiaomi.mi_connect_service.EndPoint;

import miui.os.Build;

public final class ProductionEndPointFilter extends BaseEndPointFilter {
    @Override // app.discovery.config.BaseEndPointFilter, app.discovery.config.DiscoveryFilter
    public boolean accept(EndPoint device) {
        return device != null && !Build.IS_GLOBAL_BUILD && device.rawDistance >= -55;
    }
}
