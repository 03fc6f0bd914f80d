/*
 * Builds an XML config parser for another package's service from that service's manifest
 * meta-data. fromServiceInfo reads an integer resource id stored under the
 * static_mi_connect_service_config key, loads that package's Resources through PackageManager and
 * wraps both in a parser. Each failed step is logged and yields null instead of throwing.
 */
package app.config.parser;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.util.Log;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ble3.Logger2;
import app.config2.AppStaticConfig;

public final class ServiceConfigParser extends XmlConfigParser<AppStaticConfig> {

    private static final String TAG = "XmlParser";

    private static final String MI_CONNECT_STATIC_CONFIG_KEY = "static_mi_connect_service_config";

    @Nullable
    public static ServiceConfigParser fromServiceInfo(@NonNull Context context, @NonNull ServiceInfo serviceInfo) {
        BaseBundle metaData = serviceInfo.metaData;
        if (metaData == null || !metaData.containsKey(MI_CONNECT_STATIC_CONFIG_KEY)) {
            Logger2.d("XmlParser", "get service resource meta null for " + serviceInfo.packageName);
            return null;
        }

        // Bundle.getInt returns 0 when the value is absent or not an int, and 0 is never a valid
        // resource id, so the next check catches both cases.
        int resId = serviceInfo.metaData.getInt(MI_CONNECT_STATIC_CONFIG_KEY);
        if (resId == 0) {
            Log.d(TAG, "get service resource id null for " + serviceInfo.packageName);
            return null;
        }

        PackageManager packageManager = context.getPackageManager();

        Resources resources = null;
        // An unknown package throws NameNotFoundException, which is swallowed; resources then
        // stays null, so the following check returns null.
        try {
            resources = packageManager.getResourcesForApplication(serviceInfo.packageName);
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        if (resources == null) {
            Log.d(TAG, "get service resource null for " + serviceInfo.packageName);
            return null;
        }

        return new ServiceConfigParser(resources, resId);
    }

    public ServiceConfigParser(Resources res, @IdRes int resId) {
        super(res, resId);
    }
}
