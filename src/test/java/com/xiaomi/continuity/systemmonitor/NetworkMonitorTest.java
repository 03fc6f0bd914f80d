package com.xiaomi.continuity.systemmonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.wifi.IMicarSoftApCallback;
import android.net.wifi.IMicarWifiManager;
import android.net.wifi.MicarWifiManager;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.UIModeUtils;
import com.xiaomi.continuity.systemmonitor.networkhelper.NetworkDetailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The network monitor that the native runtime starts and stops. */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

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

    /** On a car, monitoring stopped and started again keeps one soft AP callback with the car's service. */
    @Test
    public void carSoftApCallbackGoesWhenMonitoringStops() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUTOMOTIVE, true);
        ReflectionHelpers.setStaticField(UIModeUtils.class, "sUiModeType", null);
        CarHotspotService car = new CarHotspotService();
        shadowOf(app).setSystemService("MiCarWifiService", new MicarWifiManager(car));
        NetworkMonitor.NetworkObserver observer = new NetworkMonitor.NetworkObserver() {
            @Override public void onCellularStatusChanged(@NonNull NetworkDetailInfo linkInfo) { }
            @Override public void onNetworkApClientAdd(int mediumType, @NonNull String clientAddr) { }
            @Override public void onNetworkApClientRemove(int mediumType, @NonNull String clientAddr) { }
            @Override public void onNetworkInterfaceDisable(int mediumType) { }
            @Override public void onNetworkInterfaceEnable(int mediumType) { }
            @Override public void onNetworkStatusChanged(int mediumType, @NonNull NetworkDetailInfo linkInfo) { }
        };
        try {
            NetworkMonitor.getInstance().startMonitoring(app, observer);
            NetworkMonitor.getInstance().stopMonitoring(app, observer);
            assertEquals(0, car.callbacks.size());
            NetworkMonitor.getInstance().startMonitoring(app, observer);
            assertEquals(1, car.callbacks.size());
            NetworkMonitor.getInstance().stopMonitoring(app, observer);
        } finally {
            ReflectionHelpers.setStaticField(UIModeUtils.class, "sUiModeType", null);
        }
    }
}
