/*
 * Describes a peer-to-peer link endpoint as a parcelable link address: an inherited medium type
 * plus an optional nested P2p record holding MAC, SSID, password, channel, IP and port. Instances
 * come from Builder or are rebuilt from a Parcel by CREATOR. The parcel form is the medium type
 * int, followed by the P2p fields only when the medium type equals 32. Writer and reader must
 * therefore apply the same test. For any other type no P2p is carried, and getP2p returns null
 * after unparceling.
 */
package com.xiaomi.continuity.netbus;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.PrivacyUtils;

import java.util.Objects;

public class P2pLinkAddress extends LinkAddress {

    /**
     * Null until Builder.setP2p is called, or until the parcel constructor reads a medium type of
     * 32.
     */
    private P2p mP2p;

    private P2pLinkAddress() {}

    /**
     * Immutable record of the peer-to-peer details; its fields travel through a Parcel in the
     * fixed order mac, ssid, pwd, channel, ip, port.
     */
    public static class P2p implements Parcelable {

        private final String mMac;
        private final String mSsid;
        private final String mPwd;
        private final int mChannel;
        private final String mIp;
        private final int mPort;

        public P2p(String mMac, String mSsid, String mPwd, int mChannel, String mIp, int mPort) {
            this.mMac = mMac;
            this.mSsid = mSsid;
            this.mPwd = mPwd;
            this.mChannel = mChannel;
            this.mIp = mIp;
            this.mPort = mPort;
        }

        /**
         * Reads in exactly the order writeToParcel writes; reordering either side shifts every
         * later field, so for example the channel int would be read from the password string's
         * slot.
         */
        public P2p(Parcel in) {
            mMac = in.readString();
            mSsid = in.readString();
            mPwd = in.readString();
            mChannel = in.readInt();
            mIp = in.readString();
            mPort = in.readInt();
        }

        public String getMac() {
            return mMac;
        }

        public String getSsid() {
            return mSsid;
        }

        public String getPwd() {
            return mPwd;
        }

        public int getChannel() {
            return mChannel;
        }

        public String getIp() {
            return mIp;
        }

        public int getPort() {
            return mPort;
        }

        public static final Creator<P2p> CREATOR = new Creator<P2p>() {
            @Override
            public P2p createFromParcel(Parcel in) {
                return new P2p(in);
            }

            @Override
            public P2p[] newArray(int size) {
                return new P2p[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mMac);
            dest.writeString(mSsid);
            dest.writeString(mPwd);
            dest.writeInt(mChannel);
            dest.writeString(mIp);
            dest.writeInt(mPort);
        }

        /**
         * Mac, SSID, password and IP pass through PrivacyUtils helpers before being concatenated,
         * while channel and port are printed as raw ints.
         */
        @NonNull
        @Override
        public String toString() {
            return "P2p{" +
                    "mMac='" + PrivacyUtils.encryptMacAddr(mMac) + '\'' +
                    ", mSsid='" + PrivacyUtils.encryptPwdOrSsid(mSsid) + '\'' +
                    ", mPsw='" + PrivacyUtils.encryptPwdOrSsid(mPwd) + '\'' +
                    ", mChannel=" + mChannel +
                    ", mIp='" + PrivacyUtils.encryptIpAddr(mIp) + '\'' +
                    ", mPort=" + mPort +
                    '}';
        }
    }

    public static class Builder {
        /**
         * Created once per Builder, and build returns this same instance, so setter calls made
         * after build still change the object already handed out.
         */
        private final P2pLinkAddress mLinkAddress = new P2pLinkAddress();

        public Builder() {}

        public P2pLinkAddress build() {
            return mLinkAddress;
        }

        public Builder setMediumType(@MediumType.MediumTypes int type) {
            mLinkAddress.mMediumType = type;
            return this;
        }

        /**
         * Rejects null with NullPointerException, so a built address has either no P2p or a
         * non-null one.
         */
        public Builder setP2p(@NonNull P2p p2p) {
            mLinkAddress.mP2p = Objects.requireNonNull(p2p);
            return this;
        }
    }

    /**
     * Reads the medium type first; the P2p block follows only for type 32, matching writeToParcel.
     */
    @SuppressLint("SwitchIntDef")
    public P2pLinkAddress(Parcel in) {
        mMediumType = in.readInt();
        if (mMediumType == 32) {
            mP2p = new P2p(in);
        }
    }

    public static final Creator<P2pLinkAddress> CREATOR = new Creator<P2pLinkAddress>() {
        @Override
        public P2pLinkAddress createFromParcel(Parcel in) {
            return new P2pLinkAddress(in);
        }

        @Override
        public P2pLinkAddress[] newArray(int size) {
            return new P2pLinkAddress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public P2p getP2p() {
        return mP2p;
    }

    @Override
    public String toString() {
        return "P2pLinkAddress{" +
                "mMediumType=" + mMediumType +
                ", mP2p=" + mP2p +
                '}';
    }

    /**
     * When the medium type is 32 the P2p must be set, because its fields are written straight
     * after the type with no presence flag.
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediumType);
        if (mMediumType == 32) {
            mP2p.writeToParcel(dest, flags);
        }
    }
}
