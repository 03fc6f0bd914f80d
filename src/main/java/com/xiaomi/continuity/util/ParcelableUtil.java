package com.xiaomi.continuity.util;

import android.os.Parcel;

/**
 * Writes a block as its length in bytes followed by what the writer puts in it, so that a reader
 * (readInt, then setDataPosition(start + length)) can skip fields it does not know.
 */
public final class ParcelableUtil {
    private ParcelableUtil() {
    }

    public static void writeToParcel(Parcel dest, int flags, CommonParcelable writer) {
        int lengthPos = dest.dataPosition();
        dest.writeInt(0);
        int start = dest.dataPosition();
        writer.writeToParcelInner(dest, flags);
        int end = dest.dataPosition();
        dest.setDataPosition(lengthPos);
        dest.writeInt(end - start);
        dest.setDataPosition(end);
    }
}
