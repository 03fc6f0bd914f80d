/*
 * Carries per-device quality-of-service figures as a Parcelable: a device id, an int of connection
 * medium types, and one nested Bundle of figures per medium, keyed by "medium-" plus the medium
 * number. The Builder fills one instance through addQosInfo, and build returns that same instance.
 * Writing goes through ParcelableUtil.writeToParcel, whose callback writes the version, the id,
 * the medium types and the outer Bundle in that order. CREATOR reads a length, then the same four
 * values, and then moves the parcel to the end of the block.
 */
package com.xiaomi.continuity.netbus;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.ParcelableUtil;
import com.xiaomi.continuity.util.XmFlag;

import java.util.Set;

public final class DeviceQosInfo implements Parcelable {

    private static final int VERSION = 0;

    private static final String KYE_HDR = "medium-";
    public static final String KEY_QOS_TRANS_RTT_AVG = "transferRttAvg";
    public static final String KEY_QOS_TRANS_RTT_MAX = "transferRttMax";
    public static final String KEY_QOS_TRANS_RTT_MIN = "transferRttMin";
    public static final String KEY_QOS_TRANS_RTT_JITTER = "transferJitter";
    public static final String KEY_QOS_TRANS_RTT_WEIGHT_RTT = "transferRttWeight";

    private String mDeviceId = "";

    private int mConnMediumTypes = 0x00;
    /**
     * Outer Bundle with one inner Bundle per medium. The Builder's constructor creates it empty,
     * while the parcel constructor takes whatever readBundle returns.
     */
    private Bundle mQosInfoList = null;

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getConnectMediumTypes() {
        return mConnMediumTypes;
    }

    public Bundle getQosInfo(int medium) {
        // The key for medium 2 is "medium-2". getBundle yields null when no figures were added for
        // that medium.
        String key = KYE_HDR + medium;
        return mQosInfoList.getBundle(key);
    }

    private String getQosInfoStr(int medium) {
        Bundle b = getQosInfo(medium);
        // A medium with no stored figures prints as an empty string, so toString shows
        // "medium[2]=" for it.
        if (b == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder(64);
        sb.append("{");
        Set<String> kList = b.keySet();
        for (String k : kList) {
            sb.append(" ").append(k).append("=").append(b.get(k));
        }
        sb.append(" }");
        return sb.toString();
    }

    public void addQosInfo(int medium, Bundle bundle) {
        String key = KYE_HDR + medium;
        // Replaces any earlier entry for the same medium, so the last Bundle added for a medium
        // wins.
        mQosInfoList.remove(key);
        mQosInfoList.putBundle(key, bundle);
    }

    private DeviceQosInfo() {
        mQosInfoList = new Bundle();
    }

    private DeviceQosInfo(Parcel in) {
        // The version is read first because the writer always puts VERSION before the other
        // fields, and reading it keeps the stream position in step.
        int version = in.readInt();
        mDeviceId = in.readString();
        mConnMediumTypes = in.readInt();
        mQosInfoList = in.readBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeviceInfo@");
        sb.append(hashCode()).append('{');
        sb.append("mDeviceId=").append(mDeviceId);
        sb.append(" mConnMediumTypes=").append(mConnMediumTypes);

        // Appends one medium[...] entry for each medium value that XmFlag.applyAll hands back from
        // mConnMediumTypes, using the stored figures for that medium.
        XmFlag.applyAll(mConnMediumTypes, medium -> {
            int type = medium.intValue();
            sb.append(" medium[").append(type).append("]=").append(getQosInfoStr(type));
            return 0;
        });
        return sb.toString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtil.writeToParcel(dest, flags, (d, f) -> invokeWriteToParcel(this, dest, d, f));
    }

    public static void invokeWriteToParcel(DeviceQosInfo info, Parcel dest, Parcel d, int f) {
        // The field order here must match the parcel constructor: version, id, medium types,
        // Bundle.
        dest.writeInt(VERSION);
        dest.writeString(info.mDeviceId);
        dest.writeInt(info.mConnMediumTypes);
        dest.writeBundle(info.mQosInfoList);
    }


    public static final Creator<DeviceQosInfo> CREATOR = new Creator<DeviceQosInfo>() {

        @Override
        public DeviceQosInfo createFromParcel(Parcel in) {
            int len = in.readInt();
            // start marks the first byte after the length int. Restoring start + len in the
            // finally block moves past the whole block, even if the constructor throws or reads
            // less than the block holds.
            int start = in.dataPosition();
            try {
                return new DeviceQosInfo(in);
            } finally {
                // skip to the end of the written block
                in.setDataPosition(start + len);
            }
        }

        @Override
        public DeviceQosInfo[] newArray(int size) {
            return new DeviceQosInfo[size];
        }
    };

    public static class Builder {

        private final DeviceQosInfo mQosInfo = new DeviceQosInfo();


        public DeviceQosInfo build() {
            return mQosInfo;
        }

        public Builder setDeviceId(String deviceId) {
            mQosInfo.mDeviceId = deviceId;
            return this;
        }

        public Builder setConnectMediumTypes(int types) {
            mQosInfo.mConnMediumTypes = types;
            return this;
        }

        public Builder setMediumQosInfo(int medium, Bundle value) {
            mQosInfo.addQosInfo(medium, value);
            // The Bundle's contents are built into a message only when debug logging is on. In
            // that case value must be non-null, because keySet is called on it.
            if (Log.isDebug()) {
                Set<String> kList = value.keySet();
                StringBuilder sb = new StringBuilder(64);
                sb.append("setMediumQosInfo medium:").append(medium).append(" {");
                for (String k : kList) {
                    sb.append(k).append("=").append(value.get(k)).append("; ");
                }
                sb.append("}");
                Log.w("DeviceQosInfo", sb.toString());
            }
            return this;
        }
    }
}
