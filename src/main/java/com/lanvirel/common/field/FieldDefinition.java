package com.lanvirel.common.field;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvirel.common.property.DataType;

import java.io.Serializable;

/**
 * Name and data type of one field.
 */
public class FieldDefinition implements Parcelable, Serializable {
    private final String name;
    private final DataType dataType;

    public FieldDefinition(String name, DataType dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(dataType.toString());
    }

    public static final Parcelable.Creator<FieldDefinition> CREATOR = new Parcelable.Creator<FieldDefinition>() {
        @Override
        public FieldDefinition createFromParcel(Parcel source) {
            return new FieldDefinition(source.readString(), DataType.retrieveType(source.readString()));
        }

        @Override
        public FieldDefinition[] newArray(int size) {
            return new FieldDefinition[size];
        }
    };
}
