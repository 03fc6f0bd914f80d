/*
 * Carries one loopback test measurement and copies it across processes with Android's Parcel. The
 * measurement holds a status, transmit and receive timestamps each split into a long integer part
 * and an int fractional part, angle-of-arrival estimates, the PHR and PSDU bytes, per-antenna
 * RSSI, path indices and SNRs, and PDOA arrays. writeToParcel sets the wire layout and
 * CREATOR.createFromParcel reads it back field by field, so the two sequences must stay identical
 * in order and type. toString shows the same fields for logging, with the PSDU bytes in hex.
 */
package com.ralvelor.uwb.rfTest;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import uwb3.HexUtil;

/**
 * UwbTestLoopBackTestDataEvent Parcelable object
 */
public class UwbTestLoopBackTestDataEvent implements Parcelable {
    /** status */
    public int status;

    /** TxtsInt, Integer part of timestamp of transmit of Complete Packet */
    public long txtsInt;

    /** TxtsFrac, Fractional part of timestamp of transmit of Complete Packet */
    public int txtsFrac;

    /** RxtsInt, Integer part of timestamp of receiving complete packet */
    public long rxtsInt;

    /** RxtsFrac, Fractional part of timestamp of receiving complete packet */
    public int rxtsFrac;

    /** AOA Azimuth Estimate result */
    public float aoaAzimuth;

    /** AOA Elevation Estimate result */
    public float aoaElevation;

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

    /** Average SNR on Rx1 */
    public float snrAverageRx1;

    /** Average SNR on Rx2 */
    public float snrAverageRx2;

    /** PDOA measurement */
    public float[] pdoa;

    /** PDOA Index measurement */
    public int[] pdoaIndex;

    /** @hide */
    public UwbTestLoopBackTestDataEvent() {
    }

    /**
     * Returns 0 because no field is a file descriptor, so the parcel needs no special content
     * flags.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Builds a one-line summary in field order, and a null pdoa or pdoaIndex appears as the text
     * null instead of a bracketed list.
     */
    @Override
    public final String toString() {
        return " UwbTestLoopBackTestDataEvent"
                + " {"
                + "  Status = "
                + status + ", TxtsInt = "
                + txtsInt + ", TxtsFrac = "
                + txtsFrac + ", RxtsInt = "
                + rxtsInt + ", RxtsFrac = "
                + rxtsFrac + ", AoaAzimuth = "
                + aoaAzimuth + ", AoaElevation = "
                + aoaElevation + ", Phr = "
                + phr + ", PsduData = "
                + HexUtil.bytesToHex(psduData) + ", RxToaFirstPath = "
                + rxToaFirstPath + ", RssiRx1 = "
                + rssiRx1 + ", RssiRx2 = "
                + rssiRx2 + ", FirstPathIndexRx1 = "
                + firstPathIndexRx1 + ", FirstPathIndexRx2 = "
                + firstPathIndexRx2 + ", MaxPathIndexRx1 = "
                + maxPathIndexRx1 + ", MaxPathIndexRx2 = "
                + maxPathIndexRx2 + ", SnrMainPathRx1 = "
                + snrMainPathRx1 + ", SnrMainPathRx2 = "
                + snrMainPathRx2 + ", SnrFirstPathRx1 = "
                + snrFirstPathRx1 + ", SnrFirstPathRx2 = "
                + snrFirstPathRx2 + ", SnrAverageRx1 = "
                + snrAverageRx1 + ", SnrAverageRx2 = "
                + snrAverageRx2 + ", Pdoa = "
                + (pdoa == null ? null: Arrays.toString(pdoa)) + ", PdoaIndex = "
                + (pdoaIndex == null ? null: Arrays.toString(pdoaIndex))
                + '}';
    }

