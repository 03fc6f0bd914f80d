/*
 * Parcelable set of client connection settings: medium type, timeout, confirm flag, trust level,
 * link address and private bytes. Builder methods delegate to static setters that write into one
 * private instance, and build() returns that same object. The parcel constructor reads fields in
 * exactly the order that writeToParcel writes them, which round-tripping requires.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.util.PrivacyUtils;

import java.util.Objects;

public final class ClientConnectionOptions implements Parcelable {
    public static final Creator<ClientConnectionOptions> CREATOR = new Creator<ClientConnectionOptions>() {
        @Override
        public ClientConnectionOptions createFromParcel(Parcel source) {
            return new ClientConnectionOptions(source);
        }

        @Override
        public ClientConnectionOptions[] newArray(int size) {
            return new ClientConnectionOptions[size];
        }
    };

    private LinkAddress mLinkAddress;
    private int mMediumType;
    /**
     * Stays 0 when the builder never sets it; the other fields default to Java zero values: 0,
     * false and null.
     */
    private long mConnectionTimeout = 0;
    private boolean mConfirm;
    /**
     * Holds the int from TrustLevel.getType(), not the TrustLevel object, so only that int crosses
     * the parcel.
     */
    private int mTrustLevel;
    /**
     * May be null: setPrivateData accepts null, and writeByteArray with createByteArray carry null
     * through the parcel.
     */
    private byte[] mPrivateData;

    private ClientConnectionOptions() {
    }

    private ClientConnectionOptions(Parcel in) {
        mMediumType = in.readInt();
        mConnectionTimeout = in.readLong();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        mConfirm = in.readByte() != 0;
        mTrustLevel = in.readInt();
        // writeParcelable records the concrete class, so a BtLinkAddress comes back as a
        // BtLinkAddress when this class loader can find it.
        mLinkAddress = in.readParcelable(LinkAddress.class.getClassLoader());
        mPrivateData = in.createByteArray();
    }

    public static void setConfirm2(ClientConnectionOptions self, boolean confirm) {
        self.mConfirm = confirm;
    }

    public static void setConnectionTimeout2(ClientConnectionOptions self, long timeout) {
        self.mConnectionTimeout = timeout;
    }

    public static void setLinkAddress2(ClientConnectionOptions self, LinkAddress linkAddress) {
        self.mLinkAddress = linkAddress;
    }

    public static void setMediumType3(ClientConnectionOptions self, int mediumType) {
        self.mMediumType = mediumType;
    }

    public static void setPrivateData2(ClientConnectionOptions self, byte[] privateData) {
        self.mPrivateData = privateData;
    }

    public static void setTrustLevel2(ClientConnectionOptions self, int trustLevel) {
        self.mTrustLevel = trustLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediumType);
        dest.writeLong(mConnectionTimeout);
        dest.writeByte(mConfirm ? (byte) 1 : (byte) 0);
        dest.writeInt(mTrustLevel);
        // Flag 0 is passed for the nested address instead of forwarding the outer flags.
        dest.writeParcelable(mLinkAddress, 0);
        dest.writeByteArray(mPrivateData);
    }

    public long getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public LinkAddress getLinkAddress() {
        return mLinkAddress;
    }

    public int getMediumType() {
        return mMediumType;
    }

    /**
     * Returns the internal array itself, so changes made by the caller show up in this instance
     * and in later parcels.
     */
    public byte[] getPrivateData() {
        return mPrivateData;
    }

    public int getTrustLevel() {
        return mTrustLevel;
    }

    public boolean isConfirm() {
        return mConfirm;
    }

    public static class Builder {
        private final ClientConnectionOptions mOptions;

        public Builder() {
            mOptions = new ClientConnectionOptions();
        }

        /**
         * Repeated build() calls return the same mutable object, and later setter calls keep
         * modifying it.
         */
        public ClientConnectionOptions build() {
            return mOptions;
        }

        public Builder setConfirm(boolean confirm) {
            setConfirm2(mOptions, confirm);
            return this;
        }

        public Builder setConnectionTimeout(long timeout) {
            setConnectionTimeout2(mOptions, timeout);
            return this;
        }

        public Builder setLinkAddress(@NonNull LinkAddress address) {
            Objects.requireNonNull(address);
            setLinkAddress2(mOptions, address);
            return this;
        }

        public Builder setMediumType(int mediumType) {
            setMediumType3(mOptions, mediumType);
            return this;
        }

        /**
         * Unlike setLinkAddress and setTrustLevel, this setter allows null.
         */
        public Builder setPrivateData(@Nullable byte[] privateData) {
            setPrivateData2(mOptions, privateData);
            return this;
        }

        public Builder setTrustLevel(@NonNull TrustLevel trustLevel) {
            Objects.requireNonNull(trustLevel);
            setTrustLevel2(mOptions, trustLevel.getType());
            return this;
        }
    }

    @Override
    @NonNull
    public String toString() {
        // The private bytes are printed only through PrivacyUtils.encryptUserData, and the link
        // address through its own toString.
        return "ClientConnectionOptions{" +
            "mMediumType=" + mMediumType +
            ", mConnectionTimeout=" + mConnectionTimeout +
            ", mConfirm=" + mConfirm +
            ", mTrustLevel=" + mTrustLevel +
            ", mLinkAddress=" + mLinkAddress +
            ", mPrivateData=" + PrivacyUtils.encryptUserData(mPrivateData) +
            '}';
    }
}
