/*
 * Wraps a list of device ids as a Parcelable filter that callers create through its Builder. It
 * uses the same framing as BusinessServiceInfoV2: the reader takes a size int, then a version,
 * reads the list, and jumps to the end of the body so unknown trailing data is skipped.
 */
package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.ParcelableUtil;

import java.util.List;

public class DeviceFilter implements Parcelable {
    private static final int mLocalVer = 0;
    private List<String> mDeviceIdList;

    public static final Creator<DeviceFilter> CREATOR = new Creator<DeviceFilter>() {
        @Override
        public DeviceFilter createFromParcel(Parcel in) {
            final int parcelableSize = in.readInt();
            final int startPosition = in.dataPosition();

            int verFromRemote = in.readInt();
            DeviceFilter info = new DeviceFilter(in, verFromRemote);
            // Jumping to start plus size skips any fields a newer writer appended after the list.
            in.setDataPosition(startPosition + parcelableSize);

            return info;
        }

        @Override
        public DeviceFilter[] newArray(int size) {
            return new DeviceFilter[size];
        }
    };

    private DeviceFilter() {
    }

    public DeviceFilter(Parcel in, int local) {
        // A list written as null comes back null from createStringArrayList, so getDeviceIdList
        // returns null when the builder never set one.
        mDeviceIdList = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<String> getDeviceIdList() {
        return mDeviceIdList;
    }

    @Override
    public String toString() {
        return "DeviceFilter{" + "mDeviceIdList='" + mDeviceIdList + "'}";
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelableUtil.writeToParcel(dest, flags, (p, f) -> {
            dest.writeInt(mLocalVer);
            // add new field before this line

            dest.writeStringList(mDeviceIdList);
        });
    }

    public static class Builder {
        /**
         * build returns this one instance every time, so calling setDeviceIdList after build
         * changes filters already handed out.
         */
        private final DeviceFilter mInfo;

        public Builder() {
            mInfo = new DeviceFilter();
        }

        @NonNull
        public DeviceFilter build() {
            return mInfo;
        }

        @NonNull
        public Builder setDeviceIdList(@NonNull List<String> deviceIdList) {
            // The list is stored by reference, not copied.
            mInfo.mDeviceIdList = deviceIdList;
            return this;
        }
    }
}
