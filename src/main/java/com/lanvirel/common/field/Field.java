/*
 * Pairs a field definition with a value and carries both across Android parcels. When no value is
 * given, the definition's data type supplies a default. Parcelling writes the definition and then
 * the value, and readFromParcel reads them back in that order.
 */
package com.lanvirel.common.field;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Field implements Parcelable, Serializable {
    private FieldDefinition definition;
    private Object value;


    public Field(FieldDefinition definition, Object value) {
        if (value == null) {
            // The definition is dereferenced here, so a null definition with a null value throws
            // NullPointerException.
            value = definition.getDataType().createObjectValue();
        }
        this.definition = definition;
        this.value = value;
    }

    public void setDefinition(FieldDefinition definition) {
        this.definition = definition;
        // Changing the definition throws away the current value and puts in a fresh default for
        // the new data type.
        this.value = definition.getDataType().createObjectValue();
    }

    public FieldDefinition getDefinition() {
        return definition;
    }

    /**
     * Stores any object without checking it against the definition's data type, and returns true
     * in every case.
     */
    public boolean setValue(Object value) {
        this.value = value;
        return true;
    }

    public Object getValue() {
        return value;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(definition, flags);
        // writeValue throws at runtime for a value type that Parcel cannot encode.
        dest.writeValue(value);
    }

    public void readFromParcel(Parcel source) {
        this.definition = (FieldDefinition) source.readParcelable(FieldDefinition.class.getClassLoader());
        // Reads in the same order that writeToParcel writes, definition first and then value.
        this.value = source.readValue(Object.class.getClassLoader());
    }

    public Field(Parcel source) {
        readFromParcel(source);
    }

    public static final Parcelable.Creator<Field> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new Field(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Field[size];
        }
    };
}
