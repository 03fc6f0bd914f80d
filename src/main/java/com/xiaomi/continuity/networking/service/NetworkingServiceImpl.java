/*
 * Serves the networking binder interface by resolving each caller's identity and permission, then
 * forwarding service registration, service and device lookups, property reads and networking
 * control to DevRepoNativeWrapper and NetworkingManagerNative. The constructor registers static
 * configuration processes with ServiceAppsCompat. init starts the native layer and those
 * processes, and unInit stops the native layer and releases them. Per-medium enable flags are
 * tracked per client binder token by NetworkingTokenController and combined with a bitwise AND.
 * The combined mask goes to native code only when it differs from the static last-applied value.
 * NetworkingPolicyController tracks continuous-policy tags per token and issues a stop for each
 * tag when that token's process dies.
 */
package com.xiaomi.continuity.networking.service;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.SystemProperties;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.messagecenter.statictopic.StaticTopicConfigProcess;
import com.xiaomi.continuity.netbus.ResultCallback;
import com.xiaomi.continuity.netbus.appinfo.AppInfo;
import com.xiaomi.continuity.netbus.appinfo.PackageUtil;
import com.xiaomi.continuity.netbus.appinfo.PermissionAuth;
import com.xiaomi.continuity.netbus.appinfo.PermissionUtil;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.networking.BusinessServiceAddType;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.BusinessServiceInfoV2;
import com.xiaomi.continuity.networking.DeviceFilter;
import com.xiaomi.continuity.networking.INetworkingManager;
import com.xiaomi.continuity.networking.IServiceListener;
import com.xiaomi.continuity.networking.PropertyType;
import com.xiaomi.continuity.networking.ServiceFilter;
import com.xiaomi.continuity.networking.ServiceInfoOption;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;
import com.xiaomi.continuity.networking.Utils;
import com.xiaomi.continuity.report.NetBusReporter;
import com.xiaomi.continuity.staticmanager.NetworkingDeviceListenerStaticConfigProcess;
import com.xiaomi.continuity.staticmanager.ServiceAppsCompat;
import com.xiaomi.continuity.staticmanager.ServiceSettingStaticConfigProcess;
import com.xiaomi.continuity.staticmanager.keepalive.AliveStaticConfigProcess;
import com.xiaomi.continuity.staticmanager.staticadv.AdvertisingStaticConfigProcess;
import com.xiaomi.continuity.staticmanager.staticautodisc.AutoDiscStaticConfigProcess;
import com.xiaomi.continuity.staticmanager.staticdisc.DiscStaticConfigProcess;
import com.xiaomi.continuity.util.CommonUtils;
import com.xiaomi.continuity.util.PermissionChecker;

import text.StringFormatter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Networking service implementation
 */
public class NetworkingServiceImpl extends INetworkingManager.Stub {
    private static final String TAG = "NetworkingServiceImpl";

    private static final int NETWORKING_TYPE_NONE = 0;
    private static final int NETWORKING_TYPE_BLE = 0x02;
    private static final int NETWORKING_TYPE_WLAN = 0x80;
    private static final int NETWORKING_TYPE_NFC = 0x8;
    /**
     * Union of the three medium bits, 0x02 | 0x80 | 0x08 = 0x8A. Every per-token and combined
     * calculation starts from this value and clears bits, so a medium stays enabled unless some
     * request turns it off.
     */
    private static final int NETWORKING_TYPE_ALL = NETWORKING_TYPE_BLE | NETWORKING_TYPE_WLAN | NETWORKING_TYPE_NFC;

    /**
     * Fixed order in which setNetworkingTypeV2 applies media: BLE, then WLAN, then NFC. A failure
     * at one medium leaves the later ones unapplied.
     */
    private static final int[] NETWORKING_TYPE_ALL_LIST = {NETWORKING_TYPE_BLE, NETWORKING_TYPE_WLAN, NETWORKING_TYPE_NFC};

    /**
     * Policy values that NetworkingPolicyController tracks per token: 5 adds a tag and 6 removes
     * it. Any other policy passes through to native code without being tracked.
     */
    private static final int POLICY_START_CONTINUOUS_APLBLE = 5;
    private static final int POLICY_STOT_CONTINUOUS_APLBLE = 6;

    /**
     * Pairs init with unInit, so NetworkingManagerNative.start runs only when the layer is not
     * already started and stop only when it is.
     */
    private boolean isNetworkingStarted;
    /**
     * Last medium mask applied to native code, shared by all instances. It is static so the static
     * NetworkingTokenController can read and update it from onTokenDied. It starts at
     * NETWORKING_TYPE_ALL, and within this class it is written only after
     * NetworkingManagerNative.setNetworkingType returns 0.
     */
    private static volatile int sLastNetworkingTypes = NETWORKING_TYPE_ALL;
    private final NetworkingPolicyController mNetworkingPolicyController;
    private final NetworkingTokenController mNetworkingTokenController;
    private final RemoteListenerManager mRemoteListenerManager;
    private final Context mContext;
    private final DevRepoNativeWrapper mDevRepoWrapper;

    /**
     * Registry for static configuration processes. It is assigned first in staticFunctionConfig,
     * and init starts it only when it holds at least one config.
     */
    private ServiceAppsCompat mServiceAppsCompat;
    private StaticTopicConfigProcess mStaticTopicConfigProcess;
    /**
     * Stays null when networking is disabled at construction, as mStaticTopicConfigProcess does,
     * which is why unInit null-checks each process before release.
     */
    private NetworkingDeviceListenerStaticConfigProcess mNetworkingDeviceStaticConfigProcess;
    private DiscStaticConfigProcess mDiscStaticConfigProcess;
    private AdvertisingStaticConfigProcess mAdvertisingStaticConfigProcess;
    private AutoDiscStaticConfigProcess mAutoDiscStaticConfigProcess;
    private AliveStaticConfigProcess mAliveStaticConfigProcess;

