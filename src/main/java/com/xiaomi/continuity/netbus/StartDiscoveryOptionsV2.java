/*
 * Holds the settings for starting a device discovery and carries them across process boundaries as
 * a Parcelable, built either through the nested Builder or by copying a StartDiscoveryOptions.
 * Writing goes through ParcelableUtil.writeToParcel with writeFields as the callback, which emits
 * format version 2 and then every transmitted field in a fixed order. Reading goes through
 * CREATOR, which reads a leading size and lets the Parcel constructor read the fields that the
 * stored version allows. CREATOR then moves to the end of the sized block. toStartDiscoveryOptions
 * converts back to the older options type and carries only the fields that type has.
 */
package com.xiaomi.continuity.netbus;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.ParcelableUtil;

import java.util.Objects;

public final class StartDiscoveryOptionsV2 implements Parcelable {
    /**
     * Format versions at which fields joined the parcel: the two range ints arrive with version 1,
     * and privacy security, the ext flag and the auto-scan period arrive with version 2.
     */
    private static final int verAddRange = 1;

    private static final int verAddPrivacySecurityAndExtFlag = 2;
    /**
     * Version stamped on every write; it must be raised whenever writeFields gains a field so
     * older payloads can still be told apart on read.
     */
    private static final int localVer = 2;
    /**
     * Bit set of medium types; Builder.setMediumType ORs into it, so setMediumType(1) followed by
     * setMediumType(4) leaves 5.
     */
    private int mMediumType;
    private int mDataType = DiscoveryOptions.DiscoveryDataType.NORMAL.getType();
    /**
     * Ordinal of DiscoveryOptions.DiscoveryFrequency, as mRangeStrategy and mDiscAutoScanPeriod
     * are for their enums; reordering those enum constants changes what a stored number means on
     * the other side of the parcel.
     */
    private int mFrequency;
    private boolean mSameAccount;
    private boolean mSameGroup;
    private boolean mSameNoGroup;
    private boolean mRealtimeDiscovery;
    private boolean mWaitForEnvSatisfied = false;
    private boolean mWorkWhenScreenOff = false;
    /**
     * Never written to the parcel, so every instance read from one has it false; it only holds
     * inside the process that set it.
     */
    private boolean mIsStatic = false;
    private int mRangeStrategy = DiscoveryOptions.DiscoveryRangeStrategy.NONE.ordinal();
    private int mRangeGearType = 0;
    private int mPrivacySecurity = 0;
    private int mDiscExtFlag = 0;
    private int mDiscAutoScanPeriod = DiscoveryOptions.DiscoveryAutoScanPeriod.NONE.ordinal();


    private StartDiscoveryOptionsV2() {
    }

    /**
     * Reads in the same order writeFields writes, with the leading version deciding how many
     * trailing groups exist. A version 0 payload stops after the six flag bytes and keeps range,
     * privacy, ext flag and auto-scan at their field defaults. Version 1 adds the two range ints,
     * and version 2 or higher reads everything. Bytes a newer writer appended are left for CREATOR
     * to skip.
     */
    private StartDiscoveryOptionsV2(Parcel in) {
        int version = in.readInt();
        mMediumType = in.readInt();
        mDataType = in.readInt();
        mFrequency = in.readInt();
        mSameAccount = in.readByte() != 0;
        mSameGroup = in.readByte() != 0;
        mSameNoGroup = in.readByte() != 0;
        mRealtimeDiscovery = in.readByte() != 0;
        mWaitForEnvSatisfied = in.readByte() != 0;
        mWorkWhenScreenOff = in.readByte() != 0;
        mIsStatic = false;
        if (version >= verAddRange) {
            mRangeStrategy = in.readInt();
            mRangeGearType = in.readInt();
        }
        if (version >= verAddPrivacySecurityAndExtFlag) {
            mPrivacySecurity = in.readInt();
            mDiscExtFlag = in.readInt();
            mDiscAutoScanPeriod = in.readInt();
        }
    }

