/*
 * Collects Wi-Fi link facts for a named interface (remote address, link speed, rx/tx byte counts,
 * channel and capabilities) and predicts MCC for a local and a remote side of a P2P link. Names
 * containing "wlan0" are answered from WifiManager. Names containing "p2p" are answered from the
 * Bundle and remote IP stored through setP2pLinkInfo and setP2pRemoteIp, so P2P answers depend on
 * those setters having been called. mccPrediction passes a P2P channel, together with each side's
 * wlan channel and capabilities, through isDbsOrHbsOrScc.
 */
package com.ixleria.wifi.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.ixleria.wifi.p2p.WifiP2pNetHelper;
import com.ixleria.wifi.proto.WlanInfoProto;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Base64;

public class WifiBasicInfo {
    /**
     * Resolved once when the class loads, so interfaces that appear later do not change it.
     */
    private static final String mWifiSoftapInterfaceName = getSoftApInterfaceName();
    private static Bundle mP2pLinkInfo;
    private static String mP2pRemoteIp;

    private static DhcpInfo getDhcpInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getDhcpInfo();
    }

    @RequiresApi(api = Build.SDK_31_S)
    public static ArrayList<Long> getNetworkBytes(String ifceName) {
        // The result order is [received bytes, transmitted bytes]; an empty name gives an empty
        // list.
        ArrayList<Long> networkBytes = new ArrayList<>();

        if (TextUtils.isEmpty(ifceName)) {
            LogHelper.i("interfaceName is null");
            return networkBytes;
        }

        networkBytes.add(TrafficStats.getRxBytes(ifceName));
        networkBytes.add(TrafficStats.getTxBytes(ifceName));

        return networkBytes;
    }

    public static String getRemoteIp(Context context, String interfaceName) {
        String remoteIp = "";

        // These checks are substring matches, so "wlan0" wins for a name that holds both; any
        // other name returns an empty string.
        if (interfaceName.contains("wlan0")) {
            DhcpInfo dhcpInfo = getDhcpInfo(context);
            remoteIp = Formatter.formatIpAddress(dhcpInfo.gateway);
        } else if (interfaceName.contains("p2p")) {
            remoteIp = mP2pRemoteIp;
        }

        return remoteIp;
    }

    @NonNull
    private static String getSoftApInterfaceName() {
        // Outside MTK platforms the first of wlan1 and wlan2 that exists is chosen. wlan1 is also
        // the fallback when neither exists or the lookup throws.
        if (WifiNetHelper.IS_MTK_PLATFORM) return "ap0";

        try {
            if (NetworkInterface.getByName("wlan1") != null) {
                return "wlan1";
            } else if (NetworkInterface.getByName("wlan2") != null) {
                return "wlan2";
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return "wlan1";
    }

    public static int getWifiCapabilities(Context context) {

        return WifiCapabilityHelper.Cache.getWifiCapabilities(context);
    }

    public static int getWifiLinkSpeed(Context context, String interfaceName) {
        int linkSpeed = 0;

        if (interfaceName == null) {
            LogHelper.i("interfaceName is null");
            return linkSpeed;
        }

        // A wlan0 name with connection info returns its speed in Mbps. Without that info it falls
        // through to the P2P check, which matches only if the name also contains "p2p".
        if (interfaceName.contains("wlan0")) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    linkSpeed = wifiInfo.getLinkSpeed();
                    LogHelper.i("wlanLinkSpeed: " + linkSpeed);

                    return linkSpeed;
                }
            }
        }

        if ((mP2pLinkInfo != null) &&
                (interfaceName.contains("p2p"))) {
            // Bundle.getInt gives 0 when the key is absent, so a Bundle without "rxBitrateMbps"
            // reports 0.
            linkSpeed = mP2pLinkInfo.getInt("rxBitrateMbps");

            LogHelper.i("p2pLinkSpeed: " + linkSpeed);
        }

        return linkSpeed;
    }

    public static String getWifiP2pInterfaceMacAddress(Context context) {
        return WifiNetHelper.getP2pDeviceMacAddress(context);
    }

    public static String getWifiSoftapInterfaceName() {
        return mWifiSoftapInterfaceName;
    }

    public static int getWlanCurrentChannel(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        return WifiNetHelper.getChannelOfFrequency(wifiInfo.getFrequency());
    }

    public static String getWlanInfo() {
        WlanInfoProto.WlanInfo wlanInfo = (
                WlanInfoProto.WlanInfo.newBuilder()
                        .setCountryCode(WifiNetHelper.getCountryCode())
                        .setGcSuppFreqList(WifiNetHelper.getGcSupportFreqList())
        ).build();

        // java.util.Base64's basic encoder adds no line breaks, unlike the
        // android.util.Base64.DEFAULT output used in Utils.
        return Base64.getEncoder().encodeToString(wlanInfo.toByteArray());
    }

    /**
     * True for an unknown remote channel (0); for opposite results of is5GBand and is2Dot4GBand
     * when the capabilities support Dbs; for opposite 5G low/high bands when they support Hbs; and
     * for equal channels. Equal channels are therefore true whatever the capabilities, e.g. 36 and
     * 36.
     */
    public static boolean isDbsOrHbsOrScc(int localChannel, int remoteChannel, int remoteWifiCapabilities) {
        boolean ret = true;

        if (remoteChannel == 0) {
            return ret;
        }

        if (((WifiNetHelper.is5GBand(remoteChannel)) && (WifiNetHelper.is2Dot4GBand(localChannel))) ||
                ((WifiNetHelper.is5GBand(localChannel)) && (WifiNetHelper.is2Dot4GBand(remoteChannel)))) {
            if (WifiCapabilityHelper.isSupportDbs(remoteWifiCapabilities)) {
                return ret;
            }
        }
        if (((WifiNetHelper.is5GLowBand(remoteChannel)) && (WifiNetHelper.is5GHighBand(localChannel))) ||
                ((WifiNetHelper.is5GLowBand(localChannel)) && (WifiNetHelper.is5GHighBand(remoteChannel)))) {
            if (WifiCapabilityHelper.isSupportHbs(remoteWifiCapabilities)) {
                return ret;
            }
        }

        return (localChannel == remoteChannel);
    }

    public static ArrayList<Boolean> mccPrediction(
            Context context,
            int wifiCapabilities,
            int wifiCurrentChannel
    ) {
        ArrayList<Boolean> predictedMCC = new ArrayList<>();
        int localWifiCapabilities = getWifiCapabilities(context);
        int wlanCurrentChannel = getWlanCurrentChannel(context);

        int p2pFreq = WifiStateManager.getP2pFreq();
        int predictedP2pChannel = WifiNetHelper.getChannelOfFrequency(p2pFreq);

        // When the current P2P frequency maps to channel 0, the channel that WifiP2pNetHelper
        // recommends for the remote's capabilities and channel is used instead.
        if (predictedP2pChannel == 0) {
            int p2pChannel = WifiP2pNetHelper.getRecommendedP2pChannel(
                    context,
                    wifiCapabilities,
                    wifiCurrentChannel
            );
            predictedP2pChannel = p2pChannel;
        }

        // Element 0 is the local side and uses local capabilities; element 1 is the remote side.
        // Each element is true when isDbsOrHbsOrScc is false, so a local wlan channel of 0 always
        // gives false for element 0.
        predictedMCC.add(!isDbsOrHbsOrScc(predictedP2pChannel, wlanCurrentChannel, localWifiCapabilities));
        predictedMCC.add(!isDbsOrHbsOrScc(predictedP2pChannel, wifiCurrentChannel, wifiCapabilities));

        LogHelper.i(
                "predictedP2pChannel: %d, localWlan: %d, remoteWlan: %d, " +
                        "isMcc[local,remote]: %s",
                predictedP2pChannel,
                wlanCurrentChannel,
                wifiCurrentChannel,
                predictedMCC
        );

        return predictedMCC;
    }

    public static void setP2pLinkInfo(Bundle bundle) {
        // Replaces the Bundle that getWifiLinkSpeed reads for p2p names; passing null turns that
        // lookup off.
        mP2pLinkInfo = bundle;
    }

    public static void setP2pRemoteIp(String remoteIp) {
        mP2pRemoteIp = remoteIp;
    }

    public static void updateWifiCapabilities(Context context) {
        WifiCapabilityHelper.Cache.updateWifiCapabilities(context);
    }
}
