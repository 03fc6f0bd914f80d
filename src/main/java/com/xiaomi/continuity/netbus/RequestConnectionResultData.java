/*
 * Wraps a single, possibly null connection id as a parcelable result, built through Builder or
 * rebuilt from a Parcel by CREATOR, with that one string as the whole parcel body.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RequestConnectionResultData implements Parcelable {

    private String mConnectionId;

    private RequestConnectionResultData() {}

    /**
     * Reads the one string that writeToParcel writes; a null id survives the round trip as null.
     */
    private RequestConnectionResultData(Parcel in) {
        mConnectionId = in.readString();
    }

    public static final Creator<RequestConnectionResultData> CREATOR =
            new Creator<RequestConnectionResultData>() {
                @Override
                public RequestConnectionResultData createFromParcel(Parcel in) {
                    return new RequestConnectionResultData(in);
                }

                @Override
                public RequestConnectionResultData[] newArray(int size) {
                    return new RequestConnectionResultData[size];
                }
            };

    public static class Builder {
        /**
         * Shared by every build call, so setting an id after build changes the object already
         * returned.
         */
        private final RequestConnectionResultData mRequestConnectionResultData = new RequestConnectionResultData();

        public Builder() {}

        public Builder setConnectionId(@Nullable String id) {
            mRequestConnectionResultData.mConnectionId = id;
            return this;
        }

        public RequestConnectionResultData build() {
            return mRequestConnectionResultData;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public String getConnectionId() {
        return mConnectionId;
    }

    @NonNull
    @Override
    public String toString() {
        return "RequestConnectionResultData{"
                + "mConnectionId="
                + mConnectionId
                + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mConnectionId);
    }
}
