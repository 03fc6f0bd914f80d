package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic message with its data type (1: the extend data travels in shared memory).
 */
public class MessageDataV2 implements Parcelable {
    private byte[] mBaseData;
    private byte[] mExtendData;
    private int mMsgDataType;

    public MessageDataV2() {
    }

    protected MessageDataV2(Parcel in) {
        mBaseData = in.createByteArray();
        mExtendData = in.createByteArray();
        mMsgDataType = in.readInt();
    }

    public byte[] getBaseData() {
        return mBaseData;
    }

    public MessageDataV2 setBaseData(byte[] baseData) {
        mBaseData = baseData;
        return this;
    }

    public byte[] getExtendData() {
        return mExtendData;
    }

    public MessageDataV2 setExtendData(byte[] extendData) {
        mExtendData = extendData;
        return this;
    }

    public int getMsgDataType() {
        return mMsgDataType;
    }

    public MessageDataV2 setMsgDataType(int msgDataType) {
        mMsgDataType = msgDataType;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mBaseData);
        dest.writeByteArray(mExtendData);
        dest.writeInt(mMsgDataType);
    }

    public static final Creator<MessageDataV2> CREATOR = new Creator<MessageDataV2>() {
        @Override
        public MessageDataV2 createFromParcel(Parcel in) {
            return new MessageDataV2(in);
        }

        @Override
        public MessageDataV2[] newArray(int size) {
            return new MessageDataV2[size];
        }
    };
}
