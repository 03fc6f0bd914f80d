/*
 * Holds the version numbers, device name and chip id reported by a UWB device, and moves them
 * across a Parcel as a fixed sequence of ints with two length-prefixed byte arrays in between.
 * writeToParcel and the creator walk the fields in the same fixed order, so adding, removing or
 * moving a field means changing both methods together. toString prints the fields in its own order
 * and is meant only for reading.
 */
package com.ralvelor.uwb;

import android.os.Parcel;
import android.os.Parcelable;

import uwb3.HexUtil;

public class UwbDeviceInfo implements Parcelable {
  /**
   * Version numbers are plain ints with no range checks, and each travels through the parcel as a
   * 32-bit int.
   */
  public int uciMajorVersion;
  public int uciMinorVersion;
  public int macMajorVersion;
  public int macMinorVersion;
  public int phyMajorVersion;
  public int phyMinorVersion;
  public int uciTestMajorVersion;
  public int uciTestMinorVersion;
  /**
   * deviceName and chipId are raw bytes. toString renders them through HexUtil rather than as
   * text.
   */
  public byte[] deviceName;
  public int mwMajorVersion;
  public int mwMinorVersion;
  public int fwMajorVersion;
  public int fwMinorVersion;
  public int fwRcVersion;
  public int vendorUciMajorVersion;
  public int vendorUciMinorVersion;
  public int vendorUciRcVersion;
  public byte[] chipId;
  public int firaUciGenMajorVersion;
  public int firaUciGenMinorVersion;
  public int firaUciGenPatchVersion;
  public int firaUciTestMajorVersion;
  public int firaUciTestMinorVersion;
  public int firaUciTestPatchVersion;
  public int uwbsMaxPpmValue;

  @Override
  public String toString() {
    // One StringBuilder collects the long chain of appends. The print order groups versions by
    // component and is independent of the parcel order.
    final StringBuilder sb = new StringBuilder("UwbDeviceInfo { ");
    sb.append("DeviceName = ").append(HexUtil.bytesToHex(deviceName));
    sb.append(", UciMajorVersion = ").append(uciMajorVersion);
    sb.append(", UciMinorVersion = ").append(uciMinorVersion);
    sb.append(", UciTestMajorVersion = ").append(uciTestMajorVersion);
    sb.append(", UciTestMinorVersion = ").append(uciTestMinorVersion);
    sb.append(", MwMajorVersion = ").append(mwMajorVersion);
    sb.append(", MwMinorVersion = ").append(mwMinorVersion);
    sb.append(", FwMajorVersion = ").append(fwMajorVersion);
    sb.append(", FwMinorVersion = ").append(fwMinorVersion);
    sb.append(", FwRcVersion = ").append(fwRcVersion);
    sb.append(", VendorUciMajorVersion = ").append(vendorUciMajorVersion);
    sb.append(", VendorUciMinorVersion = ").append(vendorUciMinorVersion);
    sb.append(", MacMajorVersion = ").append(macMajorVersion);
    sb.append(", MacMinorVersion = ").append(macMinorVersion);
    sb.append(", PhyMajorVersion = ").append(phyMajorVersion);
    sb.append(", PhyMinorVersion = ").append(phyMinorVersion);
    sb.append(", ChipId = ").append(HexUtil.bytesToHex(chipId));
    sb.append(", FiraUciGenMajorVersion = ").append(firaUciGenMajorVersion);
    sb.append(", FiraUciGenMinorVersion = ").append(firaUciGenMinorVersion);
    sb.append(", FiraUciGenPatchVersion = ").append(firaUciGenPatchVersion);
    sb.append(", FiraUciTestMajorVersion = ").append(firaUciTestMajorVersion);
    sb.append(", FiraUciTestMinorVersion = ").append(firaUciTestMinorVersion);
    sb.append(", FiraUciTestPatchVersion = ").append(firaUciTestPatchVersion);
    sb.append(", UwbsMaxPpmValue = ").append(uwbsMaxPpmValue);
    sb.append('}');
    return sb.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The parcel order is uci, mac, phy, uciTest, deviceName, mw, fw, vendorUci, chipId,
    // firaUciGen, firaUciTest, then uwbsMaxPpmValue. createFromParcel must read the fields in
    // exactly this order.
    dest.writeInt(uciMajorVersion);
    dest.writeInt(uciMinorVersion);
    dest.writeInt(macMajorVersion);
    dest.writeInt(macMinorVersion);
    dest.writeInt(phyMajorVersion);
    dest.writeInt(phyMinorVersion);
    dest.writeInt(uciTestMajorVersion);
    dest.writeInt(uciTestMinorVersion);
    // The array is length-prefixed, so its size can vary without shifting the ints that follow. A
    // null array is written as length -1.
    dest.writeByteArray(deviceName);
    dest.writeInt(mwMajorVersion);
    dest.writeInt(mwMinorVersion);
    dest.writeInt(fwMajorVersion);
    dest.writeInt(fwMinorVersion);
    dest.writeInt(fwRcVersion);
    dest.writeInt(vendorUciMajorVersion);
    dest.writeInt(vendorUciMinorVersion);
    dest.writeInt(vendorUciRcVersion);
    dest.writeByteArray(chipId);
    dest.writeInt(firaUciGenMajorVersion);
    dest.writeInt(firaUciGenMinorVersion);
    dest.writeInt(firaUciGenPatchVersion);
    dest.writeInt(firaUciTestMajorVersion);
    dest.writeInt(firaUciTestMinorVersion);
    dest.writeInt(firaUciTestPatchVersion);
    dest.writeInt(uwbsMaxPpmValue);
  }

