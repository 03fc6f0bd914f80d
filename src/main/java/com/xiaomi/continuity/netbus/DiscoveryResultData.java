/*
 * Holds the discovery outcome for each medium as a map from medium type to result code. The
 * Builder fills the map, which is sent through a Parcel with writeMap and read back with
 * readHashMap.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public final class DiscoveryResultData implements Parcelable {

    private Map<Integer, Integer> mDiscResult = new HashMap<Integer, Integer>();

    private DiscoveryResultData(){

    }

    private DiscoveryResultData(Parcel in) {
        // readHashMap returns an untyped HashMap, hence the unchecked cast. The entries are the
        // Integer keys and values that writeMap wrote.
        mDiscResult = (Map<Integer, Integer>) in.readHashMap(DiscoveryResultData.class.getClassLoader());
    }

    /**
     * medium type -> discovery result
     */
    public Map<Integer, Integer> getDiscResult() {
        return mDiscResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "DiscoveryResultData{"
                + "mDiscResult=" + mDiscResult
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(mDiscResult);
    }

    public static final Creator<DiscoveryResultData> CREATOR = new Creator<DiscoveryResultData>() {
        @Override
        public DiscoveryResultData createFromParcel(Parcel in) {
            return new DiscoveryResultData(in);
        }

        @Override
        public DiscoveryResultData[] newArray(int size) {
            return new DiscoveryResultData[size];
        }
    };

    public static class Builder {
        private final DiscoveryResultData discResultData;

        public Builder() {
            discResultData = new DiscoveryResultData();
        }

        /**
         * @param medium
         * @param result
         * @return {@link DiscoveryResultData.Builder}
         */
        public Builder setMediumResult(int medium, int result) {
            // Writes straight into the live map returned by getDiscResult. A second call for the
            // same medium replaces the result, so medium 1 set to 0 and then to 5 ends up as 5.
            discResultData.getDiscResult().put(medium, result);
            return this;
        }

        /**
         * @return DiscoveryResultData
         */
        public DiscoveryResultData build() {
            return discResultData;
        }
    }
}
