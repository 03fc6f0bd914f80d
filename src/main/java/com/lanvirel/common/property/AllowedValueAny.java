/*
 * Marks a property whose values are unconstrained and carries only the inherited data type.
 * Parceling writes that type as its string form, and the creator rebuilds it through
 * DataType.retrieveType.
 */
package com.lanvirel.common.property;

import android.os.Parcel;
import android.os.Parcelable;

import miot.property.PropertyHolder;

public class AllowedValueAny extends PropertyHolder implements Parcelable {
	
	
	public static final Parcelable.Creator<AllowedValueAny> CREATOR = new Parcelable.Creator<AllowedValueAny>() {
		
		public AllowedValueAny createFromParcel(Parcel in) {
			AllowedValueAny any = new AllowedValueAny();
			any.dataType = DataType.retrieveType(in.readString());
			return any;
		}

		public AllowedValueAny[] newArray(int size) {
			return new AllowedValueAny[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type string is the whole payload, so dataType must be set before parceling or
		// toString throws.
		dest.writeString(dataType.toString());
	}
}
