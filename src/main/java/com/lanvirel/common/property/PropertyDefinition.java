/*
 * Describes one property: its access flags, text attributes, data type and an allowed-values
 * holder. The writer emits the two flags as bytes, then the four strings, the data type string, an
 * int tag and finally the holder as a nested Parcelable. The creator reads them back in that same
 * sequence. Equality and hashing look only at name, so two definitions with the same name but
 * different types or allowed values count as the same key.
 */
package com.lanvirel.common.property;

import android.os.Parcel;
import android.os.Parcelable;

import miot.property.PropertyHolder;

public class PropertyDefinition implements Parcelable{
	/**
	 * True for readable of the property, false is not accessible
	 */
	public boolean readable;
	/**
	 * True for writable of the property, false is read only
	 */
	public boolean writable;
	/**
	 * Property description
	 */
	public String description;
	/**
	 * Property name
	 */
	public String name;
	/**
	 * Property category
	 */
	public String category;
	/**
	 * Property unit
	 */
	public String unit;
	/**
	 * Property data type in {@link DataType}
	 */
	public DataType dataType;
	/**
	 * Property allowed values holder, could be {@link AllowedValueRange}, {@link AllowedValueList} or {@link AllowedValueAny}
	 */
	public PropertyHolder allowedValues;
	
	public PropertyDefinition() {
	}

	public PropertyDefinition(int i) {
	}

	public static final Parcelable.Creator<PropertyDefinition> CREATOR = new Parcelable.Creator<PropertyDefinition>() {
		
		@SuppressWarnings("unused")
		public PropertyDefinition createFromParcel(Parcel in) {
			PropertyDefinition definition = new PropertyDefinition();
			// Booleans travel as single bytes, and any nonzero byte reads back as true.
			definition.readable = in.readByte() != 0;
			definition.writable = in.readByte() != 0;
			definition.description = in.readString();
			definition.name = in.readString();
			definition.category = in.readString();
			definition.unit = in.readString();
			definition.dataType = DataType.retrieveType(in.readString());
			// The tag only chooses the class loader passed to readParcelable. The holder object
			// itself is rebuilt by the creator of the class named in the parcel.
			int allowedValueType = in.readInt();
			if(allowedValueType == 0){
				definition.allowedValues = in.readParcelable(AllowedValueAny.class.getClassLoader());
			}else if(allowedValueType == 1){
				definition.allowedValues = in.readParcelable(AllowedValueRange.class.getClassLoader());
			}else {
				definition.allowedValues = in.readParcelable(AllowedValueList.class.getClassLoader());
			}
			return definition;
		}


		public PropertyDefinition[] newArray(int size) {
			return new PropertyDefinition[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (readable?1:0));
		dest.writeByte((byte) (writable?1:0));
		dest.writeString(description);
		dest.writeString(name);
		dest.writeString(category);
		dest.writeString(unit);
		// dataType must be non-null here, or toString throws.
		dest.writeString(dataType.toString());
		if(allowedValues instanceof AllowedValueAny){
			dest.writeInt(0);
			AllowedValueAny temp = (AllowedValueAny)allowedValues;
			dest.writeParcelable(temp, flags);
		}else if(allowedValues instanceof AllowedValueList){
			dest.writeInt(1);
			AllowedValueList temp = (AllowedValueList)allowedValues;
			dest.writeParcelable(temp, flags);
		}else{
			dest.writeInt(2);
			AllowedValueRange temp = (AllowedValueRange)allowedValues;
			dest.writeParcelable(temp, flags);
		}
		
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PropertyDefinition other = (PropertyDefinition) obj;
		// Two null names compare equal. This matches hashCode, which uses 0 for a null name.
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: for name "temp" the result is 31 + "temp".hashCode(), and for a null name it is
		// 31. No other field contributes, which keeps hashCode consistent with equals.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}
}
