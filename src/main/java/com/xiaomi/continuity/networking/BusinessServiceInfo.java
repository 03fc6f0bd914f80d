/*
 * Holds a service's name, owning package and opaque byte payload, and moves them across Binder in
 * a bare parcel layout: two strings followed by a byte array, with no size or version header. The
 * Parcel constructor and writeToParcel must keep the same field order, because the reader consumes
 * the three values strictly in sequence. equals and hashCode treat a null payload and an empty one
 * as the same value, so instances compare and hash by content.
 */
package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Objects;

public class BusinessServiceInfo implements Parcelable {

    public static final Creator<BusinessServiceInfo> CREATOR = new Creator<BusinessServiceInfo>() {
        @Override
        public BusinessServiceInfo createFromParcel(Parcel in) {
            // Binder code rebuilds instances here by delegating to the Parcel constructor, which
            // reads the fields in the order writeToParcel wrote them.
            return new BusinessServiceInfo(in);
        }

        @Override
        public BusinessServiceInfo[] newArray(int size) {
            return new BusinessServiceInfo[size];
        }
    };

    private String serviceName;
    private String packageName;
    private byte[] serviceData;

    public BusinessServiceInfo(Parcel in) {
        serviceName = in.readString();
        packageName = in.readString();
        // createByteArray returns null when the writer wrote a null array, so serviceData can come
        // back null after unparceling.
        serviceData = in.createByteArray();
    }

    public BusinessServiceInfo() {
    }

    public BusinessServiceInfo(BusinessServiceInfo other) {
        packageName = other.packageName;
        serviceName = other.getServiceName();
        // Null and empty source payloads both become a fresh empty array, so the copy never holds
        // null; non-empty payloads are copied, so the two objects don't share bytes.
        if (other.serviceData == null || other.serviceData.length == 0) {
            serviceData = new byte[0];
        }else {
            serviceData = Arrays.copyOf(other.serviceData, other.serviceData.length);
        }
    }

    // null and empty arrays are treated as equal
    private static boolean equalsArray(byte[] a1, byte[] a2) {
        // The same reference, including both null, counts as equal at once; otherwise
        // Arrays.equals compares length and bytes, so null against {1} returns false.
        if ((a1 == a2) || ((a1 == null || a1.length == 0) && (a2 == null || a2.length == 0))) {
            return true;
        } else {
            return Arrays.equals(a1, a2);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BusinessServiceInfo that = (BusinessServiceInfo) o;
        return Objects.equals(serviceName, that.serviceName) &&
                Objects.equals(packageName, that.packageName) &&
                equalsArray(serviceData, that.serviceData);
    }

    public String getPackageName() {
        return packageName;
    }

    public byte[] getServiceData() {
        return serviceData;
    }

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(serviceName, packageName);
        // Putting an empty array in place of null keeps hashCode in line with equalsArray: both
        // null and new byte[0] hash to 1 through Arrays.hashCode.
        result = 31 * result + Arrays.hashCode(serviceData == null ? new byte[0] : serviceData);
        return result;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The caller's array is stored as given, so later changes to it show through getServiceData,
     * equals and hashCode.
     */
    public void setServiceData(byte[] serviceData) {
        this.serviceData = serviceData;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    @NonNull
    public String toString() {
        return "BusinessServiceInfo{" +
                "serviceName='" + serviceName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", serviceData=" + Arrays.toString(serviceData) +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(serviceName);
        dest.writeString(packageName);
        dest.writeByteArray(serviceData);
    }
}
