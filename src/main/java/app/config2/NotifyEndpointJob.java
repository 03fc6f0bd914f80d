/*
 * A job a connector runs against the bound static-config service: it passes the stored intent to
 * handleIntent, and any exception is printed and swallowed instead of propagating.
 */
package app.config2;

import android.content.Intent;

import com.xiaomi.continuity.infra.ServiceConnector;
import com.xiaomi.mi_connect_service.IIDMStaticConfigService;

public final class NotifyEndpointJob implements ServiceConnector.VoidJob<IIDMStaticConfigService> {
    public final Intent intent;


    public NotifyEndpointJob(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void runNoResult(IIDMStaticConfigService service) {
        Intent intent = this.intent;

        try {
            service.handleIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
