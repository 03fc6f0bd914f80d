package com.lanvirel.common.device.invocation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of invoking a property or action: status code (0 is success) and its description.
 */
public class InvokeInfo implements Parcelable {
    public int status;
    public String description;

    public InvokeInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(description);
    }

    public static final Parcelable.Creator<InvokeInfo> CREATOR = new Parcelable.Creator<InvokeInfo>() {
        @Override
        public InvokeInfo createFromParcel(Parcel source) {
            InvokeInfo info = new InvokeInfo();
            info.status = source.readInt();
            info.description = source.readString();
            return info;
        }

        @Override
        public InvokeInfo[] newArray(int size) {
            return new InvokeInfo[size];
        }
    };
}
