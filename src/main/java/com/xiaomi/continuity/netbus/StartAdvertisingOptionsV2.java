package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.ParcelableUtil;

import java.util.Objects;

/**
 * Advertising config.
 */
public final class StartAdvertisingOptionsV2 implements Parcelable {
    /**
     * This is the version that added mAdvExtFlag. The reader reads that field only when the
     * written version is at least this value.
     */
    private static final int verStartAdvOpt = 1;
    /**
     * The version this class writes. It goes first in the block so a reader knows which fields
     * follow.
     */
    private static final int localVer = verStartAdvOpt;

    private int mMediumType;
    private int mDataType = AdvertisingOptions.AdvertisingDataType.NORMAL.getType();
    private int mFrequency;
    /**
     * These defaults apply when the object is built from V1 options or when no setter changes
     * them.
     */
    private boolean mWaitForEnvSatisfied = false;
    private boolean mWorkWhenScreenOff = false;
    private boolean mIsStatic = false;
    private int mAdvExtFlag = 0;

    private StartAdvertisingOptionsV2() {
    }

    /**
     * Construct {@link StartAdvertisingOptionsV2} from {@link StartAdvertisingOptions}.
     *
     * @param options Advertising Options V1
     */
    public StartAdvertisingOptionsV2(StartAdvertisingOptions options) {
        // Only the three V1 fields carry over. The V2-only flags keep their defaults.
        mMediumType = options.getMediumType();
        mDataType = options.getDataType();
        mFrequency = options.getFrequency();
        mWaitForEnvSatisfied = false;
        mWorkWhenScreenOff = false;
        mIsStatic = false;
        mAdvExtFlag = 0;
    }

    /**
     * convert {@link StartAdvertisingOptionsV2} to {@link StartAdvertisingOptions}.
     *
     * @return Advertising Options V1
     */
    @NonNull
    public StartAdvertisingOptions toStartAdvertisingOptions() {
        // mFrequency indexes values() directly, so a value outside the enum throws
        // ArrayIndexOutOfBoundsException here. The V2-only flags are not part of the result.
        return new StartAdvertisingOptions.Builder()
                .setMediumType(mMediumType)
                .setDataType(AdvertisingOptions.AdvertisingDataType.valueOf(mDataType))
                .setFrequency(AdvertisingOptions.AdvertisingFrequency.values()[mFrequency])
                .build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "StartAdvertisingOptionsV2{"
                + "mMediumType="
                + mMediumType
                + ", mDataType="
                + mDataType
                + ", mFrequency="
                + mFrequency
                + ", mWaitForEnvSatisfied="
                + mWaitForEnvSatisfied
                + ", mIsStatic="
                + mIsStatic
                + ", mWorkWhenScreenOff="
                + mWorkWhenScreenOff
                + ", mAdvExtFlag="
                + mAdvExtFlag
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int osver) {
        ParcelableUtil.writeToParcel(dest, osver, (out, flags) -> writeParcel(this, dest, out, flags));
    }

    public static void writeParcel(StartAdvertisingOptionsV2 o, Parcel dest, Parcel out, int flags) {
        // Write order must match the parcel constructor: version, medium, data type,
        // frequency, two flag bytes, then the extended flag.
        dest.writeInt(localVer);
        dest.writeInt(o.mMediumType);
        dest.writeInt(o.mDataType);
        dest.writeInt(o.mFrequency);
        dest.writeByte((byte) (o.mWaitForEnvSatisfied ? 1 : 0));
        dest.writeByte((byte) (o.mWorkWhenScreenOff ? 1 : 0));
        dest.writeInt(o.mAdvExtFlag);
    }

    private StartAdvertisingOptionsV2(Parcel in) {
        // The version is read first because it decides whether mAdvExtFlag follows.
        int ver = in.readInt();

        this.mMediumType = in.readInt();
        this.mDataType = in.readInt();
        this.mFrequency = in.readInt();
        this.mWaitForEnvSatisfied = in.readByte() != 0;
        this.mWorkWhenScreenOff = in.readByte() != 0;
        this.mIsStatic = false;
        // Blocks written with a version below 1 end before this field, which leaves mAdvExtFlag at
        // 0.
        if (ver >= verStartAdvOpt) {
            this.mAdvExtFlag = in.readInt();
        }
    }

