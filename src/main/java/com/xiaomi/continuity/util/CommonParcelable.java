package com.xiaomi.continuity.util;

import android.os.Parcel;

/**
 * Writes the fields of a parcelable; ParcelableUtil puts them in a length-prefixed block.
 */
public interface CommonParcelable {
    void writeToParcelInner(Parcel dest, int flags);
}
