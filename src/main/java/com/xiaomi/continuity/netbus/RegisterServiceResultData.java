/*
 * Wraps a single, possibly null service id as a parcelable result, created through Builder or
 * rebuilt by CREATOR; that one string is the whole parcel body.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RegisterServiceResultData implements Parcelable {

    private String mServiceId;

    private RegisterServiceResultData() {}

    /**
     * Private, so CREATOR is the only path from a Parcel; a null id written by writeToParcel is
     * read back as null.
     */
    private RegisterServiceResultData(Parcel in) {
        mServiceId = in.readString();
    }

    public static final Creator<RegisterServiceResultData> CREATOR =
            new Creator<RegisterServiceResultData>() {
                @Override
                public RegisterServiceResultData createFromParcel(Parcel in) {
                    return new RegisterServiceResultData(in);
                }

                @Override
                public RegisterServiceResultData[] newArray(int size) {
                    return new RegisterServiceResultData[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public String getServiceId() {
        return mServiceId;
    }

    @NonNull
    @Override
    public String toString() {
        return "RegisterServiceResultData{"
                + "mServiceId="
                + mServiceId
                + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mServiceId);
    }

    public static class Builder {
        /**
         * build returns this same instance, so calling setServiceId after build changes results
         * already handed out.
         */
        private final RegisterServiceResultData mRegisterServiceResultData = new RegisterServiceResultData();

        public Builder() {}

        public Builder setServiceId(@Nullable String serviceId) {
            mRegisterServiceResultData.mServiceId = serviceId;
            return this;
        }

        public RegisterServiceResultData build() {
            return mRegisterServiceResultData;
        }
    }
}
