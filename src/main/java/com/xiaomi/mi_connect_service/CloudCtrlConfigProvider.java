/*
 * Serves the cloud-controlled service configuration to the native layer as serialized protobuf
 * bytes. The list is read from the IdmCloudManager singleton under that manager's lock. Each
 * usable entry becomes a ServiceConfig of app id and service type, and the whole set is returned
 * as one byte array.
 */
package com.xiaomi.mi_connect_service;

import com.xiaomi.idm.IDMNative;
import com.xiaomi.mi_connect_service.proto.CloudCtrlProto;

import app.discovery.config.IdmCloudManager;
import app.model2.ServiceEntry;
import app.ble3.Logger2;

import java.util.HashMap;
import java.util.List;

public final class CloudCtrlConfigProvider implements IDMNative.ServiceHandle {

    public final HashMap<String, Integer> idCache;
    public final MiConnectService service;

    public CloudCtrlConfigProvider(MiConnectService service) {
        this.service = service;
        this.idCache = new HashMap<>();
    }

    @Override
    public final byte[] getServiceConfigsBytes() {
        List<ServiceEntry> entries;
        Logger2.debug("MiConnectService", "getCloudCtrlServiceConfigs");
        IdmCloudManager cloudManager = IdmCloudManager.Holder.INSTANCE;

        // Locking on the singleton keeps this read from interleaving with other code that holds
        // the same monitor on the manager.
        synchronized (cloudManager) {
            Logger2.debug("ConfigMgr", "getServiceConfigList");
            entries = cloudManager.cloudConfig.getServiceConfigList();
        }

        CloudCtrlProto.ServiceConfigs.Builder serviceConfigs =CloudCtrlProto.ServiceConfigs.newBuilder();
        for (int i = 0; i < entries.size(); ++i) {
            // Null entries and entries with a null or empty serviceType are dropped. For example,
            // three entries where one has an empty type yield two ServiceConfig records.
            if (entries.get(i) != null && entries.get(i).serviceType != null && !entries.get(i).serviceType.isEmpty()) {
                CloudCtrlProto.ServiceConfig serviceConfig = CloudCtrlProto.ServiceConfig.newBuilder()
                                .setServiceTypeId(entries.get(i).appId)
                                .setServiceType(entries.get(i).serviceType).build();
                serviceConfigs.addServiceConfig(serviceConfig);
            }
        }
        byte[] bytesr = serviceConfigs.build().toByteArray();
        Logger2.debug("MiConnectService", "getCloudCtrlServiceConfigs Done");
        return bytesr;
    }
}
