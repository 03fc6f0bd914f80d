/*
 * Reports the outcome of an erase request as a Parcelable: an overall status byte, a session count
 * byte, and a map from session id to a per-session status byte. The two bytes are written first
 * and the map follows through Java serialization. CREATOR reads them back in that same order.
 */
package com.ralvelor.uwb.extension;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class NxpUwbEraseURSKStatus implements Parcelable {
    public byte status;
    public byte numberOfSessionId;
    public HashMap<Long, Byte> sessionIdsStatus;

    public NxpUwbEraseURSKStatus() {};

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<NxpUwbEraseURSKStatus> CREATOR = new Creator<NxpUwbEraseURSKStatus>() {
        @Override
        public NxpUwbEraseURSKStatus createFromParcel(Parcel in) {
            NxpUwbEraseURSKStatus status = new NxpUwbEraseURSKStatus();
            status.sessionIdsStatus = new HashMap<>();
            status.status = in.readByte();
            status.numberOfSessionId = in.readByte();
            // readSerializable returns the map that writeSerializable stored, or null if null was
            // written. numberOfSessionId travels as a separate byte and is not derived from the
            // map size.
            status.sessionIdsStatus = (HashMap) in.readSerializable();
            return status;
        }

        @Override
        public NxpUwbEraseURSKStatus[] newArray(int size) {
            return new NxpUwbEraseURSKStatus[size];
        }
    };

    @Override
    public final String toString() {
        return "NxpUwbEraseURSKStatus {, mStatus = " + this.status + ", mNumberOfSessionId = "
                + this.numberOfSessionId + ", mSessionIdsStatus = " + this.sessionIdsStatus + '}';
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeByte(this.status);
        out.writeByte(this.numberOfSessionId);
        out.writeSerializable(this.sessionIdsStatus);
    }
}
