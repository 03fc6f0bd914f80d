/*
 * Holds the settings parsed from one discovery filter element and hands them out through getters.
 * Every field is final and set once in the constructor, except privacySecurity, which can be
 * changed later through its setter. toString lists every field in one line, which is handy for
 * logging.
 */
package com.xiaomi.continuity.staticmanager.staticdisc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.DiscoveryOptions;

public class DiscConfigInfo {

    private final String serviceId;
    private final String mediumTypes;
    private final String dataType;
    private final boolean sameAccount;
    private final boolean sameGroup;
    private final boolean sameNoGroup;
    private final int mRangeGearType;
    private final boolean workWhenScreenOff;
    /**
     * This is the only mutable field; setPrivacySecurity changes it after construction.
     */
    private int privacySecurity;
    private final String mExtendFlags;
    private final DiscoveryOptions.DiscoveryAutoScanPeriod mAutoScanPeriod;
    private final String switchStr;

    /**
     * Stores the values as given, with no checks. DiscFilterParser passes a zero-padded
     * eight-character serviceId, the merged extFlag value or null, and a privacySecurity of 0 when
     * the attribute is missing or not a number.
     */
    public DiscConfigInfo(String serviceId, String mediumTypes, String dataType, boolean sameAccount, boolean sameGroup,
        boolean sameNoGroup, int rangeGearType, boolean workWhenScreenOff, int privacySecurity, String extendFlags,
        DiscoveryOptions.DiscoveryAutoScanPeriod autoScanPeriod, String switchStr) {
        this.serviceId = serviceId;
        this.mediumTypes = mediumTypes;
        this.dataType = dataType;
        this.sameAccount = sameAccount;
        this.sameGroup = sameGroup;
        this.sameNoGroup = sameNoGroup;
        this.mRangeGearType = rangeGearType;
        this.workWhenScreenOff = workWhenScreenOff;
        this.privacySecurity = privacySecurity;
        this.mExtendFlags = extendFlags;
        this.mAutoScanPeriod = autoScanPeriod;
        this.switchStr = switchStr;
    }

    public DiscoveryOptions.DiscoveryAutoScanPeriod getAutoScanPeriod() {
        return mAutoScanPeriod;
    }

    public String getDataType() {
        return dataType;
    }

    public boolean getDiscSameAccount() {
        return sameAccount;
    }

    public boolean getDiscSameGroup() {
        return sameGroup;
    }

    public boolean getDiscSameNoGroup() {
        return sameNoGroup;
    }

    public String getExtendFlags() {
        return mExtendFlags;
    }

    public String getMediumTypes() {
        return mediumTypes;
    }

    public int getPrivacySecurity() {
        return  privacySecurity;
    }

    public int getRangeGearType() {
        return mRangeGearType;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * Holds the raw switch attribute text and may be null.
     */
    @Nullable
    public String getSwitch() {
        return switchStr;
    }

    public boolean getWorkWhenScreenOff() {
        return workWhenScreenOff;
    }

    public void setPrivacySecurity(int privacySecurity) {
        this.privacySecurity = privacySecurity;
    }

    @NonNull
    @Override
    public String toString() {
        // Null fields print as "null" through string concatenation.
        return "serviceId:" + serviceId
                + " mediumTypes:" + mediumTypes
                + " dataType:" + dataType
                + " sameAccount:" + sameAccount
                + " sameGroup:" + sameGroup
                + " sameNoGroup:" + sameNoGroup
                + " rangeGearType:" + mRangeGearType
                + " workWhenScreenOff:" + workWhenScreenOff
                + " privacySecurity:" + privacySecurity
                + " extendFlags:" + mExtendFlags
                + " autoScanPeriod:" + mAutoScanPeriod
                + " switchStr:" + switchStr;
    }
}
