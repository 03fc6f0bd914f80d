/*
 * Mutable description of one app connection, with a Bluetooth part and a Wi-Fi part that the
 * constructor creates before any setter can reach them. Setters return this so calls can be
 * chained. The Wi-Fi string setters skip null and keep the previous value, which starts as the
 * empty string.
 */
package com.xiaomi.mi_connect_service.constant;

public class AppConnInfo {
    public BTConfig btConfig;
    public WifiConfig wifiConfig;

    public int accountType = 0;
    public int commType = 0;
    /**
     * Starts at -1 and has no setter here, so callers write the field directly.
     */
    public int connType = -1;
    public boolean fullBasic = false;
    /**
     * A plain int that starts at MC_LINK_ROLE_NONE's value 0; setLinkRole accepts any int without
     * checking it against AppLinkRole.
     */
    private int linkRole = AppLinkRole.MC_LINK_ROLE_NONE.getValue();

    /**
     * Inner rather than static, so each instance is bound to an AppConnInfo; the constructor makes
     * the one this object uses.
     */
    public class BTConfig {
        public String bdAddr = "";
    }

    public class WifiConfig {
        public boolean use5GBand;

        public int localMcc = 0;
        public String localIp = "";
        public int remoteMcc = 0;
        public String remoteIp = "";
        public String wifiMac = "";
        public String wifiSsid = "";
        public int wifiChannel;
    }

    public AppConnInfo() {
        this.wifiConfig = new WifiConfig();
        this.btConfig = new BTConfig();
    }

    public int getLinkRole() {
        return this.linkRole;
    }

    public AppConnInfo setAccountType(int accountType) {
        this.accountType = accountType;
        return this;
    }

    /**
     * Unlike the Wi-Fi string setters, this stores a null address as given.
     */
    public AppConnInfo setBtAddress(String address) {
        this.btConfig.bdAddr = address;
        return this;
    }

    public AppConnInfo setFullBasic(boolean fullBasic) {
        this.fullBasic = fullBasic;
        return this;
    }

    public AppConnInfo setLinkRole(int linkRole) {
        this.linkRole = linkRole;
        return this;
    }

    public AppConnInfo setLocalIp(String localIp) {
        if (localIp != null) {
            this.wifiConfig.localIp = localIp;
        }
        return this;
    }

    public AppConnInfo setLocalMcc(int localMcc) {
        this.wifiConfig.localMcc = localMcc;
        return this;
    }

    public AppConnInfo setRemoteIp(String remoteIp) {
        if (remoteIp != null) {
            this.wifiConfig.remoteIp = remoteIp;
        }
        return this;
    }

    public AppConnInfo setRemoteMcc(int remoteMcc) {
        this.wifiConfig.remoteMcc = remoteMcc;
        return this;
    }

    public AppConnInfo setUse5G(boolean use5G) {
        this.wifiConfig.use5GBand = use5G;
        return this;
    }

    public AppConnInfo setWifiChannel(int channel) {
        this.wifiConfig.wifiChannel = channel;
        return this;
    }

    public AppConnInfo setWifiMac(String wifiMac) {
        if (wifiMac != null) {
            this.wifiConfig.wifiMac = wifiMac;
        }
        return this;
    }

    public AppConnInfo setWifiSsid(String wifiSsid) {
        if (wifiSsid != null) {
            this.wifiConfig.wifiSsid = wifiSsid;
        }
        return this;
    }
}