    /** @hide */
    public StartDiscoveryOptionsV2(StartDiscoveryOptions options) {
        // Copies the seven fields the older type shares. Range strategy and gear type are not
        // assigned here and keep their initializer defaults, and the remaining fields are set to
        // those same defaults explicitly.
        mMediumType = options.getMediumType();
        mDataType = options.getDataType();
        mFrequency = options.getFrequency();
        mSameAccount = options.isSameAccount();
        mSameGroup = options.isSameGroup();
        mSameNoGroup = options.isSameNoGroup();
        mRealtimeDiscovery = options.isRealtimeDiscovery();
        mWaitForEnvSatisfied = false;
        mWorkWhenScreenOff = false;
        mIsStatic = false;
        mPrivacySecurity = 0;
        mDiscExtFlag = 0;
        mDiscAutoScanPeriod = DiscoveryOptions.DiscoveryAutoScanPeriod.NONE.ordinal();
    }

    /** @hide */
    public static final Creator<StartDiscoveryOptionsV2> CREATOR = new Creator<StartDiscoveryOptionsV2>() {
        @Override
        public StartDiscoveryOptionsV2 createFromParcel(Parcel in) {
            // the payload is prefixed by its size, so unknown trailing fields can be skipped
            int size = in.readInt();
            // Remembered so the read can be bounded against size and the position restored past
            // the whole block afterwards.
            int startPosition = in.dataPosition();
            // Rejects a negative size or one larger than the bytes left before any field is read.
            if (size < 0 || size > in.dataAvail()) {
                throw new BadParcelableException("Invalid StartDiscoveryOptionsV2 size: " + size);
            }
            StartDiscoveryOptionsV2 options = new StartDiscoveryOptionsV2(in);
            // Fails when the constructor consumed more bytes than declared, which means the size
            // prefix and the field layout disagree.
            if (in.dataPosition() - startPosition > size) {
                throw new BadParcelableException("StartDiscoveryOptionsV2 read past its size: " + size);
            }
            // Moves to the block end even if fewer bytes were read. For example, with size 60 and
            // 52 bytes consumed by this reader, the 8 bytes a newer writer appended are skipped,
            // so the next value in the parcel lines up.
            in.setDataPosition(startPosition + size);
            return options;
        }

        @Override
        public StartDiscoveryOptionsV2[] newArray(int size) {
            return new StartDiscoveryOptionsV2[size];
        }
    };

    /**
     * Static entry for callers that hold an instance and need its fields written without going
     * through ParcelableUtil.
     */
    public static void writeFields(StartDiscoveryOptionsV2 options, Parcel dest, Parcel copy, int flags) {
        options.writeFields(dest, copy, flags);
    }

    /**
     * Writes localVer and then each transmitted field in exactly the order the Parcel constructor
     * reads them; a new field must go at the end and be gated behind a raised version on the read
     * side. mIsStatic is not written.
     */
    private void writeFields(Parcel dest, Parcel copy, int flags) {
        dest.writeInt(localVer);
        dest.writeInt(mMediumType);
        dest.writeInt(mDataType);
        dest.writeInt(mFrequency);
        dest.writeByte(mSameAccount ? (byte) 1 : (byte) 0);
        dest.writeByte(mSameGroup ? (byte) 1 : (byte) 0);
        dest.writeByte(mSameNoGroup ? (byte) 1 : (byte) 0);
        dest.writeByte(mRealtimeDiscovery ? (byte) 1 : (byte) 0);
        dest.writeByte(mWaitForEnvSatisfied ? (byte) 1 : (byte) 0);
        dest.writeByte(mWorkWhenScreenOff ? (byte) 1 : (byte) 0);
        dest.writeInt(mRangeStrategy);
        dest.writeInt(mRangeGearType);
        dest.writeInt(mPrivacySecurity);
        dest.writeInt(mDiscExtFlag);
        dest.writeInt(mDiscAutoScanPeriod);
    }

