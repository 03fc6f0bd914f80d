/*
 * Implements a bound Android service whose binder stub takes discovery, advertising, connection,
 * payload, event and runtime-state requests from client apps and forwards each one to
 * NetBusManagerNative. Each binder method null-checks its arguments and runs its permission gates.
 * It then hands the native layer a ResultCallback from createCallback, which logs the outcome and
 * relays the error code, message and Parcelable data to the caller's ResultReceiver. Client
 * listener binders are wrapped in the *ListenerImpl adapters, which forward native events back
 * over binder and, when the client dies or a forward throws RemoteException, unregister or
 * disconnect on BackgroundHandler. Two token controllers record successful service registrations
 * and successful advertising per caller token, and stop a dead token's advertising. The static
 * context set in onCreate is what every binder method reads through getContext.
 */
package com.xiaomi.continuity.netbus.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.AdvertisingOptions;
import com.xiaomi.continuity.netbus.AdvertisingResultData;
import com.xiaomi.continuity.netbus.ClientConnectionListener;
import com.xiaomi.continuity.netbus.ClientConnectionOptions;
import com.xiaomi.continuity.netbus.ConnectionInfo;
import com.xiaomi.continuity.netbus.ConnectionUserInfo;
import com.xiaomi.continuity.netbus.DeviceInfo;
import com.xiaomi.continuity.netbus.DeviceInfoV2;
import com.xiaomi.continuity.netbus.DevicePositionInfo;
import com.xiaomi.continuity.netbus.DisconnectionInfo;
import com.xiaomi.continuity.netbus.DiscoveryData;
import com.xiaomi.continuity.netbus.DiscoveryListener;
import com.xiaomi.continuity.netbus.IClientConnectionListener;
import com.xiaomi.continuity.netbus.IDiscoveryListener;
import com.xiaomi.continuity.netbus.IEventListener;
import com.xiaomi.continuity.netbus.INetBusService;
import com.xiaomi.continuity.netbus.IPayloadListener;
import com.xiaomi.continuity.netbus.IRuntimeStateChangeListener;
import com.xiaomi.continuity.netbus.IServerConnectionListener;
import com.xiaomi.continuity.netbus.LinkAddress;
import com.xiaomi.continuity.netbus.MediumType;
import com.xiaomi.continuity.netbus.NetBusManagerNative;
import com.xiaomi.continuity.netbus.PayloadListener;
import com.xiaomi.continuity.netbus.PayloadOptions;
import com.xiaomi.continuity.netbus.RegisterServiceResultData;
import com.xiaomi.continuity.netbus.RequestConnectionResultData;
import com.xiaomi.continuity.netbus.Result;
import com.xiaomi.continuity.netbus.ResultCallback;
import com.xiaomi.continuity.netbus.ServerConnectionListener;
import com.xiaomi.continuity.netbus.ServerConnectionOptions;
import com.xiaomi.continuity.netbus.StartAdvertisingOptions;
import com.xiaomi.continuity.netbus.StartAdvertisingOptionsV2;
import com.xiaomi.continuity.netbus.StartDiscoveryOptions;
import com.xiaomi.continuity.netbus.StartDiscoveryOptionsV2;
import com.xiaomi.continuity.netbus.StopAdvertisingOptions;
import com.xiaomi.continuity.netbus.StopDiscoveryOptions;
import com.xiaomi.continuity.netbus.appinfo.AppInfo;
import com.xiaomi.continuity.netbus.appinfo.PackageUtil;
import com.xiaomi.continuity.netbus.appinfo.PermissionAuth;
import com.xiaomi.continuity.netbus.appinfo.PermissionUtil;
import com.xiaomi.continuity.netbus.appinfo.SignatureUtils;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.report.CommonReporter;
import com.xiaomi.continuity.report.NetBusReporter;
import com.xiaomi.continuity.util.BackgroundHandler;
import com.xiaomi.continuity.util.PermissionChecker;
import com.xiaomi.continuity.util.PrivacyUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Bound service: onBind hands out the single stub and onCreate stores the static context, while
 * the remaining lifecycle overrides only log and defer to Service.
 */
public class NetBusService extends Service {

    public static final String TAG = "NetBusService";

    /**
     * Static, so the nested static listener classes and helpers can reach it through getContext();
     * it stays null until onCreate runs and is replaced by each new service instance.
     */
    private static Context mContext = null;

    /**
     * Created once per service instance, so every client that binds receives the same stub and
     * shares its two token controllers.
     */
    private final INetBusService mService = new NetBusService.INetBusServiceImpl();

    /**
     * Binder stub whose methods run on binder threads; Binder.getCallingUid() and getCallingPid()
     * identify the client only while such a method is executing, which is why values needed later
     * in callbacks are copied into locals first.
     */
    private class INetBusServiceImpl extends INetBusService.Stub {
        /**
         * Records, per client token, which (serviceId, medium, data type) combinations started
         * advertising successfully, so they can be stopped natively if that token's process dies.
         */
        private final NetBusService.AdvertisingTokenController mAdvTokenController;
        /**
         * Holds a death-linked entry for each token whose service registration succeeded; entries
         * are dropped when the token dies.
         */
        private final NetBusService.ServiceTokenController mSvcTokenController;

        private INetBusServiceImpl() {
            mAdvTokenController = new NetBusService.AdvertisingTokenController();
            mSvcTokenController = new NetBusService.ServiceTokenController();
        }

        /**
         * resultData is cast to RequestConnectionResultData only when errorCode is 0; on failure
         * nothing is logged here because createCallback already logs the code and message.
         */
        private void logRequestConnectionResult(int errorCode, String message,
                                                Object resultData) {
            if (errorCode == 0) {
                Log.i(TAG, "data:" + (RequestConnectionResultData) resultData);
            }
        }

        /**
         * Has the (code, message, data) shape of IResultCallback so requestConnection can pass it
         * as a method reference; it runs before the ResultReceiver is notified.
         */
        public void handleRequestConnectionResult(int errorCode, String message,
                                                  Object resultData) {
            logRequestConnectionResult(errorCode, message, resultData);
        }

        /**
         * No permission gate; the native layer fills a code-to-message map that is flattened into
         * a Bundle and sent with result code 0.
         */
        @Override
        public void getErrMsgMaps(@NonNull ResultReceiver callback) {
            Objects.requireNonNull(callback);
            final HashMap<Integer, String> errMsgMap = new HashMap<>();
            NetBusManagerNative.nativeGetErrMsgMaps(errMsgMap);
            Bundle resultData = new Bundle();
            for (Map.Entry<Integer, String> entry: errMsgMap.entrySet()) {
                // Bundle keys must be strings, so an integer code such as 1010004 becomes the key
                // "1010004" and the receiver has to parse keys back to ints.
                resultData.putString(entry.getKey().toString(), entry.getValue());
            }
            callback.send(0, resultData);
        }

        /**
         * Returns fixed constants that match the values logged in onCreate, always with result
         * code 0.
         */
        @Override
        public void getVersion(@NonNull ResultReceiver callback) {
            Objects.requireNonNull(callback);
            Bundle resultData = new Bundle();
            resultData.putInt("versionCode", 5001250);
            resultData.putString("versionName", "5.1.250.10.fullGlobalRelease.0526152");
            callback.send(0, resultData);
        }

