/*
 * Describes one channel: the ids on both ends, the peer device, the service, the addresses, port,
 * role and an optional 32-byte key. It moves through a Parcel field by field, with no length
 * prefix or version. Instances come from the Parcel constructor or from Builder, which fills an
 * empty object through the public static setXxx2 helpers; ChannelInfoV2 converts to and from this
 * type. writeToParcel and the Parcel constructor must keep the same order, with the key sent as an
 * explicit length followed by a Parcel byte array.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.ServiceName;

public class ChannelInfo implements Parcelable {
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
    private int deviceType;

    private ChannelInfo() {}

    private ChannelInfo(@NonNull Parcel in) {
        channelId = in.readInt();
        peerChannelId = in.readInt();
        deviceId = in.readString();
        serviceName = in.readParcelable(ServiceName.class.getClassLoader());
        address = in.readString();
        port = in.readInt();
        channelRole = in.readInt();
        isSdkSocket = in.readByte() != 0;
        localAddress = in.readString();
        // The key arrives as an explicit int length and then, only when that length is nonzero, a
        // byte array that carries its own Parcel length prefix.
        int transKeyLen = in.readInt();
        // Only a length of exactly 32 is kept, and readByteArray fills the preallocated 32-byte
        // array. For example, a sender with a 16-byte key writes 16, the else branch consumes
        // those bytes, and transKey ends up as an empty array.
        if (transKeyLen == 32) {
            transKey = new byte[transKeyLen];
            in.readByteArray(transKey);
        } else {
            // Zero means writeToParcel wrote no array, so nothing may be read here; reading one
            // anyway would consume whatever data follows this object in the parcel.
            if (transKeyLen != 0) {
                // consume and discard a key of unexpected length
                in.createByteArray();
            }
            transKey = new byte[0];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(channelId);
        dest.writeInt(peerChannelId);
        dest.writeString(deviceId);
        dest.writeParcelable(serviceName, flags);
        dest.writeString(address);
        dest.writeInt(port);
        dest.writeInt(channelRole);
        dest.writeByte((byte) (isSdkSocket ? 1 : 0));
        dest.writeString(localAddress);
        // Null and empty keys both go out as a bare 0, so the reader gets an empty array in either
        // case, never null.
        if (transKey == null || transKey.length == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(transKey.length);
            dest.writeByteArray(transKey);
        }
    }

    public static final Creator<ChannelInfo> CREATOR = new Creator<ChannelInfo>() {
        @Override
        public ChannelInfo createFromParcel(Parcel in) {
            return new ChannelInfo(in);
        }

        @Override
        public ChannelInfo[] newArray(int size) {
            return new ChannelInfo[size];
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

    public byte[] getTransKey() {
        return transKey;
    }

    @Override
    public String toString() {
        // Leaves out address, localAddress and transKey; it prints only ids, names, port, role,
        // the socket flag and device type.
        return "ChannelInfo{" +
                "channelId=" + channelId +
                ", peerChannelId=" + peerChannelId +
                ", deviceId='" + deviceId + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", port=" + port +
                ", channelRole=" + channelRole +
                ", isSdkSocket=" + isSdkSocket +
                ", deviceType=" + deviceType +
                '}';
    }

    /**
     * Zeroes the key in place. Builder and getTransKey share the array reference rather than
     * copying it, so this also clears the caller's array and the key of any ChannelInfoV2 built
     * from this object. transKey must be non-null, as it is after parceling or after
     * Builder.setTransKey.
     */
    public void WipeTransKey() {
        for (int i = 0; i < transKey.length; i++) {
            transKey[i] = 0;
        }
    }

    /**
     * Wraps one ChannelInfo made by the private constructor. build returns that same instance, so
     * setters called after build still change the returned object, and fields never set keep the
     * Java defaults null, 0 and false.
     */
    public static final class Builder {
        private final ChannelInfo info;

        public Builder() {
            info = new ChannelInfo();
        }

        public ChannelInfo build() {
            return info;
        }

        public Builder setAddress(@Nullable String address) {
            setAddress2(info, address);
            return this;
        }

        public Builder setChannelId(int channelId) {
            setChannelId2(info, channelId);
            return this;
        }

        public Builder setChannelRole(int channelRole) {
            setChannelRole2(info, channelRole);
            return this;
        }

        public Builder setDeviceId(@NonNull String deviceId) {
            setDeviceId2(info, deviceId);
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            setDeviceType2(info, deviceType);
            return this;
        }
        public Builder setIsSdkSocket(boolean isSdkSocket) {
            setIsSdkSocket2(info, isSdkSocket);
            return this;
        }

        public Builder setLocalAddress(@Nullable String localAddress) {
            setLocalAddress2(info, localAddress);
            return this;
        }

        public Builder setPeerChannelId(int peerChannelId) {
            setPeerChannelId2(info, peerChannelId);
            return this;
        }

        public Builder setPort(int port) {
            setPort2(info, port);
            return this;
        }
         /**
          * Takes the service name in string form and stores the ServiceName that ServiceName.parse
          * produces from it.
          */
         public Builder setServiceName(@NonNull String name) {
             setServiceName2(info, ServiceName.parse(name));
             return this;
        }

        /**
         * A null key is stored as an empty array, so transKey is non-null after this call.
         */
        public Builder setTransKey(@Nullable byte[] transKey) {
            if (transKey == null) {
                setTransKey2(info, new byte[0]);
            } else {
                setTransKey2(info, transKey);
            }
            return this;
        }
    }

    /**
     * These public static setters write fields directly and can be used without Builder; every
     * Builder setter delegates to one of them.
     */
    public static void setAddress2(ChannelInfo info, String address) {
        info.address = address;
    }

    public static void setChannelId2(ChannelInfo info, int channelId) {
        info.channelId = channelId;
    }

    public static void setChannelRole2(ChannelInfo info, int channelRole) {
        info.channelRole = channelRole;
    }

    public static void setDeviceId2(ChannelInfo info, String deviceId) {
        info.deviceId = deviceId;
    }

    public static void setDeviceType2(ChannelInfo info, int deviceType) {
        info.deviceType = deviceType;
    }

    public static void setIsSdkSocket2(ChannelInfo info, boolean isSdkSocket) {
        info.isSdkSocket = isSdkSocket;
    }

    public static void setLocalAddress2(ChannelInfo info, String localAddress) {
        info.localAddress = localAddress;
    }

    public static void setPeerChannelId2(ChannelInfo info, int peerChannelId) {
        info.peerChannelId = peerChannelId;
    }

    public static void setPort2(ChannelInfo info, int port) {
        info.port = port;
    }

    public static void setServiceName2(ChannelInfo info, ServiceName serviceName) {
        info.serviceName = serviceName;
    }

    public static void setTransKey2(ChannelInfo info, byte[] transKey) {
        info.transKey = transKey;
    }
}
