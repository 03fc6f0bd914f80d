/*
 * Carries one received-packet test result and moves it across processes with Android's Parcel. The
 * result holds a status, a receive-done timestamp split into a long integer part and an int
 * fractional part, angle-of-arrival estimates, a TOA gap, PHR and PSDU bytes, per-antenna RSSI,
 * path indices and SNRs, and PDOA arrays. writeToParcel sets the wire order that
 * CREATOR.createFromParcel reads back, so the two must match field for field. The layout looks
 * like the loopback event's but differs, with toaGap after the angles and no average-SNR fields,
 * so a parcel of one cannot be read as the other.
 */
package com.ralvelor.uwb.rfTest;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import uwb3.HexUtil;

/**
 * UwbTestRxDataEvent Parcelable object
 */
public class UwbTestRxDataEvent implements Parcelable {
    /** status */
    public int status;

    /** RxDoneTsInt, Integer part of timestamp of receiving complete packet */
    public long rxDoneTsInt;

    /** RxDoneTsFrac, Fractional part of timestamp of receiving complete packet */
    public int rxDoneTsFrac;

    /** AOA Azimuth Estimate result */
    public float aoaAzimuth;

    /** AOA Elevation Estimate result */
    public float aoaElevation;

    /** TOA gap */
    public int toaGap;

    /** PHR */
    public int phr;

    /** PSDU Data */
    public byte[] psduData;

    /** Rx TOA First Path */
    public int rxToaFirstPath;

    /** RSSI on Rx1 */
    public float rssiRx1;

    /** RSSI on Rx2 */
    public float rssiRx2;

    /** First Path Index on Rx1 */
    public int firstPathIndexRx1;

    /** First Path Index on Rx2 */
    public int firstPathIndexRx2;

    /** Max Path Index on Rx1 */
    public int maxPathIndexRx1;

    /** Max Path Index on Rx2 */
    public int maxPathIndexRx2;

    /** SNR of main path on Rx1 */
    public int snrMainPathRx1;

    /** SNR of main path on Rx2 */
    public int snrMainPathRx2;

    /** SNR of first path on Rx1 */
    public int snrFirstPathRx1;

    /** SNR of first path on Rx2 */
    public int snrFirstPathRx2;

    /** PDOA measurement */
    public float[] pdoa;

    /** PDOA Index measurement */
    public int[] pdoaIndex;

    /** @hide */
    public UwbTestRxDataEvent() {
    }

    /**
     * Returns 0 since none of the fields is a file descriptor.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * A null pdoa or pdoaIndex prints as null, and psduData is shown in hex through HexUtil.
     */
    @Override
    public final String toString() {
        return " UwbTestRxDataEvent"
                + " {"
                + "  Status = "
                + status + ", RxDoneTsInt = "
                + rxDoneTsInt + ", RxDoneTsFrac = "
                + rxDoneTsFrac + ", AoaAzimuth = "
                + aoaAzimuth + ", AoaElevation = "
                + aoaElevation + ", ToaGap = "
                + toaGap + ", Phr = "
                + phr + ", PsduData = "
                + HexUtil.bytesToHex(psduData) + ", RxToaFirstPath = "
                + rxToaFirstPath + ", RssiRx1 = "
                + rssiRx1 + ", RssiRx2 = "
                + rssiRx2 + ", FirstPathIndexRx1 = "
                + firstPathIndexRx1 + ", FirstPathIndexRx2 = "
                + firstPathIndexRx2 + ", MaxPathIndexRx1 = "
                + maxPathIndexRx1 + ", MaxPathIndexRx2 = "
                + maxPathIndexRx2 + ", SnrMainPathRx1 = "
                + snrMainPathRx1 + ", mSnrMainPathRx2 = "
                + snrMainPathRx2 + ", SnrFirstPathRx1 = "
                + snrFirstPathRx1 + ", SnrFirstPathRx2 = "
                + snrFirstPathRx2 + ", Pdoa = "
                + (pdoa == null ? null: Arrays.toString(pdoa)) + ", PdoaIndex = "
                + (pdoaIndex == null ? null: Arrays.toString(pdoaIndex))
                + '}';
    }

