/*
 * Describes one device service: its urn, a FieldList, connection info, a property list, actions
 * keyed by string, and string extras. writeToParcel emits these six parts in a fixed order and the
 * creator reads them back in that same order, so adding or moving a part means changing both. The
 * properties field is volatile, so a thread that reads it sees the latest list reference assigned
 * to it, though the list itself is an ordinary ArrayList.
 */
package com.lanvirel.common.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvirel.common.device.urn.UrnType;
import com.lanvirel.common.field.FieldList;
import com.lanvirel.common.property.Property;

import java.util.ArrayList;
import java.util.HashMap;

import servicefields.ServiceFieldKeys;

public class Service implements Parcelable {
    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        public Service createFromParcel(Parcel parcel) {
            // The defaults set on the int-constructed object are overwritten by the reads below,
            // except actions and extras: readMap fills those maps in place, so they must already
            // be non-null.
            Service service = new Service(0);
            service.fields = new FieldList();
            service.connectionInfo = new ConnectionInfo();
            service.properties = new ArrayList();
            service.actions = new HashMap();
            service.extras = new HashMap();
            service.urn = (UrnType) parcel.readParcelable(UrnType.class.getClassLoader());
            service.fields = (FieldList) parcel.readParcelable(FieldList.class.getClassLoader());
            service.connectionInfo = (ConnectionInfo) parcel.readParcelable(ConnectionInfo.class.getClassLoader());
            service.properties = parcel.createTypedArrayList(Property.CREATOR);
            // The Action class loader is passed so that Action values in the map can be rebuilt.
            parcel.readMap(service.actions, Action.class.getClassLoader());
            parcel.readMap(service.extras, String.class.getClassLoader());
            return service;
        }

        public Service[] newArray(int i) {
            return new Service[i];
        }
    };
    public HashMap<String, Action> actions;
    public ConnectionInfo connectionInfo;
    public HashMap<String, String> extras;
    public FieldList fields;
    public volatile ArrayList<Property> properties;
    public UrnType urn;

    public Service() {
        this.fields = new FieldList();
        this.connectionInfo = new ConnectionInfo();
        this.properties = new ArrayList<>();
        this.actions = new HashMap<>();
        this.extras = new HashMap<>();
        // Each of the seven service keys is passed to initField with a null value before any real
        // data arrives.
        this.fields.initField(ServiceFieldKeys.type, null);
        this.fields.initField(ServiceFieldKeys.id, null);
        this.fields.initField(ServiceFieldKeys.name, null);
        this.fields.initField(ServiceFieldKeys.description, null);
        this.fields.initField(ServiceFieldKeys.version, null);
        this.fields.initField(ServiceFieldKeys.status, null);
        this.fields.initField(ServiceFieldKeys.extras, null);
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.urn, i);
        parcel.writeParcelable(this.fields, i);
        parcel.writeParcelable(this.connectionInfo, i);
        // Properties go out as a typed list and are read back with Property.CREATOR; actions and
        // extras go through writeMap, which tags each value with its type.
        parcel.writeTypedList(this.properties);
        parcel.writeMap(this.actions);
        parcel.writeMap(this.extras);
    }

    // Leaves the fields unset; used when reading from a parcel
    public Service(int i) {
    }
}