    /**
     * Overload for callers without an extra callback. Keeping this frame on the stack is what
     * makes index 2 in the two-argument version land on the binder method, for example
     * getTrustedDeviceListAsync.
     */
    private <T> ResultCallback<T> createCallback(@NonNull ResultReceiver receiver) {
        return createCallback(receiver, null);
    }

    /**
     * Adapts a native ResultCallback into a binder reply. The returned lambda logs the result,
     * forwards it to the optional in-process callback, then sends the error code as the
     * ResultReceiver result code. The message goes under "message" and the data under "data".
     */
    private <T> ResultCallback<T> createCallback(@NonNull ResultReceiver receiver,
                                                 @Nullable IResultCallback callback) {
        Objects.requireNonNull(receiver);
        // Stack index 0 is this method and index 1 its caller. When reached through the
        // one-argument overload, index 2 is the public method that asked for the callback. The
        // name is captured here so the lambda's log line names that method.
        String method = new Throwable().getStackTrace()[2].getMethodName();
        return (result) -> {
            Log.i(TAG, "%s result code:%s, message:%s", method, result.getErrorCode(),
                result.getMessage());
            if (callback != null) {
                callback.onResult(result.getErrorCode(), result.getMessage(), result.getData());
            }
            final Bundle bundle = new Bundle();
            bundle.putString("message", result.getMessage());
            bundle.putParcelableArrayList("data", (ArrayList) result.getData());
            receiver.send(result.getErrorCode(), bundle);
        };
    }

    /**
     * Optional in-process hook for createCallback; it receives the same error code, message and
     * data before the ResultReceiver is sent.
     */
    public interface IResultCallback<T> {
        void onResult(int errorCode, String message, T data);
    }

    /**
     * Order matters: mDevRepoWrapper must exist before the listener manager and before
     * staticFunctionConfig, which passes it to two of the config processes. The native networking
     * layer is not started here; that waits for init.
     */
    public NetworkingServiceImpl(Context context) {
        mContext = context.getApplicationContext();
        mDevRepoWrapper = new DevRepoNativeWrapper();
        mRemoteListenerManager = new RemoteListenerManager(mContext, mDevRepoWrapper);
        mNetworkingTokenController = new NetworkingTokenController();
        mNetworkingPolicyController = new NetworkingPolicyController();
        staticFunctionConfig(mContext);
        isNetworkingStarted = false;
    }

    /**
     * Static accessors let the static nested NetworkingTokenController, which has no outer
     * instance, read and update the last applied mask.
     */
    public static int getLastNetworkingTypes() {
        return sLastNetworkingTypes;
    }

    /**
     * Resolves the package for Binder.getCallingUid with pkg as a hint. The calling uid reflects
     * the current binder transaction, so this must run on the thread handling the incoming call.
     */
    private String getCallingPackageName(String pkg) {
        return PackageUtil.getNameForUid(mContext, Binder.getCallingUid(), pkg);
    }

    /**
     * Chooses the permission a property read needs. PropBtAddr passes with either
     * BLUETOOTH_CONNECT or BLUETOOTH_SCAN, PropIpAddr and PropP2PAddr need INTERNET, and any other
     * type passes. A denial carries code -1011000 and a prompt. getIntProperty returns that code
     * as its value, and getStringProperty returns the prompt as its text.
     */
    private Optional<PermissionAuth> getPropertyPermissionOp(int propertyType, String pkg) {
        Log.d(TAG, StringFormatter.formatValue(propertyType, "checkPropertyPermission : "));
        // 这里是对于不同property的权限需要动态校验
        if (propertyType == PropertyType.PropBtAddr.toInteger()) {
            if (PermissionUtil.checkSingleOfPermission(mContext, pkg, "android.permission.BLUETOOTH_CONNECT") ||
                PermissionUtil.checkSingleOfPermission(mContext, pkg,  "android.permission.BLUETOOTH_SCAN")) {
                return Optional.ofNullable(PermissionUtil.getPermissionSuccess());
            }
            return Optional.ofNullable(new PermissionAuth()
                    .setPermissionCode(-1011000)
                    .setPermissionPrompt("permission denied for get address by this prop"));
        } else if (propertyType == PropertyType.PropIpAddr.toInteger() ||
                   propertyType == PropertyType.PropP2PAddr.toInteger()) {
            if (PermissionUtil.checkSingleOfPermission(mContext, pkg, "android.permission.INTERNET")) {
                return Optional.ofNullable(PermissionUtil.getPermissionSuccess());
            }
            return Optional.ofNullable(new PermissionAuth()
                    .setPermissionCode(-1011000)
                    .setPermissionPrompt("permission denied for get address by this prop"));
        } else {
            Log.d(TAG, "other prop not need check permission");
            return Optional.ofNullable(PermissionUtil.getPermissionSuccess());
        }
    }

    /**
     * Networking counts as enabled unless the system property reads exactly "1". Both
     * staticFunctionConfig and init consult it.
     */
    private boolean isNetworkingEnable() {
        String lyraDisable = SystemProperties.get("lyra.disable_networking");
        Log.i("lyra-net-" + TAG, "lyra.disable_networking: " + ((lyraDisable == null) ? "null" : lyraDisable));
        if (lyraDisable == null || !lyraDisable.equals("1")) {
            return true;
        }
        return false;
    }

    public static void setLastNetworkingTypes(int networkingTypes) {
        NetworkingServiceImpl.sLastNetworkingTypes = networkingTypes;
    }

