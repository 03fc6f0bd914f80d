/*
 * Reports two runtime state values, fetch-cert and login-account, each an int tagged with
 * RuntimeStateMask values. The parcel layout is size-prefixed and versioned: a size int, a version
 * int, then the two ints. CREATOR skips to the end of the declared size after reading. Writing
 * goes through ConnectionStateWriter and ParcelableUtil, and writeToParcelBody emits the version
 * followed by both fields.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.channel.ConnectionStateWriter;
import com.xiaomi.continuity.util.ParcelableUtil;

public class RuntimeStateInfo implements Parcelable {

    private static final int mLocalVer = 0;

    @RuntimeStateMask.RuntimeStateMasks
    private int mFetchCert;

    @RuntimeStateMask.RuntimeStateMasks
    private int mLoginAccount;

    private RuntimeStateInfo() {}

    /**
     * Reads fetch-cert then login-account, the order writeBodyFields writes them after the
     * version.
     */
    private RuntimeStateInfo(Parcel in, int remoteVer) {
        mFetchCert = in.readInt();
        mLoginAccount = in.readInt();
    }

    private void writeBodyFields(Parcel dest, Parcel subBody, int flags) {
        dest.writeInt(mLocalVer);
        dest.writeInt(mFetchCert);
        dest.writeInt(mLoginAccount);
    }

    public static void writeToParcelBody(RuntimeStateInfo host, Parcel dest, Parcel subBody, int flags) {
        host.writeBodyFields(dest, subBody, flags);
    }

    public static final Creator<RuntimeStateInfo> CREATOR = new Creator<RuntimeStateInfo>() {
        @Override
        public RuntimeStateInfo createFromParcel(Parcel in) {
            // Example: a declared size of 12 covers the version, fetch-cert and login-account
            // ints, and the position ends at payloadPos+12. A larger size from a sender with extra
            // fields is simply skipped over.
            int header = in.readInt();
            int dataSize = header;
            int payloadPos = in.dataPosition();
            int remoteVer = in.readInt();
            RuntimeStateInfo result = new RuntimeStateInfo(in, remoteVer);
            in.setDataPosition(payloadPos + dataSize);
            return result;
        }

        @Override
        public RuntimeStateInfo[] newArray(int size) {
            return new RuntimeStateInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFetchCert() {
        return mFetchCert;
    }

    public int getLoginAccount() {
        return mLoginAccount;
    }

    @NonNull
    @Override
    public String toString() {
        return "RuntimeStateInfo{" +
                "fetchCert=" + mFetchCert +
                ", loginAccount=" + mLoginAccount +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Must produce the size and version prefix that CREATOR reads first.
        ConnectionStateWriter writer = new ConnectionStateWriter(dest, this, 1);
        ParcelableUtil.writeToParcel(dest, flags, writer);
    }

    public static class Builder {
        /**
         * build returns this same instance, so later setter calls still change it.
         */
        private final RuntimeStateInfo mRuntimeStateInfo = new RuntimeStateInfo();

        public Builder() {
        }

        public Builder setFetchCert(@RuntimeStateMask.RuntimeStateMasks int code) {
            mRuntimeStateInfo.mFetchCert = code;
            return this;
        }

        public Builder setLoginAccount(@RuntimeStateMask.RuntimeStateMasks int code) {
            mRuntimeStateInfo.mLoginAccount = code;
            return this;
        }

        public RuntimeStateInfo build() {
            return mRuntimeStateInfo;
        }
    }
}
