/*
 * Base Parcelable for the address of a peer on one communication medium, holding only the medium
 * type int. CREATOR reads that type and, for bluetooth, IP-style, Wi-Fi Aware and Wi-Fi P2P types,
 * builds the matching subclass through its Builder from the payload that follows. Subclasses write
 * the type first through super.writeToParcel and then their own fields, which produces the layout
 * CREATOR expects.
 */
package com.xiaomi.continuity.netbus;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class LinkAddress implements Parcelable {
    /**
     * This field holds one MediumType constant and is public, so builders in subclasses assign it
     * directly.
     */
    @NonNull
    public int mMediumType;

    @SuppressLint("SwitchIntDef")
    public LinkAddress(Parcel in) {
        // Reads only the type int, and subclass constructors continue reading from the position
        // just after it.
        mMediumType = in.readInt();
    }

    public LinkAddress() { }

    public static final Creator<LinkAddress> CREATOR = new Creator<LinkAddress>() {
        @Override
        public LinkAddress createFromParcel(Parcel in) {
            // The type is read before any object exists, so the subclass is chosen by value. For
            // example, 128 (WIFI_LAN) produces an IpLinkAddress whose Ip is read from the
            // following string and int.
            int mediumType = in.readInt();
            switch (mediumType) {
                case MediumType.BLUETOOTH:
                    return new BtLinkAddress.Builder()
                            .setMediumType(mediumType)
                            .setBt(new BtLinkAddress.Bt(in))
                            .build();
                case MediumType.WIFI_LAN:
                case MediumType.WIFI_LAN_1:
                case MediumType.WIFI_LAN_2:
                case MediumType.WIFI_HOTSPOT:
                case MediumType.ETHERNET:
                case MediumType.WIFI_WLAN_ON_P2P:
                case MediumType.WIFI_WLAN_ON_WIFI_AWARE:
                    return new IpLinkAddress.Builder()
                            .setMediumType(mediumType)
                            .setIp(new IpLinkAddress.Ip(in))
                            .build();
                case MediumType.WIFI_AWARE:
                    return new WifiAwareLinkAddress.Builder()
                            .setMediumType(mediumType)
                            .setWifiAware(new WifiAwareLinkAddress.WifiAware(in))
                            .build();
                case MediumType.WIFI_P2P:
                    return new P2pLinkAddress.Builder()
                            .setMediumType(mediumType)
                            .setP2p(new P2pLinkAddress.P2p(in))
                            .build();
                default:
                    // NONE, BLE, combined values and any other unlisted type yield null, and
                    // whatever payload follows stays unread.
                    return null;
            }
        }

        @Override
        public LinkAddress[] newArray(int size) {
            return new LinkAddress[size];
        }
    };

    public int getMediumType() {
        return mMediumType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this first, so the type int leads every parcel.
        dest.writeInt(mMediumType);
    }

    @Override
    public String toString() {
        return "LinkAddress{" +
                "mMediumType=" + mMediumType +
                '}';
    }

    public static class Builder {
        /**
         * As in the subclass builders, one instance is shared and returned by every build call.
         */
        private final LinkAddress mLinkAddress = new LinkAddress();

        public LinkAddress build() {
            return mLinkAddress;
        }

        public Builder setMediumType(int mediumType) {
            mLinkAddress.mMediumType = mediumType;
            return this;
        }
    }
}
