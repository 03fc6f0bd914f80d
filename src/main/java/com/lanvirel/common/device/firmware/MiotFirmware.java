/*
 * Wraps one FieldList keyed by the OTA field keys and moves it across parcels as a single nested
 * parcelable. Both the no-arg constructor and the creator call initFields, which passes each of
 * the seven OTA keys to initField with a null value.
 */
package com.lanvirel.common.device.firmware;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvirel.common.field.FieldList;

import ota.fields.OtaFields;

public class MiotFirmware implements Parcelable {
    public static final Parcelable.Creator<MiotFirmware> CREATOR = new Parcelable.Creator<MiotFirmware>() {
        public MiotFirmware createFromParcel(Parcel parcel) {
            MiotFirmware miotFirmware = new MiotFirmware(0);
            miotFirmware.fields = new FieldList();
            // initFields runs on a fresh list, but that list is then replaced by the one read from
            // the parcel, so the result holds whatever was written.
            miotFirmware.initFields();
            miotFirmware.fields = (FieldList) parcel.readParcelable(FieldList.class.getClassLoader());
            return miotFirmware;
        }

        public MiotFirmware[] newArray(int i) {
            return new MiotFirmware[i];
        }
    };
    public FieldList fields;

    public MiotFirmware() {
        fields = new FieldList();
        initFields();
    }

    /**
     * Must run after fields is assigned; on an int-constructed object whose fields is still null,
     * it would throw NullPointerException.
     */
    public final void initFields() {
        this.fields.initField(OtaFields.updating, null);
        this.fields.initField(OtaFields.currentVersion, null);
        this.fields.initField(OtaFields.latestVersion, null);
        this.fields.initField(OtaFields.latestFlag, null);
        this.fields.initField(OtaFields.description, null);
        this.fields.initField(OtaFields.otaProgress, null);
        this.fields.initField(OtaFields.otaStatus, null);
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.fields, i);
    }

    // Leaves the fields unset; used when reading from a parcel
    public MiotFirmware(int i) {
    }
}
