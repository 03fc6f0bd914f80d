/*
 * Bluetooth form of LinkAddress. It serialises a medium type and then, only when that type is 1, a
 * Bt record holding a MAC string. Builder fills a private instance through setMediumType and
 * setBt, and Bt's toString masks the MAC through PrivacyUtils. Reading and writing must stay in
 * the same order for a parcel to round-trip.
 */
package com.xiaomi.continuity.netbus;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.PrivacyUtils;

import java.util.Objects;

public class BtLinkAddress extends LinkAddress {
    public static final Creator<BtLinkAddress> CREATOR = new Creator<BtLinkAddress>() {
        @Override
        public BtLinkAddress createFromParcel(Parcel source) {
            return new BtLinkAddress(source);
        }

        @Override
        public BtLinkAddress[] newArray(int size) {
            return new BtLinkAddress[size];
        }
    };
    /**
     * After unparcelling this is filled only when the medium type is 1; for any other type it
     * stays null.
     */
    private Bt mBt;

    private BtLinkAddress() {
    }

    @SuppressLint("SwitchIntDef")
    public BtLinkAddress(Parcel in) {
        // The medium type is the field inherited from LinkAddress, and it is read first to match
        // writeToParcel.
        mMediumType = in.readInt();
        // Any type other than 1 reads nothing more from the parcel, matching writeToParcel, which
        // writes nothing more for such types.
        switch (mMediumType) {
            case 1:
                mBt = new Bt(in);
                break;
        }
    }

    public static void setBt2(BtLinkAddress self, Bt bt) {
        self.mBt = bt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Bt getBt() {
        return mBt;
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediumType);
        // With medium type 1, mBt must be non-null or this throws NullPointerException; Builder
        // does not require setBt to accompany setMediumType(1).
        switch (mMediumType) {
            case 1:
                mBt.writeToParcel(dest, flags);
                break;
        }
    }

    @Override
    public String toString() {
        return "BtLinkAddress{" +
                "mMediumType=" + mMediumType +
                ", mBt=" + mBt +
                '}';
    }

    public static class Bt implements Parcelable {
        public static final Creator<Bt> CREATOR = new Creator<Bt>() {
            @Override
            public Bt createFromParcel(Parcel source) {
                return new Bt(source);
            }

            @Override
            public Bt[] newArray(int size) {
                return new Bt[size];
            }
        };
        private final String mMac;

        public Bt(Parcel in) {
            mMac = in.readString();
        }

        public Bt(String mac) {
            mMac = mac;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getMac() {
            return mMac;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mMac);
        }

        @Override
        @NonNull
        public String toString() {
            // Only the PrivacyUtils-masked form of the MAC goes into the string, so logs do not
            // carry the raw address.
            return "Bt{" +
                    "mMac='" + PrivacyUtils.encryptMacAddr(mMac) + '\'' +
                    '}';
        }
    }

    public static class Builder {
        private final BtLinkAddress mLinkAddress;

        public Builder() {
            mLinkAddress = new BtLinkAddress();
        }

        public BtLinkAddress build() {
            return mLinkAddress;
        }

        /**
         * Null is rejected up front; the builder writes straight into the instance that build()
         * later returns.
         */
        public Builder setBt(@NonNull Bt bt) {
            Objects.requireNonNull(bt);
            setBt2(mLinkAddress, bt);
            return this;
        }

        public Builder setMediumType(int mediumType) {
            mLinkAddress.mMediumType = mediumType;
            return this;
        }
    }
}