    /**
     * Writes 21 values: fixed-size ints and floats, one long, and three length-prefixed arrays for
     * psduData, pdoa and pdoaIndex.
     */
    @Override
    public final void writeToParcel (Parcel dest, int flags) {
        dest.writeInt(this.status);
        // Takes 8 bytes for the integer part and 4 for the fractional part, so with status the
        // first three values fill 4 + 8 + 4 = 16 bytes before aoaAzimuth.
        dest.writeLong(this.rxDoneTsInt);
        dest.writeInt(this.rxDoneTsFrac);
        dest.writeFloat(this.aoaAzimuth);
        dest.writeFloat(this.aoaElevation);
        // toaGap sits between the angle estimates and phr, and createFromParcel reads it at the
        // same spot.
        dest.writeInt(this.toaGap);
        dest.writeInt(this.phr);
        // A null psduData is written as length -1 and read back as null.
        dest.writeByteArray(this.psduData);
        dest.writeInt(this.rxToaFirstPath);
        dest.writeFloat(this.rssiRx1);
        dest.writeFloat(this.rssiRx2);
        dest.writeInt(this.firstPathIndexRx1);
        dest.writeInt(this.firstPathIndexRx2);
        dest.writeInt(this.maxPathIndexRx1);
        dest.writeInt(this.maxPathIndexRx2);
        dest.writeInt(this.snrMainPathRx1);
        dest.writeInt(this.snrMainPathRx2);
        dest.writeInt(this.snrFirstPathRx1);
        dest.writeInt(this.snrFirstPathRx2);
        dest.writeFloatArray(this.pdoa);
        dest.writeIntArray(this.pdoaIndex);
    }

    /**
     * Reads each value with the call matching its write, readLong for the long and the create
     * methods for the arrays, in the same order as writeToParcel.
     */
    public static final Creator<UwbTestRxDataEvent> CREATOR = new Creator<UwbTestRxDataEvent>() {
        @Override
        public UwbTestRxDataEvent createFromParcel(Parcel in) {
            UwbTestRxDataEvent UwbTestRxDataEventObj = new UwbTestRxDataEvent();
            UwbTestRxDataEventObj.status = in.readInt();
            UwbTestRxDataEventObj.rxDoneTsInt = in.readLong();
            UwbTestRxDataEventObj.rxDoneTsFrac = in.readInt();
            UwbTestRxDataEventObj.aoaAzimuth = in.readFloat();
            UwbTestRxDataEventObj.aoaElevation = in.readFloat();
            UwbTestRxDataEventObj.toaGap = in.readInt();
            UwbTestRxDataEventObj.phr = in.readInt();
            UwbTestRxDataEventObj.psduData = in.createByteArray();
            UwbTestRxDataEventObj.rxToaFirstPath = in.readInt();
            UwbTestRxDataEventObj.rssiRx1 = in.readFloat();
            UwbTestRxDataEventObj.rssiRx2 = in.readFloat();
            UwbTestRxDataEventObj.firstPathIndexRx1 = in.readInt();
            UwbTestRxDataEventObj.firstPathIndexRx2 = in.readInt();
            UwbTestRxDataEventObj.maxPathIndexRx1 = in.readInt();
            UwbTestRxDataEventObj.maxPathIndexRx2 = in.readInt();
            UwbTestRxDataEventObj.snrMainPathRx1 = in.readInt();
            UwbTestRxDataEventObj.snrMainPathRx2 = in.readInt();
            UwbTestRxDataEventObj.snrFirstPathRx1 = in.readInt();
            UwbTestRxDataEventObj.snrFirstPathRx2 = in.readInt();
            // A null array written by writeFloatArray or writeIntArray comes back as null, not as
            // an empty array.
            UwbTestRxDataEventObj.pdoa = in.createFloatArray();
            UwbTestRxDataEventObj.pdoaIndex = in.createIntArray();
            return UwbTestRxDataEventObj;
        }

        // Creates an array of nulls of the requested size for Parcel to fill.
        @Override
        public UwbTestRxDataEvent[] newArray(int size) {
            return new UwbTestRxDataEvent[size];
        }
    };
}
