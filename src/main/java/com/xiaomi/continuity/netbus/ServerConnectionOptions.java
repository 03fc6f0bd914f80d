/*
 * Holds server connection options, assembled by Builder and sent across a Parcel as int, byte, int
 * in that order. The options are a medium type bit set, a confirm flag and a trust level int.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class ServerConnectionOptions implements Parcelable {

    /**
     * Bits accumulate through Builder.setMediumType, so this can hold several medium types at
     * once.
     */
    private int mMediumType;

    private boolean mConfirm;

    /**
     * Stores the int code from TrustLevel.getType, not the TrustLevel object itself.
     */
    @TrustLevelType
    private int mTrustLevel;

    private ServerConnectionOptions() {}

    private ServerConnectionOptions(Parcel in) {
        mMediumType = in.readInt();
        // Any non-zero byte reads as true.
        mConfirm = in.readByte() != 0;
        mTrustLevel = in.readInt();
    }

    public static final Creator<ServerConnectionOptions> CREATOR = new Creator<ServerConnectionOptions>() {
        @Override
        public ServerConnectionOptions createFromParcel(Parcel in) {
            return new ServerConnectionOptions(in);
        }

        @Override
        public ServerConnectionOptions[] newArray(int size) {
            return new ServerConnectionOptions[size];
        }
    };

    public int getMediumType() {
        return this.mMediumType;
    }
    public boolean isConfirm() {
        return this.mConfirm;
    }
    public int getTrustLevel() {
        return this.mTrustLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        parcel.writeInt(mMediumType);
        parcel.writeByte((byte) (mConfirm ? 1 : 0));
        parcel.writeInt(mTrustLevel);
    }

    @NonNull
    @Override
    public String toString() {
        return "ServerConnectionOptions{" +
                "mMediumType=" + mMediumType +
                ", mConfirm=" + mConfirm +
                ", mTrustLevel=" + mTrustLevel +
                '}';
    }

    public static class Builder {
        /**
         * Shared by every build call, so setter calls made after build still change it.
         */
        private final ServerConnectionOptions mOptions = new ServerConnectionOptions();
        public Builder() {}
        public ServerConnectionOptions build() {
            return mOptions;
        }
        /**
         * ORs into the existing value instead of replacing it: setMediumType(1) then
         * setMediumType(4) leaves 5, and no setter clears a bit.
         */
        public Builder setMediumType(@MediumType.MediumTypes int type) {
            mOptions.mMediumType |= type;
            return this;
        }
        public Builder setConfirm(boolean mConfirm) {
            mOptions.mConfirm = mConfirm;
            return this;
        }
        /**
         * A null level throws NullPointerException from requireNonNull before getType is called.
         */
        public Builder setTrustLevel(@NonNull TrustLevel level) {
            mOptions.mTrustLevel = Objects.requireNonNull(level).getType();
            return this;
        }
    }
}
