/*
 * Holds one advertising entry parsed from a service's static configuration, as strings plus a
 * screen-off flag. Every field is final and set once in the constructor, so an instance cannot
 * change after it is built.
 */
package com.xiaomi.continuity.staticmanager.staticadv;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdvertisingConfigInfo {
    private final String mServiceId;
    private final boolean mWorkWhenScreenOff;

    private final String mData;

    private final String mDataType;
    private final String mExtendData;

    /**
     * As built by AdvertisingFilterParser, this is the decimal string of the OR-ed extFlag values.
     * It is null when the attribute was absent, empty or could not be parsed.
     */
    private final String mExtendFlags;
    private final String mMediumType;

    private final String mSwitchStr;

    /**
     * The parameter order differs from the field order. Swapping two adjacent String arguments
     * still compiles, so check positions carefully when changing a call site.
     */
    public AdvertisingConfigInfo(String serviceId, String mediumType, String dataType, String data,
                                 String extendData, String extendFlags, boolean workWhenScreenOff, String switchStr) {
        this.mServiceId = serviceId;
        this.mMediumType = mediumType;
        this.mDataType = dataType;
        this.mData = data;
        this.mExtendData = extendData;
        this.mExtendFlags = extendFlags;
        this.mWorkWhenScreenOff = workWhenScreenOff;
        this.mSwitchStr = switchStr;
    }

    public String getData() {
        return this.mData;
    }

    public String getDataType() {
        return this.mDataType;
    }

    public String getExtendData() {
        return this.mExtendData;
    }

    public String getExtendFlags() {
        return this.mExtendFlags;
    }

    public String getMediumType() {
        return this.mMediumType;
    }

    public String getServiceId() {
        return this.mServiceId;
    }

    /**
     * Marked nullable, so callers must handle an entry that has no switch value.
     */
    @Nullable
    public String getSwitch() {
        return this.mSwitchStr;
    }

    public boolean getWorkWhenScreenOff() {
        return this.mWorkWhenScreenOff;
    }

    @Override
    @NonNull
    public String toString() {
        return "AdvertisingConfigInfo{mServiceId=\'" + this.mServiceId + "\', mMediumType=\'" + this.mMediumType + "\', mDataType=\'" + this.mDataType + "\', mData=\'" + this.mData + "\', mExtendData=\'" + this.mExtendData + "\', mExtendFlags=\'" + this.mExtendFlags + "\', mWorkWhenScreenOff=" + this.mWorkWhenScreenOff + "\', mSwitchStr=" + this.mSwitchStr + "}";
    }
}
