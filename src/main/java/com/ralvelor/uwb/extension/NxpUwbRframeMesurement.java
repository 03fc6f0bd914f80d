/*
 * Holds one per-frame receive measurement and transfers it as a Parcelable; it is the element type
 * of the typed array in NxpUwbRframeDataEvent. The measurement holds a decode status, an NLoS
 * flag, first- and main-path indices and SNRs, total SNR, RSSI, CIR power and sample byte arrays,
 * noise variance, CFO and AoA phase. writeToParcel writes the fifteen fields in declaration order,
 * and CREATOR.createFromParcel reads them back in that same order into a new instance. toString
 * formats the numbers directly and the three byte arrays through HexUtil.bytesToHex.
 */
package com.ralvelor.uwb.extension;

import android.os.Parcel;
import android.os.Parcelable;

import uwb3.HexUtil;

public class NxpUwbRframeMesurement implements Parcelable {
    public int mapping;
    public int decStatus;
    public int nlos;
    public float firstPathIndex;
    public float mainPathIndex;
    public int snrMainPath;
    public int snrFirstPath;
    public float snrTotal;
    public float rssi;
    public byte[] cirMainPower;
    public byte[] cirFirstPathPower;
    public int noiseVariance;
    public int cfo;
    public float aoaPhase;
    public byte[] cirSamples;

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<NxpUwbRframeMesurement> CREATOR = new Creator<NxpUwbRframeMesurement>() {
        @Override
        public NxpUwbRframeMesurement createFromParcel(Parcel in) {
            NxpUwbRframeMesurement nxpUwbRframeMesurement = new NxpUwbRframeMesurement();
            // Each read matches the write at the same position in writeToParcel. Ints and floats
            // both take four bytes in a Parcel, so a misordered read would reinterpret bits rather
            // than fail.
            nxpUwbRframeMesurement.mapping = in.readInt();
            nxpUwbRframeMesurement.decStatus = in.readInt();
            nxpUwbRframeMesurement.nlos = in.readInt();
            nxpUwbRframeMesurement.firstPathIndex = in.readFloat();
            nxpUwbRframeMesurement.mainPathIndex = in.readFloat();
            nxpUwbRframeMesurement.snrMainPath = in.readInt();
            nxpUwbRframeMesurement.snrFirstPath = in.readInt();
            nxpUwbRframeMesurement.snrTotal = in.readFloat();
            nxpUwbRframeMesurement.rssi = in.readFloat();
            // The two CIR power arrays are length-prefixed, so their sizes may differ from frame
            // to frame. A null array, written with length -1, is read back as null.
            nxpUwbRframeMesurement.cirMainPower = in.createByteArray();
            nxpUwbRframeMesurement.cirFirstPathPower = in.createByteArray();
            nxpUwbRframeMesurement.noiseVariance = in.readInt();
            nxpUwbRframeMesurement.cfo = in.readInt();
            nxpUwbRframeMesurement.aoaPhase = in.readFloat();
            // cirSamples comes last. Because this runs inside the enclosing createTypedArray, any
            // extra or missing read here would shift every later element of the array.
            nxpUwbRframeMesurement.cirSamples = in.createByteArray();

            return nxpUwbRframeMesurement;
        }

        @Override
        public NxpUwbRframeMesurement[] newArray(int size) {
            return new NxpUwbRframeMesurement[size];
        }
    };

    @Override
    public final String toString() {
        // Numeric fields are appended as decimal text; only the byte arrays go through HexUtil.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("NxpUwbRframeMesurement {");
        stringBuilder.append(", Mapping = ");
        stringBuilder.append(this.mapping);
        stringBuilder.append(", DecStatus = ");
        stringBuilder.append(this.decStatus);
        stringBuilder.append(", NLoS = ");
        stringBuilder.append(this.nlos);
        stringBuilder.append(", FirstPathIndex = ");
        stringBuilder.append(this.firstPathIndex);
        stringBuilder.append(", MainPathIndex = ");
        stringBuilder.append(this.mainPathIndex);
        stringBuilder.append(", SnrMainPath = ");
        stringBuilder.append(this.snrMainPath);
        stringBuilder.append(", SnrFirstPath = ");
        stringBuilder.append(this.snrFirstPath);
        stringBuilder.append(", SnrTotal = ");
        stringBuilder.append(this.snrTotal);
        stringBuilder.append(", Rsssi = ");
        stringBuilder.append(this.rssi);
        stringBuilder.append(", CirMainPower = ");
        stringBuilder.append(HexUtil.bytesToHex(this.cirMainPower));
        stringBuilder.append(", CirFirstPathPower = ");
        stringBuilder.append(HexUtil.bytesToHex(this.cirFirstPathPower));
        stringBuilder.append(", NoiseVariance = ");
        stringBuilder.append(this.noiseVariance);
        stringBuilder.append(", Cfo = ");
        stringBuilder.append(this.cfo);
        stringBuilder.append(", AoaPhase = ");
        stringBuilder.append(this.aoaPhase);
        stringBuilder.append(", CirSamples = ");
        stringBuilder.append(HexUtil.bytesToHex(this.cirSamples));
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The field order here is the wire format for every element of NxpUwbRframeDataEvent's
        // array. New fields belong at the end, on both sides.
        out.writeInt(this.mapping);
        out.writeInt(this.decStatus);
        out.writeInt(this.nlos);
        out.writeFloat(this.firstPathIndex);
        out.writeFloat(this.mainPathIndex);
        out.writeInt(this.snrMainPath);
        out.writeInt(this.snrFirstPath);
        out.writeFloat(this.snrTotal);
        out.writeFloat(this.rssi);
        out.writeByteArray(this.cirMainPower);
        out.writeByteArray(this.cirFirstPathPower);
        out.writeInt(this.noiseVariance);
        out.writeInt(this.cfo);
        out.writeFloat(this.aoaPhase);
        out.writeByteArray(this.cirSamples);
    }
}
