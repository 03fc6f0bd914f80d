/*
 * Holds a map of report fields with a creation time and validity period, so LyraCommonReporter can
 * carry it in a Bundle and later test it for expiry. A timeout of 0 or less makes the entry
 * permanent. writeToParcel and the Parcel constructor must keep the same field order: map,
 * timeout, creation time, permanent flag.
 */
package com.xiaomi.continuity.report;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.HashMap;
import java.util.Map;

class StoredInfo implements Parcelable {
    private static final String TAG_SUB = "StoredInfo";
    private Map mMap;
    private boolean mIsPermanent;
    private long mTimeout;
    private long mCreatedTime;

    public StoredInfo(Map map, long timeout, long createTime) {
        mMap = map;
        mTimeout = timeout;
        mCreatedTime = createTime;
        if (mTimeout > 0) {
            mIsPermanent = false;
        } else {
            mIsPermanent = true;
        }
    }

    /**
     * Elapsed time is measured with elapsedRealtime, the same clock LyraCommonReporter uses for
     * the creation time. For example, with creation at 10000 and timeout 5000, the entry is over
     * time from 15001 on, but not at exactly 15000.
     */
    public boolean isOverTime() {
        if (mIsPermanent) {
            return false;
        } else {
            long currentTime = SystemClock.elapsedRealtime();
            long offset = currentTime - mCreatedTime;
            Log.d(TAG_SUB, "time offset: " + offset);
            return offset > mTimeout;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "StoredInfo{"
            + "mMap=" + mMap.toString()
            + ", mIsPermanent=" + mIsPermanent
            + ", mTimeout=" + mTimeout
            + '}';
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    public Map getMap() {
        return mMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeMap(mMap);
        dest.writeLong(mTimeout);
        dest.writeLong(mCreatedTime);

        dest.writeByte((byte) (mIsPermanent ? 1 : 0));
    }

    public StoredInfo(Parcel in) {
        mMap = new HashMap<>();
        // The map is read into a new HashMap, so an instance rebuilt from a parcel always has a
        // non-null map; values are resolved with this class's class loader.
        in.readMap(mMap, StoredInfo.class.getClassLoader());
        mTimeout = in.readLong();
        mCreatedTime = in.readLong();
        mIsPermanent = in.readByte() != 0;
    }

    public static final Creator<StoredInfo> CREATOR = new Creator<StoredInfo>() {
        @Override
        public StoredInfo createFromParcel(Parcel source) {
            return new StoredInfo(source);
        }

        @Override
        public StoredInfo[] newArray(int size) {
            return new StoredInfo[size];
        }
    };

}
