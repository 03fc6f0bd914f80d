/*
 * Carries the medium and data type used to stop advertising, built through the nested Builder and
 * sent as a Parcelable. Unlike the start options, the parcel form has no version or size prefix.
 * writeToParcel writes exactly two ints and the Parcel constructor reads the same two back, so
 * adding a field changes the layout for both sides at once.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public class StopAdvertisingOptions implements Parcelable {
    private int mMediumType;
    private int mDataType = AdvertisingOptions.AdvertisingDataType.NORMAL.getType();
    /**
     * Set only through Builder.setStatic and never written to the parcel, so a copy read back
     * always has it false.
     */
    private boolean mIsStatic = false;


    private StopAdvertisingOptions() {
    }

    /**
     * Reads the two ints in the order writeToParcel writes them; a parcel must hold both.
     */
    public StopAdvertisingOptions(Parcel in) {
        mMediumType = in.readInt();
        mDataType = in.readInt();
        mIsStatic = false;
    }

    public static final Creator<StopAdvertisingOptions> CREATOR = new Creator<StopAdvertisingOptions>() {
        @Override
        public StopAdvertisingOptions createFromParcel(Parcel in) {
            return new StopAdvertisingOptions(in);
        }

        @Override
        public StopAdvertisingOptions[] newArray(int size) {
            return new StopAdvertisingOptions[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediumType);
        dest.writeInt(mDataType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMediumType() {
        return mMediumType;
    }

    public int getDataType() {
        return mDataType;
    }

    /** @hide */
    public boolean isStatic() {
        return mIsStatic;
    }


    @NonNull
    @Override
    public String toString() {
        return "StopAdvertisingOptions{" +
                "mMediumType=" + mMediumType +
                ", mDataType=" + mDataType +
                '}';
    }

    public static class Builder {
        /**
         * build returns this same instance, so setters called after build still modify the
         * returned object.
         */
        private final StopAdvertisingOptions mOptions;

        public Builder() {
            mOptions = new StopAdvertisingOptions();
        }

        @NonNull
        public StopAdvertisingOptions build() {
            return mOptions;
        }

        @NonNull
        public Builder setMediumType(int mediumType) {
            // ORs the bits in, so repeated calls combine medium types; for example, 1 then 2 gives
            // 3.
            mOptions.mMediumType |= mediumType;
            return this;
        }

        @NonNull
        public Builder setDataType(@NonNull AdvertisingOptions.AdvertisingDataType dataType) {
            Objects.requireNonNull(dataType);
            mOptions.mDataType = dataType.getType();
            return this;
        }

        /***
         * @hide
         */
        @NonNull
        public Builder setStatic(boolean isStatic) {
            mOptions.mIsStatic = isStatic;
            return this;
        }
    }
}
