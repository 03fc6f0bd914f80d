/*
 * Holds the parameters for one P2P connection. The nested Builder gathers them and checks ssid,
 * password, channel and timeout as each is set. build() then copies the builder's fields into the
 * config through the builder's static accessors. After that, the config gives read access and
 * derived yes/no checks, and it keeps setters for values that change once a connection is in
 * progress, such as IPs, MAC, channel, timeout and link metrics. toString passes the ssid,
 * password, MAC and IPs through PrivacyUtils before printing them.
 */
package com.ixleria.wifi.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.PrivacyUtils;

final class WifiP2pConfig {

    /**
     * Defaults are goAlwaysOn false and connectTimeout 20000; every other field starts at 0 or
     * null. If ssid or pwd is never set, the config holds null for it, and isEquals on that config
     * will throw.
     */
    public static class Builder {
        private String mSsid;
        private String mPwd;
        private int mP2pMode;
        private int mBandType;
        private int mChannel;
        private boolean mGoAlwaysOn = false;
        private String mMacAddr;

        private int mRoleType;
        private String mLocalIp;
        private String mRemoteIp;
        private int mTransferMode;
        /**
         * Starts at the largest value setConnectTimeout accepts, so a builder that never sets a
         * timeout gets the upper bound.
         */
        private int mConnectTimeout = 20000;
        private int mRemoteCapabilities;
        private int mRemoteWlanChannel;
        private String mRemoteWlanInfo;

        /**
         * The outer constructor reads the builder's private fields through these static accessors;
         * each one returns the raw field with no check or conversion.
         */
        public static int getBandType2(Builder builder) {
            return builder.mBandType;
        }

        public static int getChannel3(Builder builder) {
            return builder.mChannel;
        }

        public static int getConnectTimeout3(Builder builder) {
            return builder.mConnectTimeout;
        }

        public static boolean getGoAlwaysOn2(Builder builder) {
            return builder.mGoAlwaysOn;
        }

        public static String getLocalIp2(Builder builder) {
            return builder.mLocalIp;
        }

        public static String getMacAddr3(Builder builder) {
            return builder.mMacAddr;
        }

        public static int getP2pMode3(Builder builder) {
            return builder.mP2pMode;
        }

        public static String getPwd3(Builder builder) {
            return builder.mPwd;
        }

        public static int getRemoteCapabilities2(Builder builder) {
            return builder.mRemoteCapabilities;
        }

        public static String getRemoteIp2(Builder builder) {
            return builder.mRemoteIp;
        }

        public static int getRemoteWlanChannel2(Builder builder) {
            return builder.mRemoteWlanChannel;
        }

        public static String getRemoteWlanInfo2(Builder builder) {
            return builder.mRemoteWlanInfo;
        }

        public static int getRoleType2(Builder builder) {
            return builder.mRoleType;
        }

        public static String getSsid3(Builder builder) {
            return builder.mSsid;
        }

        public static int getTransferMode2(Builder builder) {
            return builder.mTransferMode;
        }

        /**
         * TextUtils.isEmpty catches both null and "" here, so either throws
         * IllegalArgumentException and the previous value stays.
         */
        public Builder setSsid(@NonNull String ssid) {
            if (TextUtils.isEmpty(ssid)) {
                throw new IllegalArgumentException("ssid empty");
            }
            mSsid = ssid;
            return this;
        }

        /**
         * Same rule as setSsid: a null or empty password throws, and mPwd is left unchanged.
         */
        public Builder setPwd(@NonNull String pwd) {
            if (TextUtils.isEmpty(pwd)) {
                throw new IllegalArgumentException("pwd empty");
            }
            mPwd = pwd;
            return this;
        }

        public Builder setP2pMode(int p2pMode) {
            mP2pMode = p2pMode;
            return this;
        }

        public Builder setBandType(int bandType) {
            mBandType = bandType;
            return this;
        }

        /**
         * Zero is accepted; only negative channels throw. For example 0 and 36 are stored, while
         * -1 throws and leaves mChannel as it was.
         */
        public Builder setChannel(int channel) {
            if (channel < 0) {
                throw new IllegalArgumentException("channel less than zero");
            }
            mChannel = channel;
            return this;
        }

