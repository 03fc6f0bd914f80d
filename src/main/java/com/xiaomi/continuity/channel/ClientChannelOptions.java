/*
 * Holds four integer connection options (medium type, trust level, timeout and protocol type), set
 * through plain setters and sent through a Parcel as four ints in that order. Nothing in the data
 * names the fields, so writeToParcel and the Parcel constructor must keep the same order. There is
 * no length prefix or version, so adding a field changes the layout for both ends.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ClientChannelOptions implements Parcelable {
    private int connectMediumType;
    private int trustLevel;
    private int timeout;
    private int protocolType;

    /**
     * Every option is 0 until its setter is called.
     */
    public ClientChannelOptions() {}

    /**
     * Reads the four ints in exactly the order writeToParcel writes them; swapping two here would
     * swap their values silently.
     */
    private ClientChannelOptions(@NonNull Parcel in) {
        connectMediumType = in.readInt();
        trustLevel = in.readInt();
        timeout = in.readInt();
        protocolType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getConnectMediumType() {
        return connectMediumType;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getTrustLevel() {
        return trustLevel;
    }

    public void setConnectMediumType(int connectMediumType) {
        this.connectMediumType = connectMediumType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTrustLevel(int trustLevel) {
        this.trustLevel = trustLevel;
    }

    @Override
    @NonNull public String toString() {
        return "ChannelOptions{" +
                ", connectMediumType=" + connectMediumType +
                ", trustLevel=" + trustLevel +
                ", timeout=" + timeout +
                ", protocolType=" + protocolType +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The order here is medium type, trust level, timeout, protocol type, and the Parcel
        // constructor mirrors it.
        dest.writeInt(connectMediumType);
        dest.writeInt(trustLevel);
        dest.writeInt(timeout);
        dest.writeInt(protocolType);
    }

    public static final Creator<ClientChannelOptions> CREATOR = new Creator<ClientChannelOptions>() {
        @Override
        public ClientChannelOptions createFromParcel(Parcel in) {
            return new ClientChannelOptions(in);
        }

        @Override
        public ClientChannelOptions[] newArray(int size) {
            return new ClientChannelOptions[size];
        }
    };
}
