package com.ixleria.wifi.ap;

import com.ixleria.wifi.util.LogHelper;
import com.xiaomi.continuity.netbus.utils.ReflectUtil;

/**
 * Static cache of the framework's soft AP capability object, filled by reflection.
 */
final class SoftApCapability {
    /** Support ACS offload in softap */
    public static final long SOFTAP_FEATURE_ACS_OFFLOAD = 1 << 0;
    /** Support Client force disconnect in softap */
    public static final long SOFTAP_FEATURE_CLIENT_FORCE_DISCONNECT = 1 << 1;
    /** Support WPA3 SAE in softap */
    public static final long SOFTAP_FEATURE_WPA3_SAE = 1 << 2;

    /**
     * Both values stay 0 until updateSoftApCapabilityData succeeds, so before that every single
     * feature reads as unsupported.
     */
    private static long mSupportedFeatures;
    private static int mMaximumSupportedClientNumber;

    private SoftApCapability() {
    }

    /**
     * Returns true if softap is supported specific feature
     * false otherwise.
     *
     * @param feature one or combination of the {@code SOFTAP_FEATURE_*} defined here.
     */
    public static boolean areFeaturesSupported(long feature) {
        // All requested bits must be present. With features 0b101, ACS_OFFLOAD | WPA3_SAE (0b101)
        // returns true, while CLIENT_FORCE_DISCONNECT (0b010) returns false. A feature value of 0
        // always returns true.
        return ((mSupportedFeatures & feature) == feature);
    }

    /**
     * Get the maximum number of clients supported by softap.
     *
     * @return the maximum supported client number.
     */
    public static int getMaxSupportedClients() {
        return mMaximumSupportedClientNumber;
    }

    private static void setMaxSupportedClients(int client) {
        mMaximumSupportedClientNumber = client;
    }

    public static void setSupportedFeatures(long features) {
        mSupportedFeatures = features;
    }

    /**
     * Get the Soft AP capability from framework data class, copy to local variable for
     * quick access
     *
     * @param capability the soft AP capability
     */
    public static void updateSoftApCapabilityData(Object capability) {
        try {
            // The field names must match the framework class exactly, and the casts unbox, so a
            // missing or differently typed field throws. The catch then leaves the previous values
            // unchanged.
            long supportedFeatures = (long) ReflectUtil.getObjectField(capability, "mSupportedFeatures");
            int maxClients = (int) ReflectUtil.getObjectField(capability, "mMaximumSupportedClientNumber");
            setSupportedFeatures(supportedFeatures);
            setMaxSupportedClients(maxClients);
            LogHelper.v("supportedFeatures = %s, maxClientNumber = %d", String.valueOf(supportedFeatures), maxClients);
        } catch (Exception e) {
            LogHelper.e(e);
        }
    }
}
