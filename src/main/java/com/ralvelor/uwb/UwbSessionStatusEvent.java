/*
 * Carries a UWB session id and a status code across process boundaries as a Parcelable.
 * writeToParcel writes the long id and then the int status, and CREATOR reads them back in that
 * same order into a new instance. The two methods must stay in step, because a Parcel holds no
 * field names.
 */
package com.ralvelor.uwb;

import android.os.Parcel;
import android.os.Parcelable;

public class UwbSessionStatusEvent implements Parcelable {
    public long sessionId;
    public int sessionStatus;

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<UwbSessionStatusEvent> CREATOR = new Creator<UwbSessionStatusEvent>() {
        @Override
        public UwbSessionStatusEvent createFromParcel(Parcel in) {
            UwbSessionStatusEvent status = new UwbSessionStatusEvent();

            // The read order mirrors writeToParcel, long first and then int. Swapping the two
            // would misread every following value.
            status.sessionId = in.readLong();
            status.sessionStatus = in.readInt();
            return status;
        }

        @Override
        public UwbSessionStatusEvent[] newArray(int size) {
            return new UwbSessionStatusEvent[size];
        }
    };

    public UwbSessionStatusEvent() {
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("UwbSessionStatusEvent {  SessionId=");
        stringBuilder.append(sessionId);
        stringBuilder.append(", sessionStatus=");
        stringBuilder.append(sessionStatus);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.sessionId);
        out.writeInt(this.sessionStatus);
    }
}
