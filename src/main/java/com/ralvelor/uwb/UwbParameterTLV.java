/*
 * Holds one configuration parameter as a type name, a declared length, raw value bytes and a
 * status byte, and parcels the four in that order. Equality and hashing use only the type, so TLVs
 * with the same type but different values match as list entries or set keys.
 */
package com.ralvelor.uwb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import uwb3.HexUtil;

public final class UwbParameterTLV implements Parcelable {
  public String type;
  public int length;
  public byte[] value;
  public byte paramStatus;

  /**
   * paramStatus is left at 0. length is stored as given, without checking it against value.length.
   */
  public UwbParameterTLV(String type, int length, byte[] value) {
    this.type = type;
    this.length = length;
    this.value = value;
  }

  public UwbParameterTLV() {
    //no op
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(type);
    dest.writeInt(length);
    dest.writeByteArray(value);
    dest.writeByte(paramStatus);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    // Objects.equals treats two null types as equal. This is consistent with Objects.hashCode,
    // which returns 0 for null.
    return Objects.equals(type, ((UwbParameterTLV) obj).type);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(type);
  }

  @Override
  public String toString() {
    return "UwbParameterTLV { " +
                   "Type='" + type + '\'' +
                   ", Length=" + length +
                   ", Value=" + HexUtil.bytesToHex(value) +
                   ", paramstatus=" + paramStatus +
                   '}';
  }

  public static final Parcelable.Creator<UwbParameterTLV> CREATOR
      = new Parcelable.Creator<UwbParameterTLV>() {
    @Override
    public UwbParameterTLV createFromParcel(Parcel in) {
      UwbParameterTLV uwbParameterTLV = new UwbParameterTLV();
      // The reads follow writeToParcel's order: type, length, value, then paramStatus.
      uwbParameterTLV.type = in.readString();
      uwbParameterTLV.length = in.readInt();
      uwbParameterTLV.value = in.createByteArray();
      uwbParameterTLV.paramStatus = in.readByte();
      return uwbParameterTLV;
    }

    @Override
    public UwbParameterTLV[] newArray(int size) {
      return new UwbParameterTLV[size];
    }
  };
}
