/*
 * Mutable holder that pairs a service's ServiceInfo and parsed AdvertisingConfigInfo with raw data
 * and extend-data byte arrays, plus an id, a type and two init flags. Builder collects the service
 * info, the config and both arrays, and create passes them into a new instance through the
 * setters. The id, the type and both flags keep their defaults (empty strings and false) until set
 * directly.
 */
package com.xiaomi.continuity.staticmanager.staticadv;

import android.content.pm.ServiceInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.util.CommonUtils;

public class AdvertisingInfo {
    private AdvertisingConfigInfo mAdvConfigInfo;
    /**
     * These empty-array defaults survive only when the object is made without Builder.
     * Builder.create always calls setData and setExtendData, so it stores null for any array that
     * was never given to the builder.
     */
    private byte[] mData = new byte[0];
    private byte[] mExtendData = new byte[0];

    private String mId = "";

    /**
     * Both flags start false and change only through their setters.
     */
    private boolean isInitExtendData;
    private boolean isInitInfoData;
    private ServiceInfo mServiceInfo;
    private String mType = "";

    public static class Builder {
        private AdvertisingConfigInfo mAdvConfigInfo;
        private byte[] mData;
        private byte[] mExtendData;
        private ServiceInfo mServiceInfo;

        /**
         * Each call makes a new instance, but the array objects are handed over by reference, not
         * copied. Instances created from one builder therefore share the same arrays.
         */
        public AdvertisingInfo create() {
            AdvertisingInfo advInfo = new AdvertisingInfo();
            advInfo.setServiceInfo(this.mServiceInfo);
            advInfo.setAdvConfigInfo(this.mAdvConfigInfo);
            advInfo.setData(this.mData);
            advInfo.setExtendData(this.mExtendData);
            return advInfo;
        }

        public Builder setAdvConfigInfo(AdvertisingConfigInfo advConfigInfo) {
            this.mAdvConfigInfo = advConfigInfo;
            return this;
        }

        public Builder setData(byte[] data) {
            this.mData = data;
            return this;
        }

        public Builder setExtendData(byte[] extendData) {
            this.mExtendData = extendData;
            return this;
        }

        public Builder setServiceInfo(ServiceInfo serviceInfo) {
            this.mServiceInfo = serviceInfo;
            return this;
        }
    }

    @Nullable
    public AdvertisingConfigInfo getAdvConfigInfo() {
        return this.mAdvConfigInfo;
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this object's data.
     */
    public byte[] getData() {
        return this.mData;
    }

    public byte[] getExtendData() {
        return this.mExtendData;
    }

    public String getId() {
        return this.mId;
    }

    @Nullable
    public ServiceInfo getServiceInfo() {
        return this.mServiceInfo;
    }

    public String getType() {
        return this.mType;
    }

    public boolean isInitExtendData() {
        return this.isInitExtendData;
    }

    public boolean isInitInfoData() {
        return this.isInitInfoData;
    }

    public void setAdvConfigInfo(AdvertisingConfigInfo advConfigInfo) {
        this.mAdvConfigInfo = advConfigInfo;
    }

    public void setData(byte[] data) {
        this.mData = data;
    }

    public void setExtendData(byte[] extendData) {
        this.mExtendData = extendData;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setInitExtendData(boolean initExtendData) {
        this.isInitExtendData = initExtendData;
    }

    public void setInitInfoData(boolean initInfoData) {
        this.isInitInfoData = initInfoData;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.mServiceInfo = serviceInfo;
    }

    public void setType(String type) {
        this.mType = type;
    }

    @Override
    @NonNull
    public String toString() {
        return "AdvertisingInfo{mServiceInfo=" + this.mServiceInfo + ", mAdvConfigInfo=" + this.mAdvConfigInfo + ", mData=" + CommonUtils.bytesToString(this.mData) + ", mExtendData=" + CommonUtils.bytesToString(this.mExtendData) + ", mType=\'" + this.mType + "\', mId=\'" + this.mId + "\', isInitInfoData=" + this.isInitInfoData + ", isInitExtendData=" + this.isInitExtendData + "}";
    }
}
