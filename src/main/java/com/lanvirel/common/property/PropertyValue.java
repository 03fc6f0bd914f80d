/*
 * Carries a property's value and a separate current value, along with an initialized flag. It
 * parcels them as a flag byte followed by two objects written through writeValue, so each must be
 * a type Parcel.writeValue accepts. Cloning collapses the pair into a single value.
 */
package com.lanvirel.common.property;

import android.os.Parcel;
import android.os.Parcelable;

public class PropertyValue implements Parcelable,Cloneable {
	/**
	 * The property value.
	 */
	public volatile Object value;
	/** 
	 * The property current value; when set, {@link #clone()} copies it in place of {@link #value}.
	 */
	public volatile Object currentValue;
	
	public boolean initialized;
	
	
	public static final Parcelable.Creator<PropertyValue> CREATOR = new Parcelable.Creator<PropertyValue>() {
		
		public PropertyValue createFromParcel(Parcel in) {
			PropertyValue value = new PropertyValue();
			value.initialized = true;
			value.initialized = in.readByte() != 0;
			// readValue restores each object from the type tag that writeValue stored, so value
			// and currentValue keep their runtime types.
			value.value = in.readValue(Object.class.getClassLoader());
			value.currentValue = in.readValue(Object.class.getClassLoader());
			return value;
		}

		public PropertyValue[] newArray(int size) {
			return new PropertyValue[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (initialized?1:0));
		dest.writeValue(value);
		dest.writeValue(currentValue);
		
	}
	@Override
	public Object clone() {
		// Example: with value 5 and currentValue 7, the clone holds value 7 and a null
		// currentValue. With currentValue null, the clone holds 5.
		Object value = currentValue!=null?currentValue:this.value;
		PropertyValue propertyValue = new PropertyValue();
		// The clone is marked initialized whatever this object's own flag is.
		propertyValue.initialized = true;
		propertyValue.value =  value;
		return propertyValue;
	}
	

}
