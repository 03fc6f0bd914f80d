/*
 * Holds the parameters and results of one Wi-Fi Aware data connection. Fixed settings come from
 * the Builder: native handle, service name, publish type, band, PSK, peer-handle flag, timeout and
 * peer id. Values filled in after build, through setters, are IPs, interface name, remote client
 * IPs, port, network id and channel info. hashCode depends only on the native handle. toString
 * masks the PSK and all IP addresses through PrivacyUtils.
 */
package com.ixleria.wifi.aware;

import android.net.wifi.aware.WifiAwareChannelInfo;

import androidx.annotation.RequiresApi;

import com.xiaomi.continuity.util.PrivacyUtils;

import text.StringFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;


public class AwareConnConfig {
    /**
     * isAwarePublish treats 0 as publish; any other value reads as not publish.
     */
    private final int mAwareType;

    private final boolean mAnyBand;

    private final String mPskPassphrase;

    /**
     * Stored as an int; isAssignPeerHandle is true only for exactly 1, so 2 or -1 read as false.
     */
    private final int mIsAssignPeerHandle;

    /**
     * Defaults to 20000 in the Builder, and setConnectTimeout keeps it within 0..20000.
     */
    private final int mConnectTimeout;

    private final int mPeerId;

    /**
     * Not final, unlike most settings: setNetworkId may replace the built value later.
     */
    private int mNetworkId;

    /**
     * The only input to hashCode; toString prints it in hex.
     */
    private final long mNativeHandle;

    private String mLocalIp;

    private String mRemoteIp;

    private final String mServiceName;

    private String mInterfaceName;

    /**
     * Starts empty. setRemoteClientIpSet stores the caller's set itself, so later changes the
     * caller makes to that set show up here.
     */
    private Set<String> mRemoteClientIpSet = new HashSet<>();

    private int mPort;

    /**
     * setChannelInfos appends to this list and nothing clears it, so two calls keep both lists.
     * toString prints only the count.
     */
    private final ArrayList<ChannelInfo> mChannelInfos = new ArrayList<>();

    /**
     * IPs, interface name, port and channel info are not set here; they stay null, zero or empty
     * until their setters run.
     */
    public AwareConnConfig(Builder builder) {
        this.mNativeHandle = Builder.getNativeHandle(builder);
        this.mServiceName = Builder.getServiceName2(builder);
        this.mAwareType = Builder.getAwareType(builder);
        this.mAnyBand = Builder.isAnyBand2(builder);
        this.mPskPassphrase = Builder.getPskPassphrase2(builder);
        this.mIsAssignPeerHandle = Builder.getIsAssignPeerHandle(builder);
        this.mConnectTimeout = Builder.getConnectTimeout2(builder);
        this.mNetworkId = Builder.getNetworkId2(builder);
        this.mPeerId = Builder.getPeerId2(builder);
    }

    /**
     * Each masked IP is followed by ", ", so two entries print as [a, b, ] and an empty set prints
     * [].
     */
    private String remoteClientIpSetToString() {
        StringBuilder sb = new StringBuilder("[");
        for (String ip : this.mRemoteClientIpSet) {
            sb.append(PrivacyUtils.encryptIpAddr(ip));
            sb.append(", ");
        }
        sb.append("]");
        return sb.toString();
    }

    public int getConnectTimeout() {
        return this.mConnectTimeout;
    }

    public String getLocalIp() {
        return this.mLocalIp;
    }

    public int getNetworkId() {
        return this.mNetworkId;
    }

    public int getPeerId() {
        return this.mPeerId;
    }

    public String getPskPassphrase() {
        return this.mPskPassphrase;
    }

    public String getRemoteIp() {
        return this.mRemoteIp;
    }

    public String getServiceName() {
        return this.mServiceName;
    }

    @Override
    public int hashCode() {
        // Objects.hash over one value gives 31 + Long.hashCode(handle); for example, handle 5
        // yields 36.
        return Objects.hash(Long.valueOf(this.mNativeHandle));
    }

    public boolean isAnyBand() {
        return this.mAnyBand;
    }

    public boolean isAssignPeerHandle() {
        return this.mIsAssignPeerHandle == 1;
    }

    public boolean isAwarePublish() {
        return this.mAwareType == 0;
    }

    /**
     * The WifiAwareChannelInfo getters need API 33. Each entry's frequency, bandwidth and spatial
     * stream count is copied into a new ChannelInfo.
     */
    @RequiresApi(api = 33)
    public void setChannelInfos(List<WifiAwareChannelInfo> channelList) {
        for (WifiAwareChannelInfo wifiAwareChannelInfo : channelList) {
            this.mChannelInfos.add(new ChannelInfo(wifiAwareChannelInfo.getChannelFrequencyMhz(), wifiAwareChannelInfo.getChannelBandwidth(), wifiAwareChannelInfo.getSpatialStreamCount()));
        }
    }

    public void setInterfaceName(String mInterfaceName) {
        this.mInterfaceName = mInterfaceName;
    }

    public void setLocalIp(String mLocalIp) {
        this.mLocalIp = mLocalIp;
    }

    public void setNetworkId(int mNetworkId) {
        this.mNetworkId = mNetworkId;
    }

