/*
 * Holds one ranging notification: session counters and interval, the measurement type and count,
 * one measurement array, antenna and coexistence fields, a status byte and two raw byte blocks.
 * rangingMeasuresType selects which measurement array is used: 1 means two-way measurements, and
 * any other value means TDoA measurements. The writer, the creator and toString all branch on that
 * same test. Only the chosen array is parceled, so the other array is null after unparceling.
 */
package com.ralvelor.uwb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import uwb3.HexUtil;

public class UwbRangingDataEvent implements Parcelable {
    public long seqCounter;
    public long sessionId;
    public int rcrIndication;
    public long currRangingInterval;
    public int rangingMeasuresType;
    public int macAddressMode;
    /**
     * noOfRangingMeasures is parceled as its own int and is never used to size or check either
     * array.
     */
    public int noOfRangingMeasures;
    public UwbTwoWayMeasurementData[] rangingTwoWayMeasures;
    public UwbTDoAMeasurementData[] rangingTdoaMeasures;
    public int antennaPairInfo;
    public int wifiCoExStatusCode;
    public byte rangingStatus;
    public byte[] authenticityTag;
    public byte[] rangeNtfData;

    @Override
    public String toString() {
        // The two-way branch also prints the authenticity tag and the notification data. The TDoA
        // branch stops after the coexistence status code.
        if (rangingMeasuresType == 1)
            return "UwbRangingDataEvent {  SeqCounter = " + seqCounter +
                    ", SessionId = " + sessionId +
                    ", RcrIndication = " + rcrIndication +
                    ", CurrRangingInterval = " + currRangingInterval +
                    ", RangingMeasuresType = " + rangingMeasuresType +
                    ", MacAddressMode = " + macAddressMode +
                    ", NoOfRangingMeasures = " + noOfRangingMeasures +
                    ", RangingTwoWayMeasures = " + Arrays.toString(rangingTwoWayMeasures) +
                    " ,AntennaPairInfo = " + antennaPairInfo +
                    " ,WifiCoExStatusCode = " + wifiCoExStatusCode +
                    " ,AuthenticityTag = " + HexUtil.bytesToHex(authenticityTag) +
                    ", RangeNtfData = " + HexUtil.bytesToHex(rangeNtfData) +
                    '}';
        else
            return "UwbRangingDataEvent {  SeqCounter = " + seqCounter +
                    ", SessionId = " + sessionId +
                    ", RcrIndication = " + rcrIndication +
                    ", CurrRangingInterval = " + currRangingInterval +
                    ", RangingMeasuresType = " + rangingMeasuresType +
                    ", MacAddressMode = " + macAddressMode +
                    ", NoOfRangingMeasures = " + noOfRangingMeasures +
                    ", RangingTdoaMeasures = " + Arrays.toString(rangingTdoaMeasures) +
                    " ,AntennaPairInfo = " + antennaPairInfo +
                    " ,WifiCoExStatusCode = " + wifiCoExStatusCode +
                    '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(seqCounter);
        dest.writeLong(sessionId);
        dest.writeInt(rcrIndication);
        dest.writeLong(currRangingInterval);
        dest.writeInt(rangingMeasuresType);
        dest.writeInt(macAddressMode);
        // The fixed header comes before the array so that the creator knows rangingMeasuresType
        // before it chooses which array creator to call.
        dest.writeInt(noOfRangingMeasures);

        // Example: type 1 writes rangingTwoWayMeasures, while type 0 or 2 writes
        // rangingTdoaMeasures. If only the other array was filled, the chosen one is null and is
        // written as a null array.
        if (rangingMeasuresType == 1) {
            // writeTypedArray writes the length and then each element's contents without class
            // names, so the creator must pass the matching CREATOR.
            dest.writeTypedArray(rangingTwoWayMeasures, flags);
        } else {
            dest.writeTypedArray(rangingTdoaMeasures, flags);
        }

        // These trailing fields follow the array in both branches. A branch mismatch between the
        // writer and the creator would therefore misread all of them.
        dest.writeInt(antennaPairInfo);
        dest.writeInt(wifiCoExStatusCode);
        dest.writeByte(rangingStatus);
        dest.writeByteArray(authenticityTag);
        dest.writeByteArray(rangeNtfData);
    }

    public static final Parcelable.Creator<UwbRangingDataEvent> CREATOR = new Parcelable.Creator<UwbRangingDataEvent>() {
        @Override
        public UwbRangingDataEvent createFromParcel(Parcel in) {
            UwbRangingDataEvent uwbRangingDataEvent = new UwbRangingDataEvent();
            uwbRangingDataEvent.seqCounter = in.readLong();
            uwbRangingDataEvent.sessionId = in.readLong();
            uwbRangingDataEvent.rcrIndication = in.readInt();
            uwbRangingDataEvent.currRangingInterval = in.readLong();
            uwbRangingDataEvent.rangingMeasuresType = in.readInt();
            uwbRangingDataEvent.macAddressMode = in.readInt();
            uwbRangingDataEvent.noOfRangingMeasures = in.readInt();

            // This must use the same test as writeToParcel, because the array chosen here decides
            // how much data is consumed before the trailing ints.
            if (uwbRangingDataEvent.rangingMeasuresType == 1) {
                uwbRangingDataEvent.rangingTwoWayMeasures =
                        in.createTypedArray(UwbTwoWayMeasurementData.CREATOR);
            } else {
                uwbRangingDataEvent.rangingTdoaMeasures =
                        in.createTypedArray(UwbTDoAMeasurementData.CREATOR);
            }
            uwbRangingDataEvent.antennaPairInfo = in.readInt();
            uwbRangingDataEvent.wifiCoExStatusCode = in.readInt();
            uwbRangingDataEvent.rangingStatus = in.readByte();
            // Both byte blocks arrive as null if they were null when written.
            uwbRangingDataEvent.authenticityTag = in.createByteArray();
            uwbRangingDataEvent.rangeNtfData = in.createByteArray();

            return uwbRangingDataEvent;
        }

        @Override
        public UwbRangingDataEvent[] newArray(int size) {
            return new UwbRangingDataEvent[size];
        }
    };
}
