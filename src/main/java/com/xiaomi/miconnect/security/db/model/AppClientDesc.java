/*
 * Plain Room result holder pairing a package name with a signature, plus an int online value and a
 * change timestamp mapped from columns of the same names. The constructor fills only the first two
 * fields; Room or callers fill the other two through the public fields or the setters.
 */
package com.xiaomi.miconnect.security.db.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;

public class AppClientDesc {
  @ColumnInfo(name = "packageName")
  public String packageName;
  @ColumnInfo(name = "signature")
  public String signature;
  /**
   * Kept as an int, not a boolean; nothing shown here gives meaning to particular values.
   */
  @ColumnInfo(name = "online")
  public int online;
  @ColumnInfo(name = "changeTime")
  public long changeTime;

  public AppClientDesc(String packageName, String signature) {
    this.packageName = packageName;
    this.signature = signature;
  }

  public long getChangeTime() {
    return changeTime;
  }

  public int getOnline() {
    return online;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getSignature() {
    return signature;
  }

  public void setChangeTime(long changeTime) {
    this.changeTime = changeTime;
  }

  public void setOnline(int online) {
    this.online = online;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public void setSignature(String signature) {
    this.signature = signature;
  }

  @NonNull
  @Override
  public String toString() {
    // Fields are separated by newlines, and changeTime is left out of the string.
    return "AppClientDesc{"
            + "packageName=" + packageName
            + "\nsignature=" + signature
            + "\nonline=" + online
            + "\n}";
  }
}
