/*
 * Extends LinkAddress with an IP address and port for IP-based media. In a parcel, the medium type
 * int written by LinkAddress comes first, followed by the Ip string and port only when the type is
 * one of seven IP-style medium types. Instances come either from Builder, which fills one object
 * field by field, or from a Parcel through the constructor. The nested Ip masks the address with
 * PrivacyUtils.encryptIpAddr when printed.
 */
package com.xiaomi.continuity.netbus;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.PrivacyUtils;

import java.util.Objects;

public class IpLinkAddress extends LinkAddress {
    /**
     * This CREATOR reads the medium type through the super constructor, whereas
     * LinkAddress.CREATOR reads it first and then builds an IpLinkAddress itself; both consume the
     * same byte layout.
     */
    public static final Creator<IpLinkAddress> CREATOR = new Creator<IpLinkAddress>() {
        @Override
        public IpLinkAddress createFromParcel(Parcel source) {
            return new IpLinkAddress(source);
        }

        @Override
        public IpLinkAddress[] newArray(int size) {
            return new IpLinkAddress[size];
        }
    };
    private Ip mIp;

    private IpLinkAddress() { }

    /**
     * Assigns the Ip without a null check; Builder.setIp performs that check before calling it.
     */
    public static void setIp2(IpLinkAddress that, Ip ip) {
        that.mIp = ip;
    }

    @SuppressLint("SwitchIntDef")
    public IpLinkAddress(Parcel in) {
        super(in);
        // For a medium type outside this list nothing more is read and mIp stays null. The list
        // must match the one in writeToParcel so that reader and writer consume the same bytes.
        if (mMediumType == MediumType.WIFI_LAN ||
                mMediumType == MediumType.WIFI_LAN_1 ||
                mMediumType == MediumType.WIFI_LAN_2 ||
                mMediumType == MediumType.WIFI_HOTSPOT ||
                mMediumType == MediumType.ETHERNET ||
                mMediumType == MediumType.WIFI_WLAN_ON_P2P ||
                mMediumType == MediumType.WIFI_WLAN_ON_WIFI_AWARE) {
            mIp = new Ip(in);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Ip getIp() {
        return mIp;
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // For other medium types only the type int is written.
        if (mMediumType == MediumType.WIFI_LAN ||
                mMediumType == MediumType.WIFI_LAN_1 ||
                mMediumType == MediumType.WIFI_LAN_2 ||
                mMediumType == MediumType.WIFI_HOTSPOT ||
                mMediumType == MediumType.ETHERNET ||
                mMediumType == MediumType.WIFI_WLAN_ON_P2P ||
                mMediumType == MediumType.WIFI_WLAN_ON_WIFI_AWARE) {
            mIp.writeToParcel(dest, flags);
        }
    }

    @Override
    public String toString() {
        return "IpLinkAddress{" +
                "mMediumType=" + mMediumType +
                ", mIp=" + mIp +
                '}';
    }

    /**
     * Immutable address and port pair.
     */
    public static class Ip implements Parcelable {
        public static final Creator<Ip> CREATOR = new Creator<Ip>() {
            @Override
            public Ip createFromParcel(Parcel source) {
                return new Ip(source);
            }

            @Override
            public Ip[] newArray(int size) {
                return new Ip[size];
            }
        };
        private final String mIp;
        private final int mPort;

        public Ip(@NonNull String ip, int port) {
            mIp = ip;
            mPort = port;
        }

        /**
         * Reads the string and then the int, in the order writeToParcel writes them.
         */
        public Ip(Parcel in) {
            mIp = in.readString();
            mPort = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getIp() {
            return mIp;
        }

        public int getPort() {
            return mPort;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mIp);
            dest.writeInt(mPort);
        }

        @NonNull
        @Override
        public String toString() {
            // Only the printed address is masked; getIp still returns the raw string.
            return "Ip{" +
                "mIp='" + PrivacyUtils.encryptIpAddr(mIp) + '\'' +
                ", mPort=" + mPort +
                '}';
        }
    }

    public static class Builder {
        /**
         * The builder holds one instance, and build returns that same object each time, so a
         * setter called after build changes the already built address.
         */
        private final IpLinkAddress mLinkAddress = new IpLinkAddress();

        public IpLinkAddress build() {
            return mLinkAddress;
        }

        /**
         * Nothing checks that the medium type fits an Ip. With a non-IP type the Ip is kept in
         * memory but left out when the object is parceled.
         */
        public IpLinkAddress.Builder setMediumType(int mediumType) {
            mLinkAddress.mMediumType = mediumType;
            return this;
        }

        public IpLinkAddress.Builder setIp(@NonNull Ip ip) {
            Objects.requireNonNull(ip);
            setIp2(mLinkAddress, ip);
            return this;
        }
    }
}
