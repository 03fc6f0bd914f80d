/*
 * Fans Wi-Fi hotspot and station events out to every registered IApEventCallback. The public
 * trackOn* methods are the entry points: each checks the WifiApConfig and its isAp() flag and then
 * hands off to a private on* method. Hotspot events need an AP config, and station events need a
 * non-AP one. The on* method checks any addresses, logs, and calls each listener in registration
 * order on the caller's thread. It holds the list's monitor for the whole loop, so register,
 * unregister and dispatch never interleave. A listener must not register or unregister from inside
 * a callback: the lock is reentrant, so the change would hit the running for-each iterator and
 * throw ConcurrentModificationException.
 */
package com.ixleria.wifi.ap;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixleria.wifi.util.LogHelper;
import com.xiaomi.continuity.util.PrivacyUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Internal wrapper handling the callback calls, helping to verify params and
 * checking imperative states.
 */
final class ApEventWrapper {
    /**
     * All registered event callbacks
     */
    private final ArrayList<IApEventCallback> mCallbacks = new ArrayList<>();

    /**
     * Nothing is registered here; listeners must be added through register before any event can
     * reach them.
     */
    public ApEventWrapper() {
        LogHelper.d("ap event wrapper");
    }

    /**
     * The error code is forwarded unchanged; closing events carry no payload to validate.
     */
    private void onApClosed(int errCode) {
        LogHelper.i("errCode = %d", errCode);
        synchronized (mCallbacks) {
            for (IApEventCallback cb : mCallbacks)
                cb.onApClosed(errCode);
        }
    }
    private void onApManagerDeinited() {
        LogHelper.i("ap manager deinited");
        synchronized (mCallbacks) {
            for (IApEventCallback cb : mCallbacks) {
                cb.onApManagerDeinited();
            }
        }
    }
    private void onApStartFail(int errCode) {
        LogHelper.i("errCode = %d", errCode);
        synchronized (mCallbacks) {
            for (IApEventCallback cb : mCallbacks) {
                cb.onApStartFail(errCode);
            }
        }
    }
    /**
     * Only the config's IP address is checked; an AP config with an empty mIpAddr is logged and
     * dropped, and no listener sees the start.
     */
    private void onApStarted(@NonNull WifiApConfig config) {
        if (TextUtils.isEmpty(config.mIpAddr)) {
            LogHelper.e("ip is empty");
            return;
        }

        LogHelper.i("config=%s", config);
        synchronized (mCallbacks) {
            for (IApEventCallback cb : mCallbacks)
                cb.onApStarted(config);
        }
    }
    /**
     * Both addresses must be non-empty or the event is discarded; after that check the
     * requireNonNull calls below can never throw.
     */
    private void onRemoteStaConnectSuccess(@Nullable String ip, @Nullable String mac) {
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(mac)) {
            LogHelper.e("ipAddr or macAddr is empty");
            return;
        }
        // The addresses go into the log only after passing through PrivacyUtils, never as raw
        // strings.
        LogHelper.i("ip = %s and mac = %s",
            PrivacyUtils.encryptIpAddr(ip),
            PrivacyUtils.encryptMacAddr(mac));
        synchronized (mCallbacks) {
            for (IApEventCallback cb : mCallbacks)
                cb.onRemoteStaConnectSuccess(Objects.requireNonNull(ip),
                    Objects.requireNonNull(mac));
        }
    }
    private void onRemoteStaDisconnect(@Nullable String macAddr) {
        if (TextUtils.isEmpty(macAddr)) {
            LogHelper.e("macAddr is empty");
            return;
        }
        LogHelper.i("mac = %s", PrivacyUtils.encryptMacAddr(macAddr));
        synchronized (mCallbacks) {
            for (IApEventCallback cb : mCallbacks)
                cb.onRemoteStaDisconnect(Objects.requireNonNull(macAddr));
        }
    }
    private void onStaConnectFail(int errCode) {
        LogHelper.i("errCode = %d", errCode);
        synchronized (mCallbacks) {
            for (IApEventCallback cb : mCallbacks)
                cb.onStaConnectFail(errCode);
        }
    }
    /**
     * Only the IP is mandatory here; macAddr may still be null or empty and is passed to listeners
     * as it came in.
     */
    private void onStaConnectSuccess(int errCode, @Nullable String ipAddr,
        @Nullable String macAddr) {
        if (TextUtils.isEmpty(ipAddr)) {
            LogHelper.e("ip is empty");
            return;
        }
        LogHelper.i("ip = %s and mac = %s",
            PrivacyUtils.encryptIpAddr(ipAddr),
            PrivacyUtils.encryptMacAddr(macAddr));
        synchronized (mCallbacks) {
            for (IApEventCallback cb : mCallbacks)
                cb.onStaConnectSuccess(errCode, Objects.requireNonNull(ipAddr), macAddr);
        }
    }
    private void onStaDisconnect(int errCode) {
        LogHelper.i("errCode = %d", errCode);
        synchronized (mCallbacks) {
            for (IApEventCallback cb : mCallbacks)
                cb.onStaDisconnect(errCode);
        }
    }
    private void onStaManagerDeinited() {
        LogHelper.i("sta manager deinited");
        synchronized (mCallbacks) {
            for (IApEventCallback cb : mCallbacks) {
                cb.onStaManagerDeinited();
            }
        }
    }
    /**
     * Duplicates are detected with contains, that is equals, so registering the same listener
     * twice keeps one entry and it is notified once per event.
     */
    public void register(@NonNull IApEventCallback cb) {
        synchronized (mCallbacks) {
            if (!mCallbacks.contains(cb)) {
                mCallbacks.add(cb);
                LogHelper.i("registered: %d", mCallbacks.size());
            } else {
                LogHelper.i("callback already exists");
            }
        }
    }
    /**
     * A null config or a station config stops the event here with an error log.
     */
    public void trackOnApClosed(@Nullable WifiApConfig config, int errCode) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (!config.isAp()) {
            LogHelper.e("config type is not Ap");
            return;
        }
        onApClosed(errCode);
    }
    /**
     * Deinit events are dispatched even when config is null, which only produces a warning,
     * because the manager is going away regardless of its last config.
     */
    public void trackOnApManagerDeinited(@Nullable WifiApConfig config) {
        if (config == null) {
            LogHelper.w("config is null");
        }
        onApManagerDeinited();
    }
    public void trackOnApStartFail(@Nullable WifiApConfig config, int errCode) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (!config.isAp()) {
            LogHelper.e("config type is not Ap");
            return;
        }
        onApStartFail(errCode);
    }
    public void trackOnApStarted(@Nullable WifiApConfig config) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (!config.isAp()) {
            LogHelper.e("config type is not Ap");
            return;
        }
        onApStarted(config);
    }
    public void trackOnRemoteStaConnectSuccess(@Nullable WifiApConfig config, @Nullable String ip,
        @Nullable String mac) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (!config.isAp()) {
            LogHelper.e("config type is not Ap");
            return;
        }
        onRemoteStaConnectSuccess(ip, mac);
    }
    public void trackOnRemoteStaDisconnect(@Nullable WifiApConfig config, @Nullable String macAddr) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (!config.isAp()) {
            LogHelper.e("config type is not Ap");
            return;
        }
        onRemoteStaDisconnect(macAddr);
    }
    /**
     * Station events are the mirror of the hotspot checks: they are rejected when the config
     * reports isAp() true.
     */
    public void trackOnStaConnectFail(@Nullable WifiApConfig config, int errCode) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (config.isAp()) {
            LogHelper.e("config type is ap");
            return;
        }
        onStaConnectFail(errCode);
    }
    public void trackOnStaConnectSuccess(@Nullable WifiApConfig config, int errCode,
        @Nullable String ipAddr, @Nullable String macAddr) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (config.isAp()) {
            LogHelper.e("config type is ap");
            return;
        }
        onStaConnectSuccess(errCode, ipAddr, macAddr);
    }
    public void trackOnStaDisconnect(@Nullable WifiApConfig config, int errCode) {
        if (config == null) {
            LogHelper.e("config is null");
            return;
        }
        if (config.isAp()) {
            LogHelper.e("config type is ap");
            return;
        }
        onStaDisconnect(errCode);
    }
    /**
     * As with the hotspot deinit, a missing config is tolerated and the event still reaches every
     * listener.
     */
    public void trackOnStaManagerDeinited(@Nullable WifiApConfig config) {
        if (config == null) {
            LogHelper.w("config is null");
        }
        onStaManagerDeinited();
    }
    /**
     * Removes the first equal entry; an unknown listener is a no-op and the log shows false with
     * the unchanged count.
     */
    public void unregister(@NonNull IApEventCallback cb) {
        synchronized (mCallbacks) {
            LogHelper.d("removed: %s and remain : %d",
                String.valueOf(mCallbacks.remove(cb)),
                mCallbacks.size());
        }
    }
}
