package com.lanvirel.common.field;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields by definition name, in the order they were first set up.
 */
public class FieldList implements Parcelable {
    private final Map<String, Field> fields = new LinkedHashMap<>();

    public FieldList() {
    }

    /** Sets up (or resets) a field; a null value takes the type's default (see Field). */
    public void initField(FieldDefinition definition, Object value) {
        fields.put(definition.getName(), new Field(definition, value));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fields.size());
        for (Field field : fields.values()) {
            field.writeToParcel(dest, flags);
        }
    }

    public static final Parcelable.Creator<FieldList> CREATOR = new Parcelable.Creator<FieldList>() {
        @Override
        public FieldList createFromParcel(Parcel source) {
            FieldList list = new FieldList();
            for (int i = source.readInt(); i > 0; i--) {
                Field field = new Field(source);
                list.fields.put(field.getDefinition().getName(), field);
            }
            return list;
        }

        @Override
        public FieldList[] newArray(int size) {
            return new FieldList[size];
        }
    };
}