    public void setPort(int mPort) {
        this.mPort = mPort;
    }

    public void setRemoteClientIpSet(Set<String> set) {
        this.mRemoteClientIpSet = set;
    }

    public void setRemoteIp(String remoteIp) {
        this.mRemoteIp = remoteIp;
    }

    @Override
    public String toString() {
        // The handle is printed in hex, so 255 prints as 0xff. The service and interface names
        // print unmasked, and StringFormatter.closeWithPort appends the port and the closing
        // brace.
        StringBuilder sb = new StringBuilder("AwareConnConfig{mNativeHandle=0x");
        sb.append(Long.toHexString(this.mNativeHandle));
        sb.append(", mServiceName=");
        sb.append(this.mServiceName);
        sb.append(", mAwareType=");
        sb.append(this.mAwareType);
        sb.append(", mAnyBand=");
        sb.append(this.mAnyBand);
        sb.append(", mPskPassphrase='");
        sb.append(PrivacyUtils.encryptPwdOrSsid(this.mPskPassphrase));
        sb.append("', mIsAssignPeerHandle=");
        sb.append(this.mIsAssignPeerHandle);
        sb.append(", mConnectTimeout=");
        sb.append(this.mConnectTimeout);
        sb.append(", mPeerId=");
        sb.append(this.mPeerId);
        sb.append(", mLocalIp='");
        sb.append(PrivacyUtils.encryptIpAddr(this.mLocalIp));
        sb.append("', mRemoteIp='");
        sb.append(PrivacyUtils.encryptIpAddr(this.mRemoteIp));
        sb.append("', mRemoteClientIpSet=");
        sb.append(remoteClientIpSetToString());
        sb.append(", mInterfaceName='");
        sb.append(this.mInterfaceName);
        sb.append("', mChannelInfos=");
        sb.append(this.mChannelInfos.size());
        sb.append(", mNetworkId=");
        sb.append(this.mNetworkId);
        sb.append(", mPort=");
        return StringFormatter.closeWithPort(sb, this.mPort, '}');
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing config. Its
     * fields have no getters here.
     */
    public class ChannelInfo {

        int mChannelFreq;

        int mChannelBandwidth;

        int mNumSpatialStreams;

        public ChannelInfo(int channelFreq, int channelBandwidth, int numSpatialStreams) {
            this.mChannelFreq = channelFreq;
            this.mChannelBandwidth = channelBandwidth;
            this.mNumSpatialStreams = numSpatialStreams;
        }
    }

    /**
     * All fields except the connect timeout start at Java defaults. The timeout starts at 20000,
     * the same as the upper bound setConnectTimeout allows.
     */
    public static class Builder {
        private int mAwareType;

        private boolean mAnyBand;

        private String mPskPassphrase;

        private int mIsAssignPeerHandle;

        private int mConnectTimeout = 20000;

        private long mNativeHandle;

        private String mServiceName;

        private int mPeerId;

        private int mNetworkId;

        public static boolean isAnyBand2(Builder builder) {
            return builder.mAnyBand;
        }

        public static int getAwareType(Builder builder) {
            return builder.mAwareType;
        }

        public static int getConnectTimeout2(Builder builder) {
            return builder.mConnectTimeout;
        }

        public static int getIsAssignPeerHandle(Builder builder) {
            return builder.mIsAssignPeerHandle;
        }

        public static long getNativeHandle(Builder builder) {
            return builder.mNativeHandle;
        }

        public static int getNetworkId2(Builder builder) {
            return builder.mNetworkId;
        }

        public static int getPeerId2(Builder builder) {
            return builder.mPeerId;
        }

        public static String getPskPassphrase2(Builder builder) {
            return builder.mPskPassphrase;
        }

        public static String getServiceName2(Builder builder) {
            return builder.mServiceName;
        }

        public AwareConnConfig build() {
            return new AwareConnConfig(this);
        }

        public Builder setAnyBand(boolean anyBand) {
            this.mAnyBand = anyBand;
            return this;
        }

        public Builder setAwareType(int awareType) {
            this.mAwareType = awareType;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            // Both bounds are inclusive: 0 and 20000 are accepted. Values such as -1 or 20001
            // throw IllegalArgumentException and keep the earlier value.
            if (connectTimeout >= 0 && connectTimeout <= 20000) {
                this.mConnectTimeout = connectTimeout;
                return this;
            }
            throw new IllegalArgumentException(StringFormatter.format(connectTimeout, "connectTimeout should between 0 and 20000, but now timeout "));
        }

        public Builder setIsAssignPeerHandle(int isAssignPeerHandle) {
            this.mIsAssignPeerHandle = isAssignPeerHandle;
            return this;
        }

        public Builder setNativeHandle(long nativeHandle) {
            this.mNativeHandle = nativeHandle;
            return this;
        }

        public Builder setNetworkId(int networkId) {
            this.mNetworkId = networkId;
            return this;
        }

        public Builder setPeerId(int peerId) {
            this.mPeerId = peerId;
            return this;
        }

        public Builder setPskPassphrase(String pskPassphrase) {
            this.mPskPassphrase = pskPassphrase;
            return this;
        }

        public Builder setServiceName(String serviceName) {
            this.mServiceName = serviceName;
            return this;
        }
    }
}
