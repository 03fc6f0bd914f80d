/*
 * Declares a Parcelable band configuration in which each method, including both CREATOR methods,
 * throws RuntimeException. Code can reference this type and its AM and FM subclasses, but
 * parcelling an instance, unparcelling one or even sizing an array of them fails at run time.
 */
package com.mi.car.stub.hardware.radio;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioManager$BandConfig implements Parcelable {
    public static final Creator<RadioManager$BandConfig> CREATOR = new Creator<RadioManager$BandConfig>() {
        public RadioManager$BandConfig createFromParcel(Parcel in) {
            throw new RuntimeException("Don't support this method, just for stub");
        }

        // Because newArray also throws, reading arrays or typed lists of this type from a parcel
        // fails too.
        public RadioManager$BandConfig[] newArray(int size) {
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
