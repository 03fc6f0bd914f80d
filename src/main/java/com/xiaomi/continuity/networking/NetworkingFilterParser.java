/*
 * Reads an app's static networking filter list from an XML resource and turns each <filter>
 * element into a NetworkingFilter. build finds the resource id in the service's meta-data and
 * loads the Resources of the declaring package, returning null when either is missing. parseNode
 * maps one element at a time and returns null for unknown tags and for filters that have no
 * serviceName.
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

import org.xmlpull.v1.XmlPullParser;

/**
 * Networking FilterParser
 */
public class NetworkingFilterParser extends XmlResourceParser<NetworkingFilter> {
    /**
     * Meta-data key whose integer value is the id of the XML resource that holds the filters.
     */
    private static final String RESOURCE_KEY = "static_networking_service_filters";
    private static final String TAG = "lyra-net-" + "FilterParser";

    /**
     * build passes this to the base parser as its resourceFile argument.
     */
    private static final String ROOT_TAG = "networking_service_filters";
    private static final String TAG_FILTER = "filter";

    private static final String ATTR_PACKAGE_NAME = "packageName";
    private static final String ATTR_SERVICE_NAME = "serviceName";
    private static final String ATTR_LISTENER_TYPES = "listenerTypes";
    private static final String ATTR_DEVICE_TYPES = "deviceTypes";
    private static final String ATTR_TRUSTED_TYPES = "trustedTypes";
    private static final String ATTR_MEDIUM_TYPES = "mediumTypes";
    private static final String ATTR_SWITCH = "switch";

    public NetworkingFilterParser(@NonNull String resourceFile,
            @NonNull Resources resources, @IdRes int resourceId) {
        super(resourceFile, resources, resourceId);
    }

    @Nullable
    public static NetworkingFilterParser build(@NonNull Context context,
            @NonNull ServiceInfo serviceInfo, @NonNull UserHandle userHandle) {
        // The component key is used only in log messages and does not affect the result.
        ComponentName component = new ComponentName(serviceInfo.packageName, serviceInfo.name);
        ComponentKey componentKey = new ComponentKey(component, userHandle);
        // Returns null when the service has no meta-data bundle or the bundle lacks the filter
        // key.
        if (serviceInfo.metaData == null || !serviceInfo.metaData.containsKey(RESOURCE_KEY)) {
            Log.d(TAG, "get filter resource meta null for " + componentKey);
            return null;
        }
        // Bundle.getInt gives 0 when the entry is not an int, and 0 is never a valid resource id,
        // so both cases are rejected.
        int filterResId = serviceInfo.metaData.getInt(RESOURCE_KEY);
        if (filterResId == 0) {
            Log.d(TAG, "get filter resource id null for " + componentKey);
            return null;
        }
        // The resource id belongs to the declaring app, so it must be resolved against that
        // package's Resources and not the caller's.
        Resources res = PackageUtil.getAppResources(context, serviceInfo.packageName);
        if (res == null) {
            Log.d(TAG, "get filter resource null for " + componentKey);
            return null;
        }

        return new NetworkingFilterParser(ROOT_TAG, res, filterResId);
    }

    @Override
    public NetworkingFilter parseNode(XmlPullParser parser) {
        // Any element other than <filter> yields null and is not turned into a filter.
        if (!TextUtils.equals(parser.getName(), TAG_FILTER)) {
            Log.d(TAG, "Ignoring unknown element tag: " + parser.getName());
            return null;
        }

        String listenerTypes = getAttributeValue(parser, ATTR_LISTENER_TYPES);
        String serviceName = getAttributeValue(parser, ATTR_SERVICE_NAME);
        String packageName = getAttributeValue(parser, ATTR_PACKAGE_NAME);
        String deviceTypes = getAttributeValue(parser, ATTR_DEVICE_TYPES);
        String trustedTypes = getAttributeValue(parser, ATTR_TRUSTED_TYPES);
        String mediumTypes = getAttributeValue(parser, ATTR_MEDIUM_TYPES);
        String switchStr = getAttributeValue(parser, ATTR_SWITCH);

        // serviceName is the only required attribute. The other attributes are passed on
        // unchecked.
        if (TextUtils.isEmpty(serviceName)) {
            Log.d(TAG, "Skipping invalid <filter> with error:"
                    + serviceName
                    + ","
                    + packageName
                    + ","
                    + deviceTypes
                    + ","
                    + trustedTypes);
            return null;
        }

        // The attribute strings go to NetworkingFilter as read. No type strings are parsed here.
        return new NetworkingFilter(
                listenerTypes,
                serviceName,
                packageName,
                deviceTypes,
                trustedTypes,
                mediumTypes,
                switchStr
        );
    }
}
