/*
 * Groups a session id with an array of per-frame measurements so the set can be passed between
 * processes as a Parcelable. writeToParcel writes the id, a count and then the array through
 * writeTypedArray, which hands each element and the flags to NxpUwbRframeMesurement.writeToParcel.
 * CREATOR reads them back in the same order, rebuilding each element through that class's CREATOR.
 */
package com.ralvelor.uwb.extension;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class NxpUwbRframeDataEvent implements Parcelable {
    public long sessionId;
    public int rframeMeasuresCount;
    public NxpUwbRframeMesurement[] rframeMeasures;

    public NxpUwbRframeDataEvent() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<NxpUwbRframeDataEvent> CREATOR = new Creator<NxpUwbRframeDataEvent>() {
        @Override
        public NxpUwbRframeDataEvent createFromParcel(Parcel in) {
            NxpUwbRframeDataEvent nxpUwbRframeData = new NxpUwbRframeDataEvent();

            nxpUwbRframeData.sessionId = in.readLong();
            nxpUwbRframeData.rframeMeasuresCount = in.readInt();
            // rframeMeasuresCount and the array length travel independently, so the count read
            // above is whatever the sender set. A null array is written with length -1 and comes
            // back null.
            nxpUwbRframeData.rframeMeasures = in.createTypedArray(NxpUwbRframeMesurement.CREATOR);

            return nxpUwbRframeData;
        }

        @Override
        public NxpUwbRframeDataEvent[] newArray(int size) {
            return new NxpUwbRframeDataEvent[size];
        }
    };

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("NxpUwbRframeDataEvent { ");
        stringBuilder.append(", SessionId = ");
        stringBuilder.append(this.sessionId);
        stringBuilder.append(", NoOfrframeMeasures = ");
        stringBuilder.append(this.rframeMeasuresCount);
        stringBuilder.append(", RframeMeasures = ");
        stringBuilder.append(Arrays.toString(this.rframeMeasures));
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.sessionId);
        out.writeInt(this.rframeMeasuresCount);
        out.writeTypedArray(this.rframeMeasures, flags);
    }
}
