/*
 * Bundles an InvokeInfo, a name string, a value string and a list of Property objects for passing
 * across parcels. writeToParcel writes invokeInfo, name, value and properties in that order, and
 * the creator reads them back the same way, so a change to one side needs a matching change to the
 * other.
 */
package com.lanvirel.common.device.invocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvirel.common.property.Property;

import java.util.ArrayList;

public class PropertyInfo implements Parcelable {
    public static final Parcelable.Creator<PropertyInfo> CREATOR = new Parcelable.Creator<PropertyInfo>() {
        public PropertyInfo createFromParcel(Parcel parcel) {
            PropertyInfo propertyInfo = new PropertyInfo(0);
            // These defaults are overwritten by the reads below; name and value stay null if null
            // strings were written.
            propertyInfo.invokeInfo = new InvokeInfo();
            propertyInfo.properties = new ArrayList();
            propertyInfo.invokeInfo = (InvokeInfo) parcel.readParcelable(InvokeInfo.class.getClassLoader());
            propertyInfo.name = parcel.readString();
            propertyInfo.value = parcel.readString();
            propertyInfo.properties = parcel.createTypedArrayList(Property.CREATOR);
            return propertyInfo;
        }

        public PropertyInfo[] newArray(int i) {
            return new PropertyInfo[i];
        }
    };

    public String name;

    public String value;
    public InvokeInfo invokeInfo;
    public ArrayList<Property> properties;

    public PropertyInfo() {
        invokeInfo = new InvokeInfo();
        properties = new ArrayList<>();
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.invokeInfo, i);
        parcel.writeString(this.name);
        parcel.writeString(this.value);
        // Written last, to match the createTypedArrayList read with Property.CREATOR at the end of
        // the creator.
        parcel.writeTypedList(this.properties);
    }

    // Leaves the fields unset; used when reading from a parcel
    public PropertyInfo(int i) {
    }
}
