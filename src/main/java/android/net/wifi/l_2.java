package android.net.wifi;

import android.os.Parcel;

public final class l_2 {
    /** Writes the configuration in the layout SoftApConfiguration.CREATOR reads. */
    public static void a(SoftApConfiguration config, Parcel parcel) {
        config.writeToParcel(parcel, 0);
    }
}
