/*
 * Holds a DeviceInfo together with five integer state values and moves them across a Parcel. Most
 * getters delegate to the wrapped DeviceInfo, while the states live in this object. The Builder
 * fills a DeviceInfo.Builder and writes the states into its own instance through the static
 * set...2 helpers, then attaches the built DeviceInfo when build is called. Parcel data carries a
 * version so a reader can skip state fields an older writer did not send. Its leading size lets a
 * reader skip fields a newer writer added.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.ParcelableUtil;

import java.util.Objects;

/**
 * Device info include device basic properties, current state,
 * extro capabilities, etc.
 */
public final class DeviceInfoV2 implements Parcelable {
    /**
     * Format version from which the four switch and status ints follow the screen state in the
     * parcel; parcels with a lower version stop after the screen state.
     */
    private static final int verAddDeviceEvnStates = 4;
    /**
     * Most getters and toString dereference this, so it must be non-null when they are called.
     */
    private DeviceInfo mDeviceInfo;
    private int mScreenState;
    private int mWifiSwitch;
    private int mWifiConnectStatus;
    private int mBleSwitch;
    private int mLyraSwitch;
    /**
     * Version written at the head of every parcel; it equals verAddDeviceEvnStates, so this object
     * always writes all five state ints.
     */
    private static final int mLocalVer = verAddDeviceEvnStates;

    public static final @NonNull Parcelable.Creator<DeviceInfoV2> CREATOR =
            new Parcelable.Creator<DeviceInfoV2>() {
                public DeviceInfoV2 createFromParcel(Parcel in) {
                    // Payload length, read before posStart is taken, so it counts the bytes from
                    // the version onward.
                    int initSize = in.readInt();
                    int posStart = in.dataPosition();
                    int version = in.readInt();
                    DeviceInfoV2 deviceInfo = new DeviceInfoV2(in, version);
                    // Seeks to the end of the payload whatever the constructor read, so fields
                    // appended by a higher-version writer are skipped and the next object starts
                    // at the right offset; e.g. initSize 40 with posStart 100 leaves the position
                    // at 140.
                    in.setDataPosition(posStart + initSize);
                    return deviceInfo;
                }
                public DeviceInfoV2[] newArray(int size) {
                    return new DeviceInfoV2[size];
                }
            };

    /**
     * Used only by Builder; the default DeviceInfo is replaced when build is called.
     */
    private DeviceInfoV2() {
        mDeviceInfo = new DeviceInfo();
    }

    private DeviceInfoV2(Parcel in, int version) {
        // Reads in the same order writeToParcel writes: DeviceInfo, screen state, then the four
        // remaining states.
        this.mDeviceInfo = new DeviceInfo(in);
        this.mScreenState = in.readInt();
        // Parcels below version 4 lack these ints, so the fields keep their default of 0; e.g. a
        // version 3 parcel yields only the screen state after DeviceInfo.
        if (version >= verAddDeviceEvnStates) {
            this.mWifiSwitch = in.readInt();
            this.mWifiConnectStatus = in.readInt();
            this.mBleSwitch = in.readInt();
            this.mLyraSwitch = in.readInt();
        }
    }

    /**
     * A null argument throws NullPointerException; all five states start at 0.
     */
    public DeviceInfoV2(@NonNull DeviceInfo deviceInfo) {
        this.mDeviceInfo = Objects.requireNonNull(deviceInfo);
    }

    /**
     * Static mutator used by Builder; obj must be non-null, and the change is visible at once in
     * an object already returned by build.
     */
    public static void setBleSwitch2(DeviceInfoV2 obj, int bleSwitch) {
        obj.mBleSwitch = bleSwitch;
    }

    public static void setDeviceInfo(DeviceInfoV2 obj, DeviceInfo deviceInfo) {
        obj.mDeviceInfo = deviceInfo;
    }

    public static void setLyraSwitch2(DeviceInfoV2 obj, int lyraSwitch) {
        obj.mLyraSwitch = lyraSwitch;
    }

    public static void setScreenState2(DeviceInfoV2 obj, int screenState) {
        obj.mScreenState = screenState;
    }

    public static void setWifiConnectStatus2(DeviceInfoV2 obj, int wifiConnectStatus) {
        obj.mWifiConnectStatus = wifiConnectStatus;
    }

    public static void setWifiSwitch2(DeviceInfoV2 obj, int wifiSwitch) {
        obj.mWifiSwitch = wifiSwitch;
    }

    /**
     * 0 declares that the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getBleSwitch() {
        return mBleSwitch;
    }

    /**
     * Delegates to the wrapped DeviceInfo, as do the other property getters below, apart from the
     * five state getters.
     */
    public int getCapability() {
        return this.mDeviceInfo.getCapability();
    }

