/*
 * Runs the binder service through which apps register channel listeners and open, confirm, send on
 * and tear down channels, passing each request to native calls in
 * ContinuityConnectionManagerNative. onStart builds a ServiceManager, hands its QoS suggester and
 * a channel-medium lookup to the resource-supplier classes, and publishes the binder;
 * ServiceManager then serves each incoming call. Channel ids are tracked in two static maps, keyed
 * first by a calling id packed from uid and pid and then by service name, and confirm and destroy
 * only proceed when the caller's id holds the channel. Native callbacks arrive through listener
 * proxies, which add or remove ids in those maps, choose a newer or older listener method from the
 * app's feature string, and use binder death to destroy a client's channel or unregister a
 * server's listener.
 */
package com.xiaomi.continuity;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wrapper.nfc.NfcHelper;
import com.xiaomi.continuity.channel.ChannelConfirmOptions;
import com.xiaomi.continuity.channel.ChannelFeatureInfo;
import com.xiaomi.continuity.channel.ChannelInfoV2;
import com.xiaomi.continuity.channel.ClientChannelOptions;
import com.xiaomi.continuity.channel.ClientChannelOptionsV2;
import com.xiaomi.continuity.channel.ConfirmInfoInner;
import com.xiaomi.continuity.channel.ConfirmInfoV2;
import com.xiaomi.continuity.channel.ConnectionStateFilter;
import com.xiaomi.continuity.channel.IChannelInnerListener;
import com.xiaomi.continuity.channel.IConnectionStateListener;
import com.xiaomi.continuity.channel.ISendResultCallback;
import com.xiaomi.continuity.channel.RemoteStateListenerManager;
import com.xiaomi.continuity.channel.ReturnValueWrapper;
import com.xiaomi.continuity.channel.SendResultCallback;
import com.xiaomi.continuity.channel.ServerChannelOptions;
import com.xiaomi.continuity.channel.ServerChannelOptionsV2;
import com.xiaomi.continuity.channel.ServiceChannelListener;
import com.xiaomi.continuity.nativelib.ContinuityConnectionManagerNative;
import com.xiaomi.continuity.netbus.LinkAddress;
import com.xiaomi.continuity.netbus.PayloadInfo;
import com.xiaomi.continuity.netbus.appinfo.AppInfo;
import com.xiaomi.continuity.netbus.appinfo.PackageUtil;
import com.xiaomi.continuity.netbus.appinfo.PermissionAuth;
import com.xiaomi.continuity.netbus.appinfo.PermissionUtil;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.qos.suggest.IQosSuggest;
import com.xiaomi.continuity.report.NetBusReporter;
import com.xiaomi.continuity.ressupplier.ChannelMonitor;
import com.xiaomi.continuity.ressupplier.LinkQosSuggest;
import com.xiaomi.continuity.ressupplier.LinkResSupplier;
import com.xiaomi.continuity.systemmonitor.NfcMonitor;
import com.xiaomi.continuity.util.PermissionChecker;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Owns one ServiceManager, created in onStart, and the two static channel-id maps that
 * ServiceManager and the proxies update.
 */
public class ContinuityConnectionManagerService extends ContinuityService {
    private static final String TAG = "ContinuityService.ConnectionManager";

    /**
     * Channels opened by clients: calling id (uid in the high 32 bits, pid in the low 32) maps to
     * service name, which maps to a concurrent set of channel ids. The map is static, so every
     * instance of this service shares it.
     */
    @NonNull
    private static final ConcurrentHashMap<Long, ConcurrentHashMap<ServiceName, Set<Integer>>> mClientChannelIds =
            new ConcurrentHashMap<>();

    /**
     * Same layout as the client map, but it holds channels that reach a registered server listener
     * through onChannelConfirm or onChannelCreated on a server proxy.
     */
    @NonNull
    private static final ConcurrentHashMap<Long, ConcurrentHashMap<ServiceName, Set<Integer>>> mServerChannelIds =
            new ConcurrentHashMap<>();

    public ContinuityConnectionManagerService(ContinuityServiceManagerImpl manager, Context context) {
        super(manager, context);
    }

    /**
     * Stays null until onStart runs, so dump and getChannelMedium both check for null before using
     * it.
     */
    private ServiceManager mServiceManager;

    /**
     * Before onStart this writes nothing; afterwards it prints the registered service names and
     * the native dump.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] argv) {
        if (mServiceManager != null) {
            mServiceManager.dump(writer);
        }
    }

    /**
     * Order matters here: the ServiceManager must exist before its QoS suggester goes to
     * LinkQosSuggest and before the medium getter can resolve anything. The binder is published
     * last, once everything it needs is wired.
     */
    @Override
    public void onStart() {
        super.onStart();
        mServiceManager = new ServiceManager(mContext);
        LinkResSupplier.init();
        LinkQosSuggest.init(ServiceManager.getQosSuggest(mServiceManager));
        // The lambda holds this service, so ChannelMonitor asks for a channel's medium through
        // getChannelMedium on demand.
        ChannelMonitor.getInst().setChannelMediumGetter(channelId -> queryChannelMedium(this, channelId));
        publishBinderService("continuity_connection", mServiceManager);

    }

    /**
     * Returns 0 when the service has not started; otherwise it reads channel info with detail type
     * 1 from native.
     */
    private int getChannelMedium(int channelId) {
        if (mServiceManager == null) {
            return 0;
        }
        Bundle info = mServiceManager.getChannelInfoExt(channelId, 1);
        // Bundle.getInt yields 0 for a missing key, so an absent field reads as medium 0 rather
        // than failing.
        int mediumType = info.getInt("mediumType");
        int submediumType = info.getInt("subMediumType");
        // A medium 32 channel whose sub medium is 4096 or 1048576 is reported as medium 4096.
        if (mediumType == 32 && (submediumType == 4096
                || submediumType == 1048576)) {
            // Example: mediumType 32 with subMediumType 1048576 returns 4096, while mediumType 32
            // with subMediumType 8 returns 32 unchanged.
            mediumType = 4096;
        }
        return mediumType;
    }

