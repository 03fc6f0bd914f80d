package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Publish options: data dispatch, send type and trusted device types.
 */
public class MessageOptionsV2 implements Parcelable {
    private int mDataDispatch;
    private int mSendType;
    private int mTrustedTypes;

    public MessageOptionsV2() {
    }

    protected MessageOptionsV2(Parcel in) {
        mDataDispatch = in.readInt();
        mSendType = in.readInt();
        mTrustedTypes = in.readInt();
    }

    public MessageOptionsV2 setDataDispatch(int dataDispatch) {
        mDataDispatch = dataDispatch;
        return this;
    }

    public MessageOptionsV2 setSendType(int sendType) {
        mSendType = sendType;
        return this;
    }

    public MessageOptionsV2 setTrustedTypes(int trustedTypes) {
        mTrustedTypes = trustedTypes;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDataDispatch);
        dest.writeInt(mSendType);
        dest.writeInt(mTrustedTypes);
    }

    public static final Creator<MessageOptionsV2> CREATOR = new Creator<MessageOptionsV2>() {
        @Override
        public MessageOptionsV2 createFromParcel(Parcel in) {
            return new MessageOptionsV2(in);
        }

        @Override
        public MessageOptionsV2[] newArray(int size) {
            return new MessageOptionsV2[size];
        }
    };
}
