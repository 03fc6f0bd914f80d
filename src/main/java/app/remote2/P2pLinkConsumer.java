/*
 * Checks an AppSettingRecord's communication type. Only for Wi-Fi P2P does it hand the captured
 * Optional's value, if any, to an ApEventDispatcher built from the server with argument 2. Any
 * other type only logs.
 */
package app.remote2;

import com.ixleria.wifi.ap.ApEventDispatcher;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;

import java.util.Optional;
import java.util.function.Consumer;

import app.ble3.Logger2;

public final class P2pLinkConsumer implements Consumer {

    public final RemoteAppServer server;
    public final Optional optional;

    public P2pLinkConsumer(final RemoteAppServer remoteAppServer, final Optional optional) {
        this.server = remoteAppServer;
        this.optional = optional;
    }

    @Override
    public final void accept(final Object o) {
        final AppSettingRecord appSettingRecord = (AppSettingRecord) o;
        final RemoteAppServer localOptional = this.server;
        // The types are compared through their string forms.
        if (!appSettingRecord.commType.toString().equals(AppCommTypeEnum.COMM_TYPE_WIFI_P2P.toString())) {
            Logger2.info("RemoteAppServer", "not support p2p link");
        } else {
            Logger2.info("RemoteAppServer", "Support p2p upgrade.");
            final ApEventDispatcher apEventDispatcher = new ApEventDispatcher(localOptional, 2);
            this.optional.ifPresent(apEventDispatcher);
        }
    }
}
