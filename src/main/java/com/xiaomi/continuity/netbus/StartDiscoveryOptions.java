package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Discovery Config.
 */
public final class StartDiscoveryOptions implements Parcelable {

    /**
     * Bit set built by ORing in the builder. 0 means no medium has been chosen.
     */
    private int mMediumType;
    /**
     * Ordinal of a DiscoveryFrequency, so 0 is its first constant. Reordering that enum changes
     * the meaning of stored values.
     */
    private int mFrequency;
    private int mDataType = DiscoveryOptions.DiscoveryDataType.NORMAL.getType();
    private boolean mSameAccount;
    private boolean mSameGroup;
    private boolean mSameNoGroup;
    private boolean mRealtimeDiscovery;

    /**
     * Only the builder and the parcel constructor create instances. All booleans start as false.
     */
    private StartDiscoveryOptions() {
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
     * Get discovery frequency.
     *
     * @return frequency
     */
    public int getFrequency() {
        return mFrequency;
    }

    /**
     * Get same account config.
     *
     * @return same account config
     */
    public boolean isSameAccount() {
        return mSameAccount;
    }

    /**
     * Get same group config.
     *
     * @return same group config
     */
    public boolean isSameGroup() {
        return mSameGroup;
    }

    /**
     * Get same no group config.
     *
     * @return same no group config
     */
    public boolean isSameNoGroup() {
        return mSameNoGroup;
    }

    /**
     * Get realtime discovery config.
     *
     * @return true if realtime discovery
     */
    public boolean isRealtimeDiscovery() {
        return mRealtimeDiscovery;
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
        return "StartDiscoveryOptions{" + "mMediumType=" + mMediumType + ", mFrequency=" + mFrequency
                + ", mDataType=" + mDataType + ", mSameAccount=" + mSameAccount + ", mRealtime="
                + mRealtimeDiscovery + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the parcel constructor: medium, data type, frequency, then four
        // flag bytes. Data type goes before frequency even though the fields are declared the
        // other way round.
        dest.writeInt(mMediumType);
        dest.writeInt(mDataType);
        dest.writeInt(mFrequency);
        // Each boolean travels as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (mSameAccount ? 1 : 0));
        dest.writeByte((byte) (mSameGroup ? 1 : 0));
        dest.writeByte((byte) (mSameNoGroup ? 1 : 0));
        dest.writeByte((byte) (mRealtimeDiscovery ? 1 : 0));
    }

    public static final Creator<StartDiscoveryOptions> CREATOR =
            new Creator<StartDiscoveryOptions>() {
                @Override
                public StartDiscoveryOptions createFromParcel(Parcel source) {
                    return new StartDiscoveryOptions(source);
                }

                @Override
                public StartDiscoveryOptions[] newArray(int size) {
                    return new StartDiscoveryOptions[size];
                }
            };


    private StartDiscoveryOptions(Parcel in) {
        // Reads are purely positional, with no version or size prefix as in
        // StartAdvertisingOptionsV2. Any change to the field list or its order on one side
        // misreads data written by the other.
        this.mMediumType = in.readInt();
        this.mDataType = in.readInt();
        this.mFrequency = in.readInt();
        this.mSameAccount = in.readByte() != 0;
        this.mSameGroup = in.readByte() != 0;
        this.mSameNoGroup = in.readByte() != 0;
        this.mRealtimeDiscovery = in.readByte() != 0;
    }

    /**
     * Discovery config builder.
     */
    public static class Builder {

        private final StartDiscoveryOptions mOptions;

        public Builder() {
            mOptions = new StartDiscoveryOptions();
        }

        /**
         * Set data type.
         *
         * @param dataType data type
         * @return  {@link Builder}
         */
        public Builder setDataType(
                @NonNull
                DiscoveryOptions.DiscoveryDataType dataType
        ) {
            Objects.requireNonNull(dataType);
            mOptions.mDataType = dataType.getType();
            return this;
        }

        /**
         * Set same account config.
         *
         * @param sameAccount same account
         * @return  {@link Builder}
         */
        public Builder setSameAccount(
                boolean sameAccount
        ) {
            mOptions.mSameAccount = sameAccount;
            return this;
        }

        /**
         * Set discovery frequency.
         *
         * @param frequency frequency
         * @return  {@link Builder}
         */
        public Builder setFrequency(
                @NonNull
                DiscoveryOptions.DiscoveryFrequency frequency
        ) {
            Objects.requireNonNull(frequency);
            mOptions.mFrequency = frequency.ordinal();
            return this;
        }

        /**
         * Set same group config.
         *
         * @param sameGroup same group
         * @return {@link Builder}
         */
        public Builder setSameGroup(boolean sameGroup) {
            mOptions.mSameGroup = sameGroup;
            return this;
        }

        /**
         * Set same no group config.
         *
         * @param sameNoGroup same no group
         * @return {@link Builder}
         */
        public Builder setSameNoGroup(boolean sameNoGroup) {
            mOptions.mSameNoGroup = sameNoGroup;
            return this;
        }

        /**
         * Add discovery medium.
         *
         * @param mediumType medium type flags, combined with those already set
         * @return {@link Builder}
         */
        public Builder setMediumType(
                int mediumType
        ) {
            // Bits accumulate, so 2 then 8 leaves 10. No call clears one.
            mOptions.mMediumType |= mediumType;
            return this;
        }

        /**
         * Set realtime discovery config.
         *
         * @param realtimeDiscovery realtime discovery
         * @return {@link Builder}
         */
        public Builder setRealtimeDiscovery(
                boolean realtimeDiscovery
        ) {
            mOptions.mRealtimeDiscovery = realtimeDiscovery;
            return this;
        }

        /**
         * Build the {@link StartDiscoveryOptions}.
         *
         * @return {@link StartDiscoveryOptions}
         */
        public StartDiscoveryOptions build() {
            // Returns the same instance, so setter calls made after build still change it.
            return mOptions;
        }
    }
}
