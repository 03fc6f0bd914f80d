/*
 * Keeps a server registration for an app whose host process may die, using an intent URI that can
 * relaunch that app. The constructor parses and resolves the intent and checks that the calling
 * process's name equals the intent's target package, throwing IntentCheckException otherwise. Each
 * ManagerCallback method forwards to the current host IdmServerProc; when host is null the call is
 * logged and dropped. Connect-service requests are the exception: they are queued in
 * pendingConnectRequests and trigger a restart of the target activity or service. If the intent no
 * longer resolves, restart clears the queue and unregisters this object from
 * PersistentServiceManager.
 */
package com.xiaomi.idm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.idm.jni.proto.JniDataProto;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.ble3.Logger2;

import org.jetbrains.annotations.NotNull;

public final class PersistentService implements ManagerCallback {

    private static final String TAG = "PersistentService";

    public final Intent intent;
    public final String clientId;
    public final String tag;
    public final Context context;
    /**
     * Backed by a ConcurrentHashMap, so add and clear from different threads need no lock.
     * Requests that are equal are stored only once.
     */
    public final Set<IDMServiceProto.IDMConnectServiceRequest> pendingConnectRequests = Collections.newSetFromMap(
            new ConcurrentHashMap<>());

    /**
     * Not final. Every callback reads it once into a local and treats null as a dead host.
     */
    public IdmServerProc host;

    public PersistentService(IdmServerProc host, String tag, String intentUri, int callingPid)
            throws IntentCheckException {
        // The context is fetched first because resolving the intent and the caller check both need
        // it.
        this.context = IDMRuntime.getContext();
        if (TextUtils.isEmpty(intentUri)) {
            throw new IntentCheckException("Empty intentString");
        }
        try {
            // Parse failures become IntentCheckException, so every validation failure in the
            // constructor has one checked type.
            this.intent = Intent.parseUri(intentUri, 0);
        } catch (URISyntaxException e) {
            throw new IntentCheckException("Intent parse failed");
        }
        PackageManager pkgManager = context.getPackageManager();
        // The intent must resolve to at least one activity or service. restartServer later tries
        // the activity first, then the service.
        if (pkgManager.resolveActivity(this.intent, 0) == null
                && pkgManager.resolveService(this.intent, 0) == null) {
            throw new IntentCheckException("No activity/service candidate found for this intent");
        }
        // Runs after the intent is parsed and before host is stored. A failed check throws out of
        // the constructor, so no instance is created.
        verifyCallerPackage(callingPid);
        this.host = host;
        this.clientId = host.getClientId();
        this.tag = tag;
    }

    @Override
    public void onRequest(@NonNull IDMServiceProto.IDMRequest request) {
        Logger2.d(TAG, "Id[" + tag + "]: onRequest");
        // Reading host once into a local keeps the null check and the call on the same value, even
        // if the field changes in between.
        IdmServerProc host = this.host;
        if (host == null) {
            Logger2.d(TAG, "Id[" + tag + "]: onRequest: host server died");
            return;
        }
        host.onRequest(request);
    }

    @Override
    public void onNotifyEventResponse(@NonNull IDMServiceProto.IDMEventResponse response) {
        Logger2.d(TAG, "Id[" + tag + "]: onNotifyEventResponse");
        IdmServerProc host = this.host;
        if (host == null) {
            Logger2.d(TAG, "Id[" + tag + "]: onNotifyEventResponse: host server died");
            return;
        }
        host.onNotifyEventResponse(response);
    }

    @Override
    public void onAdvertisingResult(@NonNull IDMServiceProto.IDMAdvertisingResult advResult) {
        Logger2.d(TAG, "Id[" + tag + "]: onAdvertisingResult");
        IdmServerProc host = this.host;
        if (host == null) {
            Logger2.d(TAG, "Id[" + tag + "]: onAdvertisingResult: host server died");
            return;
        }
        host.onAdvertisingResult(advResult);
    }

    @Override
    public void onSubscribeEventStatus(@NonNull IDMServiceProto.IDMEvent event) {
        Logger2.d(TAG, "Id[" + tag + "]: onSubscribeEventStatus");
        IdmServerProc host = this.host;
        if (host == null) {
            Logger2.d(TAG, "Id[" + tag + "]: onSubscribeEventStatus: host server died");
            return;
        }
        host.onSetEventCallback(event);
    }

    @Override
    public void onConnectServiceStatus(@NonNull IDMServiceProto.IDMConnectServiceRequest connectServiceRequest) {
        Logger2.d(TAG, "Id[" + tag + "]: onConnectServiceStatus");
        IdmServerProc host = this.host;
        if (host == null) {
            Logger2.d(TAG, "Id[" + tag + "]: onConnectServiceStatus: host server died, "
                    + "pending message *connectServiceRequest* and restart host...");
            // The request is queued before the restart so it is kept until a new host handles it.
            // restartServer clears the queue if nothing can be started.
            pendingConnectRequests.add(connectServiceRequest);
            restartServer();
            return;
        }
        host.onConnectServiceStatus(connectServiceRequest);
    }

    @Override
    public void onOobInfoCreated(@NonNull JniDataProto.OnOobInfoCreatedResult result) {
        Logger2.d(TAG, "Id[" + tag + "]: onOobInfoCreatedResult");
        IdmServerProc host = this.host;
        if (host == null) {
            Logger2.d(TAG, "Id[" + tag + "]: onOobInfoCreatedResult: host server died");
            return;
        }
        host.onOobInfoCreated(result);
    }