    /**
     * Sends a daily usage report for a listener registration. A package name found in
     * Utils.packageNameAdapter is first replaced by its mapped value, and this rewrite changes the
     * ServiceName held by the filter.
     */
    private void report(@NonNull ServiceFilter filter) {
        ServiceName serviceName = filter.getServiceFilter();
        if (serviceName != null) {
            if (Utils.packageNameAdapter.containsKey(serviceName.getPackageName())) {
                serviceName.setPackageName(Utils.packageNameAdapter.get(serviceName.getPackageName()));
            }
            NetBusReporter.dailyUserReport(mContext, "LyraAddServiceListener",
                serviceName.toMergeString(), getCallingPackageName(serviceName.getPackageName()));
        }
    }

    /**
     * The service setting, networking device listener and static topic processes are created only
     * when networking is enabled. The discover, advertising, auto discover and keep-alive
     * processes are always registered. Discover and advertising come from getInstance, while the
     * others are built new on each call.
     */
    private void staticFunctionConfig(Context context) {
        mServiceAppsCompat = ServiceAppsCompat.getInstance(context);
        if (isNetworkingEnable()) {
            ServiceSettingStaticConfigProcess serviceSettingStaticConfigProcess =
                    new ServiceSettingStaticConfigProcess(context, mDevRepoWrapper);
            mServiceAppsCompat.addStaticConfig(serviceSettingStaticConfigProcess);

            mNetworkingDeviceStaticConfigProcess =
                    new NetworkingDeviceListenerStaticConfigProcess(context, mDevRepoWrapper);
            mServiceAppsCompat.addStaticConfig(mNetworkingDeviceStaticConfigProcess);

            mStaticTopicConfigProcess = new StaticTopicConfigProcess(context);
            mServiceAppsCompat.addStaticConfig(mStaticTopicConfigProcess);
        }

        // discover关联api静态查配置
        DiscStaticConfigProcess discStaticConfigProcess = DiscStaticConfigProcess.getInstance(context);
        mDiscStaticConfigProcess = discStaticConfigProcess;
        mServiceAppsCompat.addStaticConfig(discStaticConfigProcess);

        // 静态控制广播配置
        AdvertisingStaticConfigProcess advertisingStaticConfigProcess =
                AdvertisingStaticConfigProcess.getInstance(context);
        mAdvertisingStaticConfigProcess = advertisingStaticConfigProcess;
        mServiceAppsCompat.addStaticConfig(advertisingStaticConfigProcess);

        // 自动发现静态查配置
        mAutoDiscStaticConfigProcess = new AutoDiscStaticConfigProcess(context);
        mServiceAppsCompat.addStaticConfig(mAutoDiscStaticConfigProcess);

        // 自动注活静态查配置
        mAliveStaticConfigProcess = new AliveStaticConfigProcess(context);
        mServiceAppsCompat.addStaticConfig(mAliveStaticConfigProcess);
    }

    @Override
    public int addServiceInfo(BusinessServiceInfo info, String pkg)
        throws RemoteException {
        // Legacy entry point with a default ServiceInfoOption, so both versions share the same
        // identity check and registration path.
        return addServiceInfoV2(info, new ServiceInfoOption(), pkg);
    }

