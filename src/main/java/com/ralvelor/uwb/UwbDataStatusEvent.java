/*
 * Holds a data status event whose parcel layout depends on mode. Mode and session id always come
 * first, followed by a single tx status byte when mode is 1, or the address and received-data
 * arrays otherwise. The writer and the creator branch on the same test, so fields outside the
 * chosen branch keep their defaults after unparceling.
 */
package com.ralvelor.uwb;

import android.os.Parcel;
import android.os.Parcelable;

import uwb3.HexUtil;

public class UwbDataStatusEvent implements Parcelable {
    public byte mode;
    public long sessionId;
    public byte txStatus;
    public byte[] address;
    public byte[] rxData;

    @Override
    public String toString() {
        return "UwbDataStatusEvent {  Mode=" + mode +
                ", SessionId=" + sessionId +
                ", Tx Status=" + txStatus +
                ", address=" + HexUtil.bytesToHex(address) +
                ", Rx Data=" + HexUtil.bytesToHex(rxData) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(mode);
        dest.writeLong(sessionId);

        // Example: mode 1 sends only txStatus, so address and rxData arrive as null. Mode 0 sends
        // the two arrays, and txStatus arrives as 0.
        if (mode == 1) {
            dest.writeByte(txStatus);
        } else {
            // writeByteArray stores the length before the bytes, and stores -1 for a null array,
            // which createByteArray turns back into null.
            dest.writeByteArray(address);
            dest.writeByteArray(rxData);
        }
    }

    public static final Parcelable.Creator<UwbDataStatusEvent> CREATOR =
            new Parcelable.Creator<UwbDataStatusEvent>() {
                @Override
                public UwbDataStatusEvent createFromParcel(Parcel in) {
                    UwbDataStatusEvent uwbDataStatusEvent =
                            new UwbDataStatusEvent();
                    uwbDataStatusEvent.mode = in.readByte();
                    uwbDataStatusEvent.sessionId = in.readLong();

                    // This must test mode exactly as writeToParcel does, or every later read would
                    // be misaligned.
                    if (uwbDataStatusEvent.mode == 1) {
                        uwbDataStatusEvent.txStatus = in.readByte();
                    } else {
                        uwbDataStatusEvent.address = in.createByteArray();
                        uwbDataStatusEvent.rxData = in.createByteArray();
                    }

                    return uwbDataStatusEvent;
                }

                @Override
                public UwbDataStatusEvent[] newArray(int size) {
                    return new UwbDataStatusEvent[size];
                }
            };
}
