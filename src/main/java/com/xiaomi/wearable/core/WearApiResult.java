/*
 * Holds a numeric result code and an optional byte payload, and can be written to and rebuilt from
 * a Parcel.
 */
package com.xiaomi.wearable.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class WearApiResult implements Parcelable {
    public final static Creator<WearApiResult> CREATOR = new Creator<WearApiResult>() {
        @Override
        public WearApiResult createFromParcel(Parcel in) {
            return new WearApiResult(in);
        }

        @Override
        public WearApiResult[] newArray(int size) {
            return new WearApiResult[size];
        }
    };
    private final int mCode;
    private final byte[] mData;

    public WearApiResult(int code) {
        this(code, null);
    }

    public WearApiResult(int code, byte[] data) {
        mCode = code;
        mData = data;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. A null payload is written as a
     * null array and comes back as null.
     */
    public WearApiResult(Parcel in) {
        mCode = in.readInt();
        mData = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return mCode;
    }

    public byte[] getData() {
        return mData;
    }

    /**
     * Code 1 means not supported and code 0 means success; any other code is neither.
     */
    public boolean isNotSupport() {
        return mCode == 1;
    }

    public boolean isSuccess() {
        return mCode == 0;
    }

    /**
     * Arrays.toString renders a null payload as null instead of throwing.
     */
    @Override
    public String toString() {
        return "WearApiResult{" +
                "mCode=" + mCode +
                ", mData=" + Arrays.toString(mData) +
                '}';
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mCode);
        out.writeByteArray(mData);
    }
}
