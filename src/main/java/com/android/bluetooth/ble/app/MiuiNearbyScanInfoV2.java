/*
 * Carries the details of a nearby-scan match and moves them across binder calls using a tagged
 * layout. For each of the eleven fields, writeToParcel writes a tag string naming the field
 * followed by its value, or only the string "null" when the field counts as unset. CREATOR reads
 * the tags in the same fixed order and fills only the fields whose tag matches. Both sides
 * therefore depend on the field order staying identical. Neither side ever throws: failures are
 * swallowed and leave partial output.
 */
package com.android.bluetooth.ble.app;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.util.Log;

import java.util.Arrays;

public class MiuiNearbyScanInfoV2 implements Parcelable {
    public String carId = null;
    public String deviceAddress = null;
    public ParcelUuid serviceUuid = null;
    public ParcelUuid serviceDataUuid = null;
    public byte[] serviceData = null;
    public byte[] serviceDataMask = null;
    /**
     * Defaults to 0 here, but a parcel-created object starts at -1. Only -1 counts as unset when
     * writing, so a default-constructed object sends its 0 as a real id.
     */
    public int manufacturerId = 0;
    public byte[] manufacturerData = null;
    public byte[] manufacturerDataMask = null;
    public String packageName = null;
    public String serviceAction = null;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    /**
     * The scan callback's debug log prints found devices through this method, and it labels carId
     * as setCarId.
     */
    public final String toString() {
        return "MiuiNearbyScanInfoV2{deviceAddress='" + this.deviceAddress + "', serviceUuid=" + this.serviceUuid + ", serviceDataUuid=" + this.serviceDataUuid + ", serviceData=" + Arrays.toString(this.serviceData) + ", serviceDataMask=" + Arrays.toString(this.serviceDataMask) + ", manufacturerId=" + this.manufacturerId + ", manufacturerData=" + Arrays.toString(this.manufacturerData) + ", manufacturerDataMask=" + Arrays.toString(this.manufacturerDataMask) + ", setCarId=" + this.carId + ", packageName=" + this.packageName + '}';
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        try {
            String carId = this.carId;
            if (carId != null) {
                // The carId tag is "setCarId", which is the exact string createFromParcel checks
                // for.
                parcel.writeString("setCarId");
                parcel.writeString(carId);
            } else {
                parcel.writeString("null");
            }
            String deviceAddress = this.deviceAddress;
            // A null address and an empty address both go out as unset. The reader then restores
            // an empty string.
            if (deviceAddress == null || deviceAddress.isEmpty() || this.deviceAddress.equals("")) {
                parcel.writeString("null");
            } else {
                parcel.writeString("deviceAddress");
                parcel.writeString(this.deviceAddress);
            }
            ParcelUuid serviceUuid = this.serviceUuid;
            if (serviceUuid == null || serviceUuid.toString().equals("00000000-0000-0000-0000-000000000000")) {
                parcel.writeString("null");
            } else {
                parcel.writeString("serviceUuid");
                // writeParcelable also records the class name, which lets readParcelable rebuild
                // the object with the given class loader.
                parcel.writeParcelable(this.serviceUuid, 0);
            }
            ParcelUuid serviceDataUuid = this.serviceDataUuid;
            if (serviceDataUuid == null || serviceDataUuid.toString().equals("00000000-0000-0000-0000-000000000000")) {
                parcel.writeString("null");
            } else {
                parcel.writeString("serviceDataUuid");
                parcel.writeParcelable(this.serviceDataUuid, 0);
            }
            byte[] serviceData = this.serviceData;
            // A zero-length array compares equal to new byte[0], so an empty array is sent as
            // unset and comes back as null after a round trip.
            if (serviceData == null || Arrays.equals(serviceData, new byte[0])) {
                parcel.writeString("null");
            } else {
                parcel.writeString("serviceData");
                parcel.writeByteArray(this.serviceData);
            }
            byte[] serviceDataMask = this.serviceDataMask;
            if (serviceDataMask == null || Arrays.equals(serviceDataMask, new byte[0])) {
                parcel.writeString("null");
            } else {
                parcel.writeString("serviceDataMask");
                parcel.writeByteArray(this.serviceDataMask);
            }
            int manufacturerId = this.manufacturerId;
            // Only -1 is skipped, so 0 and every other id, including other negative values, are
            // written.
            if (manufacturerId != -1) {
                parcel.writeString("manufacturerId");
                parcel.writeInt(manufacturerId);
            } else {
                parcel.writeString("null");
            }
            byte[] manufacturerData = this.manufacturerData;
            if (manufacturerData == null || Arrays.equals(manufacturerData, new byte[0])) {
                parcel.writeString("null");
            } else {
                parcel.writeString("manufacturerData");
                parcel.writeByteArray(this.manufacturerData);
            }
            byte[] manufacturerDataMask = this.manufacturerDataMask;
            if (manufacturerDataMask == null || Arrays.equals(manufacturerDataMask, new byte[0])) {
                parcel.writeString("null");
            } else {
                parcel.writeString("manufacturerDataMask");
                parcel.writeByteArray(this.manufacturerDataMask);
            }
            String packageName = this.packageName;
            if (packageName == null || packageName.equals("")) {
                parcel.writeString("null");
            } else {
                parcel.writeString("packageName");
                parcel.writeString(this.packageName);
            }
            String serviceAction = this.serviceAction;
            if (serviceAction == null || serviceAction.equals("")) {
                parcel.writeString("null");
            } else {
                parcel.writeString("serviceAction");
                parcel.writeString(this.serviceAction);
            }
            Log.d("MiuiNearbyScanInfoV2", "writeToParcel done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MiuiNearbyScanInfoV2() {
    }

    // Leaves every field at its declared default.
    public MiuiNearbyScanInfoV2(int i) {
    }

    public static final Parcelable.Creator<MiuiNearbyScanInfoV2> CREATOR = new Parcelable.Creator<MiuiNearbyScanInfoV2>() {
        @Override // android.os.Parcelable.Creator
        public MiuiNearbyScanInfoV2 createFromParcel(Parcel parcel) {
            // A parsed object starts with deviceAddress as an empty string and manufacturerId as
            // -1, which differ from the constructor defaults, so unset entries read back as these
            // values. Each step reads one tag and, if it names the expected field, reads the value
            // that follows. A "null" tag consumes nothing more. Any exception, such as a null tag
            // making equals throw, is swallowed, and the partly filled object is returned.
            MiuiNearbyScanInfoV2 info = new MiuiNearbyScanInfoV2();
            info.deviceAddress = "";
            info.manufacturerId = -1;
            try {
                if (parcel.readString().equals("setCarId")) {
                    info.carId = parcel.readString();
                }
                if (parcel.readString().equals("deviceAddress")) {
                    info.deviceAddress = parcel.readString();
                }
                if (parcel.readString().equals("serviceUuid")) {
                    info.serviceUuid = (ParcelUuid) parcel.readParcelable(ParcelUuid.class.getClassLoader());
                }
                if (parcel.readString().equals("serviceDataUuid")) {
                    info.serviceDataUuid = (ParcelUuid) parcel.readParcelable(ParcelUuid.class.getClassLoader());
                }
                if (parcel.readString().equals("serviceData")) {
                    info.serviceData = parcel.createByteArray();
                }
                if (parcel.readString().equals("serviceDataMask")) {
                    info.serviceDataMask = parcel.createByteArray();
                }
                if (parcel.readString().equals("manufacturerId")) {
                    info.manufacturerId = parcel.readInt();
                }
                if (parcel.readString().equals("manufacturerData")) {
                    info.manufacturerData = parcel.createByteArray();
                }
                if (parcel.readString().equals("manufacturerDataMask")) {
                    info.manufacturerDataMask = parcel.createByteArray();
                }
                if (parcel.readString().equals("packageName")) {
                    info.packageName = parcel.readString();
                }
                if (parcel.readString().equals("serviceAction")) {
                    info.serviceAction = parcel.readString();
                }
            } catch (Exception unused) {
            }
            return info;
        }

        @Override // android.os.Parcelable.Creator
        public MiuiNearbyScanInfoV2[] newArray(int i) {
            return new MiuiNearbyScanInfoV2[i];
        }
    };
}
