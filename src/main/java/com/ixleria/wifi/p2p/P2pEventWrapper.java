/*
 * Fans P2P lifecycle events out to every registered IP2pEventCallback. Each public track method
 * first checks the config: it drops the event when the config is null and, for role-specific
 * events, when isGo() disagrees with the event's role. It then calls a private method that logs,
 * with IP and MAC masked by PrivacyUtils, and invokes each callback in registration order. Success
 * and remote-client events are also dropped when the address they need is empty. Register,
 * unregister and dispatch share the list lock, so a list change waits for a running dispatch to
 * finish.
 */
package com.ixleria.wifi.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixleria.wifi.util.LogHelper;
import com.xiaomi.continuity.util.PrivacyUtils;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

final class P2pEventWrapper {
    /**
     * CopyOnWriteArrayList iterates over a snapshot. A callback that registers or unregisters
     * during dispatch on the same thread (the lock is reentrant) leaves the running loop
     * unchanged, and the change applies from the next event. The synchronized blocks make
     * register's contains-then-add atomic.
     */
    private final CopyOnWriteArrayList<IP2pEventCallback> mCallbacks = new CopyOnWriteArrayList<>();

    public P2pEventWrapper() {
        LogHelper.d("p2p event wrapper");
    }

    private void onGcConnectFail(@Nullable final WifiP2pConfig config, final int errCode) {
        LogHelper.i("errCode = %d", errCode);
        synchronized (mCallbacks) {
            for (final IP2pEventCallback callback : mCallbacks) {
                callback.onGcConnectFail(config, errCode);
            }
        }
    }

    /**
     * A GC success with no local IP is logged and not delivered, so no listener receives a
     * connected GC config whose local IP is empty.
     */
    private void onGcConnectSuccess(final WifiP2pConfig config) {
        if (TextUtils.isEmpty(config.getLocalIp())) {
            LogHelper.e("ipAddr is empty");
            return;
        }
        LogHelper.i("channel = %d, ip = %s, mac = %s", config.getChannel(),
                PrivacyUtils.encryptIpAddr(config.getLocalIp()), PrivacyUtils.encryptMacAddr(config.getMacAddr()));
        synchronized (mCallbacks) {
            for (final IP2pEventCallback callback : mCallbacks) {
                callback.onGcConnectSuccess(config);
            }
        }
    }

    private void onGcDisconnect(final int errCode) {
        LogHelper.i("errCode = %d", errCode);
        synchronized (mCallbacks) {
            for (final IP2pEventCallback callback : mCallbacks) {
                callback.onGcDisconnect(errCode);
            }
        }
    }

    private void onGoCreateFail(@Nullable final WifiP2pConfig config, final int errCode) {
        LogHelper.i("errCode = %d", errCode);
        synchronized (mCallbacks) {
            for (final IP2pEventCallback callback : mCallbacks) {
                callback.onGoCreateFail(config, errCode);
            }
        }
    }

    /**
     * This uses the same empty-local-IP gate as the GC success path, so a created group without a
     * local IP reaches no listener.
     */
    private void onGoCreateSuccess(final WifiP2pConfig config) {
        if (TextUtils.isEmpty(config.getLocalIp())) {
            LogHelper.e("ipAddr is empty");
            return;
        }
        LogHelper.i("channel = %d, ipAddr = %s, mac = %s", config.getChannel(),
                PrivacyUtils.encryptIpAddr(config.getLocalIp()), PrivacyUtils.encryptMacAddr(config.getMacAddr()));
        synchronized (mCallbacks) {
            for (final IP2pEventCallback callback : mCallbacks) {
                callback.onGoCreateSuccess(config);
            }
        }
    }

    private void onGoRemoved(final int errCode) {
        LogHelper.i("errCode = %d", errCode);
        synchronized (mCallbacks) {
            for (final IP2pEventCallback callback : mCallbacks) {
                callback.onGoRemoved(errCode);
            }
        }
    }

    /**
     * It is called only from trackOnP2pInfoUpdated after that method's null check, so the config
     * is non-null here despite the annotation.
     */
    private void onP2pInfoUpdated(@Nullable final WifiP2pConfig config) {
        synchronized (mCallbacks) {
            for (final IP2pEventCallback callback : mCallbacks) {
                callback.onP2pInfoUpdated(config);
            }
        }
    }

    private void onP2pManagerDeinited(final boolean isGo) {
        LogHelper.i("isGo = %s", String.valueOf(isGo));
        synchronized (mCallbacks) {
            for (final IP2pEventCallback callback : mCallbacks) {
                callback.onP2pManagerDeinited(isGo);
            }
        }
    }

    /**
     * The ipAddr comes from the config's remote GC info, so it is null when that device has no
     * recorded address. TextUtils.isEmpty treats null like "", and the event is then dropped. The
     * name is passed through as given.
     */
    private void onRemoteGcConnectSuccess(final String name, @Nullable final String ipAddr, @Nullable final String macAddr, final int transferMode) {
        if (TextUtils.isEmpty(ipAddr) || TextUtils.isEmpty(macAddr)) {
            LogHelper.e("ipAddr or macAddr is empty");
            return;
        }
        LogHelper.i("name = %s, ipAddr = %s, macAddr = %s", name,
                PrivacyUtils.encryptIpAddr(ipAddr), PrivacyUtils.encryptMacAddr(macAddr));
        synchronized (mCallbacks) {
            for (final IP2pEventCallback callback : mCallbacks) {
                // These checks cannot fail after the isEmpty gate above; they meet the @NonNull
                // parameters of the callback.
                Objects.requireNonNull(ipAddr);
                Objects.requireNonNull(macAddr);
                callback.onRemoteGcConnectSuccess(name, ipAddr, macAddr, transferMode);
            }
        }
    }

