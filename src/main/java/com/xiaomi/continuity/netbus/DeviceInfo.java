/*
 * Describes a discovered device: identity strings, type, group ids, discovery and connection
 * medium bitmasks, a cut-off flag and three capability values. Only the first nine of these cross
 * the Parcel. The capability values live only in the local object, so a copy rebuilt from a Parcel
 * holds 0 for them. Builder fills one instance through public static setters whose argument order
 * varies, and isSupportWifiAware tests a single bit of the connection medium mask.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class DeviceInfo implements Parcelable {
    private int mDeviceType;
    private String mDeviceName;
    private String mDeviceId;
    private String mUidHash;
    /**
     * Both medium fields are bitmasks; toString prints them in hex and decimal.
     */
    private int mDiscMediumTypes;
    private int mConnMediumTypes;
    private int mGroupId;
    private long mNoGroupId;
    private boolean mIsCutOff;
    /**
     * The three capability fields are set only through Builder or the static setters and are not
     * written to the Parcel.
     */
    private int mCapability;
    private int mCapabilityV2;
    private long mCapabilityV3;

    /**
     * Public no-argument constructor, so a DeviceInfo can also be made directly with every field
     * at its default.
     */
    public DeviceInfo() {
    }

    /**
     * The read order differs from the declaration order: group id and no-group id come before the
     * two medium masks, matching writeToParcel.
     */
    public DeviceInfo(Parcel in) {
        mDeviceType = in.readInt();
        mDeviceName = in.readString();
        mDeviceId = in.readString();
        mUidHash = in.readString();
        mGroupId = in.readInt();
        mNoGroupId = in.readLong();
        mDiscMediumTypes = in.readInt();
        mConnMediumTypes = in.readInt();
        // Any non-zero byte means true; writeToParcel writes only 1 or 0.
        mIsCutOff = in.readByte() != 0;
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCapability() {
        return mCapability;
    }

    public int getCapabilityV2() {
        return mCapabilityV2;
    }

    public long getCapabilityV3() {
        return mCapabilityV3;
    }

    public int getConnectMediumTypes() {
        return mConnMediumTypes;
    }

    @NonNull
    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getDiscoveryMediumTypes() {
        return mDiscMediumTypes;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public boolean getIsCutOff() {
        return mIsCutOff;
    }

    public long getNoGroupId() {
        return mNoGroupId;
    }

    public String getUidHash() {
        return mUidHash;
    }

    private boolean isSupportConnMedium(int bit) {
        // True when any bit of the given mask is also set in the connection medium types.
        return (mConnMediumTypes & bit) != 0;
    }

    public boolean isSupportWifiAware() {
        // 1 << 12 is 0x1000 (4096). For example, mConnMediumTypes 0x1003 gives 0x1000 after the
        // AND, so true, while 0x0FFF gives 0, so false.
        return isSupportConnMedium(1 << 12);
    }

    @NonNull
    @Override
    public String toString() {
        // For example, a connection mask of 4096 prints as 0x1000(4096). The capability values are
        // printed even though they do not survive parceling.
        return "DeviceInfo" + "{" +
                "mDeviceType=" + mDeviceType +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mUidHash=" + mUidHash +
                ", mDiscMediumTypes=0x" + Integer.toHexString(mDiscMediumTypes) + "(" + mDiscMediumTypes + ")" +
                ", mConnMediumTypes=0x" + Integer.toHexString(mConnMediumTypes) + "(" + mConnMediumTypes + ")" +
                ", mIsCutOff=" + mIsCutOff +
                ", mCapability=" + mCapability +
                ", mCapabilityV2=" + mCapabilityV2 +
                ", mCapabilityV3=" + mCapabilityV3 +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDeviceType);
        dest.writeString(mDeviceName);
        dest.writeString(mDeviceId);
        dest.writeString(mUidHash);
        dest.writeInt(mGroupId);
        dest.writeLong(mNoGroupId);
        dest.writeInt(mDiscMediumTypes);
        dest.writeInt(mConnMediumTypes);
        // This is the last value written, and the Parcel constructor stops after reading this
        // byte.
        dest.writeByte((byte) (mIsCutOff ? 1 : 0));
    }

    public static class Builder {
        /**
         * build returns this same instance every time, so later setter calls change an object
         * already returned.
         */
        private final DeviceInfo mInfo = new DeviceInfo();

        public DeviceInfo build() {
            return mInfo;
        }

        public Builder setCapability(int capability) {
            setCapability2(mInfo, capability);
            return this;
        }

        public Builder setCapabilityV2(int capabilityV2) {
            setCapabilityV22(mInfo, capabilityV2);
            return this;
        }

        public Builder setCapabilityV3(long capabilityV3) {
            // setCapabilityV32 takes the value before the target, unlike setCapability2. Its long
            // and DeviceInfo types keep a swapped call from compiling.
            setCapabilityV32(capabilityV3, mInfo);
            return this;
        }

        public Builder setConnectMediumTypes(int connectMediumTypes) {
            setConnMediumTypes(mInfo, connectMediumTypes);
            return this;
        }

        public Builder setDeviceId(@NonNull String deviceId) {
            // Null is rejected here, but setDeviceName has no such check, so the name may stay
            // null and is written as a null string.
            Objects.requireNonNull(deviceId);
            setDeviceId4(deviceId, mInfo);
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            setDeviceName2(deviceName, mInfo);
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            DeviceInfo.setDeviceType4(mInfo, deviceType);
            return this;
        }

        public Builder setDiscoveryMediumTypes(int discoveryMediumTypes) {
            setDiscMediumTypes(mInfo, discoveryMediumTypes);
            return this;
        }

        public Builder setGroupId(int groupId) {
            setGroupId2(mInfo, groupId);
            return this;
        }

        public Builder setIsCutOff(boolean isCutOff) {
            setIsCutOff2(mInfo, isCutOff);
            return this;
        }

        public Builder setNoGroupId(long noGroupId) {
            setNoGroupId2(noGroupId, mInfo);
            return this;
        }

        public Builder setUidHash(@NonNull String uidHash) {
            Objects.requireNonNull(uidHash);
            setUidHash2(uidHash, mInfo);
            return this;
        }
    }

    /**
     * Public static setters with no validation; the Builder calls them to reach the private
     * fields.
     */
    public static void setCapability2(DeviceInfo deviceInfo, int capability) {
        deviceInfo.mCapability = capability;
    }

    public static void setCapabilityV22(DeviceInfo deviceInfo, int capabilityV2) {
        deviceInfo.mCapabilityV2 = capabilityV2;
    }

    public static void setCapabilityV32(long capabilityV3, DeviceInfo deviceInfo) {
        deviceInfo.mCapabilityV3 = capabilityV3;
    }

    public static void setConnMediumTypes(DeviceInfo deviceInfo, int connMediumTypes) {
        deviceInfo.mConnMediumTypes = connMediumTypes;
    }

    /**
     * Value-first order, like setDeviceName2, setNoGroupId2 and setUidHash2. The parameter types
     * differ, so swapped arguments do not compile.
     */
    public static void setDeviceId4(String deviceId, DeviceInfo deviceInfo) {
        deviceInfo.mDeviceId = deviceId;
    }

    public static void setDeviceName2(String deviceName, DeviceInfo deviceInfo) {
        deviceInfo.mDeviceName = deviceName;
    }

    public static void setDeviceType4(DeviceInfo deviceInfo, int deviceType) {
        deviceInfo.mDeviceType = deviceType;
    }

    public static void setDiscMediumTypes(DeviceInfo deviceInfo, int discMediumTypes) {
        deviceInfo.mDiscMediumTypes = discMediumTypes;
    }

    public static void setGroupId2(DeviceInfo deviceInfo, int groupId) {
        deviceInfo.mGroupId = groupId;
    }

    public static void setIsCutOff2(DeviceInfo deviceInfo, boolean isCutOff) {
        deviceInfo.mIsCutOff = isCutOff;
    }

    public static void setNoGroupId2(long noGroupId, DeviceInfo deviceInfo) {
        deviceInfo.mNoGroupId = noGroupId;
    }

    public static void setUidHash2(String uidHash, DeviceInfo deviceInfo) {
        deviceInfo.mUidHash = uidHash;
    }
}
