/*
 * Pairs a package name with its change time as a Room row; the time comes from the pkgChangeTime
 * column even though the field is named changeTime.
 */
package com.xiaomi.idm.security.db.model;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;

public class AppPackageDesc {

    @ColumnInfo(name = "packageName")
    public String packageName;

    @ColumnInfo(name = "pkgChangeTime")
    public long changeTime;


    /**
     * Equality looks only at packageName. Two entries for the same package with different change
     * times count as equal and collapse into one in a hash set.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof AppPackageDesc){
            return this.packageName.equals(((AppPackageDesc) obj).packageName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing only packageName, giving 0 for a null name.
        return packageName == null ? 0 : packageName.hashCode();
    }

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
    public String toString() {
        return "AppPackageDesc{" +
                "packageName=" + packageName +
                "\nAppPackageDesc{" +
                "changeTime=" + changeTime +
                '\n' + "}";
    }
}
