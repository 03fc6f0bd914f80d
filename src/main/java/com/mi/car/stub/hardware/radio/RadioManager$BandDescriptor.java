/*
 * Declares a Parcelable band descriptor in which each method, including both CREATOR methods,
 * throws RuntimeException. Code can name this type and its AM and FM subclasses, but writing,
 * reading or allocating arrays of descriptors through Parcel fails at run time.
 */
package com.mi.car.stub.hardware.radio;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioManager$BandDescriptor implements Parcelable {
    public static final Creator<RadioManager$BandDescriptor> CREATOR = new Creator<RadioManager$BandDescriptor>() {
        public RadioManager$BandDescriptor createFromParcel(Parcel in) {
            throw new RuntimeException("Don't support this method, just for stub");
        }

        // Because newArray throws as well, even typed-array reads of descriptors fail.
        public RadioManager$BandDescriptor[] newArray(int size) {
            throw new RuntimeException("Don't support this method, just for stub");
        }
    };

    public final int describeContents() {
        throw new RuntimeException("Don't support this method, just for stub");
    }

    public final void writeToParcel(Parcel dest, int flags) {
        throw new RuntimeException("Don't support this method, just for stub");
    }
}
