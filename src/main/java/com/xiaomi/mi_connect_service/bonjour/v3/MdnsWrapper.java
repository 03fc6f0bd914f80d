/*
 * Advertises this device as a "_mi-connect._udp.local" service and browses for peers of that type
 * through the NsdManager proxy. Registration and discovery each keep at most one active listener
 * in a field guarded by the wrapper's monitor; a non-null field means the operation is running,
 * and a second start returns -1. If the framework reports an unregister or a stopped discovery for
 * the current listener, the callback clears the field and restarts the operation. Found peers are
 * parsed, deduplicated per IP in the governor's LRU cache, and handed to the governor's executor
 * as report tasks.
 */
package com.xiaomi.mi_connect_service.bonjour.v3;

import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import identity.MiIdentityManager;

import com.xiaomi.continuity.proxy.NsdManager;
import com.xiaomi.continuity.proxy.NsdServiceInfo;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.bonjour.AdvDataParser;
import com.xiaomi.mi_connect_service.bonjour.BonjourMiConnectAdvData;
import com.xiaomi.mi_connect_service.coap.CoapHelper;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import app.bonjour.EndpointReportTask;
import app.bonjour.DiscoveryGovernor;
import app.bonjour.AdvDataKey;
import app.bonjour.QueryCallback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import app.ble3.Logger2;

@SuppressWarnings("FieldCanBeLocal")
public final class MdnsWrapper {
    private static final String S_TAG = "BonjourGovernor-v3Wrapper";

    @Retention(RetentionPolicy.SOURCE)
    public @interface Result {
    }

    /**
     * Obtained once in the constructor from the application context and used for every register,
     * discover and stop call.
     */
    @NonNull
    public final NsdManager nsdManager;
    /**
     * Set only while a registration is active; callbacks compare themselves to it by identity, so
     * a replaced or cleared listener's late events are ignored.
     */
    @GuardedBy("MdnsWrapper.this")
    @Nullable
    public RegistrationCallback registrationListener;
    /**
     * Same role as registrationListener, for the discovery side.
     */
    @GuardedBy("MdnsWrapper.this")
    @Nullable
    public DiscoveryCallback discoveryListener;

    public MdnsWrapper() {
        nsdManager = NsdManager.getInstance(MyApplication.getContext());
    }

    /**
     * The name is the device name with dots turned into hyphens, plus the first ten characters of
     * the hardware hash, e.g. "Mi.Pad" becomes host "Mi-Pad(<ten chars>).local". A hash shorter
     * than ten characters makes substring throw StringIndexOutOfBoundsException.
     */
    public static NsdServiceInfo buildServiceInfo(@NonNull Map<String, String> data) {
        String identity = new String(MiIdentityManager.SingletonHolder.instance.identityStore
                .getIdentityInfo().getHardwareHash()).substring(0, 10);

        String connectName = MiConnectService.instance.deviceName;
        // Dots separate DNS labels, so an unreplaced dot would split the instance name into extra
        // labels.
        if (connectName.contains(".")) {
            connectName = connectName.replace('.', '-');
        }
        String hostName = connectName + "(" + identity + ").local";
        String serviceName = connectName + "(" + identity + ")._mi-connect._udp.local";
        NsdServiceInfo serviceInfo = new NsdServiceInfo(hostName, serviceName,
                "_mi-connect._udp.local");
        serviceInfo.setPort(CoapHelper.DEFAULT_PORT);
        // The caller's map becomes the TXT record, which onServiceUnregistered later reads back to
        // re-register.
        serviceInfo.setTextRecord(data);
        return serviceInfo;
    }

    /**
     * Returns 0 only when the proxy reports status 1. Any other status clears the new listener, so
     * a retry is not refused as "already registered".
     */
    public final synchronized @Result int registerService(final @NonNull Map<String, String> data) {
        if (registrationListener != null) {
            Logger2.debug(S_TAG, "already register service");
            return -1;
        }
        NsdServiceInfo serviceInfo = buildServiceInfo(data);
        // A fresh listener per attempt means callbacks from an earlier one fail the identity check
        // in onServiceUnregistered.
        registrationListener = new RegistrationCallback();
        int status = nsdManager.registerService(serviceInfo, registrationListener);
        Logger2.debug(S_TAG, "registerService status:" + status);
        if (status != 1) {
            registrationListener = null;
        }
        return status == 1 ? 0 : -1;
    }

    /**
     * Mirrors registerService: proxy status 1 maps to 0, anything else clears the listener and
     * returns -1.
     */
    public final synchronized @Result int startDiscovery(final @NonNull QueryCallback callback) {
        if (discoveryListener != null) {
            Logger2.debug(S_TAG, "already discovery service");
            return -1;
        }
        discoveryListener = new DiscoveryCallback(callback);
        String serviceType = "_mi-connect._udp.local";
        int status = nsdManager.discoveryService(serviceType, discoveryListener);
        Logger2.debug(S_TAG, "discoveryService status:" + status);
        if (status != 1) {
            discoveryListener = null;
        }
        return status == 1 ? 0 : -1;
    }

