/*
 * Holds a list of allowed values for a property together with the inherited data type. It parcels
 * them as the type string followed by the list, and its creator reads them back in that same
 * order.
 */
package com.lanvirel.common.property;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import miot.property.PropertyHolder;

public class AllowedValueList extends PropertyHolder implements Parcelable {
	public ArrayList values;
	
	public AllowedValueList() {
		this.values = new ArrayList();
	}

	/** Leaves {@link #values} unset. */
	public AllowedValueList(int i) {
	}

	public static final Parcelable.Creator<AllowedValueList> CREATOR = new Parcelable.Creator<AllowedValueList>() {
		
		public AllowedValueList createFromParcel(Parcel in) {
			AllowedValueList allowedValueList = new AllowedValueList();
			// This replaces the list made by the no-arg constructor. readList appends into an
			// existing list, so the list must be non-null before the next read.
			allowedValueList.values = new ArrayList();
			allowedValueList.dataType = DataType.retrieveType(in.readString());
			in.readList(allowedValueList.values,Object.class.getClassLoader());
			return allowedValueList;
		}

		public AllowedValueList[] newArray(int size) {
			return new AllowedValueList[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dataType.toString());
		// The list is written after the type string to match the creator's read order. writeList
		// stores each element through writeValue.
		dest.writeList(values);
		
	}
}