    private void onRemoteGcDisconnect(final int errCode, final String name, @Nullable final String ipAddr, @Nullable final String macAddr) {
        if (TextUtils.isEmpty(ipAddr) || TextUtils.isEmpty(macAddr)) {
            LogHelper.e("ipAddr or macAddr is empty");
            return;
        }
        LogHelper.i("name = %s, ipAddr = %s, macAddr = %s, errCode = %d", name,
                PrivacyUtils.encryptIpAddr(ipAddr), PrivacyUtils.encryptMacAddr(macAddr), errCode);
        synchronized (mCallbacks) {
            for (final IP2pEventCallback callback : mCallbacks) {
                Objects.requireNonNull(ipAddr);
                Objects.requireNonNull(macAddr);
                callback.onRemoteGcDisconnect(errCode, name, ipAddr, macAddr);
            }
        }
    }

    /**
     * Duplicates are ignored with a warning, and equality follows the callback's equals.
     */
    public void register(@NonNull final IP2pEventCallback callback) {
        synchronized (mCallbacks) {
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
                LogHelper.d("registered: %d", mCallbacks.size());
            } else {
                LogHelper.w("callback is already exists");
            }
        }
    }

    /**
     * GC events need a config whose isGo() is false; a GO config is logged and dropped.
     */
    public void trackOnGcConnectFail(@Nullable final WifiP2pConfig config, final int errCode) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (config.isGo()) {
            LogHelper.e("config type is not gc");
            return;
        }
        onGcConnectFail(config, errCode);
    }

    public void trackOnGcConnectSuccess(@Nullable final WifiP2pConfig config) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (config.isGo()) {
            LogHelper.e("config type is not gc");
            return;
        }
        onGcConnectSuccess(config);
    }

    /**
     * The config is used only for the null and role checks, and callbacks receive just the error
     * code.
     */
    public void trackOnGcDisconnect(@Nullable final WifiP2pConfig config, final int errCode) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (config.isGo()) {
            LogHelper.e("config type is not gc");
            return;
        }
        onGcDisconnect(errCode);
    }

    /**
     * This is the mirror case for GO events: a null config, or one whose isGo() is false, is
     * logged and dropped.
     */
    public void trackOnGoCreateFail(@Nullable final WifiP2pConfig config, final int errCode) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (!config.isGo()) {
            LogHelper.e("config type is not go");
            return;
        }
        onGoCreateFail(config, errCode);
    }

    public void trackOnGoCreateSuccess(@Nullable final WifiP2pConfig config) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (!config.isGo()) {
            LogHelper.e("config type is not go");
            return;
        }
        onGoCreateSuccess(config);
    }

    /**
     * As with GC disconnect, only the error code reaches callbacks once the config passes its
     * checks.
     */
    public void trackOnGoRemoved(@Nullable final WifiP2pConfig config, final int errCode) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (!config.isGo()) {
            LogHelper.e("config type is not go");
            return;
        }
        onGoRemoved(errCode);
    }

    /**
     * Unlike the role-specific methods, the info-update and deinit paths accept both GO and GC
     * configs, and a null config is only a warning.
     */
    public void trackOnP2pInfoUpdated(@Nullable final WifiP2pConfig config) {
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        onP2pInfoUpdated(config);
    }

    public void trackOnP2pManagerDeinited(@Nullable final WifiP2pConfig config) {
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        // Listeners receive only the role taken from isGo(), not the config itself.
        onP2pManagerDeinited(config.isGo());
    }

    /**
     * Remote-client events are reported only when this device is the group owner. The peer's IP is
     * looked up from the config's remote GC info by device, the MAC is the device address, and the
     * transfer mode comes from the config.
     */
    public void trackOnRemoteGcConnectSuccess(@Nullable final WifiP2pConfig config, @NonNull final WifiP2pDevice device) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (!config.isGo()) {
            LogHelper.e("config type is not go");
            return;
        }
        onRemoteGcConnectSuccess(device.deviceName, config.getRemoteGcInfo().get(device), device.deviceAddress, config.getTransferMode());
    }

    public void trackOnRemoteGcDisconnect(@Nullable final WifiP2pConfig config, final int errCode, @NonNull final WifiP2pDevice device) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (!config.isGo()) {
            LogHelper.e("config type is not go");
            return;
        }
        // The IP is looked up the same way as on connect, so a device with no recorded IP produces
        // no disconnect event.
        onRemoteGcDisconnect(errCode, device.deviceName, config.getRemoteGcInfo().get(device), device.deviceAddress);
    }

    /**
     * Removing a callback that was never registered leaves the list unchanged, and the log shows
     * false.
     */
    public void unregister(@NonNull final IP2pEventCallback callback) {
        synchronized (mCallbacks) {
            LogHelper.d("removed: %s, remains: %d", String.valueOf(mCallbacks.remove(callback)), mCallbacks.size());
        }
    }
}
