/*
 * An Android bound service that answers device-discovery queries over the IDeviceService binder
 * interface. Each stub method checks its arguments, sometimes checks the caller's package or
 * permission, calls a DeviceManagerNative function and replies through the caller's
 * ResultReceiver. Every reply has one shape: the result's error code is the result code, and a
 * Bundle holds "result" on success or "message" on failure. The non-V2 methods reduce DeviceInfoV2
 * data to DeviceInfo before replying, while the V2 methods send it unchanged. mContext is assigned
 * in onCreate and is read by the permission and package checks, so those checks rely on onCreate
 * having run first.
 */
package com.xiaomi.continuity.netbus.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.DeviceFilter;
import com.xiaomi.continuity.netbus.DeviceInfo;
import com.xiaomi.continuity.netbus.DeviceInfoV2;
import com.xiaomi.continuity.netbus.DeviceManagerNative;
import com.xiaomi.continuity.netbus.IDeviceService;
import com.xiaomi.continuity.netbus.Result;
import com.xiaomi.continuity.netbus.appinfo.PackageUtil;
import com.xiaomi.continuity.netbus.appinfo.PermissionAuth;
import com.xiaomi.continuity.netbus.appinfo.PermissionUtil;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.PermissionChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class DeviceService extends Service {
    public static final String TAG = "NetBusDeviceService";
    /**
     * Application context, null until onCreate assigns it; only the permission and package checks
     * in the stub read it.
     */
    public Context mContext = null;

    /**
     * Binder stub handed out by onBind. Calls run on binder threads, where Binder.getCallingUid()
     * identifies the remote caller; most native queries receive that uid.
     */
    private final IDeviceService mService =
        new IDeviceService.Stub() {
            @Override
            public void getAllDeviceList(@NonNull ResultReceiver result) {
                Log.d(TAG, "getAllDeviceList()");
                Objects.requireNonNull(result);
                Result<List<DeviceInfoV2>> response =
                    DeviceManagerNative.nativeGetAllDeviceList(Binder.getCallingUid());
                // Legacy variant: the native V2 list is mapped to DeviceInfo objects first, and
                // isList true makes handleResult store it as a parcelable array list.
                handleResult(ConvertToDeviceInfos(response), true, result);
            }

            @Override
            public void getAllDeviceListV2(@NonNull ResultReceiver result) {
                Log.d(TAG, "getAllDeviceListV2()");
                Objects.requireNonNull(result);
                Result<List<DeviceInfoV2>> response =
                    DeviceManagerNative.nativeGetAllDeviceList(Binder.getCallingUid());
                // Same native query as getAllDeviceList, but the V2 records are sent without
                // conversion.
                handleResult(response, true, result);
            }

            @Override
            public void getServiceList(@NonNull String deviceId, @NonNull ResultReceiver result) {
                Objects.requireNonNull(deviceId);
                Objects.requireNonNull(result);
                // This method builds its own Bundle instead of using handleResult, because the
                // payload is a String array rather than Parcelables.
                Result<String[]> response =
                    DeviceManagerNative.nativeGetServiceList(Binder.getCallingUid(), deviceId);
                // The length is logged as -1 when the native data is null, so a null array can be
                // told apart from an empty one in the log.
                Log.d(TAG, "getServiceList deviceId:%s, length=%s, code:%s, message:%s",
                          deviceId, (response.getData() != null ? response.getData().length : -1),
                          response.getErrorCode(), response.getMessage());
                Bundle data = new Bundle();
                // On success a null array still yields an empty "result" list, so a successful
                // reply always carries the key; on failure only "message" is set.
                if (response.isSuccess()) {
                    String[] list = response.getData();
                    if (list != null) {
                        ArrayList<String> serviceList = new ArrayList<>(Arrays.asList(list));
                        data.putStringArrayList("result", serviceList);
                    } else {
                        // set empty list
                        data.putStringArrayList("result", new ArrayList<>());
                    }
                } else {
                    data.putString("message", response.getMessage());
                }
                // The native error code is the receiver's result code in both branches.
                result.send(response.getErrorCode(), data);
            }

            @Override
            public void getLocalDeviceInfo(@NonNull ResultReceiver result) {
                Log.d(TAG, "getLocalDeviceInfo()");
                Objects.requireNonNull(result);
                // The local-device lookup takes no caller uid, unlike the other native queries
                // here.
                Result<DeviceInfoV2> response = DeviceManagerNative.nativeGetLocalDeviceInfo();
                handleResult(ConvertToDeviceInfo(response), false, result);
            }

            @Override
            public void getLocalDeviceInfoV2(@NonNull ResultReceiver result) {
                Log.d(TAG, "getLocalDeviceInfoV2()");
                Objects.requireNonNull(result);
                Result<DeviceInfoV2> response = DeviceManagerNative.nativeGetLocalDeviceInfo();
                handleResult(response, false, result);
            }

            @Override
            public void getDeviceInfo(@NonNull String deviceId, @NonNull ResultReceiver result) {
                Log.d(TAG, "getDeviceInfo()");
                Objects.requireNonNull(deviceId);
                Objects.requireNonNull(result);
                Result<DeviceInfoV2> response =
                    DeviceManagerNative.nativeGetDeviceInfo(Binder.getCallingUid(), deviceId);
                handleResult(ConvertToDeviceInfo(response), false, result);
            }

            @Override
            public void getDeviceInfoV2(@NonNull String deviceId, @NonNull ResultReceiver result) {
                Log.d(TAG, "getDeviceInfo()");
                Objects.requireNonNull(deviceId);
                Objects.requireNonNull(result);
                Result<DeviceInfoV2> response =
                    DeviceManagerNative.nativeGetDeviceInfo(Binder.getCallingUid(), deviceId);
                handleResult(response, false, result);
            }

            @Override
            public void getDeviceList(@NonNull String serviceId,
                                      @Nullable DeviceFilter deviceFilter,
                                      @NonNull ResultReceiver result) {
                Log.d(TAG, "getDeviceList() serviceId:" + serviceId + ", deviceFilter:" +
                          deviceFilter);
                Objects.requireNonNull(serviceId);
                Objects.requireNonNull(result);
                // The caller must pass PermissionChecker for the internal bind permission with
                // this serviceId. Any nonzero return counts as denial and is answered with code -1
                // and a message, without calling the native layer.
                if (PermissionChecker.checkPermissions(mContext,
                                                   null,
                                                   "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL",
                                                   serviceId) != 0) {
                    Log.e(TAG, "Do not have permission to get device list.");
                    handleResult(new Result<>(-1, "Do not have permission to get device list."), false, result);
                    return;
                }
                Result<List<DeviceInfoV2>> response =
                    DeviceManagerNative.nativeGetDeviceList(Binder.getCallingUid(), serviceId, deviceFilter);
                handleResult(ConvertToDeviceInfos(response), true, result);
            }

            @Override
            public void getDeviceListV2(@NonNull String serviceId,
                                        @NonNull DeviceFilter deviceFilter,
                                        @NonNull ResultReceiver result) {
                Log.d(TAG, "getDeviceListV2() serviceId:" + serviceId + ", deviceFilter:" +
                          deviceFilter);
                Objects.requireNonNull(serviceId);
                Objects.requireNonNull(result);
                // Same permission gate as getDeviceList; the filter is declared non-null but is
                // not null-checked before being forwarded.
                if (PermissionChecker.checkPermissions(mContext,
                                                   null,
                                                   "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL",
                                                   serviceId) != 0) {
                    Log.e(TAG, "Do not have permission to get device list.");
                    handleResult(new Result<>(-1, "Do not have permission to get device list."), false, result);
                    return;
                }
                Result<List<DeviceInfoV2>> response =
                    DeviceManagerNative.nativeGetDeviceList(Binder.getCallingUid(), serviceId, deviceFilter);
                handleResult(response, true, result);
            }

            @Override
            public void getDeviceLinkAddress(@NonNull String deviceId, int callingUid, @NonNull String pkg, @NonNull ResultReceiver resultReceiver) {
                Log.d(TAG, "getDeviceLinkAddress()");
                Objects.requireNonNull(pkg, "pkg need not be null");
                Objects.requireNonNull(resultReceiver, "resultReceiver need not be null");

                // Resolves the calling package from the binder uid and the supplied pkg. A null
                // result is answered with code 1030000 and the message "pkg is null", and nothing
                // further runs.
                String callingPkg = PackageUtil.getCallingPackage(mContext, Binder.getCallingUid(), pkg);
                if (callingPkg == null) {
                    Log.e(TAG, "invalid package name");
                    reportErrorCallback("pkg is null", 1030000, resultReceiver);
                    return;
                }

                // Verifies permission for the binder uid and pkg with argument 8. A nonzero
                // permission code is sent back as the result code, with the permission prompt as
                // the message.
                Optional<PermissionAuth> permissionAuth = PermissionUtil.verifyPermission(
                    mContext, Binder.getCallingUid(), pkg, 8);
                if (permissionAuth.get().getPermissionCode() != 0) {
                    Log.e(TAG, "getDeviceLinkAddress permission error : "
                        + permissionAuth.get().getPermissionPrompt());
                    reportErrorCallback(permissionAuth.get().getPermissionPrompt(),
                            permissionAuth.get().getPermissionCode(),
                            resultReceiver);
                    return;
                }

                // The native call receives both the binder caller's uid and the callingUid
                // argument.
                Result<?> response = DeviceManagerNative.nativeGetDeviceLinkAddress(Binder.getCallingUid(), deviceId, callingUid);
                handleResult(response, false, resultReceiver);
            }

            @Override
            public void getDeviceQosInfo(@NonNull String deviceId, int callingUid, @NonNull String pkg, @NonNull ResultReceiver resultReceiver) {
                Objects.requireNonNull(pkg, "pkg need not be null");
                Objects.requireNonNull(resultReceiver, "resultReceiver need not be null");

                // Same package check as getDeviceLinkAddress, with the same 1030000 reply on a
                // null package.
                String callingPkg = PackageUtil.getCallingPackage(mContext, Binder.getCallingUid(), pkg);
                if (callingPkg == null) {
                    Log.e(TAG, "invalid package name");
                    reportErrorCallback("pkg is null", 1030000, resultReceiver);
                    return;
                }

                // Same gate as the link-address query, with argument 10.
                Optional<PermissionAuth> permissionAuth = PermissionUtil.verifyPermission(mContext,
                    Binder.getCallingUid(), pkg, 10);
                if (permissionAuth.get().getPermissionCode() != 0) {
                    Log.e(TAG, "getDeviceQosInfo permission error : "
                        + permissionAuth.get().getPermissionPrompt());
                    reportErrorCallback(permissionAuth.get().getPermissionPrompt(),
                            permissionAuth.get().getPermissionCode(),
                            resultReceiver);
                    return;
                }

                Result<?> response = DeviceManagerNative.nativeGetDeviceQosInfo(Binder.getCallingUid(), deviceId, callingUid);
                handleResult(response, false, resultReceiver);
            }

            @Override
            public void getDeviceLinkAddressList(@NonNull String deviceId, @NonNull String pkg, @NonNull ResultReceiver resultReceiver) {
                Log.d(TAG, "getDeviceLinkAddressList()");
                Objects.requireNonNull(pkg, "pkg need not be null");
                Objects.requireNonNull(resultReceiver, "resultReceiver need not be null");

                String callingPkg = PackageUtil.getCallingPackage(mContext, Binder.getCallingUid(), pkg);
                if (callingPkg == null) {
                    Log.e(TAG, "invalid package name");
                    reportErrorCallback("pkg is null", 1030000, resultReceiver);
                    return;
                }

                // Unlike the other address queries, this permission check passes the fixed uid
                // 2097151 instead of Binder.getCallingUid(), while the native call still uses the
                // binder uid.
                Optional<PermissionAuth> permissionAuth = PermissionUtil.verifyPermission(mContext,
                    2097151, pkg, 8);
                if (permissionAuth.get().getPermissionCode() != 0) {
                    Log.e(TAG, "getDeviceLinkAddressList permission error : "
                        + permissionAuth.get().getPermissionPrompt());
                    reportErrorCallback(permissionAuth.get().getPermissionPrompt(),
                            permissionAuth.get().getPermissionCode(),
                            resultReceiver);
                    return;
                }

                Result<?> response = DeviceManagerNative.nativeGetDeviceLinkAddressList(Binder.getCallingUid(), deviceId);
                // Replied as a list, so the native payload goes under "result" as a parcelable
                // array list.
                handleResult(response, true, resultReceiver);
            }

            @Override
            public void getLocalDeviceLinkAddress(int callingUid, @NonNull String pkg, @NonNull ResultReceiver resultReceiver) throws RemoteException {
                Log.d(TAG, "getLocalDeviceLinkAddress()");
                Objects.requireNonNull(pkg, "pkg need not be null");
                Objects.requireNonNull(resultReceiver, "resultReceiver need not be null");

                String callingPkg = PackageUtil.getCallingPackage(mContext, Binder.getCallingUid(), pkg);
                if (callingPkg == null) {
                    Log.e(TAG, "invalid package name");
                    reportErrorCallback("pkg is null", 1030000, resultReceiver);
                    return;
                }

                // Same gate pattern, with argument 9.
                Optional<PermissionAuth> permissionAuth = PermissionUtil.verifyPermission(mContext,
                    Binder.getCallingUid(), pkg, 9);
                if (permissionAuth.get().getPermissionCode() != 0) {
                    Log.e(TAG, "getLocalDeviceLinkAddress permission error : "
                        + permissionAuth.get().getPermissionPrompt());
                    reportErrorCallback(permissionAuth.get().getPermissionPrompt(),
                            permissionAuth.get().getPermissionCode(),
                            resultReceiver);
                    return;
                }

                // The binder uid and the callingUid argument both go to the native query, as in
                // getDeviceLinkAddress.
                Result<?> response = DeviceManagerNative.nativeGetLocalDeviceLinkAddress(Binder.getCallingUid(), callingUid);
                handleResult(response, false, resultReceiver);
            }

            @Override
            public void getDevicePositionInfo(@NonNull String deviceId, int continuityVersion, @NonNull ResultReceiver resultReceiver) {
                Log.d(TAG, "getDevicePositionInfo()");
                Objects.requireNonNull(deviceId);
                Objects.requireNonNull(resultReceiver);
                // This path has no package or permission check; continuityVersion is passed
                // through unchanged.
                Result<?> response = DeviceManagerNative.nativeGetDevicePositionInfo(Binder.getCallingUid(), deviceId, continuityVersion);
                handleResult(response, false, resultReceiver);
            }
        };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        // Every binding client receives the same stub instance.
        return (IBinder) mService;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        super.onCreate();
        mContext = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    /**
     * Keeps the error code and message and replaces the V2 payload with its embedded DeviceInfo; a
     * null payload stays null.
     */
    private Result<DeviceInfo> ConvertToDeviceInfo(Result<DeviceInfoV2> result) {
        DeviceInfoV2 deviceInfoV2 = result.getData();
        return new Result<>(result.getErrorCode(),
                            result.getMessage(),
                            (deviceInfoV2 != null ? deviceInfoV2.getDeviceInfo() : null));
    }

    /**
     * Maps each V2 entry through DeviceInfoMapper and keeps the code and message. A null list
     * stays null, and an empty list gives an empty list.
     */
    private Result<List<DeviceInfo>> ConvertToDeviceInfos(Result<List<DeviceInfoV2>> result) {
        List<DeviceInfoV2> deviceInfosV2 = result.getData();
        return new Result<>(result.getErrorCode(),
                            result.getMessage(),
                            (deviceInfosV2 != null ? deviceInfosV2.stream().map(new DeviceInfoMapper()).collect(Collectors.toList()) : null));
    }

    /**
     * Sends a Bundle that holds only "message". If the receiver is null, the error is only logged
     * and nothing is sent.
     */
    private void reportErrorCallback(String errMsg, int errCode, ResultReceiver resultCallback) {
        Log.d(TAG, "errCode : " + errCode + ", errMsg : " + errMsg);
        if (resultCallback != null) {
            Bundle data = new Bundle();
            data.putString("message", errMsg);
            resultCallback.send(errCode, data);
            Log.d(TAG, "reportErrorCallback notify");
        }
    }

    /**
     * Common reply path: isSuccess decides whether the payload goes under "result" or the message
     * goes under "message". For example, a failure with code 5 and message "x" sends result code 5
     * and a Bundle containing only message "x". When isList is true the payload must be an
     * ArrayList of Parcelables at runtime; otherwise it must be a Parcelable.
     */
    private void handleResult(@NonNull Result<?> result, boolean isList, @NonNull ResultReceiver result_Receiver) {
        Objects.requireNonNull(result);
        Objects.requireNonNull(result_Receiver);
        // Stack frame 1 is the method that called handleResult, so the log names the stub method
        // that produced this reply.
        String methodName = new Throwable().getStackTrace()[1].getMethodName();
        Log.d(TAG, "%s result code:%s, message:%s", methodName, result.getErrorCode(), result.getMessage());
        Bundle data = new Bundle();
        if (result.isSuccess()) {
            if (isList) {
                // On success a null list payload is stored under "result" as null rather than
                // omitted.
                data.putParcelableArrayList("result", (ArrayList<? extends Parcelable>) result.getData());
            } else {
                data.putParcelable("result", (Parcelable) result.getData());
            }
        } else {
            data.putString("message", result.getMessage());
        }
        result_Receiver.send(result.getErrorCode(), data);
    }
}
