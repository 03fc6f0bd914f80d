/*
 * Holds one snapshot of a network link: connection, ownership and TDLS flags, channel, type code,
 * interface name, gateway, IPv4 address, netmask and SSID. Outside code gets instances only from
 * the nested Builder. Each Builder setter forwards to a public static setter that writes one field
 * of a given instance, and the getters read the fields back. The only input checks are null checks
 * on the address and the interface name, so an unset int stays 0, a flag stays false and a string
 * stays null.
 */
package com.xiaomi.continuity.systemmonitor.networkhelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.util.PrivacyUtils;

import java.util.Objects;

public class NetworkDetailInfo {

    /**
     * Flags start false and change only through the static setters or setConnected, so a Builder
     * that never sets them yields a disconnected, non-owner, non-TDLS record.
     */
    private boolean mIsConnected = false;

    private boolean mIsSupportTdls = false;

    private boolean mIsOwner = false;

    /**
     * Channel and network type are plain ints with no range check, and they read as 0 if never
     * set.
     */
    private int mChannel;

    private int mNetworkType;

    /**
     * String fields stay null unless set, so each matching getter may return null.
     */
    private String mIfName;

    private String mGateway;

    private String mIpAddress;

    private String mNetMask;

    private String mSsid;

    public static class Builder {
        /**
         * The Builder creates its one target object up front and every setter writes straight into
         * it. build() can therefore be called any number of times and always returns this same
         * instance, and setters called after build() also change the object already returned.
         */
        private final NetworkDetailInfo mInfo = new NetworkDetailInfo();

        public NetworkDetailInfo build() {
            return mInfo;
        }

        public Builder setAddress(@NonNull String address) {
            // A null address throws NullPointerException before anything is stored, in line with
            // the @NonNull contract; setIfName does the same for the name.
            Objects.requireNonNull(address);
            NetworkDetailInfo.setIpAddress(mInfo, address);
            return this;
        }

        public Builder setChannel(int channel) {
            NetworkDetailInfo.setChannel2(channel, mInfo);
            return this;
        }

        public Builder setConnected(boolean value) {
            NetworkDetailInfo.setConnected2(mInfo, value);
            return this;
        }

        public Builder setGateway(@Nullable String address) {
            // Unlike the address and the interface name, a null gateway is accepted and stored as
            // is.
            NetworkDetailInfo.setGateway2(mInfo, address);
            return this;
        }

        public Builder setIfName(@NonNull String name) {
            Objects.requireNonNull(name);
            NetworkDetailInfo.setIfName2(mInfo, name);
            return this;
        }

        public Builder setIsOwner(boolean value) {
            NetworkDetailInfo.setOwner(mInfo, value);
            return this;
        }

        public Builder setNetMask(@Nullable String netMask) {
            NetworkDetailInfo.setNetMask2(mInfo, netMask);
            return this;
        }

        public Builder setNetworkType(int networkType) {
            NetworkDetailInfo.setNetworkType2(networkType, mInfo);
            return this;
        }

        public Builder setSsid(@Nullable String ssid) {
            NetworkDetailInfo.setSsid2(mInfo, ssid);
            return this;
        }

        public Builder setSupportTdls(boolean value) {
            NetworkDetailInfo.setSupportTdls2(mInfo, value);
            return this;
        }
    }

    /**
     * Because the constructor is private, outside code gets instances only from Builder, though
     * the public static setters can still alter any instance afterwards.
     */
    private NetworkDetailInfo() {
    }

    /**
     * set channel
     *
     * @param channel channel
     * @param info network info
     */
    public static void setChannel2(int channel, NetworkDetailInfo info) {
        // Each static setter writes one field of the passed info directly. The Builder reaches the
        // private fields through these setters, and they work on already built objects too.
        info.mChannel = channel;
    }

    /**
     * set gateway
     *
     * @param info network info
     * @param gateway gateway
     */
    public static void setGateway2(NetworkDetailInfo info, String gateway) {
        info.mGateway = gateway;
    }

    /**
     * set if name
     *
     * @param info network info
     * @param ifName ifName
     */
    public static void setIfName2(NetworkDetailInfo info, String ifName) {
        info.mIfName = ifName;
    }

    /**
     * set ip address
     *
     * @param info network info
     * @param ipAddress ipAddress
     */
    public static void setIpAddress(NetworkDetailInfo info, String ipAddress) {
        info.mIpAddress = ipAddress;
    }

    /**
     * set is connected
     *
     * @param info network info
     * @param isConnected isConnected
     */
    public static void setConnected2(NetworkDetailInfo info, boolean isConnected) {
        info.mIsConnected = isConnected;
    }

    public static void setOwner(NetworkDetailInfo info, boolean isOwner) {
        info.mIsOwner = isOwner;
    }

    public static void setSupportTdls2(NetworkDetailInfo info, boolean isSupportTdls) {
        info.mIsSupportTdls = isSupportTdls;
    }

    public static void setNetMask2(NetworkDetailInfo info, String netMask) {
        info.mNetMask = netMask;
    }

    public static void setNetworkType2(int networkType, NetworkDetailInfo info) {
        info.mNetworkType = networkType;
    }

    public static void setSsid2(NetworkDetailInfo info, String ssid) {
        info.mSsid = ssid;
    }

    /**
     * Whether the network is marked as connected
     *
     * @return true: network connected
     */
    public boolean IsConnected() {
        return mIsConnected;
    }

    /**
     * Whether this device owns the network.
     *
     * @return if the device is owner.
     */
    public boolean IsOwner() {
        return mIsOwner;
    }

    /**
     * Support TDLS
     *
     * @return if the device is support TDLS.
     */
    public boolean IsSupportTdls() {
        return mIsSupportTdls;
    }

    public int getChannel() {
        return mChannel;
    }

    @Nullable
    public String getGateway() {
        return mGateway;
    }

    @Nullable
    public String getIfName() {
        return mIfName;
    }

    @Nullable
    public String getIpAddress() {
        return mIpAddress;
    }

    @Nullable
    public String getNetMask() {
        return mNetMask;
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    @Nullable
    public String getSsid() {
        return mSsid;
    }

    /**
     * set network used or not
     *
     * @param connected is connected
     */
    public void setConnected(boolean connected) {
        // Instance counterpart of setConnected2, so a holder can flip the connected flag on an
        // existing record without a Builder.
        mIsConnected = connected;
    }

    @Override
    @NonNull
    public String toString() {
        // Channel and owner flag are left out of this text. The interface name is printed as is,
        // while the IP address, gateway, netmask and SSID go through PrivacyUtils helpers first.
        return "NetworkDetailInfo{mIsConnected=" + mIsConnected + ", mIsSupportTdls="
                + mIsSupportTdls + ", mNetworkType=" + mNetworkType + ", mIpAddress="
                + PrivacyUtils.encryptIpAddr(mIpAddress) + ", mIfName=" + mIfName
                + ", mGateway=" + PrivacyUtils.encryptIpAddr(mGateway)
                + ", mNetmask=" + PrivacyUtils.encryptIpAddr(mNetMask)
                + ", mSsid=" + PrivacyUtils.encryptPwdOrSsid(mSsid) + "}";
    }
}