        public Builder setGoAlwaysOn(boolean goAlwaysOn) {
            mGoAlwaysOn = goAlwaysOn;
            return this;
        }

        public Builder setRoleType(int roleType) {
            mRoleType = roleType;
            return this;
        }

        public Builder setMacAddr(String macAddr) {
            mMacAddr = macAddr;
            return this;
        }

        public Builder setLocalIp(String localIp) {
            mLocalIp = localIp;
            return this;
        }

        public Builder setRemoteIp(String remoteIp) {
            mRemoteIp = remoteIp;
            return this;
        }

        public Builder setTransferMode(int transferMode) {
            mTransferMode = transferMode;
            return this;
        }

        /**
         * 设置连接超时时间
         *
         * @param timeoutMs (0 ms, 20000 ms]
         */
        public Builder setConnectTimeout(int timeoutMs) {
            // The valid range is 1 to 20000 inclusive. For example 1 and 20000 are stored, but 0,
            // -5 and 20001 throw, and the earlier timeout stays.
            if (timeoutMs > 0 && timeoutMs <= 20000) {
                mConnectTimeout = timeoutMs;
            } else {
                throw new IllegalArgumentException("connectTimeout should between 0 and "
                        + 20000 + ", but now timeout "
                        + timeoutMs);
            }
            return this;
        }

        public Builder setRemoteCapabilities(int remoteCapabilities) {
            mRemoteCapabilities = remoteCapabilities;
            return this;
        }

        public Builder setRemoteWlanChannel(int remoteWlanChannel) {
            mRemoteWlanChannel = remoteWlanChannel;
            return this;
        }

        public Builder setRemoteWlanInfo(String remoteWlanInfo) {
            mRemoteWlanInfo = remoteWlanInfo;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values. Strings and ints are
         * copied, so changing the builder afterwards does not touch configs already built.
         */
        public WifiP2pConfig build() {
            return new WifiP2pConfig(this);
        }
    }

    /**
     * ssid, password, band type, role type and goAlwaysOn are final, so they can only come from
     * the Builder; the other builder-fed fields have setters on the config.
     */
    private final String mSsid;
    private final String mPwd;
    /**
     * 互联模式
     */
    private int mP2pMode;

    private int mTransferMode;

    /**
     * 连接5G频段
     */
    private final int mBandType;
    /**
     * 指定连接信道
     */
    private int mChannel;
    /**
     * 建联参数传入的GO的mac
     */
    private String mMacAddr;
    /**
     * GO | GC
     */
    private final int mRoleType;
    /**
     * 是否需要增加保活机制
     */
    private final boolean mGoAlwaysOn;
    /**
     * 本地IP
     */
    private String mLocalIp;
    /**
     * 远端IP地址
     */
    private String mRemoteIp;
    /**
     * 发起P2p连接超时时间
     * Ms
     */
    private int mConnectTimeout;

    /**
     * 传递远端能力给Passive端
     */
    private int mRemoteCapabilities;

    private int mRemoteWlanChannel;
    private String mRemoteWlanInfo;

    /**
     * The fields from here down are not set by the Builder and change only through setters. They
     * start at 0 or null, except ccaLevel at -1 and connectRssi at -127.
     */
    private int mConnectBitRate;
    private int mConnectBandwidth;
    private int mCcaLevel = -1;
    /**
     * Starts at 0, so isUse160Mhz and isUseP2pMlo are both false until setThroughputMode stores 4
     * or 8.
     */
    private int mThroughputMode;
    private int mConnectRssi = -127;
    /**
     * Null until setRemoteGcInfo is called; the setter stores the given map reference, and
     * toString prints "<empty>" for null or the map size otherwise.
     */
    private ArrayMap<WifiP2pDevice, String> mRemoteGcInfo;
    private int mLocalWlanChannel;
    private String mLocalWlanInfo;

