/*
 * Carries a link address whose payload depends on its medium type, and moves it across Binder as a
 * Parcel. The parcel holds the medium type int first; only for type 4096 does a WifiAware block
 * follow, with the connection token, peer id, IP and port in that order. The reading constructor
 * and writeToParcel must keep that order in step. Other medium types carry no payload and leave
 * mWifiAware null. Instances come either from a Parcel through CREATOR or from the Builder.
 */
package com.xiaomi.continuity.netbus;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.PrivacyUtils;

import java.util.Objects;

public class WifiAwareLinkAddress extends LinkAddress {
    /**
     * Framework entry point for unmarshalling; createFromParcel uses the Parcel constructor, and
     * newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<WifiAwareLinkAddress> CREATOR =
            new Parcelable.Creator<WifiAwareLinkAddress>() {
                public WifiAwareLinkAddress createFromParcel(Parcel in) {
                    return new WifiAwareLinkAddress(in);
                }

                public WifiAwareLinkAddress[] newArray(int size) {
                    return new WifiAwareLinkAddress[size];
                }
            };

    /**
     * Null unless it was read from a parcel with medium type 4096 or set through the Builder.
     */
    private WifiAware mWifiAware;

    @SuppressLint("SwitchIntDef")
    public WifiAwareLinkAddress(Parcel in) {
        mMediumType = in.readInt();
        // Any type other than 4096 reads nothing further, which matches writeToParcel writing no
        // payload for that type.
        switch (mMediumType) {
            case 4096:
                mWifiAware = new WifiAware(in);
                break;
            default:
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public WifiAware getWifiAware() {
        return mWifiAware;
    }

    @Override
    public String toString() {
        return "WifiAwareLinkAddress{" +
                "mMediumType=" + mMediumType +
                ", mWifiAware=" + mWifiAware +
                '}';
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediumType);
        // With medium type 4096, mWifiAware must be set before writing, because its fields are
        // written right after the type.
        switch (mMediumType) {
            case 4096:
                mWifiAware.writeToParcel(dest, flags);
                break;
        }
    }

    /**
     * build returns the single instance the builder holds, so setters called after build change
     * that same object.
     */
    public static class Builder {
        private final WifiAwareLinkAddress mLinkAddress;

        public Builder() {
            mLinkAddress = new WifiAwareLinkAddress();
        }

        public WifiAwareLinkAddress build() {
            return mLinkAddress;
        }

        public Builder setMediumType(int mediumType) {
            mLinkAddress.mMediumType = mediumType;
            return this;
        }

        public Builder setWifiAware(@NonNull WifiAware wifiAware) {
            Objects.requireNonNull(wifiAware);
            mLinkAddress.mWifiAware = wifiAware;
            return this;
        }
    }


    public static class WifiAware implements Parcelable {
        public static final Parcelable.Creator<WifiAware> CREATOR = new Creator<WifiAware>() {
            @Override
            public WifiAware createFromParcel(Parcel in) {
                return new WifiAware(in);
            }

            @Override
            public WifiAware[] newArray(int size) {
                return new WifiAware[size];
            }
        };
        private final String mConnToken;
        private final int mPeerId;
        private final String mIp;
        private final int mPort;


        /**
         * Reads the fields in the order writeToParcel writes them: token, peer id, IP, port.
         */
        public WifiAware(Parcel in) {
            mConnToken = in.readString();
            mPeerId = in.readInt();
            mIp = in.readString();
            mPort = in.readInt();
        }

        public WifiAware(String connToken, int peerId, String ip, int port) {
            mConnToken = connToken;
            mPeerId = peerId;
            mIp = ip;
            mPort = port;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        public String getConnToken() {
            return mConnToken;
        }

        public String getIp() {
            return mIp;
        }

        public int getPeerId() {
            return mPeerId;
        }

        public int getPort() {
            return mPort;
        }

        @NonNull
        @Override
        public String toString() {
            // The token and IP go through PrivacyUtils before printing; the peer id and port are
            // printed as they are.
            return "WifiAware{" +
                    "mConnToken='" + PrivacyUtils.encryptWifiAwareConnectToken(mConnToken) + '\'' +
                    ", mPeerId=" + mPeerId +
                    ", mIp='" + PrivacyUtils.encryptIpAddr(mIp) + '\'' +
                    ", mPort=" + mPort +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mConnToken);
            dest.writeInt(mPeerId);
            dest.writeString(mIp);
            dest.writeInt(mPort);
        }
    }

    /**
     * Reachable only through the Builder, which fills in the fields after construction.
     */
    private WifiAwareLinkAddress() {
    }
}
