/*
 * Keeps the manager in step with the proxy service's lifecycle. When the binder dies it marks
 * serviceDied, drops adapterState to 0, reports the governor unavailable and schedules
 * reconnectTask on the main handler. When the service connects again after a death, it rechecks
 * the adapter and reports it available if adapterState was not already 1.
 */
package app.rfcomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import androidx.annotation.NonNull;

import app.ble3.Logger2;

import com.xiaomi.continuity.proxy.ProxyServiceLifecycleListener;
import com.xiaomi.continuity.proxy.ProxyServiceManager;
import com.xiaomi.mi_connect_service.MiConnectCallback;
import com.xiaomi.mi_connect_service.MiConnectService;

public final class ServerLifecycleListener implements ProxyServiceLifecycleListener {
    public final RfcommServerManager manager;

    public ServerLifecycleListener(RfcommServerManager p) {
        this.manager = p;
    }

    @Override
    public final void onBinderDied() {
        Logger2.info("BluetoothRfcommServerManager", "BluetoothRfcommServerManager onBinderDied");
        this.manager.serviceDied = true;
        // Reports only on a change, so repeated deaths do not repeat the report.
        if (this.manager.adapterState != 0) {
            this.manager.adapterState = 0;
            MiConnectCallback miConnectCallback = this.manager.stateListener;
            if (miConnectCallback != null) {
                ((MiConnectService.ConnectionLostListener) miConnectCallback).onGovernorUnAvailable(1, 0);
            }
        }
        // Removing first leaves exactly one reconnect pending, one second after the latest death.
        this.manager.mainHandler.removeCallbacks(this.manager.reconnectTask);
        this.manager.mainHandler.postDelayed(this.manager.reconnectTask, 1000L);
    }

    @Override
    public final void onConnected(@NonNull ProxyServiceManager param) {
        BluetoothAdapter adapter;
        Logger2.info("BluetoothRfcommServerManager", "BluetoothRfcommServerManager onConnected");
        // A connect with no earlier death changes nothing.
        if (this.manager.serviceDied) {
            boolean adapterEnabled;
            this.manager.serviceDied = false;
            BluetoothManager systemService = (BluetoothManager) this.manager.context.getSystemService("bluetooth");
            if (systemService == null || (adapter = systemService.getAdapter()) == null) {
                adapterEnabled = false;
            } else {
                adapterEnabled = adapter.isEnabled();
            }
            if (adapterEnabled && this.manager.adapterState != 1) {
                this.manager.adapterState = 1;
                MiConnectCallback stateListener = this.manager.stateListener;
                if (stateListener != null) {
                    ((MiConnectService.ConnectionLostListener) stateListener).onGovernorUnAvailable(1, 1);
                }
            }
        }
    }
}
