package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic message: base data and extend data.
 */
public class MessageData implements Parcelable {
    private byte[] mBaseData;
    private byte[] mExtendData;

    public MessageData() {
    }

    protected MessageData(Parcel in) {
        mBaseData = in.createByteArray();
        mExtendData = in.createByteArray();
    }

    public byte[] getBaseData() {
        return mBaseData;
    }

    public MessageData setBaseData(byte[] baseData) {
        mBaseData = baseData;
        return this;
    }

    public byte[] getExtendData() {
        return mExtendData;
    }

    public MessageData setExtendData(byte[] extendData) {
        mExtendData = extendData;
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
    }

    public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
        @Override
        public MessageData createFromParcel(Parcel in) {
            return new MessageData(in);
        }

        @Override
        public MessageData[] newArray(int size) {
            return new MessageData[size];
        }
    };
}
