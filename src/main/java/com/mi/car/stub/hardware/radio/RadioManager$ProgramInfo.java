/*
 * Declares a Parcelable program-info type in which each method, including both CREATOR methods,
 * throws RuntimeException. The type can appear in signatures, but any parcel read or write,
 * describeContents call or array creation through it fails at run time.
 */
package com.mi.car.stub.hardware.radio;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioManager$ProgramInfo implements Parcelable {
    public static final Creator<RadioManager$ProgramInfo> CREATOR = new Creator<RadioManager$ProgramInfo>() {
        public RadioManager$ProgramInfo createFromParcel(Parcel in) {
            throw new RuntimeException("Don't support this method, just for stub");
        }

        // Because newArray also throws, typed-array reads of program info fail.
        public RadioManager$ProgramInfo[] newArray(int size) {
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
