/*
 * Holds one two-way ranging result for a peer MAC address and passes it across processes as a
 * Parcelable. The result holds a status, an NLoS flag, two distance values, local and destination
 * angles with figures of merit, a slot index, per-receiver RSSI and phase-difference arrays.
 * writeToParcel writes the fields in declaration order, and CREATOR.createFromParcel reads them
 * back in that order into a new instance, so the two lists must change together. toString builds a
 * log line in which the slot index appears as its raw bytes in hex rather than as a decimal
 * number.
 */
package com.ralvelor.uwb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import uwb3.HexUtil;

public class UwbTwoWayMeasurementData implements Parcelable {

    public UwbTwoWayMeasurementData() {}

    public byte[] macAddress;
    public int rangingStatus;
    public int nlos;
    public int distance;
    public float aoaAzimuth;
    public int aoaAzimuthFoM;
    public float aoaElevation;
    public int aoaElevationFoM;
    public float aoaDestAzimuth;
    public int aoaDestAzimuthFoM;
    public float aoaDestElevation;
    public int aoaDestElevationFoM;
    public int slotIndex;
    public float rssiRx1;
    public float rssiRx2;
    public int distance2;
    public float[] pdoa;
    public int[] pdoaIndex;

    public static final Creator<UwbTwoWayMeasurementData> CREATOR =
            new Creator<UwbTwoWayMeasurementData>() {
                @Override
                public UwbTwoWayMeasurementData createFromParcel(Parcel in) {
                    UwbTwoWayMeasurementData data = new UwbTwoWayMeasurementData();
                    // Reads mirror writeToParcel one for one. A null macAddress, pdoa or pdoaIndex
                    // comes back null, because Parcel writes length -1 for a null array.
                    data.macAddress = in.createByteArray();
                    data.rangingStatus = in.readInt();
                    data.nlos = in.readInt();
                    data.distance = in.readInt();
                    data.aoaAzimuth = in.readFloat();
                    data.aoaAzimuthFoM = in.readInt();
                    data.aoaElevation = in.readFloat();
                    data.aoaElevationFoM = in.readInt();
                    data.aoaDestAzimuth = in.readFloat();
                    data.aoaDestAzimuthFoM = in.readInt();
                    data.aoaDestElevation = in.readFloat();
                    data.aoaDestElevationFoM = in.readInt();
                    data.slotIndex = in.readInt();
                    data.rssiRx1 = in.readFloat();
                    data.rssiRx2 = in.readFloat();
                    // distance2 sits after the two RSSI values in the stream, not next to
                    // distance. It must be read here to keep the later fields aligned.
                    data.distance2 = in.readInt();
                    data.pdoa = in.createFloatArray();
                    data.pdoaIndex = in.createIntArray();
                    return data;
                }

                @Override
                public UwbTwoWayMeasurementData[] newArray(int size) {
                    return new UwbTwoWayMeasurementData[size];
                }
            };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("UwbTwoWayMeasurementData {  MacAddress = ");
        stringBuilder.append(HexUtil.bytesToHex(this.macAddress));
        stringBuilder.append(", RangingStatus = ");
        stringBuilder.append(this.rangingStatus);
        stringBuilder.append(", NLoS = ");
        stringBuilder.append(this.nlos);
        stringBuilder.append(", Distance = ");
        stringBuilder.append(this.distance);
        stringBuilder.append(", AoaAzimuth = ");
        stringBuilder.append(this.aoaAzimuth);
        stringBuilder.append(", AoaAzimuthFoM = ");
        stringBuilder.append(this.aoaAzimuthFoM);
        stringBuilder.append(", AoaElevation = ");
        stringBuilder.append(this.aoaElevation);
        stringBuilder.append(", AoaElevationFoM = ");
        stringBuilder.append(this.aoaElevationFoM);
        stringBuilder.append(", AoaDestAzimuth = ");
        stringBuilder.append(this.aoaDestAzimuth);
        stringBuilder.append(", AoaDestAzimuthFoM = ");
        stringBuilder.append(this.aoaDestAzimuthFoM);
        stringBuilder.append(", AoaDestElevation = ");
        stringBuilder.append(this.aoaDestElevation);
        stringBuilder.append(", AoaDestElevationFoM = ");
        stringBuilder.append(this.aoaDestElevationFoM);
        stringBuilder.append(", SlotIndex = 0x");
        // Slot index bytes in little-endian order, two hex digits each
        int slotIndex = this.slotIndex;
        // Shifts and then masks with 0xff to pick each byte. For slotIndex 0x01020304, the array
        // becomes {0x04, 0x03, 0x02, 0x01}.
        byte[] slotIndexBytes = {(byte) (slotIndex & 0xff), (byte) (slotIndex >> 8 & 0xff),
                (byte) (slotIndex >> 16 & 0xff), (byte) (slotIndex >> 24 & 0xff)};
        StringBuilder slotIndexHex = new StringBuilder();
        // Each byte gives two lookups into HexUtil.HEX_DIGITS, high nibble first. The & 0xf undoes
        // sign extension: (byte) 0xAB is -85, -85 >> 4 is -6, and -6 & 0xf is 10, so indices 10
        // and 11 are used. For 0x01020304, the indices are 0,4,0,3,0,2,0,1, giving eight digits in
        // all.
        for (int index = 0; index < 4; index++) {
            byte slotIndexByte = slotIndexBytes[index];
            char[] hexDigits = HexUtil.HEX_DIGITS;
            slotIndexHex.append(hexDigits[slotIndexByte >> 4 & 0xf]);
            slotIndexHex.append(hexDigits[slotIndexByte & 0xf]);
        }
        // The eight digits follow the literal "0x" appended earlier, and the least significant
        // byte comes first. A slotIndex of 1 therefore looks up indices 1,0,0,0,0,0,0,0 and reads
        // like 0x01000000.
        stringBuilder.append(slotIndexHex.toString());
        stringBuilder.append(", RssiRx1 = ");
        stringBuilder.append(rssiRx1);
        stringBuilder.append(", RssiRx2 = ");
        stringBuilder.append(rssiRx2);
        stringBuilder.append(", Distance2 = ");
        stringBuilder.append(distance2);
        stringBuilder.append(", Pdoa = ");
        stringBuilder.append(this.pdoa == null ? null : Arrays.toString(this.pdoa));
        stringBuilder.append(", PdoaIndex = ");
        stringBuilder.append(this.pdoaIndex == null ? null : Arrays.toString(this.pdoaIndex));
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The order here is the wire format read by CREATOR. slotIndex is sent as a plain int; the
        // byte split exists only in toString.
        out.writeByteArray(this.macAddress);
        out.writeInt(this.rangingStatus);
        out.writeInt(this.nlos);
        out.writeInt(this.distance);
        out.writeFloat(this.aoaAzimuth);
        out.writeInt(this.aoaAzimuthFoM);
        out.writeFloat(this.aoaElevation);
        out.writeInt(this.aoaElevationFoM);
        out.writeFloat(this.aoaDestAzimuth);
        out.writeInt(this.aoaDestAzimuthFoM);
        out.writeFloat(this.aoaDestElevation);
        out.writeInt(this.aoaDestElevationFoM);
        out.writeInt(this.slotIndex);
        out.writeFloat(this.rssiRx1);
        out.writeFloat(this.rssiRx2);
        out.writeInt(this.distance2);
        out.writeFloatArray(this.pdoa);
        out.writeIntArray(this.pdoaIndex);
    }
}
