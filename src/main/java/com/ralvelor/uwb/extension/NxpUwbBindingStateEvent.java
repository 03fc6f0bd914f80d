/*
 * Carries a status and two binding counts as a Parcelable so they can cross process boundaries.
 * writeToParcel writes the status, then the SE count, then the UWBS count. CREATOR rebuilds a new
 * instance by reading the same three ints in the same order, and toString prints them for logs.
 */
package com.ralvelor.uwb.extension;

import android.os.Parcel;
import android.os.Parcelable;

public class NxpUwbBindingStateEvent implements Parcelable {
    public int status;
    public int seBindingCount;
    public int uwbsBindingCount;

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<NxpUwbBindingStateEvent> CREATOR = new Creator<NxpUwbBindingStateEvent>() {
        @Override
        public NxpUwbBindingStateEvent createFromParcel(Parcel in) {
            NxpUwbBindingStateEvent event = new NxpUwbBindingStateEvent();
            // All three values are plain ints with no range check, so whatever the sender wrote
            // comes back unchanged. Reordering either side would silently swap the two counts
            // instead of failing.
            event.status = in.readInt();
            event.seBindingCount = in.readInt();
            event.uwbsBindingCount = in.readInt();

            return event;

        }

        @Override
        public NxpUwbBindingStateEvent[] newArray(int size) {
            return new NxpUwbBindingStateEvent[size];
        }
    };

    public NxpUwbBindingStateEvent() {
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" NxpUwbBindingStateEvent { ");
        stringBuilder.append(" Status = ");
        stringBuilder.append(this.status);
        stringBuilder.append(", SeBindingCount = ");
        stringBuilder.append(this.seBindingCount);
        stringBuilder.append(", UwbsBindingCount = ");
        stringBuilder.append(this.uwbsBindingCount);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.status);
        out.writeInt(this.seBindingCount);
        out.writeInt(this.uwbsBindingCount);
    }
}
