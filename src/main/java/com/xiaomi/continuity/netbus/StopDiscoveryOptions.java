/*
 * Carries the medium and data type used to stop a discovery, built through the nested Builder and
 * passed as a Parcelable. The parcel layout is two fixed ints with no version or size prefix:
 * writeToParcel and the Parcel constructor must change together, and any extra field breaks
 * readers of the old layout.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public class StopDiscoveryOptions implements Parcelable {

    private int mMediumType;
    private int mDataType = DiscoveryOptions.DiscoveryDataType.NORMAL.getType();
    /**
     * Settable only through Builder.setStatic and not written by writeToParcel; after a parcel
     * round trip it is false, even though toString reports it.
     */
    private boolean mIsStatic = false;


    private StopDiscoveryOptions() {
    }

    /**
     * Consumes exactly the two ints writeToParcel produces, in the same order.
     */
    public StopDiscoveryOptions(Parcel in) {
        mMediumType = in.readInt();
        mDataType = in.readInt();
        mIsStatic = false;
    }

    public static final Creator<StopDiscoveryOptions> CREATOR = new Creator<StopDiscoveryOptions>() {
        @Override
        public StopDiscoveryOptions createFromParcel(Parcel in) {
            return new StopDiscoveryOptions(in);
        }

        @Override
        public StopDiscoveryOptions[] newArray(int size) {
            return new StopDiscoveryOptions[size];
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
        return "StopDiscoveryOptions{" +
                "mMediumType=" + mMediumType +
                ", mDataType=" + mDataType + ", mIsStatic=" + mIsStatic +
                '}';
    }

    public static class Builder {
        /**
         * The one instance every setter mutates; build hands it out directly, so later setter
         * calls also affect it.
         */
        private final StopDiscoveryOptions mOptions;

        public Builder() {
            mOptions = new StopDiscoveryOptions();
        }

        @NonNull
        public StopDiscoveryOptions build() {
            return mOptions;
        }

        @NonNull
        public Builder setMediumType(int mediumType) {
            // Accumulates medium bits by OR, so setMediumType(2) and then setMediumType(8) yield
            // 10, and no call can remove a bit.
            mOptions.mMediumType |= mediumType;
            return this;
        }

        @NonNull
        public Builder setDataType(@NonNull DiscoveryOptions.DiscoveryDataType dataType) {
            Objects.requireNonNull(dataType);
            mOptions.mDataType = dataType.getType();
            return this;
        }

        /** @hide */
        @NonNull
        public Builder setStatic(boolean isStatic) {
            mOptions.mIsStatic = isStatic;
            return this;
        }
    }
}
