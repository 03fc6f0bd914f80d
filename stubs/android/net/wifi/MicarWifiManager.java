package android.net.wifi;

import android.net.MacAddress;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Stand-in for the host's hidden MicarWifiManager (system service "MiCarWifiService" of car builds;
 * android-all lacks it). Wraps IMicarWifiManager and relays IMicarSoftApCallback to
 * MicarSoftApCallback on the caller's executor.
 */
public class MicarWifiManager {

    public interface MicarSoftApCallback {
        void onLocalOnlyHotspotInfoChanged(Map<String, MicarSoftApInfo> map);

        void onLocalOnlyHotspotConnectedClientsChanged(Map<String, MicarSoftApClientInfo> map);

        void onTetheredSoftApInfoChanged(Map<String, MicarSoftApInfo> map);

        void onTetheredSoftapConnectedClientsChanged(Map<String, MicarSoftApClientInfo> map);
    }

    private final IMicarWifiManager mService;
    private final Map<MicarSoftApCallback, IMicarSoftApCallback> mCallbacks = new HashMap<>();

    public MicarWifiManager(IMicarWifiManager service) {
        mService = service;
    }

    public void registerMicarSoftApCallback(Executor executor, MicarSoftApCallback callback) {
        IMicarSoftApCallback proxy = new IMicarSoftApCallback.Stub() {
            @Override
            public void onTetheredSoftApConnectedClientsChanged(Map<String, MicarSoftApClientInfo> map) {
                executor.execute(() -> callback.onTetheredSoftapConnectedClientsChanged(map));
            }

            @Override
            public void onLocalOnlyHotspotConnectedClientsChanged(Map<String, MicarSoftApClientInfo> map) {
                executor.execute(() -> callback.onLocalOnlyHotspotConnectedClientsChanged(map));
            }

            @Override
            public void onTetheredSoftApInfoChanged(Map<String, MicarSoftApInfo> map) {
                executor.execute(() -> callback.onTetheredSoftApInfoChanged(map));
            }

            @Override
            public void onLocalOnlyHotspotInfoChanged(Map<String, MicarSoftApInfo> map) {
                executor.execute(() -> callback.onLocalOnlyHotspotInfoChanged(map));
            }
        };
        synchronized (mCallbacks) {
            mCallbacks.put(callback, proxy);
        }
        try {
            mService.registerMicarSoftApCallback(proxy);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void unregisterMicarSoftApCallback(MicarSoftApCallback callback) {
        IMicarSoftApCallback proxy;
        synchronized (mCallbacks) {
            proxy = mCallbacks.remove(callback);
        }
        if (proxy == null) {
            return;
        }
        try {
            mService.unregisterMicarSoftApCallback(proxy);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setLocalOnlyHotspotConfiguration(SoftApConfiguration config) {
        try {
            mService.setLocalOnlyHotspotConfiguration(config);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public SoftApConfiguration getLocalOnlyHotspotConfiguration() {
        try {
            return mService.getLocalOnlyHotspotConfiguration();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void disconnectClients(String iface, List<MacAddress> macList) {
        try {
            mService.disconnectClients(iface, macList);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }
}
