/*
 * Lets statically declared services be woken when a peer device opens a connection to them. Only
 * services that are enabled, opt in to connect notification and hold the internal bind permission
 * are registered. Each one gets a map entry and a native connection-initiation listener, with this
 * helper as the callback. onConnectionInitiated moves to the main looper, finds the map entry,
 * checks trust level and either rejects the connection natively or hands a request-connection
 * intent to StaticConfigServiceManager. Package reloads, package removal and service removal add
 * or drop entries, and each dropped entry is unregistered natively in the same step.
 */
package com.xiaomi.continuity.staticmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Process;
import android.os.UserHandle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.ConnectionInitiationCallback;
import com.xiaomi.continuity.channel.ServerChannelOptionsV2;
import com.xiaomi.continuity.nativelib.ContinuityConnectionManagerNative;
import com.xiaomi.continuity.netbus.ConnectionInfo;
import com.xiaomi.continuity.netbus.NetBusManagerNative;
import com.xiaomi.continuity.netbus.Result;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.networking.NetworkingServiceConfigInfo;
import com.xiaomi.continuity.util.ComponentKey;
import com.xiaomi.continuity.util.PermissionChecker;

import java.io.PrintWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles the initiated connections of statically registered services.
 */
class NotifyConnectHelper implements ConnectionInitiationCallback  {
    private static final String TAG = "lyra-net-NotifyConnect";
    private final Context mContext;
    /**
     * Keyed by the ServiceName built from the package and the configured service name. Each entry
     * pairs with a native listener registered under that key's toMergeString(). The map is
     * concurrent because it is read on the main looper but written by whichever thread calls the
     * package methods.
     */
    private final Map<ServiceName, ComponentKey> mServiceComponentMap = new ConcurrentHashMap<>();

    public NotifyConnectHelper(Context ctx) {
        mContext = ctx;
    }

