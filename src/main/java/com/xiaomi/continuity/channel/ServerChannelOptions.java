package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Channel options for a server (first version): the trust level alone, parcelled as one int.
 */
public class ServerChannelOptions implements Parcelable {
    private final int trustLevel;

    public ServerChannelOptions(int trustLevel) {
        this.trustLevel = trustLevel;
    }

    private ServerChannelOptions(@NonNull Parcel in) {
        trustLevel = in.readInt();
    }

    public int getTrustLevel() {
        return trustLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(trustLevel);
    }

    @NonNull
    @Override
    public String toString() {
        return "ChannelOptions{trustLevel=" + trustLevel + '}';
    }

    public static final Creator<ServerChannelOptions> CREATOR = new Creator<ServerChannelOptions>() {
        @Override
        public ServerChannelOptions createFromParcel(Parcel in) {
            return new ServerChannelOptions(in);
        }

        @Override
        public ServerChannelOptions[] newArray(int size) {
            return new ServerChannelOptions[size];
        }
    };
}
