/*
 * Adds a MAC byte array to MiConnectAdvData and carries it across Parcels. writeToParcel writes
 * the parent's fields and then mac, and the Parcel constructor reads them back in that same order,
 * which CREATOR relies on.
 */
package com.xiaomi.mi_connect_service.bonjour;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.mi_connect_service.MiConnectAdvData;

import java.util.List;

public class BonjourMiConnectAdvData extends MiConnectAdvData {

  /**
   * Bytes decoded from the "mac" key by AdvDataParser; null when that key is absent or fails to
   * decode.
   */
  private byte[] mac;

  public BonjourMiConnectAdvData(Parcel in) {
    super(in);
    // Must come after super(in), since mac was written after the parent's fields.
    mac = in.createByteArray();
  }

  public BonjourMiConnectAdvData(int versionMajor, int versionMinor, int[] apps, byte[] flags, String name,
      byte[] idHash, int commonData, int devType, byte secConfig, List<byte[]> appsData, byte[] mac) {
    super(versionMajor, versionMinor, apps, flags, name, idHash, commonData, devType, secConfig, appsData);
    this.mac = mac;
  }

  public static final Parcelable.Creator<BonjourMiConnectAdvData> CREATOR
      = new Parcelable.Creator<BonjourMiConnectAdvData>() {

    public BonjourMiConnectAdvData createFromParcel(Parcel in) {
      return new BonjourMiConnectAdvData(in);
    }

    public BonjourMiConnectAdvData[] newArray(int size) {
      return new BonjourMiConnectAdvData[size];
    }
  };

  @Override
  public int describeContents() {
    return super.describeContents();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeByteArray(mac);
  }

  public byte[] getMac() {
    return mac;
  }
}
