package com.ixleria.wifi.p2p;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.IOnWifiDriverCountryCodeChangedListener;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Looper;
import android.util.SparseArray;

import com.ixleria.wifi.util.MacUtils;
import com.ixleria.wifi.util.WifiNetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {P2pSysGovernorTest.NativeManager.class, P2pSysGovernorTest.P2pService.class,
        P2pSysGovernorTest.P2pChannel.class})
public class P2pSysGovernorTest {

    /** The native side of nativeCallback (pp_runtime): records "manager event status". */
    @Implements(P2pSysGovernor.class)
    public static class NativeManager {
        static final List<String> events = new CopyOnWriteArrayList<>();

        @Implementation
        protected int nativeCallback(long objNativeMgr, int eventType, int status, Object data) {
            events.add(objNativeMgr + " " + eventType + " " + status);
            return 0;
        }
    }

    /** The platform's P2P service for the calls that Robolectric's shadow leaves to a channel it builds empty. */
    @Implements(WifiP2pManager.class)
    public static class P2pService extends ShadowWifiP2pManager {
        @Implementation
        protected void requestDeviceInfo(WifiP2pManager.Channel c, WifiP2pManager.DeviceInfoListener listener) {
        }

        @Implementation
        protected void cancelConnect(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        }

        @Implementation
        protected void stopPeerDiscovery(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        }
    }

    /** The platform's end of that channel. */
    @Implements(WifiP2pManager.Channel.class)
    public static class P2pChannel {
        @Implementation
        protected void close() {
        }
    }

    /**
     * The native runtime asks for a group owner; the platform forms the group it asked for, until the state machine
     * reports back through nativeCallback.
     */
    private static String createGo(P2pSysGovernor governor) throws Exception {
        NativeManager.events.clear();
        WifiP2pConfig cfg = new WifiP2pConfig.Builder().setSsid("DIRECT-xy-idm").setPwd("12345678")
                .setRoleType(P2pConstant.P2pType.GO.getValue()).setBandType(1).build();
        assertEquals(0, governor.create(cfg));
        WifiP2pManager p2p = (WifiP2pManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_P2P_SERVICE);
        WifiP2pGroup group = new WifiP2pGroup();
        group.setNetworkName("DIRECT-xy-idm");
        group.setPassphrase("12345678");
        group.setIsGroupOwner(true);
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = true;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        for (int i = 0; i < 500 && NativeManager.events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (WifiP2pManager.WifiP2pListener listener : shadowOf(p2p).getWifiP2pListeners()) {
                listener.onGroupCreated(info, group);
            }
            Thread.sleep(20);
        }
        return NativeManager.events.toString();
    }

    /**
     * With Wi-Fi on but unconnected, a group owner needs the channels of the platform's country: refused (event 1,
     * status 5) before the platform reports one, created (event 0) after. The refusal must not end the state
     * machine's thread by an uncaught exception (the platform's handler ends the process on one).
     */
    @Test
    public void goWithWifiUnconnectedWaitsForTheCountryAndSurvivesARefusal() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            P2pSysGovernor governor = new P2pSysGovernor(RuntimeEnvironment.getApplication());
            governor.setMgrObj(7);
            assertEquals("[7 1 5]", createGo(governor));

            SparseArray<IOnWifiDriverCountryCodeChangedListener> platform =
                    ReflectionHelpers.getStaticField(WifiManager.class, "sActiveCountryCodeChangedCallbackMap");
            for (int i = 0; i < platform.size(); i++) {
                platform.valueAt(i).onDriverCountryCodeChanged("CN");
            }
            for (int i = 0; i < 250 && WifiNetHelper.get2Dot4GhzAvailableFreqList() == null; i++) {
                Thread.sleep(20);
            }
            assertEquals("[7 0 0]", createGo(governor));
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    /** The P2P MAC taken from the Wi-Fi MAC (first octet plus 2) keeps two hex digits in that octet. */
    @Test
    public void p2pMacFromWifiMacKeepsATwoDigitFirstOctet() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22); // the Wi-Fi MAC comes from WifiInfo
        try {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setMacAddress("0c:11:22:33:44:55");
            shadowOf(wifi).setConnectionInfo(info);
            assertEquals("0e:11:22:33:44:55", MacUtils.getP2pMacByWifiMac(app));
            shadowOf(info).setMacAddress("fe:11:22:33:44:55");
            shadowOf(wifi).setConnectionInfo(info);
            assertEquals("00:11:22:33:44:55", MacUtils.getP2pMacByWifiMac(app));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