    @Override
    public int addServiceInfoV2(BusinessServiceInfo info, ServiceInfoOption options, String pkg)
        throws RemoteException {
        // The calling uid and pid are read on the binder thread and passed to generateAppInfo,
        // whose AppInfo all later steps use. A null result returns 1010004 without checking
        // permissions.
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        Log.i(TAG, "addServiceInfo uid {" + uid + "}, pid {" + pid + "}");
        AppInfo appInfo = PackageUtil.generateAppInfo(mContext, uid, pid, pkg);
        if (null != appInfo) {
            // A non-zero result from PermissionChecker is returned unchanged, before info is
            // modified or anything is reported.
            int result = PermissionChecker.checkPermissions(mContext, pkg,
                "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
            if (result != 0) {
                Log.e(TAG, "addServiceInfo permission auth fail");
                return result;
            }
            // Overwrites the caller-supplied package name with the resolved app id. The
            // registration and the report are then keyed by the resolved identity rather than by
            // whatever the client put in info.
            info.setPackageName(appInfo.getAppId());
            // 只传appId，不显示uid相关信息
            NetBusReporter.dailyUserReport(mContext, "LyraAddService",
                info.getPackageName() + ":" + info.getServiceName(),
                appInfo.getAppId());
            Log.i(TAG, info.toString());
            // Registered as a dynamic service with the caller's options and AppInfo; the wrapper's
            // return code goes back to the caller.
            return mDevRepoWrapper.addServiceInfo(BusinessServiceAddType.ServiceAddTypeDynamic, info, options, appInfo);
        } else {
            Log.e(TAG, "addServiceInfo appInfo is null");
            return 1010004;
        }
    }

    @Override
    public int addServiceInfoV3(@Nullable IBinder token, BusinessServiceInfoV2 info,
                                ServiceInfoOption options, String pkg)
        throws RemoteException {
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        Log.i(TAG, "addServiceInfoV3 uid {" + uid + "}, pid {" + pid + "}");
        AppInfo appInfo = PackageUtil.generateAppInfo(mContext, uid, pid, pkg);
        if (null != appInfo) {
            int result = PermissionChecker.checkPermissions(mContext, pkg,
                "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
            if (result != 0) {
                Log.e(TAG, "addServiceInfoV3 permission auth fail");
                return result;
            }
            // Same flow as addServiceInfoV2 for BusinessServiceInfoV2. The report names the custom
            // package name when one is set, otherwise the package name just replaced by the app
            // id.
            info.setPackageName(appInfo.getAppId());
            // 只传appId，不显示uid相关信息
            NetBusReporter.dailyUserReport(mContext, "LyraAddService",
                (info.getCustomPackageName() == null ? info.getPackageName() : info.getCustomPackageName()) +
                ":" + info.getServiceName(), appInfo.getAppId());
            return mDevRepoWrapper.addServiceInfo(BusinessServiceAddType.ServiceAddTypeDynamic, info, options, appInfo);
        } else {
            Log.e(TAG, "addServiceInfoV3 appInfo is null");
            return 1010004;
        }
    }

    @Override
    public int addServiceListener(String pkg, IServiceListener listener)
        throws RemoteException {
        // The ServiceFilter is built only to feed report; the listener itself is registered by
        // package name in RemoteListenerManager.
        report(new ServiceFilter(pkg));
        return mRemoteListenerManager.addServiceListener(pkg, listener);
    }

    @Override
    public void dump(@NonNull FileDescriptor fileDescriptor, @NonNull PrintWriter writer,
                     @Nullable String[] options) {
        // Dumps listener state, then repository state, then static configs. Any exception is
        // logged rather than thrown, so a failure in one section drops the sections after it.
        try {
            mRemoteListenerManager.dump(writer, options);
            mDevRepoWrapper.dump(writer, options);
            if (mServiceAppsCompat != null) {
                mServiceAppsCompat.dump(writer, options);
            }
        } catch (Exception e) {
            Log.e(TAG, "dump fail.", e);
        }
    }

    @Override
    public int getIntProperty(String deviceId, int type, String pkg) throws RemoteException {
        // A null deviceId or pkg throws NullPointerException back to the binder caller.
        Objects.requireNonNull(deviceId, "deviceId not need null");
        Objects.requireNonNull(pkg, "pkg not need null");
        // The package is checked against the calling uid before the permission check, and a null
        // result returns 1030000. On denial the permission code, -1011000, is returned in place of
        // a property value.
        String callingPkg = PackageUtil.getCallingPackage(mContext, Binder.getCallingUid(), pkg);
        if (null != callingPkg) {
            Optional<PermissionAuth> permissionAuth = getPropertyPermissionOp(type, pkg);
            if (permissionAuth.get().getPermissionCode() != 0) {
                Log.e(TAG, "error msg : " + permissionAuth.get().getPermissionPrompt());
                return permissionAuth.get().getPermissionCode();
            }
            return mDevRepoWrapper.getIntProperty(deviceId, type);
        } else {
            Log.e(TAG, "invalid package name");
            return 1030000;
        }
    }

    @Override
    public TrustedDeviceInfo getLocalDeviceInfo() {
        // Any non-zero result from PermissionChecker.checkPermissions yields null, the same value
        // returned when the repository has no local info.
        int result = PermissionChecker.checkPermissions(mContext);
        if (result != 0) {
            Log.e(TAG, "Do not have permission to get device information.");
            return null;
        }

        TrustedDeviceInfo info = mDevRepoWrapper.getLocalDeviceInfo();
        if (info == null) {
            Log.e("TrustedDeviceInfo", "getTrustedDeviceInfo: is null");
            return null;
        } else {
            // The device name is logged only after passing through CommonUtils.encryptDeviceName;
            // the device id is logged as-is.
            Log.i("TrustedDeviceInfo", "getLocalDeviceInfo: " + info.getDeviceId() + ", " + CommonUtils.encryptDeviceName(info.getDeviceName()));
            return info;
        }

    }

    @Override
    public BusinessServiceInfo getServiceInfo(String deviceId, ServiceName serviceName)
        throws RemoteException {
        // An empty package name is filled with the calling package, resolved from the calling uid
        // with no hint, before the name is merged into the lookup key. This changes the passed
        // ServiceName.
        if (TextUtils.isEmpty(serviceName.getPackageName())) {
            serviceName.setPackageName(getCallingPackageName(null));
        }
        return mDevRepoWrapper.getServiceInfo(deviceId, serviceName.toMergeString());
    }

    @Override
    public List<BusinessServiceInfo> getServiceInfoList(String deviceId) throws RemoteException {
        return mDevRepoWrapper.getServiceInfoList(deviceId);
    }

    @Override
    public List<BusinessServiceInfo> getServiceInfoListV2(IBinder token, String deviceId,
                                                          String deviceFilter)
        throws RemoteException {
        Log.i(TAG, "getServiceInfoListV2: %s, deviceFilter: %s", deviceId, deviceFilter);
        // Filtered variant: the device filter string is passed to the repository unchanged.
        return mDevRepoWrapper.getServiceInfoList(deviceId, deviceFilter);
    }

    @Override
    public BusinessServiceInfo getServiceInfoV2(IBinder token, String deviceId, ServiceName serviceName,
                                                String deviceFilter)
        throws RemoteException {
        Log.i(TAG, "getServiceInfoV2: %s, serviceName: %s, deviceFilter: %s",
            deviceId, serviceName, deviceFilter);
        // The service name is flattened with toMergeString, the same key form getServiceInfo uses.
        return mDevRepoWrapper.getServiceInfoWithFilter(deviceId, serviceName.toMergeString(), deviceFilter);
    }

    @Override
    public String getStringProperty(String deviceId, int type, String pkg)
        throws RemoteException {
        Objects.requireNonNull(deviceId, "deviceId not need null");
        Objects.requireNonNull(pkg, "pkg not need null");
        // Unlike getIntProperty, the permission is evaluated before the package check. A denial
        // returns the prompt text, and a failed package check returns the literal "pkg is null",
        // both in place of a property value.
        Optional<PermissionAuth> permissionAuth = getPropertyPermissionOp(type, pkg);
        String callingPkg = PackageUtil.getCallingPackage(mContext, Binder.getCallingUid(), pkg);
        if (null != callingPkg) {
            if (permissionAuth.get().getPermissionCode() != 0) {
                Log.e(TAG, "error msg : " + permissionAuth.get().getPermissionPrompt());
                return permissionAuth.get().getPermissionPrompt();
            }
            return mDevRepoWrapper.getStringProperty(deviceId, type);
        } else {
            Log.e(TAG, "invalid package name");
            return "pkg is null";
        }
    }

    @Override
    public TrustedDeviceInfo getTrustedDeviceInfo(String deviceId) {
        // Same permission gate as getLocalDeviceInfo; a denial yields null.
        int result = PermissionChecker.checkPermissions(mContext);
        if (result != 0) {
            Log.e(TAG, "Do not have permission to get device information.");
            return null;
        }
        return mDevRepoWrapper.getTrustedDeviceInfo(deviceId);
    }

    @Override
    public List<TrustedDeviceInfo> getTrustedDeviceList() {
        int result = PermissionChecker.checkPermissions(mContext);
        if (result != 0) {
            Log.e(TAG, "Do not have permission to get device list.");
            return null;
        }
        return mDevRepoWrapper.getTrustedDeviceList();
    }

    @Override
    public int getTrustedDeviceListAsync(String deviceId, String deviceFilter,
                                         ResultReceiver resultReceiver) {
        // A denial returns -1012000 and the receiver is not handed to the wrapper. Otherwise the
        // wrapper's return code is returned, and any result it reports through the callback is
        // sent to the receiver by createCallback.
        int result = PermissionChecker.checkPermissions(mContext);
        if (result != 0) {
            Log.e(TAG, "Do not have permission to get device list.");
            return -1012000;
        }
        return mDevRepoWrapper.getTrustedDeviceListAsync(deviceId, deviceFilter,
            createCallback(resultReceiver));
    }

    @Override
    public List<TrustedDeviceInfo> getTrustedDeviceListByFilter(String deviceFilter) {
        int result = PermissionChecker.checkPermissions(mContext);
        if (result != 0) {
            Log.e(TAG, "Do not have permission to get device list.");
            return null;
        }
        return mDevRepoWrapper.getTrustedDeviceList(deviceFilter);
    }

    /**
     * Starts the native networking layer once while networking is enabled, then starts
     * ServiceAppsCompat only if it holds at least one config. If the property disables networking,
     * nothing starts, and a later call starts everything once it no longer does.
     */
    public void init() {
        boolean isEnable = isNetworkingEnable();
        Log.i(TAG, StringAppendHelper.appendBoolean("isNetworkingEnable:", isEnable));
        if (isEnable && !isNetworkingStarted) {
            NetworkingManagerNative.start();
            isNetworkingStarted = true;
            if (mServiceAppsCompat != null && mServiceAppsCompat.getConfigSize() > 0) {
                mServiceAppsCompat.start();
            }
        }
    }

    @Override
    public int removeServiceInfo(BusinessServiceInfo info, String pkg)
        throws RemoteException {
        // Mirrors addServiceInfoV2: resolve AppInfo, check the internal bind permission, then
        // rewrite the package name to the app id, so removal uses the same resolved identity that
        // add wrote.
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        Log.i(TAG, "removeServiceInfo uid {" + uid + "}, pid {" + pid + "}");
        AppInfo appInfo = PackageUtil.generateAppInfo(mContext, uid, pid, pkg);
        if (null != appInfo) {
            int result = PermissionChecker.checkPermissions(mContext, pkg,
                "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
            if (result != 0) {
                Log.e(TAG, "removeServiceInfo permission auth fail");
                return result;
            }
            info.setPackageName(appInfo.getAppId());
            return mDevRepoWrapper.removeServiceInfo(info);
        } else {
            Log.e(TAG, "removeServiceInfo appInfo is null");
            return 1010004;
        }
    }

    @Override
    public int removeServiceInfoV2(@Nullable IBinder token, BusinessServiceInfoV2 info,
                                   String pkg)
        throws RemoteException {
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        // Same flow as removeServiceInfo for BusinessServiceInfoV2.
        Log.i(TAG, "removeServiceInfoV2 uid {" + uid + "}, pid {" + pid + "}");
        AppInfo appInfo = PackageUtil.generateAppInfo(mContext, uid, pid, pkg);
        if (null != appInfo) {
            int result = PermissionChecker.checkPermissions(mContext, pkg,
                "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
            if (result != 0) {
                Log.e(TAG, "removeServiceInfoV2 permission auth fail");
                return result;
            }
            info.setPackageName(appInfo.getAppId());
            return mDevRepoWrapper.removeServiceInfo(info);
        } else {
            Log.e(TAG, "removeServiceInfoV2 appInfo is null");
            return 1010004;
        }
    }

    @Override
    public void removeServiceListener(IServiceListener listener) throws RemoteException {
        mRemoteListenerManager.removeServiceListener(listener);
    }

    /**
     * Records one medium's enable flag for the calling token and applies the AND across all tokens
     * to native code when it changes. Example: with no tokens, disabling WLAN yields 0x8A & ~0x80
     * = 0x0A. That differs from the last value 0x8A, so native setNetworkingType(0x0A) runs and
     * the static value becomes 0x0A.
     */
    @Override
    public int setNetworkAbility(@Nullable IBinder token, int networkingType, boolean enable) {
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        Log.i(TAG, "setNetworkAbility medium:" + networkingType + ", ability:" + enable
            + ", uid:" + uid + ", pid:" + pid + ", token:" + token);
        // The package is resolved from the calling uid alone, and a null AppInfo returns 1010004
        // before any token state changes.
        AppInfo appInfo = PackageUtil.generateAppInfo(mContext, uid, pid, getCallingPackageName(null));
        if (null == appInfo) {
            Log.e(TAG, "setNetworkAbility appInfo is null");
            return 1010004;
        }

        Optional<PermissionAuth> permissionAuth
            = PermissionUtil.checkPermission(mContext, appInfo.getAppId(),
                "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
        if (permissionAuth.get().getPermissionCode() != 0) {
            Log.e(TAG, "setNetworkAbility permission auth fail");
            return permissionAuth.get().getPermissionCode();
        }

        // Locks the same monitor the controller's synchronized methods use. Reading the previous
        // state, updating, calling native code and any rollback therefore happen as one step
        // relative to other setNetworkAbility calls and onTokenDied.
        synchronized (mNetworkingTokenController) {
            // The previous token and that medium's previous flag are captured before the update,
            // so a failed native call can restore them exactly.
            NetworkingToken prevToken = mNetworkingTokenController.mTokens.get(token);
            Boolean prevAbility = prevToken == null ? null : prevToken.mNetworkAbilityMap.get(networkingType);
            int newNetworkingTypes
                = mNetworkingTokenController.setAndGetNetworkingTypes(appInfo, token, networkingType, enable);
            // When the combined mask equals the last applied one, native code is not called and 0
            // is returned, but the token keeps its new flag.
            if (newNetworkingTypes == sLastNetworkingTypes) {
                return 0;
            }
            Log.i(TAG, "setNetworkAbility networkingTypes changed from " + sLastNetworkingTypes + " to "
                + newNetworkingTypes);
            int errorCode = NetworkingManagerNative.setNetworkingType(newNetworkingTypes);
            if (errorCode != 0) {
                // Rollback on native failure. A token created by this call is removed and
                // unlinked; remove returns null if it was never stored because linking failed. A
                // medium with no earlier flag loses its entry; otherwise the old flag is written
                // back. sLastNetworkingTypes stays unchanged.
                if (prevToken == null) {
                    NetworkingToken addedToken = mNetworkingTokenController.mTokens.remove(token);
                    if (addedToken != null) {
                        addedToken.unlinkToDeath();
                    }
                } else if (prevAbility == null) {
                    prevToken.mNetworkAbilityMap.remove(networkingType);
                } else {
                    prevToken.setNetworkAbility(networkingType, prevAbility);
                }
                return errorCode;
            }
            sLastNetworkingTypes = newNetworkingTypes;
            return 0;
        }
    }

    @Override
    public int setNetworkingType(int networkingType) {
        return setNetworkingTypeV2(null, networkingType);
    }

    @Override
    public int setNetworkingTypeV2(@Nullable IBinder token, int networkingType) {
        Log.i(TAG, StringFormatter.formatValue(networkingType, "setNetworkingTypeV2 networkingTypes:"));
        // Splits the mask into one setNetworkAbility call per medium; for example 0x82 enables BLE
        // and WLAN and disables NFC. The first non-zero error is returned at once, and media set
        // before it keep their new flags.
        for (int mediumByEnum : NETWORKING_TYPE_ALL_LIST) {
            boolean enable = (networkingType & mediumByEnum) != 0;
            int errorCode = setNetworkAbility(token, mediumByEnum, enable);
            if (errorCode != 0) {
                Log.e(TAG, StringFormatter.format(mediumByEnum, errorCode,
                    "setNetworkingTypeV2 failed for medium:", ", error:"));
                return errorCode;
            }
        }
        return 0;
    }

    public void unInit() {
        // Stops the native layer only if init started it, then releases each static config process
        // that exists. The null checks cover processes skipped when networking was disabled at
        // construction.
        if (isNetworkingStarted) {
            NetworkingManagerNative.stop();
            isNetworkingStarted = false;
        }
        if (mAliveStaticConfigProcess != null) {
            mAliveStaticConfigProcess.release();
        }
        if (mStaticTopicConfigProcess != null) {
            mStaticTopicConfigProcess.release();
        }
        if (mDiscStaticConfigProcess != null) {
            mDiscStaticConfigProcess.release();
        }
        if (mAdvertisingStaticConfigProcess != null) {
            mAdvertisingStaticConfigProcess.release();
        }
        if (mNetworkingDeviceStaticConfigProcess != null) {
            mNetworkingDeviceStaticConfigProcess.release();
        }
        if (mAutoDiscStaticConfigProcess != null) {
            mAutoDiscStaticConfigProcess.release();
        }
    }

    @Override
    public int updateNetworkingPolicy(int policy, @NonNull String tag) {
        // Passes a null token. Policies 5 and 6 need a token, so through this entry and the V2
        // entry they return 1304000, while other policies reach native code.
        return updateNetworkingPolicyV3(null, policy, tag, null);
    }

    @Override
    public int updateNetworkingPolicyV2(int policy, @NonNull String tag, DeviceFilter deviceFilter) {
        return updateNetworkingPolicyV3(null, policy, tag, deviceFilter);
    }

    @Override
    public int updateNetworkingPolicyV3(@Nullable IBinder token,
                                        int policy, @NonNull String tag, DeviceFilter deviceFilter) {
        // Policies 5 and 6 first update the controller's tag records, and the policy, tag and
        // filter go to native code only if the controller accepts. A tag already recorded for the
        // token is not added twice but is still sent to native code.
        if (!mNetworkingPolicyController.updatePolicyToken(token, policy, tag)) {
            return 1304000;
        }
        return NetworkingManagerNative.updatePolicyWithFilter(policy, tag, deviceFilter);
    }

    public static class NetworkingTokenController implements ITokenDiedCallback {
        /**
         * One NetworkingToken per client binder, with null as the key for callers that passed no
         * token. Every method synchronizes on this instance, the same monitor the outer
         * setNetworkAbility locks.
         */
        private final Map<IBinder, NetworkingToken> mTokens = new HashMap<>();

        private NetworkingTokenController() {
        }

        // 当发现进程不存在时进行必要的去初始化
        @Override
        public synchronized void onTokenDied(@Nullable IBinder token) {
            // Runs when a linked client dies. It drops the client's token, recomputes the AND over
            // the remaining tokens, and pushes the result to native code only if it differs from
            // the last applied mask; on failure the last mask stays. Example: if the dead token
            // alone disabled NFC, 0x82 returns to 0x8A.
            int currentNetworkingTypes;
            synchronized (this) {
                mTokens.remove(token);
                currentNetworkingTypes = getCurrentNetworkingTypes();
            }
            int lastNetworkingTypes = getLastNetworkingTypes();
            if (currentNetworkingTypes != lastNetworkingTypes) {
                Log.i(TAG, "onTokenDied: networkingTypes changed from " + lastNetworkingTypes
                    + " to " + currentNetworkingTypes);
                int errorCode = NetworkingManagerNative.setNetworkingType(currentNetworkingTypes);
                if (errorCode != 0) {
                    Log.w(TAG, StringFormatter.formatValue(errorCode,
                        "onTokenDied: failed to set networkingTypes, error: "));
                    return;
                }
                setLastNetworkingTypes(currentNetworkingTypes);
            }
        }

        public synchronized int getCurrentNetworkingTypes() {
            // ANDs every token's mask starting from NETWORKING_TYPE_ALL, so a medium is off as
            // soon as any token disables it; with no tokens the result is 0x8A. Example: one token
            // disabling BLE (0x88) and another disabling NFC (0x82) give 0x80.
            int currentTypes = NETWORKING_TYPE_ALL;
            for (NetworkingToken token : mTokens.values()) {
                currentTypes = currentTypes & token.getCurrentNetworkingTypes();
            }
            Log.i(TAG, "currentNetworkingTypes: " + currentTypes);
            return currentTypes;
        }

        public synchronized int setAndGetNetworkingTypes(@NonNull AppInfo appInfo, @Nullable IBinder token,
                                                         int networkingType, boolean enable) {
            // Applies the flag and returns the new combined mask under one lock, so no other token
            // change can fall between the two steps.
            setNetworkAbility(appInfo, token, networkingType, enable);
            return getCurrentNetworkingTypes();
        }

        public synchronized void setNetworkAbility(@NonNull AppInfo appInfo, @Nullable IBinder token,
                                                   int networkingType, boolean enable) {
            // A new NetworkingToken is stored only when the key is null or linkToDeath succeeded.
            // If linking fails, the flag is set on an object that is not kept, so it does not
            // change the combined mask.
            NetworkingToken networkingToken = mTokens.get(token);
            if (networkingToken == null) {
                networkingToken = new NetworkingToken(appInfo, token, this);
                if (token == null || networkingToken.mLinkToDeath) {
                    mTokens.put(token, networkingToken);
                }
            }
            networkingToken.setNetworkAbility(networkingType, enable);
        }
    }


    public static class NetworkingToken implements IBinder.DeathRecipient {
        /**
         * One client's per-medium flags, plus the death link that lets the controller forget them
         * when the client's process dies.
         */
        private final IBinder mToken;
        private final AppInfo mAppInfo;
        /**
         * Maps a medium bit to its requested flag; a medium with no entry counts as enabled.
         */
        private final Map<Integer, Boolean> mNetworkAbilityMap = new HashMap<>();
        private final ITokenDiedCallback mTokenDiedCallback;
        /**
         * True only while the death recipient is registered. It limits unlinkToDeath to one unlink
         * per link and tells the controller whether to keep the token.
         */
        private boolean mLinkToDeath = false;

        public NetworkingToken(@NonNull AppInfo appInfo, @Nullable IBinder token,
                               @NonNull ITokenDiedCallback tokenDiedCallback) {
            Objects.requireNonNull(appInfo);
            Objects.requireNonNull(tokenDiedCallback);
            Log.i(TAG, String.format("NetworkingToken token:%s, appInfo:%s", token, appInfo));
            mAppInfo = appInfo;
            mToken = token;
            mTokenDiedCallback = tokenDiedCallback;
            // A null token is allowed and never linked. Linking an already dead binder throws
            // RemoteException, which leaves mLinkToDeath false.
            if (token != null) {
                try {
                    token.linkToDeath(this, 0);
                    mLinkToDeath = true;
                } catch (RemoteException e) {
                    // expected
                }
            }
        }

        /**
         * Synchronized and guarded by mLinkToDeath, so the rollback in setNetworkAbility and
         * binderDied cannot both unlink.
         */
        private synchronized void unlinkToDeath() {
            if (mLinkToDeath && mToken != null) {
                mToken.unlinkToDeath(this, 0);
                mLinkToDeath = false;
            }
        }

        @Override
        public void binderDied() {
            // Unlinks first, then has the controller drop this token and recompute the combined
            // mask.
            Log.e(TAG, String.format("NetworkingToken.binderDied token:%s", mToken));
            unlinkToDeath();
            mTokenDiedCallback.onTokenDied(mToken);
        }

        public void setNetworkAbility(int type, boolean ability) {
            Log.i(TAG, "NetworkingToken.setNetworkAbility medium:" + type + ", ability:" + ability);
            // A later call for the same medium replaces the earlier flag.
            mNetworkAbilityMap.put(type, ability);
        }

        /**
         * 将各网络的能力需求，做一个&运算（相当于取公集），确定算上该连接后，最终的网络能力需求。
         *
         * @return networkingTypes
         */
        public int getCurrentNetworkingTypes() {
            // True entries leave the bits untouched, and each false entry clears its key's bits.
            // Example: {0x02: false, 0x80: true} gives 0x8A & ~0x02 = 0x88.
            int types = NETWORKING_TYPE_ALL;
            for (Map.Entry<Integer, Boolean> map : mNetworkAbilityMap.entrySet()) {
                int key = map.getKey();
                boolean value = map.getValue();
                if (!value) {
                    types = types & (~key);
                }
            }
            Log.i(TAG, StringFormatter.formatValue(types, "currentTypes: "));
            return types;
        }
    }

    /**
     * Implemented by both controllers; token objects call it from binderDied after unlinking
     * themselves.
     */
    public interface ITokenDiedCallback {
        void onTokenDied(IBinder token);
    }

    public static class NetworkingPolicyController implements ITokenDiedCallback {
        /**
         * For each client binder, the tags started with policy 5, so a native stop call can be
         * issued for each tag when that client dies.
         */
        private final Map<IBinder, List<PolicyToken>> mPolicys = new HashMap<>();
        /**
         * Created on first use in onTokenDied and bound to the main looper, where the native stop
         * calls run.
         */
        Handler handler = null;

        private NetworkingPolicyController() {
        }

        // 当key对应的token挂了时候，移除所有policy
        @Override
        public synchronized void onTokenDied(@NonNull IBinder token) {
            // Each PolicyToken links its own recipient to the same binder, so this can run once
            // per tag. The first call finds the list, posts policy 6 for each tag to the main
            // looper and removes the entry; later calls find nothing. The posted lambda iterates
            // the captured list, which is no longer in the map.
            List<PolicyToken> policyTokenList = mPolicys.get(token);
            if (policyTokenList != null) {
                if (null == handler) {
                    handler = new Handler(Looper.getMainLooper());
                }

                handler.post(() -> {
                    for (PolicyToken policyToken : policyTokenList) {
                        NetworkingManagerNative.updatePolicy(NetworkingServiceImpl.POLICY_STOT_CONTINUOUS_APLBLE,
                            policyToken.getTag());
                    }
                });
            }
            mPolicys.remove(token);
        }

        public synchronized boolean updatePolicyToken(IBinder token, int policy, @NonNull String tag) {
            // Returns false only for policies 5 and 6 with a null token. Policy 5 creates the
            // token's list or appends the tag if absent. Policy 6 removes the first entry with
            // that tag and unlinks it, returning true even for an unknown token or tag. Other
            // policies change nothing and return true.
            List<PolicyToken> policyTokenList = mPolicys.get(token);
            switch (policy) {
                case NetworkingServiceImpl.POLICY_START_CONTINUOUS_APLBLE: {
                    if (token == null) {
                        return false;
                    }
                    if (policyTokenList == null) {
                        List<PolicyToken> newPolicyTokenList = new ArrayList<>();
                        newPolicyTokenList.add(new PolicyToken(token, policy, tag, this));
                        mPolicys.put(token, newPolicyTokenList);
                        Log.d(TAG, "updatePolicyToken, add token:" + token + " ,policy:" + policy +
                            " ,tag:" + tag);
                    } else {
                        boolean isExist = false;
                        for (PolicyToken policyToken : policyTokenList) {
                            // Tags are compared with equals, so a tag repeated for the same token
                            // is kept once, with a single death link.
                            if (PolicyToken.extractTag(policyToken).equals(tag)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            Log.d(TAG, "updatePolicyToken, add tag:" + tag + " ,policy:" + policy +
                                " ,token:" + token);
                            policyTokenList.add(new PolicyToken(token, policy, tag, this));
                        }
                    }
                    break;
                }
                case NetworkingServiceImpl.POLICY_STOT_CONTINUOUS_APLBLE:
                    if (token == null) {
                        return false;
                    }

                    if (policyTokenList == null) {
                        return true;
                    }

                    for (PolicyToken policyToken : policyTokenList) {
                        if (PolicyToken.extractTag(policyToken).equals(tag)) {
                            // The matching token is unlinked before removal, so its death no
                            // longer reaches onTokenDied. The break right after remove ends
                            // iteration before the for-each iterator can see the modified list.
                            policyToken.delete();
                            policyTokenList.remove(policyToken);
                            break;
                        }
                    }
                    break;
            }
            return true;
        }

        /**
         * One policy tag for one client binder, linked to its death so the controller can clean up
         * the tag.
         */
        public static class PolicyToken implements IBinder.DeathRecipient {
            private final IBinder mToken;
            private final String mTag;
            private int mPolicy;
            private final ITokenDiedCallback mTokenDiedCallback;
            private boolean mLinkToDeath = false;

            public PolicyToken(@NonNull IBinder token, int policy, @NonNull String tag,
                               @NonNull ITokenDiedCallback tokenDiedCallback) {
                // Unlike NetworkingToken, the binder must be non-null. A failed link leaves
                // mLinkToDeath false, yet updatePolicyToken still stores the token.
                Objects.requireNonNull(token);
                Objects.requireNonNull(tokenDiedCallback);
                mToken = token;
                mTag = tag;
                mPolicy = policy;
                mTokenDiedCallback = tokenDiedCallback;
                try {
                    token.linkToDeath(this, 0);
                    mLinkToDeath = true;
                } catch (RemoteException e) {
                    // expected
                }
            }

            /**
             * Static accessor the controller uses for tag comparisons.
             */
            public static String extractTag(PolicyToken policyToken) {
                return policyToken.mTag;
            }

            @Override
            public void binderDied() {
                // Unlinks through delete, then notifies the controller with the binder, which is
                // the map key for this client's tags.
                delete();
                Log.e(TAG, "PolicyToken.binderDied");
                mTokenDiedCallback.onTokenDied(mToken);
            }

            /**
             * Synchronized and guarded by mLinkToDeath, so a death notification and a policy 6
             * request that both reach it unlink only once.
             */
            public synchronized void delete() {
                if (mLinkToDeath) {
                    mToken.unlinkToDeath(this, 0);
                    mLinkToDeath = false;
                }
                Log.d(TAG, "PolicyToken deleted for tag: " + mTag);
            }

            public int getPolicy() {
                return mPolicy;
            }

            public String getTag() {
                return mTag;
            }

            public void setPolicy(int mPolicy) {
                this.mPolicy = mPolicy;
            }
        }
    }
}
