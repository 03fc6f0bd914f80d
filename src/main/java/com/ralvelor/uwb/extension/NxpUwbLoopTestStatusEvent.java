/*
 * Carries a status, a loop count and a pass count from a loop test as a Parcelable. writeToParcel
 * writes the three ints in declaration order, and CREATOR reads them back in the same order into a
 * new instance. toString prints them for logs.
 */
package com.ralvelor.uwb.extension;

import android.os.Parcel;
import android.os.Parcelable;

public class NxpUwbLoopTestStatusEvent implements Parcelable {
    public int status;
    public int loopCount;
    public int loopPassCount;

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<NxpUwbLoopTestStatusEvent> CREATOR = new Creator<NxpUwbLoopTestStatusEvent>() {
        @Override
        public NxpUwbLoopTestStatusEvent createFromParcel(Parcel in) {
            NxpUwbLoopTestStatusEvent event = new NxpUwbLoopTestStatusEvent();

            // Reads mirror writeToParcel field for field. All three are ints, so reordering either
            // side would swap values without raising any error.
            event.status = in.readInt();
            event.loopCount = in.readInt();
            event.loopPassCount = in.readInt();

            return event;
        }

        @Override
        public NxpUwbLoopTestStatusEvent[] newArray(int size) {
            return new NxpUwbLoopTestStatusEvent[size];
        }
    };

    public NxpUwbLoopTestStatusEvent() {
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" NxpUwbLoopTestStatusEvent { ");
        stringBuilder.append(" Status = ");
        stringBuilder.append(this.status);
        stringBuilder.append(" LoopCount = ");
        stringBuilder.append(this.loopCount);
        stringBuilder.append(", ");
        stringBuilder.append(" LoopPassCount = ");
        stringBuilder.append(this.loopPassCount);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Wire order: status, loopCount, loopPassCount.
        out.writeInt(this.status);
        out.writeInt(this.loopCount);
        out.writeInt(this.loopPassCount);
    }
}