    /**
     * Get V2 device capabilities.
     * @return Capabilities
     */
    public int getCapabilityV2() {
        return this.mDeviceInfo.getCapabilityV2();
    }

    /**
     * Get device capability v3.
     */
    public long getCapabilityV3() {
        return this.mDeviceInfo.getCapabilityV3();
    }

    /**
     * Get device medium types for connect stage
     *
     * @return Medium types
     */
    public int getConnectMediumTypes() {
        return this.mDeviceInfo.getConnectMediumTypes();
    }

    /**
     * Get device id
     *
     * @return Device id
     */

    public @NonNull String getDeviceId() {
        return this.mDeviceInfo.getDeviceId();
    }

    /**
     * Get device info
     * @return Device info
     */
    public @NonNull DeviceInfo getDeviceInfo() {
        // Returns the instance held by this object itself, not a copy.
        return this.mDeviceInfo;
    }

    /**
     * Get device name
     *
     * @return Device name
     */
    public String getDeviceName() {
        return this.mDeviceInfo.getDeviceName();
    }

    /**
     * Get device type
     *
     * @return Device type
     */
    public int getDeviceType() {
        return this.mDeviceInfo.getDeviceType();
    }

    /**
     * Get device medium types for discover stage
     *
     * @return Medium types
     */
    public int getDiscoveryMediumTypes() {
        return this.mDeviceInfo.getDiscoveryMediumTypes();
    }

    /**
     * Get device group id.
     *
     * @return Group id
     */
    public int getGroupId() {
        return this.mDeviceInfo.getGroupId();
    }

    /**
     * Get IsCutOff
     *
     * @return IsCutOff
     */
    public boolean getIsCutOff() {
        return this.mDeviceInfo.getIsCutOff();
    }

    public int getLyraSwitch() {
        return mLyraSwitch;
    }

    /**
     * Get device no-groupid .
     *
     * @return No-groupid
     */
    public long getNoGroupId() {
        return this.mDeviceInfo.getNoGroupId();
    }

    public int getScreenState() {
        return mScreenState;
    }

    public String getUidHash() {
        return this.mDeviceInfo.getUidHash();
    }

    public int getWifiConnectStatus() {
        return mWifiConnectStatus;
    }

    public int getWifiSwitch() {
        return mWifiSwitch;
    }

    @NonNull
    public String toString() {
        // Group and no-group ids and both medium masks are printed in hex and in decimal; e.g. a
        // groupId of 255 appears as 0xff(255), and -1 as 0xffffffff(-1).
        StringBuilder sb = new StringBuilder("DeviceInfoV2{mDeviceType=").append(
                this.mDeviceInfo.getDeviceType()).append(", mDeviceName='").append(
                this.mDeviceInfo.getDeviceName()).append("', mDeviceId='").append(
                this.mDeviceInfo.getDeviceId()).append("', mUidHash=").append(
                this.mDeviceInfo.getUidHash()).append(", mGroupId=0x").append(
                Integer.toHexString(this.mDeviceInfo.getGroupId())).append("(").append(
                this.mDeviceInfo.getGroupId()).append("), mNoGroupId=0x").append(
                Long.toHexString(this.mDeviceInfo.getNoGroupId())).append("(").append(
                this.mDeviceInfo.getNoGroupId()).append("), mDiscMediumTypes=0x").append(
                Integer.toHexString(this.mDeviceInfo.getDiscoveryMediumTypes())).append(
                "(").append(this.mDeviceInfo.getDiscoveryMediumTypes()).append(
                "), mConnMediumTypes=0x").append(
                Integer.toHexString(this.mDeviceInfo.getConnectMediumTypes())).append(
                "(").append(this.mDeviceInfo.getConnectMediumTypes()).append(
                "), mIsCutOff=").append(this.mDeviceInfo.getIsCutOff()).append(
                ", mCapability=").append(this.mDeviceInfo.getCapability()).append(
                ", mCapabilityV2=").append(this.mDeviceInfo.getCapabilityV2()).append(
                ", mCapabilityV3=").append(this.mDeviceInfo.getCapabilityV3()).append(
                ", mScreenState=").append(this.mScreenState).append(
                ", mWifiSwitch=").append(this.mWifiSwitch).append(
                ", mWifiConnectStatus=").append(this.mWifiConnectStatus).append(
                ", mBleSwitch=").append(this.mBleSwitch).append(
                ", mLyraSwitch=");
        return sb.append(this.mLyraSwitch).append('}').toString();
    }

