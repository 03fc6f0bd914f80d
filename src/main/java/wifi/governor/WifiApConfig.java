/*
 * Holds the settings for one Wi-Fi access point or client connection, depending on isAp, as plain
 * mutable fields. The defaults are a 20000 ms timeout, no lingering time, non-exclusive use and a
 * remote device type of 0. isSameConfig decides whether two configs match. toString masks the
 * SSID, MAC address and password before they reach a log.
 */
package wifi.governor;

import android.text.TextUtils;

import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

public final class WifiApConfig {
    public String label;
    public boolean isAp;
    public String ssid;
    public String apMacAddress;
    public String ipAddress;
    public String pwd;
    public boolean use5GBand;
    public int channel;
    public int remoteDeviceType = 0;
    public boolean isLocalOnlyAp;
    public long lingeringTime = 0L;
    public boolean exclusive = false;
    public long timeout = 20 * 1000;
    public String tag;
    public long dhcpTimeout;
    public boolean keepAlive;
    public boolean fromSystemApConfig;
    /** Set once a close of the AP hosting this config is requested. */
    public volatile boolean closing;

    /**
     * Only ssid, isAp, pwd, lingeringTime and use5GBand are compared, so configs that differ only
     * in channel, tag or timeout count as the same. TextUtils.equals treats two null strings as
     * equal, and both arguments must be non-null.
     */
    public static boolean isSameConfig(WifiApConfig a, WifiApConfig b) {
        return TextUtils.equals(a.ssid, b.ssid)
                && a.isAp == b.isAp
                && TextUtils.equals(a.pwd, b.pwd)
                && a.lingeringTime == b.lingeringTime
                && a.use5GBand == b.use5GBand;
    }

    @Override
    public final String toString() {
        // The label, IP address, tag, DHCP timeout and keep-alive flag are left out of the text.
        // Secret or identifying fields are masked rather than printed.
        return "WifiApConfig"
                + "{isAp="
                + this.isAp
                + ", ssid='"
                + PrivacyUtils2.maskShortString(this.ssid)
                + "', apMacAddress='"
                + PrivacyUtils2.maskMacString(this.apMacAddress)
                + "', pwd='"
                + PrivacyUtils2.maskToken(this.pwd)
                + "', use5GBand="
                + this.use5GBand
                + ", channel="
                + this.channel
                + ", mExclusive="
                + this.exclusive
                + ", mLingeringTime="
                + this.lingeringTime
                + ", mTimeout="
                + this.timeout
                + ", mRemoteDeviceType="
                + this.remoteDeviceType
                + ", isLocalOnlyAp="
                + this.isLocalOnlyAp
                + '}';
    }
}
