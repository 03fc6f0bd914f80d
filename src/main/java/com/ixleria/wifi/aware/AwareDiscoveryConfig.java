package com.ixleria.wifi.aware;

import android.text.TextUtils;

import com.ixleria.wifi.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration used by Aware Discover.
 */
public class AwareDiscoveryConfig {
    /**
     * Set only through the builder, whose setter rejects null and empty names; a config built
     * without calling setServiceName keeps null here.
     */
    private final String mServiceName;

    // peer id of this config
    private int mPeerId;

    // PUBLISH_TYPE_* or SUBSCRIBE_TYPE_* value
    private final int mDiscoveryMode;
    // 0 for publish, 1 for subscribe
    private final int mAwareType;
    private final boolean mIsOpportunistic;
    /**
     * Always within 0..20000 inclusive: the builder starts at 20000 and its setter rejects
     * anything outside that range.
     */
    private final int mDiscoveryTimeout;
    /**
     * Not final because setFilters replaces it when a peer is discovered. It may be null when the
     * builder never received a filter list.
     */
    private ArrayList<byte[]> mFilters;

    // peer service info
    private byte[] mServiceInfo;

    /**
     * The builder never sets this, so it stays null until setInterfaceName is called. It is only
     * read by toString.
     */
    private String mInterfaceName;

    /**
     * Fields are taken by reference. The filter list and service-info array are the same objects
     * the builder holds, and neither the interface name nor the builder instance is kept.
     */
    public AwareDiscoveryConfig(Builder builder) {
        mServiceName = builder.mServiceName;
        mAwareType = builder.mAwareType;
        mServiceInfo = builder.mServiceInfo;
        mFilters = builder.mFilters;
        mDiscoveryMode = builder.mDiscoveryMode;
        mIsOpportunistic = builder.mIsOpportunistic;
        mPeerId = builder.mPeerId;
        mDiscoveryTimeout = builder.mDiscoveryTimeout;
    }

    /**
     * Returns "" for null filters and "[]" for an empty list. Otherwise each array is rendered by
     * Utils.bytesToString inside list brackets, e.g. "[a, b]" for two filters.
     */
    private String filtersToString() {
        if (mFilters == null) {
            return "";
        }
        List<String> byteArrToStrList = new ArrayList<>();
        for (byte[] arr : mFilters) {
            byteArrToStrList.add(Utils.bytesToString(arr));
        }
        return byteArrToStrList.toString();
    }

    /**
     * return discover mode, value is Aware PUBLISH_TYPE or SUBSCRIBE_TYPE.
     */
    public int getDiscoveryMode() {
        return mDiscoveryMode;
    }

    /**
     * return discover timeout.
     */
    public int getDiscoveryTimeout() { return mDiscoveryTimeout; }

    /**
     * return mFilters of this config.
     */
    public List<byte[]> getFilters() {
        // Returns the internal list itself, not a copy, and may return null.
        return mFilters;
    }

    /**
     * return peerId of this config.
     */
    public int getPeerId() {
        return mPeerId;
    }

    /**
     * return peer service info.
     */
    public byte[] getServiceInfo() {
        return mServiceInfo;
    }

    /**
     * return mServiceName of this config.
     */
    public String getServiceName() {
        return mServiceName;
    }

    /**
     * return true if it is publish or false if it is subscribe.
     */
    public boolean isAwarePublish() {
        // Any value other than 0 counts as subscribe, so 1 and 7 both give false.
        return mAwareType == 0;
    }

    /**
     * return true if the config is opportunistic.
     */
    public boolean isOpportunistic() {
        return mIsOpportunistic;
    }

    /**
     * set filters of this config, and it is a optional param.
     *
     * @param filters remote filters from service discovery.
     */
    public void setFilters(List<byte[]> filters) {
        // Copies the list so later changes to the caller's list do not reach this config, but the
        // byte arrays inside are still shared. A null argument throws NullPointerException from
        // the ArrayList constructor.
        mFilters = new ArrayList<>(filters);
    }

    /**
     * set mInterfaceName of this config, and it is a optional param.
     *
     * @param name interface name.
     */
    public void setInterfaceName(String name) {
        mInterfaceName = name;
    }

    /**
     * set peer id of the discovered service.
     *
     * @param peerId peer id which derived by aware.
     */
    public void setPeerId(int peerId) {
        mPeerId = peerId;
    }

