/*
 * Reports an NFC read event: a flag, the peer's DeviceInfoV2 and optional user bytes. Writing goes
 * through ParcelableUtil.writeToParcel, with invokeWriteToParcel writing a local version, the
 * flag, the device info and a length-prefixed byte array. CREATOR reads a length, the version and
 * then the fields. It finally jumps to the end of the block, so any bytes it does not read are
 * skipped.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.ParcelableUtil;

import java.util.Arrays;

public final class EventNfcReadInfo implements Parcelable {

    private int mFlag = 0;
    /**
     * Written as the first int of every block, and read back by CREATOR as the version.
     */
    private static final int mLocalVer = 0;
    private DeviceInfoV2 mDeviceInfo;
    private byte[] mUserData;

    public int getFlag() {
        return mFlag;
    }

    public DeviceInfoV2 getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * nfc user data
     */
    public byte[] getUserData() {
        return mUserData;
    }

    private EventNfcReadInfo() {

    }

    // the version is read by CREATOR before this constructor runs
    private EventNfcReadInfo(@NonNull Parcel in, int version) {
        mFlag = in.readInt();
        mDeviceInfo = in.readParcelable(DeviceInfoV2.class.getClassLoader());

        // A length of 0 stands for both null and empty data, and leaves mUserData null after
        // reading.
        int ulen = in.readInt();
        if (ulen > 0) {
            mUserData = new byte[ulen];
            in.readByteArray(mUserData);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "EventNfcReadInfo{" +
                "mFlag=" + mFlag +
                ", mDeviceInfo=" + mDeviceInfo +
                ", mUserData=" + Arrays.toString(mUserData) +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelableUtil.writeToParcel(dest, flags, (d, f) -> invokeWriteToParcel(this, dest, flags, d, f));
    }

    public static void invokeWriteToParcel(EventNfcReadInfo info, Parcel dest, int flags, Parcel d, int f) {
        // The order must match CREATOR and the constructor: version, flag, device info, user-data
        // length, user data.
        dest.writeInt(mLocalVer);

        dest.writeInt(info.mFlag);

        dest.writeParcelable(info.mDeviceInfo, flags);

        if (info.mUserData != null && info.mUserData.length != 0) {
            dest.writeInt(info.mUserData.length);
            dest.writeByteArray(info.mUserData);
        } else {
            dest.writeInt(0); // no user data
        }
    }

    public static final Creator<EventNfcReadInfo> CREATOR = new Creator<EventNfcReadInfo>() {
        @Override
        public EventNfcReadInfo createFromParcel(Parcel in) {
            // len counts the bytes after this int, so start + len is where the next value in the
            // parcel begins.
            int len = in.readInt();
            int start = in.dataPosition();
            int version = in.readInt();
            EventNfcReadInfo info = new EventNfcReadInfo(in, version);
            // skip to the end of the written block
            in.setDataPosition(start + len);
            return info;
        }

        @Override
        public EventNfcReadInfo[] newArray(int size) {
            return new EventNfcReadInfo[size];
        }
    };

    public static class Builder {

        private final EventNfcReadInfo mNfcReadInfo;

        public Builder() {
            mNfcReadInfo = new EventNfcReadInfo();
        }

        /**
         * @param flag
         *
         * @return {@link EventNfcReadInfo.Builder}
         */
        public EventNfcReadInfo.Builder setFlag(int flag) {
            mNfcReadInfo.mFlag = flag;
            return this;
        }

        /**
         * @param deviceInfo
         *
         * @return {@link EventNfcReadInfo.Builder}
         */
        public EventNfcReadInfo.Builder setDeviceInfo(DeviceInfoV2 deviceInfo) {
            mNfcReadInfo.mDeviceInfo = deviceInfo;
            return this;
        }

        /**
         * @param userData
         *
         * @return {@link EventNfcReadInfo.Builder}
         */
        public EventNfcReadInfo.Builder setUserData(byte[] userData) {
            // Stored by reference, not copied, so a caller who changes the array afterwards
            // changes what is written.
            mNfcReadInfo.mUserData = userData;
            return this;
        }

        /**
         * @return EventNfcReadInfo
         */
        public EventNfcReadInfo build() {
            return mNfcReadInfo;
        }
    }
}
