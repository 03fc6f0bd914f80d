/*
 * Carries a range type, a range gear and a distance for a device and moves them across a Parcel.
 * The Builder fills one instance through the static set...2 helpers and returns it. CREATOR reads
 * a leading payload length, then the version, range type, gear and distance, and always ends at
 * the payload end.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.ParcelableUtil;

/**
 * Device position info.
 */
public final class DevicePositionInfo implements Parcelable {
    /**
     * Written as the parcel version; the reading constructor discards it.
     */
    private static final int localVer = 0;
    private int mRangeType;
    private int mDistance;
    private int mRangeGear;

    public static final @NonNull Parcelable.Creator<DevicePositionInfo> CREATOR =
            new Parcelable.Creator<DevicePositionInfo>() {
                public DevicePositionInfo createFromParcel(Parcel in) {
                    // Payload length, read before posStart is taken, so the seek to posStart +
                    // initSize lands at the payload end even when a writer sent more fields.
                    int initSize = in.readInt();
                    int posStart = in.dataPosition();
                    DevicePositionInfo info = new DevicePositionInfo(in);
                    in.setDataPosition(posStart + initSize);
                    return info;
                }
                public DevicePositionInfo[] newArray(int size) {
                    return new DevicePositionInfo[size];
                }
            };

    private DevicePositionInfo() {
    }

    /**
     * Reads type, gear and distance in that order, which differs from the field declaration order
     * but matches writeToParcel.
     */
    private DevicePositionInfo(Parcel in) {
        // version, not used yet
        in.readInt();
        mRangeType = in.readInt();
        mRangeGear = in.readInt();
        mDistance = in.readInt();
    }

    public static void setDistance2(DevicePositionInfo obj, int distance) {
        obj.mDistance = distance;
    }

    public static void setRangeGear2(DevicePositionInfo obj, int rangeGear) {
        obj.mRangeGear = rangeGear;
    }

    public static void setRangeType2(DevicePositionInfo obj, int rangeType) {
        obj.mRangeType = rangeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDistance() {
        return mDistance;
    }

    public int getRangeGear() {
        return mRangeGear;
    }

    public int getRangeType() {
        return mRangeType;
    }

    @NonNull
    public String toString() {
        StringBuilder sb = new StringBuilder("DevicePositionInfo{mRangeType=");
        sb.append(this.mRangeType).append(", mRangeGear='").append(this.mRangeGear)
                .append("', mDistance='").append(this.mDistance).append("'}");
        return sb.toString();
    }

    /**
     * The write order must stay in step with the Parcel constructor: version, type, gear,
     * distance.
     */
    public void writeToParcel(Parcel out, int flags) {
        ParcelableUtil.writeToParcel(out, flags, (obj, flag) -> {
            out.writeInt(localVer);
            out.writeInt(mRangeType);
            out.writeInt(mRangeGear);
            out.writeInt(mDistance);
        });
    }

    /**
     * build returns the same instance every time, so setters called after build also change
     * objects already returned.
     */
    public static class Builder {
        private final DevicePositionInfo mInfo;

        public Builder() {
            mInfo = new DevicePositionInfo();
        }

        public DevicePositionInfo build() {
            return mInfo;
        }

        public DevicePositionInfo.Builder setDistance(int distance) {
            setDistance2(mInfo, distance);
            return this;
        }

        public DevicePositionInfo.Builder setRangeGear(int rangeGear) {
            setRangeGear2(mInfo, rangeGear);
            return this;
        }

        public DevicePositionInfo.Builder setRangeType(int rangeType) {
            setRangeType2(mInfo, rangeType);
            return this;
        }

    }
}
