/*
 * Describes a tunnel: a protocol and a role, each an int drawn from the TunnelProto and TunnelRole
 * constants, plus source, proxy and destination addresses and proxy and destination ports.
 * Instances come from the Builder, which fills a zeroed instance through the static setter
 * helpers, or from the full constructor. writeToParcel hands the object to DiscoveryOptionsWriter
 * with kind 0, which calls writeFields. CREATOR reads the block back in the same field order
 * through the private parcel constructor.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.util.ParcelableUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TunnelInfo implements Parcelable {
    private static final String TAG = "TunnelInfo";
    private String destinationAddress;
    private int destinativePort;
    private String proxyAddress;
    private int proxyPort;
    private String sourceAddress;
    private int tunnelProto;
    private int tunnelRole;

    /**
     * These are source-retained constants only; nothing at runtime checks that the int fields hold
     * one of these values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TunnelProto {
        public static final int TCP = 1;
        public static final int UDP = 2;
        public static final int UNKNOWN = 0;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TunnelRole {
        public static final int PROXY = 1;
        public static final int STUB = 2;
        public static final int UNKNOWN = 0;
    }

    /**
     * These static setters are what Builder calls for each field; they assign without range or
     * null checks.
     */
    public static void setTunnelProto2(TunnelInfo tunnelInfo, int tunnelProto) {
        tunnelInfo.tunnelProto = tunnelProto;
    }

    public static void setTunnelRole2(TunnelInfo tunnelInfo, int tunnelRole) {
        tunnelInfo.tunnelRole = tunnelRole;
    }

    public static void setSourceAddress2(TunnelInfo tunnelInfo, String sourceAddress) {
        tunnelInfo.sourceAddress = sourceAddress;
    }

    public static void setProxyAddress2(TunnelInfo tunnelInfo, String proxyAddress) {
        tunnelInfo.proxyAddress = proxyAddress;
    }

    public static void setDestinationAddress2(TunnelInfo tunnelInfo, String destinationAddress) {
        tunnelInfo.destinationAddress = destinationAddress;
    }

    public static void setProxyPort2(TunnelInfo tunnelInfo, int proxyPort) {
        tunnelInfo.proxyPort = proxyPort;
    }

    public static void setDestinativePort2(TunnelInfo tunnelInfo, int destinativePort) {
        tunnelInfo.destinativePort = destinativePort;
    }

    public static final class Builder {
        /**
         * Starts from the all-zero, all-null state of the private no-arg constructor.
         */
        private final TunnelInfo info = new TunnelInfo(0);

        public TunnelInfo build() {
            // Returns the same instance on every call, so setter calls made after build change
            // objects already handed out.
            return this.info;
        }

        public Builder setDestinationAddress(@Nullable String destinationAddress) {
            TunnelInfo.setDestinationAddress2(this.info, destinationAddress);
            return this;
        }

        public Builder setDestinativePort(int destinativePort) {
            TunnelInfo.setDestinativePort2(this.info, destinativePort);
            return this;
        }

        public Builder setProxyAddress(@NonNull String proxyAddress) {
            TunnelInfo.setProxyAddress2(this.info, proxyAddress);
            return this;
        }

        public Builder setProxyPort(int proxyPort) {
            TunnelInfo.setProxyPort2(this.info, proxyPort);
            return this;
        }

        public Builder setSourceAddress(@NonNull String sourceAddress) {
            TunnelInfo.setSourceAddress2(this.info, sourceAddress);
            return this;
        }

        /**
         * Private, so callers outside this class cannot set the protocol through the builder, and
         * built objects keep protocol 0 unless the full constructor is used instead.
         */
        private Builder setTunnelProto(int tunnelProto) {
            TunnelInfo.setTunnelProto2(this.info, tunnelProto);
            return this;
        }

        public Builder setTunnelRole(int tunnelRole) {
            TunnelInfo.setTunnelRole2(this.info, tunnelRole);
            return this;
        }
    }

    private String toRoleStr() {
        int tunnelRole = this.tunnelRole;
        // Maps 1 to proxy, 2 to stub, and any other value, for example 0 or 5, to unknown.
        return tunnelRole != 1 ? tunnelRole != 2 ? "unknown" : "stub" : "proxy";
    }

    public int describeContents() {
        return 0;
    }

    public String getDestinationAddress() {
        return this.destinationAddress;
    }

    public int getDestinativePort() {
        return this.destinativePort;
    }

    public String getProxyAddress() {
        return this.proxyAddress;
    }

    public int getProxyPort() {
        return this.proxyPort;
    }

    public String getSourceAddress() {
        return this.sourceAddress;
    }

    public int getTunnelProto() {
        return this.tunnelProto;
    }

    public int getTunnelRole() {
        return this.tunnelRole;
    }

    /**
     * Omits protocol and addresses. With role 1, proxy port 8080 and destination port 9000, it
     * yields role:proxy, port:(proxy:8080, stub:9000).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("role:");
        sb.append(toRoleStr());
        sb.append(", port:");
        sb.append("(proxy:");
        sb.append(this.proxyPort);
        sb.append(", stub:");
        return sb.append(this.destinativePort).append(")").toString();
    }

    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The writer's parcel slot is this same parcel, which writeFields writes into.
        ParcelableUtil.writeToParcel(parcel, flags, new DiscoveryOptionsWriter(parcel, this, 0));
    }

    // Public entry points to the private constructors; the extra int is ignored.
    public TunnelInfo(int ignored) {
        this();
    }

    public TunnelInfo(Parcel parcel, int version, int ignored) {
        this(parcel, version);
    }

    /**
     * All numeric fields start at 0, which is UNKNOWN for both protocol and role.
     */
    private TunnelInfo() {
        this.tunnelProto = 0;
        this.tunnelRole = 0;
        this.sourceAddress = null;
        this.proxyAddress = null;
        this.destinationAddress = null;
        this.proxyPort = 0;
        this.destinativePort = 0;
    }

    /**
     * Field order must stay in step with writeFields after its version int, which arrives as version and
     * is ignored. Null strings come back as null.
     */
    private TunnelInfo(Parcel parcel, int version) {
        this.tunnelProto = parcel.readInt();
        this.tunnelRole = parcel.readInt();
        this.sourceAddress = parcel.readString();
        this.proxyAddress = parcel.readString();
        this.destinationAddress = parcel.readString();
        this.proxyPort = parcel.readInt();
        this.destinativePort = parcel.readInt();
    }

    /**
     * The only way from outside the class to set the protocol; values are stored as given.
     */
    public TunnelInfo(int tunnelProto, int tunnelRole, String sourceAddress, String proxyAddress, String destinationAddress, int proxyPort, int destinativePort) {
        this.tunnelProto = tunnelProto;
        this.tunnelRole = tunnelRole;
        this.sourceAddress = sourceAddress;
        this.proxyAddress = proxyAddress;
        this.destinationAddress = destinationAddress;
        this.proxyPort = proxyPort;
        this.destinativePort = destinativePort;
    }

    /**
     * The leading 0 is the version int that CREATOR reads before calling the parcel constructor;
     * dest and flags are not written to.
     */
    public static void writeFields(TunnelInfo tunnelInfo, Parcel parcel, Parcel dest, int flags) {
        parcel.writeInt(0);
        parcel.writeInt(tunnelInfo.tunnelProto);
        parcel.writeInt(tunnelInfo.tunnelRole);
        parcel.writeString(tunnelInfo.sourceAddress);
        parcel.writeString(tunnelInfo.proxyAddress);
        parcel.writeString(tunnelInfo.destinationAddress);
        parcel.writeInt(tunnelInfo.proxyPort);
        parcel.writeInt(tunnelInfo.destinativePort);
    }

    /**
     * Holds 0, the same value writeFields writes as the version.
     */
    private static final int localVer = 0;
    public static final Parcelable.Creator<TunnelInfo> CREATOR = new Parcelable.Creator<TunnelInfo>() {
        @Override // android.os.Parcelable.Creator
        public TunnelInfo createFromParcel(Parcel parcel) {
            // blockLength is taken to count from the position just after it, so position plus
            // length marks where the next value begins.
            int blockLength = parcel.readInt();
            int dataPosition = parcel.dataPosition();
            int version = parcel.readInt();
            TunnelInfo tunnelInfo = new TunnelInfo(parcel, version, 0);
            // Moving to the block end skips any trailing bytes the constructor did not read. For
            // example, position 200 and length 48 leave the parcel at 248.
            parcel.setDataPosition(dataPosition + blockLength);
            return tunnelInfo;
        }

        @Override // android.os.Parcelable.Creator
        public TunnelInfo[] newArray(int size) {
            return new TunnelInfo[size];
        }
    };
}