    @Override
    public void onSetEventCallback(@NonNull IDMServiceProto.IDMEvent event) {
        Logger2.d(TAG, "Id[" + tag + "]: onSetEventCallback");
        IdmServerProc host = this.host;
        if (host == null) {
            Logger2.d(TAG, "Id[" + tag + "]: onSetEventCallback: host server died");
            return;
        }
        host.onSetEventCallback(event);
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    /**
     * Compares a process name with a package name. Example: with target package com.example.app, a
     * caller whose process is named com.example.app passes, while one named com.example.app:remote
     * fails.
     */
    public void verifyCallerPackage(int callingPid) throws IntentCheckException {
        // check caller package matches the intent's target package.
        String targetPkg = intent.getPackage();
        if (TextUtils.isEmpty(targetPkg)) {
            throw new IntentCheckException("Intent does not contains an target pkg");
        }
        // A component, when set, must belong to the same package as the intent's target package.
        if (intent.getComponent() != null && !targetPkg.equals(intent.getComponent().getPackageName())) {
            throw new IntentCheckException("Intent component does not match the intent target pkg");
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String callingPkg = null;
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        // If callingPid is not among the running processes returned, callingPkg stays null and the
        // check below throws.
        for (ActivityManager.RunningAppProcessInfo process : procList) {
            if (process.pid == callingPid) {
                callingPkg = process.processName;
                break;
            }
        }
        if (TextUtils.isEmpty(callingPkg)) {
            throw new IntentCheckException("Can not determine the caller pkg");
        }
        if (!callingPkg.equals(targetPkg)) {
            throw new IntentCheckException("Calling pkg does not match the intent target pkg");
        }
    }

    /**
     * Tries the target activity first. Otherwise it tries the service; if neither resolves, it
     * gives up and unregisters this object.
     */
    private void restartServer() {
        Logger2.d(TAG, "restartServer, pkg[" + intent.getPackage() + "]");
        PackageManager manager = context.getPackageManager();
        if (manager.resolveActivity(intent, 0) != null) {
            Logger2.d(TAG, "restartHostActivity");
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            // The flag is added to the shared intent field, so it stays set for later restarts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            ResolveInfo resolveInfo = manager.resolveService(intent, 0);
            if (resolveInfo == null) {
                Logger2.d(TAG, "failedToRestartServer: removed persistent service [" + tag + "]");

                // Queued requests are dropped because no host can be started to receive them once
                // this service is unregistered.
                pendingConnectRequests.clear();
                PersistentServiceManager.InstanceHolder.INSTANCE.onPersistentServiceUnregistered(this);
                return;
            }
            Logger2.d(TAG, "restartHostService");
            // Stays -1 when the service or application info is missing, so the Android O check
            // fails and startService is used.
            int targetSdk = -1;
            if (resolveInfo.serviceInfo != null && resolveInfo.serviceInfo.applicationInfo != null) {
                targetSdk = resolveInfo.serviceInfo.applicationInfo.targetSdkVersion;
            }
            // From Android O, apps in the background are limited in starting services, so targets
            // at O or above may be started with startForegroundService instead.
            if (targetSdk >= Build.VERSION_CODES.O) {
                String targetPkg = intent.getPackage();
                int uid = -1;
                try {
                    uid = manager.getApplicationInfo(targetPkg, 0).uid;
                } catch (PackageManager.NameNotFoundException ignored) {

                }
                // uid stays -1 when the package is not found, which falls through to startService.
                // Example: uid 10123 goes to startForegroundService, while uid 1000 uses
                // startService.
                if (uid > 10000) {
                    // 用户应用才走这个
                    context.startForegroundService(intent);
                    return;
                }
            }
            context.startService(intent);
        }
    }

    @Override
    public void onAccountChanged(@NonNull IDMServiceProto.OnAccountChangeResult services) {
        Logger2.d(TAG, "Id[" + tag + "]: onServiceChanged");
        IdmServerProc host = this.host;
        if (host == null) {
            Logger2.d(TAG, "Id[" + tag + "]: onServiceChanged: host server died");
            return;
        }
        host.onAccountChanged(services);
    }

    @Override
    public void onRpcChannelConnected(@NotNull String callerDeviceHash, @NotNull String callerServiceHash, int rpcChannelId, int subRpcId) {

    }

    @Override
    public void onRpcChannelDisconnected(@NotNull String callerDeviceHash, @NotNull String callerServiceHash, int rpcChannelId, int subRpcId) {

    }

    @Override
    public void onRpcChannelUpdated(@NonNull String opHint, @NonNull String targetHost, int rpcChannelId) {
        Logger2.d(TAG, "onRpcChannelUpdated: not support yet");
    }

    @Override
    public void onBlockReceived(@NotNull IDMServiceProto.IDMBlock block) {
        Logger2.d(TAG, "onBlockReceived: not support yet");
    }

    @Override
    public void onBlockSendResult(@NotNull String deviceHash, @NotNull String serviceHash, int blockFlow, int errCode) {
        Logger2.d(TAG, "onBlockSendResult: not support yet");
    }

    /**
     * The single checked exception thrown for every failed intent or caller check in the
     * constructor.
     */
    public static class IntentCheckException extends Exception {
        public IntentCheckException(String msg) {
            super(msg);
        }
    }
}
