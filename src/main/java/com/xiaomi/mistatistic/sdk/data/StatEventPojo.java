/*
 * Mutable record of one statistics event that Android can parcel, so it can travel in a
 * start-command extra and come back from binder queries.
 */
package com.xiaomi.mistatistic.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class StatEventPojo implements Parcelable {

    public String category;
    public long   timeStamp;
    public String key;
    public String label;
    public String value;
    public String params;

    @Override
    public String toString() {
        // The label and timeStamp fields are not printed.
        return "Event [category=" + category + ",key=" + key + ",value=" + value + ",params=" + params
                + "]";
    }

    public StatEventPojo() {
    }

    /**
     * Writes the six fields in a fixed order; createFromParcel must read them back in exactly this
     * order and with the same types, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeLong(timeStamp);
        dest.writeString(key);
        dest.writeString(label);
        dest.writeString(value);
        dest.writeString(params);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<StatEventPojo> CREATOR = new Creator<StatEventPojo>() {

        @Override
        public StatEventPojo createFromParcel(Parcel source) {
            StatEventPojo event = new StatEventPojo();
            event.category = source.readString();
            event.timeStamp = source.readLong();
            event.key = source.readString();
            event.label = source.readString();
            event.value = source.readString();
            event.params = source.readString();
            return event;
        }

        @Override
        public StatEventPojo[] newArray(int size) {
            return new StatEventPojo[size];
        }
    };
}
