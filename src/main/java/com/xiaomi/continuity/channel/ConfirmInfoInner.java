/*
 * Holds the details gathered for a connection confirmation: trust level, app info, comparison
 * number, medium type, device type, and optional user data, raw system data and SystemDataRtm.
 * Every field is final, so an instance never changes once made. Callers fill a Builder with
 * chained setters and call build(), which passes every collected value to the constructor in one
 * call.
 */
package com.xiaomi.continuity.channel;

import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.SystemDataRtm;
import com.xiaomi.continuity.netbus.appinfo.AppInfo;

public class ConfirmInfoInner {
    private final AppInfo mAppInfo;
    private final int mTrustLevel;
    private final String mComparisonNumber;
    private final int mMediumType;
    @Nullable
    private final String mUserData;
    /**
     * This stores the array reference exactly as passed in, and getSystemData returns that same
     * array, so a write to it through any holder is seen by all of them.
     */
    @Nullable
    private final byte[] mSystemData;
    @Nullable
    private final SystemDataRtm mSystemDataRtm;
    private final int mDeviceType;

    /**
     * The parameter order differs from the field order, with trust level coming before app info.
     * build() depends on this exact order, so any change here must be matched there. No argument
     * is checked, so a null app info or comparison number is stored as is.
     */
    public ConfirmInfoInner(int trustLevel, AppInfo appInfo, String comparisonNumber, int mediumType,
                             @Nullable String userData, @Nullable byte[] systemData, @Nullable SystemDataRtm systemDataRtm,
                             int deviceType) {
        this.mTrustLevel = trustLevel;
        this.mAppInfo = appInfo;
        this.mComparisonNumber = comparisonNumber;
        this.mMediumType = mediumType;
        this.mUserData = userData;
        this.mSystemData = systemData;
        this.mSystemDataRtm = systemDataRtm;
        this.mDeviceType = deviceType;
    }

    /**
     * getAppInfo
     * @return appInfo
     */
    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    /**
     * getComparisonNumber
     * @return String
     */
    public String getComparisonNumber() {
        return mComparisonNumber;
    }

    /**
     * getDeviceType
     * @return int deviceType
     */
    public int getDeviceType() {
        return mDeviceType;
    }

    /**
     * getMediumType
     * @return int mMediumType
     */
    public int getMediumType() {
        return mMediumType;
    }

    /**
     * getSystemData
     * @return byte[] mSystemData
     */
    @Nullable
    public byte[] getSystemData() {
        return mSystemData;
    }

    /**
     * getSystemDataRtm
     * @return SystemDataRtm
     */
    @Nullable
    public SystemDataRtm getSystemDataRtm() {
        return mSystemDataRtm;
    }

    /**
     * getTrustLevel
     * @return int
     */
    public int getTrustLevel() {
        return mTrustLevel;
    }

    /**
     * getUserData
     * @return String mUserData
     */
    @Nullable
    public String getUserData() {
        return mUserData;
    }

    /**
     * Collects the values for one ConfirmInfoInner. Any setter left uncalled leaves 0 in its int
     * field or null in its reference field, and build() passes that value through unchanged.
     */
    public static final class Builder {
        private int trustLevel;
        private int mediumType;
        private AppInfo appInfo;
        private String comparisonNumber;
        @Nullable
        private String mUserData;
        @Nullable
        byte[] mSystemData;
        @Nullable
        SystemDataRtm mSystemDataRtm;
        private int mDeviceType;

        public Builder() {
        }

        /**
         * @return ConfirmInfoInner
         */
        public ConfirmInfoInner build() {
            // Each call makes a new instance from the current values, so one builder can produce
            // several objects. Those objects share the same system data array and SystemDataRtm
            // object.
            return new ConfirmInfoInner(trustLevel, appInfo, comparisonNumber, mediumType, mUserData, mSystemData, mSystemDataRtm, mDeviceType);
        }

        /**
         * @param appInfo the appInfo
         * @return Builder
         */
        public Builder setAppInfo(AppInfo appInfo) {
            this.appInfo = appInfo;
            // Setters return this so that calls can chain, for example new
            // Builder().setTrustLevel(t).setAppInfo(a).build().
            return this;
        }

        /**
         * @return Builder
         */
        public Builder setComparisonNumber(String comparisonNumber) {
            this.comparisonNumber = comparisonNumber;
            return this;
        }

        /**
         * @return Builder
         */
        public Builder setMediumType(int mediumType) {
            this.mediumType = mediumType;
            return this;
        }

        /**
         * @return Builder
         */
        public Builder setSystemData(@Nullable byte[] systemData) {
            mSystemData = systemData;
            return this;
        }

        public Builder setSystemDataRtm(@Nullable SystemDataRtm systemDataRtm) {
            mSystemDataRtm = systemDataRtm;
            return this;
        }

        public Builder setTrustLevel(int trustLevel) {
            this.trustLevel = trustLevel;
            return this;
        }

        /**
         * @return Builder
         */
        public Builder setUserData(@Nullable String userData) {
            mUserData = userData;
            return this;
        }

        /**
         * @return Builder
         */
        public Builder setDeviceType(int deviceType) {
            mDeviceType = deviceType;
            return this;
        }

    }
}
