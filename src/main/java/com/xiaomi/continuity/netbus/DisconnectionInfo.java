/*
 * Describes one ended connection: which device, over which medium type, the connection id and an
 * error code. A Builder sets the fields on a single instance. writeToParcel and the private parcel
 * constructor carry the fields across processes in a fixed order.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class DisconnectionInfo implements Parcelable {

    /**
     * Holds whatever Builder.setDeviceInfo was given, and stays null when that setter is never
     * called.
     */
    private DeviceInfo mDeviceInfo;
    private int mMediumType;
    private String mConnectionId;
    private int mErrCode;

    @NonNull
    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public int getMediumType() {
        return mMediumType;
    }

    @NonNull
    public String getConnectionId() {
        return mConnectionId;
    }

    public int getErrCode() {
        return mErrCode;
    }

    private DisconnectionInfo() {

    }

    private DisconnectionInfo(Parcel in) {
        // Reads must follow writeToParcel's order exactly: device info, medium type, connection
        // id, error code. Swapping the two ints on one side would exchange their values without
        // any error.
        mDeviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
        mMediumType = in.readInt();
        mConnectionId = in.readString();
        mErrCode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DisconnectionInfo{");
        sb.append("mDeviceInfo=").append(mDeviceInfo);
        sb.append(", mMediumType=").append(mMediumType);
        sb.append(", mConnectionId=").append(mConnectionId);
        sb.append(", mErrCode=").append(mErrCode);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Device info is written as a nested Parcelable, so it carries its class name and is read
        // back with DeviceInfo's class loader.
        dest.writeParcelable(mDeviceInfo, flags);
        dest.writeInt(mMediumType);
        dest.writeString(mConnectionId);
        dest.writeInt(mErrCode);
    }

    public static final Creator<DisconnectionInfo> CREATOR = new Creator<DisconnectionInfo>() {
        @Override
        public DisconnectionInfo createFromParcel(Parcel in) {
            return new DisconnectionInfo(in);
        }

        @Override
        public DisconnectionInfo[] newArray(int size) {
            return new DisconnectionInfo[size];
        }
    };

    public static class Builder {
        private final DisconnectionInfo mInfo;

        public Builder() {
            mInfo = new DisconnectionInfo();
        }

        /**
         * @param deviceInfo
         * @return {@link DisconnectionInfo.Builder}
         */
        public Builder setDeviceInfo(@NonNull DeviceInfo deviceInfo) {
            // A null argument throws NullPointerException here instead of being stored.
            Objects.requireNonNull(deviceInfo);

            mInfo.mDeviceInfo = deviceInfo;
            return this;
        }

        /**
         * @param mediumType
         * @return {@link DisconnectionInfo.Builder}
         */
        public Builder setMediumType(int mediumType) {
            mInfo.mMediumType = mediumType;
            return this;
        }

        /**
         * @param connectionId
         * @return {@link DisconnectionInfo.Builder}
         */
        public Builder setConnectionId(@NonNull String connectionId) {
            Objects.requireNonNull(connectionId);

            mInfo.mConnectionId = connectionId;
            return this;
        }

        /**
         * @param errCode
         * @return {@link DisconnectionInfo.Builder}
         */
        public Builder setErrCode(int errCode) {
            mInfo.mErrCode = errCode;
            return this;
        }

        /**
         * @return DisconnectionInfo
         */
        public DisconnectionInfo build() {
            // Returns the builder's own instance rather than a copy, so setters called after build
            // change the object already handed out.
            return mInfo;
        }
    }
}
