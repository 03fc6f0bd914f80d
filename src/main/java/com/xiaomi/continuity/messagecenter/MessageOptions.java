package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Publish options handed through to the native message center.
 */
public class MessageOptions implements Parcelable {
    public MessageOptions() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MessageOptions> CREATOR = new Creator<MessageOptions>() {
        @Override
        public MessageOptions createFromParcel(Parcel in) {
            return new MessageOptions();
        }

        @Override
        public MessageOptions[] newArray(int size) {
            return new MessageOptions[size];
        }
    };
}
