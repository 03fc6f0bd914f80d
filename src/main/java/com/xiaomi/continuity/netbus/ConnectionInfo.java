/*
 * Holds one connection's peer device, identifiers, trust data, opaque private data and address,
 * and carries them across process boundaries as a Parcelable. The fields have no instance setters,
 * so a Builder or outside code fills them through public static setters, and the Builder calls
 * those setters too. writeToParcel writes the fields in a fixed order and ends with the address,
 * which writes its own class name first. The Parcel constructor reads the same order back and uses
 * that name in initAddress to pick the address type. If the two orders ever differ, every field
 * after the difference is read misaligned.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.util.PrivacyUtils;

import java.util.Objects;

public final class ConnectionInfo implements Parcelable {
    private DeviceInfo mDeviceInfo;
    private int mMediumType;
    private String mConnectionId;
    private int mTrustLevel;
    private String mComparisonNumber;
    /**
     * May be null, because the builder accepts null and the byte-array round trip through Parcel
     * keeps null as null.
     */
    private byte[] mPrivateData;
    /**
     * Stays null until setAddress4 runs or the parcel names a known address class. writeToParcel
     * calls into it, so it must be set before the object is written.
     */
    private ConnectionAddress mAddress;

    // The int argument is ignored; it only gives outside code access to the private constructor.
    public ConnectionInfo(int ignored) {
        this();
    }

    /**
     * Public entry to the private Parcel constructor; CREATOR calls it with 0.
     */
    public ConnectionInfo(Parcel in, int ignored) {
        this(in);
    }

    private ConnectionInfo() {
    }

    private ConnectionInfo(Parcel in) {
        // Reads must follow writeToParcel exactly: device, medium type, id, trust level,
        // comparison number, private data, then the address block.
        mDeviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
        mMediumType = in.readInt();
        mConnectionId = in.readString();
        mTrustLevel = in.readInt();
        mComparisonNumber = in.readString();
        // An array written as null by writeByteArray comes back as null here.
        mPrivateData = in.createByteArray();
        // The address comes last because how many values follow depends on which address type was
        // written.
        initAddress(in);
    }

    private void initAddress(@NonNull Parcel in) {
        // The name written by the address's own writeToParcel picks the type. For example,
        // IpAddress wrote its name and then two strings, so the IpAddress branch reads exactly two
        // more strings.
        final String clsName = in.readString();
        // A null or unknown name matches no branch, so mAddress stays null and nothing more is
        // read.
        if (MacAddress.class.getName().equals(clsName)) {
            mAddress = new MacAddress(in);
        } else if (IpAddress.class.getName().equals(clsName)) {
            mAddress = new IpAddress(in);
        } else if (RemoteAddress.class.getName().equals(clsName)) {
            mAddress = new RemoteAddress(in);
        }
    }

    /**
     * Each implementation must write its class name before its fields, because initAddress reads
     * that name to choose the constructor.
     */
    public interface ConnectionAddress {
        void writeToParcel(Parcel dest, int flags);
    }

    public static class MacAddress implements ConnectionAddress {
        @NonNull
        final String mMac;

        public MacAddress(@NonNull String mac) {
            Objects.requireNonNull(mac);
            mMac = mac;
        }

        public MacAddress(Parcel in) {
            // No null check here, unlike the String constructor, so a null string read from the
            // parcel is stored as it is.
            mMac = in.readString();
        }

        @NonNull
        public String getMac() {
            return mMac;
        }

        @NonNull
        @Override
        public String toString() {
            return "MacAddress{" +
                    "mMac='" + mMac + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // getClass() returns the runtime class, so this name matches initAddress only for
            // MacAddress itself and not for a subclass.
            dest.writeString(getClass().getName());
            dest.writeString(mMac);
        }
    }

    public static class IpAddress implements ConnectionAddress {
        @NonNull
        final String mLocalIP;
        @NonNull
        final String mRemoteIP;

        public IpAddress(@NonNull String localIP, @NonNull String remoteIP) {
            // Only remoteIP is checked. Through the Parcel constructor, a null remote string
            // therefore throws NullPointerException, while a null local string is kept.
            Objects.requireNonNull(remoteIP);
            mLocalIP = localIP;
            mRemoteIP = remoteIP;
        }

        public IpAddress(Parcel in) {
            // Java evaluates the arguments left to right, which matches the local-then-remote
            // order of writeToParcel.
            this(in.readString(), in.readString());
        }

        @NonNull
        public String getLocalIP() {
            return mLocalIP;
        }

        @NonNull
        public String getRemoteIP() {
            return mRemoteIP;
        }

        @NonNull
        @Override
        public String toString() {
            return "IpAddress{" +
                    "mLocalIP='" + mLocalIP + '\'' +
                    ", mRemoteIP='" + mRemoteIP + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(getClass().getName());
            dest.writeString(mLocalIP);
            dest.writeString(mRemoteIP);
        }
    }

    public static class RemoteAddress implements ConnectionAddress {
        @NonNull
        final String mRemote;

        public RemoteAddress(@NonNull String remote) {
            Objects.requireNonNull(remote);
            mRemote = remote;
        }

        public RemoteAddress(Parcel in) {
            mRemote = in.readString();
        }

        @NonNull
        public String getRemote() {
            return mRemote;
        }

        @NonNull
        @Override
        public String toString() {
            return "RemoteAddress{"
                    + "mRemote='" + mRemote + '\''
                    + '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(getClass().getName());
            dest.writeString(mRemote);
        }
    }

    @NonNull
    public ConnectionAddress getAddress() {
        return mAddress;
    }

    @NonNull
    public String getConnectionId() {
        return mConnectionId;
    }

    @NonNull
    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public int getMediumType() {
        return mMediumType;
    }

    public byte[] getPrivateData() {
        return mPrivateData;
    }

    public int getTrustLevel() {
        return mTrustLevel;
    }

    @NonNull
    public String getmComparisonNumber() {
        return mComparisonNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // The address is left out, and the private data appears only as the result of
        // PrivacyUtils.encryptUserData, not as its bytes.
        return "ConnectionInfo{" +
                "mDeviceInfo=" + mDeviceInfo +
                ", mMediumType=" + mMediumType +
                ", mConnectionId='" + mConnectionId + '\'' +
                ", mTrustLevel=" + mTrustLevel +
                ", mComparisonNumber=" + mComparisonNumber +
                ", mPrivateData=" + PrivacyUtils.encryptUserData(mPrivateData) +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mDeviceInfo, flags);
        dest.writeInt(mMediumType);
        dest.writeString(mConnectionId);
        dest.writeInt(mTrustLevel);
        dest.writeString(mComparisonNumber);
        dest.writeByteArray(mPrivateData);
        // The address appends its class name and then its fields; a null address throws
        // NullPointerException here.
        mAddress.writeToParcel(dest, flags);
    }

    public static final Creator<ConnectionInfo> CREATOR = new Creator<ConnectionInfo>() {
        @Override
        public ConnectionInfo createFromParcel(Parcel in) {
            return new ConnectionInfo(in, 0);
        }

        @Override
        public ConnectionInfo[] newArray(int size) {
            return new ConnectionInfo[size];
        }
    };

    public static class Builder {
        /**
         * One instance is made per Builder and build returns that same object every time, so
         * setters called after build change an object already handed out.
         */
        private final ConnectionInfo mInfo = new ConnectionInfo(0);

        public ConnectionInfo build() {
            return mInfo;
        }

        public Builder setAddress(@NonNull ConnectionAddress address) {
            // Null is rejected here, whereas the static setter accepts anything.
            Objects.requireNonNull(address);
            setAddress4(mInfo, address);
            return this;
        }

        public Builder setComparisonNumber(@NonNull String comparisonNumber) {
            Objects.requireNonNull(comparisonNumber);
            setComparisonNumber2(mInfo, comparisonNumber);
            return this;
        }

        public Builder setConnectionId(@NonNull String connectionId) {
            Objects.requireNonNull(connectionId);
            setConnectionId2(mInfo, connectionId);
            return this;
        }

        public Builder setDeviceInfo(@NonNull DeviceInfo deviceInfo) {
            Objects.requireNonNull(deviceInfo);
            setDeviceInfo2(mInfo, deviceInfo);
            return this;
        }

        public Builder setMediumType(int mediumType) {
            setMediumType4(mInfo, mediumType);
            return this;
        }

        /**
         * Null is allowed and survives parceling as null.
         */
        public Builder setPrivateData(@Nullable byte[] privateData) {
            setPrivateData3(mInfo, privateData);
            return this;
        }

        public Builder setTrustLevel(int trustLevel) {
            setTrustLevel3(mInfo, trustLevel);
            return this;
        }
    }

    /**
     * Public static so code outside the class can set the private field. It does no validation,
     * unlike the Builder methods.
     */
    public static void setAddress4(ConnectionInfo connectionInfo, ConnectionAddress connectionAddress) {
        connectionInfo.mAddress = connectionAddress;
    }

    public static void setComparisonNumber2(ConnectionInfo connectionInfo, String string) {
        connectionInfo.mComparisonNumber = string;
    }

    public static void setConnectionId2(ConnectionInfo connectionInfo, String string) {
        connectionInfo.mConnectionId = string;
    }

    public static void setDeviceInfo2(ConnectionInfo connectionInfo, DeviceInfo deviceInfo) {
        connectionInfo.mDeviceInfo = deviceInfo;
    }

    public static void setMediumType4(ConnectionInfo connectionInfo, int mediumType) {
        connectionInfo.mMediumType = mediumType;
    }

    public static void setPrivateData3(ConnectionInfo connectionInfo, byte[] privateData) {
        connectionInfo.mPrivateData = privateData;
    }

    public static void setTrustLevel3(ConnectionInfo connectionInfo, int trustLevel) {
        connectionInfo.mTrustLevel = trustLevel;
    }
}
