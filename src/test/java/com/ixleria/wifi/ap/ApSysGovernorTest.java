package com.ixleria.wifi.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.MacAddress;
import android.net.wifi.IMicarSoftApCallback;
import android.net.wifi.IMicarWifiManager;
import android.net.wifi.MicarSoftApInfo;
import android.net.wifi.MicarWifiManager;
import android.net.wifi.WifiManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import com.wrapper.bt.RfcommClientManager;
import com.wrapper.nfc.NfcHelper;
import com.xiaomi.continuity.netbus.DeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import com.ixleria.wifi.util.Utils;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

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

    /** A soft AP config as the native runtime hands it to create. */
    private static ApConfig apConfig(int bandType, int channel) {
        ApConfig cfg = new ApConfig();
        cfg.mType = ApConstant.ApType.AP.getValue();
        cfg.mSsid = "idm-ap";
        cfg.mPwd = "12345678";
        cfg.mBandType = bandType;
        cfg.mChannel = channel;
        return cfg;
    }

    /** The native runtime's soft AP: the channel must lie in the band that bit 2 of the band type chooses. */
    @Test
    public void createChecksTheChannelAgainstTheChosenBand() {
        ApSysGovernor governor = new ApSysGovernor(RuntimeEnvironment.getApplication());
        ApConfig cfg = apConfig(2, 6);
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

    /** The native side of nativeCallback (pp_runtime): records "manager event status". */
    @Implements(ApSysGovernor.class)
    public static class NativeManager {
        static final List<String> events = new CopyOnWriteArrayList<>();

        @Implementation
        protected int nativeCallback(long objNativeMgr, int eventType, int status, Object data) {
            events.add(objNativeMgr + " " + eventType + " " + status);
            return 0;
        }
    }

    /**
     * The native runtime's soft AP: the state machine starts the AP (the host's MIUI Wi-Fi service is missing) and,
     * as no AP event confirms it within 10 s, reports the failed start (event 1, status 5) through nativeCallback.
     */
    @Test
    @Config(shadows = NativeManager.class)
    public void createReportsTheApStateBackToTheNativeManager() throws Exception {
        ApSysGovernor governor = new ApSysGovernor(RuntimeEnvironment.getApplication());
        governor.setMgrObj(7);
        ApConfig cfg = apConfig(1, 6);
        assertEquals(0, governor.create(cfg));
        for (int i = 0; i < 100 && NativeManager.events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertEquals("[7 1 5]", NativeManager.events.toString());
    }

    /** The car's hotspot service behind MicarWifiManager: the soft AP callbacks registered with it. */
    static class CarHotspotService extends IMicarWifiManager.Default {
        final List<IMicarSoftApCallback> callbacks = new CopyOnWriteArrayList<>();

        @Override
        public void registerMicarSoftApCallback(IMicarSoftApCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unregisterMicarSoftApCallback(IMicarSoftApCallback callback) {
            callbacks.remove(callback);
        }
    }

    /**
     * The native runtime's local-only hotspot on a car: the platform stops the running AP, the car reports the
     * hotspot up, then the platform reports it off. The closed session leaves no callback with the car's service.
     */
    @Test
    @Config(shadows = NativeManager.class)
    public void closedLocalOnlyHotspotLeavesNoCarCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUTOMOTIVE, true);
        CarHotspotService car = new CarHotspotService();
        shadowOf(app).setSystemService("MiCarWifiService", new MicarWifiManager(car));
        ReflectionHelpers.setStaticField(MiCarApManager.class, "mInstance", null); // anew, on the car's service
        NativeManager.events.clear();
        ApSysGovernor governor = new ApSysGovernor(app);
        governor.setMgrObj(7);
        ApConfig cfg = apConfig(3, 36);
        cfg.mType = ApConstant.ApType.LOHS.getValue();
        cfg.mTimeout = 60000;
        assertEquals(0, governor.create(cfg));
        Intent off = new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_AP_STATE, WifiManager.WIFI_AP_STATE_DISABLED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // a start soon after another waits 2 s
        for (int i = 0; i < 100 && car.callbacks.isEmpty(); i++) {
            app.sendBroadcast(off);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        car.callbacks.get(0).onTetheredSoftApInfoChanged(Map.of("wlan1", new MicarSoftApInfo("wlan1",
                MacAddress.fromString("02:00:00:00:00:42"), 5180, InetAddress.getByName("192.168.43.1"))));
        for (int i = 0; i < 100 && car.callbacks.size() < 2; i++) Thread.sleep(20);
        app.sendBroadcast(off);
        for (int i = 0; i < 100 && !NativeManager.events.contains("7 2 8"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String heard = NativeManager.events.toString();
        NativeManager.events.clear();
        assertEquals("[7 0 0, 7 2 8]", heard);
        assertEquals(List.of(), car.callbacks);
    }

    /** The Wi-Fi util's cipher: the same message under the same key seals differently each time and opens back. */
    @Test
    public void encryptHidesRepeatedMessages() {
        String key = Utils.randomString(16);
        String first = Utils.encrypt("the same message", key);
        String second = Utils.encrypt("the same message", key);
        assertNotEquals(first, second);
        assertEquals("the same message", Utils.decrypt(first, key));
        assertEquals("the same message", Utils.decrypt(second, key));
    }

    /** The native runtime's RFCOMM connect publishes the peer's address and type for the local SDP record. */
    @Test
    public void rfcommConnectPublishesThePeerTypeForLocalSdp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        RfcommClientManager manager = new RfcommClientManager(app);
        manager.init();
        manager.connect("AA:BB:CC:DD:EE:FF", "00001101-0000-1000-8000-00805f9b34fb", DeviceType.PHONE.getType(), true);
        assertEquals("aa:bb:cc:dd:ee:ff+phone", SystemProperties.get("persist.bluetooth.device.type"));
        manager.deInit();
    }

    /** The native runtime's NFC helper initialises after a call made before init, and again after deInit. */
    @Test
    public void nfcHelperInitsAgainAfterDeInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcHelper nfc = NfcHelper.getInstance();
        assertFalse(nfc.saveLocalUrl("device", "adv"));
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 100 && nfc.init(app) != 0; i++) Thread.sleep(20);
            assertEquals(0, nfc.init(app));
            nfc.deInit();
        }
    }
}
