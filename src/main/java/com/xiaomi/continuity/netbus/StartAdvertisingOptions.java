/*
 * Holds advertising settings (medium flags, a data type code and a frequency index) that are
 * filled in through the nested Builder and passed between processes as a Parcelable. The Builder
 * writes straight into one private instance, and build hands back that same instance.
 * Serialization depends on writeToParcel and the Parcel constructor using the same field order.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Advertising config.
 */
public final class StartAdvertisingOptions implements Parcelable {

    /**
     * Bit flags OR-ed together by the builder; 0 means no medium was added.
     */
    private int mMediumType;
    /**
     * Holds the NORMAL code unless setDataType replaces it.
     */
    private int mDataType = AdvertisingOptions.AdvertisingDataType.NORMAL.getType();
    /**
     * Stores an AdvertisingFrequency ordinal; the default 0 is the first declared constant.
     */
    private int mFrequency;

    private StartAdvertisingOptions() {
    }

    /**
     * Get medium type.
     *
     * @return medium types
     */
    public int getMediumType() {
        return mMediumType;
    }

    /**
     * Get advertise frequency.
     *
     * @return frequency
     */
    public int getFrequency() {
        return mFrequency;
    }

    /**
     * Get data type.
     *
     * @return data type
     */
    public int getDataType() {
        return mDataType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "StartAdvertisingOptions{" + "mMediumType=" + mMediumType + ", mDataType="
                + mDataType + ", mFrequency=" + mFrequency + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order mediumType, dataType, frequency must match the reads in the Parcel
        // constructor.
        dest.writeInt(mMediumType);
        dest.writeInt(mDataType);
        dest.writeInt(mFrequency);
    }

    public static final Creator<StartAdvertisingOptions> CREATOR =
            new Creator<StartAdvertisingOptions>() {
                @Override
                public StartAdvertisingOptions createFromParcel(Parcel source) {
                    return new StartAdvertisingOptions(source);
                }

                @Override
                public StartAdvertisingOptions[] newArray(int size) {
                    return new StartAdvertisingOptions[size];
                }
            };

    /**
     * Reads the three ints in the order writeToParcel wrote them; a different order would swap
     * values between fields.
     */
    private StartAdvertisingOptions(Parcel in) {
        this.mMediumType = in.readInt();
        this.mDataType = in.readInt();
        this.mFrequency = in.readInt();
    }

    /**
     * Advertising config builder.
     */
    public static class Builder {

        private final StartAdvertisingOptions mOptions;

        public Builder() {
            mOptions = new StartAdvertisingOptions();
        }

        /**
         * Set data type.
         *
         * @param dataType data type
         * @return {@link Builder}
         */
        public Builder setDataType(
                @NonNull
                AdvertisingOptions.AdvertisingDataType dataType
        ) {
            Objects.requireNonNull(dataType);
            mOptions.mDataType = dataType.getType();
            return this;
        }

        /**
         * Set broadcast frequency.
         *
         * @param frequency frequency
         * @return {@link Builder}
         */
        public Builder setFrequency(
                @NonNull
                AdvertisingOptions.AdvertisingFrequency frequency
        ) {
            Objects.requireNonNull(frequency);
            // The stored value is the enum's position, so reordering AdvertisingFrequency
            // constants changes what is sent for the same choice.
            mOptions.mFrequency = frequency.ordinal();
            return this;
        }

        /**
         * Add broadcasting medium.
         *
         * @param mediumType medium type flags, combined with those already set
         * @return {@link Builder}
         */
        public Builder setMediumType(
                int mediumType
        ) {
            // Flags accumulate: setMediumType(1) then setMediumType(4) leaves 5, and no call here
            // can clear a bit.
            mOptions.mMediumType |= mediumType;
            return this;
        }

        /**
         * Build the {@link StartAdvertisingOptions}.
         *
         * @return {@link StartAdvertisingOptions}
         */
        public StartAdvertisingOptions build() {
            // Each call returns the same object, so builder calls made after build still change
            // it.
            return mOptions;
        }
    }
}
