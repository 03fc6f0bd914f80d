/*
 * Reads the keep-alive filter XML that a service declares through its meta-data and turns filter
 * elements into AliveConfigInfo values. build finds the resource id under the
 * static_keep_alive_filter key and loads the owning package's Resources. It returns null at any
 * missing step, so callers must check for null. parseNode converts a single element and yields
 * null for anything it rejects.
 */
package com.xiaomi.continuity.staticmanager.keepalive;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.appinfo.PackageUtil;
import com.xiaomi.continuity.util.ComponentKey;
import com.xiaomi.continuity.util.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class AliveFilterParser extends XmlResourceParser<AliveConfigInfo> {
    private static final String TAG = "lyra-Alive::";

    private static final String ROOT_TAG = "keep_alive_filter";

    private static final String RESOURCE_KEY = "static_keep_alive_filter";

    private static final String TAG_FILTER = "filter";

    private static final String ATTR_SERVICE_Name = "serviceName";

    private static final String ATTR_PACKAGE_NAME = "packageName";

    public AliveFilterParser(@NonNull String rootTag, @NonNull Resources res, int resourceId) {
        super(rootTag, res, resourceId);
    }

    @Override
    public AliveConfigInfo parseNode(XmlPullParser parser) {
        String tag = parser.getName();
        Log.i(TAG, "parseNode tag : " + tag);
        // Elements other than filter yield null rather than an entry.
        if (!TextUtils.equals(tag, TAG_FILTER)) {
            Log.e(TAG, "Ignoring unknown element tag: " + parser.getName());
            return null;
        }
        String serviceName = getAttributeValue(parser, ATTR_SERVICE_Name);
        // A filter without serviceName is dropped; packageName is taken as it is.
        if (TextUtils.isEmpty(serviceName)) {
            Log.e(TAG, "Skipping invalid <Alive> with error : " + serviceName);
            return null;
        }
        Log.i(TAG, "serviceName:" + serviceName);
        String packageName = getAttributeValue(parser, ATTR_PACKAGE_NAME);
        return new AliveConfigInfo(serviceName, packageName);
    }

    public static AliveFilterParser build(Context context, ServiceInfo info, UserHandle user) {
        // The key is built only to identify the service in the log messages below.
        ComponentKey key = new ComponentKey(new ComponentName(info.packageName, info.name), user);
        BaseBundle bundle = info.metaData;
        if (bundle == null || !bundle.containsKey(RESOURCE_KEY)) {
            Log.e(TAG, "get service resource meta null for " + key);
            return null;
        }
        int resourceId = info.metaData.getInt(RESOURCE_KEY);
        // getInt returns 0 for a non-int value, so a wrongly typed entry is treated like a missing
        // one.
        if (resourceId == 0) {
            Log.e(TAG, "get service resource id null for " + key);
            return null;
        }
        // Resources come from the declaring package, because the resource id refers to that
        // package's resources.
        Resources resources = PackageUtil.getAppResources(context, info.packageName);
        if (resources == null) {
            Log.e(TAG, "get service resource null for " + key);
            return null;
        }
        return new AliveFilterParser(ROOT_TAG, resources, resourceId);
    }
}
