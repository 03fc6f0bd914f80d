package com.ixleria.wifi.ap;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApSysGovernorTest {

    /** The native runtime's station connect: refused with Wi-Fi off, started once, busy while in use. */
    @Test
    public void connectStartsOneStationLinkOnlyWithWifiOn() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ApSysGovernor governor = new ApSysGovernor(app);
        ApConfig cfg = new ApConfig();
        cfg.mSsid = "DIRECT-test";
        cfg.mPwd = "12345678";

        wifi.setWifiEnabled(false);
        assertEquals(1, governor.connect(cfg));

        wifi.setWifiEnabled(true);
        assertEquals(0, governor.connect(cfg));
        assertEquals(301, governor.connect(cfg));
    }

    /** The native runtime's soft AP: the channel must lie in the band that bit 2 of the band type chooses. */
    @Test
    public void createChecksTheChannelAgainstTheChosenBand() {
        ApSysGovernor governor = new ApSysGovernor(RuntimeEnvironment.getApplication());
        ApConfig cfg = new ApConfig();
        cfg.mType = ApConstant.ApType.AP.getValue();
        cfg.mSsid = "idm-ap";
        cfg.mPwd = "12345678";
        cfg.mBandType = 2;
        cfg.mChannel = 6;
        assertEquals(206, governor.create(cfg));
        cfg.mBandType = 1;
        cfg.mChannel = 36;
        assertEquals(206, governor.create(cfg));
        cfg.mChannel = 14;
        assertEquals(206, governor.create(cfg));
        cfg.mBandType = 3;
        cfg.mChannel = 149;
        assertEquals(0, governor.create(cfg));
    }
}
