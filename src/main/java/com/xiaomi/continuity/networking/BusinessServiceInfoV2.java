/*
 * Carries the same service name, package and byte payload as BusinessServiceInfo plus a custom
 * package name, but in a framed parcel layout: a size int, then a version int, then the fields. On
 * read, CREATOR notes where the body starts and, once the constructor has read the fields it
 * knows, jumps to start plus size, so trailing fields added by a newer writer are skipped without
 * misaligning the stream. Setters return this for chaining, and toBusinessServiceInfo converts to
 * the unframed class for callers that take it.
 */
package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.ParcelableUtil;

import java.util.Arrays;
import java.util.Objects;

public class BusinessServiceInfoV2 implements Parcelable {

    /**
     * Version number written at the head of each body by writeToParcel and handed to the Parcel
     * constructor on read.
     */
    private static final int localVer = 0;

    public static final Creator<BusinessServiceInfoV2> CREATOR = new Creator<BusinessServiceInfoV2>() {
        @Override
        public BusinessServiceInfoV2 createFromParcel(Parcel in) {
            // The size is read before the start position is noted, so it measures the body
            // beginning at the version int.
            final int parcelableSize = in.readInt();
            final int startPosition = in.dataPosition();

            int verFromRemote = in.readInt();
            BusinessServiceInfoV2 info = new BusinessServiceInfoV2(in, verFromRemote);
            // Example: with a size of 40 and a body starting at offset 100, the position ends at
            // 140 even if this reader consumed only 32 bytes of known fields.
            in.setDataPosition(startPosition + parcelableSize);

            return info;
        }

        @Override
        public BusinessServiceInfoV2[] newArray(int size) {
            return new BusinessServiceInfoV2[size];
        }
    };

    private String serviceName;
    private String packageName;
    private String customPackageName;
    private byte[] serviceData;

    /**
     * Field reads must follow the order writeToParcel uses after the version: serviceName,
     * packageName, serviceData, then customPackageName.
     */
    public BusinessServiceInfoV2(Parcel in, int ver) {
        serviceName = in.readString();
        packageName = in.readString();
        serviceData = in.createByteArray();
        customPackageName = in.readString();
    }

    public BusinessServiceInfoV2() {
    }

    public BusinessServiceInfoV2(BusinessServiceInfoV2 other) {
        packageName = other.packageName;
        serviceName = other.getServiceName();
        // Null and empty payloads both become a fresh empty array; non-empty ones are copied so
        // the copy owns its bytes.
        if (other.serviceData == null || other.serviceData.length == 0) {
            serviceData = new byte[0];
        }else {
            serviceData = Arrays.copyOf(other.serviceData, other.serviceData.length);
        }
        customPackageName = other.customPackageName;
    }

    // null and empty arrays are treated as equal
    private static boolean equalsArray(byte[] a1, byte[] a2) {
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

        BusinessServiceInfoV2 that = (BusinessServiceInfoV2) o;
        return Objects.equals(serviceName, that.serviceName) &&
                Objects.equals(packageName, that.packageName) &&
                equalsArray(serviceData, that.serviceData) &&
                Objects.equals(customPackageName, that.customPackageName);
    }

    public String getCustomPackageName() {
        return customPackageName;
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
        int result = Objects.hash(serviceName, packageName, customPackageName);
        // Null and empty payloads both add 0 here, matching equalsArray; non-empty payloads add
        // their content hash.
        result = 31 * result + (serviceData == null || serviceData.length == 0 ? 0 : Arrays.hashCode(serviceData));
        return result;
    }

    @NonNull
    public BusinessServiceInfoV2 setCustomPackageName(String customPackageName) {
        this.customPackageName = customPackageName;
        return this;
    }

    @NonNull
    public BusinessServiceInfoV2 setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    @NonNull
    public BusinessServiceInfoV2 setServiceData(byte[] serviceData) {
        this.serviceData = serviceData;
        return this;
    }

    @NonNull
    public BusinessServiceInfoV2 setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    /**
     * Carries over name, package and the same serviceData array reference; customPackageName has
     * no counterpart in BusinessServiceInfo and is dropped.
     */
    public BusinessServiceInfo toBusinessServiceInfo() {
        BusinessServiceInfo o = new BusinessServiceInfo();
        o.setServiceName(this.serviceName);
        o.setServiceData(this.serviceData);
        o.setPackageName(this.packageName);
        return o;
    }

    @Override
    @NonNull
    public String toString() {
        return "BusinessServiceInfoV2{" +
                "serviceName='" + serviceName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", customPackageName='" + customPackageName + '\'' +
                ", serviceData=" + Arrays.toString(serviceData) +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The lambda writes only the version and the fields; createFromParcel expects a size int
        // ahead of them, which the surrounding ParcelableUtil call has to supply for reads to line
        // up.
        ParcelableUtil.writeToParcel(dest, flags, (p, f) -> {
            // The version comes first in the body so the reader has it before any field.
            dest.writeInt(localVer);

            // add new field before this line

            dest.writeString(serviceName);
            dest.writeString(packageName);
            dest.writeByteArray(serviceData);
            dest.writeString(customPackageName);
        });
    }
}
