/*
 * Receives loaded service configs from IdmConfigCache and pushes them to the native IDM layer;
 * IdmCloudManager registers it. When the native side reports it is initialized, each entry with a
 * non-empty serviceType becomes a ServiceConfig keyed by its appId inside one ServiceConfigs
 * protobuf, which is serialized and passed to updateCloudCtrlServiceConfigs. Before initialization
 * the update is dropped and an error is logged.
 */
package app.discovery.config;

import com.xiaomi.idm.IDMNative;
import com.xiaomi.mi_connect_service.proto.CloudCtrlProto;

import java.util.List;

import app.ble3.Logger2;
import app.model2.ServiceEntry;
import casting.permission.IdmConfigCache;

public final class ConfigUpdater implements IdmConfigCache.ServiceConfigCallback {
    public final IdmCloudManager manager;

    public ConfigUpdater(IdmCloudManager idmCloudManager) {
        this.manager = idmCloudManager;
    }

    @Override // casting.permission.IdmConfigCache.ServiceConfigCallback
    public void onServiceConfigsLoaded(List<ServiceEntry> serviceEntries) {
        // The result is unused; the call throws NullPointerException if manager is null.
        this.manager.getClass();
        Logger2.debug("ConfigMgr", "update");
        if (IDMNative.getInstance().isInited().get()) {
            IDMNative idmNative = IDMNative.getInstance();
            CloudCtrlProto.ServiceConfigs.Builder configBuilder = CloudCtrlProto.ServiceConfigs.newBuilder();
            for (int index = 0; index < serviceEntries.size(); index++) {
                // Entries with an empty serviceType are skipped; if all are skipped, an empty
                // ServiceConfigs message is still sent.
                if (!serviceEntries.get(index).serviceType.isEmpty()) {
                    configBuilder.addServiceConfig(CloudCtrlProto.ServiceConfig.newBuilder().setServiceTypeId(serviceEntries.get(index).appId).setServiceType(serviceEntries.get(index).serviceType));
                }
            }
            idmNative.updateCloudCtrlServiceConfigs(configBuilder.build().toByteArray());
            return;
        }
        Logger2.error("ConfigMgr", "IDMNative not initiated.");
    }
}
