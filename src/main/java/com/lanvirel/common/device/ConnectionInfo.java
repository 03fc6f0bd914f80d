package com.lanvirel.common.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a service is reached on the local network.
 */
public class ConnectionInfo implements Parcelable {
    public String host;
    public int port;

    public ConnectionInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeInt(port);
    }

    public static final Parcelable.Creator<ConnectionInfo> CREATOR = new Parcelable.Creator<ConnectionInfo>() {
        @Override
        public ConnectionInfo createFromParcel(Parcel source) {
            ConnectionInfo info = new ConnectionInfo();
            info.host = source.readString();
            info.port = source.readInt();
            return info;
        }

        @Override
        public ConnectionInfo[] newArray(int size) {
            return new ConnectionInfo[size];
        }
    };
}
