package com.xiaomi.continuity.channel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.util.ParcelableUtil;

/**
 * Channel configurations for channel creation requests.
 */
public class ClientChannelOptionsV2 implements Parcelable {
    /** Local version */
    private static final int localVer = 0;

    /**
     * The leading int is read as the byte length of the body that follows it. The reader jumps
     * past that length, so trailing fields from a newer writer are skipped.
     */
    public static final Creator<ClientChannelOptionsV2> CREATOR = new Creator<ClientChannelOptionsV2>() {
        @Override
        public ClientChannelOptionsV2 createFromParcel(Parcel in) {
            final int sizePos = in.readInt();
            final int startPos = in.dataPosition();
            final int ver = in.readInt();
            // The version is passed on, but the parcel constructor reads the same fields whatever
            // its value.
            final ClientChannelOptionsV2 value = new ClientChannelOptionsV2(in, ver);
            // This jump is needed even when the constructor read fewer bytes than were written. It
            // leaves the parcel positioned at the data after this object.
            in.setDataPosition(startPos + sizePos);
            return value;
        }

        @Override
        public ClientChannelOptionsV2[] newArray(int size) {
            return new ClientChannelOptionsV2[size];
        }
    };

    private int connectMediumType;
    private int trustLevel;
    private int timeout;
    private int protocolType;
    private int mExFlag;
    @Nullable
    private String userData;
    private Bundle optionalValues;
    @Nullable
    private String packageName;

    /**
     * Constructor.
     */
    public ClientChannelOptionsV2() {
    }

    /**
     * ClientChannelOptions to ClientChannelOptionsV2.
     * @param options ClientChannelOptions.
     */
    public ClientChannelOptionsV2(ClientChannelOptions options) {
        connectMediumType = options.getConnectMediumType();
        trustLevel = options.getTrustLevel();
        timeout = options.getTimeout();
        protocolType = options.getProtocolType();
        // ClientChannelOptions supplies only the four base fields. The V2-only fields start empty.
        mExFlag = 0;
        userData = null;
        optionalValues = null;
        packageName = null;
    }

    /**
     * Copy a ClientChannelOptionsV2.
     * @param options Another ClientChannelOptionsV2.
     */
    public ClientChannelOptionsV2(ClientChannelOptionsV2 options) {
        connectMediumType = options.getConnectMediumType();
        trustLevel = options.getTrustLevel();
        timeout = options.getTimeout();
        protocolType = options.getProtocolType();
        mExFlag = options.getExFlag();
        userData = options.getUserData();
        // Optional values are carried over as a separate bundle, including any TCP tunnel profile.
        optionalValues = options.optionalValues != null ? new Bundle(options.optionalValues) : null;
        packageName = options.getPackageName();
    }

    /**
     * Deserialize a ClientChannelOptionsV2.
     * @param in Parcel.
     * @param ver Version of this ClientChannelOptionsV2.
     */
    public ClientChannelOptionsV2(Parcel in, int ver) {
        // The read order must match writeToParcel after the version int: four ints, then the user
        // data string, then the bundle.
        connectMediumType = in.readInt();
        trustLevel = in.readInt();
        timeout = in.readInt();
        protocolType = in.readInt();
        userData = in.readString();
        optionalValues = in.readBundle();
        // The ex flag and package name are never written to the parcel, so after unparceling they
        // are always 0 and null.
        mExFlag = 0;
        packageName = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Only the version, the four ints, user data and optional values are written. The ex flag
        // and package name do not cross the parcel.
        ParcelableUtil.writeToParcel(dest, flags, (out, outFlags) -> {
            dest.writeInt(localVer);
            dest.writeInt(connectMediumType);
            dest.writeInt(trustLevel);
            dest.writeInt(timeout);
            dest.writeInt(protocolType);
            dest.writeString(userData);
            dest.writeBundle(optionalValues);
        });
    }

    /**
     * Get connect medium type.
     * @return Connect medium type.
     */
    public int getConnectMediumType() {
        return connectMediumType;
    }

    /**
     * Get extended flag.
     * @return mExFlag
     */
    public int getExFlag() {
        return mExFlag;
    }

    /**
     * Get optional values.
     * @return Optional values.
     */
    @NonNull
    public Bundle getOptionalValues() {
        // The bundle is created on first use, so this never returns null. Callers that change it
        // change this object's options.
        if (optionalValues == null) {
            optionalValues = new Bundle();
        }
        return optionalValues;
    }

    /**
     * Get package name.
     * @return Package name.
     */
    @Nullable
    public String getPackageName() {
        return packageName;
    }