        /**
         * Shared by the V1 and V2 entry points; supportCheckFeature decides whether the wrapper
         * asks the client listener for the DEVICE_INFO_V2 feature and therefore which callback
         * variants it will receive.
         */
        private void registerDiscoveryListenerInner(@NonNull IBinder token,
                                           @NonNull String serviceId,
                                           @NonNull IDiscoveryListener listener,
                                           @NonNull ResultReceiver callback,
                                           boolean supportCheckFeature) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(serviceId);
            Objects.requireNonNull(listener);
            Objects.requireNonNull(callback);
            Log.i(TAG, "registerDiscoveryListener serviceId:%s, listener:%s",
                    serviceId, listener);
            // The package argument is null here, unlike startDiscoveryV2; a non-zero code is sent
            // back as the result code and the native layer is never reached.
            int code = PermissionChecker.checkPermissions(getContext(), null,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
            if (code != 0) {
                Log.e(TAG, "registerDiscoveryListener permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }
            // The wrapper is built, and linked to the listener's death in its constructor, before
            // the native layer sees it; both getCallingUid() calls run inside the same binder call
            // and return the same uid.
            NetBusManagerNative.nativeRegisterDiscoveryListener(Binder.getCallingUid(), serviceId,
                    false, new NetBusService.DiscoveryListenerImpl(
                            Binder.getCallingUid(), serviceId, listener, supportCheckFeature),
                    NetBusService.this.createCallback(callback));
        }

        /**
         * Native removal is identified by the calling uid and serviceId; the listener argument is
         * only null-checked before the call.
         */
        private void unregisterDiscoveryListenerInner(@NonNull IBinder token,
                                             @NonNull String serviceId,
                                             @NonNull IDiscoveryListener listener,
                                             @NonNull ResultReceiver callback,
                                             boolean supportCheckFeature) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(serviceId);
            Objects.requireNonNull(listener);
            Objects.requireNonNull(callback);
            Log.i(TAG, "unregisterDiscoveryListener serviceId:%s, listener:%s",
                    serviceId, listener);
            int code = PermissionChecker.checkPermissions(getContext(), null,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
            if (code != 0) {
                Log.e(TAG, "unregisterDiscoveryListener permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }
            NetBusManagerNative.nativeUnregisterDiscoveryListener(Binder.getCallingUid(), serviceId,
                    false, NetBusService.this.createCallback(callback));
        }

        /**
         * Uses the same "message" key that createCallback writes, so clients read local and native
         * failures the same way; no "data" entry is added, and a null callback only produces the
         * log line.
         */
        private void reportErrorCallback(String errMsg, int errCode, ResultReceiver callback) {
            Log.d(TAG,"errCode : " + errCode + ", " + "errMsg : " + errMsg);
            if (callback != null) {
                Bundle resultData = new Bundle();
                resultData.putString("message", errMsg);
                callback.send(errCode, resultData);
                Log.d(TAG, "reportErrorCallback success");
            }
        }

        /**
         * Passing false means the wrapper never queries the feature and always delivers V1
         * DeviceInfo callbacks.
         */
        @Override
        public void registerDiscoveryListener(@NonNull IBinder token,
                                              @NonNull String serviceId,
                                              @NonNull IDiscoveryListener listener,
                                              @NonNull ResultReceiver callback) {
            registerDiscoveryListenerInner(token, serviceId, listener, callback, false);
        }

        /**
         * Passing true lets the wrapper ask the listener for DEVICE_INFO_V2 and, if supported,
         * deliver the V2 callbacks.
         */
        @Override
        public void registerDiscoveryListenerV2(@NonNull IBinder token,
                                                @NonNull String serviceId,
                                                @NonNull IDiscoveryListener listener,
                                                @NonNull ResultReceiver callback) {
            registerDiscoveryListenerInner(token, serviceId, listener, callback, true);
        }

        /**
         * V1 and V2 unregistration follow the same path through unregisterDiscoveryListenerInner;
         * only the flag passed differs.
         */
        @Override
        public void unregisterDiscoveryListener(@NonNull IBinder token,
                                                @NonNull String serviceId,
                                                @NonNull IDiscoveryListener listener,
                                                @NonNull ResultReceiver callback) {
            unregisterDiscoveryListenerInner(token, serviceId, listener, callback, false);
        }

        @Override
        public void unregisterDiscoveryListenerV2(@NonNull IBinder token,
                                                  @NonNull String serviceId,
                                                  @NonNull IDiscoveryListener listener,
                                                  @NonNull ResultReceiver callback) {
            unregisterDiscoveryListenerInner(token, serviceId, listener, callback, true);
        }

        /**
         * Two gates in order: the caller must pass the same-process check on its pid, then hold
         * the internal bind permission for serviceId; the first failure ends the call with that
         * gate's code.
         */
        @Override
        public void registerPayloadListener(@NonNull IBinder token,
                                            @NonNull String serviceId,
                                            @NonNull IPayloadListener listener,
                                            @NonNull ResultReceiver callback) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(serviceId);
            Objects.requireNonNull(listener);
            Objects.requireNonNull(callback);
            Log.i(TAG, "registerPayloadListener serviceId:%s", serviceId);
            // On a non-zero code the check's own prompt becomes the message, and the
            // bind-permission check below is skipped.
            Optional<PermissionAuth> result = PermissionUtil
                    .checkSameProcess(Binder.getCallingPid(), getContext());
            if (result.get().getPermissionCode() != 0) {
                reportErrorCallback(result.get().getPermissionPrompt(), result.get().getPermissionCode(), callback);
                return;
            }
            int code = PermissionChecker.checkPermissions(getContext(), null,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
            if (code != 0) {
                Log.e(TAG, "registerPayloadListener permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }
            // linkToDeath true: if the client's listener binder dies, the wrapper posts a native
            // unregister for this uid and serviceId.
            NetBusManagerNative.nativeRegisterPayloadListener(Binder.getCallingUid(), serviceId,
                    new PayloadListenerImpl(Binder.getCallingUid(), serviceId, listener, true),
                    NetBusService.this.createCallback(callback));
        }

        @Override
        public void unregisterPayloadListener(@NonNull IBinder token,
                                              @NonNull String serviceId,
                                              @NonNull IPayloadListener listener,
                                              @NonNull ResultReceiver callback) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(serviceId);
            Objects.requireNonNull(listener);
            Objects.requireNonNull(callback);
            Log.i(TAG, "unregisterPayloadListener serviceId:%s", serviceId);
            Optional<PermissionAuth> result = PermissionUtil
                    .checkSameProcess(Binder.getCallingPid(), getContext());
            if (result.get().getPermissionCode() != 0) {
                reportErrorCallback(result.get().getPermissionPrompt(), result.get().getPermissionCode(), callback);
                return;
            }
            int code = PermissionChecker.checkPermissions(getContext(), null,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
            if (code != 0) {
                Log.e(TAG, "unregisterPayloadListener permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }
            // This wrapper passes false, so it is not linked to death; it only carries uid,
            // serviceId and listener into the native unregister call.
            NetBusManagerNative.nativeUnregisterPayloadListener(Binder.getCallingUid(),
                    serviceId, new PayloadListenerImpl(Binder.getCallingUid(), serviceId,
                            listener, false), NetBusService.this.createCallback(callback));
        }

        /**
         * Gates run in order: app info must be resolvable from uid, pid and package (otherwise
         * error 1010004), then the bind permission must pass; only then is the service registered
         * natively.
         */
        @Override
        public void RegisterService(@NonNull IBinder token,
                                    @NonNull String serviceId,
                                    @NonNull String packageName,
                                    @NonNull ResultReceiver callback) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(serviceId);
            Objects.requireNonNull(callback);

            // Captured now because the result lambda may run after this binder call returns, when
            // Binder.getCallingUid() would no longer describe this caller.
            final int callingUid = Binder.getCallingUid();
            final int callingPid = Binder.getCallingPid();
            Log.i(TAG, "RegisterService serviceId:%s, uid=%s, pid=%s, invokePkg=%s",
                    serviceId, callingUid, callingPid, packageName);
            AppInfo appInfo = PackageUtil.generateAppInfo(getContext(), callingUid, callingPid,
                    packageName);
            if (appInfo == null) {
                reportErrorCallback("appInfo is null", 1010004, callback);
                return;
            }
            int code = PermissionChecker.checkPermissions(getContext(), packageName,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
            if (code != 0) {
                Log.e(TAG, "RegisterService permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }
            NetBusManagerNative.nativeRegisterService(serviceId, appInfo,
                    NetBusService.this.createCallback(
                            callback, (errorCode, message, resultData) -> {
                                if (errorCode == 0) {
                                    Log.i(TAG, "nativeRegisterService UID %s Service %s",
                                            callingUid, ((RegisterServiceResultData)resultData).getServiceId());
                                    // Runs only when the native registration reports code 0; a
                                    // token already present is left as it is.
                                    mSvcTokenController.addServiceToken(token, callingUid);
                                }
                            }));
        }

        /**
         * Wraps the V1 options in StartDiscoveryOptionsV2 and reuses the V2 path, so the
         * permission check, usage report and result log name all come from startDiscoveryV2.
         */
        @Override
        public void startDiscovery(@NonNull IBinder token,
                                   @NonNull String serviceId,
                                   @NonNull String packageName,
                                   @NonNull StartDiscoveryOptions options,
                                   @NonNull ResultReceiver callback) {
            Log.i(TAG, "startDiscovery serviceId:%s, options:%s", serviceId, options);
            startDiscoveryV2(token, serviceId, packageName, new StartDiscoveryOptionsV2(options),
                    callback);
        }

        @Override
        public void startDiscoveryV2(@NonNull IBinder token,
                                     @NonNull String serviceId,
                                     @NonNull String packageName,
                                     @NonNull StartDiscoveryOptionsV2 options,
                                     @NonNull ResultReceiver callback) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(serviceId);
            Objects.requireNonNull(options);
            Objects.requireNonNull(callback);
            Log.i(TAG, "startDiscoveryV2 serviceId:%s, options:%s", serviceId, options);
            // Unlike stopDiscovery, the caller's package name is passed into the permission check.
            int code = PermissionChecker.checkPermissions(getContext(), packageName,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
            if (code != 0) {
                Log.e(TAG, "startDiscoveryV2 permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }
            // Counted only after the permission check passes; the dimension combines package and
            // serviceId, e.g. package "com.example.app" with service "svc" gives
            // "com.example.app:svc".
            NetBusReporter.dailyUserReport(getContext().getApplicationContext(),"LyraDiscoveryCnt",
                    packageName + ":" + serviceId, packageName);
            NetBusManagerNative.nativeStartDiscovery(Binder.getCallingUid(), serviceId,
                    options, NetBusService.this.createCallback(callback));
        }

        /**
         * No usage report is sent on stop, and the permission check uses a null package.
         */
        @Override
        public void stopDiscovery(@NonNull IBinder token,
                                  @NonNull String serviceId,
                                  @NonNull StopDiscoveryOptions options,
                                  @NonNull ResultReceiver callback) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(serviceId);
            Objects.requireNonNull(options);
            Objects.requireNonNull(callback);
            Log.i(TAG, "stopDiscovery serviceId:%s, options:%s", serviceId, options);
            int code = PermissionChecker.checkPermissions(getContext(), null,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
            if (code != 0) {
                Log.e(TAG, "stopDiscovery permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }
            NetBusManagerNative.nativeStopDiscovery(Binder.getCallingUid(), serviceId, options,
                    NetBusService.this.createCallback(callback));
        }

        /**
         * Converts the V1 options into StartAdvertisingOptionsV2 and delegates, so all checks and
         * token tracking happen in startAdvertisingV2.
         */
        @Override
        public void startAdvertising(@NonNull IBinder token,
                                     @NonNull String serviceId,
                                     @NonNull String packageName,
                                     @NonNull StartAdvertisingOptions options,
                                     @Nullable byte[] connectionData,
                                     @Nullable byte[] extendedData,
                                     @NonNull ResultReceiver callback) {
            startAdvertisingV2(token, serviceId, packageName, new StartAdvertisingOptionsV2(options),
                    connectionData, extendedData, callback);
        }

        @Override
        public void startAdvertisingV2(@NonNull IBinder token,
                                       @NonNull String serviceId,
                                       @NonNull String packageName,
                                       @NonNull StartAdvertisingOptionsV2 options,
                                       @Nullable byte[] connectionData,
                                       @Nullable byte[] extendedData,
                                       @NonNull ResultReceiver callback) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(serviceId);
            Objects.requireNonNull(options);
            Objects.requireNonNull(callback);

            // Copied for the result lambda, which may run after the binder call has returned.
            final int uid = Binder.getCallingUid();
            // Both payloads are logged through PrivacyUtils.encryptUserData instead of raw; both
            // may be null.
            Log.i(TAG, "startAdvertisingV2 serviceId:%s, options:%s, data:%s, extend:%s",
                    serviceId, options, PrivacyUtils.encryptUserData(connectionData),
                    PrivacyUtils.encryptUserData(extendedData));
            // Read before the native call so the success lambda records the data type that was
            // actually requested.
            int advertisingDataType = options.getDataType();

            int code = PermissionChecker.checkPermissions(getContext(), packageName,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
            if (code != 0) {
                Log.e(TAG, "startAdvertisingV2 permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }

            // Reported only once the permission check has passed, with the same
            // "package:serviceId" dimension as discovery.
            NetBusReporter.dailyUserReport(getContext().getApplicationContext(),"LyraAdvCnt",
                    packageName + ":" + serviceId, packageName);
            NetBusManagerNative.nativeStartAdvertising(Binder.getCallingUid(), serviceId, options, connectionData,
                    extendedData, NetBusService.this.createCallback(callback,
                            (errorCode, message, resultData) -> {
                                if (errorCode == 0) {
                                    // Track each medium type that started successfully against the caller's token
                                    ((AdvertisingResultData)resultData).getAdvResult().forEach((k, v) -> {
                                        // A per-medium status of 0 counts as started; e.g. a
                                        // result of {1: 0, 2: 5} records only medium 1, so a later
                                        // token death stops only medium 1.
                                        if (v == 0) {
                                            mAdvTokenController.startAdvertising(token, uid,
                                                    serviceId, k, advertisingDataType);
                                        }
                                    });
                                }
                            }));
        }

        /**
         * Mirrors startAdvertisingV2: after the native stop succeeds, each medium that reports 0
         * is removed from the caller token's record.
         */
        @Override
        public void stopAdvertising(@NonNull IBinder token,
                                    @NonNull String serviceId,
                                    @NonNull String packageName,
                                    @NonNull StopAdvertisingOptions options,
                                    @NonNull ResultReceiver callback) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(serviceId);
            Objects.requireNonNull(options);
            Objects.requireNonNull(callback);
            Log.i(TAG, "stopAdvertising serviceId:%s, options:%s", serviceId, options);
            int code = PermissionChecker.checkPermissions(getContext(), packageName,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
            if (code != 0) {
                Log.e(TAG, "stopAdvertising permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }
            // Read into a local after the permission check so the lambda removes keys with the
            // same data type that was sent natively.
            int advertisingDataType = options.getDataType();
            NetBusManagerNative.nativeStopAdvertising(Binder.getCallingUid(), serviceId, options,
                    NetBusService.this.createCallback(callback,
                            (errorCode, message, resultData) -> {
                                if (errorCode == 0) {
                                    ((AdvertisingResultData)resultData).getAdvResult().forEach((k, v) -> {
                                        if (v == 0) {
                                            // When this empties the token's record, the controller
                                            // unlinks and discards the token.
                                            mAdvTokenController.stopAdvertising(token,
                                                    serviceId, k, advertisingDataType);
                                        }
                                    });
                                }
                            }));
        }

        /**
         * Four gates in order: same-process check, resolvable app info (error 1010004),
         * medium-type permission for the package, then the bind permission; any failure is
         * reported with its own code and stops the call.
         */
        @Override
        public void registerConnectionListener(@NonNull IBinder token,
                                               @NonNull String serviceId,
                                               @NonNull String packageName,
                                               @NonNull ServerConnectionOptions options,
                                               @NonNull IServerConnectionListener listener,
                                               @NonNull ResultReceiver callback) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(serviceId);
            Objects.requireNonNull(options);
            Objects.requireNonNull(listener);
            Objects.requireNonNull(callback);
            Log.i(TAG, "registerConnectionListener serviceId:%s, options:%s", serviceId, options);
            Optional<PermissionAuth> result = PermissionUtil
                    .checkSameProcess(Binder.getCallingPid(), getContext());
            if (result.get().getPermissionCode() != 0) {
                reportErrorCallback(result.get().getPermissionPrompt(), result.get().getPermissionCode(), callback);
                return;
            }
            final int uid = Binder.getCallingUid();
            final int pid = Binder.getCallingPid();
            AppInfo appInfo = PackageUtil.generateAppInfo(getContext(), uid, pid,
                    packageName);
            if (appInfo == null) {
                reportErrorCallback("appInfo is null", 1010004, callback);
                return;
            }
            // The same Optional variable is reused; 4 is passed through unchanged to
            // PermissionUtil.verifyPermission.
            result = PermissionUtil.verifyPermission(getContext(), options.getMediumType(),
                    packageName, 4);
            if (result.get().getPermissionCode() != 0) {
                reportErrorCallback(result.get().getPermissionPrompt(), result.get().getPermissionCode(), callback);
                return;
            }
            int code = PermissionChecker.checkPermissions(getContext(), packageName,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
            if (code != 0) {
                Log.e(TAG, "registerConnectionListener permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }
            // The wrapper is linked to the listener's death; if the client dies, it posts a native
            // unregister of itself for this uid and serviceId.
            NetBusManagerNative.nativeRegisterConnectionListener(Binder.getCallingUid(), serviceId,
                    options, new ServerConnectionListenerImpl(Binder.getCallingUid(),
                            serviceId, listener, true), NetBusService.this.createCallback(callback));
        }

        /**
         * Only the same-process and bind-permission gates apply; the new wrapper is not linked to
         * death and only identifies the listener to the native layer.
         */
        @Override
        public void unregisterConnectionListener(@NonNull IBinder token,
                                                 @NonNull String serviceId,
                                                 @NonNull IServerConnectionListener listener,
                                                 @NonNull ResultReceiver callback) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(serviceId);
            Objects.requireNonNull(listener);
            Objects.requireNonNull(callback);
            Log.i(TAG, "unregisterConnectionListener serviceId:%s", serviceId);
            Optional<PermissionAuth> result = PermissionUtil
                    .checkSameProcess(Binder.getCallingPid(), getContext());
            if (result.get().getPermissionCode() != 0) {
                reportErrorCallback(result.get().getPermissionPrompt(), result.get().getPermissionCode(), callback);
                return;
            }
            int code = PermissionChecker.checkPermissions(getContext(), null,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
            if (code != 0) {
                Log.e(TAG, "registerConnectionListener permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }
            NetBusManagerNative.nativeUnregisterConnectionListener(Binder.getCallingUid(), serviceId,
                    new ServerConnectionListenerImpl(Binder.getCallingUid(),
                            serviceId, listener, false),
                    NetBusService.this.createCallback(callback));
        }

        /**
         * Gates: app info must resolve (error 1010004), then the medium-type permission for the
         * app id, then the bind permission. The death-linked wrapper disconnects an established
         * connection if the client dies.
         */
        @Override
        public void requestConnection(@NonNull String deviceId,
                                      @NonNull String serviceId,
                                      @NonNull String packageName,
                                      @NonNull ClientConnectionOptions options,
                                      @NonNull IClientConnectionListener listener,
                                      @NonNull ResultReceiver callback) {
            Objects.requireNonNull(deviceId);
            Objects.requireNonNull(serviceId);
            Objects.requireNonNull(options);
            Objects.requireNonNull(listener);
            Objects.requireNonNull(callback);
            Log.i(TAG, "requestConnection deviceId:%s, serviceId:%s, options:%s",
                    deviceId, serviceId, options);
            final int uid = Binder.getCallingUid();
            final int pid = Binder.getCallingPid();
            AppInfo appInfo = PackageUtil.generateAppInfo(getContext(), uid, pid,
                    packageName);
            if (appInfo == null) {
                reportErrorCallback("appInfo is null", 1010004, callback);
                return;
            }
            // Unlike registerConnectionListener, this checks against appInfo.getAppId() rather
            // than the package name, with 3 passed through unchanged.
            Optional<PermissionAuth> result = PermissionUtil.verifyPermission(getContext(),
                    options.getMediumType(), appInfo.getAppId(),
                    3);
            if (result.get().getPermissionCode() != 0) {
                reportErrorCallback(result.get().getPermissionPrompt(), result.get().getPermissionCode(), callback);
                return;
            }
            int code = PermissionChecker.checkPermissions(getContext(), packageName,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
            if (code != 0) {
                Log.e(TAG, "requestConnection permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }
            // handleRequestConnectionResult runs inside the callback before the ResultReceiver is
            // sent, so the success log precedes the client notification.
            NetBusManagerNative.nativeRequestConnection(Binder.getCallingUid(), deviceId,
                    serviceId, options, new ClientConnectionListenerImpl(Binder.getCallingUid(),
                            serviceId, listener, true), NetBusService.this.createCallback(callback,
                            this::handleRequestConnectionResult));
        }

        /**
         * Only the bind-permission gate runs here; no app info is resolved, and the native call
         * connects by LinkAddress instead of by device id.
         */
        @Override
        public void requestConnectionbyAddress(@NonNull LinkAddress address,
                                               @NonNull String serviceId,
                                               @NonNull ClientConnectionOptions options,
                                               @NonNull IClientConnectionListener listener,
                                               @NonNull ResultReceiver callback) {
            Objects.requireNonNull(address);
            Objects.requireNonNull(serviceId);
            Objects.requireNonNull(options);
            Objects.requireNonNull(listener);
            Objects.requireNonNull(callback);
            Log.i(TAG, "requestConnectionbyAddress address:%s, serviceId:%s, options:%s",
                    address, serviceId, options);
            int code = PermissionChecker.checkPermissions(getContext(), null,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
            if (code != 0) {
                Log.e(TAG, "requestConnectionbyAddress permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }
            NetBusManagerNative.nativeRequestConnectionByAddr(Binder.getCallingUid(),
                    address, serviceId, options, new ClientConnectionListenerImpl(
                            Binder.getCallingUid(), serviceId, listener, true),
                    NetBusService.this.createCallback(callback));
        }

        /**
         * Guarded only by the same-process check; accept and the optional res bytes are passed to
         * the native layer unchanged.
         */
        @Override
        public void confirmConnection(@NonNull String connectionId,
                                      int accept,
                                      @Nullable byte[] res,
                                      @NonNull ResultReceiver callback) {
            Objects.requireNonNull(connectionId);
            Objects.requireNonNull(callback);
            Log.i(TAG, "confirmConnection connectionId:%s, accept:%s", connectionId, accept);
            Optional<PermissionAuth> result = PermissionUtil
                    .checkSameProcess(Binder.getCallingPid(), getContext());
            if (result.get().getPermissionCode() != 0) {
                reportErrorCallback(result.get().getPermissionPrompt(), result.get().getPermissionCode(), callback);
                return;
            }
            NetBusManagerNative.nativeConfirmConnection(Binder.getCallingUid(), connectionId,
                    accept, res, NetBusService.this.createCallback(callback));
        }

        /**
         * Guarded only by the same-process check; the connection is identified by its id and the
         * calling uid.
         */
        @Override
        public void refreshHeartbeat(@NonNull String connectionId, @NonNull ResultReceiver callback) {
            Objects.requireNonNull(connectionId);
            Objects.requireNonNull(callback);
            Log.i(TAG, "refreshHeartbeat connectionId:%s", connectionId);
            Optional<PermissionAuth> result = PermissionUtil
                    .checkSameProcess(Binder.getCallingPid(), getContext());
            if (result.get().getPermissionCode() != 0) {
                reportErrorCallback(result.get().getPermissionPrompt(), result.get().getPermissionCode(), callback);
                return;
            }
            NetBusManagerNative.nativeRefreshHeartbeat(Binder.getCallingUid(), connectionId,
                    NetBusService.this.createCallback(callback));
        }

        /**
         * mode is passed to the native layer unchanged; only the same-process gate applies.
         */
        @Override
        public void setHeartbeatMode(@NonNull String connectionId,
                                     int mode,
                                     @NonNull ResultReceiver callback) {
            Objects.requireNonNull(connectionId);
            Objects.requireNonNull(callback);
            Log.i(TAG, "setHeartbeatParam connectionId:%s, heartbeatParam:%s", connectionId, mode);
            Optional<PermissionAuth> result = PermissionUtil
                    .checkSameProcess(Binder.getCallingPid(), getContext());
            if (result.get().getPermissionCode() != 0) {
                reportErrorCallback(result.get().getPermissionPrompt(), result.get().getPermissionCode(), callback);
                return;
            }
            NetBusManagerNative.nativeSetHeartbeatMode(Binder.getCallingUid(), connectionId,
                    mode, NetBusService.this.createCallback(callback));
        }

        /**
         * Same single gate as the other connection-id operations.
         */
        @Override
        public void disconnect(@NonNull String connectionId, @NonNull ResultReceiver callback) {
            Objects.requireNonNull(connectionId);
            Objects.requireNonNull(callback);
            Log.i(TAG, "disconnect connectionId:%s", connectionId);
            Optional<PermissionAuth> result = PermissionUtil
                    .checkSameProcess(Binder.getCallingPid(), getContext());
            if (result.get().getPermissionCode() != 0) {
                reportErrorCallback(result.get().getPermissionPrompt(), result.get().getPermissionCode(), callback);
                return;
            }
            NetBusManagerNative.nativeDisconnect(Binder.getCallingUid(), connectionId,
                    NetBusService.this.createCallback(callback));
        }

        /**
         * Bind-permission check with a null package, then the native server start for the given
         * mediumType.
         */
        @Override
        public void startConnectionServer(@NonNull IBinder token,
                                          @NonNull String serviceId,
                                          int mediumType,
                                          @NonNull ResultReceiver callback) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(serviceId);
            Objects.requireNonNull(callback);
            Log.i(TAG, "startConnectionServer serviceId:%s, mediumType:%s", serviceId, mediumType);
            int code = PermissionChecker.checkPermissions(getContext(), null,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
            if (code != 0) {
                Log.e(TAG, "startConnectionServer permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }

            NetBusManagerNative.nativeStartConnectionServer(Binder.getCallingUid(), serviceId,
                    mediumType, NetBusService.this.createCallback(callback));
        }

        /**
         * Same gate as startConnectionServer; stops the server for the given mediumType.
         */
        @Override
        public void stopConnectionServer(@NonNull IBinder token,
                                         @NonNull String serviceId,
                                         int mediumType,
                                         @NonNull ResultReceiver callback) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(serviceId);
            Objects.requireNonNull(callback);
            Log.i(TAG, "stopConnectionServer serviceId:%s, mediumType:%s", serviceId, mediumType);
            int code = PermissionChecker.checkPermissions(getContext(), null,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
            if (code != 0) {
                Log.e(TAG, "stopConnectionServer permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }
            NetBusManagerNative.nativeStopConnectionServer(Binder.getCallingUid(), serviceId,
                    mediumType, NetBusService.this.createCallback(callback));
        }

        /**
         * Only the same-process gate applies; payloadOptions may be null, and the log then prints
         * null for the RFCOMM class.
         */
        @Override
        public void sendPayload(@NonNull String connectionId,
                                @NonNull byte[] data,
                                @Nullable PayloadOptions payloadOptions,
                                @NonNull ResultReceiver callback) {
            Objects.requireNonNull(connectionId);
            Objects.requireNonNull(data);
            Objects.requireNonNull(callback);
            Log.i(TAG, "sendPayload connectionId:%s, data:%s RfcommClass:%d", connectionId,
                    PrivacyUtils.encryptUserData(data),
                    payloadOptions != null ? payloadOptions.getRfcommClassType() : null);
            Optional<PermissionAuth> result = PermissionUtil
                    .checkSameProcess(Binder.getCallingPid(), getContext());
            if (result.get().getPermissionCode() != 0) {
                reportErrorCallback(result.get().getPermissionPrompt(), result.get().getPermissionCode(), callback);
                return;
            }
            NetBusManagerNative.nativeSendPayload(Binder.getCallingUid(), connectionId, data,
                    payloadOptions, NetBusService.this.createCallback(callback));
        }

        /**
         * Unlike most methods, the native call returns its code synchronously, and the
         * ResultReceiver is sent before this binder method returns.
         */
        @Override
        public void setAdvertisingConfig(@NonNull IBinder token,
                                         int requestType,
                                         long settingValue,
                                         @NonNull ResultReceiver callback) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(callback);
            Optional<PermissionAuth> result = PermissionUtil.checkSameProcess(Binder.getCallingPid(), getContext());
            if (result.get().getPermissionCode() != 0) {
                // Builds the same "message" bundle that reportErrorCallback would, without its
                // debug log.
                Bundle bundle = new Bundle();
                bundle.putString("message", result.get().getPermissionPrompt());
                callback.send(result.get().getPermissionCode(), bundle);
                return;
            }
            // Uses the overload without a serviceId, so the permission is checked for the caller
            // as a whole.
            int code = PermissionChecker.checkPermissions(getContext(), null,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
            if (code != 0) {
                Log.e(TAG, "setAdvertisingConfig permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }
            // The message is looked up from the same code, so the receiver gets the code plus its
            // text but no "data" entry.
            int errCode = NetBusManagerNative.nativeSetAdvertisingConfig(Binder.getCallingUid(),
                    requestType, settingValue);
            String errMsg = NetBusManagerNative.nativeGetErrMsg(errCode);
            Bundle resultData = new Bundle();
            Log.i(TAG, "setAdvertisingConfig config=%s, value=%s, code=%s, msg=%s",
                    requestType, settingValue, errCode, errMsg);
            resultData.putString("message", errMsg);
            callback.send(errCode, resultData);
        }

        /**
         * Same flow as setAdvertisingConfig, but against the discovery configuration.
         */
        @Override
        public void setDiscoveryConfig(@NonNull IBinder token,
                                       int requestType,
                                       long settingValue,
                                       @NonNull ResultReceiver callback) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(callback);
            Optional<PermissionAuth> result = PermissionUtil.checkSameProcess(Binder.getCallingPid(), getContext());
            if (result.get().getPermissionCode() != 0) {
                Bundle bundle = new Bundle();
                bundle.putString("message", result.get().getPermissionPrompt());
                callback.send(result.get().getPermissionCode(), bundle);
                return;
            }
            int code = PermissionChecker.checkPermissions(getContext(), null,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
            if (code != 0) {
                Log.e(TAG, "setDiscoveryConfig permission denied. code: " + code);
                reportErrorCallback("permission denied", code, callback);
                return;
            }

            int errCode = NetBusManagerNative.nativeSetDiscoveryConfig(Binder.getCallingUid(),
                    requestType, settingValue);
            String errMsg = NetBusManagerNative.nativeGetErrMsg(errCode);
            Bundle resultData = new Bundle();
            Log.i(TAG, "setDiscoveryConfig config=%s, value=%s, code=%s, msg=%s",
                    requestType, settingValue, errCode, errMsg);
            resultData.putString("message", errMsg);
            callback.send(errCode, resultData);
        }

        /**
         * No gates here; registration is delegated to the NetbusEventService singleton, and the
         * result log name is registerEventListener.
         */
        @Override
        public void registerEventListener(@NonNull IBinder token,
                @NonNull IntentFilter filter,
                @NonNull IEventListener eventListener,
                @NonNull ResultReceiver callback) {
            NetbusEventService.getInstance().registerEventListener(filter, eventListener,
                    NetBusService.this.createCallback(callback));
        }

        /**
         * Delegates to the same singleton; the listener identifies what to remove.
         */
        @Override
        public void unregisterEventListener(@NonNull IBinder token,
                @NonNull IEventListener eventListener,
                @NonNull ResultReceiver callback) {
            NetbusEventService.getInstance().unregisterEventListener(eventListener,
                    NetBusService.this.createCallback(callback));
        }


        /**
         * Delegated together with the token to the runtime-state singleton; results go through
         * createCallback.
         */
        @Override
        public void registerRuntimeStateChangeListener(@NonNull IBinder token,
                                                       @NonNull IRuntimeStateChangeListener listener,
                                                       @NonNull ResultReceiver callback) {
            NetbusRuntimeStateService.getInstance().registerRuntimeStateChangeListener(token, listener,
                    NetBusService.this.createCallback(callback));
        }


        /**
         * Mirror of registerRuntimeStateChangeListener with the same token and listener.
         */
        @Override
        public void unregisterRuntimeStateChangeListener(@NonNull IBinder token,
                                                         @NonNull IRuntimeStateChangeListener listener,
                                                         @NonNull ResultReceiver callback) {
            NetbusRuntimeStateService.getInstance().unregisterRuntimeStateChangeListener(token,
                    listener, NetBusService.this.createCallback(callback));
        }


        /**
         * Copies every Bundle entry into a HashMap, because CommonReporter.track takes a map;
         * values are passed through as the Bundle holds them.
         */
        @Override
        public void track(@NonNull String eventName, @NonNull Bundle eventParam) {
            Objects.requireNonNull(eventName);
            Objects.requireNonNull(eventParam);
            // Throws NullPointerException if the service has not run onCreate and the static
            // context is still null.
            Objects.requireNonNull(getContext());
            Log.d(TAG,"report track, service check suc");
            HashMap<String,Object> params = new HashMap<>();
            Set<String> args = eventParam.keySet();
            for(String key : args) {
                params.put(key,eventParam.get(key));
            }
            CommonReporter commonReporter = CommonReporter.getInstance(getContext());
            // A null reporter drops the event after logging; the caller gets no result because
            // this method has no callback.
            if(commonReporter == null) {
                Log.e(TAG,"report track is not initialized");
                return;
            }
            commonReporter.track(eventName, params);
            return;
        }

        /**
         * The ResultReceiver goes to the singleton unwrapped, so createCallback's logging and
         * "message"/"data" bundle shape do not apply here.
         */
        @Override
        public void getRuntimeStateInfo(@NonNull IBinder token, @NonNull ResultReceiver callback) {
            NetbusRuntimeStateService.getInstance().getRuntimeStateInfo(token, callback);
        }



    }

    /**
     * Convenience overload with no listener; its extra stack frame is skipped when the caller name
     * is resolved.
     */
    private <T> ResultCallback<T> createCallback(@NonNull ResultReceiver callback) {
        return createCallback(callback, null);
    }

    /**
     * Builds the ResultCallback handed to the native layer: on completion it logs, notifies the
     * optional listener, then sends the code with a "message" and "data" bundle to the client's
     * receiver.
     */
    private <T> ResultCallback<T> createCallback(@NonNull ResultReceiver callback,
                                                 @Nullable IResultCallback listener) {
        Objects.requireNonNull(callback);
        // Name of the binder method that requested this callback, used for logging
        StackTraceElement[] frames = new Throwable().getStackTrace();
        // frames[0] is this method; when the one-argument overload called it, frames[1] is that
        // overload and frames[2] is the binder method. E.g. stopDiscovery → createCallback(cb) →
        // createCallback(cb, null) yields "stopDiscovery", while startAdvertisingV2 calling this
        // directly yields "startAdvertisingV2".
        StackTraceElement stackTraceElement =
                frames[frames[1].getMethodName().equals("createCallback") ? 2 : 1];
        String methodName = stackTraceElement.getMethodName();
        // The method name is resolved once here, at creation, so the log names the requesting
        // method even though the lambda runs later.
        return (result) -> {
            Log.i(TAG, "%s result code:%s, message:%s", methodName, result.getErrorCode(),
                    result.getMessage());
            // The listener runs before the receiver is sent, so token tracking in the advertising
            // and registration lambdas is done before the client is notified.
            if (listener != null) {
                listener.onResult(result.getErrorCode(), result.getMessage(),
                        result.getData());
            }
            Bundle resultData = new Bundle();
            resultData.putString("message", result.getMessage());
            // The result data must be a Parcelable or null; null is stored as a null entry, and
            // any other type fails at this cast before send.
            resultData.putParcelable("data", (Parcelable) result.getData());
            callback.send(result.getErrorCode(), resultData);
        };
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Both the framework dump and the native dump run inside one try, so an exception from either
     * is logged and never reaches the dumpsys caller.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        try {
            super.dump(fd, writer, args);
            NetBusManagerNative.nativeDump();
        } catch (Exception e) {
            Log.i(TAG, "dump fail", e);
        }
    }

    /**
     * Ignores the intent and returns the single stub; the stub is a Binder, so the cast holds.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind()");
        return (IBinder) mService;
    }

    /**
     * mContext is set before SignatureUtils receives the application context, and both happen
     * before any bind, since Android runs onCreate before onBind.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "service versionCode:5001250, versionName:5.1.250.10.fullGlobalRelease.0526152");
        mContext = this;
        SignatureUtils.setContext(getApplicationContext());
        super.onCreate();
    }

    /**
     * Only logs; nothing is unregistered or released here.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * Only logs and returns the default from Service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only logs and returns the default from Service.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    /**
     * Optional hook that createCallback invokes with the native result before notifying the
     * client; data is typed loosely and cast by each user.
     */
    @FunctionalInterface
    public interface IResultCallback<T> {
        void onResult(int result, String message, @Nullable T data);
    }

    /**
     * Implemented by both token controllers; each token's binderDied calls it so the controller
     * can forget the dead token.
     */
    public interface ITokenDiedCallback {
        void onTokenDied(IBinder token);
    }

    /**
     * Adapts native discovery events to a client IDiscoveryListener binder; on client death or a
     * failed forward it unlinks itself and posts a native unregister for its uid and serviceId.
     */
    public static class DiscoveryListenerImpl implements DiscoveryListener, IBinder.DeathRecipient {
        final int mUid;
        @NonNull
        final String mServiceId;
        @NonNull
        final IDiscoveryListener mListener;

        /**
         * True only while this wrapper is registered for the listener's death; unlinkToDeath
         * checks it so unlinking happens at most once.
         */
        boolean mLinkToDeath;

        /**
         * Chooses between the V2 and V1 client callbacks; false unless the V2 path was requested
         * and the listener reported the feature.
         */
        boolean mSupportDeviceInfoV2 = false;

        public DiscoveryListenerImpl(int uid,
                                     @NonNull String serviceId,
                                     @NonNull IDiscoveryListener listener,
                                     boolean supportCheckFeature) {
            this.mUid = uid;
            this.mServiceId = serviceId;
            this.mListener = listener;
            // If linkToDeath throws, both flags stay false; if only hasFeature throws, the wrapper
            // stays linked but falls back to V1 callbacks.
            try {
                listener.asBinder().linkToDeath(this, 0);
                mLinkToDeath = true;
                if (supportCheckFeature) {
                    this.mSupportDeviceInfoV2 = listener.hasFeature("device.DEVICE_INFO_V2");
                }
                Log.i(TAG, "DiscoveryListener.supportCheckFeature:" + supportCheckFeature
                            + ", supportDeviceInfoV2:" + this.mSupportDeviceInfoV2);
            } catch (RemoteException e) {

            }
        }

        /**
         * Unlinks first so the dead binder is no longer referenced by a death registration, then
         * posts the native unregister.
         */
        @Override
        public void binderDied() {
            Log.e(TAG, "DiscoveryListener.binderDied serviceId:" + this.mServiceId);
            unlinkToDeath();
            unregisterDiscoveryListener();
        }

        /**
         * Called when forwarding an event throws RemoteException; treats it like a death and tears
         * the registration down.
         */
        public void handleException(Exception e) {
            Log.e(TAG, "DiscoveryListener.handleException serviceId:" + this.mServiceId);
            Log.e(TAG, e.getMessage(), e);
            unlinkToDeath();
            unregisterDiscoveryListener();
        }

        /**
         * This overload does nothing; only the DeviceInfoV2 overloads forward to the client.
         */
        @Override
        public void onDeviceFound(@NonNull String serviceId, @NonNull DeviceInfo deviceInfo) {

        }

        /**
         * V2-capable listeners get the full DeviceInfoV2; others get the V1 DeviceInfo extracted
         * from it.
         */
        @Override
        public void onDeviceFound(@NonNull String serviceId, @NonNull DeviceInfoV2 deviceInfoV2) {
            Log.i(TAG, "DiscoveryListener.onDeviceFound serviceId:%s, info:%s",
                    serviceId, deviceInfoV2);
            try {
                if (this.mSupportDeviceInfoV2) {
                    mListener.onDeviceFoundV2(serviceId, deviceInfoV2);
                } else {
                    mListener.onDeviceFound(serviceId, deviceInfoV2.getDeviceInfo());
                }
            } catch (RemoteException e) {
                handleException(e);
            }
        }

        /**
         * No-op; change events are forwarded only from the DeviceInfoV2 overload.
         */
        @Override
        public void onDeviceInfoChanged(@NonNull String serviceId, int changeMask, @NonNull DeviceInfo deviceInfo) {

        }

        /**
         * changeMask is a bit mask; for V1 listeners the bit with value 0x200 is filtered out
         * before forwarding.
         */
        @Override
        public void onDeviceInfoChanged(@NonNull String serviceId, int changeMask, @NonNull DeviceInfoV2 deviceInfoV2) {
            Log.i(TAG, "DiscoveryListener.onDeviceInfoChanged serviceId:%s, changeMask:%s, info:%s",
                    serviceId, changeMask, deviceInfoV2);
            try {

                if (this.mSupportDeviceInfoV2) {
                    mListener.onDeviceInfoChangedV2(serviceId, changeMask, deviceInfoV2);
                } else {
                    // Listeners without V2 support are not told about bit 0x200
                    if (changeMask == 512) {
                        return;
                    } else {
                        // E.g. 0x201 becomes 0x001 and is delivered, while a mask of exactly 0x200
                        // (512) returned above and delivered nothing.
                        changeMask = changeMask & (~0x200);
                    }
                    mListener.onDeviceInfoChanged(serviceId, changeMask, deviceInfoV2.getDeviceInfo());
                }
            } catch (RemoteException e) {
                handleException(e);
            }
        }

        /**
         * No-op; losses are forwarded only from the DeviceInfoV2 overload.
         */
        @Override
        public void onDeviceLost(@NonNull String serviceId, @NonNull DeviceInfo deviceInfo) {

        }

        /**
         * Same V2/V1 split as onDeviceFound.
         */
        @Override
        public void onDeviceLost(@NonNull String serviceId, @NonNull DeviceInfoV2 deviceInfoV2) {
            Log.i(TAG, "DiscoveryListener.onDeviceLost serviceId:%s, info:%s",
                    serviceId, deviceInfoV2);
            try {

                if (this.mSupportDeviceInfoV2) {
                    mListener.onDeviceLostV2(serviceId, deviceInfoV2);
                } else {
                    mListener.onDeviceLost(serviceId, deviceInfoV2.getDeviceInfo());
                }
            } catch (RemoteException e) {
                handleException(e);
            }
        }

        /**
         * Forwarded the same way to every listener, with no dependence on the V2 flag.
         */
        @Override
        public void onDevicePositionChanged(@NonNull String serviceId, @NonNull String deviceId, @NonNull DevicePositionInfo positionInfo) {
            Log.d(TAG, "DiscoveryListener.onDevicePositionChanged serviceId:%s, device_id:%s, info:%s",
                    serviceId, deviceId, positionInfo);
            try {
                mListener.onDevicePositionChanged(serviceId, deviceId, positionInfo);
            } catch (RemoteException e) {
                handleException(e);
            }
        }

        /**
         * Forwarded unchanged; a RemoteException triggers the same teardown as a death.
         */
        @Override
        public void onReceiveData(@NonNull String serviceId,
                                  @NonNull String deviceId,
                                  @NonNull DiscoveryData discoveryData) {
            try {
                Log.i(TAG, "DiscoveryListener.onReceiveData serviceId:%s, deviceId:%s, "
                                + "discoveryData:%s",
                        serviceId, deviceId, discoveryData);
                mListener.onReceiveData(serviceId, deviceId, discoveryData);
            } catch (RemoteException e) {
                handleException(e);
            }
        }

        /**
         * Synchronized and guarded by the flag, so a death notification racing a failed forward
         * unlinks only once.
         */
        synchronized public void unlinkToDeath() {
            if (mLinkToDeath) {
                mListener.asBinder().unlinkToDeath(this, 0);
                mLinkToDeath = false;
            }
        }

        /**
         * Posted to BackgroundHandler so the native call does not run on the binder death thread
         * or inside the failing callback; the result is only logged.
         */
        public void unregisterDiscoveryListener() {
            Log.i(TAG, "DiscoveryListener.unregisterDiscoveryListener serviceId:%s", mServiceId);
            BackgroundHandler.getInstance().post(() ->
                    NetBusManagerNative.nativeUnregisterDiscoveryListener(
                            mUid, mServiceId, false, result -> {
                        Log.i(TAG, "DiscoveryListener.unregisterDiscoveryListener serviceId:%s, code:%s, message:%s",
                                mServiceId, result.getErrorCode(), result.getMessage());
                    }));
        }
    }

    /**
     * Adapts native payload events to a client IPayloadListener; instances built with linkToDeath
     * false are used only to identify the listener for unregistration.
     */
    public static class PayloadListenerImpl implements PayloadListener, IBinder.DeathRecipient {
        final int mUid;
        @NonNull
        final String mServiceId;
        @NonNull
        final IPayloadListener mListener;

        boolean mLinkToDeath;

        public PayloadListenerImpl(int uid,
                                   @NonNull String serviceId,
                                   @NonNull IPayloadListener listener,
                                   boolean linkToDeath) {
            this.mUid = uid;
            this.mServiceId  = serviceId;
            this.mListener = listener;
            // A RemoteException from linkToDeath is swallowed, leaving mLinkToDeath false, so this
            // wrapper then never reacts to the client's death.
            if (linkToDeath) {
                try {
                    listener.asBinder().linkToDeath(this, 0);
                    mLinkToDeath = true;
                } catch (RemoteException ignored) {
                }
            }
        }

        /**
         * A failed forward is treated like the client dying: unlink, then post a native
         * unregister.
         */
        public void handleException(Exception e) {
            Log.e(TAG, e.getMessage(), e);
            unlinkToDeath();
            unregisterPayloadListener();
        }

        @Override
        public void binderDied() {
            Log.e(TAG, "PayloadListener.binderDied serviceId:" + this.mServiceId);
            unlinkToDeath();
            unregisterPayloadListener();
        }

        /**
         * Payload bytes are logged only through encryptUserData; the client receives the original
         * array.
         */
        @Override
        public void onReceivePayload(@NonNull String connectionId, @NonNull byte[] data) {
            try {
                Log.i(TAG, "PayloadListener.onReceivePayload serviceId:%s, connectionId:%s, data:%s",
                        mServiceId, connectionId, PrivacyUtils.encryptUserData(data));
                mListener.onReceivePayload(connectionId, data);
            } catch (RemoteException e) {
                handleException(e);
            }
        }

        synchronized public void unlinkToDeath() {
            if (mLinkToDeath) {
                mListener.asBinder().unlinkToDeath(this, 0);
                mLinkToDeath = false;
            }
        }

        /**
         * Passes this wrapper to the native unregister, so the native side receives the same
         * object it was given at registration time.
         */
        synchronized public void unregisterPayloadListener() {
            Log.e(TAG, "PayloadListener.unregisterPayloadListener serviceId:" + this.mServiceId);
            BackgroundHandler.getInstance().post(() ->
                    NetBusManagerNative.nativeUnregisterPayloadListener(mUid, mServiceId, this, (result) -> {
                        Log.d(TAG, "PayloadListener.unregisterPayloadListener serviceId:%s, code:%s, message:%s",
                                mServiceId, result.getErrorCode(), result.getMessage());
                    }));
        }
    }

    /**
     * Adapts native server-side connection events to a client IServerConnectionListener; on client
     * death or a failed forward it unregisters the whole listener natively.
     */
    public static class ServerConnectionListenerImpl
            implements ServerConnectionListener, IBinder.DeathRecipient {
        final int mUid;
        @NonNull
        final String mServiceId;
        @NonNull
        final IServerConnectionListener mListener;

        boolean mLinkToDeath;
        String mConnectionId;

        public ServerConnectionListenerImpl(int uid,
                                            @NonNull String serviceId,
                                            @NonNull IServerConnectionListener listener,
                                            boolean linkToDeath) {
            this.mUid = uid;
            this.mServiceId = serviceId;
            this.mListener = listener;
            if (linkToDeath) {
                try {
                    listener.asBinder().linkToDeath(this, 0);
                    mLinkToDeath = true;
                } catch (RemoteException ignored) {
                }
            }
        }

        /**
         * clear() unregisters the whole listener rather than disconnecting a single connection.
         */
        public void handleException(Exception e) {
            Log.e(TAG, e.getMessage(), e);
            unlinkToDeath();
            clear();
        }

        @Override
        public void binderDied() {
            Log.e(TAG, "ServerConnectionListener.binderDied serviceId:" + this.mServiceId);
            unlinkToDeath();
            clear();
        }

        @Override
        public void onConfirmRequired(@NonNull String deviceId,
                                      @NonNull String serviceId,
                                      @NonNull ConnectionInfo connectionInfo) {
            try {
                Log.i(TAG,
                        "ServerConnectionListener.onConfirmRequired deviceId:%s, serviceId:%s, info:%s",
                        deviceId, serviceId, connectionInfo);
                mListener.onConfirmRequired(deviceId, serviceId, connectionInfo);
            } catch (RemoteException e) {
                handleException(e);
            }
        }

        @Override
        public void onConnected(@NonNull String deviceId,
                                @NonNull String serviceId,
                                @NonNull ConnectionInfo connectionInfo) {
            try {
                Log.i(TAG,
                        "ServerConnectionListener.onConnected deviceId:%s, serviceId:%s, info:%s",
                        deviceId, serviceId, connectionInfo);
                // Recorded before forwarding, so the id is already stored if the forward to the
                // client fails.
                mConnectionId = connectionInfo.getConnectionId();
                mListener.onConnected(deviceId, serviceId, connectionInfo);
            } catch (RemoteException e) {
                handleException(e);
            }
        }

        @Override
        public void onConnectFailed(@NonNull String deviceId, @NonNull String serviceId, @NonNull String connectionId, int errorCode,
                @Nullable ConnectionUserInfo connectionUserInfo) {
            try {
                Log.i(TAG,
                        "ClientConnectionListener.onConnectFailed deviceId:%s, serviceId:%s, "
                                + "connectionId:%s, errorCode:%s, userInfo:%s",
                        deviceId, serviceId, connectionId, errorCode, connectionUserInfo);
                mListener.onConnectFailed(deviceId, serviceId, connectionId, errorCode,
                        connectionUserInfo);
            } catch (RemoteException e) {
                handleException(e);
            }
        }

        @Override
        public void onDisconnected(@NonNull String deviceId,
                                   @NonNull String serviceId,
                                   @NonNull DisconnectionInfo disconnectionInfo) {
            try {
                Log.i(TAG,
                        "ServerConnectionListener.onDisconnected deviceId:%s, serviceId:%s, info:%s",
                        deviceId, serviceId, disconnectionInfo);
                mListener.onDisconnected(deviceId, serviceId, disconnectionInfo);
            } catch (RemoteException e) {
                handleException(e);
            }
        }

        public synchronized void unlinkToDeath() {
            if (mLinkToDeath) {
                mListener.asBinder().unlinkToDeath(this, 0);
                mLinkToDeath = false;
            }
        }

        @Override
        public void onServerStatusChanged(@NonNull String serviceId, int status, int reason) {
            try {
                Log.i(TAG,
                        "ServerConnectionListener.onServerStatusChanged serviceId:%s, mediumType:%s, status:%s",
                        serviceId, status, reason);
                mListener.onServerStatusChanged(serviceId, status, reason);
            } catch (RemoteException e) {
                handleException(e);
            }
        }

        /**
         * Posted to BackgroundHandler with this wrapper as the listener identity; the native
         * result is only logged.
         */
        public void unregisterConnectionListener() {
            Log.e(TAG,
                    "ServerConnectionListener.unregisterConnectionListener serviceId:" + this.mServiceId);
            BackgroundHandler.getInstance().post(() ->
                    NetBusManagerNative.nativeUnregisterConnectionListener(mUid, mServiceId, this, (result) -> Log.d(TAG,
                            "ServerConnectionListener.unregisterConnectionListener serviceId:%s, code:%s, message:%s",
                            mServiceId, result.getErrorCode(), result.getMessage())));
        }

        /**
         * For the server side, clearing means unregistering the listener; mConnectionId is not
         * consulted here.
         */
        synchronized public void clear() {
            unregisterConnectionListener();
        }
    }

    /**
     * Adapts native client-side connection events to a client IClientConnectionListener; if the
     * client dies, the connection it holds open is disconnected natively.
     */
    public static class ClientConnectionListenerImpl
        implements ClientConnectionListener, IBinder.DeathRecipient {
        final int mUid;
        @NonNull
        final String mServiceId;
        @NonNull
        final IClientConnectionListener mListener;

        boolean mLinkToDeath;
        /**
         * Id of the currently open connection: set on onConnected and cleared on onDisconnected;
         * null means there is nothing to disconnect.
         */
        String mConnectionId;

        public ClientConnectionListenerImpl(int uid,
                                            @NonNull String serviceId,
                                            @NonNull IClientConnectionListener listener,
                                            boolean linkToDeath) {
            this.mUid  = uid;
            this.mServiceId = serviceId;
            this.mListener = listener;
            if (linkToDeath) {
                try {
                    listener.asBinder().linkToDeath(this, 0);
                    mLinkToDeath = true;
                } catch (RemoteException ignored) {
                }
            }

        }

        public void handleException(Exception e) {
            Log.e(TAG, e.getMessage(), e);
            unlinkToDeath();
            clear();
        }

        /**
         * Posts the native disconnect for this wrapper's uid on BackgroundHandler; the result is
         * only logged.
         */
        public void disconnect(String connectionId) {
            Log.i(TAG,
                    "ClientConnectionListener.disconnect serviceId:%s, connectionId:%s",
                    mServiceId, connectionId);
            BackgroundHandler.getInstance().post(() ->
                    NetBusManagerNative.nativeDisconnect(mUid, connectionId, (result) -> Log.d(TAG,
                            "ClientConnectionListener.disconnect serviceId:%s, connectionId:%s, code:%s, message:%s",
                            mServiceId, connectionId, result.getErrorCode(), result.getMessage())));
        }

        /**
         * Nulling the id after posting makes repeated clear() calls, such as a failed forward
         * followed by binderDied, disconnect only once.
         */
        synchronized public void clear() {
            if (mConnectionId != null) {
                disconnect(mConnectionId);
                mConnectionId = null;
            }
        }

        @Override
        public void binderDied() {
            Log.e(TAG, "ClientConnectionListener.binderDied serviceId:" + this.mServiceId);
            unlinkToDeath();
            clear();
        }

        @Override
        public void onConfirmRequired(@NonNull String deviceId,
                                      @NonNull String serviceId,
                                      @NonNull ConnectionInfo connectionInfo) {
            try {
                Log.i(TAG, "ClientConnectionListener.onConfirmRequired deviceId:%s, "
                                + "serviceId:%s, info:%s",
                        deviceId, serviceId, connectionInfo);
                mListener.onConfirmRequired(deviceId, serviceId, connectionInfo);
            } catch (RemoteException e) {
                handleException(e);
            }
        }

        @Override
        public void onConnected(@NonNull String deviceId,
                                @NonNull String serviceId,
                                @NonNull ConnectionInfo connectionInfo) {
            try {
                Log.i(TAG,
                        "ClientConnectionListener.onConnected deviceId:%s, serviceId:%s, info:%s",
                        deviceId, serviceId, connectionInfo);
                // Stored before forwarding: if onConnected to the client then throws,
                // handleException → clear() disconnects the connection just made.
                mConnectionId = connectionInfo.getConnectionId();
                mListener.onConnected(deviceId, serviceId, connectionInfo);
            } catch (RemoteException e) {
                handleException(e);
            }
        }

        @Override
        public void onConnectFailed(@NonNull String deviceId, @NonNull String serviceId, @NonNull String connectionId, int errorCode,
                @Nullable ConnectionUserInfo connectionUserInfo) {
            try {
                Log.i(TAG,
                        "ClientConnectionListener.onConnectFailed deviceId:%s, serviceId:%s, "
                                + "connectionId:%s, errorCode:%s, userInfo:%s",
                        deviceId, serviceId, connectionId, errorCode, connectionUserInfo);
                mListener.onConnectFailed(deviceId, serviceId, connectionId, errorCode,
                        connectionUserInfo);
            } catch (RemoteException e) {
                handleException(e);
            }
        }

        @Override
        public void onDisconnected(@NonNull String deviceId,
                                   @NonNull String serviceId,
                                   @NonNull DisconnectionInfo disconnectionInfo) {
            try {
                Log.i(TAG,
                        "ClientConnectionListener.onDisconnected deviceId:%s, serviceId:%s, info:%s",
                        deviceId, serviceId, disconnectionInfo);
                // Cleared before forwarding, so a failed forward does not try to disconnect a
                // connection that is already gone.
                mConnectionId = null;
                mListener.onDisconnected(deviceId, serviceId, disconnectionInfo);
            } catch (RemoteException e) {
                handleException(e);
            }
        }

        public synchronized void unlinkToDeath() {
            if (mLinkToDeath) {
                mListener.asBinder().unlinkToDeath(this, 0);
                mLinkToDeath = false;
            }
        }
    }

    /**
     * Owns one AdvertisingToken per client binder token; every access to mTokens is synchronized
     * on the controller, and a token whose record becomes empty is destroyed and removed.
     */
    public static class AdvertisingTokenController
            implements NetBusService.ITokenDiedCallback {
        /**
         * Keys are the client token binders; values hold that token's death link and advertising
         * record.
         */
        private final Map<IBinder,AdvertisingToken> mTokens;

        /**
         * Death recipient for one client token, recording serviceId → set of packed (medium, data
         * type) keys, so that advertising still running when the token dies can be stopped
         * natively under the original uid.
         */
        public static class AdvertisingToken implements IBinder.DeathRecipient {
            /**
             * The serviceId argument is ignored; it exists so this method fits computeIfAbsent's
             * mapping function.
             */
            static Set createServiceSet(String serviceId) {
                return NetBusService.AdvertisingTokenController.AdvertisingToken.newServiceSet(
                        serviceId);
            }

            private static Set newServiceSet(String _dummy_) {
                return new HashSet<Long>();
            }

            private final IBinder mToken;
            private final int mUid;
            /**
             * An entry is removed once its key set becomes empty, so isEmpty() means nothing is
             * left to stop.
             */
            private final Map<String, Set<Long>> mServices;
            private final NetBusService.ITokenDiedCallback mTokenDiedCallback;
            private boolean mLinkToDeath;

            /**
             * If linkToDeath throws, the token is still stored but binderDied is never called for
             * it.
             */
            public AdvertisingToken(int uid, @NonNull IBinder token, @NonNull NetBusService.ITokenDiedCallback tokenDiedCallback) {
                Objects.requireNonNull(token);
                Objects.requireNonNull(tokenDiedCallback);
                Log.d(TAG, "AdvertisingToken token:%s", token);
                mToken = token;
                mUid = uid;
                mTokenDiedCallback = tokenDiedCallback;
                mServices = new HashMap();
                mLinkToDeath = false;
                try {
                    token.linkToDeath(this, 0);
                    mLinkToDeath = true;
                } catch (RemoteException ignored) {

                }
            }

            /**
             * Unlinks, posts a native stop for every recorded key, then asks the controller to
             * forget this token.
             */
            @Override
            public void binderDied() {
                Log.e(TAG, String.format("AdvertisingToken.binderDied token:%s", mToken));
                unlinkToDeath();
                stopAdvertising();
                mTokenDiedCallback.onTokenDied(mToken);
            }

            /**
             * The int cast keeps the low 32 bits, which is where getKey put the data type.
             */
            private int getDataType(long key) {
                return (int)(key & 0xffffffff);
            }

            /**
             * Shifting right by 32 bits brings the medium type back down before the int cast.
             */
            private int getMediumType(long key) {
                return (int)((key >> 32) & 0xffffffff);
            }

            // Medium type in the high 32 bits, data type in the low 32 bits
            private long getKey(int mediumType, int dataType) {
                // E.g. medium 2 and data type 1 pack to 0x0000000200000001; this round-trips
                // through getMediumType and getDataType for a non-negative data type.
                return (((long)mediumType) << 32) | dataType;
            }

            /**
             * Rebuilds StopAdvertisingOptions per recorded key and posts each native stop
             * separately; mServices itself is left as it is, and the controller drops the whole
             * token afterwards.
             */
            private synchronized void stopAdvertising() {
                Log.i(TAG, "AdvertisingToken.stopAdvertising token:%s, serviceIds.size:%s",
                        mToken, mServices.size());
                mServices.forEach((id, set) -> {
                    String serviceId = id;
                    set.forEach((key) -> {
                        int mediumType = getMediumType(key);
                        int dataType = getDataType(key);

                        StopAdvertisingOptions.Builder builder =
                                new StopAdvertisingOptions.Builder();
                        builder.setMediumType(mediumType);
                        // Turns the stored int back into the enum that the options builder
                        // expects.
                        builder.setDataType(
                                AdvertisingOptions.AdvertisingDataType.valueOf(dataType));

                        // Posted to BackgroundHandler so the native calls run off the binder death
                        // thread; each result is only logged.
                        BackgroundHandler.getInstance().post(() ->
                                NetBusManagerNative.nativeStopAdvertising(mUid, serviceId, builder.build(), (result) -> Log.i(
                                        TAG,
                                        "AdvertisingToken.stopAdvertising token:%s, mUid=%s, serviceId:%s, mediumType:%s, "
                                                + "dataType:%s, code:%s, message:%s",
                                        mToken, mUid, serviceId, mediumType, dataType,
                                        result.getErrorCode(), result.getMessage())));
                    });

                });
            }

            private synchronized void unlinkToDeath() {
                if (mLinkToDeath) {
                    mToken.unlinkToDeath(this, 0);
                    mLinkToDeath = false;
                }
            }

            /**
             * Checked by the controller after a stop to decide whether to discard the token.
             */
            public synchronized boolean isEmpty() {
                return mServices.isEmpty();
            }


            /**
             * Unlinks from death and forgets every record without calling the native layer; used
             * only after the record is already empty.
             */
            public synchronized void destroy() {
                Log.d(TAG, "AdvertisingToken.destroy token:%s", mToken);
                unlinkToDeath();
                mServices.clear();
            }

            /**
             * MediumType.unmergeType splits the merged value; each returned medium is stored as
             * its own key with the same data type, creating the service's set on first use.
             */
            public synchronized void startAdvertising(@NonNull String serviceId, int mediumTypes, int dataType) {
                Objects.requireNonNull(serviceId);
                Log.d(TAG,
                        "AdvertisingToken.startAdvertising token:%s, mUid=%s, serviceId:%s, mediumTypes:%s, dataType:%s",
                        mToken, mUid, serviceId, mediumTypes, dataType);
                int[] types = MediumType.unmergeType(mediumTypes);
                for (int mediumType: types) {
                    mServices
                            .computeIfAbsent(serviceId, AdvertisingToken::createServiceSet)
                            .add(getKey(mediumType, dataType));
                }
            }

            /**
             * An unknown serviceId returns early; otherwise each medium from
             * MediumType.unmergeType is removed for this data type, and an emptied set drops the
             * serviceId.
             */
            public synchronized void stopAdvertising(@NonNull String serviceId, int mediumTypes, int dataType) {
                Objects.requireNonNull(serviceId);
                Log.d(TAG,
                        "AdvertisingToken.stopAdvertising token:%s, serviceId:%s, mediumTypes:%s, dataType:%s",
                        mToken, serviceId, mediumTypes, dataType);
                Set<Long> keySet = mServices.get(serviceId);
                if (keySet == null) {
                    Log.d(TAG,
                            "AdvertisingToken.stopAdvertising finish, token:%s, serviceId:%s not exist",
                            mToken, serviceId);
                    return;
                }

                int[] types = MediumType.unmergeType(mediumTypes);
                for (int mediumType: types) {
                    keySet.remove(getKey(mediumType, dataType));
                }
                if (keySet.isEmpty()) {
                    mServices.remove(serviceId);
                }
            }
        }

        /**
         * Private, so only the enclosing service's stub creates controllers.
         */
        private AdvertisingTokenController() {
            mTokens = new HashMap();
        }

        /**
         * Called from a token's binderDied after its advertising stops have been posted; removes
         * the entry without calling destroy.
         */
        @Override
        public synchronized void onTokenDied(IBinder token) {
            mTokens.remove(token);
        }

        /**
         * The first successful start for a token creates and death-links its AdvertisingToken;
         * later starts on the same token reuse it.
         */
        public synchronized void startAdvertising(@NonNull IBinder token, int uid, @NonNull String serviceId, int mediumTypes, int dataType) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(serviceId);
            AdvertisingToken tk = mTokens.get(token);
            if (tk == null) {
                tk = new AdvertisingToken(uid, token, this);
                mTokens.put(token, tk);
            }
            tk.startAdvertising(serviceId, mediumTypes, dataType);
        }

        /**
         * Stops for a token that was never recorded, or that already died, are ignored; an emptied
         * token is destroyed and removed so its death link is released.
         */
        public synchronized void stopAdvertising(@NonNull IBinder token, @NonNull String serviceId, int mediumTypes, int dataType) {
            Objects.requireNonNull(token);
            Objects.requireNonNull(serviceId);
            AdvertisingToken tk = mTokens.get(token);
            if (tk == null) {
                return;
            }
            tk.stopAdvertising(serviceId, mediumTypes, dataType);
            if (tk.isEmpty()) {
                tk.destroy();
                mTokens.remove(token);
            }
        }
    }

    /**
     * Tracks tokens whose service registration succeeded; when a token dies, only its entry here
     * is removed.
     */
    public static class ServiceTokenController
            implements NetBusService.ITokenDiedCallback {
        /**
         * Death recipient for one client token; mUid is kept for the death log.
         */
        public static class ServiceToken implements IBinder.DeathRecipient {
            private final IBinder mToken;
            private final int mUid;
            private boolean mLinkToDeath;
            private final NetBusService.ITokenDiedCallback mTokenDiedCallback;

            public ServiceToken(@NonNull IBinder token, int uid, @NonNull NetBusService.ITokenDiedCallback tokenDiedCallback) {
                Objects.requireNonNull(token);
                Objects.requireNonNull(tokenDiedCallback);
                Log.d(TAG, "ServiceIdToken token:%s", token);
                mToken = token;
                mUid = uid;
                mLinkToDeath = false;
                mTokenDiedCallback = tokenDiedCallback;
                try {
                    token.linkToDeath(this, 0);
                    mLinkToDeath = true;
                } catch (RemoteException ignored) {

                }
            }
            /**
             * Unlinks only if linking succeeded, then reports the death so the controller drops
             * this entry.
             */
            @Override
            public void binderDied() {
                if (mLinkToDeath) {
                    mToken.unlinkToDeath(this, 0);
                    mLinkToDeath = false;
                }
                Log.e(TAG, "ServiceIdToken.binderDied UID=" + mUid);
                mTokenDiedCallback.onTokenDied(mToken);
            }
        }

        /**
         * One entry per token binder; guarded by the controller's synchronized methods.
         */
        private final Map<IBinder,ServiceToken> mTokens;

        private ServiceTokenController() {
            mTokens = new HashMap();
        }

        @Override
        public synchronized void onTokenDied(IBinder token) {
            mTokens.remove(token);
        }

        /**
         * Idempotent per token: a repeated registration on the same token keeps the first
         * ServiceToken and its uid.
         */
        public synchronized void addServiceToken(@NonNull IBinder token, int uid) {
            Objects.requireNonNull(token);
            ServiceToken tk = mTokens.get(token);
            if (tk == null) {
                tk = new ServiceToken(token, uid, this);
                mTokens.put(token, tk);
            }
        }
    }
}
