/*
 * Turns a service's static discovery filter XML into DiscConfigInfo objects. build finds the XML
 * resource id through the service's meta-data and loads the package's resources, returning null if
 * any step fails. parseNode then handles one element at a time: it accepts only filter elements,
 * checks and pads serviceId, and converts the remaining attributes. It returns null for an element
 * it rejects.
 */
package com.xiaomi.continuity.staticmanager.staticdisc;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.continuity.netbus.DiscoveryOptions;
import com.xiaomi.continuity.netbus.RangeGearType;
import com.xiaomi.continuity.netbus.appinfo.PackageUtil;
import com.xiaomi.continuity.util.ComponentKey;
import com.xiaomi.continuity.util.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class DiscFilterParser extends XmlResourceParser<DiscConfigInfo> {

    private static final String ATTR_SERVICE_ID = "serviceId";
    private static final String ATTR_MEDIUM_TYPES = "mediumTypes";
    private static final String ATTR_DATA_TYPE = "dataType";
    private static final String ATTR_SAME_ACCOUNT = "discSameAccount";
    private static final String ATTR_SAME_GROUP = "discSameGroup";
    private static final String ATTR_SAME_NO_GROUP = "discSameP2PGroup";
    private static final String ATTR_RANGE_GEAR = "rangeGear";
    private static final String ATTR_EXTEND_FLAGS = "extFlag";
    private static final String ATTR_WORK_WHEN_SCREEN_OFF = "workWhenScreenOff";
    private static final String ATTR_PRIVACY_SECURITY = "privacySecurity";
    private static final String ATTR_AUTO_SCAN_PERIOD = "autoScanPeriod";
    private static final String ATTR_SWITCH = "switch";
    private static final String TAG_FILTER = "filter";
    private static final String ROOT_TAG = "disc_filters";
    private static final String RESOURCE_KEY = "static_disc_filter";
    private static final String TAG = "lyra-DiscConfigParser";

    public DiscFilterParser(String rootTag, Resources res, int xmlResId) {
        super(rootTag, res, xmlResId);
    }

    /**
     * Returns null when the metadata key is missing, the resource id is 0, or the package's
     * resources cannot be loaded. The ComponentKey is built only to name the service in these log
     * lines.
     */
    public static DiscFilterParser build(Context context, ServiceInfo serviceInfo, UserHandle userHandle) {
        ComponentKey componentKey = new ComponentKey(new ComponentName(serviceInfo.packageName, serviceInfo.name), userHandle);
        BaseBundle metaData;
        if ((metaData = serviceInfo.metaData) == null || !metaData.containsKey(RESOURCE_KEY)) {
            Log.e(TAG, "get service resource meta null for " + componentKey);
            return null;
        }
        int rid = serviceInfo.metaData.getInt(RESOURCE_KEY);
        // A resource id of 0 is Android's null resource, so it cannot point at an XML file.
        if (rid == 0) {
            Log.e(TAG, "get service resource id null for " + componentKey);
            return null;
        }
        Resources rs = PackageUtil.getAppResources(context, serviceInfo.packageName);
        if (rs == null) {
            Log.e(TAG, "get service resource null for " + componentKey);
            return null;
        }
        return new DiscFilterParser(ROOT_TAG, rs, rid);
    }


    @Override
    public DiscConfigInfo parseNode(XmlPullParser parser) {
        String name = parser.getName();
        Log.i(TAG, "parseNode tag : " + name);
        // Any element other than a filter yields null, and no attributes are read for it.
        if (!TextUtils.equals(name, TAG_FILTER)) {
            Log.e(TAG, "Ignoring unknown element tag: " + parser.getName());
            return null;
        }
        String serviceId = getAttributeValue(parser, ATTR_SERVICE_ID);
        // Only serviceId values of one to eight characters are accepted; empty or longer ids
        // reject the element.
        if (TextUtils.isEmpty(serviceId) || serviceId.length() > 8) {
            Log.e(TAG, "Skipping invalid <disc> with error : " + serviceId);
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Pads on the left with '0' to exactly eight characters. For example, "1a" gets six zeros
        // and becomes "0000001a"; an id that is already eight characters is unchanged.
        while (builder.length() + serviceId.length() < 8) {
            builder.append('0');
        }
        serviceId = builder.append(serviceId).toString();
        String mediumTypes = getAttributeValue(parser, ATTR_MEDIUM_TYPES);
        String dataType = getAttributeValue(parser, ATTR_DATA_TYPE);
        boolean sameAccount = getAttributeBooleanValue(parser, ATTR_SAME_ACCOUNT, false);
        boolean sameGroup = getAttributeBooleanValue(parser, ATTR_SAME_GROUP, false);
        boolean sameNoGroup = getAttributeBooleanValue(parser, ATTR_SAME_NO_GROUP, false);
        boolean workWhenScreenOff = getAttributeBooleanValue(parser, ATTR_WORK_WHEN_SCREEN_OFF,
                false);
        int privacySecurity = 0;
        try {
            // A missing attribute makes parseInt throw, and so does a non-integer value; the catch
            // leaves privacySecurity at 0.
            privacySecurity = Integer.parseInt(getAttributeValue(parser, ATTR_PRIVACY_SECURITY));
        } catch (Exception ignored) {

        }
        String extendsFlags = getAttributeValue(parser, ATTR_EXTEND_FLAGS);
        String extFLagRange = getAttributeValue(parser, ATTR_RANGE_GEAR);
        int rangeGearTypes = RangeGearType.toRangeGearTypes(extFLagRange);
        // stays null unless all "|"-separated flags parse
        String mergedExtendFlags = null;
        // The flags are decimal numbers joined by "|" and combined with bitwise OR. For example,
        // "1|4|4" becomes 1|4 = 5, stored as "5". "1|" splits to just "1", because split drops
        // trailing empty strings. "|1" keeps a leading empty part, so parseLong throws and the
        // flags stay null.
        if (extendsFlags != null && !extendsFlags.isEmpty()) {
            try {
                long mergedFlags = 0;
                for (String e : extendsFlags.split("\\|")) {
                    mergedFlags |= Long.parseLong(e);
                }
                mergedExtendFlags = Long.toString(mergedFlags);
            } catch (NumberFormatException e) {
                Log.e(TAG, "extFlag parse error:" + extendsFlags);
            }
        }
        DiscoveryOptions.DiscoveryAutoScanPeriod autoScanPeriod = DiscoveryOptions.DiscoveryAutoScanPeriod.fromString(
                getAttributeValue(parser, ATTR_AUTO_SCAN_PERIOD));
        // The switch text is passed through unchanged; AutoDiscStaticConfigProcess gives a
        // non-empty switch priority over the service-level one.
        String switchStr = getAttributeValue(parser, ATTR_SWITCH);
        Log.i(TAG, "serviceId: " + serviceId
                + ", mediumTypes: " + mediumTypes
                + ",dataType: " + dataType
                + ",sameAccount: " + sameAccount
                + ",sameGroup: " + sameGroup
                + ",sameNoGroup: " + sameNoGroup
                + ",rangeGearType: " + rangeGearTypes
                + ",workWhenScreenOff: " + workWhenScreenOff
                + ",extendFlags:" + mergedExtendFlags
                + ",autoScanPeriod:" + autoScanPeriod
                + ",switch:" + switchStr);
        return new DiscConfigInfo(serviceId, mediumTypes, dataType, sameAccount, sameGroup,
                sameNoGroup, rangeGearTypes, workWhenScreenOff, privacySecurity, mergedExtendFlags,
                autoScanPeriod, switchStr);
    }
}
