/*
 * Reports the status of a periodic transmit test as a single int and passes it between processes
 * through Android's Parcel. writeToParcel and createFromParcel each handle just that one 4-byte
 * value.
 */
package com.ralvelor.uwb.rfTest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * UwbTestPeriodicTxStatusEvent Parcelable object
 */
public class UwbTestPeriodicTxStatusEvent implements Parcelable {
    /** status */
    public int status;

    /** @hide */
    public UwbTestPeriodicTxStatusEvent() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // Uses a StringBuilder rather than string concatenation, and unlike the sibling events the
        // text has no leading space.
        return new StringBuilder("UwbTestPeriodicTxStatusEvent")
                .append(" {")
                .append("  Status = ").append(status)
                .append('}')
                .toString();
    }

    @Override
    public final void writeToParcel (Parcel dest, int flags) {
        dest.writeInt(this.status);
    }

    public static final Creator<UwbTestPeriodicTxStatusEvent> CREATOR = new Creator<UwbTestPeriodicTxStatusEvent>() {
        @Override
        public UwbTestPeriodicTxStatusEvent createFromParcel(Parcel in) {
            // Reads back the one int written by writeToParcel, and any added field must follow the
            // same order in both methods.
            UwbTestPeriodicTxStatusEvent UwbTestPeriodicTxStatusEventObj = new UwbTestPeriodicTxStatusEvent();
            UwbTestPeriodicTxStatusEventObj.status = in.readInt();
            return UwbTestPeriodicTxStatusEventObj;
        }

        @Override
        public UwbTestPeriodicTxStatusEvent[] newArray(int size) {
            return new UwbTestPeriodicTxStatusEvent[size];
        }
    };
}
