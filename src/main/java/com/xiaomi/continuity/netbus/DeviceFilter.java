/*
 * Describes which devices to accept: three same-account, same-group and same-no-group flags plus a
 * medium-type mask. These travel through a Parcel as three bytes followed by an int. Builder fills
 * one instance through public static setters, and the Parcel constructor reads in the same order
 * writeToParcel writes.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class DeviceFilter implements Parcelable {
    private boolean mSameAccount;
    private boolean mSameGroup;
    private boolean mSameNoGroup;
    /**
     * Stays 0 when the builder never calls filterMediumTypes.
     */
    private int mMediumTypes = 0;

    // The int argument is ignored; it only gives outside code access to the private constructor.
    public DeviceFilter(int ignored) {
        this();
    }

    private DeviceFilter() {
    }

    /**
     * Public, unlike the Parcel constructors of the other classes here. Only 1 or 0 is written,
     * but any non-zero byte reads as true.
     */
    public DeviceFilter(Parcel in) {
        mSameAccount = in.readByte() != 0;
        mSameGroup = in.readByte() != 0;
        mSameNoGroup = in.readByte() != 0;
        mMediumTypes = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMediumTypes() {
        return mMediumTypes;
    }

    public boolean getSameAccount() {
        return mSameAccount;
    }

    public boolean getSameGroup() {
        return mSameGroup;
    }

    public boolean getSameNoGroup() {
        return mSameNoGroup;
    }

    @NonNull
    @Override
    public String toString() {
        return "DeviceFilter" + " {" +
                "mMediumTypes=" + mMediumTypes +
                ", mSameAccount=" + mSameAccount +
                ", mSameGroup=" + mSameGroup +
                ", mSameNoGroup=" + mSameNoGroup +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans become 1 or 0 in the order the constructor reads them. Reordering these writes
        // shifts every later field, including the int.
        dest.writeByte((byte) (mSameAccount ? 1 : 0));
        dest.writeByte((byte) (mSameGroup? 1 : 0));
        dest.writeByte((byte) (mSameNoGroup? 1 : 0));
        dest.writeInt(mMediumTypes);
    }

    public static final Creator<DeviceFilter> CREATOR = new Creator<DeviceFilter>() {
        @Override
        public DeviceFilter createFromParcel(Parcel in) {
            return new DeviceFilter(in);
        }

        @Override
        public DeviceFilter[] newArray(int size) {
            return new DeviceFilter[size];
        }
    };

    public static class Builder {
        /**
         * build hands back this one instance, so it reflects any setter called afterwards.
         */
        private final DeviceFilter mInfo = new DeviceFilter(0);

        public DeviceFilter build() {
            return mInfo;
        }

        public Builder filterMediumTypes(int mediumTypes) {
            DeviceFilter.setMediumTypes(mInfo, mediumTypes);
            return this;
        }

        public Builder filterSameAccount(boolean sameAccount) {
            DeviceFilter.setSameAccount(mInfo, sameAccount);
            return this;
        }

        public Builder filterSameGroup(boolean sameGroup) {
            DeviceFilter.setSameGroup(mInfo, sameGroup);
            return this;
        }

        public Builder filterSameNoGroup(boolean sameNoGroup) {
            DeviceFilter.setSameNoGroup(mInfo, sameNoGroup);
            return this;
        }
    }

    /**
     * No checks; Builder calls these to set the private fields from outside the instance.
     */
    public static void setMediumTypes(DeviceFilter deviceFilter, int mediumTypes) {
        deviceFilter.mMediumTypes = mediumTypes;
    }

    public static void setSameAccount(DeviceFilter deviceFilter, boolean sameAccount) {
        deviceFilter.mSameAccount = sameAccount;
    }

    public static void setSameGroup(DeviceFilter deviceFilter, boolean sameGroup) {
        deviceFilter.mSameGroup = sameGroup;
    }

    public static void setSameNoGroup(DeviceFilter deviceFilter, boolean sameNoGroup) {
        deviceFilter.mSameNoGroup = sameNoGroup;
    }
}
