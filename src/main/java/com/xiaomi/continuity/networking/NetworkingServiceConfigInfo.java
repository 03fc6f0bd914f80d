/*
 * Holds one networking service's static configuration as read from XML, adding connection, trust,
 * sync and switch settings to the base service name and data map. The constructor turns the trust
 * level and trusted-type strings into integer codes once. Null or unrecognised strings fall back
 * to fixed defaults, and every field is final after construction.
 */
package com.xiaomi.continuity.networking;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigInfo;

import java.util.HashMap;

/**
 * Networking ServiceStaticConfigInfo
 */
public class NetworkingServiceConfigInfo extends ServiceStaticConfigInfo {

    private final boolean mNotifyConnect;
    private final boolean mNeedAddService;
    private final boolean mSyncCloud;
    private final int mTrustLevel;
    private final int mTrustedTypes;
    private final String mSwitchStr;
    /**
     * The constructor always sets this to null, so getBundleOptions returns null for every
     * instance.
     */
    private final Bundle mBundleOptions;

    public NetworkingServiceConfigInfo(@NonNull String serviceName,
            @Nullable HashMap<String, String> serviceDataConfig,
            boolean notifyConnect,
            boolean needAddService,
            @Nullable String trustLevel,
            boolean syncCloud,
            @Nullable String trustedTypes,
            @Nullable String switchStr) {
        super(serviceName, serviceDataConfig);
        mNotifyConnect = notifyConnect;
        mNeedAddService = needAddService;
        // Example: "everyOne" gives 0x30, while null or any unrecognised string gives 0x20, the
        // same code as "trustGroup".
        mTrustLevel = toTrustLevel(trustLevel);
        mSyncCloud = syncCloud;
        // "sameAccount" gives 1 and "sharedAccount" gives 8, the same values as
        // TRUSTED_TYPES_SAME_ACCOUNT and TRUSTED_TYPES_SHARED_ACCOUNT (0x0001 << 3) in
        // TrustedDeviceInfo.
        mTrustedTypes = toTrustedTypes(trustedTypes);
        mSwitchStr = switchStr;
        mBundleOptions = null;
    }

    public Bundle getBundleOptions() {
        return mBundleOptions;
    }

    /**
     * get Cloud Sync.
     *
     * @return true if the service will sync,false otherwise
     */
    public boolean getCloudSync() {
        return mSyncCloud;
    }

    @Nullable
    public String getSwitch() {
        return mSwitchStr;
    }

    public int getTrustLevel() {
        return mTrustLevel;
    }

    public int getTrustedTypes() {
        return mTrustedTypes;
    }

    /**
     * get add service.
     *
     * @return true if we need add the service,false otherwise
     */
    public boolean isNeedAddService() {
        return mNeedAddService;
    }

    /**
     * get notify flag.
     *
     * @return true if we need show the notification,false otherwise
     */
    public boolean isNotifyConnect() {
        return mNotifyConnect;
    }

    /**
     * toString.
     *
     * @return Object string
     */
    @Override
    @NonNull public String toString() {
        // Only the name, the data config and the two boolean flags appear here. Trust, sync and
        // switch values are left out.
        return "NetworkingServiceInfo{"
                + "mServiceName='"
                + super.getServiceName()
                + '\''
                + ", mServiceDataConfig='"
                + super.getServiceDataConfig()
                + '\''
                + ", mNotifyConnect='"
                + mNotifyConnect
                + '\''
                + ", mNeedAddService='"
                + mNeedAddService
                + '\''
                + '}';
    }

    /**
     * Matching is exact and case-sensitive. For example "SameAccount" falls to the default and
     * returns 0x20, the same as a null input.
     */
    private int toTrustLevel(String trustLevel) {
        if (trustLevel == null) {
            return 0x20;
        }
        switch (trustLevel) {
            case "sameAccount":
                return 0x10;
            case "everyOne":
                return 0x30;
            case "trustGroup":
                return 0x20;
            case "sharedAccount":
                return 0x28;
            default:
        }
        return 0x20;
    }

    /**
     * Only a single name is recognised, and the string is never split. So a combined value such as
     * "sameAccount|sharedAccount" returns 0, meaning no trusted type.
     */
    private int toTrustedTypes(String trustedTypes) {
        if (trustedTypes == null) {
            return 0;
        }
        switch (trustedTypes) {
            case "sameAccount":
                return 1;
            case "sharedAccount":
                return 8;
            default:
        }

        return 0;
    }
}
