package app.uwb.task;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public final class StateReceiver extends BroadcastReceiver {
    public final UwbEndPointManager manager;

    public StateReceiver(UwbEndPointManager manager) { this.manager = manager; }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        // Only switch-off events change the flags, so turning a radio on never sets them true
        // here.
        int btState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
        UwbEndPointManager manager = this.manager;
        if (btState != -1) {
            if (btState == BluetoothAdapter.STATE_OFF) {
                manager.bleEnabled = false;
                // Wi-Fi counts only while Bluetooth is on, as in updateRadioState.
                if (manager.wifiEnabled) manager.wifiEnabled = false;
                manager.stopUwbIfDisabled();
            }
        } else {
            btState = intent.getIntExtra("wifi_state", -1);
            if (btState != -1 && btState == WifiManager.WIFI_STATE_DISABLED) {
                manager.wifiEnabled = false;
                manager.stopUwbIfDisabled();
            }
        }
    }
}
