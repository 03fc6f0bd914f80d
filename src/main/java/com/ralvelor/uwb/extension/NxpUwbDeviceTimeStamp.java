/*
 * Carries two int values, named as UCI major and minor version, as a Parcelable. writeToParcel
 * writes uciMajorVersion and then uciMinorVersion, and CREATOR reads them into a new instance in
 * the same order. toString prints both for logs.
 */
package com.ralvelor.uwb.extension;

import android.os.Parcel;
import android.os.Parcelable;

public class NxpUwbDeviceTimeStamp implements Parcelable {
    public int uciMajorVersion;
    public int uciMinorVersion;

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<NxpUwbDeviceTimeStamp> CREATOR = new Creator<NxpUwbDeviceTimeStamp>() {
        @Override
        public NxpUwbDeviceTimeStamp createFromParcel(Parcel in) {
            NxpUwbDeviceTimeStamp event = new NxpUwbDeviceTimeStamp();

            // The order matches writeToParcel. Both values are ints, so reading them the other way
            // round would silently swap major and minor rather than fail.
            event.uciMajorVersion = in.readInt();
            event.uciMinorVersion = in.readInt();

            return event;
        }

        @Override
        public NxpUwbDeviceTimeStamp[] newArray(int size) {
            return new NxpUwbDeviceTimeStamp[size];
        }
    };

    public NxpUwbDeviceTimeStamp() {
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("NxpUwbDeviceTimeStamp {");
        stringBuilder.append(", UciMajorVersion = ");
        stringBuilder.append(this.uciMajorVersion);
        stringBuilder.append(", UciMinorVersion = ");
        stringBuilder.append(this.uciMinorVersion);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // These two writes form the whole wire format.
        out.writeInt(this.uciMajorVersion);
        out.writeInt(this.uciMinorVersion);
    }
}
