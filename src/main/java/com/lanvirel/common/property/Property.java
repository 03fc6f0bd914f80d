/*
 * Pairs a property's definition with its value and parcels both as nested Parcelables, definition
 * first. Cloning shares the definition but replaces the value with the PropertyValue its clone
 * method returns.
 */
package com.lanvirel.common.property;

import android.os.Parcel;
import android.os.Parcelable;

public class Property implements Parcelable,Cloneable{
	/**
	 * See {@link PropertyDefinition}
	 */
	public PropertyDefinition definition;
	/**
	 * See {@link PropertyValue}
	 */
	volatile public PropertyValue value;
	
	public Property() {
	}

	public Property(int i) {
	}
	
	public static final Parcelable.Creator<Property> CREATOR = new Parcelable.Creator<Property>() {
		
		public Property createFromParcel(Parcel in) {
			Property property = new Property();
			// The read order mirrors writeToParcel. Swapping the two reads would hand the
			// definition's data to the value's creator.
			property.definition = in.readParcelable(PropertyDefinition.class.getClassLoader());
			property.value = in.readParcelable(PropertyValue.class.getClassLoader());
			return property;
		}

		public Property[] newArray(int size) {
			return new Property[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(definition,flags);
		dest.writeParcelable(value, flags);
		
	}
	
	@Override
	public Object clone() {
		Property property = null;
		try {
			// super.clone copies both fields by reference, so only the value is replaced below.
			// The definition object stays shared with the original.
			property = (Property)super.clone();
			if (property.value != null) property.value = (PropertyValue) property.value.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return property;
	}
}
