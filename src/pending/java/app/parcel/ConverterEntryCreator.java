/*
 * Reads a zaa from a Parcel in SafeParcel format. After the object header it reads fields tagged
 * by id until the recorded end: id 1 is the version code and id 2 is a nested
 * StringToIntConverter. Fields with other ids are skipped, and fields that never appear keep their
 * defaults of 0 and null.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.converter.StringToIntConverter;
import com.google.android.gms.common.server.converter.zaa;

public final class ConverterEntryCreator implements Parcelable.Creator<zaa> {
    @Override
    public final zaa createFromParcel(final Parcel parcel) {
        // Reads the object header and returns the parcel position where this object's data ends.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        StringToIntConverter converter = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of the header hold the field id; the rest of the int describes the
            // field's size.
            switch ((char) header) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    converter = SafeParcelReader.createParcelable(parcel, header, StringToIntConverter.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the recorded end, so an overrun is reported
        // instead of going unnoticed.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zaa(versionCode, converter);
    }

    @Override
    public final zaa[] newArray(final int size) {
        // Array factory the Parcelable contract requires; its slots start out null.
        return new zaa[size];
    }
}