    /**
     * Get protocol type.
     * @return Protocol type.
     */
    public int getProtocolType() {
        return protocolType;
    }

    /**
     * Get TCP tunnel profile.
     * @return TCP tunnel profile.
     */
    @Nullable
    public TcpTunnelProfile getTcpTunnelProfile() {
        // The profile is built from the bundle as it stands, which may still be null. Null is
        // returned unless the profile reports itself valid.
        final TcpTunnelProfile profile = new TcpTunnelProfile(optionalValues);
        return !profile.IsValid() ? null : profile;
    }

    /**
     * Get timeout.
     * @return Timeout.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Get trust level.
     * @return Trust level.
     */
    public int getTrustLevel() {
        return trustLevel;
    }

    /**
     * Get user data.
     * @return User data.
     */
    @Nullable
    public String getUserData() {
        return userData;
    }

    /**
     * Set connect medium type.
     * @param connectMediumType Connect medium type.
     * @return This ClientChannelOptionsV2.
     */
    public ClientChannelOptionsV2 setConnectMediumType(int connectMediumType) {
        this.connectMediumType = connectMediumType;
        return this;
    }

    /**
     * Set extended flag.
     * @param exFlag ex flag.
     */
    public void setExFlag(int exFlag) {
        mExFlag = exFlag;
    }

    /**
     * Set optional values.
     * @param optionalValues Optional values.
     * @return This ClientChannelOptionsV2.
     */
    @Deprecated
    public ClientChannelOptionsV2 setOptionalValues(Bundle optionalValues) {
        this.optionalValues = optionalValues;
        return this;
    }

    /**
     * Set package name.
     * @param packageName Package name.
     * @return This ClientChannelOptionsV2.
     */
    public ClientChannelOptionsV2 setPackageName(@Nullable String packageName) {
        this.packageName = packageName;
        return this;
    }

    /**
     * Set protocol type.
     * @param protocolType Protocol type.
     * @return This ClientChannelOptionsV2.
     */
    public ClientChannelOptionsV2 setProtocolType(int protocolType) {
        this.protocolType = protocolType;
        return this;
    }

    /**
     * Set TCP tunnel profile.
     * @param tcpProf TCP tunnel profile. If set to null, this option will be dismissed.
     * @return This ClientChannelOptionsV2.
     */
    public ClientChannelOptionsV2 setTcpTunnelProfile(@Nullable TcpTunnelProfile tcpProf) {
        // Both branches go through getOptionalValues, so even removing the profile leaves a
        // non-null bundle behind.
        if (tcpProf != null) {
            tcpProf.attachTo(getOptionalValues());
        } else {
            getOptionalValues().remove("CHANNEL_OPTIONAL_TCP_TUNNEL_PROFILE");
        }
        return this;
    }

    /**
     * Set timeout.
     * @param timeout Timeout.
     * @return This ClientChannelOptionsV2.
     */
    public ClientChannelOptionsV2 setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Set trust level.
     * @param trustLevel Trust level.
     * @return This ClientChannelOptionsV2.
     */
    public ClientChannelOptionsV2 setTrustLevel(int trustLevel) {
        this.trustLevel = trustLevel;
        return this;
    }

    /**
     * Set user data.
     * @param userData User data.
     * @return This ClientChannelOptionsV2.
     */
    public ClientChannelOptionsV2 setUserData(@Nullable String userData) {
        this.userData = userData;
        return this;
    }

    /**
     * Convert ClientChannelOptionsV2 to ClientChannelOptions
     * @return ClientChannelOptions
     */
    public ClientChannelOptions toClientChannelOptions() {
        // Only the four base fields survive. The ex flag, user data, optional values and package
        // name are dropped.
        ClientChannelOptions clientChannelOptions = new ClientChannelOptions();
        clientChannelOptions.setConnectMediumType(connectMediumType);
        clientChannelOptions.setTrustLevel(trustLevel);
        clientChannelOptions.setTimeout(timeout);
        clientChannelOptions.setProtocolType(protocolType);
        return clientChannelOptions;
    }

    @NonNull
    @Override
    public String toString() {
        // Optional values are shown only as their entry count, not their contents.
        return "ChannelOptions{" +
                "connectMediumType=" + connectMediumType +
                ", trustLevel=" + trustLevel +
                ", timeout=" + timeout +
                ", protocolType=" + protocolType +
                (userData != null ? ", userData=" + userData : "") +
                (optionalValues != null ? ", optionalValues=" + optionalValues.size() : "") +
                (packageName != null ? ", packageName=" + packageName : "") +
                '}';
    }
}
