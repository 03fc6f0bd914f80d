/*
 * Holds one UWB ranging measurement (peer short address, distance, two angle-of-arrival values and
 * signal strength) and carries it across processes as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order and types. updateFrom merges a newer
 * reading into an existing record for the same peer, and toString renders the readings as JSON.
 */
package com.xiaomi.mi_connect_service.uwbController.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MiUwbMeasureResult implements Parcelable {
    public static final Parcelable.Creator<MiUwbMeasureResult> CREATOR = new Parcelable.Creator<MiUwbMeasureResult>() {
        @Override
        public final MiUwbMeasureResult createFromParcel(Parcel parcel) {
            // Reads fields in exactly the order writeToParcel wrote them; shortAddress travels as
            // an int and is narrowed back with a cast. The data array is not in the parcel, so it
            // stays null here.
            MiUwbMeasureResult result = new MiUwbMeasureResult(0);
            result.shortAddress = (short) parcel.readInt();
            result.distance = parcel.readInt();
            result.altitudeAoa = parcel.readFloat();
            result.azimuthAoa = parcel.readFloat();
            result.rssi = parcel.readInt();
            return result;
        }

        @Override
        public final MiUwbMeasureResult[] newArray(int i) {
            return new MiUwbMeasureResult[i];
        }
    };
    public byte[] data;
    public short shortAddress = 0;
    public int distance = 0;
    public float altitudeAoa = 0f;
    public float azimuthAoa = 0f;
    public int rssi = 0;

    public MiUwbMeasureResult() {
    }

    /**
     * Copies the four readings only when both objects share a shortAddress, returning true. A
     * different address leaves this object untouched and returns false, and a null other throws
     * inside the try and also yields false.
     */
    public final boolean updateFrom(MiUwbMeasureResult other) {
        try {
            if (this.shortAddress == other.shortAddress) {
                this.altitudeAoa = other.altitudeAoa;
                this.azimuthAoa = other.azimuthAoa;
                this.distance = other.distance;
                this.rssi = other.rssi;
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        try {
            // shortAddress and data are not part of the JSON.
            JSONObject json = new JSONObject();
            json.put("uwbDistance", this.distance);
            json.put("altitudeAoa", this.altitudeAoa);
            json.put("azimuthAoa", this.azimuthAoa);
            json.put("uwbRssi", this.rssi);
            return json.toString();
        } catch (Exception e) {
            // JSONObject.put rejects NaN or infinite numbers, so a NaN angle lands here; the
            // hand-built string still prints every value, with the two angles quoted as strings.
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("{\"uwbDistance\":");
            sb.append(this.distance);
            sb.append(",\"altitudeAoa\":\"");
            sb.append(this.altitudeAoa);
            sb.append("\",\"azimuthAoa\":\"");
            sb.append(this.azimuthAoa);
            sb.append("\",\"uwbRssi\":");
            return sb.append(this.rssi).append("}").toString();
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.shortAddress);
        parcel.writeInt(this.distance);
        parcel.writeFloat(this.altitudeAoa);
        parcel.writeFloat(this.azimuthAoa);
        parcel.writeInt(this.rssi);
    }

    public MiUwbMeasureResult(int i) {
    }
}
