/*
 * Extended form of ChannelInfo that also carries a user secret key, optional TunnelInfo and a
 * medium type, written inside a versioned, length-prefixed parcel block. writeToParcel passes
 * writeFields to ParcelableUtil.writeToParcel, and writeFields writes localVer first and then
 * every field. The CREATOR reads the block length, then the version, then the fields through the
 * Parcel constructor, which reads TunnelInfo and mediumType only when the version is high enough,
 * and finally moves to the block end. Builder and the static setXxx3 helpers fill instances, while
 * the ChannelInfo constructor and toChannelInfo convert between the two types.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.util.ParcelableUtil;

public class ChannelInfoV2 implements Parcelable {
    /**
     * Version written at the head of every block. verAddTunnelInfo and verAddMediumType are the
     * lowest versions that carry those fields, so a new trailing field goes with a new constant
     * and localVer raised to match it.
     */
    private static final int localVer = 2;
    private static final int verAddTunnelInfo = 1;
    private static final int verAddMediumType = 2;
    private @Nullable TunnelInfo tunnelInfo;
    private int channelId;
    private int peerChannelId;
    private @NonNull String deviceId;
    private @NonNull ServiceName serviceName;
    private int port;
    private int channelRole;
    private boolean isSdkSocket;
    private @Nullable String address;
    private @Nullable String localAddress;
    private @Nullable byte[] transKey;
    private @Nullable byte[] userSecretKey;

    private int mediumType;
    private int deviceType;

    private ChannelInfoV2() {}

    /**
     * Copies the fields of a ChannelInfo, while userSecretKey, tunnelInfo and mediumType stay null
     * or 0. The key array is shared rather than copied, because getTransKey returns the field
     * itself.
     */
    public ChannelInfoV2(ChannelInfo info) {
        channelId = info.getChannelId();
        peerChannelId = info.getPeerChannelId();
        deviceId = info.getDeviceId();
        serviceName = info.getServiceName();
        address = info.getAddress();
        port = info.getPort();
        channelRole = info.getChannelRole();
        isSdkSocket = info.isSdkSocket();
        localAddress = info.getLocalAddress();
        transKey = info.getTransKey();
        deviceType = info.getDeviceType();
    }

    /**
     * ver is the version the writer put at the head of the block; every version carries the fields
     * up to deviceType.
     */
    private ChannelInfoV2(@NonNull Parcel in, int ver) {
        channelId = in.readInt();
        peerChannelId = in.readInt();
        deviceId = in.readString();
        serviceName = in.readParcelable(ServiceName.class.getClassLoader());
        address = in.readString();
        port = in.readInt();
        channelRole = in.readInt();
        isSdkSocket = in.readByte() != 0;
        localAddress = in.readString();
        // Same key layout as ChannelInfo: an explicit length, then a Parcel byte array only when
        // that length is nonzero. Exactly 32 bytes are kept; any other nonzero length is read and
        // dropped, leaving an empty array.
        int transKeyLen = in.readInt();
        if (transKeyLen == 32) {
            transKey = new byte[transKeyLen];
            in.readByteArray(transKey);
        } else {
            if (transKeyLen != 0) {
                // consume and discard a key of unexpected length
                in.createByteArray();
            }
            transKey = new byte[0];
        }
        // The user secret key follows under the identical rule, reusing transKeyLen for its own
        // length.
        transKeyLen = in.readInt();
        if (transKeyLen == 32) {
            userSecretKey = new byte[transKeyLen];
            in.readByteArray(userSecretKey);
        } else {
            if (transKeyLen != 0) {
                // consume and discard a key of unexpected length
                in.createByteArray();
            }
            userSecretKey = new byte[0];
        }
        deviceType = in.readInt();
        // A version-0 block ends at deviceType, so tunnelInfo stays null. A version-1 block has
        // tunnelInfo but no mediumType, which then stays 0.
        if (ver >= verAddTunnelInfo) {
            tunnelInfo = in.readParcelable(TunnelInfo.class.getClassLoader());
        }
        if (ver >= verAddMediumType) {
            mediumType = in.readInt();
        }
    }

    public static void writeFieldsToParcel(ChannelInfoV2 dest, Parcel out, int flags, Parcel saveData, int destF) {
        dest.writeFields(out, flags, saveData, destF);
    }

    /**
     * flags is used for serviceName, while destF, the flags value passed into the writeToParcel
     * lambda, is used for tunnelInfo.
     */
    private void writeFields(@NonNull Parcel out, int flags, Parcel saveData, int destF) {
        // The version must come first, because the CREATOR reads it right after the length and
        // before any field.
        out.writeInt(localVer);
        out.writeInt(channelId);
        out.writeInt(peerChannelId);
        out.writeString(deviceId);
        out.writeParcelable(serviceName, flags);
        out.writeString(address);
        out.writeInt(port);
        out.writeInt(channelRole);
        out.writeByte((byte) (isSdkSocket ? 1 : 0));
        out.writeString(localAddress);
        if (transKey == null || transKey.length == 0) {
            out.writeInt(0);
        } else {
            out.writeInt(transKey.length);
            out.writeByteArray(transKey);
        }
        if (userSecretKey == null || userSecretKey.length == 0) {
            out.writeInt(0);
        } else {
            out.writeInt(userSecretKey.length);
            out.writeByteArray(userSecretKey);
        }
        out.writeInt(deviceType);
        // writeParcelable accepts a null tunnelInfo, and readParcelable on the reading side then
        // returns null.
        out.writeParcelable(tunnelInfo, destF);
        // New fields belong after mediumType. An older reader stops at its last known field, and
        // the CREATOR's jump to the block end skips the rest.
        out.writeInt(mediumType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelableUtil.writeToParcel(dest, flags, (saveData, fl) -> writeFields(dest, flags, saveData, fl));
    }

    public static final Creator<ChannelInfoV2> CREATOR = new Creator<ChannelInfoV2>() {
        @Override
        public ChannelInfoV2 createFromParcel(Parcel in) {
            // Example: with len at position 0, p is 4. A 120-byte block from a writer that
            // appended extra fields is read up to mediumType, and then setDataPosition(124) lands
            // just past those extras.
            int len = in.readInt();
            int p = in.dataPosition();
            int ver = in.readInt();
            ChannelInfoV2 value = new ChannelInfoV2(in, ver);
            // skip to the end of the length-prefixed block
            in.setDataPosition(p + len);
            return value;
        }

        @Override
        public ChannelInfoV2[] newArray(int size) {
            return new ChannelInfoV2[size];
        }
    };

    public @Nullable String getAddress() {
        return address;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getChannelRole() {
        return channelRole;
    }

    public @NonNull String getDeviceId() {
        return deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public @Nullable String getLocalAddress() {
        return localAddress;
    }

    public int getPeerChannelId() {
        return peerChannelId;
    }

    public int getPort() {
        return port;
    }

    public @NonNull ServiceName getServiceName() {
        return serviceName;
    }

    public boolean isSdkSocket() {
        return isSdkSocket;
    }

    public @Nullable byte[] getTransKey() {
        return transKey;
    }

    public @Nullable TunnelInfo getTunnelInfo() {
        return tunnelInfo;
    }

    public @Nullable byte[] getUserSecretKey() {
        return userSecretKey;
    }

    @Override
    public String toString() {
        // Prints no addresses, no keys and no tunnel info.
        return "ChannelInfoV2{" +
                "channelId=" + channelId +
                ", peerChannelId=" + peerChannelId +
                ", deviceId='" + deviceId + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", port=" + port +
                ", channelRole=" + channelRole +
                ", isSdkSocket=" + isSdkSocket +
                ", deviceType=" + deviceType +
                ", mediumType=" + mediumType +
                '}';
    }

    /**
     * Leaves out userSecretKey, tunnelInfo and mediumType. The service name goes through
     * toMergeString and back through ServiceName.parse in the Builder. A null transKey becomes an
     * empty array, and a non-null one is shared with the result.
     */
    public ChannelInfo toChannelInfo() {
        ChannelInfo.Builder builder = new ChannelInfo.Builder();
        builder.setChannelId(channelId)
                .setPeerChannelId(peerChannelId)
                .setDeviceId(deviceId)
                .setServiceName(serviceName.toMergeString())
                .setAddress(address)
                .setPort(port)
                .setChannelRole(channelRole)
                .setIsSdkSocket(isSdkSocket)
                .setLocalAddress(localAddress)
                .setTransKey(transKey)
                .setDeviceType(deviceType);
        return builder.build();
    }

    /**
     * Zeroes the key in place, which also clears any ChannelInfo this object was copied from or
     * converted into, since they share the array. transKey must be non-null.
     */
    public void WipeTransKey() {
        for (int i = 0; i < transKey.length; i++) {
            transKey[i] = 0;
        }
    }

    /**
     * Wraps one ChannelInfoV2 from the private constructor, and build returns that same instance,
     * so later setter calls still change it. Unset fields keep null, 0 or false.
     */
    public static final class Builder {
        private final ChannelInfoV2 info;

        public Builder() {
            info = new ChannelInfoV2();
        }

        public ChannelInfoV2 build() {
            return info;
        }

        public Builder setAddress(@Nullable String address) {
            setAddress3(info, address);
            return this;
        }

        public Builder setChannelId(int channelId) {
            setChannelId3(info, channelId);
            return this;
        }

        public Builder setChannelRole(int channelRole) {
            setChannelRole3(info, channelRole);
            return this;
        }

        public Builder setDeviceId(@NonNull String deviceId) {
            setDeviceId3(info, deviceId);
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            setDeviceType3(info, deviceType);
            return this;
        }
        public Builder setIsSdkSocket(boolean isSdkSocket) {
            setIsSdkSocket3(info, isSdkSocket);
            return this;
        }

        public Builder setLocalAddress(@Nullable String localAddress) {
            setLocalAddress3(info, localAddress);
            return this;
        }

        public Builder setMediumType(int mediumType) {
            setMediumType2(info, mediumType);
            return this;
        }

        public Builder setPeerChannelId(int peerChannelId) {
            setPeerChannelId3(info, peerChannelId);
            return this;
        }

        public Builder setPort(int port) {
            setPort3(info, port);
            return this;
        }

        public Builder setServiceName(@NonNull String name) {
            setServiceName3(info, ServiceName.parse(name));
            return this;
        }

        /**
         * A null key is stored as an empty array, so writeFields sends it as a bare 0.
         */
        public Builder setTransKey(@Nullable byte[] transKey) {
            if (transKey == null) {
                setTransKey3(info, new byte[0]);
            } else {
                setTransKey3(info, transKey);
            }
            return this;
        }

        public Builder setTunnelInfo(TunnelInfo tunnelInfo) {
            setTunnelInfo2(info, tunnelInfo);
            return this;
        }

        /**
         * Same rule for the user secret key: null becomes an empty array, never a null field.
         */
        public Builder setUserSecretKey(@Nullable byte[] userSecretKey) {
            if (userSecretKey == null) {
                setUserSecretKey2(info, new byte[0]);
            } else {
                setUserSecretKey2(info, userSecretKey);
            }
            return this;
        }
    }

    /**
     * These public static setters write fields directly; the Builder setters delegate to them.
     */
    public static void setAddress3(ChannelInfoV2 info, String address) {
        info.address = address;
    }

    public static void setChannelId3(ChannelInfoV2 info, int channelId) {
        info.channelId = channelId;
    }

    public static void setChannelRole3(ChannelInfoV2 info, int channelRole) {
        info.channelRole = channelRole;
    }

    public static void setDeviceId3(ChannelInfoV2 info, String deviceId) {
        info.deviceId = deviceId;
    }

    public static void setDeviceType3(ChannelInfoV2 info, int deviceType) {
        info.deviceType = deviceType;
    }

    public static void setIsSdkSocket3(ChannelInfoV2 info, boolean isSdkSocket) {
        info.isSdkSocket = isSdkSocket;
    }

    public static void setLocalAddress3(ChannelInfoV2 info, String localAddress) {
        info.localAddress = localAddress;
    }

    public static void setMediumType2(ChannelInfoV2 info, int mediumType) {
        info.mediumType = mediumType;
    }

    public static void setPeerChannelId3(ChannelInfoV2 info, int peerChannelId) {
        info.peerChannelId = peerChannelId;
    }

    public static void setPort3(ChannelInfoV2 info, int port) {
        info.port = port;
    }

    public static void setServiceName3(ChannelInfoV2 info, ServiceName serviceName) {
        info.serviceName = serviceName;
    }

    public static void setTransKey3(ChannelInfoV2 info, byte[] transKey) {
        info.transKey = transKey;
    }

    public static void setTunnelInfo2(ChannelInfoV2 info, TunnelInfo tunnelInfo) {
        info.tunnelInfo = tunnelInfo;
    }

    public static void setUserSecretKey2(ChannelInfoV2 info, byte[] userSecretKey) {
        info.userSecretKey = userSecretKey;
    }
}
