/*
 * Holds a fixed trust level plus an optional Bundle of extra values, and converts to and from
 * ServerChannelOptions, which carries only the trust level. Parcelling goes through
 * ServerOptionsWriter with kind 0, whose writeFields call emits version 0, the trust level and the
 * bundle. CREATOR reads the block length and version, rebuilds the object from the fields that
 * follow, and moves to the block's end.
 */
package com.xiaomi.continuity.channel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.ParcelableUtil;

public class ServerChannelOptionsV2 implements Parcelable {
    private Bundle optionalValues;
    private final int trustLevel;

    /**
     * The int is the version read by CREATOR and is not used. Fields are read in the order
     * writeFields writes them, and a null bundle comes back as null.
     */
    public ServerChannelOptionsV2(Parcel parcel, int i) {
        this.trustLevel = parcel.readInt();
        this.optionalValues = parcel.readBundle(getClass().getClassLoader());
    }

    public ServerChannelOptionsV2(int i) {
        this.trustLevel = i;
        this.optionalValues = null;
    }

    public ServerChannelOptionsV2(ServerChannelOptions serverChannelOptions) {
        // A null source falls back to trust level 16.
        this(serverChannelOptions == null ? 16 : serverChannelOptions.getTrustLevel());
    }

    public static void writeFields(ServerChannelOptionsV2 serverChannelOptionsV2, Parcel parcel, Parcel parcel2, int i) {
        parcel.writeInt(0);
        parcel.writeInt(serverChannelOptionsV2.trustLevel);
        parcel.writeBundle(serverChannelOptionsV2.optionalValues);
    }

    public int describeContents() {
        return 0;
    }

    public Bundle getOptionalValues() {
        // Created on first access so callers can put values straight into the returned Bundle;
        // after this, toString reports a size even when it is 0.
        if (this.optionalValues == null) {
            this.optionalValues = new Bundle();
        }
        return this.optionalValues;
    }

    public int getTrustLevel() {
        return this.trustLevel;
    }

    public ServerChannelOptionsV2 setOptionalValues(Bundle bundle) {
        this.optionalValues = bundle;
        return this;
    }

    public ServerChannelOptions toServerChannelOptions() {
        return new ServerChannelOptions(this.trustLevel);
    }

    @NonNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ChannelOptions{trustLevel=");
        sb.append(this.trustLevel);
        sb.append(this.optionalValues != null ? ", optionalValues=" + this.optionalValues.size() : "");
        sb.append('}');
        return sb.toString();
    }

    public void writeToParcel(Parcel parcel, int i) {
        // The writer's first slot holds this and its second slot holds the parcel, which
        // writeFields writes into.
        ParcelableUtil.writeToParcel(parcel, i, new ServerOptionsWriter(this, parcel, 0));
    }

    public static final Parcelable.Creator<ServerChannelOptionsV2> CREATOR = new Parcelable.Creator<ServerChannelOptionsV2>() {
        @Override // android.os.Parcelable.Creator
        public ServerChannelOptionsV2 createFromParcel(Parcel parcel) {
            int readInt = parcel.readInt();
            int dataPosition = parcel.dataPosition();
            int version = parcel.readInt();
            ServerChannelOptionsV2 serverChannelOptionsV2 = new ServerChannelOptionsV2(parcel, version);
            parcel.setDataPosition(dataPosition + readInt);
            return serverChannelOptionsV2;
        }

        @Override // android.os.Parcelable.Creator
        public ServerChannelOptionsV2[] newArray(int i) {
            return new ServerChannelOptionsV2[i];
        }
    };
    private static final int localVer = 0;
}