    /**
     * Copies every builder field one by one; the metric fields declared after mRemoteWlanInfo keep
     * their initial values.
     */
    public WifiP2pConfig(@NonNull Builder builder) {
        mSsid = Builder.getSsid3(builder);
        mPwd = Builder.getPwd3(builder);
        mP2pMode = Builder.getP2pMode3(builder);
        mTransferMode = Builder.getTransferMode2(builder);
        mBandType = Builder.getBandType2(builder);
        mChannel = Builder.getChannel3(builder);
        mMacAddr = Builder.getMacAddr3(builder);
        mRoleType = Builder.getRoleType2(builder);
        mGoAlwaysOn = Builder.getGoAlwaysOn2(builder);
        mLocalIp = Builder.getLocalIp2(builder);
        mRemoteIp = Builder.getRemoteIp2(builder);
        mConnectTimeout = Builder.getConnectTimeout3(builder);
        mRemoteCapabilities = Builder.getRemoteCapabilities2(builder);
        mRemoteWlanChannel = Builder.getRemoteWlanChannel2(builder);
        mRemoteWlanInfo = Builder.getRemoteWlanInfo2(builder);
    }

    public String getSsid() {
        return mSsid;
    }

    public String getPwd() {
        return mPwd;
    }

    /**
     * The int is stored raw and is turned into the enum only when read; setP2pMode stores the
     * enum's getValue(), so both directions go through P2pConstant.
     */
    public P2pConstant.P2pMode getP2pMode() {
        return P2pConstant.getP2pMode(mP2pMode);
    }

    public void setP2pMode(@NonNull P2pConstant.P2pMode p2pMode) {
        mP2pMode = p2pMode.getValue();
    }

    /**
     * Tests one bit rather than the whole value. For example, a band type of 2 or 3 gives true (3
     * & 2 = 2), while 1 gives false (1 & 2 = 0).
     */
    public boolean isUse5gBand() {
        return (mBandType & 2) == 2;
    }

    /**
     * This is an exact match, not a bit test: only transfer mode 2 counts here and only 1 counts
     * for isThroughputPriority, so no value makes both true.
     */
    public boolean isUseHighSpeedMode() {
        return mTransferMode == 2;
    }

    /**
     * Also an exact match, so a throughput mode of 12 makes both this and isUseP2pMlo false, and
     * toString then shows NONE.
     */
    public boolean isUse160Mhz() {
        return mThroughputMode == 4;
    }

    public boolean isUseP2pMlo() {
        return mThroughputMode == 8;
    }

    public int getBandType() {
        return mBandType;
    }

    public int getChannel() {
        return mChannel;
    }

    /**
     * Applies the same rule as the Builder: negative channels throw, and 0 is allowed.
     */
    public void setChannel(int channel) {
        if (channel < 0) {
            throw new IllegalArgumentException("channel less than zero");
        }
        mChannel = channel;
    }

    public boolean getGoAlwaysOn() {
        return mGoAlwaysOn;
    }

    /**
     * A null or empty MAC is stored as "", so once this setter has run, getMacAddr no longer
     * returns null. A config whose builder never got a MAC still returns null until then.
     */
    public void setMacAddr(String macAddr) {
        if (TextUtils.isEmpty(macAddr)) {
            macAddr = "";
        }
        mMacAddr = macAddr;
    }

    public String getMacAddr() {
        return mMacAddr;
    }

    /**
     * isGo and isGc compare against the enum's getValue(), but getType switches on the literals 0
     * and 1, so changing either side means checking the other.
     */
    public boolean isGo() {
        return mRoleType == P2pConstant.P2pType.GO.getValue();
    }

    public boolean isGc() {
        return mRoleType == P2pConstant.P2pType.GC.getValue();
    }

    /**
     * Any role value other than 0 or 1, for example 5, maps to UNKNOWN.
     */
    public P2pConstant.P2pType getType() {
        switch (mRoleType) {
            case 0:
                return P2pConstant.P2pType.GO;
            case 1:
                return P2pConstant.P2pType.GC;
            default:
                return P2pConstant.P2pType.UNKNOWN;
        }
    }

    public void setLocalIp(String localIp) {
        mLocalIp = localIp;
    }

    public String getLocalIp() {
        return mLocalIp;
    }

    public void setRemoteIp(String remoteIp) {
        mRemoteIp = remoteIp;
    }

    public String getRemoteIp() {
        return mRemoteIp;
    }

