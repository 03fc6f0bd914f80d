/*
 * Carries a connection's accept code and optional private data through a Parcel, written as an int
 * followed by a byte array. The fields have no instance setters, so Builder fills one instance
 * through public static setters. The Parcel constructor and writeToParcel must keep the same
 * order, or the array is read from the wrong position.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.util.PrivacyUtils;

/**
 * Info for user for connection.
 */
public final class ConnectionUserInfo implements Parcelable {
    private int mAcceptCode;
    private byte[] mPrivateData;

    // The int argument is ignored; it only gives outside code access to the private constructor.
    public ConnectionUserInfo(int ignored) {
        this();
    }

    /**
     * Public entry to the private Parcel constructor; CREATOR passes 0.
     */
    public ConnectionUserInfo(Parcel in, int ignored) {
        this(in);
    }

    private ConnectionUserInfo() {
    }

    private ConnectionUserInfo(Parcel in) {
        mAcceptCode = in.readInt();
        // A null array written by writeByteArray comes back as null.
        mPrivateData = in.createByteArray();
    }

    public static final Creator<ConnectionUserInfo> CREATOR = new Creator<ConnectionUserInfo>() {
        @Override
        public ConnectionUserInfo createFromParcel(Parcel in) {
            return new ConnectionUserInfo(in, 0);
        }

        @Override
        public ConnectionUserInfo[] newArray(int size) {
            return new ConnectionUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAcceptCode() {
        return mAcceptCode;
    }

    public byte[] getPrivateData() {
        return mPrivateData;
    }

    @NonNull
    @Override
    public String toString() {
        // Private data appears only as the result of PrivacyUtils.encryptUserData, never as the
        // raw bytes.
        return "ConnectionUserInfo{" +
                "mAcceptCode=" + mAcceptCode +
                ", mPrivateData=" + PrivacyUtils.encryptUserData(mPrivateData) +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAcceptCode);
        dest.writeByteArray(mPrivateData);
    }

    public static class Builder {
        /**
         * build returns this same instance every time, so setter calls after build change an
         * object already returned.
         */
        private final ConnectionUserInfo mInfo = new ConnectionUserInfo(0);

        public ConnectionUserInfo build() {
            return mInfo;
        }

        public Builder setAcceptCode(int acceptCode) {
            setAcceptCode2(mInfo, acceptCode);
            return this;
        }

        public Builder setPrivateData(@Nullable byte[] privateData) {
            setPrivateData4(mInfo, privateData);
            return this;
        }
    }

    /**
     * Public static setter with no checks; Builder routes through it to reach the private field.
     */
    public static void setAcceptCode2(ConnectionUserInfo connectionUserInfo, int acceptCode) {
        connectionUserInfo.mAcceptCode = acceptCode;
    }

    public static void setPrivateData4(ConnectionUserInfo connectionUserInfo, byte[] privateData) {
        connectionUserInfo.mPrivateData = privateData;
    }
}
