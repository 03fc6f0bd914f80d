/*
 * Mutable casting-session state: a casting flag, two MAC strings and an id hash, printed by
 * toString.
 */
package jalvadex.usb;

public final class JalvaDexUsbSession {
    public boolean casting;
    public String ethMac;
    public String idHash;
    public String wifiMac;


    @Override // java.lang.Object
    public final String toString() {
        return "JalvaDexUsbSession{isCasting=" + casting + ", ethMac='" + ethMac + '\'' + ", wifiMac='" + wifiMac + '\'' + ", idHash='" + idHash + '\'' + '}';
    }
}