    /**
     * Unlike registration, success here is proxy status 0. The field is cleared whatever the
     * status, so this listener's own unregister callback is ignored and no re-register happens.
     */
    public final synchronized @Result int unregisterService() {
        if (registrationListener == null) {
            Logger2.debug(S_TAG, "not already register service");
            return -1;
        }
        int status = nsdManager.unregisterService(registrationListener);
        registrationListener = null;
        Logger2.debug(S_TAG, "unregisterService status:" + status);
        return status == 0 ? 0 : -1;
    }

    /**
     * Clears the listener even on failure, so a later onDiscoveryStopped from it does not restart
     * discovery.
     */
    public final synchronized @Result int stopDiscovery() {
        if (discoveryListener == null) {
            Logger2.debug(S_TAG, "not already discovery service");
            return -1;
        }
        int status = nsdManager.stopServiceDiscovery(discoveryListener);
        Logger2.debug(S_TAG, "stopDiscoveryService status:" + status);
        discoveryListener = null;
        return status == 0 ? 0 : -1;
    }

    public final class RegistrationCallback implements NsdManager.RegistrationListener {
        @Override
        public final void onServiceRegistered(@NonNull NsdServiceInfo serviceInfo) {
        }

        @Override
        public final void onServiceUpdated(@NonNull NsdServiceInfo serviceInfo) {
            // not used
        }

        @Override
        public final void onServiceUnregistered(@NonNull NsdServiceInfo serviceInfo) {
            // when error occurs, framework might send exception event
            synchronized (MdnsWrapper.this) {
                // The monitor is reentrant, so the nested synchronized registerService call below
                // does not deadlock.
                if (registrationListener != this) {
                    // ignore lagging callback
                    return;
                }
                // Must be cleared first, or registerService would return -1 because a listener
                // still exists.
                registrationListener = null;
                int status = registerService(serviceInfo.getTxtRecord());
                Logger2.debug(S_TAG, "unregister service exception, "
                        + "restart registerService:" + status);
            }
        }
    }

    public final class DiscoveryCallback implements NsdManager.DiscoveryListener {
        @NonNull
        public final QueryCallback queryCallback;

        public DiscoveryCallback(final @NonNull QueryCallback callback) {
            queryCallback = callback;
        }

        @Override
        public final void onDiscoveryStarted(@NonNull String serviceType) {
            // not used
        }

        /**
         * Drops results with an empty IP or the loopback address 127.0.0.1. Otherwise it parses
         * the TXT record and schedules a report only when the cached entry for that IP differs.
         */
        @Override
        public final void onServiceFound(@NonNull NsdServiceInfo serviceInfo) {
            Map<String, String> txt = serviceInfo.getTxtRecord();
            String ip = serviceInfo.getIpAddress();
            int port = serviceInfo.getPort();
            // The cast runs before any check, so a QueryCallback that is not a DiscoveryGovernor
            // throws ClassCastException on every found service.
            DiscoveryGovernor governor = (DiscoveryGovernor) queryCallback;
            if (TextUtils.isEmpty(ip)) {
                Logger2.warn("BonjourGovernor-v3", "ip is empty!");
            } else if (TextUtils.equals(ip, "127.0.0.1")) {
                Logger2.warn("BonjourGovernor-v3", "ip equals to LOOKBACK");
            } else {
                Logger2.debug("BonjourGovernor-v3", "onQuery ip:" + PrivacyUtils2.maskIpAddress(ip));
                BonjourMiConnectAdvData advData = AdvDataParser.parseAdvData(txt);
                if (advData == null) {
                    Logger2.warn("BonjourGovernor-v3", "advData is null");
                } else {
                    AdvDataKey queryInfo = new AdvDataKey();
                    queryInfo.advData = advData;
                    // The service port is carried in the sequence field of the key that is
                    // compared against the cache.
                    queryInfo.sequence = port;
                    // results are cached per address so unchanged repeats are skipped
                    LruCache<String, AdvDataKey> cache = governor.pendingReports;
                    AdvDataKey cached = cache.get(ip);
                    if (cached != null && cached.equals(queryInfo)) {
                        Logger2.debug("BonjourGovernor-v3", "cache data no need process queryInfo");
                    } else {
                        // The entry is stored before the task is queued, so an identical result
                        // arriving while the task is pending is skipped.
                        cache.put(ip, queryInfo);
                        governor.executor.execute(new EndpointReportTask(governor, ip, queryInfo));
                    }
                }
            }
        }

        @Override
        public final void onServiceLost(@NonNull NsdServiceInfo serviceInfo) {
            // not used
        }

        @Override
        public final void onDiscoveryStopped(@NonNull String serviceType) {
            // when error occurs, framework might send exception event
            synchronized (MdnsWrapper.this) {
                // Only the current listener restarts discovery; stale callbacks from a stopped or
                // replaced listener return here.
                if (discoveryListener != this) {
                    // ignore lagging callback
                    return;
                }
                // Cleared so the startDiscovery call below is not refused as "already discovery".
                discoveryListener = null;
                int status = startDiscovery(queryCallback);
                Logger2.debug(S_TAG, "stop discovery exception, "
                        + "restart startQuery:" + status);
            }
        }
    }
}
