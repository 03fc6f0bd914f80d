/*
 * Carries an SE status, a remaining binding count and a binding state as a Parcelable for transfer
 * between processes. writeToParcel writes the three ints in declaration order, and CREATOR reads
 * them into a new instance in that same order. toString renders them for logging.
 */
package com.ralvelor.uwb.extension;

import android.os.Parcel;
import android.os.Parcelable;

public class NxpUwbBindingStatusEvent implements Parcelable {
    public int seStatus;
    public int bindingCountRemaining;
    public int bindingState;

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<NxpUwbBindingStatusEvent> CREATOR = new Creator<NxpUwbBindingStatusEvent>() {
        @Override
        public NxpUwbBindingStatusEvent createFromParcel(Parcel in) {
            NxpUwbBindingStatusEvent event = new NxpUwbBindingStatusEvent();
            // Reads follow writeToParcel exactly. Since all three fields are ints, a mismatch
            // would not fail; it would hand the values to the wrong fields.
            event.seStatus = in.readInt();
            event.bindingCountRemaining = in.readInt();
            event.bindingState = in.readInt();

            return event;

        }

        @Override
        public NxpUwbBindingStatusEvent[] newArray(int size) {
            return new NxpUwbBindingStatusEvent[size];
        }
    };

    public NxpUwbBindingStatusEvent() {
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" NxpUwbBindingStatusEvent { ");
        stringBuilder.append(" SeStatus = ");
        stringBuilder.append(this.seStatus);
        stringBuilder.append(", BindingCountRemaining = ");
        stringBuilder.append(this.bindingCountRemaining);
        stringBuilder.append(", BindingState = ");
        stringBuilder.append(this.bindingState);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // This order is the wire format: seStatus, bindingCountRemaining, bindingState.
        out.writeInt(this.seStatus);
        out.writeInt(this.bindingCountRemaining);
        out.writeInt(this.bindingState);
    }
}