    public void writeToParcel(@NonNull Parcel out, int flags) {
        // The write order here must match the private Parcel constructor, and CREATOR expects this
        // payload to be preceded by its length.
        ParcelableUtil.writeToParcel(out, flags, (obj, flag) -> {
                // The version goes first so a reader can decide which state fields follow.
                out.writeInt(mLocalVer);
                this.mDeviceInfo.writeToParcel(out, flags);
                out.writeInt(mScreenState);
                out.writeInt(mWifiSwitch);
                out.writeInt(mWifiConnectStatus);
                out.writeInt(mBleSwitch);
                out.writeInt(mLyraSwitch);
        });
    }

    /**
     * Each build returns the same DeviceInfoV2 instance; the state setters change that instance
     * immediately, while DeviceInfo fields reach it only through build.
     */
    public static class Builder {
        private final DeviceInfoV2 mDeviceInfoV2;
        private final DeviceInfo.Builder mDeviceInfoBuilder;

        public Builder() {
            mDeviceInfoV2 = new DeviceInfoV2();
            mDeviceInfoBuilder = new DeviceInfo.Builder();
        }

        public DeviceInfoV2  build() {
            // Replaces the wrapped DeviceInfo on every call, so DeviceInfo fields set after an
            // earlier build take effect on the returned object only after build is called again.
            setDeviceInfo(mDeviceInfoV2, mDeviceInfoBuilder.build());
            return mDeviceInfoV2;
        }
        public Builder setBleSwitch(int switchVal) {
            setBleSwitch2(mDeviceInfoV2, switchVal);
            return this;
        }
        public Builder setCapability(int capabilities) {
            mDeviceInfoBuilder.setCapability(capabilities);
            return this;
        }

        /**
         * Set V2 device capabilities
         * @param capabilities v2 capabilities
         * @return Builder
         */
        public Builder setCapabilityV2(int capabilities) {
            mDeviceInfoBuilder.setCapabilityV2(capabilities);
            return this;
        }

        /**
         * Set V3 device capabilities
         * @param capabilities v3 capabilities
         * @return Builder
         */
        public Builder setCapabilityV3(long capabilities) {
            mDeviceInfoBuilder.setCapabilityV3(capabilities);
            return this;
        }

        public Builder setConnectMediumTypes(int mediumTypes) {
            mDeviceInfoBuilder.setConnectMediumTypes(mediumTypes);
            return this;
        }

        /**
         * Set device id
         *
         * @param deviceId Device id
         * @return Builder
         */
        public Builder setDeviceId(@NonNull String deviceId) {
            mDeviceInfoBuilder.setDeviceId(deviceId);
            return this;
        }

        /**
         * Set device name
         *
         * @param deviceName Device name
         * @return Builder
         */
        public Builder setDeviceName(String deviceName) {
            mDeviceInfoBuilder.setDeviceName(deviceName);
            return this;
        }

        /**
         * Set device type
         *
         * @param deviceType Device type
         * @return Builder
         */
        public Builder setDeviceType(int deviceType) {
            mDeviceInfoBuilder.setDeviceType(deviceType);
            return this;
        }

        public Builder setDiscoveryMediumTypes(int mediumTypes) {
            mDeviceInfoBuilder.setDiscoveryMediumTypes(mediumTypes);
            return this;
        }

        /**
         * Set group id
         *
         * @param groupId Group id
         * @return Builder
         */
        public Builder setGroupId(int groupId) {
            mDeviceInfoBuilder.setGroupId(groupId);
            return this;
        }

        /**
         * Set IsCutOff
         *
         * @param isCutOff IsCutOff
         * @return Builder
         */
        public Builder setIsCutOff(boolean isCutOff) {
            mDeviceInfoBuilder.setIsCutOff(isCutOff);
            return this;
        }

        public Builder setLyraSwitch(int switchVal) {
            setLyraSwitch2(mDeviceInfoV2, switchVal);
            return this;
        }

        /**
         * Set device no - group id
         *
         * @param noGroupId No-group id
         * @return Builder
         */
        public Builder setNoGroupId(long noGroupId) {
            mDeviceInfoBuilder.setNoGroupId(noGroupId);
            return this;
        }

        public Builder setScreenState(int val) {
            setScreenState2(mDeviceInfoV2, val);
            return this;
        }

        /**
         * Set hash uid.
         *
         * @param uidHash Uid hash
         * @return Builder
         */
        public Builder setUidHash(@NonNull String uidHash) {
            // A null uidHash throws NullPointerException here, before it reaches the DeviceInfo
            // builder.
            Objects.requireNonNull(uidHash);
            mDeviceInfoBuilder.setUidHash(uidHash);
            return this;
        }

        public Builder setWifiConnectStatus(int  val) {
            setWifiConnectStatus2(mDeviceInfoV2, val);
            return this;
        }

        public Builder setWifiSwitch(int val) {
            setWifiSwitch2(mDeviceInfoV2, val);
            return this;
        }
    }
}