    /** @hide */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes writeFields to ParcelableUtil.writeToParcel as a callback; on the read side,
        // CREATOR expects a size int ahead of the version.
        ParcelableUtil.writeToParcel(dest, flags, (out, outFlags) -> writeFields(dest, out, outFlags));
    }

    /** @hide */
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

    public int getFrequency() {
        return mFrequency;
    }

    public boolean isSameAccount() {
        return mSameAccount;
    }

    public boolean isSameGroup() {
        return mSameGroup;
    }

    public boolean isRealtimeDiscovery() {
        return mRealtimeDiscovery;
    }

    /** @hide */
    public boolean isWaitForEnvSatisfied() {
        return mWaitForEnvSatisfied;
    }

    /** @hide */
    public boolean isWorkWhenScreenOff() {
        return mWorkWhenScreenOff;
    }

    public boolean isSameNoGroup() {
        return mSameNoGroup;
    }

    /** @hide */
    public int getRangingStrategy() {
        return mRangeStrategy;
    }

    /** @hide */
    public int getRangeGearType() {
        return mRangeGearType;
    }

    /** @hide */
    public int getPrivacySecurity() {
        return  mPrivacySecurity;
    }

    /** @hide */
    public int getDiscExtFlag() {
        return  mDiscExtFlag;
    }

    /** @hide */
    public boolean isStatic() {
        return mIsStatic;
    }

    public int getDiscAutoScanPeriod() {
        return mDiscAutoScanPeriod;
    }

    @NonNull
    public StartDiscoveryOptions toStartDiscoveryOptions() {
        // Only the seven fields the older type has are carried over, and the waiting, screen-off,
        // static, range, privacy, ext flag and auto-scan settings are dropped. mFrequency must be
        // a valid DiscoveryFrequency ordinal or the array lookup throws
        // ArrayIndexOutOfBoundsException.
        return new StartDiscoveryOptions.Builder()
                .setMediumType(mMediumType)
                .setDataType(DiscoveryOptions.DiscoveryDataType.valueOf(mDataType))
                .setFrequency(DiscoveryOptions.DiscoveryFrequency.values()[mFrequency])
                .setSameAccount(mSameAccount)
                .setSameGroup(mSameGroup)
                .setSameNoGroup(mSameNoGroup)
                .setRealtimeDiscovery(mRealtimeDiscovery)
                .build();

    }

    /** @hide */
    @NonNull
    @Override
    public String toString() {
        return "StartDiscoveryOptionsV2{" +
                "mMediumType=" + mMediumType +
                ", mFrequency=" + mFrequency +
                ", mDataType=" + mDataType +
                ", mSameAccount=" + mSameAccount +
                ", mRealtime=" + mRealtimeDiscovery +
                ", mWaitForEnvSatisfied=" + mWaitForEnvSatisfied +
                ", mIsStatic=" + mIsStatic +
                ", mWorkWhenScreenOff=" + mWorkWhenScreenOff +
                ", mRangeStrategy=" + mRangeStrategy +
                ", mRangeGearType=" + mRangeGearType +
                ", mPrivacySecurity=" + mPrivacySecurity +
                ", mDiscExtFlag=" + mDiscExtFlag +
                ", mDiscAutoScanPeriod=" + mDiscAutoScanPeriod +
                '}';
    }

    /**
     * Setters write straight into one private instance, and build returns that same instance, so
     * setter calls made after build still change the object already returned.
     */
    public static class Builder {
        private final StartDiscoveryOptionsV2 mOptions;

        public Builder() {
            mOptions = new StartDiscoveryOptionsV2();
        }


        /**
         * Starts from the seven shared fields of an older options object; every other field keeps
         * its default until a setter changes it.
         */
        public Builder(StartDiscoveryOptions startDiscoveryOptions) {
            mOptions = new StartDiscoveryOptionsV2();
            mOptions.mMediumType = startDiscoveryOptions.getMediumType();
            mOptions.mDataType = startDiscoveryOptions.getDataType();
            mOptions.mFrequency = startDiscoveryOptions.getFrequency();
            mOptions.mSameAccount = startDiscoveryOptions.isSameAccount();
            mOptions.mSameGroup = startDiscoveryOptions.isSameGroup();
            mOptions.mSameNoGroup = startDiscoveryOptions.isSameNoGroup();
            mOptions.mRealtimeDiscovery = startDiscoveryOptions.isRealtimeDiscovery();
        }

        @NonNull
        public StartDiscoveryOptionsV2 build() {
            return mOptions;
        }

        @NonNull
        public Builder setMediumType(int mediumType) {
            // ORs instead of replacing, so medium bits passed across several calls combine, and a
            // bit once set cannot be cleared through the builder.
            mOptions.mMediumType |= mediumType;
            return this;
        }

        @NonNull
        public Builder setDataType(@NonNull DiscoveryOptions.DiscoveryDataType dataType) {
            Objects.requireNonNull(dataType);
            mOptions.mDataType = dataType.getType();
            return this;
        }

        @NonNull
        public Builder setFrequency(@NonNull DiscoveryOptions.DiscoveryFrequency frequency) {
            Objects.requireNonNull(frequency);
            // Stores the ordinal, which toStartDiscoveryOptions later turns back into the enum by
            // indexing values().
            mOptions.mFrequency = frequency.ordinal();
            return this;
        }

        @NonNull
        public Builder setSameAccount(boolean sameAccount) {
            mOptions.mSameAccount = sameAccount;
            return this;
        }

        @NonNull
        public Builder setSameGroup(boolean sameGroup) {
            mOptions.mSameGroup = sameGroup;
            return this;
        }

        @NonNull
        public Builder setSameNoGroup(boolean sameNoGroup) {
            mOptions.mSameNoGroup = sameNoGroup;
            return this;
        }

        @NonNull
        public Builder setRealtimeDiscovery(boolean realtime) {
            mOptions.mRealtimeDiscovery = realtime;
            return this;
        }

        @NonNull
        public Builder setWaitForEnvSatisfied(boolean waitForEnvSatisfied) {
            mOptions.mWaitForEnvSatisfied = waitForEnvSatisfied;
            return this;
        }

        @NonNull
        public Builder setWorkWhenScreenOff(boolean workWhenScreenOff) {
            mOptions.mWorkWhenScreenOff = workWhenScreenOff;
            return this;
        }

        @NonNull
        public Builder setStatic(boolean isStatic) {
            mOptions.mIsStatic = isStatic;
            return this;
        }

        @NonNull
        public Builder setRangeStrategy(@NonNull DiscoveryOptions.DiscoveryRangeStrategy rangeStrategy) {
            Objects.requireNonNull(rangeStrategy);
            mOptions.mRangeStrategy = rangeStrategy.ordinal();
            return this;
        }

        @NonNull
        public Builder setRangeGearType(int rangeType) {
            mOptions.mRangeGearType = rangeType;
            return this;
        }

        @NonNull
        public Builder setPrivacySucurity(int privacySecurity) {
            mOptions.mPrivacySecurity = privacySecurity;
            return this;
        }

        @NonNull
        public Builder setDiscExtFlag(int discExtFlag) {
            mOptions.mDiscExtFlag = discExtFlag;
            return this;
        }

        @NonNull
        public Builder setDiscAutoScanPeriod(@NonNull DiscoveryOptions.DiscoveryAutoScanPeriod period) {
            // A null period throws NullPointerException from the ordinal call, which matches the
            // explicit checks in the other enum setters.
            mOptions.mDiscAutoScanPeriod = period.ordinal();
            return this;
        }


    }
}
