package registry;

import android.content.Context;

import device.id2.DeviceIdProvider;

/**
 * Stand-in for the provider of the cloud config server's base URL: that server cannot be had here,
 * so the URL is empty and the cloud fetches are skipped (their callers log "URL empty").
 */
public final class ServiceRegistry extends DeviceIdProvider {

    @Override
    public String getId(Context context) {
        return "";
    }
}