    /**
     * Static entry point that the medium-getter lambda in onStart goes through.
     */
    public static int queryChannelMedium(ContinuityConnectionManagerService service, int channelId) {
        return service.getChannelMedium(channelId);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns the live shared map itself, so callers change the same data the proxies and
     * ServiceManager read.
     */
    public static ConcurrentHashMap<Long, ConcurrentHashMap<ServiceName, Set<Integer>>> getClientChannelIds() {
        return mClientChannelIds;
    }

    public static ConcurrentHashMap<Long, ConcurrentHashMap<ServiceName, Set<Integer>>> getServerChannelIds() {
        return mServerChannelIds;
    }

    /**
     * Binder stub that backs the "continuity_connection" service. Most methods check arguments and
     * permissions, then call native code. Listener and channel bookkeeping is done here and in the
     * proxy classes below.
     */
    public static class ServiceManager extends IContinuityConnectionManager.Stub
            implements NfcHelper.NfcSupportChangeListener {
        private final Context mContext;
        private final RemoteStateListenerManager mRemoteStateListenerManager;
        /**
         * Holds at most one listener proxy per service name. Each proxy is held only through a
         * WeakReference, so every get() is null-checked; any code touching this map must hold its
         * monitor.
         */
        @GuardedBy("mServiceListeners")
        @NonNull
        private final HashMap<ServiceName, WeakReference<ChannelListenerServerProxy>> mServiceListeners =
                new HashMap<>();

        /**
         * Always a QosSuggestAdapter. It is handed out through getQosSuggest for
         * LinkQosSuggest.init.
         */
        private IQosSuggest mQosSuggest;

        public ServiceManager(Context context) {
            mQosSuggest = new QosSuggestAdapter();
            mContext = context;
            mRemoteStateListenerManager = new RemoteStateListenerManager();
            // The support listener is registered only when NFC is unsupported at construction, so
            // that later support changes can update the runtime features.
            if (!NfcMonitor.isNfcSupport(context)) {
                Log.i(TAG, "Nfc is not supported,register NfcSupportChangeListener");
                NfcHelper.getInstance().registerSupportChangeListener(this);
            }
            // Seeds the runtime feature set with the NFC support seen now. getApiFeature later
            // builds its string from this set.
            VersionFeatureHelper.initRuntimeFeature(NfcMonitor.isNfcSupport(context), "global");
        }

        /**
         * Static helper: native code fills a fresh Bundle with its choice for the device, and that
         * Bundle is logged and returned.
         */
        public static Bundle chooseBizBestMediumBundle(String deviceId, Bundle param) {
            Bundle result = new Bundle();
            ContinuityConnectionManagerNative.nativeChooseBizBestMedium(deviceId, param, result);
            Log.i(TAG, "chooseBizBestMedium deviceId=" + deviceId + " ret: " + result);
            return result;
        }

        /**
         * Asks the adapter and wraps its return value in a ReturnValueWrapper for the binder
         * reply.
         */
        @Override
        public ReturnValueWrapper chooseBizBestMedium(@NonNull String ability, Bundle options) {
            return new ReturnValueWrapper(mQosSuggest.ChooseBizBestMedium(ability, options));
        }

        @Override
        public String getApiFeature() throws RemoteException {
            return VersionFeatureHelper.build(VersionFeatureHelper.getRuntimeFeatures());
        }

        /**
         * Updates the runtime features first, then echoes back the support flag it was given.
         */
        @Override
        public boolean onNfcSupportChange(boolean isSupportNfc) {
            Log.i(TAG, "update nfc supportChange in ApiFeature, isSupport:" + isSupportNfc);
            VersionFeatureHelper.onNfcSupportChange(isSupportNfc);
            return isSupportNfc;
        }

        /**
         * Straight pass-through: native code fills resultBundle, and its status code is returned
         * unchanged.
         */
        @Override
        public int GetChannelOptions(int channelId, Bundle options, Bundle resultBundle) {
            return ContinuityConnectionManagerNative.nativeGetConnectionOptions(channelId, options, resultBundle);
        }

        /**
         * Pass-through to native; the native status code is returned as is.
         */
        @Override
        public int SetChannelOptions(int channelId, Bundle options) {
            return ContinuityConnectionManagerNative.nativeSetConnectionOptions(channelId, options);
        }

        public void dump(PrintWriter printWriter) {
            printWriter.println("ServiceListeners:");
            // The lock keeps registration and unregistration from changing the key set while it is
            // being printed.
            synchronized (mServiceListeners) {
                mServiceListeners.keySet().forEach(serviceName -> printWriter.println("    " + serviceName));
            }
            printWriter.println("nativeDump:");
            printWriter.println(ContinuityConnectionManagerNative.nativeDump());
        }

        /**
         * Checks permission first and returns its nonzero code without touching any state. Under
         * the listener lock it retires any proxy already held for this service name, so each name
         * keeps one registration. It then creates a new proxy, which links to the listener's
         * binder death at once, and registers it with native code. The weak reference is kept only
         * when native returns 0.
         */
        @Override
        public int registerChannelListenerV2(String packageName, ServiceName serviceName, ServerChannelOptionsV2 options,
                IChannelInnerListener listener) {
            Objects.requireNonNull(serviceName, "serviceName must not be null");
            Objects.requireNonNull(options, "options must not be null");
            Objects.requireNonNull(listener, "listener must not be null");

            // The uid and pid must be read here on the binder thread; they are used for the log,
            // the AppInfo and the calling id.
            int callingUid = Binder.getCallingUid();
            int callingPid = Binder.getCallingPid();
            StringBuilder logMessage = new StringBuilder(128);
            logMessage.append("registerChannelListener enter, Call(Uid=").append(callingUid)
                    .append(", Pid=").append(callingPid)
                    .append(") service:").append(serviceName.getName());

            int checkCode = PermissionChecker.checkPermissions(mContext, packageName,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
            if (checkCode != 0) {
                Log.i(TAG, logMessage.append(" fail:").append(checkCode).toString());
                return checkCode;
            }

            // Here appinfo may be null. Registration goes on anyway, and the report further down
            // falls back to packageName.
            AppInfo appinfo = PackageUtil.generateAppInfo(mContext, callingUid, callingPid, packageName);
            int result = 0;
            ChannelListenerServerProxy serverProxy;
            synchronized (mServiceListeners) {
                // The old entry is removed before the new proxy exists. Its server channel ids are
                // cleared and its death link dropped, so a stale death can no longer unregister
                // the new listener.
                WeakReference<ChannelListenerServerProxy> proxyRef = mServiceListeners.remove(serviceName);
                if (proxyRef != null) {
                    serverProxy = proxyRef.get();
                    if (serverProxy != null) {
                        ChannelListenerServerProxy.unregisterProxy(serverProxy);
                    }
                }
                // The calling id packs this caller's uid and pid, so channels later added through
                // this proxy are recorded under this caller.
                serverProxy = new ChannelListenerServerProxy(listener, this, serviceName, appinfo,
                        getCallingId(callingUid, callingPid));
                result = ContinuityConnectionManagerNative.nativeRegisterChannelListener(serviceName.toMergeString(),
                        appinfo, options, serverProxy);
                if (result == 0) {
                    mServiceListeners.put(serviceName, new WeakReference<>(serverProxy));
                } else {
                    // A failed native registration undoes the new proxy at once: its server
                    // channels are cleared and its death link is removed, and nothing is stored in
                    // the map.
                    ChannelListenerServerProxy.unregisterProxy(serverProxy);
                }
            }
            logMessage.append(" result:").append(result);
            Log.i(TAG, logMessage.toString());
            // The daily report runs whether or not registration succeeded, after the lock has been
            // released.
            NetBusReporter.dailyUserReport(mContext.getApplicationContext(),
                    "LyraRegisterChannelListener",
                    serviceName.toMergeString(), appinfo != null ? appinfo.getAppId() : packageName);
            return result;
        }

        /**
         * Legacy entry point: the options are wrapped in ServerChannelOptionsV2, then the V2 path
         * is followed.
         */
        @Override
        public int registerChannelListener(String packageName, ServiceName serviceName, ServerChannelOptions options,
                IChannelInnerListener listener) {
            Objects.requireNonNull(serviceName, "serviceName must not be null");
            Objects.requireNonNull(options, "options must not be null");
            Objects.requireNonNull(listener, "listener must not be null");

            return registerChannelListenerV2(packageName, serviceName, new ServerChannelOptionsV2(options), listener);
        }

        /**
         * App-initiated unregistration passes error code 0. Binder death on a server proxy instead
         * passes 3001000.
         */
        @Override
        public int unregisterChannelListener(ServiceName serviceName) {
            return unregisterChannelListener(serviceName, 0);
        }

        /**
         * Drops and unregisters the proxy held for the name, if it is still reachable. The native
         * unregister is called even when no proxy was held, and its code is returned.
         */
        public int unregisterChannelListener(ServiceName serviceName, int errorCode) {
            Objects.requireNonNull(serviceName, "serviceId must not be null");
            synchronized (mServiceListeners) {
                WeakReference<ChannelListenerServerProxy> proxyRef = mServiceListeners.remove(serviceName);
                if (proxyRef != null) {
                    ChannelListenerServerProxy serverProxy = proxyRef.get();
                    if (serverProxy != null) {
                        ChannelListenerServerProxy.unregisterProxy(serverProxy);
                    }
                }
            }
            // This runs outside the listener lock, after the local state is gone.
            return ContinuityConnectionManagerNative.nativeUnregisterChannelListener(serviceName.toMergeString(),
                    errorCode);
        }

        /**
         * Only data is checked here. The app callback is wrapped so native results come back
         * through SendResultCallbackProxy, and the native status code is returned.
         */
        @Override
        public int send(int channelId, byte[] data, Bundle msgInfo, ISendResultCallback callback) {
            Objects.requireNonNull(data, "data must not be null");
            return ContinuityConnectionManagerNative.nativeSend(channelId, data, msgInfo,
                    new SendResultCallbackProxy(callback));
        }

        /**
         * Like send, but the payload is a shared-memory file descriptor passed straight to native
         * with a wrapped callback.
         */
        @Override
        public int sendSharedMemory(int channelId, ParcelFileDescriptor pfd, Bundle msgInfo,
                ISendResultCallback callback) {
            return ContinuityConnectionManagerNative.nativeSendSharedMemory(channelId, pfd, msgInfo,
                    new SendResultCallbackProxy(callback));
        }

        /**
         * Legacy options are wrapped in ClientChannelOptionsV2 and handed to the V2 method.
         */
        @Override
        public int createChannelbyAddress(String packageName, LinkAddress linkAddress, ServiceName serviceName,
                ClientChannelOptions options, IChannelInnerListener listener) throws RemoteException {
            return createChannelbyAddressV2(packageName, linkAddress, serviceName, new ClientChannelOptionsV2(options), listener);
        }

        /**
         * Checks run in order: non-null arguments, then AppInfo (returns -2 when missing), then
         * the internal permission (returns its code). Only after these does it report, build a
         * client proxy and ask native to connect. The result is the channel id, or -1 on failure.
         */
        @Override
        public int createChannelbyAddressV2(String packageName, LinkAddress linkAddress, ServiceName serviceName,
                ClientChannelOptionsV2 options, IChannelInnerListener listener) throws RemoteException {
            Objects.requireNonNull(linkAddress, "linkAddress must not be null");
            Objects.requireNonNull(serviceName, "serviceName must not be null");
            Objects.requireNonNull(options, "options must not be null");
            Objects.requireNonNull(listener, "listener must not be null");

            int callingUid = Binder.getCallingUid();
            int callingPid = Binder.getCallingPid();
            StringBuilder logMessage = new StringBuilder(64);
            logMessage.append("createChannelbyAddress enter, calling<Uid: ").append(callingUid)
                    .append(" Pid: ").append(callingPid)
                    .append("> ").append(serviceName).append(" ");

            AppInfo appinfo = PackageUtil.generateAppInfo(mContext, callingUid, callingPid, packageName);
            if (appinfo == null) {
                Log.e(TAG, logMessage.append("fail as no appInfo").toString());
                return -2;
            }

            int result = PermissionChecker.checkPermissions(mContext, packageName,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
            if (result != 0) {
                Log.e(TAG, logMessage.append("fail as invalid permission:").append(result).toString());
                return result;
            }
            // The count is reported before the channel attempt, so failed attempts are counted
            // too.
            NetBusReporter.dailyUserReport(mContext.getApplicationContext(), "LyraCreateChannelCnt",
                    serviceName.toMergeString(), appinfo.getAppId());
            // The medium type is read once and used in both the log and the ChannelMonitor record.
            int connectMediumType = options.getConnectMediumType();

            logMessage.append("medium:").append(connectMediumType).append(" ").append(options.getOptionalValues());

            long callingId = getCallingId(callingUid, callingPid);
            ChannelListenerClientProxy clientProxy = new ChannelListenerClientProxy(listener, this, callingId);

            // The proxy passed here receives every later callback for this channel, such as
            // created, create-failed and released.
            int channelId = ContinuityConnectionManagerNative.nativeCreateChannelByAddr(linkAddress,
                    serviceName.toMergeString(), appinfo, options, clientProxy);
            // -1 is the native failure value. On any other id the channel is tied to the caller's
            // binder death, recorded under the caller for later confirm and destroy checks, and
            // added to ChannelMonitor with an empty device id, since none is known by address.
            if (channelId != -1) {
                clientProxy.linkToDeath(channelId);
                addClientChannelId(callingId, serviceName, channelId);
                ChannelMonitor.ChannelRecord record = new ChannelMonitor.ChannelRecord(channelId, connectMediumType,
                        packageName, serviceName.getName(), "");
                ChannelMonitor.getInst().addRecord(channelId, record);
            }
            logMessage.append(" channelId:").append(channelId);
            Log.i(TAG, logMessage.toString());
            return channelId;
        }

        @Override
        public int createChannel(String packageName, String deviceId, ServiceName serviceName,
                ClientChannelOptions options, IChannelInnerListener listener) {
            return createChannelV2(packageName, deviceId, serviceName, new ClientChannelOptionsV2(options), listener);
        }

        /**
         * Same flow as createChannelbyAddressV2, but it resolves the package name from the calling
         * uid and checks a medium-based authorization before the internal permission. The
         * ChannelMonitor record keeps the caller-supplied packageName and the target deviceId.
         */
        @Override
        public int createChannelV2(String packageName, String deviceId, ServiceName serviceName,
                ClientChannelOptionsV2 options, IChannelInnerListener listener) {
            Objects.requireNonNull(deviceId, "deviceId must not be null");
            Objects.requireNonNull(serviceName, "serviceName must not be null");
            Objects.requireNonNull(options, "options must not be null");
            Objects.requireNonNull(listener, "listener must not be null");
            int callingUid = Binder.getCallingUid();
            int callingPid = Binder.getCallingPid();
            StringBuilder logMessage = new StringBuilder(64);
            logMessage.append("createChannelV2 enter, calling<Uid: ").append(callingUid)
                    .append(" Pid: ").append(callingPid)
                    .append("> ").append(serviceName).append(" ");

            AppInfo appInfo = PackageUtil.generateAppInfo(mContext, callingUid,
                    callingPid, packageName);
            // When no AppInfo is found, a custom one is built, but only if the service name's own
            // package equals the package the caller claims.
            if (appInfo == null && Objects.equals(serviceName.getPackageName(), packageName)) {
                appInfo = PackageUtil.generateCustomAppInfo(mContext, packageName);
            }
            if (appInfo == null) {
                Log.e(TAG, logMessage.append("fail as no appInfo").toString());
                return -2;
            }

            // From here on, permission checks and the report use the package name resolved from
            // the calling uid rather than the caller-supplied one.
            String realPkgName = PackageUtil.getNameForUid(mContext, callingUid, packageName);

            int connectMediumType = options.getConnectMediumType();

            logMessage.append("medium:").append(connectMediumType).append(" ")
                    .append(options.getOptionalValues());
            // The authorization depends on the requested medium type, with 5 as the last argument.
            // A nonzero permission code is returned to the caller as is.
            Optional<PermissionAuth> permissionAuth = PermissionUtil.verifyPermission(
                    mContext, connectMediumType, realPkgName, 5);
            int verifyPermission = permissionAuth.get().getPermissionCode();
            if (verifyPermission != 0) {
                Log.e(TAG, logMessage.append("fail as invalid auth permission:").append(verifyPermission)
                        .toString());
                return permissionAuth.get().getPermissionCode();
            }
            int result = PermissionChecker.checkPermissions(mContext, realPkgName,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
            if (result != 0) {
                Log.e(TAG, logMessage.append("fail as invalid permission:").append(result)
                        .toString());
                return result;
            }
            NetBusReporter.dailyUserReport(mContext.getApplicationContext(), "LyraCreateChannelCnt",
                    serviceName.toMergeString(), realPkgName);

            // Example: uid 10050 with pid 3000 gives calling id (10050 << 32) | 3000. That key
            // stores the new channel id and later gates confirm and destroy.
            long callingId = getCallingId(callingUid, callingPid);
            ChannelListenerClientProxy clientProxy = new ChannelListenerClientProxy(listener, this, callingId);
            int channelId = ContinuityConnectionManagerNative.nativeCreateChannel(deviceId,
                    serviceName.toMergeString(), appInfo, options, clientProxy);
            if (channelId != -1) {
                clientProxy.linkToDeath(channelId);
                addClientChannelId(callingId, serviceName, channelId);
                ChannelMonitor.ChannelRecord record = new ChannelMonitor.ChannelRecord(channelId, connectMediumType,
                        packageName, serviceName.getName(), deviceId);
                ChannelMonitor.getInst().addRecord(channelId, record);
            }
            logMessage.append("channelId:").append(channelId);
            Log.i(TAG, logMessage.toString());
            return channelId;
        }

        /**
         * Only a caller whose calling id holds channelId, in the server map or the client map,
         * reaches native confirm. Any other caller is logged and ignored, with no error returned.
         */
        @Override
        public void confirmChannelV3(int channelId, int accept, ChannelConfirmOptions options) {
            if (containsChannelId(getCallingId(Binder.getCallingUid(), Binder.getCallingPid()), channelId)) {
                StringBuilder logMessage = new StringBuilder();
                logMessage.append("confirmChannelV3 enter, channelId ").append(channelId)
                        .append(" accept ").append(accept).append(" options ");
                logMessage.append(options.toString());
                Log.i(TAG, logMessage.toString());
                ContinuityConnectionManagerNative.nativeConfirmChannel(channelId, accept, options);
            } else {
                Log.e(TAG, "confirmChannelV3 fail, invalid pid: " + Binder.getCallingPid() + " for channelId: " + channelId);
            }
        }

        /**
         * Wraps the user data in ChannelConfirmOptions with a null second field and goes through
         * the same ownership check.
         */
        @Override
        public void confirmChannelV2(int channelId, int accept, String userData) {
            confirmChannelV3(channelId, accept, new ChannelConfirmOptions(userData, null));
        }

        /**
         * Confirms with both option fields null, through the same ownership check as
         * confirmChannelV3.
         */
        @Override
        public void confirmChannel(int channelId, int accept) {
            confirmChannelV3(channelId, accept, new ChannelConfirmOptions(null, null));
        }

        /**
         * Has the same ownership gate as confirmChannelV3. A caller that does not hold the channel
         * is logged and nothing is destroyed.
         */
        @Override
        public void destroyChannel(int channelId) {
            if (containsChannelId(getCallingId(Binder.getCallingUid(), Binder.getCallingPid()), channelId)) {
                destroyChannel(channelId, 0);
            } else {
                Log.e(TAG, "destroyChannel fail, invalid pid: " + Binder.getCallingPid() + " for channelId: " + channelId);
            }
        }

        /**
         * Has no ownership check of its own. It is reached through the public destroyChannel and
         * through destroyChannelOf, which a client's binder death invokes.
         */
        private void destroyChannel(int channelId, int errorCode) {
            Log.i(TAG, "destroyChannel enter, channelId " + channelId + " code " + errorCode);
            // ChannelMonitor is told of the release before native code destroys the channel.
            ChannelMonitor.getInst().onChannelRelease(channelId);
            ContinuityConnectionManagerNative.nativeDestroyChannel(channelId, errorCode);
        }

        /**
         * Checks the internal permission and returns its code when nonzero. Otherwise it returns
         * the code from RemoteStateListenerManager.
         */
        @Override
        public int registerConnectionStateListener(String packageName, IConnectionStateListener listener,
                ConnectionStateFilter filter) {
            Objects.requireNonNull(listener, "listener must not be null");
            Objects.requireNonNull(filter, "filter must not be null");
            int callingUid = Binder.getCallingUid();
            int callingPid = Binder.getCallingPid();
            StringBuilder logMessage = new StringBuilder(128).append("registerChannelListener enter, Call(Uid=")
                    .append(callingUid).append(", Pid=").append(callingPid).append(") fail:");
            int checkCode = PermissionChecker.checkPermissions(mContext, packageName,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
            if (checkCode != 0) {
                Log.i(TAG, logMessage.append(checkCode).toString());
                return checkCode;
            }
            return mRemoteStateListenerManager.registerConnectionStateListener(listener, filter);
        }

        /**
         * Delegates directly to RemoteStateListenerManager.
         */
        @Override
        public void unregisterConnectionStateListener(IConnectionStateListener listener) {
            mRemoteStateListenerManager.unregisterConnectionStateListener(listener);
        }

        /**
         * Puts uid in the high 32 bits and pid in the low 32. The mask stops a negative pid from
         * sign-extending over the uid bits, so each uid/pid pair maps to its own long.
         */
        private long getCallingId(int callingUid, int callingPid) {
            return ((long) callingUid << 32) | (callingPid & 0xffffffffL);
        }

        /**
         * Records a channel the caller opened. Used by createChannel paths and by client proxies.
         */
        private void addClientChannelId(@NonNull Long callingId, @NonNull ServiceName serviceName, int channelId) {
            addChannelIdTo(ContinuityConnectionManagerService.getClientChannelIds(), callingId, serviceName, channelId);
        }

        private void addServerChannelId(@NonNull Long callingId, @NonNull ServiceName serviceName, int channelId) {
            addChannelIdTo(ContinuityConnectionManagerService.getServerChannelIds(), callingId, serviceName, channelId);
        }

        /**
         * Both levels use computeIfAbsent on concurrent maps, so racing adds for the same caller
         * and service share one inner map and one set. Adding an id that is already present leaves
         * the set unchanged.
         */
        private void addChannelIdTo(
                @NonNull ConcurrentHashMap<Long, ConcurrentHashMap<ServiceName, Set<Integer>>> channelIdMap,
                @NonNull Long callingId, @NonNull ServiceName serviceName, int channelId) {
            Set<Integer> channelIds = channelIdMap.computeIfAbsent(callingId, ServiceManager::newChannelMap)
                .computeIfAbsent(serviceName, ServiceManager::newChannelIdSet);
            channelIds.add(channelId);
        }

        /**
         * Takes the key only to match computeIfAbsent's function shape; the argument is not used.
         */
        static ConcurrentHashMap<ServiceName, Set<Integer>> newChannelMap(Long callingId) {
            return new ConcurrentHashMap<ServiceName, Set<Integer>>();
        }

        /**
         * A concurrent set backed by ConcurrentHashMap, so adds and removes from binder and native
         * callback threads need no extra lock.
         */
        static Set<Integer> newChannelIdSet(ServiceName serviceName) {
            return Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
        }

        /**
         * The server map is checked first, then the client map. An id counts as held when it sits
         * under any service name for this caller.
         */
        private boolean containsChannelId(Long callingId, int channelId) {
            return containsChannelIdIn(ContinuityConnectionManagerService.getServerChannelIds(), callingId, channelId) ||
                containsChannelIdIn(ContinuityConnectionManagerService.getClientChannelIds(), callingId, channelId);
        }

        /**
         * A linear scan over the caller's service names. It returns false when the caller has no
         * entry at all.
         */
        private boolean containsChannelIdIn(
            @NonNull ConcurrentHashMap<Long, ConcurrentHashMap<ServiceName, Set<Integer>>> channelIdMap,
            @NonNull Long callingId, int channelId) {

            ConcurrentHashMap<ServiceName, Set<Integer>> channelIdsMap = channelIdMap.get(callingId);
            if (channelIdsMap == null) {
                return false;
            }
            for (Set<Integer> channelIds: channelIdsMap.values()) {
                if (channelIds.contains(channelId)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The id is removed from both maps, because the callback that calls this does not tell
         * whether the channel was on the server or the client side.
         */
        private void removeChannelId(@NonNull Long callingId, int channelId) {
            removeChannelIdFrom(ContinuityConnectionManagerService.getServerChannelIds(), callingId, channelId);
            removeChannelIdFrom(ContinuityConnectionManagerService.getClientChannelIds(), callingId, channelId);
        }

        /**
         * Visits the caller's service names until one compute reports the id removed. A final
         * compute on the outer map then runs on the caller's entry.
         */
        private void removeChannelIdFrom(
            @NonNull ConcurrentHashMap<Long, ConcurrentHashMap<ServiceName, Set<Integer>>> channelIdMap,
            @NonNull Long callingId, int channelId) {

            ConcurrentHashMap<ServiceName, Set<Integer>> channelIdMapOfCalling = channelIdMap.get(callingId);
            if (channelIdMapOfCalling == null) {
                return;
            }
            for (ServiceName serviceName : channelIdMapOfCalling.keySet()) {
                // A one-element array serves as a mutable flag the combiner can set from inside
                // compute.
                boolean[] removed = {false};
                // Inside ConcurrentHashMap.compute, a remapping result of null deletes the key. An
                // update to one service's set therefore runs atomically for that key.
                channelIdMapOfCalling.compute(serviceName, new ServiceSetCombiner(removed, channelId));
                if (removed[0]) {
                    break;
                }
            }
            channelIdMap.compute(callingId, new ConcurrentMapCombiner());
        }

        /**
         * A remapping helper: it sets removed[0] only when the id was actually in the set. It
         * returns null once the set is empty, so a compute call using it drops the service-name
         * key.
         */
        static Set<Integer> removeChannelIdFromSet(int channelId, boolean[] removed, ServiceName serviceName,
                Set<Integer> channelIds) {
            if (channelIds != null && channelIds.remove(channelId)) {
                removed[0] = true;
                if (channelIds.isEmpty()) {
                    channelIds = null;
                }
            }
            return channelIds;
        }

        /**
         * A remapping helper that returns null for an empty inner map, so a compute using it
         * removes the calling-id entry. A non-empty or absent map passes through unchanged.
         */
        static ConcurrentHashMap<ServiceName, Set<Integer>> dropIfEmpty(Long callingId,
                ConcurrentHashMap<ServiceName, Set<Integer>> channelIdsMap) {
            if (channelIdsMap != null && channelIdsMap.isEmpty()) {
                channelIdsMap = null;
            }
            return channelIdsMap;
        }

        /**
         * Drops every server channel id under one service name for this caller. Removes the
         * caller's entry too when nothing is left. All of it runs in one atomic compute on the
         * caller key.
         */
        private void removeServerChannels(@NonNull Long callingId, @NonNull ServiceName serviceName) {
            ContinuityConnectionManagerService.getServerChannelIds().compute(callingId,
                    (ignoredCallingId, channelIdsMap) -> {
                if (channelIdsMap == null) {
                    return null;
                }
                channelIdsMap.remove(serviceName);
                return channelIdsMap.isEmpty() ? null : channelIdsMap;
            });
        }

        /**
         * Native code fills a fresh Bundle. getChannelMedium calls this with detail type 1.
         */
        @Override
        public Bundle getChannelInfoExt(int channelId, int detailType) {
            Bundle result = new Bundle();
            ContinuityConnectionManagerNative.nativeGetChannelInfoExt(channelId, detailType, result);
            return result;
        }

        /**
         * Sends native the merged service-name string along with the channel id.
         */
        @Override
        public void notifyChannelServerConnected(ServiceName serviceName, int channelId) {
            Objects.requireNonNull(serviceName, "serviceName must not be null");
            ContinuityConnectionManagerNative.nativeNotifyChannelServerConnected(serviceName.toMergeString(), channelId);
        }

        @Override
        public void notifyChannelServerCreated(int status, int channelId) {
            ContinuityConnectionManagerNative.nativeNotifyChannelServerCreated(status, channelId);
        }

        /**
         * Static forwarders that give the proxy classes access to this manager's private channel
         * bookkeeping.
         */
        public static void removeChannelIdOf(
                ServiceManager serviceManager, Long callingId, int channelId) {
            serviceManager.removeChannelId(callingId, channelId);
        }

        /**
         * Uses code 3001000, the same code a server proxy passes when its listener's binder dies.
         */
        public static void destroyChannelOf(ServiceManager serviceManager, int channelId) {
            serviceManager.destroyChannel(channelId, 3001000);
        }

        public static void addServerChannelIdOf(ServiceManager serviceManager, Long callingId,
                                                ServiceName serviceName, int channelId) {
            serviceManager.addServerChannelId(callingId, serviceName, channelId);
        }

        public static void removeServerChannelsOf(ServiceManager serviceManager, Long callingId,
                ServiceName serviceName) {
            serviceManager.removeServerChannels(callingId, serviceName);
        }

        public static void addClientChannelIdOf(ServiceManager serviceManager, Long callingId,
                                                ServiceName serviceName, int channelId) {
            serviceManager.addClientChannelId(callingId, serviceName, channelId);
        }

        /**
         * Exposes the adapter built in the constructor, so onStart can pass it to LinkQosSuggest.
         */
        public static IQosSuggest getQosSuggest(ServiceManager serviceManager) {
            return serviceManager.mQosSuggest;
        }
    }

    /**
     * Base adapter from native channel callbacks to an app's IChannelInnerListener. It tracks
     * channel ids under the owner's calling id, then picks the V2 or the older listener method
     * from the feature string the app reports. RemoteExceptions from the app are printed and
     * swallowed.
     */
    public static class ChannelListenerProxy implements ServiceChannelListener {
        @NonNull
        protected final IChannelInnerListener mListener;
        @NonNull
        protected final ServiceManager mServiceManager;
        /**
         * The packed uid/pid of the app that created this proxy. It keys every add and remove this
         * proxy makes.
         */
        protected final long mCallingId;

        /**
         * Cached feature string. It stays null while the remote call keeps failing, so getFeatures
         * tries again on the next use.
         */
        private String mFeatures = null;

        private ChannelListenerProxy(@NonNull IChannelInnerListener proxy, @NonNull ServiceManager serviceManager,
                long callingId) {
            mListener = proxy;
            mServiceManager = serviceManager;
            mCallingId = callingId;
            // Features are fetched during construction, so later callbacks usually find the string
            // already cached.
            getFeatures();
        }

        private boolean checkSdkFeaturePayloadInfo() {
            return hasFeature("channel.RECEIVE_WITH_PAYLOAD_INFO");
        }

        private boolean checkSdkFeatureUserData() {
            return hasFeature("channel.CONFIRM_WITH_USER_DATA");
        }

        private boolean checkSdkFeatureChannelStatus() {
            return hasFeature("channel.NOTIFY_QOS_STATUS_CHANGED");
        }

        private boolean checkSdkFeatureUserSecurityKey() {
            return hasFeature("channel.SDK_SUPPORT_USER_SECURITY_KEY");
        }

        /**
         * Decides which static map addChannelId writes to. Only the server proxy overrides it to
         * return true.
         */
        public boolean isServer() {
            return false;
        }

        public void addChannelId(@NonNull ServiceName serviceName, int channelId) {
            if (isServer()) {
                ServiceManager.addServerChannelIdOf(mServiceManager, mCallingId, serviceName, channelId);
            } else {
                ServiceManager.addClientChannelIdOf(mServiceManager, mCallingId, serviceName, channelId);
            }
        }

        /**
         * The first successful remote call fills the cache. Later calls return the cached string
         * without another round trip.
         */
        public String getFeatures() {
            if (mFeatures == null) {
                try {
                    mFeatures = mListener.getFeatures();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return mFeatures;
        }

        @Override
        public boolean hasFeature(@NonNull String feature) {
            return VersionFeatureHelper.hasFeature(getFeatures(), feature);
        }

        @Override
        public void onReceived(int channelId, @NonNull byte[] data, @NonNull PayloadInfo payloadInfo, int mediumType) {
            try {
                // Apps reporting channel.RECEIVE_WITH_PAYLOAD_INFO get the payload info. Others
                // get the older call, which carries only data and medium type.
                if (checkSdkFeaturePayloadInfo()) {
                    mListener.onReceivedV2(channelId, data, payloadInfo, mediumType);
                } else {
                    mListener.onReceived(channelId, data, mediumType);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedSharedMemory(int channelId, @NonNull ParcelFileDescriptor pfd,
                @NonNull PayloadInfo payloadInfo, int mediumType) {
            try {
                mListener.onReceivedSharedMemory(channelId, pfd, payloadInfo, mediumType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRequestSocketPort(@NonNull String deviceId, @NonNull String serviceName, int channelId) {
            try {
                mListener.onRequestSocketPort(deviceId, ServiceName.parse(serviceName), channelId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void OnChannelFeatureChanged(@NonNull String deviceId, int channelId,
                @NonNull ChannelFeatureInfo channelFeature) {
            // The change is only delivered to apps reporting channel.NOTIFY_QOS_STATUS_CHANGED.
            // For any other app it is dropped silently.
            if (checkSdkFeatureChannelStatus()) {
                try {
                    mListener.onChannelFeatureChanged(deviceId, channelId, channelFeature);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServerRegisterStatus(@NonNull String serviceName, int serviceEnable) {
            try {
                mListener.onServerRegisterStatus(ServiceName.parse(serviceName),
                        serviceEnable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Records the channel under this proxy's owner before notifying the app, so a
         * confirmChannel call made from within the callback passes the ownership check.
         */
        @Override
        public void onChannelConfirm(@NonNull String deviceId, @NonNull String serviceName, int channelId,
                @NonNull ConfirmInfoInner confirmInfoInner) {
            int mediumType = confirmInfoInner.getMediumType();
            Log.i(TAG, "onChannelConfirm enter, channelId " + channelId + " mediumType:" + mediumType);
            // The reverse of the mapping in getChannelMedium. Example: a native medium of 4096
            // reaches the app as 32, and any other value passes through unchanged.
            if (mediumType == 4096) {
                mediumType = 32;
            }
            try {
                addChannelId(ServiceName.parse(serviceName), channelId);
                ConfirmInfoV2 confirmInfoV2 =  new ConfirmInfoV2(confirmInfoInner.getTrustLevel(),
                        confirmInfoInner.getComparisonNumber(), confirmInfoInner.getAppInfo().getAppId(),
                        confirmInfoInner.getAppInfo().getSignature(), confirmInfoInner.getAppInfo().getPlatformType(),
                        mediumType, confirmInfoInner.getUserData(), confirmInfoInner.getSystemData(),
                        confirmInfoInner.getSystemDataRtm(), confirmInfoInner.getDeviceType());
                // Apps reporting channel.CONFIRM_WITH_USER_DATA get the full ConfirmInfoV2. Others
                // get its conversion through toConfirmInfo.
                if (checkSdkFeatureUserData()) {
                    mListener.onChannelConfirmV2(deviceId, ServiceName.parse(serviceName), channelId, confirmInfoV2);
                } else {
                    mListener.onChannelConfirm(deviceId, ServiceName.parse(serviceName), channelId,
                            confirmInfoV2.toConfirmInfo());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Tells ChannelMonitor and records the id before the app hears of the channel. The V2
         * callback, gated on channel.SDK_SUPPORT_USER_SECURITY_KEY, gets the full ChannelInfoV2;
         * others get a converted ChannelInfo.
         */
        @Override
        public void onChannelCreated(@NonNull String deviceId, @NonNull String serviceName,
                @NonNull ChannelInfoV2 channelInfo) {
            Log.i(TAG, "onChannelCreated enter, channel " + channelInfo + " svcName:" + serviceName);
            ChannelMonitor.getInst().onChannelCreated(channelInfo);
            try {
                addChannelId(ServiceName.parse(serviceName), channelInfo.getChannelId());
                if (checkSdkFeatureUserSecurityKey()) {
                    mListener.onChannelCreatedV2(deviceId, ServiceName.parse(serviceName), channelInfo);
                } else {
                    mListener.onChannelCreated(deviceId, ServiceName.parse(serviceName), channelInfo.toChannelInfo());
                }
                // Runs after either listener call has returned, so the transfer key is wiped only
                // once the app has been handed the info.
                channelInfo.WipeTransKey();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes the id from this owner's entries in both maps, then notifies the app.
         * ChannelMonitor is told last, outside the try, so it is updated even when the app call
         * fails.
         */
        @Override
        public void onChannelCreateFailed(@NonNull String deviceId, @NonNull String serviceName, int channelId, int errCode) {
            Log.i(TAG, "onChannelCreateFailed enter, channelId " + channelId + " code " + errCode);
            try {
                ServiceManager.removeChannelIdOf(mServiceManager, mCallingId, channelId);
                mListener.onChannelCreateFailed(deviceId, ServiceName.parse(serviceName), channelId, errCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            ChannelMonitor.getInst().onChannelCreateFailed(channelId);
        }

        /**
         * Removes the id for this owner, notifies the app, then tells ChannelMonitor outside the
         * try, so the monitor update happens even if the app is gone.
         */
        @Override
        public void onChannelRelease(int channelId, int errCode) {
            Log.i(TAG, "onChannelRelease enter, channelId " + channelId + " code " + errCode);
            try {
                ServiceManager.removeChannelIdOf(mServiceManager, mCallingId, channelId);
                mListener.onChannelRelease(channelId, errCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            ChannelMonitor.getInst().onChannelRelease(channelId);
        }
    }

    /**
     * Proxy for an app that opened a channel. Its binder death destroys that channel, and the
     * death link is removed once the channel fails or is released.
     */
    public static class ChannelListenerClientProxy extends ChannelListenerProxy {

        /**
         * Null until linkToDeath runs after a successful native create. The callbacks below unlink
         * only when it is set.
         */
        private @Nullable IBinder.DeathRecipient mDeathRecipient;

        private ChannelListenerClientProxy(IChannelInnerListener listener, ServiceManager serviceManager,
                long callingId) {
            super(listener, serviceManager, callingId);
        }

        /**
         * Each call replaces the previous death link, so only the most recent channel id is
         * destroyed when the app dies.
         */
        public void linkToDeath(int channelId) {
            if (mDeathRecipient != null) {
                mListener.asBinder().unlinkToDeath(mDeathRecipient, 0);
            }
            // destroy channel when client dead.
            mDeathRecipient = () -> {
                ServiceManager.destroyChannelOf(mServiceManager, channelId);
            };
            try {
                // When linking fails, for instance because the app has already died, the exception
                // is printed and the channel stays open.
                mListener.asBinder().linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs the base bookkeeping and ChannelMonitor update, then drops the death link, since
         * there is no channel left to destroy.
         */
        @Override
        public void onChannelCreateFailed(@NonNull String deviceId, @NonNull String serviceName, int channelId,
                int errCode) {
            super.onChannelCreateFailed(deviceId, serviceName, channelId, errCode);
            ChannelMonitor.getInst().onChannelCreateFailed(channelId);
            if (mDeathRecipient != null) {
                mListener.asBinder().unlinkToDeath(mDeathRecipient, 0);
            }
        }

        /**
         * Runs the base handling, which records the id and notifies the app, and then informs
         * ChannelMonitor.
         */
        @Override
        public void onChannelCreated(@NonNull String deviceId, @NonNull String serviceName,
                @NonNull ChannelInfoV2 channelInfo) {
            super.onChannelCreated(deviceId, serviceName, channelInfo);
            ChannelMonitor.getInst().onChannelCreated(channelInfo);
            Log.i(TAG, "onChannelCreated:" + serviceName);
        }

        /**
         * Runs the base release handling, then unlinks from binder death so a later death does not
         * destroy an id that was already released.
         */
        @Override
        public void onChannelRelease(int channelId, int errCode) {
            super.onChannelRelease(channelId, errCode);
            ChannelMonitor.getInst().onChannelRelease(channelId);
            if (mDeathRecipient != null) {
                mListener.asBinder().unlinkToDeath(mDeathRecipient, 0);
            }
        }

    }

    /**
     * Proxy for a registered service listener. The listener's binder death unregisters the whole
     * service name with code 3001000. unregister detaches it and clears its server channel ids.
     */
    public static class ChannelListenerServerProxy extends ChannelListenerProxy {

        /**
         * Makes sure the death link is removed at most once, even when unregister runs again or
         * from several threads.
         */
        private final AtomicBoolean mUnregistered = new AtomicBoolean(false);

        @NonNull
        private final ServiceName mServiceName;

        @NonNull
        private final IBinder.DeathRecipient mDeathRecipient;

        private final AppInfo mAppInfo;

        /**
         * Links to binder death during construction, so a listener that dies even before native
         * registration finishes still gets unregistered.
         */
        private ChannelListenerServerProxy(IChannelInnerListener listener, ServiceManager serviceManager,
                @NonNull ServiceName serviceName, AppInfo appinfo, long callingId) {
            super(listener, serviceManager, callingId);
            mAppInfo = appinfo;
            mServiceName = serviceName;
            mDeathRecipient = () -> {
                mServiceManager.unregisterChannelListener(serviceName, 3001000);
            };
            try {
                mListener.asBinder().linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Routes addChannelId for channels reaching this listener into the server map.
         */
        @Override
        public boolean isServer() {
            return true;
        }

        public static void unregisterProxy(ChannelListenerServerProxy proxy) {
            proxy.unregister();
        }

        /**
         * The server channel ids for this owner and service name are cleared on every call. The
         * AtomicBoolean lets only the first call go on to unlink from binder death.
         */
        private void unregister() {
            ServiceManager.removeServerChannelsOf(mServiceManager, mCallingId, mServiceName);
            if (!mUnregistered.compareAndSet(false, true)) {
                return;
            }
            mListener.asBinder().unlinkToDeath(mDeathRecipient, 0);
        }

    }

    /**
     * Wraps an app's ISendResultCallback so native send results reach it across binder.
     */
    public static class SendResultCallbackProxy implements SendResultCallback {

        private final ISendResultCallback callback;

        private SendResultCallbackProxy(ISendResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onProgress(int progress) {
            // Not supported now.
        }

        /**
         * Passes the result code and the message, which may be null, to the app. A RemoteException
         * is printed and otherwise ignored.
         */
        @Override
        public void onResult(int resultCode, /*nullable*/ String msg) {
            try {
                callback.onResult(resultCode, msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
