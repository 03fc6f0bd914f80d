package com.xiaomi.mi_connect_service.wifi;

import com.xiaomi.miconnect.report.reporter.impl.WifiConnectInfoReporter;

import wifi.governor.WifiApConfig;
import wifi.p2p.governor.P2pConfig;

/**
 * Wi-Fi link statistics: one-off failure events, and the DESTROYED end of a link whose tracker
 * was stored under config.tag by reporter.storeRole.
 */
public final class WifiGovernorTrack {
    public static final WifiConnectInfoReporter reporter = WifiConnectInfoReporter.Companion.getInstance();

    public static WifiConnectInfoReporter.WifiConnectInfoTracker buildEvent(WifiGovernorConstant.WifiLinkRole role,
            WifiGovernorConstant.WifiConnectEvent event, int remoteDeviceType, int errCode, int wifiFreq) {
        WifiConnectInfoReporter.WifiConnectInfoTracker tracker = reporter.get();
        tracker.putMetadata(role.name(), "idm_wifi_role");
        tracker.setDeviceType(remoteDeviceType);
        tracker.putMetadata(event.name(), "idm_wifi_event");
        tracker.putMetadata(errCode, "idm_errcode");
        tracker.putMetadata(wifiFreq, "wifiFreq");
        return tracker;
    }

    private static WifiGovernorConstant.WifiLinkRole roleOf(WifiApConfig config) {
        return config.isAp ? WifiGovernorConstant.WifiLinkRole.SOFTAP : WifiGovernorConstant.WifiLinkRole.STATION;
    }

    // A result of 0 is a success: its record is the tracker the caller stores next.
    public static void trackResult(WifiApConfig config, int result) {
        if (result != 0) {
            buildEvent(roleOf(config), WifiGovernorConstant.WifiConnectEvent.FAILED, config.remoteDeviceType, result,
                    WifiGovernorCommon.getFrequencyOfChannel(config.channel)).report();
        }
    }

    public static void trackConnectResult(WifiApConfig config, int result) {
        trackResult(config, result);
    }

    public static void trackConnectResult(P2pConfig config, int result) {
        if (result != 0) {
            buildEvent(config.linkRole, WifiGovernorConstant.WifiConnectEvent.FAILED, config.remoteDeviceType, result,
                    config.frequency).report();
        }
    }

    public static void trackConnected(P2pConfig config, int result) {
        trackConnectResult(config, result);
    }

    public static void trackEvent(WifiApConfig config, WifiGovernorConstant.WifiConnectEvent event, int errCode) {
        if (config.tag != null) {
            reporter.finishWifiConnect(WifiGovernorCommon.getFrequencyOfChannel(config.channel), errCode, config.tag,
                    event.name());
        }
    }
}
