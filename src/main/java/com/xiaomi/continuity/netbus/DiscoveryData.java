/*
 * Carries one piece of discovery payload: a medium type, a data-type code and two optional byte
 * arrays. The Builder assigns fields on one instance. writeToParcel and the parcel constructor
 * exchange them as two ints followed by two length-prefixed arrays. A null array and an empty
 * array are both written as length 0, and both come back as null.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.util.PrivacyUtils;

public final class DiscoveryData implements Parcelable {

    private int mMediumType;
    /**
     * Stored as a raw int. getDataType converts it into a DiscoveryOptions.DiscoveryDataType
     * through valueOf each time it is called.
     */
    private int mDataType;
    @Nullable
    private byte[] mData;

    @Nullable
    private byte[] mExtendData;

    public int getMediumType() {
        return mMediumType;
    }

    @Nullable
    public byte[] getData() {
        return mData;
    }

    public DiscoveryOptions.DiscoveryDataType getDataType() {
        return DiscoveryOptions.DiscoveryDataType.valueOf(mDataType);
    }

    @Nullable
    public byte[] getExtendData() {
        return mExtendData;
    }

    private DiscoveryData(){

    }

    private DiscoveryData(Parcel in) {
        mMediumType = in.readInt();
        mDataType = in.readInt();
        int dataLen = in.readInt();
        // The extra length int lets the array be allocated at the right size, because
        // readByteArray needs a destination whose length matches the written one. A length of 0
        // leaves mData null.
        if (dataLen > 0) {
            mData = new byte[dataLen];
            in.readByteArray(mData);
        }
        // Read only after the first array has been consumed, matching the write order. A length of
        // 0 leaves mExtendData null.
        int extDataLen = in.readInt();
        if (extDataLen > 0) {
            mExtendData = new byte[extDataLen];
            in.readByteArray(mExtendData);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Byte arrays go through PrivacyUtils.encryptUserData instead of being printed as raw
        // bytes.
        return "DiscoveryData{"
                + "mMediumType=" + mMediumType
                + ", mDataType=" + mDataType
                + ", mData=" + PrivacyUtils.encryptUserData(mData)
                + ", mExtendData=" + PrivacyUtils.encryptUserData(mExtendData)
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediumType);
        dest.writeInt(mDataType);
        // Writing 0 for both null and empty means the reader never calls readByteArray for an
        // absent array. For a 3-byte array, the stream holds 3 followed by writeByteArray's
        // encoding of the three bytes.
        if (mData != null && mData.length != 0) {
            dest.writeInt(mData.length);
            dest.writeByteArray(mData);
        } else {
            dest.writeInt(0);
        }
        if (mExtendData != null && mExtendData.length != 0) {
            dest.writeInt(mExtendData.length);
            dest.writeByteArray(mExtendData);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Creator<DiscoveryData> CREATOR = new Creator<DiscoveryData>() {
        @Override
        public DiscoveryData createFromParcel(Parcel in) {
            return new DiscoveryData(in);
        }

        @Override
        public DiscoveryData[] newArray(int size) {
            return new DiscoveryData[size];
        }
    };

    public static class Builder {
        private final DiscoveryData mData;

        public Builder() {
            mData = new DiscoveryData();
        }

        /**
         * @param mediumType
         *
         * @return {@link DiscoveryData.Builder}
         */
        public Builder setMediumType(int mediumType) {
            mData.mMediumType = mediumType;
            return this;
        }

        /**
         * @param data
         *
         * @return {@link DiscoveryData.Builder}
         */
        public Builder setData(@Nullable byte[] data) {
            // The array is stored by reference, so later changes by the caller show up in what is
            // written.
            mData.mData = data;
            return this;
        }

        /**
         * @param dataType
         *
         * @return {@link DiscoveryData.Builder}
         */
        public Builder setDataType(int dataType) {
            mData.mDataType = dataType;
            return this;
        }

        /**
         * @param extendData
         *
         * @return {@link DiscoveryData.Builder}
         */
        public Builder setExtendData(@Nullable byte[] extendData) {
            mData.mExtendData = extendData;
            return this;
        }

        /**
         * @return DiscoveryData
         */
        public DiscoveryData build() {
            return mData;
        }
    }
}
