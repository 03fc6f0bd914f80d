/*
 * Reads an app service's static auto-discovery XML resource into AutoDiscConfigInfo entries. build
 * finds the resource id under the service's static_auto_discovery_filter meta-data key and loads
 * the package's Resources through PackageManager. It then returns a parser rooted at
 * auto_disc_filters, or null if any lookup fails. parseNode accepts only filter elements with a
 * non-empty serviceName and keeps the switch attribute as read.
 */
package com.xiaomi.continuity.staticmanager.staticautodisc;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.continuity.util.ComponentKey;
import com.xiaomi.continuity.util.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class AutoDiscFilterParser extends XmlResourceParser<AutoDiscConfigInfo> {
    private static final String ATTR_SERVICE_NAME = "serviceName";
    private static final String ATTR_SWITCH = "switch";
    private static final String RESOURCE_KEY = "static_auto_discovery_filter";
    private static final String ROOT_TAG = "auto_disc_filters";
    private static final String TAG = "lyra-AutoDiscConfigParser";
    private static final String TAG_FILTER = "filter";

    @Override
    public AutoDiscConfigInfo parseNode(XmlPullParser parser) {
        String tag = parser.getName();
        Log.d(TAG, "parseNode tag : " + tag);
        // Any other element yields null, so it is skipped without failing the parse.
        if (!TextUtils.equals(tag, TAG_FILTER)) {
            Log.e(TAG, "Ignoring unknown element tag: " + parser.getName());
            return null;
        }
        String serviceName = getAttributeValue(parser, ATTR_SERVICE_NAME);
        // A missing or empty serviceName drops the element; the switch attribute is never read for
        // it.
        if (TextUtils.isEmpty(serviceName)) {
            Log.e(TAG, "Skipping invalid <disc> with error : " + serviceName);
            return null;
        }
        String switchStr = getAttributeValue(parser, "switch");
        Log.i(TAG, "serviceName: " + serviceName + ", switchStr: " + switchStr);
        return new AutoDiscConfigInfo(serviceName, switchStr);
    }

    public AutoDiscFilterParser(String rootTag, Resources res, int resId) {
        super(rootTag, res, resId);
    }

    public static AutoDiscFilterParser build(Context ctx, ServiceInfo info, UserHandle uh) {
        ComponentKey cn = new ComponentKey(new ComponentName(info.packageName, info.name), uh);
        if (info.metaData == null || !info.metaData.containsKey(RESOURCE_KEY)) {
            Log.e(TAG, "get service resource meta null for " + cn);
            return null;
        }
        int id = info.metaData.getInt(RESOURCE_KEY);
        // getInt returns 0 when the value is absent or not an int, so 0 means no usable resource
        // id.
        if (id == 0) {
            Log.e(TAG, "get service resource id null for " + cn);
            return null;
        }
        Resources res = null;
        PackageManager pm = ctx.getPackageManager();
        // If the package cannot be found, the exception is swallowed and res stays null. That
        // leads to the error log and the null return below.
        try {
            res = pm.getResourcesForApplication(info.packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (res != null) {
            return new AutoDiscFilterParser(ROOT_TAG, res, id);
        }
        Log.e(TAG, "get service resource null for " + cn);
        return null;
    }
}
