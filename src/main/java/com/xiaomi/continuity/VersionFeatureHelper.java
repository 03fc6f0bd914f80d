/*
 * Keeps two sets of feature name strings and converts a set to and from a small JSON form. The
 * runtime set is shared across threads, filled by initRuntimeFeature and later adjusted by
 * onNfcSupportChange; hasRuntimeFeature reports NOT_INIT while it is empty. The SDK set is built
 * lazily, once, under the class lock. build writes a features array as JSON, and getVersion and
 * hasFeature read such JSON back through parse, which tolerates null, empty or malformed input.
 */
package com.xiaomi.continuity;

import android.text.TextUtils;
import android.util.ArraySet;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionFeatureHelper {
    private static final String TAG_VERSION = "version";
    private static final String TAG_FEATURES = "features";

    /**
     * CopyOnWriteArraySet lets initialisation, NFC toggles and lookups run on different threads
     * without a lock.
     */
    private static final Set<String> sRuntimeFeature = new CopyOnWriteArraySet<>();
    /**
     * Null until the first getSdkFeatures call, and written only inside its synchronized block.
     */
    private static Set<String> sSdkFeatures;

    /**
     * The string values, not the constant names, are what the sets store and the lookups compare,
     * and a value's prefix does not always match its constant name, for example
     * CHANNEL_SUPPORT_QOS_DECISION holds channel.RT_SUPPORT_QOS_DECISION.
     */
    public static class FeatureType {
        public static final String DEVICE_GET_LINK_ADDRESS_LIST = "device.GET_LINK_ADDRESS_LIST";

        public static final String DEVICE_DEVICE_INFO_V2 = "device.DEVICE_INFO_V2";

        public static final String DEVICE_DEVICE_POSITION_INFO = "device.DEVICE_POSITION_INFO";

        public static final String GLOBAL_PERMISSION_MISHARE = "global.PERMISSION_MISHARE";

        public static final String CONFIRM_WITH_USER_DATA = "channel.CONFIRM_WITH_USER_DATA";

        public static final String NOTIFY_QOS_STATUS_CHANGED = "channel.NOTIFY_QOS_STATUS_CHANGED";

        public static final String NOTIFY_SERVER_CONNECTED = "channel.NOTIFY_SERVER_CONNECTED";

        public static final String RECEIVE_WITH_PAYLOAD_INFO = "channel.RECEIVE_WITH_PAYLOAD_INFO";

        public static final String SDK_SUPPORT_NEGOTIATION = "channel.SDK_SUPPORT_NEGOTIATION";

        public static final String SUPPORT_SDK_REPORT = "report.SUPPORT_SDK_REPORT";

        public static final String SUPPORT_DISC_ADV_OPTION_V2 = "netbus.DISC_ADV_OPTION_V2";

        public static final String SUPPORT_DISC_AUTO_SCAN = "netbus.DISC_AUTO_SCAN";

        public static final String MESSAGE_SUPPORT_DYNAMIC_TOPIC = "message.MESSAGE_SUPPORT_DYNAMIC_TOPIC";

        public static final String MESSAGE_DST_DEVICE_IDS = "message.MESSAGE_DST_DEVICE_IDS";

        public static final String MESSAGE_LINK_DATA = "message.MESSAGE_LINK_DATA";

        public static final String NETWORK_BLE_CONTINUOUS_APPLE_BLE =
                "network.BLE.CONTINUOUS_APPLE_BLE";

        public static final String NETWORKING_UNTRUSTED = "network.UNTRUSTED";

        public static final String NETWORK_SET_NETWORKING_TYPE_WITH_TOKEN =
                "network.SET_NETWORKING_TYPE_WITH_TOKEN";

        public static final String NETWORK_DEVICE_FILTER = "network.DEVICE_FILTER";

        public static final String NETWORK_SUPPORT_REMOTE = "network.SUPPORT_REMOTE";

        public static final String NETWORK_DEVICE_ASYNCRESULT = "network.DEVICE_ASYNCRESULT";

        public static final String MIWEAR = "miwear";

        public static final String MIWEAR_CORE = "miwear.MIWEAR_CORE";

        public static final String CHANNEL_SET_CHANNEL_OPTIONS =
                "channel.CHANNEL_SET_CHANNEL_OPTIONS";

        public static final String CHANNEL_SUPPORT_SHARE_MEMORY =
                "channel.SUPPORT_SHARE_MEMORY";

        public static final String CHANNEL_SUPPORT_WIFI_AWARE_CONNECT =
                "channel.SUPPORT_WIFI_AWARE_CONNECTION_V2";

        public static final String CHANNEL_SUPPORT_REMOTE_CONNECTION =
                "channel.CHANNEL_SUPPORT_REMOTE_CONNECTION";

        public static final String CHANNEL_SUPPORT_SERVER_OPTIONS =
                "channel.SUPPORT_SERVER_OPTIONS";

        public static final String CHANNEL_SUPPORT_TCP_TUNNEL =
                "channel.SUPPORT_TCP_TUNNEL";

        public static final String CHANNEL_SUPPORT_UDP_TUNNEL =
                "channel.SUPPORT_UDP_TUNNEL";

        public static final String CHANNEL_SUPPORT_QOS_DECISION =
                "channel.RT_SUPPORT_QOS_DECISION";

        public static final String CHANNEL_SUPPORT_NONE_ENHANCE =
                "channel.SUPPORT_NONE_ENHANCE";

        public static final String CHANNEL_SUPPORT_CONNECTION_STATE =
                "channel.SUPPORT_CONNECTION_STATE";

        public static final String NETBUS_RUNTIME_STATE = "netbus.RUNTIME_STATE";

        public static final String NETBUS_NFC = "netbus.NFC";

        public static final String NETBUS_BLE_APPLE_BLE = "netbus.BLE.APPLE_BLE";

        public static final String NETWORK_SET_NETWORK_ABILITY = "network.SET_NETWORK_ABILITY";

        public static final String SDK_SUPPORT_USER_SECURITY_KEY =
                "channel.SDK_SUPPORT_USER_SECURITY_KEY";

        public static final String NETWORK_SUPPORT_OFFLINE_SERVICE_QUERY =
                "network.SUPPORT_OFFLINE_SERVICE_QUERY";

        public static final String NETWORK_SERVICE_INFO_V2 = "network.SERVICE_INFO_V2";

        public static final String NETWORK_SERVICE_OPTION = "network.SERVICE_OPTION";

        public static final String EVENT = "event";
    }

    /**
     * Result of parse; each field stays null when its key is missing or the input is null, empty
     * or unparsable.
     */
    public static class VersionFeature {
        String version;
        Set<String> features;

        private VersionFeature() {
        }
    }

    /**
     * Lets hasRuntimeFeature tell an empty, not yet filled runtime set apart from a name that is
     * simply absent.
     */
    public enum Status {
        OK,
        NOT_OK,
        NOT_INIT
    }

    public static String build(Set<String> features) {
        JSONObject obj = new JSONObject();
        try {
            // Putting a null value removes the key, so the output holds only features; for the set
            // {event} the result is {"features":["event"]} and getVersion on it returns null.
            obj.put(TAG_VERSION, null);
            obj.put(TAG_FEATURES, new JSONArray(features));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Returns the live shared set rather than a copy, so changes made through it affect every
     * later hasRuntimeFeature check.
     */
    public static Set<String> getRuntimeFeatures() {
        return sRuntimeFeature;
    }

    /**
     * The first call builds a HashSet of 16 names and every later call returns that same instance;
     * the class lock makes concurrent first calls build it only once.
     */
    public static Set<String> getSdkFeatures() {
        synchronized (VersionFeatureHelper.class) {
            if (sSdkFeatures != null) {
                return sSdkFeatures;
            }
            sSdkFeatures = new HashSet<>();
            sSdkFeatures.add(FeatureType.DEVICE_DEVICE_INFO_V2);
            sSdkFeatures.add(FeatureType.CONFIRM_WITH_USER_DATA);
            sSdkFeatures.add(FeatureType.NOTIFY_SERVER_CONNECTED);
            sSdkFeatures.add(FeatureType.NOTIFY_QOS_STATUS_CHANGED);
            sSdkFeatures.add(FeatureType.MESSAGE_DST_DEVICE_IDS);
            sSdkFeatures.add(FeatureType.MESSAGE_LINK_DATA);
            // miwear feature enable for all
            sSdkFeatures.add(FeatureType.MIWEAR);
            sSdkFeatures.add(FeatureType.RECEIVE_WITH_PAYLOAD_INFO);
            sSdkFeatures.add(FeatureType.CHANNEL_SUPPORT_SHARE_MEMORY);
            sSdkFeatures.add(FeatureType.CHANNEL_SUPPORT_QOS_DECISION);
            // Added regardless of region here, whereas initRuntimeFeature adds it only when region
            // is cn.
            sSdkFeatures.add(FeatureType.CHANNEL_SUPPORT_REMOTE_CONNECTION);
            sSdkFeatures.add(FeatureType.SDK_SUPPORT_USER_SECURITY_KEY);
            sSdkFeatures.add(FeatureType.CHANNEL_SUPPORT_WIFI_AWARE_CONNECT);
            sSdkFeatures.add(FeatureType.CHANNEL_SUPPORT_TCP_TUNNEL);
            sSdkFeatures.add(FeatureType.NETWORK_SUPPORT_OFFLINE_SERVICE_QUERY);
            sSdkFeatures.add(FeatureType.NETWORK_SERVICE_INFO_V2);
            return sSdkFeatures;
        }
    }

    /**
     * Parses csJson again on each call and returns null for null, empty or malformed input or a
     * missing version key; parse catches JSONException, so none is thrown.
     */
    public static String getVersion(String csJson) {
        VersionFeature feature = parse(csJson);
        return feature.version;
    }

    /**
     * False whenever no features array was read; for example {"features":["event"]} with event
     * gives true, and with miwear gives false.
     */
    public static boolean hasFeature(String csJson, String feature) {
        VersionFeature v = parse(csJson);
        return v.features != null && v.features.contains(feature);
    }

    /**
     * Emptiness is taken to mean not yet initialised, so NOT_INIT is returned until something is
     * added; after that the answer is OK or NOT_OK by plain membership.
     */
    public static Status hasRuntimeFeature(String feature) {
        Set<String> features = sRuntimeFeature;
        if (features.isEmpty()) {
            return Status.NOT_INIT;
        }
        return features.contains(feature) ? Status.OK : Status.NOT_OK;
    }

    /**
     * Only adds and never clears, so repeated calls keep names from earlier ones, such as
     * NETBUS_NFC from a call with nfcSupport true even if a later call passes false.
     */
    public static void initRuntimeFeature(boolean nfcSupport, String region) {
        Set<String> features = sRuntimeFeature;
        features.add(FeatureType.DEVICE_GET_LINK_ADDRESS_LIST);
        features.add(FeatureType.DEVICE_DEVICE_INFO_V2);
        features.add(FeatureType.DEVICE_DEVICE_POSITION_INFO);
        features.add(FeatureType.GLOBAL_PERMISSION_MISHARE);
        features.add(FeatureType.CONFIRM_WITH_USER_DATA);
        features.add(FeatureType.NOTIFY_QOS_STATUS_CHANGED);
        features.add(FeatureType.NOTIFY_SERVER_CONNECTED);
        features.add(FeatureType.SDK_SUPPORT_NEGOTIATION);
        features.add(FeatureType.SUPPORT_SDK_REPORT);
        features.add(FeatureType.SUPPORT_DISC_ADV_OPTION_V2);
        features.add(FeatureType.MESSAGE_SUPPORT_DYNAMIC_TOPIC);
        features.add(FeatureType.MESSAGE_DST_DEVICE_IDS);
        features.add(FeatureType.MESSAGE_LINK_DATA);
        features.add(FeatureType.NETWORK_BLE_CONTINUOUS_APPLE_BLE);
        features.add(FeatureType.NETWORK_SET_NETWORKING_TYPE_WITH_TOKEN);
        features.add(FeatureType.NETWORK_DEVICE_FILTER);
        features.add(FeatureType.NETWORK_DEVICE_ASYNCRESULT);
        features.add(FeatureType.NETWORK_SERVICE_OPTION);
        // enable miwear for all.
        features.add(FeatureType.MIWEAR);
        features.add(FeatureType.MIWEAR_CORE);
        features.add(FeatureType.CHANNEL_SET_CHANNEL_OPTIONS);
        features.add(FeatureType.CHANNEL_SUPPORT_SHARE_MEMORY);
        features.add(FeatureType.CHANNEL_SUPPORT_SERVER_OPTIONS);
        features.add(FeatureType.CHANNEL_SUPPORT_WIFI_AWARE_CONNECT);
        features.add(FeatureType.NETBUS_BLE_APPLE_BLE);
        features.add(FeatureType.EVENT);
        features.add(FeatureType.SUPPORT_DISC_AUTO_SCAN);
        if (nfcSupport) {
            features.add(FeatureType.NETBUS_NFC);
        }
        features.add(FeatureType.NETBUS_RUNTIME_STATE);
        features.add(FeatureType.NETWORKING_UNTRUSTED);
        features.add(FeatureType.CHANNEL_SUPPORT_QOS_DECISION);
        // The comparison is exact and case-sensitive, so cn adds the two remote entries while CN
        // or null adds neither.
        if (TextUtils.equals(region, "cn")) {
            features.add(FeatureType.NETWORK_SUPPORT_REMOTE);
            features.add(FeatureType.CHANNEL_SUPPORT_REMOTE_CONNECTION);
        }
        features.add(FeatureType.CHANNEL_SUPPORT_TCP_TUNNEL);
        features.add(FeatureType.CHANNEL_SUPPORT_NONE_ENHANCE);
        features.add(FeatureType.CHANNEL_SUPPORT_CONNECTION_STATE);
        features.add(FeatureType.NETWORK_SUPPORT_OFFLINE_SERVICE_QUERY);
        features.add(FeatureType.NETWORK_SERVICE_INFO_V2);
        features.add(FeatureType.NETWORK_SET_NETWORK_ABILITY);
    }

    /**
     * Changes only NETBUS_NFC; if called with true before initRuntimeFeature, the set is no longer
     * empty, so hasRuntimeFeature returns NOT_OK instead of NOT_INIT for every other name.
     */
    public static void onNfcSupportChange(boolean supported) {
        if(supported){
            sRuntimeFeature.add(FeatureType.NETBUS_NFC);
        }else {
            sRuntimeFeature.remove(FeatureType.NETBUS_NFC);
        }
    }

    /**
     * Always returns a non-null VersionFeature; a JSONException is printed and whatever was read
     * before it is kept.
     */
    private static VersionFeature parse(String s) {
        VersionFeature v = new VersionFeature();
        if (s == null || s.isEmpty()) {
            return v;
        }
        try {
            JSONObject obj = new JSONObject(s);
            if (obj.has(TAG_VERSION)) {
                v.version = obj.getString(TAG_VERSION);
            }
            if (obj.has(TAG_FEATURES)) {
                // The set is created before the array is read, so a features value that is not an
                // array, or an error on a later element, still leaves a non-null set holding any
                // elements read so far.
                v.features = new ArraySet<>();
                JSONArray array = obj.getJSONArray(TAG_FEATURES);
                for (int i = 0; i < array.length(); i++) {
                    v.features.add(array.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }
}
