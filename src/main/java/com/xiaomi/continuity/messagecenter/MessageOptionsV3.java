package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Publish options handed through to the native message center.
 */
public class MessageOptionsV3 implements Parcelable {
    public MessageOptionsV3() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MessageOptionsV3> CREATOR = new Creator<MessageOptionsV3>() {
        @Override
        public MessageOptionsV3 createFromParcel(Parcel in) {
            return new MessageOptionsV3();
        }

        @Override
        public MessageOptionsV3[] newArray(int size) {
            return new MessageOptionsV3[size];
        }
    };
}
