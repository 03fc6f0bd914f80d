/*
 * Holds the result of a UART connectivity test as a status code, a length value and the raw test
 * bytes, and moves them across process boundaries through Android's Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the three fields in the same order, because the parcel
 * stores no field names.
 */
package com.ralvelor.uwb.extension;

import android.os.Parcel;
import android.os.Parcelable;

import uwb3.HexUtil;

/**
 * Fields are public and mutable, and the no-argument constructor leaves payload null until it is
 * set or read from a parcel.
 */
public class NxpUwbUartConnectivityTestEvent implements Parcelable{
    /** status */
    public int status;

    /** Payload length */
    public int payloadLength;

    /** Payload is the test data */
    public byte[] payload;

    /** @hide */
    public NxpUwbUartConnectivityTestEvent () {
    }

    @Override
    public final int describeContents () {
        return 0;
    }

    @Override
    public final String toString () {
        return " NxpUwbUartConnectivityTestEvent"
                + " {"
                + "  Status = "
                + status + ", PayloadLength = "
                + payloadLength + ", Payload = "
                + HexUtil.bytesToHex(payload)
                + '}';
    }

    @Override
    public final void writeToParcel (Parcel dest, int flags) {
        dest.writeInt(this.status);
        // payloadLength is written as its own int, taken from the field as it stands and not from
        // payload.length, so the two values can differ.
        dest.writeInt(this.payloadLength);
        // A null payload is written with length -1 and comes back as null from createByteArray.
        dest.writeByteArray(this.payload);
    }

    public static final Creator<NxpUwbUartConnectivityTestEvent> CREATOR = new Creator<NxpUwbUartConnectivityTestEvent>() {
        @Override
        public NxpUwbUartConnectivityTestEvent createFromParcel(Parcel in) {
            NxpUwbUartConnectivityTestEvent NxpUwbUartConnectivityTestEventObj = new NxpUwbUartConnectivityTestEvent();
            NxpUwbUartConnectivityTestEventObj.status = in.readInt();
            NxpUwbUartConnectivityTestEventObj.payloadLength = in.readInt();
            NxpUwbUartConnectivityTestEventObj.payload = in.createByteArray();
            return NxpUwbUartConnectivityTestEventObj;
        }

        @Override
        public NxpUwbUartConnectivityTestEvent[] newArray(int size) {
            return new NxpUwbUartConnectivityTestEvent[size];
        }
    };
}
