/*
 * Parses pipe-separated filter strings for listener types, device types, trust types and medium
 * types into fixed fields, turning trust and medium names into OR-ed integer flags and device
 * names into integer codes. toServiceFilter then expands those flags back into lists in a fixed
 * order and packs them with the package and service name into a ServiceFilter. The listener types
 * and switch string stay on this object, where filterListenerType and getSwitch read them.
 */
package com.xiaomi.continuity.networking;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.netbus.DeviceTypeV2;
import com.xiaomi.continuity.netbus.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetworkingFilter {

    private static final String TAG = "NetworkingFilter:";

    /**
     * Values accepted in the listener-type string; filterListenerType matches them without regard
     * to case.
     */
    public static final String LISTENER_TYPE_SERVICE_ONLINE = "serviceOnline";
    public static final String LISTENER_TYPE_SERVICE_OFFLINE = "serviceOffline";
    public static final String LISTENER_TYPE_DEVICE_CHANGED = "deviceChanged";
    public static final String LISTENER_TYPE_SERVICE_CHANGED = "serviceChanged";

    private static final String DEVICE_TYPE_MIWEAR_ALL = "miwear_all";

    @NonNull
    private final String mServiceName;

    @Nullable
    private final String mPackageName;

    private final List<Integer> mDeviceTypesList = new ArrayList<>();

    private final int mTrustedTypes;

    private final int mMediumTypes;

    /**
     * Never null: a null or empty input string leaves serviceOnline as the only type.
     */
    private final String[] mListenerTypes;

    private final String mSwitchStr;

    public NetworkingFilter(@Nullable String filterListenerTypes,
                            @NonNull String serviceName,
                            @Nullable String packageName,
                            @Nullable String deviceTypes,
                            @Nullable String trustedTypesStr,
                            @Nullable String mediumTypesStr,
                            @Nullable String switchStr) {
        if (!TextUtils.isEmpty(filterListenerTypes)) {
            // The pipe is escaped because split takes a regex, where a bare | matches the empty
            // string and would split between every character; split also drops trailing empty
            // tokens.
            mListenerTypes = filterListenerTypes.split("\\|");
        } else {
            mListenerTypes = new String[]{LISTENER_TYPE_SERVICE_ONLINE};
        }
        mServiceName = serviceName;
        mPackageName = packageName;
        Log.i(TAG, "serviceName:" + serviceName + ", deviceTypes:" + deviceTypes);
        if (!TextUtils.isEmpty(deviceTypes)) {
            String[] deviceTypeArr = deviceTypes.split("\\|");
            for (String deviceType : deviceTypeArr) {
                // miwear_all expands to five fixed device type codes instead of going through
                // DeviceTypeV2.
                if (deviceType.equals(DEVICE_TYPE_MIWEAR_ALL)) {
                    mDeviceTypesList.add(16777217);
                    mDeviceTypesList.add(16777218);
                    mDeviceTypesList.add(16777219);
                    mDeviceTypesList.add(16777220);
                    mDeviceTypesList.add(16777344);
                } else {
                    int type = DeviceTypeV2.fromString(deviceType);
                    // A result of 0 from fromString is taken as no match, so unknown names add
                    // nothing to the list.
                    if (type != 0) {
                        mDeviceTypesList.add(type);
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(trustedTypesStr)) {
            String[] trustedTypeArr = trustedTypesStr.split("\\|");
            int trustedTypes = 0;
            for (String trustedType : trustedTypeArr) {
                // Unknown names map to 0 and leave the flags unchanged; for example
                // "sameAccount|trustGroup" gives 1 | 2 = 3.
                trustedTypes = trustedTypes | trustTypeToFlag(trustedType);
            }
            mTrustedTypes = trustedTypes;
        } else {
            mTrustedTypes = 0;
        }
        if (!TextUtils.isEmpty(mediumTypesStr)) {
            String[] mediumTypeArr = mediumTypesStr.split("\\|");
            int mediumTypes = 0;
            for (String mediumType : mediumTypeArr) {
                // Example: "ble|wlan" gives 2 | 128 = 130, and repeats such as "ble|ble" still
                // give 2.
                mediumTypes = mediumTypes | mediumTypeToFlag(mediumType);
            }
            mMediumTypes = mediumTypes;
        } else {
            mMediumTypes = 0;
        }
        mSwitchStr = switchStr;
    }

    private int mediumTypeToFlag(String mediumType) {
        switch (mediumType){
            case "ble":
                return 2;
            case "wlan":
                return 128;
            case "p2p":
                return 32;
            case "remote":
                return 262144;
            case "restricted_wlan":
                return 65536;
            default:
                return 0;
        }
    }

    /**
     * Decodes the flags into a list in ascending order whatever the input order was; 130 gives [2,
     * 128], and bits with no case here are ignored.
     */
    private ArrayList<Integer> mediumTypesToArray(int mediumTypes) {
        ArrayList<Integer> mediums = new ArrayList<>();
        if((mediumTypes & 2) != 0){
            mediums.add(2);
        }
        if((mediumTypes & 0x20) != 0){
            mediums.add(32);
        }
        if((mediumTypes & 0x80) != 0){
            mediums.add(128);
        }
        if((mediumTypes & 0x10000) != 0){
            mediums.add(65536);
        }
        if((mediumTypes & 0x40000) != 0){
            mediums.add(262144);
        }
        return mediums;
    }

    private int trustTypeToFlag(String trustType) {
        switch (trustType){
            case "sameAccount":
                return 1;
            case "sharedAccount":
                return 8;
            case "trustGroup":
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Checks bits in the order 1, 8, 2, so flags of 11 give [1, 8, 2].
     */
    private ArrayList<Integer> trustTypesToArray(int flag) {
        ArrayList<Integer> trusts = new ArrayList<>();
        if((flag & 1) != 0){
            trusts.add(1);
        }
        if((flag & 8) != 0){
            trusts.add(8);
        }
        if((flag & 2) != 0){
            trusts.add(2);
        }
        return trusts;
    }

    /**
     * listenerType must be non-null, since equalsIgnoreCase is called on it; "SERVICEONLINE"
     * matches serviceOnline.
     */
    public boolean filterListenerType(String listenerType) {
        for (String type : mListenerTypes) {
            if (listenerType.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public String getServiceName() {
        return mServiceName;
    }

    @Nullable
    public String getSwitch() {
        return mSwitchStr;
    }

    public String toMergeString() {
        StringBuilder sb = new StringBuilder();
        // A null package name is appended as the text "null", giving "null:<service>".
        sb.append(mPackageName).append(":").append(mServiceName);
        return sb.toString();
    }

    public ServiceFilter toServiceFilter() {
        ServiceFilter serviceFilter = new ServiceFilter();
        serviceFilter.setServiceFilter(new ServiceName(mPackageName, mServiceName));
        // The device type list is handed over as this object's own list, not a copy.
        serviceFilter.setDeviceTypeFilter(mDeviceTypesList);
        // Zero flags yield empty lists, so a filter built without trust or medium strings carries
        // empty lists rather than null.
        ArrayList<Integer> trustTypesArray = trustTypesToArray(mTrustedTypes);
        ArrayList<Integer> mediumTypesArray = mediumTypesToArray(mMediumTypes);
        serviceFilter.setTrustedTypeFilter(trustTypesArray);
        serviceFilter.setMediumTypeFilter(mediumTypesArray);
        return serviceFilter;
    }

    @NonNull
    @Override
    public String toString() {
        return "NetworkingFilter{" +
                "mServiceName='" + mServiceName + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mDeviceTypes=" + mDeviceTypesList +
                ", mTrustedTypes=" + mTrustedTypes +
                ", mMediumTypes=" + mMediumTypes +
                ", mListenerTypes=" + Arrays.toString(mListenerTypes) +
                ", mSwitchStr=" + mSwitchStr +
                '}';
    }

    /**
     * Source-only marker for lint: String values marked with it should be one of the four
     * listener-type constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            LISTENER_TYPE_SERVICE_ONLINE,
            LISTENER_TYPE_SERVICE_OFFLINE,
            LISTENER_TYPE_DEVICE_CHANGED,
            LISTENER_TYPE_SERVICE_CHANGED
    })
    public @interface ListenerTypes {
    }
}
