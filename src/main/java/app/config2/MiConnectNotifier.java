/*
 * Wakes an app's static-config service by sending it an explicit intent that names an event and
 * may carry a NotifyBean. Connectors are cached per app id in a shared map. The first notification
 * for an app creates a connector with the manager's context, and later notifications reuse it.
 * Each delivery is a NotifyEndpointJob posted to the connector.
 */
package app.config2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.idm.bean.NotifyBean;
import com.xiaomi.mi_connect_service.ResultCode;

import java.util.concurrent.ConcurrentHashMap;

import app.ble3.Logger2;

public final class MiConnectNotifier {
    /**
     * Entries are added on an app's first notification; this class never removes them.
     */
    public static final ConcurrentHashMap<Integer, StaticConfigServiceConnector2> connectors = new ConcurrentHashMap<>();

    /**
     * Sends the endpoint_connected event with no bean.
     */
    public static void notifyEndpointConnected(@NonNull AppStaticConfig config) {
        Logger2.d("MiConnectNotifyManager: ","notifyEndpointConnected");
        notifyApp("endpoint_connected", config, null);
    }

    public static void notifyApp(@NonNull String event, @NonNull AppStaticConfig config, @Nullable NotifyBean bean) {
        if (config == null) {
            Logger2.d("MiConnectNotifyManager: ", "notifyApp error config null");
            ResultCode.GENERAL_ERROR.getCode();
        } else {
            Logger2.i("MiConnectNotifyManager: ", "notifyApp config: " + config);
            int appId = config.appId;
            String packageName = config.packageName;
            String serviceName = config.serviceName;
            Logger2.e("MiConnectNotifyManager: ", "notifyApp appId " + appId + "package:" + packageName);
            Intent intent = new Intent();

            // Both names are needed to build the explicit ComponentName; if either is null or
            // empty, nothing is sent.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(serviceName)) {
                ComponentName cn = new ComponentName(packageName, serviceName);
                intent.setComponent(cn);
                intent.setAction("com.xiaomi.mi_connect_service.action.STATIC_CONFIG_ACTION");
                // The event name travels under the extra key wakeUpEvent and the optional bean
                // under notifyBean.
                intent.putExtra("wakeUpEvent", event);
                if (bean != null) {
                    intent.putExtra("notifyBean", bean);
                }

                try {
                    ConcurrentHashMap<Integer, StaticConfigServiceConnector2> connectorMap = connectors;
                    StaticConfigServiceConnector2 connector;
                    if (connectorMap != null) {
                        connector = connectorMap.get(appId);
                    } else {
                        connector = null;
                    }
                    // A cached connector for this app id is reused, so repeated events go through
                    // one connector.
                    if (connector != null) {
                        connector.post(new NotifyEndpointJob(intent));
                    } else {
                        Context context;
                        // This repeats getInstance's initialization check without creating the
                        // singleton, reading the shared context only once the manager is
                        // initialized.
                        if (!AppStaticConfigManager.initialized) {
                            Logger2.d("AppStaticConfigManager: ", "not init");
                            context = null;
                        } else {
                            context = AppStaticConfigManager.context;
                        }
                        // The binding intent carries only the action and component. The event
                        // extras travel in the job's intent and are delivered through
                        // handleIntent. The work flags are 0 and the check function is null.
                        StaticConfigServiceConnector2 newConnector = new StaticConfigServiceConnector2(context,
                                new Intent()
                                        .setAction("com.xiaomi.mi_connect_service.action.STATIC_CONFIG_ACTION")
                                        .setComponent(cn), 0, null);
                        newConnector.post(new NotifyEndpointJob(intent));
                        // The connector is cached after its first post, so the next event for this
                        // app id takes the reuse branch.
                        connectorMap.put(appId, newConnector);
                    }
                } catch (Exception e) {
                    Logger2.d("MiConnectNotifyManager: ", "notifyApp error: " + e.getMessage());
                    ResultCode.GENERAL_ERROR.getCode();
                    return;
                }

                ResultCode.GENERAL_SUCCESS.getCode();
            } else {
                Logger2.d("MiConnectNotifyManager: ", "packageName and serviceName is null");
                ResultCode.GENERAL_ERROR.getCode();
            }
        }
    }
}
