/*
 * Joins a Wi-Fi network given by SSID and an optional password, and reports whether the link came
 * up within a short wait. execute turns Wi-Fi on if needed and returns at once when the current
 * SSID already matches. Otherwise it adds and enables a network configuration, registers
 * networkCallback and blocks on lock for up to connectTimeoutMs. The callback sets connected and
 * wakes execute when a network becomes available while the current SSID matches. execute then
 * unregisters the callback and returns connected.
 */
package app.bluetooth.relay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.mi_connect_service.R;
import com.xiaomi.mi_connect_service.apps.NotificationDeliver;

import executor.BaseExecutor;
import app.ble3.Logger2;

import java.util.concurrent.TimeUnit;

public final class RouterConnectExecutor extends BaseExecutor {

    /**
     * Time out for init wifi connect.
     */
    public static final long connectTimeoutMs = TimeUnit.SECONDS.toMillis(4);

    public final String ssid;
    public String password;
    public final ConnectivityManager connectivityManager;
    /**
     * Monitor shared by the wait in execute and the notify in the callback.
     */
    public final Object lock = new Object();

    /**
     * Set in execute, not in the constructor; the callback dereferences it, and the callback is
     * registered only after this assignment.
     */
    public WifiManager wifiManager;
    public final Context context;
    public final ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Reset to false at the start of each execute; only the callback sets it to true.
     */
    public boolean connected;

    @SuppressLint("MissingPermission")
    public RouterConnectExecutor(Context context, String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        this.context = context;

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        this.networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                Logger2.debug("RouterConnectExecutor", "onAvailable:" + network.toString());
                // getSSID reports a UTF-8 name wrapped in double quotes, so ssid HomeNet is
                // compared as "HomeNet" with quotes. The request below is not limited to Wi-Fi, so
                // this check screens out other networks.
                if (("\"" + RouterConnectExecutor.this.ssid + "\"").equals(RouterConnectExecutor.this.wifiManager.getConnectionInfo().getSSID())) {
                    String tips = context.getString(R.string.nfc_wifi_connect_title);
                    String requestRemote = context.getString(R.string.wifi_connected);
                    // notification channel id 1
                    NotificationDeliver.sendNotification(
                            context,
                            tips,
                            requestRemote,
                            1);
                    // Set before notify, so execute sees true as soon as it wakes.
                    connected = true;
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            }
        };
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean execute() {

        connected = false;

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            // If Wi-Fi cannot be switched on, no connection is tried.
            if (!wifiManager.setWifiEnabled(true)) {
                return false;
            }
        }

        String targetSSID = "\"" + this.ssid + "\"";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Already on the target network: returns true without adding a configuration or waiting.
        if (wifiInfo.getSSID().equals(targetSSID)) {
            return true;
        }
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = targetSSID;
        // A null password becomes empty, which selects an open network with no key management.
        password = TextUtils.isEmpty(password) ? "" : password;
        if (password.isEmpty()) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // A quoted preSharedKey marks the value as an ASCII passphrase rather than a hex key.
            wifiConfig.preSharedKey = "\"" + password + "\"";
        }
        int id = wifiManager.addNetwork(wifiConfig);
        wifiManager.enableNetwork(id, true);
        wifiManager.reconnect();

        // check if connected
        NetworkRequest request =
                new NetworkRequest.Builder().build();

        connectivityManager.registerNetworkCallback(
                request,
                networkCallback
        );

        synchronized (lock) {
            try {
                // Returns on notify or after connectTimeoutMs; an interrupt is logged and handled
                // like a timeout.
                lock.wait(connectTimeoutMs);
            } catch (InterruptedException e) {
                Logger2.exception("RouterConnectExecutor", e.getMessage(), e);
            }
        }
        // Unregistering stops later network events from running the callback once execute has
        // returned.
        connectivityManager.unregisterNetworkCallback(networkCallback);
        return connected;
    }
}
