/*
 * Describes a numeric range of allowed values, with min and max boxed in the width that matches
 * the inherited data type. The data type string is parceled first, and a switch on it picks the
 * bound width in both the writer and the creator, so the two switches must stay aligned. Types
 * outside the numeric cases carry no bounds.
 */
package com.lanvirel.common.property;

import android.os.Parcel;
import android.os.Parcelable;

import miot.property.PropertyHolder;

public class AllowedValueRange extends PropertyHolder implements Parcelable {
	public Number min;
	public Number max;
	public AllowedValueRange() {
	}
	public AllowedValueRange(int i) {
	}
	public static final Parcelable.Creator<AllowedValueRange> CREATOR = new Parcelable.Creator<AllowedValueRange>() {
		
		public AllowedValueRange createFromParcel(Parcel in) {
			AllowedValueRange range = new AllowedValueRange();
			range.dataType = DataType.retrieveType(in.readString());
			switch (range.dataType) {
			case UINT8:
			case UINT16:
			case INT:
			case UINT32:
				// The four narrower integer types all travel as 32-bit ints, so their bounds come
				// back boxed as Integer.
				range.min = in.readInt();
				range.max = in.readInt();
				break;
			case UINT64:
				range.min = in.readLong();
				range.max = in.readLong();
				break;
			case FLOAT:
				range.min = in.readDouble();
				range.max = in.readDouble();
				break;
			// For any other type only the string was written, so min and max stay null.
			default:
				break;
			}
			return range;
		}

		public AllowedValueRange[] newArray(int size) {
			return new AllowedValueRange[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dataType.toString());
		switch (dataType) {
		case UINT8:
		case UINT16:
		case INT:
		case UINT32:
			// The casts expect the boxes the creator produces: Integer for these four types, Long
			// for UINT64 and Double for FLOAT. A bound held in any other Number subclass throws
			// ClassCastException.
			dest.writeInt((Integer)min);
			dest.writeInt((Integer)max);
			break;
		case UINT64:
			dest.writeLong((Long)min);
			dest.writeLong((Long)max);
			break;
		case FLOAT:
			dest.writeDouble((Double)min);
			dest.writeDouble((Double)max);
			break;
		default:
			break;
		}
	}
}
