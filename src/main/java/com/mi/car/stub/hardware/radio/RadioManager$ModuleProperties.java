/*
 * Declares a Parcelable module-properties type in which each method, including both CREATOR
 * methods, throws RuntimeException. Code can compile against the type, but describeContents,
 * writeToParcel, createFromParcel and newArray all fail when called.
 */
package com.mi.car.stub.hardware.radio;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioManager$ModuleProperties implements Parcelable {
    public static final Creator<RadioManager$ModuleProperties> CREATOR = new Creator<RadioManager$ModuleProperties>() {
        public RadioManager$ModuleProperties createFromParcel(Parcel in) {
            throw new RuntimeException("Don't support this method, just for stub");
        }

        // Because newArray throws, arrays of this type cannot be built through the CREATOR.
        public RadioManager$ModuleProperties[] newArray(int size) {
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
