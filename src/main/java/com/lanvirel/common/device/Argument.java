package com.lanvirel.common.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One argument of an action: the property it is (piid) and its value.
 */
public class Argument implements Parcelable, Cloneable {
    public int piid;
    public Object value;

    public Argument() {
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(piid);
        dest.writeValue(value);
    }

    public static final Parcelable.Creator<Argument> CREATOR = new Parcelable.Creator<Argument>() {
        @Override
        public Argument createFromParcel(Parcel source) {
            Argument argument = new Argument();
            argument.piid = source.readInt();
            argument.value = source.readValue(Argument.class.getClassLoader());
            return argument;
        }

        @Override
        public Argument[] newArray(int size) {
            return new Argument[size];
        }
    };
}