    /**
     * Writes 24 values in declaration order: 4-byte ints and floats, 8-byte longs for the two
     * integer timestamp parts, and three variable-length arrays at psduData, pdoa and pdoaIndex. A
     * new field must be added here and in createFromParcel at the same position.
     */
    @Override
    public final void writeToParcel (Parcel dest, int flags) {
        dest.writeInt(this.status);
        // The integer timestamp part is a long, so it must be read with readLong, since reading it
        // as an int would shift every later field by four bytes.
        dest.writeLong(this.txtsInt);
        dest.writeInt(this.txtsFrac);
        dest.writeLong(this.rxtsInt);
        dest.writeInt(this.rxtsFrac);
        dest.writeFloat(this.aoaAzimuth);
        dest.writeFloat(this.aoaElevation);
        dest.writeInt(this.phr);
        // Written variable-length, as a length prefix and then the bytes, with a null array stored
        // as length -1.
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
        dest.writeFloat(this.snrAverageRx1);
        dest.writeFloat(this.snrAverageRx2);
        // pdoa and pdoaIndex are written as separate arrays, each with its own length, and nothing
        // here requires the two lengths to match.
        dest.writeFloatArray(this.pdoa);
        dest.writeIntArray(this.pdoaIndex);
    }

    /**
     * Rebuilds an event by reading the values in exactly the order writeToParcel wrote them.
     */
    public static final Creator<UwbTestLoopBackTestDataEvent> CREATOR = new Creator<UwbTestLoopBackTestDataEvent>() {
        @Override
        public UwbTestLoopBackTestDataEvent createFromParcel(Parcel in) {
            UwbTestLoopBackTestDataEvent uwbTestLoopBackTestDataEventObj = new UwbTestLoopBackTestDataEvent();
            uwbTestLoopBackTestDataEventObj.status = in.readInt();
            uwbTestLoopBackTestDataEventObj.txtsInt = in.readLong();
            uwbTestLoopBackTestDataEventObj.txtsFrac = in.readInt();
            uwbTestLoopBackTestDataEventObj.rxtsInt = in.readLong();
            uwbTestLoopBackTestDataEventObj.rxtsFrac = in.readInt();
            uwbTestLoopBackTestDataEventObj.aoaAzimuth = in.readFloat();
            uwbTestLoopBackTestDataEventObj.aoaElevation = in.readFloat();
            uwbTestLoopBackTestDataEventObj.phr = in.readInt();
            // createByteArray returns null when the writer stored a null array, so psduData may be
            // null after unparceling.
            uwbTestLoopBackTestDataEventObj.psduData = in.createByteArray();
            uwbTestLoopBackTestDataEventObj.rxToaFirstPath = in.readInt();
            uwbTestLoopBackTestDataEventObj.rssiRx1 = in.readFloat();
            uwbTestLoopBackTestDataEventObj.rssiRx2 = in.readFloat();
            uwbTestLoopBackTestDataEventObj.firstPathIndexRx1 = in.readInt();
            uwbTestLoopBackTestDataEventObj.firstPathIndexRx2 = in.readInt();
            uwbTestLoopBackTestDataEventObj.maxPathIndexRx1 = in.readInt();
            uwbTestLoopBackTestDataEventObj.maxPathIndexRx2 = in.readInt();
            uwbTestLoopBackTestDataEventObj.snrMainPathRx1 = in.readInt();
            uwbTestLoopBackTestDataEventObj.snrMainPathRx2 = in.readInt();
            uwbTestLoopBackTestDataEventObj.snrFirstPathRx1 = in.readInt();
            uwbTestLoopBackTestDataEventObj.snrFirstPathRx2 = in.readInt();
            uwbTestLoopBackTestDataEventObj.snrAverageRx1 = in.readFloat();
            uwbTestLoopBackTestDataEventObj.snrAverageRx2 = in.readFloat();
            // Likewise, a null pdoa or pdoaIndex comes back as null rather than as an empty array.
            uwbTestLoopBackTestDataEventObj.pdoa = in.createFloatArray();
            uwbTestLoopBackTestDataEventObj.pdoaIndex = in.createIntArray();
            return uwbTestLoopBackTestDataEventObj;
        }

        // Allocates an array of the given size with every element null, which Parcel uses when it
        // reads arrays of these events.
        @Override
        public UwbTestLoopBackTestDataEvent[] newArray(int size) {
            return new UwbTestLoopBackTestDataEvent[size];
        }
    };
}