    public static final Creator<StartAdvertisingOptionsV2> CREATOR =
            new Creator<StartAdvertisingOptionsV2>() {
                @Override
                public StartAdvertisingOptionsV2 createFromParcel(Parcel source) {
                    // The data is prefixed with its size; skip past the whole block
                    // so that fields unknown to this version are ignored.
                    int size = source.readInt();
                    // The position is taken after the size int is read, so size counts only the
                    // payload bytes that follow it.
                    int start = source.dataPosition();
                    StartAdvertisingOptionsV2 options = new StartAdvertisingOptionsV2(source);
                    source.setDataPosition(start + size);
                    return options;
                }

                @Override
                public StartAdvertisingOptionsV2[] newArray(int size) {
                    return new StartAdvertisingOptionsV2[size];
                }
            };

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

    /**
     * whether enable waitForEnvSatisfied.
     *
     * @return boolean
     */
    public boolean isWaitForEnvSatisfied() {
        return mWaitForEnvSatisfied;
    }

    /**
     * whether enable workWhenScreenOff.
     *
     * @return boolean
     */
    public boolean isWorkWhenScreenOff() {
        return mWorkWhenScreenOff;
    }

    /**
     * whether it is a static advertising.
     *
     * @return boolean
     */
    public boolean isStatic() {
        return mIsStatic;
    }

    /**
     * get the extended flag of the advertising option.
     *
     * @return int
     */
    public int getAdvExtFlag() {
        return mAdvExtFlag;
    }

    /**
     * Advertising config builder.
     */
    public static class Builder {

        private final StartAdvertisingOptionsV2 mOptions;

        public Builder() {
            mOptions = new StartAdvertisingOptionsV2();
        }

        /**
         * Construct a Builder object.
         *
         * @param options Advertising Options V1
         */
        public Builder(StartAdvertisingOptions options) {
            mOptions = new StartAdvertisingOptionsV2();
            // Only the three V1 fields are copied. Everything else stays at its default.
            mOptions.mMediumType = options.getMediumType();
            mOptions.mDataType = options.getDataType();
            mOptions.mFrequency = options.getFrequency();
        }

        /**
         * Set data type.
         *
         * @param dataType data type
         * @return {@link Builder}
         */
        public Builder setDataType(
                @NonNull AdvertisingOptions.AdvertisingDataType dataType) {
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
                @NonNull AdvertisingOptions.AdvertisingFrequency frequency) {
            Objects.requireNonNull(frequency);
            // Stores the ordinal, the same way V1 keeps frequency, so values convert between the
            // two classes unchanged.
            mOptions.mFrequency = frequency.ordinal();
            return this;
        }

        /**
         * Add broadcasting medium.
         *
         * @param mediumType medium type flags, combined with those already set
         * @return {@link Builder}
         */
        public Builder setMediumType(int mediumType) {
            // Bits accumulate as in V1, so 1 then 4 gives 5. No call clears them.
            mOptions.mMediumType |= mediumType;
            return this;
        }

        /**
         * Set whether to wait for the environment to be satisfied before advertising.
         *
         * @param waitForEnvSatisfied waitForEnvSatisfied
         * @return {@link Builder}
         */
        public Builder setWaitForEnvSatisfied(boolean waitForEnvSatisfied) {
            mOptions.mWaitForEnvSatisfied = waitForEnvSatisfied;
            return this;
        }

        /**
         * Set whether to keep advertising while the screen is off.
         *
         * @param workWhenScreenOff workWhenScreenOff
         * @return {@link Builder}
         */
        public Builder setWorkWhenScreenOff(boolean workWhenScreenOff) {
            mOptions.mWorkWhenScreenOff = workWhenScreenOff;
            return this;
        }

        /**
         * Whether to set a static advertising.
         *
         * @param isStatic isStatic
         * @return {@link Builder}
         */
        public Builder setStatic(boolean isStatic) {
            mOptions.mIsStatic = isStatic;
            return this;
        }

        /**
         * Set the extended flag of the advertising option.
         *
         * @param advExtFlag advExtFlag
         * @return {@link Builder}
         */
        public Builder setAdvExtFlag(int advExtFlag) {
            mOptions.mAdvExtFlag = advExtFlag;
            return this;
        }

        /**
         * Build the {@link StartAdvertisingOptionsV2}.
         *
         * @return {@link StartAdvertisingOptionsV2}
         */
        public StartAdvertisingOptionsV2 build() {
            // Returns the same instance on each call, so later setter calls still change it.
            return mOptions;
        }
    }
}
