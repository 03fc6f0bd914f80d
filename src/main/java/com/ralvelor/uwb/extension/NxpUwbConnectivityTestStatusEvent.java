/*
 * Carries a status code and a WTX count from a connectivity test as a Parcelable. writeToParcel
 * writes the two ints, and CREATOR reads them back in the same order into a new instance, so both
 * methods must change together. toString formats them for logs.
 */
package com.ralvelor.uwb.extension;

import android.os.Parcel;
import android.os.Parcelable;

public class NxpUwbConnectivityTestStatusEvent implements Parcelable {
    public int status;
    public int wtxCount;

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<NxpUwbConnectivityTestStatusEvent> CREATOR = new Creator<NxpUwbConnectivityTestStatusEvent>() {
        @Override
        public NxpUwbConnectivityTestStatusEvent createFromParcel(Parcel in) {
            NxpUwbConnectivityTestStatusEvent event = new NxpUwbConnectivityTestStatusEvent();

            // status is read first and wtxCount second, matching writeToParcel. Both are ints, so
            // swapping either side would exchange the values without any error.
            event.status = in.readInt();
            event.wtxCount = in.readInt();

            return event;
        }

        @Override
        public NxpUwbConnectivityTestStatusEvent[] newArray(int size) {
            return new NxpUwbConnectivityTestStatusEvent[size];
        }
    };

    public NxpUwbConnectivityTestStatusEvent() {
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" NxpUwbConnectivityTestStatusEvent { ");
        stringBuilder.append(" Status=");
        stringBuilder.append(this.status);
        stringBuilder.append(", WtxCount=");
        stringBuilder.append(this.wtxCount);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.status);
        out.writeInt(this.wtxCount);
    }
}
