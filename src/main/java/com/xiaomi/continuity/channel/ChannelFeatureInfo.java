package com.xiaomi.continuity.channel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Features of an open channel that changed, as the native runtime reports them, passed on to the
 * channel's client unchanged.
 */
public class ChannelFeatureInfo implements Parcelable {
    private final Bundle features;

    public ChannelFeatureInfo(Bundle features) {
        this.features = features;
    }

    private ChannelFeatureInfo(@NonNull Parcel in) {
        features = in.readBundle(ChannelFeatureInfo.class.getClassLoader());
    }

    public Bundle getFeatures() {
        return features;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeBundle(features);
    }

    public static final Creator<ChannelFeatureInfo> CREATOR = new Creator<ChannelFeatureInfo>() {
        @Override
        public ChannelFeatureInfo createFromParcel(Parcel in) {
            return new ChannelFeatureInfo(in);
        }

        @Override
        public ChannelFeatureInfo[] newArray(int size) {
            return new ChannelFeatureInfo[size];
        }
    };
}