    /**
     * set selfServiceInfo of this config, and it is a optional param.
     *
     * @param info self service info.
     */
    public void setServiceInfo(byte[] info) {
        mServiceInfo = info;
    }

    @Override
    public String toString() {
        // Only the service-info length is logged, while filter contents are rendered in full.
        return "AwareDiscoveryConfig{"
                + "mServiceName='" + mServiceName + '\''
                + ", mAwareType=" + mAwareType
                + ", mServiceInfoSize=" + ((mServiceInfo == null) ? "0" : mServiceInfo.length)
                + ", mFilters=" + filtersToString()
                + ", mDiscoveryMode=" + mDiscoveryMode
                + ", mIsOpportunistic=" + mIsOpportunistic
                + ", mDiscoveryTimeout=" + mDiscoveryTimeout
                + ", mPeerId=" + mPeerId
                + ", mInterfaceName='" + mInterfaceName + '\''
                + '}';
    }

    /**
     * The builder used by AwareDiscoveryConfig.
     */
    public static class Builder {
        private String mServiceName;
        private int mAwareType;
        private byte[] mServiceInfo;
        private ArrayList<byte[]> mFilters;
        private int mDiscoveryMode;
        private boolean mIsOpportunistic;
        private int mPeerId;
        /**
         * 20 * 1000 = 20000, the same upper bound that setDiscoveryTimeout accepts.
         */
        private int mDiscoveryTimeout = 20 * 1000;

        /**
         * returns an AwareDiscoveryConfig constructed from the builder.
         *
         * @return aware discovery config of the builder.
         */
        public AwareDiscoveryConfig build() {
            return new AwareDiscoveryConfig(this);
        }

        /**
         * set AwareType of config being built.
         *
         * @param awareType 0 for publish, 1 for subscribe
         * @return This object, for chaining.
         */
        public Builder setAwareType(int awareType) {
            mAwareType = awareType;
            return this;
        }

        /**
         * set discover mode of config being built.
         *
         * @param discoveryMode
         *   PUBLISH_TYPE_UNSOLICITED / PUBLISH_TYPE_SOLICITED
         *   SUBSCRIBE_TYPE_ACTIVE / SUBSCRIBE_TYPE_PASSIVE
         * @return This object, for chaining.
         */
        public Builder setDiscoveryMode(int discoveryMode) {
            mDiscoveryMode = discoveryMode;
            return this;
        }

        /**
         * set discover timeout period, between 0 and 20000.
         */
        public Builder setDiscoveryTimeout(int timeout) {
            // Both ends are inclusive: 0 and 20000 pass, while -1 and 20001 throw.
            if (timeout < 0 || timeout > 20 * 1000) {
                throw new IllegalArgumentException(
                        "connectTimeout should between 0 and 20000, but now timeout " + timeout);
            }
            mDiscoveryTimeout = timeout;
            return this;
        }

        /**
         * <pre>
         * set matchFilters of config being built.
         * ==> When using publish, use this filter to design which subscribers to respond to. Similarly,
         *     when used in subscription, choose which publish the matching request is configured to.
         * <==
         * </pre>
         *
         * @return This object, for chaining.
         */
        public Builder setFilters(ArrayList<byte[]> filters) {
            // Stores the caller's list without copying it, and build() passes that same list on.
            mFilters = filters;
            return this;
        }

        /**
         * set isOpportunistic of config being built.
         *
         * @return This object, for chaining.
         */
        public Builder setIsOpportunistic(boolean isOpportunistic) {
            mIsOpportunistic = isOpportunistic;
            return this;
        }

        /**
         * set peerId of config being built.
         *
         * @return This object, for chaining.
         */
        public Builder setPeerId(int peerId) {
            mPeerId = peerId;
            return this;
        }

        /**
         * set serviceInfo of config being built.
         *
         * @return This object, for chaining.
         */
        public Builder setServiceInfo(byte[] info) {
            mServiceInfo = info;
            return this;
        }

        /**
         * <pre>
         * set serviceName of config being built.
         * ==> Each individual publish/subscribe is to provide a string of Service Name to define the service.
         *     Subscribers only match the publish service name exactly.
         * <==
         * </pre>
         *
         * @return This object, for chaining.
         */
        public Builder setServiceName(String serviceName) {
            // TextUtils.isEmpty covers both null and "", so a name set here is never empty.
            if (TextUtils.isEmpty(serviceName)) {
                throw new IllegalArgumentException("serviceName empty");
            }
            mServiceName = serviceName;
            return this;
        }
    }
}
