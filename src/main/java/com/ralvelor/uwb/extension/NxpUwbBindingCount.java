/*
 * Carries four integer results of a binding-count query between processes as a Parcelable: an
 * overall status, a binding status, and separate counts for the UWBS and the SE. writeToParcel
 * writes the four ints in declaration order, and CREATOR reads them back in that order into a new
 * instance. toString formats them for logs.
 */
package com.ralvelor.uwb.extension;

import android.os.Parcel;
import android.os.Parcelable;

public class NxpUwbBindingCount implements Parcelable {
    public int status;
    public int bindingStatus;
    public int uwbsBindingCount;
    public int seBindingCount;

    public NxpUwbBindingCount() {};

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<NxpUwbBindingCount> CREATOR = new Creator<NxpUwbBindingCount>() {
        @Override
        public NxpUwbBindingCount createFromParcel(Parcel in) {
            NxpUwbBindingCount event = new NxpUwbBindingCount();
            // The order must stay status, bindingStatus, uwbsBindingCount, seBindingCount to match
            // writeToParcel. NxpUwbBindingStateEvent sends its two counts the other way round, SE
            // first.
            event.status = in.readInt();
            event.bindingStatus = in.readInt();
            event.uwbsBindingCount = in.readInt();
            event.seBindingCount = in.readInt();

            return event;
        }

        @Override
        public NxpUwbBindingCount[] newArray(int size) {
            return new NxpUwbBindingCount[size];
        }
    };

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" NxpUwbBindingCount { ");
        stringBuilder.append(", Status = ");
        stringBuilder.append(this.status);
        stringBuilder.append(", BindingStatus = ");
        stringBuilder.append(this.bindingStatus);
        stringBuilder.append(", UwbsBindingCount = ");
        stringBuilder.append(this.uwbsBindingCount);
        stringBuilder.append(", SeBindingCount = ");
        stringBuilder.append(this.seBindingCount);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.status);
        out.writeInt(this.bindingStatus);
        out.writeInt(this.uwbsBindingCount);
        out.writeInt(this.seBindingCount);
    }
}
