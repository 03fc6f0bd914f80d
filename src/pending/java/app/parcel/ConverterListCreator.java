/*
 * Reads a StringToIntConverter from a SafeParcel-format Parcel. It loops over tagged fields until
 * the end offset from the header: field 1 gives the version code and field 2 a typed list of zac
 * entries, each read through zac.CREATOR. Unrecognised ids are skipped, so newer writers can add
 * fields.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.converter.StringToIntConverter;
import com.google.android.gms.common.server.converter.zac;

import java.util.ArrayList;

public final class ConverterListCreator implements Parcelable.Creator<StringToIntConverter> {
    @Override
    public final StringToIntConverter createFromParcel(final Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null if field 2 is absent, and is passed to the converter as null in that case.
        ArrayList<zac> entries = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Casting to char keeps only the low 16 bits of the header, which is the field id.
            switch ((char) header) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    // Each list element is rebuilt by zac.CREATOR, which is the per-entry reader.
                    entries = SafeParcelReader.createTypedList(parcel, header, zac.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails if the loop ended anywhere other than the end offset taken from the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The constructor takes the entries before the version code, the reverse of their field
        // ids.
        return new StringToIntConverter(entries, versionCode);
    }

    @Override
    public final StringToIntConverter[] newArray(final int size) {
        return new StringToIntConverter[size];
    }
}