    public boolean isThroughputPriority() {
        return mTransferMode == 1;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    /**
     * Only role, ssid and password are compared, so configs that differ in channel, mode, band or
     * IPs still count as equal. This config's ssid and pwd must be non-null, because equals is
     * called on them; null fields on other just give false.
     */
    public boolean isEquals(WifiP2pConfig other) {
        return other != null &&
                mRoleType == other.mRoleType &&
                mSsid.equals(other.mSsid) &&
                mPwd.equals(other.mPwd);
    }

    /**
     * This and the setters below store values as given, without range checks.
     */
    public void setCcaLevel(int ccaLevel) {
        mCcaLevel = ccaLevel;
    }

    public void setConnectBitRate(int connectBitRate) {
        mConnectBitRate = connectBitRate;
    }

    public void setConnectBandwidth(int connectBandwidth) {
        mConnectBandwidth = connectBandwidth;
    }

    public void setConnectRssi(int value) {
        mConnectRssi = value;
    }

    public void setRemoteGcInfo(ArrayMap<WifiP2pDevice, String> remoteGcInfo) {
        mRemoteGcInfo = remoteGcInfo;
    }

    public void setLocalWlanChannel(int channel) {
        mLocalWlanChannel = channel;
    }

    public void setLocalWlanInfo(String wlanInfo) {
        mLocalWlanInfo = wlanInfo;
    }

    /**
     * Unlike Builder.setConnectTimeout, this does no range check, so 0, negative values or values
     * above 20000 are stored as they are.
     */
    public void setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    public int getRoleType() {
        return mRoleType;
    }

    public int getRemoteCapabilities() {
        return mRemoteCapabilities;
    }

    public void setRemoteCapabilities(int remoteCapabilities) {
        mRemoteCapabilities = remoteCapabilities;
    }

    public int getRemoteWlanChannel() {
        return mRemoteWlanChannel;
    }

    public void setRemoteWlanChannel(int remoteWlanChannel) {
        mRemoteWlanChannel = remoteWlanChannel;
    }

    public String getRemoteWlanInfo() {
        return mRemoteWlanInfo;
    }

    public ArrayMap<WifiP2pDevice, String> getRemoteGcInfo() {
        return mRemoteGcInfo;
    }

    public void setTransferMode(int transferMode) {
        mTransferMode = transferMode;
    }

    public int getTransferMode() {
        return mTransferMode;
    }

    public int getConnectBitRate() {
        return mConnectBitRate;
    }

    public int getConnectBandwidth() {
        return mConnectBandwidth;
    }

    public int getThroughputMode() {
        return mThroughputMode;
    }

    public void setThroughputMode(int throughputMode) {
        mThroughputMode = throughputMode;
    }

    @NonNull
    @Override
    public String toString() {
        // remoteWlanInfo and channel print unmasked, remoteGcInfo prints only its size, and
        // capabilities print in hex, for example 26 as "0x1a". For the throughput label, 160Mhz is
        // checked before MLO.
        return "P2pConfig{" +
                "ssid='" + PrivacyUtils.encryptPwdOrSsid(mSsid) + '\'' +
                ", pwd='" + PrivacyUtils.encryptPwdOrSsid(mPwd) + '\'' +
                ", mode=" + getP2pMode() +
                ", type=" + getType() +
                ", use5GBand=" + isUse5gBand() +
                ", useHighSpeedMode=" + isUseHighSpeedMode() +
                ", highThroughputMode=" + (isUse160Mhz() ? "160Mhz" : (isUseP2pMlo() ? "MLO" : "NONE")) +
                ", channel=" + mChannel +
                ", macAddr='" + PrivacyUtils.encryptMacAddr(mMacAddr) + '\'' +
                ", goAlwaysOn=" + mGoAlwaysOn +
                ", localIp='" + PrivacyUtils.encryptIpAddr(mLocalIp) + '\'' +
                ", remoteIp='" + PrivacyUtils.encryptIpAddr(mRemoteIp) + '\'' +
                ", remoteGcInfo='" + (mRemoteGcInfo == null ? "<empty>" : mRemoteGcInfo.size()) + '\'' +
                ", connectTimeout=" + mConnectTimeout +
                ", remoteCapabilities=0x" + Integer.toHexString(mRemoteCapabilities) +
                ", remoteWlanChannel=" + mRemoteWlanChannel +
                ", remoteWlanInfo=" + mRemoteWlanInfo +
                '}';
    }
}
