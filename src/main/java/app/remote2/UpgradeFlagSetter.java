/*
 * Consumer that sets the P2P process-upgrade sub-type to true inside an AppSettings' Wi-Fi P2P
 * communication settings. That settings map must already be present in commSettings.
 */
package app.remote2;

import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppSettings;

import java.util.function.Consumer;

public final class UpgradeFlagSetter implements Consumer {

    @Override
    public final void accept(final Object o) {
        final AppSettings appSettings = (AppSettings) o;
        appSettings.commSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P)
            .put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PROCESS_UPGRADE, true);
    }
}