  public static final Parcelable.Creator<UwbDeviceInfo> CREATOR = new Parcelable.Creator<UwbDeviceInfo>() {
    @Override
    public UwbDeviceInfo createFromParcel(Parcel in) {
      // Each read takes the next value in the writer's order. The ints carry no tags, so a read
      // out of place silently fills the wrong field instead of failing.
      final UwbDeviceInfo uwbDeviceInfo = new UwbDeviceInfo();
      uwbDeviceInfo.uciMajorVersion = in.readInt();
      uwbDeviceInfo.uciMinorVersion = in.readInt();
      uwbDeviceInfo.macMajorVersion = in.readInt();
      uwbDeviceInfo.macMinorVersion = in.readInt();
      uwbDeviceInfo.phyMajorVersion = in.readInt();
      uwbDeviceInfo.phyMinorVersion = in.readInt();
      uwbDeviceInfo.uciTestMajorVersion = in.readInt();
      uwbDeviceInfo.uciTestMinorVersion = in.readInt();
      // createByteArray reads the length written by writeByteArray and returns null when a null
      // array was written.
      uwbDeviceInfo.deviceName = in.createByteArray();
      uwbDeviceInfo.mwMajorVersion = in.readInt();
      uwbDeviceInfo.mwMinorVersion = in.readInt();
      uwbDeviceInfo.fwMajorVersion = in.readInt();
      uwbDeviceInfo.fwMinorVersion = in.readInt();
      uwbDeviceInfo.fwRcVersion = in.readInt();
      uwbDeviceInfo.vendorUciMajorVersion = in.readInt();
      uwbDeviceInfo.vendorUciMinorVersion = in.readInt();
      uwbDeviceInfo.vendorUciRcVersion = in.readInt();
      // chipId sits between the vendorUci ints and the firaUciGen ints, matching its position in
      // writeToParcel.
      uwbDeviceInfo.chipId = in.createByteArray();
      uwbDeviceInfo.firaUciGenMajorVersion = in.readInt();
      uwbDeviceInfo.firaUciGenMinorVersion = in.readInt();
      uwbDeviceInfo.firaUciGenPatchVersion = in.readInt();
      uwbDeviceInfo.firaUciTestMajorVersion = in.readInt();
      uwbDeviceInfo.firaUciTestMinorVersion = in.readInt();
      uwbDeviceInfo.firaUciTestPatchVersion = in.readInt();
      // This is the last field read. A new field must be appended after it in both methods so that
      // the earlier fields stay aligned.
      uwbDeviceInfo.uwbsMaxPpmValue = in.readInt();

      return uwbDeviceInfo;
    }

    @Override
    public UwbDeviceInfo[] newArray(int size) {
      return new UwbDeviceInfo[size];
    }
  };
}
