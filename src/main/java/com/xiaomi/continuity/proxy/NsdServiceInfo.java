/*
 * A Parcelable value describing one mDNS service: host, service name, type, an optional IP
 * address, a port and a TXT map. The parcel carries the fields in a fixed order that writeToParcel
 * and CREATOR must both follow. Equality and hashing use only host, name and type. As a result,
 * two instances that differ in IP, port or TXT records count as the same service.
 */
package com.xiaomi.continuity.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class NsdServiceInfo implements Parcelable {
    @NonNull
    private String mServiceName;

    @NonNull
    private String mHostName;

    @Nullable
    private String mIpAddress;

    private int mPort;

    /**
     * The map is owned by this object: setTextRecord copies entries into it, and getTxtRecord
     * hands out only a read-only view.
     */
    @NonNull
    private final HashMap<String, String> mTxtRecord = new HashMap<>();

    @NonNull
    private String mServiceType;

    public NsdServiceInfo(@NonNull String hostName, @NonNull String serviceName, @NonNull String serviceType) {
        this.mHostName = hostName;
        this.mServiceName = serviceName;
        this.mServiceType = serviceType;
    }

    @NonNull
    public String getHostName() {
        return mHostName;
    }

    @Nullable
    public String getIpAddress() {
        return mIpAddress;
    }

    @NonNull
    public String getServiceName() {
        return mServiceName;
    }

    public int getPort() {
        return mPort;
    }

    @NonNull
    public String getServiceType() {
        return mServiceType;
    }

    public void setHostName(@NonNull String hostName) {
        this.mHostName = hostName;
    }

    public void setIpAddress(@NonNull String ipAddress) {
        this.mIpAddress = ipAddress;
    }

    public void setServiceName(@NonNull String serviceName) {
        this.mServiceName = serviceName;
    }

    public void setPort(int port) {
        this.mPort = port;
    }

    public void setServiceType(@NonNull String serviceType) {
        this.mServiceType = serviceType;
    }

    public void setTextRecord(@NonNull Map<String, String> txtRecord) {
        // Clearing first makes this a full replacement rather than a merge.
        mTxtRecord.clear();
        mTxtRecord.putAll(txtRecord);
    }

    @NonNull
    public Map<String, String> getTxtRecord() {
        return Collections.unmodifiableMap(mTxtRecord);
    }

    @NonNull
    @Override
    public String toString() {
        return "host: " + mHostName + ", name: " + mServiceName + ", type: " + mServiceType +
                ", ip: " + mIpAddress + ", port: " + mPort + ", txtRecord: " + mTxtRecord;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flag) {
        // The order is host, name, type, IP, port, entry count, then alternating key and value
        // strings; createFromParcel reads back in exactly this order.
        parcel.writeString(mHostName);
        parcel.writeString(mServiceName);
        parcel.writeString(mServiceType);
        parcel.writeString(mIpAddress);
        parcel.writeInt(mPort);
        parcel.writeInt(mTxtRecord.size());
        for (String key : mTxtRecord.keySet()) {
            parcel.writeString(key);
            parcel.writeString(mTxtRecord.get(key));
        }
    }

    public static final Creator<NsdServiceInfo> CREATOR = new Creator<NsdServiceInfo>() {
        @Override
        public NsdServiceInfo createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so the three reads yield host, name and type
            // in the order they were written.
            NsdServiceInfo info = new NsdServiceInfo(parcel.readString(),
                    parcel.readString(), parcel.readString());
            info.setIpAddress(parcel.readString());
            info.setPort(parcel.readInt());
            int size = parcel.readInt();
            for (int i = 0; i < size; i++) {
                String key = parcel.readString();
                String val = parcel.readString();
                // Entries go straight into the field, which bypasses setTextRecord's clear on a
                // freshly built instance.
                info.mTxtRecord.put(key, val);
            }
            return info;
        }

        @Override
        public NsdServiceInfo[] newArray(int i) {
            return new NsdServiceInfo[i];
        }
    };


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NsdServiceInfo that = (NsdServiceInfo) o;
        // Only host, name and type are compared, which is what lets updateService accept new TXT
        // records for the same service.
        return mHostName.equals(that.mHostName) &&
                mServiceName.equals(that.mServiceName) &&
                mServiceType.equals(that.mServiceType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mHostName, mServiceName, mServiceType);
    }
}
