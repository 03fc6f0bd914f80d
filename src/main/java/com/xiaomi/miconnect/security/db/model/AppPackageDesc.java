/*
 * Room result pairing a package name with a change time read from the pkgChangeTime column.
 * Equality and hashing use only the package name, so a set or map keeps a single entry per package
 * whatever its change time.
 */
package com.xiaomi.miconnect.security.db.model;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;

public class AppPackageDesc {
  @ColumnInfo(name = "packageName")
  public String packageName;
  @ColumnInfo(name = "pkgChangeTime")
  public long changeTime;

  public long getChangeTime() {
    return changeTime;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setChangeTime(long changeTime) {
    this.changeTime = changeTime;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (obj instanceof AppPackageDesc) {
      // Only the names are compared, so two descriptions with different change times count as
      // equal.
      return packageName.equals(((AppPackageDesc) obj).packageName);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // A null name hashes to 0; equal names give equal hashes, as equals needs.
    return packageName == null ? 0 : packageName.hashCode();
  }

  @Override
  public String toString() {
    return "AppPackageDesc{"
            + "packageName=" + packageName
            + "\n"
            + "AppPackageDesc{"
            + "changeTime=" + changeTime
            + "\n}";
  }
}
