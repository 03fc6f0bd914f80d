package registry;

import android.content.Context;
import android.os.SystemProperties;

import device.id2.DeviceIdProvider;

/**
 * Stand-in for the provider of the cloud config server's base URL, a server that cannot be had here: the URL is the
 * one the system property persist.sys.idm.config_url names (no fixed address). While it is empty the cloud fetches
 * are skipped (their callers log "URL empty").
 */
public final class ServiceRegistry extends DeviceIdProvider {
    public static final String URL_PROPERTY = "persist.sys.idm.config_url";

    @Override
    public String getId(Context context) {
        return SystemProperties.get(URL_PROPERTY, "");
    }
}
