/*
 * Parcelable holder that maps each advertising type to its error code, filled through Builder and
 * sent across processes as a single map. Builder writes directly into the instance it later
 * returns, so build() hands out that same mutable object rather than a copy.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public final class AdvertisingResultData implements Parcelable {
    public static final Creator<AdvertisingResultData> CREATOR = new Creator<AdvertisingResultData>() {
        @Override
        public AdvertisingResultData createFromParcel(Parcel source) {
            return new AdvertisingResultData(source);
        }

        @Override
        public AdvertisingResultData[] newArray(int size) {
            return new AdvertisingResultData[size];
        }
    };
    /**
     * Keys are advertising types and values are error codes; setting the same type twice keeps
     * only the last error code.
     */
    private Map<Integer, Integer> mAdvResult = new HashMap<>();

    private AdvertisingResultData() {
    }

    private AdvertisingResultData(Parcel in) {
        // readHashMap is untyped, so the Integer key and value types rest on what writeToParcel
        // wrote with writeMap.
        mAdvResult = in.readHashMap(AdvertisingResultData.class.getClassLoader());
    }

    public static Map getAdvResultOf(AdvertisingResultData root) {
        return root.mAdvResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(mAdvResult);
    }

    public Map<Integer, Integer> getAdvResult() {
        return mAdvResult;
    }

    @Override
    @NonNull
    public String toString() {
        return "AdvertisingResultData{" +
                "mAdvResult=" + mAdvResult +
                '}';
    }

    public static class Builder {
        private final AdvertisingResultData advResultData;

        public Builder() {
            advResultData = new AdvertisingResultData();
        }

        public AdvertisingResultData build() {
            // Repeated build() calls return the same instance, and later setMediumResult calls
            // still change it.
            return  advResultData;
        }

        public Builder setMediumResult(int advType, int errCode) {
            getAdvResultOf(advResultData).put(advType, errCode);
            return this;
        }
    }
}
