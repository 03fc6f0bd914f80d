/*
 * Decides whether a discovered mDNS service becomes a reported endpoint. The listener must be set,
 * the cached advertisement must have apps overlapping the searched ones, and a MAC must come
 * either from the advertisement or from a lookup by IP. It then builds a BonjourService and an
 * EndPoint, records the discovery result and posts an EndpointNotifyTask on the governor's
 * executor. Each failed check removes the IP from pendingReports, while a successful report leaves
 * the entry in place.
 */
package app.bonjour;

import android.text.TextUtils;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.bonjour.AdvDataParser;
import com.xiaomi.mi_connect_service.bonjour.BonjourMiConnectAdvData;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.miconnect.report.reporter.impl.IdmGovernorDiscReporter;

import java.util.ArrayList;
import java.util.Arrays;

import app.ble3.Logger2;
import app.ble3.MacUtils2;
import app.ble3.NetCommonApi;

public final class EndpointReportTask implements Runnable {
    public final String ip;
    public final AdvDataKey cacheEntry;
    public final DiscoveryGovernor owner;

    public EndpointReportTask(DiscoveryGovernor bonjourDiscoveryGovernor, String ip, AdvDataKey cacheEntry) {
        this.owner = bonjourDiscoveryGovernor;
        this.ip = ip;
        this.cacheEntry = cacheEntry;
    }

    @Override
    public final void run() {
        BonjourMiConnectAdvData serviceInfo;
        MiConnectListener callback;
        ArrayList<Integer> intersection;
        if (this.owner.listener != null) {
            serviceInfo = this.cacheEntry.advData;
            // The cache entry's sequence field is used as the service port.
            int port = this.cacheEntry.sequence;
            if (serviceInfo != null && serviceInfo.getApps() != null) {
                // These are the apps common to the searched and advertised sets, and with no
                // overlap the device is not reported.
                intersection = AdvDataParser.intersect(this.owner.apps, serviceInfo.getApps());
                if (intersection != null && !intersection.isEmpty()) {
                    String deviceMac = null;
                    if (serviceInfo.getMac() != null) {
                        deviceMac = MacUtils2.formatMacBytes(serviceInfo.getMac());
                        Logger2.verbose("BonjourGovernor-v3", "get mac from adv data: ".concat(deviceMac));
                    }

                    // Falls back to the IP-based lookup, which the log calls a ping, only when the
                    // advertisement gave no MAC.
                    if (TextUtils.isEmpty(deviceMac)) {
                        Logger2.debug("BonjourGovernor-v3", "start ping");
                        deviceMac = NetCommonApi.getMacByIp(this.ip);
                    }

                    // A lookup result of all zeros is treated as no MAC found.
                    if (!TextUtils.equals(deviceMac, "00:00:00:00:00:00")) {
                        Logger2.verbose("BonjourGovernor-v3", "prepare to report endpoint");
                        BonjourService bonService = new BonjourService();
                        // The service type is fixed rather than read from the discovered record.
                        bonService.serviceType = "_mi-connect._udp";
                        bonService.ip = this.ip;
                        bonService.port = port;
                        bonService.name = serviceInfo.getName();

                        EndPoint ep = new EndPoint(AppDiscTypeEnum.IP_BONJOUR);
                        ep.name = serviceInfo.getName();
                        ep.setIdHash(serviceInfo.getIdHash());
                        ep.setExtraHash(serviceInfo.getUidHash());
                        ep.setGovernor(this.owner.governor);
                        ep.bonjourService = bonService;
                        ep.wifiMac = deviceMac;
                        ep.versionMajor = serviceInfo.getVersionMajor();
                        ep.versionMinor = serviceInfo.getVersionMinor();
                        ep.deviceType = serviceInfo.getDeviceType();
                        ep.securityMode = serviceInfo.getSecurityMode();

                        int connectionType = 2;
                        // The discovery success is recorded before the listener is read again, so
                        // it is counted even if the listener is cleared meanwhile.
                        IdmGovernorDiscReporter.getInstance().endDiscovery(connectionType, ResultCode.START_DISCOVERY_SUCCESS.getCode(), ep.deviceType);
                        // Decodes the raw idHash bytes with the platform charset, and only for the
                        // log.
                        Logger2.debug("BonjourGovernor-v3", "report endpoint ".concat(new String(serviceInfo.getIdHash())));
                        // Read again from the volatile field, since the listener may have been
                        // cleared after the check at the top.
                        callback = this.owner.listener;
                        if (callback != null) {
                            this.owner.executor.execute(new EndpointNotifyTask(callback, ep, serviceInfo));
                        }
                        Logger2.debug("BonjourGovernor-v3", "endpoint reported");
                        return;
                    }
                    Logger2.warn("BonjourGovernor-v3", "failed to get MAC address");
                    this.owner.pendingReports.remove(this.ip);
                    return;
                }
                Logger2.warn("BonjourGovernor-v3", "apps is null to find: " + Arrays.toString(this.owner.apps));
                this.owner.pendingReports.remove(this.ip);
                return;
            }
            Logger2.warn("BonjourGovernor-v3", "advData is null or apps is null");
            this.owner.pendingReports.remove(this.ip);
            return;
        }
        Logger2.warn("BonjourGovernor-v3", "callback is null");
        this.owner.pendingReports.remove(this.ip);
    }
}
