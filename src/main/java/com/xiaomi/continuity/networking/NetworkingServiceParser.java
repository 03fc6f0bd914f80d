/*
 * Reads the static list of networking services that an app declares in an XML resource and turns
 * each <service> element into a NetworkingServiceConfigInfo. build resolves the resource id from
 * the service's meta-data and the declaring package's Resources, and returns null if either is
 * missing. parseNode maps one element, rejecting unknown tags and entries without serviceName.
 * Boolean attributes get their fallbacks here, while the trust strings are passed on raw for
 * NetworkingServiceConfigInfo to convert.
 */
package com.xiaomi.continuity.networking;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.appinfo.PackageUtil;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.ComponentKey;
import com.xiaomi.continuity.util.XmlResourceParser;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Networking ServiceParser
 */
public class NetworkingServiceParser extends XmlResourceParser<NetworkingServiceConfigInfo> {
    /**
     * Meta-data key whose integer value is the id of the XML resource that lists the services.
     */
    private static final String RESOURCE_KEY = "static_networking_service_list";
    private static final String TAG = "lyra-net-" + "ServiceParser";

    /**
     * build passes this to the base parser as its resourceFile argument.
     */
    private static final String ROOT_TAG = "networking_service_list";
    private static final String TAG_SERVICE = "service";

    private static final String ATTR_SERVICE_NAME = "serviceName";
    private static final String ATTR_SERVICE_DATA = "serviceData";
    private static final String ATTR_NOTIFY_CONNECT = "notifyConnect";
    private static final String ATTR_NEED_ADD_SERVICE = "needAddService";
    private static final String ATTR_TRUST_LEVEL = "trustLevel";
    private static final String ATTR_SYNC_CLOUD = "syncCloud";
    private static final String ATTR_TRUSTED_TYPES = "trustedTypes";
    private static final String ATTR_SWITCH = "switch";

    public NetworkingServiceParser(@NonNull String resourceFile,
            @NonNull Resources resources, @IdRes int resourceId) {
        super(resourceFile, resources, resourceId);
    }

    @Nullable
    public static NetworkingServiceParser build(@NonNull Context context,
            @NonNull ServiceInfo serviceInfo, @NonNull UserHandle userHandle) {
        ComponentName component = new ComponentName(serviceInfo.packageName, serviceInfo.name);
        // The component key serves only the log messages below.
        ComponentKey componentKey = new ComponentKey(component, userHandle);
        if (serviceInfo.metaData == null || !serviceInfo.metaData.containsKey(RESOURCE_KEY)) {
            Log.d(TAG, "get service resource meta null for " + componentKey);
            return null;
        }
        // A value of 0 means the entry is not an int or names no resource, so no parser is built.
        int serviceResId = serviceInfo.metaData.getInt(RESOURCE_KEY);
        if (serviceResId == 0) {
            Log.d(TAG, "get service resource id null for " + componentKey);
            return null;
        }
        // The id refers to the declaring app's resource table, so that package's Resources are
        // loaded.
        Resources res = PackageUtil.getAppResources(context, serviceInfo.packageName);
        if (res == null) {
            Log.d(TAG, "get service resource null for " + componentKey);
            return null;
        }

        return new NetworkingServiceParser(ROOT_TAG, res, serviceResId);
    }

    @Override
    public NetworkingServiceConfigInfo parseNode(XmlPullParser parser) {
        // Elements other than <service> are logged and produce null.
        if (!TextUtils.equals(parser.getName(), TAG_SERVICE)) {
            Log.d(TAG, "Ignoring unknown element tag: " + parser.getName());
            return null;
        }

        String serviceName = getAttributeValue(parser, ATTR_SERVICE_NAME);
        // serviceName is required. An empty or absent name discards the whole element.
        if (TextUtils.isEmpty(serviceName)) {
            Log.d(TAG, "Skipping invalid <service> with error:"
                    + serviceName);
            return null;
        }

        // The service data goes into a fresh one-entry map keyed by the attribute name
        // "serviceData", which becomes the base class's serviceDataConfig.
        String serviceData = getAttributeValue(parser, ATTR_SERVICE_DATA);
        HashMap<String, String> serviceDataConfig = new HashMap<>();
        serviceDataConfig.put(ATTR_SERVICE_DATA, serviceData);

        // The third argument is the fallback. notifyConnect and syncCloud fall back to false, and
        // needAddService falls back to true.
        boolean notifyConnect = getAttributeBooleanValue(parser, ATTR_NOTIFY_CONNECT, false);
        boolean needAddService = getAttributeBooleanValue(parser, ATTR_NEED_ADD_SERVICE, true);
        // trustLevel and trustedTypes stay strings here. The NetworkingServiceConfigInfo
        // constructor maps them to integer codes.
        String trustLevel = getAttributeValue(parser, ATTR_TRUST_LEVEL);
        boolean syncCloud = getAttributeBooleanValue(parser, ATTR_SYNC_CLOUD, false);
        String trustedTypes = getAttributeValue(parser, ATTR_TRUSTED_TYPES);
        String switchStr = getAttributeValue(parser, ATTR_SWITCH);

        return new NetworkingServiceConfigInfo(
                serviceName,
                serviceDataConfig,
                notifyConnect,
                needAddService,
                trustLevel,
                syncCloud,
                trustedTypes,
                switchStr
        );
    }
}
