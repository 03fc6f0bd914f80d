/*
 * Holds two payload options, a restrict flag and an RFCOMM class type, built through Builder and
 * carried across a Parcel as one byte followed by one int. The parcel constructor and
 * writeToParcel must keep that order in step.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class PayloadOptions implements Parcelable {

    private boolean mEnableOnRestrict;

    private int mRfcommClassType;

    /**
     * Private, so outside callers get instances only from Builder or from a Parcel.
     */
    private PayloadOptions() {}

    public PayloadOptions(Parcel in) {
        // Any non-zero byte reads as true; writeToParcel only ever emits 1 or 0.
        mEnableOnRestrict = in.readByte() != 0;
        mRfcommClassType = in.readInt();
    }

    public boolean isEnableOnRestrict() {
        return mEnableOnRestrict;
    }

    public int getRfcommClassType() {
        return mRfcommClassType;
    }

    public static final Creator<PayloadOptions> CREATOR = new Creator<PayloadOptions>() {
        @Override
        public PayloadOptions createFromParcel(Parcel in) {
            return new PayloadOptions(in);
        }

        @Override
        public PayloadOptions[] newArray(int size) {
            return new PayloadOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mEnableOnRestrict ? 1 : 0));
        dest.writeInt(mRfcommClassType);
    }

    @NonNull
    @Override
    public String toString() {
        return "PayloadOptions{" +
                "mEnableOnRestrict=" + mEnableOnRestrict +
                "mRfcommClassType=" + mRfcommClassType +
                '}';
    }

    public static class Builder {
        /**
         * Fields stay at the Java defaults false and 0 when a setter is not called, and build
         * hands back this same instance each time.
         */
        private final PayloadOptions mOptions = new PayloadOptions();

        public Builder() {
        }

        public Builder enableOnRestrict(boolean enableOnRestrict) {
            mOptions.mEnableOnRestrict = enableOnRestrict;
            return this;
        }

        public Builder setRfcommClassType(int rfcommClassType) {
            mOptions.mRfcommClassType = rfcommClassType;
            return this;
        }

        public PayloadOptions build() {
            return mOptions;
        }
    }
}
