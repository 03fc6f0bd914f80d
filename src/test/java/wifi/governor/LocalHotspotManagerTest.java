package wifi.governor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.LinkAddress;
import android.net.MacAddress;
import android.net.wifi.IMicarSoftApCallback;
import android.net.wifi.IMicarWifiManager;
import android.net.wifi.MicarSoftApClientInfo;
import android.net.wifi.MicarSoftApInfo;
import android.net.wifi.MicarWifiManager;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.xiaomi.mi_connect_service.ApStateCallback;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.ble3.DeviceConstants;

/** The car local-only hotspot reports clients that join and leave. */
@RunWith(RobolectricTestRunner.class)
public class LocalHotspotManagerTest {

    @Test
    public void clientJoinAndLeaveAreReported() {
        LocalHotspotManager manager = LocalHotspotManager.getInstance(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        manager.clientListener = new LocalHotspotManager.ClientListener() {
            @Override
            public void onClientDisconnected(String mac) {
                events.add("left " + mac);
            }

            @Override
            public void onClientConnected(String mac, String ip) {
                events.add("joined " + mac + " " + ip);
            }

            @Override
            public void onApStarted(String bssid, String ip, int frequency) {
            }
        };
        Map<String, MicarSoftApClientInfo> clients = new HashMap<>();
        clients.put("aa:bb:cc:dd:ee:ff", new MicarSoftApClientInfo(Collections.singletonList(
                new MicarSoftApClientInfo.AddressInfo(new LinkAddress("192.168.43.7/24"), "car"))));

        manager.callback.onLocalOnlyHotspotConnectedClientsChanged(clients);
        manager.callback.onLocalOnlyHotspotConnectedClientsChanged(clients);
        manager.callback.onLocalOnlyHotspotConnectedClientsChanged(new HashMap<>());

        assertEquals(List.of("joined aa:bb:cc:dd:ee:ff 192.168.43.7", "left aa:bb:cc:dd:ee:ff"), events);
        assertEquals(0, manager.connectedClients.size());
    }

    /** A dual-stack phone whose IPv6 address is listed first joins with its IPv4 address. */
    @Test
    public void dualStackClientJoinsWithItsIpv4Address() {
        LocalHotspotManager manager = LocalHotspotManager.getInstance(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        manager.clientListener = new LocalHotspotManager.ClientListener() {
            @Override
            public void onClientDisconnected(String mac) {
                events.add("left " + mac);
            }

            @Override
            public void onClientConnected(String mac, String ip) {
                events.add("joined " + mac + " " + ip);
            }

            @Override
            public void onApStarted(String bssid, String ip, int frequency) {
            }
        };

        manager.callback.onLocalOnlyHotspotConnectedClientsChanged(Map.of("aa:bb:cc:dd:ee:01", new MicarSoftApClientInfo(
                List.of(new MicarSoftApClientInfo.AddressInfo(new LinkAddress("2001:db8::7/64"), "phone"),
                        new MicarSoftApClientInfo.AddressInfo(new LinkAddress("192.168.43.8/24"), "phone")))));
        manager.callback.onLocalOnlyHotspotConnectedClientsChanged(new HashMap<>());

        assertEquals(List.of("joined aa:bb:cc:dd:ee:01 192.168.43.8", "left aa:bb:cc:dd:ee:01"), events);
    }

    /** The car's hotspot service behind MicarWifiManager: its local-only hotspot config, the callback it reports to. */
    static class CarHotspotService extends IMicarWifiManager.Default {
        static final MacAddress BSSID = MacAddress.fromString("02:00:00:00:00:42");
        volatile boolean configRead;
        volatile IMicarSoftApCallback callback;

        @Override
        public SoftApConfiguration getLocalOnlyHotspotConfiguration() {
            configRead = true;
            return new SoftApConfiguration.Builder().setSsid("car-lohs").setBssid(BSSID)
                    .setMacRandomizationSetting(SoftApConfiguration.RANDOMIZATION_NONE).build();
        }

        @Override
        public void registerMicarSoftApCallback(IMicarSoftApCallback callback) {
            this.callback = callback;
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void drain(Handler handler) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        handler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * A client app's soft AP on a car build: the program reads the host's hotspot config, stops the running AP (the
     * platform reports it off) and starts its own; the car's hotspot service reports the hotspot up and a client
     * joined. The app hears it enabled on the hotspot's channel, the joined client keeps it up past the 45 s connect
     * timeout, and it stops when the client leaves; the Wi-Fi listeners hear a client that left the AP, not a dropped
     * station link.
     */
    @Test
    public void clientAppHearsTheHotspotStartedWithAJoinedClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.build.characteristics", "automotive");
        DeviceConstants.init();
        CarHotspotService car = new CarHotspotService();
        shadowOf(app).setSystemService("MiCarWifiService", new MicarWifiManager(car));
        LocalHotspotManager.instance = null; // made anew, as in a fresh process, on the car's hotspot service
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE);
        WifiEventListener peers = null;
        try {
            MyApplication.init(app);
            Intent intent = new Intent("com.xiaomi.mi_connect_service.MiConnectService");
            IBinder binder = Robolectric.buildService(MiConnectService.class, intent).create().get().onBind(intent);
            List<Boolean> heard = new CopyOnWriteArrayList<>();
            ApStateCallback callback = new ApStateCallback() {
                final Binder token = new Binder();
                { token.attachInterface(this, "com.xiaomi.mi_connect_service.IApStateCallback"); }
                @Override public void onApStateChanged(boolean on) { heard.add(on); }
                @Override public IBinder asBinder() { return token; }
            };
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("com.xiaomi.mi_connect_service.IMiConnect");
            data.writeString("idm-car"); // ssid, password, channel, autoJoin, callback
            data.writeString("password123");
            data.writeInt(0);
            data.writeInt(0);
            data.writeStrongBinder(callback.asBinder());
            assertTrue(binder.transact(37, data, Parcel.obtain(), 0)); // startSoftAp

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // a start soon after another waits 2 s
            await(() -> car.configRead);
            app.sendBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_AP_STATE, WifiManager.WIFI_AP_STATE_DISABLED));
            await(() -> WifiGovernorCommon.wifiManager.getSoftApConfiguration() != null
                    && "idm-car".equals(WifiGovernorCommon.wifiManager.getSoftApConfiguration().getSsid()));

            car.callback.onLocalOnlyHotspotInfoChanged(Map.of("wlan1",
                    new MicarSoftApInfo("wlan1", CarHotspotService.BSSID, 5180, InetAddress.getByName("192.168.43.1"))));
            car.callback.onLocalOnlyHotspotConnectedClientsChanged(Map.of("aa:bb:cc:dd:ee:ff", new MicarSoftApClientInfo(
                    List.of(new MicarSoftApClientInfo.AddressInfo(new LinkAddress("192.168.43.7/24"), "phone")))));
            LocalHotspotManager.instance.executor.submit(() -> { }).get();
            Handler machine = ApManager.instance.stateMachine.handler;
            drain(machine); // both events reached the state machine before the clock moves
            await(() -> !heard.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
            drain(machine); // a connect timeout, had it stayed armed, and the stop it sends
            drain(machine);
            assertEquals(List.of(true), heard);
            assertEquals(36, ApManager.instance.hostingConfig.channel);

            List<String> wifiEvents = new CopyOnWriteArrayList<>();
            peers = new WifiEventListener() {
                @Override public void onConnectFail(String mac) { wifiEvents.add("client left " + mac); }
                @Override public void onApConnected(String mac) { wifiEvents.add("station dropped " + mac); }
            };
            WifiEventDispatcher.registerWifiEventCallback(peers);
            car.callback.onLocalOnlyHotspotConnectedClientsChanged(Map.of());
            await(() -> ApManager.instance.stateMachine == null);
            await(() -> !wifiEvents.isEmpty());
            assertEquals(List.of("client left aa:bb:cc:dd:ee:ff"), wifiEvents);
        } finally {
            WifiEventDispatcher.unregisterWifiEventCallback(peers);
            ShadowSystemProperties.reset();
            DeviceConstants.init();
        }
    }
}
