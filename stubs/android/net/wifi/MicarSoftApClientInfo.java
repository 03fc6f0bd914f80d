package android.net.wifi;

import android.net.LinkAddress;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's hidden MicarSoftApClientInfo (one client of a soft AP with its leased
 * addresses, as the car builds' Wi-Fi service reports it; android-all lacks it).
 */
public final class MicarSoftApClientInfo implements Parcelable {

    /** One leased address of the client, with the host name it gave. */
    public static final class AddressInfo {
        private final LinkAddress mAddress;
        private final String mHostname;

        public AddressInfo(LinkAddress address, String hostname) {
            mAddress = address;
            mHostname = hostname;
        }

        public LinkAddress getAddress() {
            return mAddress;
        }

        public String getHostname() {
            return mHostname;
        }
    }

    private final List<AddressInfo> mAddresses;

    public MicarSoftApClientInfo(List<AddressInfo> addresses) {
        mAddresses = addresses;
    }

    public List<AddressInfo> getAddresses() {
        return mAddresses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAddresses.size());
        for (AddressInfo info : mAddresses) {
            dest.writeParcelable(info.mAddress, flags);
            dest.writeString(info.mHostname);
        }
    }

    public static final Creator<MicarSoftApClientInfo> CREATOR = new Creator<MicarSoftApClientInfo>() {
        @Override
        public MicarSoftApClientInfo createFromParcel(Parcel in) {
            int n = in.readInt();
            List<AddressInfo> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                LinkAddress address = in.readParcelable(LinkAddress.class.getClassLoader(), LinkAddress.class);
                list.add(new AddressInfo(address, in.readString()));
            }
            return new MicarSoftApClientInfo(list);
        }

        @Override
        public MicarSoftApClientInfo[] newArray(int size) {
            return new MicarSoftApClientInfo[size];
        }
    };
}
