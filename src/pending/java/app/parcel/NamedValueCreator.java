/*
 * Reads a zac from a SafeParcel-format Parcel. It scans tagged fields up to the header's end
 * offset: field 1 is the version code, field 2 a string and field 3 an int. Any other id is
 * skipped. Absent fields stay 0 or null before the constructor is called.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.converter.zac;

public final class NamedValueCreator implements Parcelable.Creator<zac> {
    @Override
    public final zac createFromParcel(final Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        int intValue = 0;
        String stringValue = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Only the low 16 bits of the header, the field id, pick the case.
            switch ((char) header) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    // The string is read from field 2 and the int from field 3, but the
                    // constructor takes the int first.
                    stringValue = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    intValue = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if the read position does not land exactly on the end offset from the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zac(versionCode, intValue, stringValue);
    }

    @Override
    public final zac[] newArray(final int size) {
        // Required by Parcelable.Creator; returns an array of nulls of the requested size.
        return new zac[size];
    }
}