    private boolean checkPermission(@NonNull ServiceInfo serviceInfo) {
        // Checks the service's own package, not the caller. Any result other than
        // PERMISSION_GRANTED counts as a failure.
        int res = PermissionChecker.checkPermissions(mContext, serviceInfo.packageName,
                "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
        Log.i(TAG, "checkPermission:" +res);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public void dump(PrintWriter pw, @Nullable String[] args) {
        pw.println("[Static Connection Listener]:");
        mServiceComponentMap.forEach((serviceName, componentName) -> pw.println("\t"+ serviceName + ":" + componentName));
    }

    /** Callback of triggered connection, posted to the main thread to process. */
    @Override
    public void onConnectionInitiated(String peerDeviceId, final String serviceName,
        final ConnectionInfo connectionInfo) {
        // run on the main looper.
        new Handler(mContext.getMainLooper())
            .post(() -> {
                Log.d(TAG, "onConnectionInitiated:" + peerDeviceId + "," + serviceName + ',' + connectionInfo);
                // A server connection listener already registered natively under the same raw name
                // takes precedence, so the static component is not notified as well.
                if (ContinuityConnectionManagerNative.nativeHasServerConnectionListener(serviceName)) {
                    Log.i(TAG, "onConnectionInitiated ignore, already has server connection listener");
                    return;
                }
                // A name that does not parse, or that has no entry, is dropped without any confirm
                // or reject call.
                ServiceName service  = ServiceName.parse(serviceName);
                if (service == null) {
                    return;
                }
                ComponentKey component = mServiceComponentMap.get(service);
                if (component == null) {
                    return;
                }
                // Only a connection trust level strictly above the configured one is rejected.
                // With a configured level of 2, a connection at 2 passes and one at 3 is rejected.
                if (connectionInfo.getTrustLevel() > component.trustLevel) {
                    Log.e(TAG, "reject connectionId=" + connectionInfo.getConnectionId()
                            + ", trustLevel=" + connectionInfo.getTrustLevel() + " mismatch "
                            + component.trustLevel);
                    // The rejection is sent with this process's uid and the fixed code 1031000.
                    // The callback only logs and ignores the Result.
                    NetBusManagerNative.nativeConfirmConnection(Process.myUid(),
                            connectionInfo.getConnectionId(), 1031000, null,
                            NotifyConnectHelper::logRejectSuccess);
                    return;
                }
                // The parsed ServiceName goes in as the extra, and the recorded ComponentKey
                // (component, user, trust level) tells notify which component to target.
                Intent intent = new Intent("com.xiaomi.continuity.action.REQUEST_CONNECTION");
                intent.putExtra("com.xiaomi.continuity.EXTRA_SERVICE_NAME", service);
                StaticConfigServiceManager.getInstance(mContext).notify(component, intent);
            });
    }

    static void logRejectSuccess(Result res) {
        Log.e(TAG, "reject connection success");
    }

    public void onPackageLoaded(boolean componentEnabled, NetworkingServiceConfigInfo info, ServiceInfo serviceInfo,
                         UserHandle user) {
        // This key must match what ServiceName.parse yields in onConnectionInitiated for lookups
        // to succeed.
        final ServiceName name = new ServiceName.Builder()
                .setPackageName(serviceInfo.packageName)
                .setName(info.getServiceName()).build();
        final ComponentName componentName = new ComponentName(serviceInfo.packageName,
                serviceInfo.name);
        // All three conditions are needed to register. Failing any one of them only removes a
        // registration left from an earlier load.
        if (componentEnabled && info.isNotifyConnect() && checkPermission(serviceInfo)) {
            final ComponentKey component = new ComponentKey(componentName, user, info.getTrustLevel());
            // put replaces any earlier entry for the same name, and the native registration is
            // made again on each qualifying load.
            mServiceComponentMap.put(name, component);
            ContinuityConnectionManagerNative.nativeRegisterServerConnectionInitiationListener(
                    name.toMergeString(),
                    new ServerChannelOptionsV2(component.trustLevel), this);
            Log.d(TAG, "registerServerConnectionInitiationListener:" + name.toMergeString());
        } else if (mServiceComponentMap.containsKey(name)) {
            mServiceComponentMap.remove(name);
            ContinuityConnectionManagerNative.nativeUnregisterServerConnectionInitiationListener(name.toMergeString());
            Log.d(TAG, "unregisterServerConnectionInitiationListener:" + name.toMergeString());
            // With both flags true here, the permission check alone must have failed, which is why
            // this warning names the permission.
            if (componentEnabled && info.isNotifyConnect()) {
                Log.w(TAG, componentName.flattenToShortString()
                        + " static connection listener require com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
            }
        } else {
            Log.e(TAG, "not static register listener");
        }
    }

    public void onPackageRemoved(String packageName) {
        // Drops every entry whose component belongs to the package, unregistering each from inside
        // the removeIf predicate so map and native state change together.
        mServiceComponentMap.entrySet().removeIf(entry -> {
            if (entry.getValue().componentName.getPackageName().equals(packageName)) {
                ContinuityConnectionManagerNative.nativeUnregisterServerConnectionInitiationListener(entry.getKey().toMergeString());
                Log.d(TAG, "registerServerConnectionInitiationListener:" + entry.getKey().toMergeString());
                return true;
            }
            return false;
        });
    }

    public void removeServiceInfo(ServiceInfo serviceInfo) {
        final ComponentName componentName = new ComponentName(serviceInfo.packageName,
                serviceInfo.name);
        // Matches the full component (package and class), so other services of the same package
        // stay registered.
        mServiceComponentMap.entrySet().removeIf(entry -> {
            if (entry.getValue().componentName.equals(componentName)) {
                ContinuityConnectionManagerNative.nativeUnregisterServerConnectionInitiationListener(entry.getKey().toMergeString());
                Log.d(TAG, "registerServerConnectionInitiationListener:" + entry.getKey().toMergeString());
                return true;
            }
            return false;
        });
    }
}
