/*
 * Represents one type-length-value entry with a string type, an int length and a raw byte value,
 * and moves it between processes as a Parcelable. Identity rests on the type alone: equals and
 * hashCode ignore length and value, so hash-based collections key entries by type. writeToParcel
 * writes type, length and value, and CREATOR reads them back in that order.
 */
package com.ralvelor.uwb.extension;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import uwb3.HexUtil;

public final class NxpUwbDeviceCapabilityTlv implements Parcelable {

    public String type;
    public int length;
    public byte[] value;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        NxpUwbDeviceCapabilityTlv tlv = (NxpUwbDeviceCapabilityTlv) obj;

        // Only type is compared, so two entries with type "A" but different values are equal, and
        // a HashSet keeps just one of them. A null type equals only another null type.
        return Objects.equals(type, tlv.type);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(type);
    }

    public static final Creator<NxpUwbDeviceCapabilityTlv> CREATOR =
            new Creator<NxpUwbDeviceCapabilityTlv>() {
                @Override
                public NxpUwbDeviceCapabilityTlv createFromParcel(Parcel in) {
                    NxpUwbDeviceCapabilityTlv tlv = new NxpUwbDeviceCapabilityTlv();
                    tlv.type = in.readString();
                    tlv.length = in.readInt();
                    tlv.value = in.createByteArray();
                    return tlv;
                }

                @Override
                public NxpUwbDeviceCapabilityTlv[] newArray(int size) {
                    return new NxpUwbDeviceCapabilityTlv[size];
                }
            };

    @Override
    public final String toString() {
        return "NxpUwbDeviceCapabilityTlv { "
                + "Type='"
                + type
                + '\''
                + ", Length="
                + length
                + ", Value="
                + HexUtil.bytesToHex(value)
                + "}";
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(type);
        out.writeInt(length);
        out.writeByteArray(value);
    }
}
