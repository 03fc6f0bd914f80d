/*
 * Reports the result of a multicast list update for a session. It carries a remaining size, a
 * controlee count, and arrays of sub-session ids and statuses. The scalars are parceled first and
 * the two arrays after them, and the creator reads them back in that order.
 */
package com.ralvelor.uwb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class UwbMulticastListUpdateEvent implements Parcelable {
    public long sessionId;
    public int remainingSize;
    public int numOfControlee;
    public long[] subSessionIds;
    public int[] statuses;

    @Override
    public String toString() {
        // Arrays.toString prints the element values, or "null" for a null array, instead of the
        // array's identity.
        return "UwbMulticastListUpdateEvent {  SessionID =" + sessionId +
                ", RemainingSize =" + remainingSize +
                ", NumOfControlee =" + numOfControlee +
                ", SubSessionId =" + Arrays.toString(subSessionIds) +
                ", Status =" + Arrays.toString(statuses) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionId);
        dest.writeInt(remainingSize);
        // numOfControlee is written as its own int, while the arrays carry their own lengths.
        // Nothing here checks that the three values agree.
        dest.writeInt(numOfControlee);
        // The array writers store a length first, and -1 for a null array, which createLongArray
        // and createIntArray turn back into null.
        dest.writeLongArray(subSessionIds);
        dest.writeIntArray(statuses);
    }

    public static final Parcelable.Creator<UwbMulticastListUpdateEvent> CREATOR =
            new Parcelable.Creator<UwbMulticastListUpdateEvent>() {
                @Override
                public UwbMulticastListUpdateEvent createFromParcel(Parcel in) {
                    UwbMulticastListUpdateEvent uwbMulticastListUpdateEvent =
                            new UwbMulticastListUpdateEvent();
                    uwbMulticastListUpdateEvent.sessionId = in.readLong();
                    uwbMulticastListUpdateEvent.remainingSize = in.readInt();
                    uwbMulticastListUpdateEvent.numOfControlee = in.readInt();
                    uwbMulticastListUpdateEvent.subSessionIds = in.createLongArray();
                    uwbMulticastListUpdateEvent.statuses = in.createIntArray();
                    return uwbMulticastListUpdateEvent;
                }

                @Override
                public UwbMulticastListUpdateEvent[] newArray(int size) {
                    return new UwbMulticastListUpdateEvent[size];
                }
            };
}
