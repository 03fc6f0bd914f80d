/*
 * Runnable that delivers a found endpoint and its parsed advertisement to a DiscoveryListener2.
 * EndpointReportTask posts it on the governor's executor, so onEndpointFound runs on that
 * executor.
 */
package app.bonjour;

import com.xiaomi.mi_connect_service.DiscoveryManager;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.bonjour.BonjourMiConnectAdvData;

public final class EndpointNotifyTask implements Runnable {
    public final MiConnectListener listener;
    public final EndPoint endPoint;
    public final BonjourMiConnectAdvData advData;

    public EndpointNotifyTask(MiConnectListener listener, EndPoint endPoint, BonjourMiConnectAdvData
            serviceInfo) {
        this.listener = listener;
        this.endPoint = endPoint;
        this.advData = serviceInfo;
    }

    @Override
    public final void run() {
        BonjourMiConnectAdvData serviceInfo = this.advData;
        ((DiscoveryManager.DiscoveryListener2) listener).onEndpointFound(this.endPoint, serviceInfo);
    }
}
