package android.net.wifi;

import android.net.MacAddress;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the host's hidden MicarSoftApInfo (one soft AP instance as the car builds' Wi-Fi
 * service reports it; android-all lacks it).
 */
public final class MicarSoftApInfo implements Parcelable {
    private final String mApInstanceIdentifier;
    private final MacAddress mBssid;
    private final int mFrequency;
    private final InetAddress mInetAddress;

    public MicarSoftApInfo(String apInstanceIdentifier, MacAddress bssid, int frequency, InetAddress inetAddress) {
        mApInstanceIdentifier = apInstanceIdentifier;
        mBssid = bssid;
        mFrequency = frequency;
        mInetAddress = inetAddress;
    }

    public String getApInstanceIdentifier() {
        return mApInstanceIdentifier;
    }

    public MacAddress getBssid() {
        return mBssid;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public InetAddress getInetAddress() {
        return mInetAddress;
    }

    @Override
    public String toString() {
        return "MicarSoftApInfo{identifier=" + mApInstanceIdentifier + ", bssid=" + mBssid
                + ", frequency=" + mFrequency + ", inetAddress=" + mInetAddress + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mApInstanceIdentifier);
        dest.writeParcelable(mBssid, flags);
        dest.writeInt(mFrequency);
        dest.writeByteArray(mInetAddress == null ? null : mInetAddress.getAddress());
    }

    public static final Creator<MicarSoftApInfo> CREATOR = new Creator<MicarSoftApInfo>() {
        @Override
        public MicarSoftApInfo createFromParcel(Parcel in) {
            String id = in.readString();
            MacAddress bssid = in.readParcelable(MacAddress.class.getClassLoader(), MacAddress.class);
            int frequency = in.readInt();
            byte[] addr = in.createByteArray();
            InetAddress inet = null;
            if (addr != null) {
                try {
                    inet = InetAddress.getByAddress(addr);
                } catch (UnknownHostException ignored) {
                }
            }
            return new MicarSoftApInfo(id, bssid, frequency, inet);
        }

        @Override
        public MicarSoftApInfo[] newArray(int size) {
            return new MicarSoftApInfo[size];
        }
    };
}
