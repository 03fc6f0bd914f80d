/*
 * Holds the settings of one Wi-Fi access point: SSID, password, band, channel, MAC and IP address,
 * type, lingering time, timeout, exclusivity and a remote capability value. Instances come from
 * the nested Builder, whose static accessors let the constructor read its private fields. After
 * build, only channel, password, SSID and band can change through setters. isSameAp compares a
 * chosen subset of fields, and toString masks the SSID, password and MAC through PrivacyUtils
 * before printing.
 */
package com.ixleria.wifi.ap;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.PrivacyUtils;

final class WifiApConfig {
    int mChannel;

    long mLingeringTime;

    String mMacAddr;

    String mPwd;

    /**
     * toString prints this in hex, so a value of 26 appears as remoteCapabilities=0x1a.
     */
    int mRemoteCapabilities;

    String mSsid;

    ApConstant.ApType mType;

    boolean mUse5GBand;

    boolean mExclusive;

    /**
     * Comes from Builder.setTimeout, which maps negative input to 20000. It stays 0 if setTimeout
     * was never called.
     */
    long mTimeout;

    String mIpAddr;

    /**
     * Two configs count as the same AP when SSID, AP-ness, password, lingering time and the 5 GHz
     * flag all match. Channel, MAC, IP, timeout, exclusivity and capabilities are ignored, so a
     * channel change alone still gives true. TextUtils.equals treats two null strings as equal.
     * Both arguments must be non-null.
     */
    public static boolean isSameAp(final WifiApConfig lastConfig, final WifiApConfig newConfig) {
        return TextUtils.equals(lastConfig.mSsid, newConfig.mSsid)
                && lastConfig.isAp() == newConfig.isAp()
                && TextUtils.equals(lastConfig.mPwd, newConfig.mPwd)
                && lastConfig.mLingeringTime == newConfig.mLingeringTime
                && lastConfig.mUse5GBand == newConfig.mUse5GBand;
    }

    /**
     * Copies each Builder field once, so setter calls on the Builder after build do not reach this
     * instance.
     */
    public WifiApConfig(final Builder builder) {
        mSsid = Builder.getSsid2(builder);
        mPwd = Builder.getPwd2(builder);
        mUse5GBand = Builder.isUse5GBand2(builder);
        mMacAddr = Builder.getMacAddr2(builder);
        mType = Builder.getType2(builder);
        mChannel = Builder.getChannel2(builder);
        mIpAddr = Builder.getIpAddr(builder);
        mLingeringTime = Builder.getLingeringTime(builder);
        mExclusive = Builder.isExclusive(builder);
        mTimeout = Builder.getTimeout(builder);
        mRemoteCapabilities = Builder.getRemoteCapabilities(builder);
    }

    public int getChannel() {
        return mChannel;
    }

    public String getMacAddr() {
        return mMacAddr;
    }

    public String getPwd() {
        return mPwd;
    }

    public String getSsid() {
        return mSsid;
    }

    public ApConstant.ApType getType() {
        return mType;
    }

    /**
     * True only for AP and LOHS; any other type, including a null mType, reads as not an AP.
     */
    public boolean isAp() {
        return mType == ApConstant.ApType.AP || mType == ApConstant.ApType.LOHS;
    }

    public boolean isUse5GBand() {
        return mUse5GBand;
    }

    public void setChannel(final int channel) {
        mChannel = channel;
    }

    /**
     * SSID, password and band are also read by isSameAp, so changing them after build changes
     * later comparisons. setChannel does not.
     */
    public void setPwd(final String pwd) {
        mPwd = pwd;
    }

    public void setSsid(final String ssid) {
        mSsid = ssid;
    }

    public void setUse5GBand(final boolean use5GBand) {
        mUse5GBand = use5GBand;
    }

    @Override
    @NonNull
    public String toString() {
        // The IP address is not printed, and masked values depend on PrivacyUtils.
        return "WifiApConfig{"
                + "type=" + mType
                + ", ssid='" + PrivacyUtils.encryptPwdOrSsid(mSsid) + '\''
                + ", apMacAddr='" + PrivacyUtils.encryptMacAddr(mMacAddr) + '\''
                + ", apPwd='" + PrivacyUtils.encryptPwdOrSsid(mPwd) + '\''
                + ", use5GBand=" + mUse5GBand
                + ", channel=" + mChannel
                + ", mExclusive=" + mExclusive
                + ", mLingeringTime=" + mLingeringTime
                + ", mTimeout=" + mTimeout
                + ", remoteCapabilities=0x" + Integer.toHexString(mRemoteCapabilities)
                + '}';
    }

    /**
     * Every field starts at its Java default (0, false or null) until set. Setters return this for
     * chaining, and each build call makes a new, separate config.
     */
    public static class Builder {
        private int mChannel;

        private long mLingeringTime;

        private String mMacAddr;

        private String mPwd;

        private int mRemoteCapabilities;

        private long mTimeout;

        private String mSsid;

        private ApConstant.ApType mType;

        private boolean mUse5GBand;

        private boolean mExclusive;

        private String mIpAddr;

        /**
         * These static accessors exist so the outer constructor can read the Builder's private
         * fields.
         */
        public static int getChannel2(final Builder b) {
            return b.mChannel;
        }

        public static boolean isExclusive(final Builder b) {
            return b.mExclusive;
        }

        public static String getIpAddr(final Builder b) {
            return b.mIpAddr;
        }

        public static long getLingeringTime(final Builder b) {
            return b.mLingeringTime;
        }

        public static String getMacAddr2(final Builder b) {
            return b.mMacAddr;
        }

        public static String getPwd2(final Builder b) {
            return b.mPwd;
        }

        public static int getRemoteCapabilities(final Builder b) {
            return b.mRemoteCapabilities;
        }

        public static String getSsid2(final Builder b) {
            return b.mSsid;
        }

        public static long getTimeout(final Builder b) {
            return b.mTimeout;
        }

        public static ApConstant.ApType getType2(final Builder b) {
            return b.mType;
        }

        public static boolean isUse5GBand2(final Builder b) {
            return b.mUse5GBand;
        }

        public WifiApConfig build() {
            return new WifiApConfig(this);
        }

        public Builder setChannel(final int channel) {
            mChannel = channel;
            return this;
        }

        public Builder setExclusive(final boolean exclusive) {
            mExclusive = exclusive;
            return this;
        }

        public Builder setIpAddr(final String ipAddr) {
            mIpAddr = ipAddr;
            return this;
        }

        public Builder setLingeringTime(final long lingeringTime) {
            mLingeringTime = lingeringTime;
            return this;
        }

        public Builder setMacAddr(final String macAddr) {
            mMacAddr = macAddr;
            return this;
        }

        public Builder setPwd(final String pwd) {
            mPwd = pwd;
            return this;
        }

        public Builder setRemoteCapabilities(final int remoteCapabilities) {
            mRemoteCapabilities = remoteCapabilities;
            return this;
        }

        public Builder setSsid(final String ssid) {
            mSsid = ssid;
            return this;
        }

        /**
         * Zero passes the check unchanged, since the test is >= 0.
         */
        public Builder setTimeout(final long timeout) {
            // a negative timeout falls back to the 20 s default
            mTimeout = timeout >= 0 ? timeout : 20000;

            return this;
        }

        public Builder setType(final ApConstant.ApType type) {
            mType = type;
            return this;
        }

        public Builder setUse5GBand(final boolean use5GBand) {
            mUse5GBand = use5GBand;
            return this;
        }
    }
}
