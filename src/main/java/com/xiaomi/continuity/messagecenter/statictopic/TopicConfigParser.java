/*
 * Reads a service's topic filter XML resource into TopicConfigInfo entries. build finds the
 * resource through the service metadata and the app's resources and returns null when any step
 * fails; parseNode turns one element into an entry.
 */
package com.xiaomi.continuity.messagecenter.statictopic;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.UserHandle;
import android.text.TextUtils;

import com.xiaomi.continuity.netbus.appinfo.PackageUtil;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.ComponentKey;
import com.xiaomi.continuity.util.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class TopicConfigParser extends XmlResourceParser<TopicConfigInfo> {
    private static final String TAG = "lyra-msg-stc";

    /**
     * <topic_filters>
     * <filter switch="..." topicName="..."/>
     * </topic_filters>
     */
    private static final String ROOT_TAG = "topic_filters";
    private static final String TAG_TOPIC = "filter";
    private static final String ATTR_SWITCH = "switch";
    private static final String ATTR_TOPIC_NAME = "topicName";
    /**
     * Metadata key whose integer value is the resource id of the XML.
     */
    private static final String RESOURCE_KEY = "static_topic_filter";

    public TopicConfigParser(String rootTag, Resources resources, int resId) {
        super(rootTag, resources, resId);
    }

    public static TopicConfigParser build(Context context, ServiceInfo serviceInfo, UserHandle userHandle) {
        // The key is used only in log messages.
        ComponentKey componentKey = new ComponentKey(new ComponentName(serviceInfo.packageName, serviceInfo.name), userHandle);
        if (serviceInfo.metaData == null || !serviceInfo.metaData.containsKey(RESOURCE_KEY)) {
            Log.d(TAG, "get service resource meta null for " + componentKey);
            return null;
        }
        // Bundle.getInt yields 0 when the value is absent or not an int, so a non-integer metadata
        // value also ends in null here.
        int resId = serviceInfo.metaData.getInt(RESOURCE_KEY);
        if (resId == 0) {
            Log.d(TAG, "get service resource id null for " + componentKey);
            return null;
        }
        final Resources res = PackageUtil.getAppResources(context, serviceInfo.packageName);
        if (res == null) {
            Log.e(TAG, "get service resource null for " + componentKey);
            return null;
        }
        return new TopicConfigParser(ROOT_TAG, res, resId);
    }

    @Override
    public TopicConfigInfo parseNode(XmlPullParser parser) {
        String tag = parser.getName();
        Log.d(TAG, "parseNode tag : " + tag);
        // TextUtils.equals is null-safe, so an element without a name is skipped like any
        // non-filter tag.
        if (!TextUtils.equals(tag, TAG_TOPIC)) {
            Log.d(TAG, "Ignoring unknown element tag: " + parser.getName());
            return null;
        }
        String topicName = XmlResourceParser.getAttributeValue(parser, ATTR_TOPIC_NAME);
        // Rejects both a missing and an empty topicName, which is what lets TopicConfigInfo treat
        // the name as non-null.
        if (TextUtils.isEmpty(topicName)) {
            Log.d(TAG, "Skipping invalid <topic> with error : " + topicName);
            return null;
        }
        // The switch attribute is optional and is passed on unchecked; an empty value makes the
        // process fall back to the service-level switch.
        String switchStr = XmlResourceParser.getAttributeValue(parser, ATTR_SWITCH);
        return new TopicConfigInfo(topicName, switchStr);
    }
}
