/*
 * Holds one time-difference-of-arrival report for a peer MAC address and moves it between
 * processes as a Parcelable. The report holds angles with their figures of merit, RSSI per
 * receiver, phase-difference arrays, frame timestamp and number, and blink payload and device info
 * bytes. writeToParcel emits the fields in a fixed order that differs from the declaration order,
 * and CREATOR.createFromParcel reads them back in exactly that order into a new instance. toString
 * renders the byte arrays through HexUtil.bytesToHex and the two PDoA arrays with Arrays.toString
 * for logging.
 */
package com.ralvelor.uwb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import uwb3.HexUtil;

public class UwbTDoAMeasurementData implements Parcelable {
    public byte[] macAddress;
    public float aoaAzimuth;
    public float aoaElevation;
    public int frameType;
    public int aoaAzimuthFoM;
    public int aoaElevationFoM;
    public float rssiRx1;
    public float rssiRx2;
    public float[] pdoa;
    public int[] pdoaIndex;
    public int nlos;
    public long rframeTimeStamp;
    public long blinkFrameNo;
    public byte[] blinkPayloadData;
    public byte[] deviceInfo;

    public UwbTDoAMeasurementData() {}

    public static final Creator<UwbTDoAMeasurementData> CREATOR =
            new Creator<UwbTDoAMeasurementData>() {
                @Override
                public UwbTDoAMeasurementData createFromParcel(Parcel in) {
                    UwbTDoAMeasurementData data = new UwbTDoAMeasurementData();
                    // Each read must match the writeToParcel call at the same position. A byte,
                    // float or int array that was null comes back null, since Parcel marks a null
                    // array with length -1.
                    data.macAddress = in.createByteArray();
                    data.frameType = in.readInt();
                    data.nlos = in.readInt();
                    data.aoaAzimuth = in.readFloat();
                    data.aoaAzimuthFoM = in.readInt();
                    data.aoaElevation = in.readFloat();
                    data.aoaElevationFoM = in.readInt();
                    data.rframeTimeStamp = in.readLong();
                    data.blinkFrameNo = in.readLong();
                    data.deviceInfo = in.createByteArray();
                    data.blinkPayloadData = in.createByteArray();
                    data.rssiRx1 = in.readFloat();
                    data.rssiRx2 = in.readFloat();
                    // pdoa and pdoaIndex travel as two separate length-prefixed arrays, and
                    // nothing here requires their lengths to agree.
                    data.pdoa = in.createFloatArray();
                    data.pdoaIndex = in.createIntArray();
                    return data;
                }

                @Override
                public UwbTDoAMeasurementData[] newArray(int size) {
                    return new UwbTDoAMeasurementData[size];
                }
            };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The stream starts with macAddress, frameType and nlos, not in field declaration order. A
        // new field must be appended here and read at the matching point in createFromParcel.
        parcel.writeByteArray(macAddress);
        parcel.writeInt(frameType);
        parcel.writeInt(nlos);
        parcel.writeFloat(aoaAzimuth);
        parcel.writeInt(aoaAzimuthFoM);
        parcel.writeFloat(aoaElevation);
        parcel.writeInt(aoaElevationFoM);
        parcel.writeLong(rframeTimeStamp);
        parcel.writeLong(blinkFrameNo);
        parcel.writeByteArray(deviceInfo);
        parcel.writeByteArray(blinkPayloadData);
        parcel.writeFloat(rssiRx1);
        parcel.writeFloat(rssiRx2);
        parcel.writeFloatArray(pdoa);
        parcel.writeIntArray(pdoaIndex);
    }

    @Override
    public final String toString() {
        // Null PDoA arrays are handled by the explicit checks, while the byte arrays are handed to
        // HexUtil.bytesToHex as they are.
        return "RangingMeasures {  MacAddress = "
                + HexUtil.bytesToHex(macAddress)
                + ", FrameType = "
                + frameType
                + ", NLoS = "
                + nlos
                + ", AoaAzimuth = "
                + aoaAzimuth
                + ", AoaAzimuthFoM = "
                + aoaAzimuthFoM
                + ", AoaElevation = "
                + aoaElevation
                + ", AoaElevationFoM = "
                + aoaElevationFoM
                + ", RframeTimeStamp = "
                + rframeTimeStamp
                + ", BlinkFrameNo = "
                + blinkFrameNo
                + ", DeviceInfo = "
                + HexUtil.bytesToHex(deviceInfo)
                + ", BlinkPayloadData = "
                + HexUtil.bytesToHex(blinkPayloadData)
                + ", RssiRx1 = "
                + rssiRx1
                + ", RssiRx2 = "
                + rssiRx2
                + ", Pdoa = "
                + (this.pdoa == null ? null : Arrays.toString(this.pdoa))
                + ", PdoaIndex = "
                + (this.pdoaIndex == null ? null : Arrays.toString(this.pdoaIndex))
                + '}';
    }
}
