/*
 * Turns an app service's static advertising XML resource into AdvertisingConfigInfo entries. build
 * reads the resource id stored under the service's static_advertising_list meta-data key and loads
 * that package's Resources. It then returns a parser rooted at advertising_list, or null when any
 * of these lookups fails. parseNode converts one element: it accepts only service elements whose
 * serviceId is non-empty and at most eight characters, left-pads that id with zeros, and folds the
 * extFlag list into a single number.
 */
package com.xiaomi.continuity.staticmanager.staticadv;

import helper.StringAppendHelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.wrapper.nfc.StringConcatUtils;
import com.xiaomi.continuity.netbus.appinfo.PackageUtil;
import com.xiaomi.continuity.util.ComponentKey;
import com.xiaomi.continuity.util.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class AdvertisingFilterParser extends XmlResourceParser<AdvertisingConfigInfo> {
    private static final String ATTR_DATA = "data";
    private static final String ATTR_DATA_TYPE = "dataType";
    private static final String ATTR_EXTEND_DATA = "extendData";
    private static final String ATTR_EXTEND_FLAGS = "extFlag";
    private static final String ATTR_MEDIUM_TYPE = "mediumType";
    private static final String ATTR_SERVICE_ID = "serviceId";
    private static final String ATTR_SWITCH = "switch";
    private static final String ATTR_WORK_WHEN_SCREEN_OFF = "workWhenScreenOff";
    /**
     * Meta-data key whose integer value is the id of the XML resource to parse.
     */
    private static final String RESOURCE_KEY = "static_advertising_list";
    private static final String ROOT_TAG = "advertising_list";
    private static final String TAG = "lyra-AdvertisingFilterParser";
    private static final String TAG_SERVICE = "service";

    @Override
    public AdvertisingConfigInfo parseNode(XmlPullParser parser) {
        String tag = parser.getName();
        Log.d(TAG, "parseNode tag : " + tag);
        // Non-service elements yield null instead of throwing, so parsing does not fail on them.
        if (!TextUtils.equals(tag, TAG_SERVICE)) {
            Log.e(TAG, "Ignoring unknown element tag: " + parser.getName());
            return null;
        }
        String serviceId = getAttributeValue(parser, ATTR_SERVICE_ID);
        // An empty id, or one longer than eight characters, skips the whole block and reaches the
        // error log and null return below.
        if (!TextUtils.isEmpty(serviceId) && serviceId.length() <= 8) {
            // Left-pad the service id with zeros to 8 characters
            StringBuilder sb = new StringBuilder();
            // For example, "1a" gets six zeros and becomes "0000001a", while an id that already
            // has eight characters gets no padding.
            while (sb.length() + serviceId.length() < 8) {
                sb.append('0');
            }
            String mServiceId = sb.append(serviceId).toString();
            String mediumType = getAttributeValue(parser, ATTR_MEDIUM_TYPE);
            String dataType = getAttributeValue(parser, ATTR_DATA_TYPE);
            String extendFlags = getAttributeValue(parser, ATTR_EXTEND_FLAGS);
            boolean workWhenScreenOff = getAttributeBooleanValue(parser, ATTR_WORK_WHEN_SCREEN_OFF, false);
            String switchStr = getAttributeValue(parser, "switch");
            StringBuilder builder = StringConcatUtils.concat("serviceId: ", mServiceId, ", mediumType: ", mediumType, ", dataType: ");
            StringAppendHelper.append(builder, dataType, ", extendFlags:", extendFlags, ", workWhenScreenOff:");
            builder.append(workWhenScreenOff);
            builder.append(", switchStr:");
            builder.append(switchStr);
            Log.i(TAG, builder.toString());
            String data = getAttributeValue(parser, ATTR_DATA);
            String extendData = getAttributeValue(parser, ATTR_EXTEND_DATA);
            // Stays null unless every part of extFlag parses as a long. The entry is still built
            // in that case, just with null flags.
            String mExtendFlags = null;
            if (extendFlags != null && !extendFlags.isEmpty()) {
                try {
                    // extFlag is a '|'-separated list of numeric flags that are OR-ed together
                    long extFlag = 0;
                    // The bar is escaped because split takes a regex. For example, "1|4" gives 1 |
                    // 4 = 5, stored as "5". parseLong reads decimal only, so "0x4" throws, and so
                    // does an empty part as in "1||4".
                    for (String filed : extendFlags.split("\\|")) {
                        extFlag |= Long.parseLong(filed);
                    }
                    mExtendFlags = Long.toString(extFlag);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "extFlag parse error:" + extendFlags);
                } catch (Throwable th) {
                    throw th;
                }
            }
            return new AdvertisingConfigInfo(mServiceId, mediumType, dataType, data, extendData, mExtendFlags, workWhenScreenOff, switchStr);
        }
        Log.e(TAG, "Skipping invalid <advertising> with error : " + serviceId);
        return null;
    }

    public AdvertisingFilterParser(@NonNull String rootTag, @NonNull Resources res, int resId) {
        super(rootTag, res, resId);
    }

    /**
     * Returns null when the service has no meta-data, lacks the key, or maps the key to 0. getInt
     * returns 0 when the value is absent or not an int, and 0 is not a valid resource id. It also
     * returns null when the package's Resources cannot be obtained.
     */
    public static AdvertisingFilterParser build(Context ctx, ServiceInfo info, UserHandle uh) {
        // The key is used only to identify the component in log messages.
        ComponentKey cn = new ComponentKey(new ComponentName(info.packageName, info.name), uh);
        if (info.metaData == null || !info.metaData.containsKey(RESOURCE_KEY)) {
            Log.d(TAG, "get service resource meta null for " + cn);
            return null;
        }
        int id = info.metaData.getInt(RESOURCE_KEY);
        if (id == 0) {
            Log.d(TAG, "get service resource id null for " + cn);
            return null;
        }
        Resources res = PackageUtil.getAppResources(ctx, info.packageName);
        if (res != null) {
            return new AdvertisingFilterParser(ROOT_TAG, res, id);
        }
        Log.e(TAG, "get service resource null for " + cn);
        return null;
    }
}
