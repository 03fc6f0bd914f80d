/*
 * Adds NFC-specific fields to the advertising data. These are two lists of byte-array settings,
 * supported and current, each guarded by its own lock object, plus Wi-Fi, wired and Bluetooth MAC
 * strings. The list constructor copies each inner array and turns null or empty input into an
 * empty list. The two settings getters return fresh copies taken under the same locks.
 * writeToParcel and the Parcel constructor must handle fields in the same order after the
 * superclass data, and only wifiMac among the MAC strings is parcelled.
 */
package com.xiaomi.mi_connect_service.nfc;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.mi_connect_service.MiConnectAdvData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MiConnectAdvDataNfc extends MiConnectAdvData {

  /**
   * Rebuilds instances from a Parcel through the Parcel constructor.
   */
  public static final Parcelable.Creator<MiConnectAdvDataNfc> CREATOR =
      new Parcelable.Creator<MiConnectAdvDataNfc>() {
        @Override
        public final MiConnectAdvDataNfc createFromParcel(Parcel parcel) {
          return new MiConnectAdvDataNfc(parcel);
        }

        @Override
        public final MiConnectAdvDataNfc[] newArray(int i) {
          return new MiConnectAdvDataNfc[i];
        }
      };
  private List<byte[]> curSettings;
  /**
   * The lock types are Serializable, so the locks can be written to the parcel and read back
   * beside their lists.
   */
  private SettingLock lockOfCurSetting;
  private SettingLock lockOfSupportSetting;
  private String wifiMac = "";

  private String wiredMac = "";

  private String btMac = "";

  private List<byte[]> supportSettings;

  public MiConnectAdvDataNfc(int versionMajor, int versionMinor, int[] deviceUid, byte[] modelHash,
      String modelName, byte[] deviceManufactureId, int typeDevice, int connectMode,
      byte checkDigit, List<byte[]> zucSpeedMode, List<byte[]> supportSetting,
      List<byte[]> curSetting, String wifiMac) {
    super(versionMajor, versionMinor, deviceUid, modelHash, modelName,
        deviceManufactureId, typeDevice, connectMode, checkDigit, zucSpeedMode);
    // Defaults are set first, and the branches below then replace them from the arguments.
    this.supportSettings = Collections.EMPTY_LIST;
    this.lockOfSupportSetting = new SettingLock();
    this.curSettings = this.supportSettings;
    this.lockOfCurSetting = new SettingLock();
    this.wifiMac = "";
    this.wiredMac = "";
    this.btMac = "";
    // Null or empty input maps to the shared EMPTY_LIST. Otherwise every inner array is copied, so
    // later changes by the caller do not reach this object.
    synchronized (this.lockOfSupportSetting) {
      if (supportSetting == null) {
        this.supportSettings = Collections.EMPTY_LIST;
      } else if (supportSetting.size() <= 0) {
        this.supportSettings = Collections.EMPTY_LIST;
      } else {
        this.supportSettings = copyByteArrays(supportSetting);
      }
    }
    synchronized (this.lockOfCurSetting) {
      if (curSetting == null) {
        this.curSettings = Collections.EMPTY_LIST;
      } else if (curSetting.size() <= 0) {
        this.curSettings = Collections.EMPTY_LIST;
      } else {
        this.curSettings = copyByteArrays(curSetting);
      }
    }
    // A null or empty argument becomes "", so this constructor never leaves wifiMac null.
    if (TextUtils.isEmpty(wifiMac)) {
      this.wifiMac = "";
    } else {
      this.wifiMac = wifiMac;
    }
  }

  public MiConnectAdvDataNfc(Parcel parcel) {
    super(parcel);
    this.supportSettings = Collections.EMPTY_LIST;
    this.lockOfSupportSetting = new SettingLock();
    this.curSettings = this.supportSettings;
    this.lockOfCurSetting = new SettingLock();
    this.wifiMac = "";
    this.wiredMac = "";
    this.btMac = "";
    System.out.println("MiConnectAdvDataNfc.readParcel");
    this.supportSettings = new ArrayList<>();
    // Reads the elements in the order writeToParcel wrote them, with no class loader given.
    parcel.readList(this.supportSettings, null);
    // The lock read from the parcel replaces the one created a few lines above.
    this.lockOfSupportSetting = (SettingLock) parcel.readSerializable();
    this.curSettings = new ArrayList<>();
    parcel.readList(this.curSettings, null);
    this.lockOfCurSetting = (SettingLock) parcel.readSerializable();
    this.wifiMac = parcel.readString();
  }

  /**
   * Copies each inner array with System.arraycopy, so the result shares no arrays with the input.
   * For example, a list of two 6-byte arrays yields two new 6-byte arrays with the same contents.
   * A null element throws NullPointerException when its length is read.
   */
  public static ArrayList copyByteArrays(List array) {
    ArrayList newArray = new ArrayList();
    for (byte[] value : (List<byte[]>) array) {
      byte[] newValue = new byte[value.length];
      System.arraycopy(value, 0, newValue, 0, value.length);
      newArray.add(newValue);
    }
    return newArray;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getBtMac() {
    return this.btMac;
  }

  public List<byte[]> getCurSettingCopy() {
    synchronized (this.lockOfCurSetting) {
      // An empty stored list returns the shared EMPTY_LIST rather than a new one, so callers
      // cannot add to the result.
      if (this.curSettings.size() > 0) {
        return copyByteArrays(this.curSettings);
      }
      return Collections.EMPTY_LIST;
    }
  }

  @Override
  public final String getExtraInfo() {
    // Appends only the MAC fields to the superclass's description text.
    return "\n, wifiMac=" + this.wifiMac + "\n, wiredMac=" + this.wiredMac + "\n, btMac=" + this.btMac;
  }

  public List<byte[]> getSupportSettingCopy() {
    synchronized (this.lockOfSupportSetting) {
      if (this.supportSettings.size() > 0) {
        return copyByteArrays(this.supportSettings);
      }
      return Collections.EMPTY_LIST;
    }
  }

  public String getWifiMac() {
    return this.wifiMac;
  }

  public String getWiredMac() {
    return this.wiredMac;
  }

  public void setBtMac(String mac) {
    this.btMac = mac;
  }

  public void setWiredMac(String mac) {
    this.wiredMac = mac;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    super.writeToParcel(parcel, i);
    // The order must match the Parcel constructor: support list, its lock, current list, its lock,
    // then wifiMac.
    parcel.writeList(this.supportSettings);
    parcel.writeSerializable(this.lockOfSupportSetting);
    parcel.writeList(this.curSettings);
    parcel.writeSerializable(this.lockOfCurSetting);
    parcel.writeString(this.wifiMac);
  }

  /**
   * An empty type whose instances act as monitors for the two settings lists.
   */
  public final class SettingLock implements Serializable {
  }
}
