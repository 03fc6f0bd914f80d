/*
 * Runs the message center as a system service. Starting it creates the ServiceManager binder stub,
 * publishes it, and starts the native layer. Stopping it stops the native layer. Most binder calls
 * first check that the calling package holds the internal bind permission. Publish, unpublish and
 * subscribe calls also require the topic to be in the dynamic cache for that package or in the
 * static config. Accepted calls go either to MessageCenterNative directly or, for V2 and V3
 * publishes, to MsgCenterWrapper as a task. Subscriptions are kept in one map keyed by topic and
 * package. A live entry blocks a second registration, and a dead one is replaced.
 */
package com.xiaomi.continuity.messagecenter;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.xiaomi.continuity.ContinuityService;
import com.xiaomi.continuity.ContinuityServiceManagerImpl;
import com.xiaomi.continuity.messagecenter.msgwrapper.MsgCenterWrapper;
import com.xiaomi.continuity.messagecenter.msgwrapper.MsgWrapperTask;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.report.NetBusReporter;
import com.xiaomi.continuity.util.PermissionChecker;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class ContinuityMessageCenterManagerService extends ContinuityService {
    private static final String TAG = "message-center-ContinuityMessageCenterManagerService";
    /**
     * Stays null until onStart runs, so dump prints nothing before the service has started.
     */
    private ServiceManager mServiceManager;

    public ContinuityMessageCenterManagerService(ContinuityServiceManagerImpl continuityServiceManager,
                                          Context context) {
        super(continuityServiceManager, context);
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        if (mServiceManager != null) {
            mServiceManager.dump(writer);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Objects.requireNonNull(mContext, "onStart mContext is null, check it");
        // The stub is built and published under the name as written before the native message
        // center is started.
        mServiceManager = new ServiceManager(mContext);
        publishBinderService("continuty_message_center", mServiceManager);
        MessageCenterNative.nativeMessageCenterStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the native side is stopped. The published stub and its subscription map are left as
        // they are.
        MessageCenterNative.nativeMessageCenterStop();
    }

    /**
     * Binder implementation of IMessageCenter. Each method returns an int result code, with
     * ResultCode.SUCCESS meaning accepted. Permission and topic failures return early, before any
     * native call.
     */
    public static class ServiceManager extends IMessageCenter.Stub {
        private final Context mContext;
        /**
         * Holds at most one callback per topic and package pair. It is a ConcurrentHashMap because
         * binder calls can arrive on several threads at once.
         */
        private final Map<String, SubscribeInnerCallback> mSubscribeMap = new ConcurrentHashMap<>();

        public ServiceManager(Context context) {
            mContext = context;
        }

        private String getSubscribeKey(String topicName, String pkg) {
            // Topic "sync" from package "com.a" gives the key "sync:com.a". DynamicTopicCache
            // builds its keys the same way, which lets isDynamicTopicInvoke reuse this key.
            return topicName + ":" + pkg;
        }

        public void dump(PrintWriter writer) {
            writer.println("dynamic topic listener:");
            // Despite the lambda parameter name, each map key is the full topic:pkg string. Each
            // line therefore reads topic:pkg:callback.
            mSubscribeMap.forEach((pkg, callback) -> writer.println("        " + pkg + ":" + callback));
            writer.println("dynamic topic config:");
            DynamicTopicCache.getInstance().forEach((pkgTopicName, dynamicTopicInfo) ->
                    writer.println("        " + pkgTopicName + ":" + dynamicTopicInfo));
        }

        /**
         * The bind permission is checked first, and its failure code is returned unchanged. Next
         * comes the dynamic cache for this exact package, then the static topic config. Passing
         * either one returns the success code.
         */
        private int getPermissionCode(String topicName, String pkg) {
            int resultCode = PermissionChecker.checkPermissions(mContext, pkg,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
            if (resultCode != ResultCode.SUCCESS.getResultCode()) {
                return resultCode;
            }
            if (isDynamicTopicInvoke(topicName, pkg)) {
                return resultCode;
            }
            if (isStaticTopicInvoke(topicName)) {
                return resultCode;
            }
            Log.e(TAG, topicName +" is not in static or dynamic list");
            // Returned only when the permission check passed but the topic is in neither list.
            return 3101000;
        }

        private boolean isStaticTopicInvoke(String topicName) {
            return MessageCenterConfigParser.getInstance().isStaticTopic(topicName);
        }

        private boolean isDynamicTopicInvoke(String topicName, String pkg) {
            Log.d(TAG, "isTrustDynamicTopicInvoke topicName: %s, pkg: %s. total: %d",
                    topicName, pkg, DynamicTopicCache.getInstance().size());
            String key = getSubscribeKey(topicName, pkg);
            // The lookup is by topic:pkg, so a dynamic topic that one package registered is not
            // accepted for a different package.
            boolean result = DynamicTopicCache.getInstance().containsKey(key);
            result = result && DynamicTopicCache.getInstance().getPkg(key).equals(pkg);
            return  result;
        }

        @Override
        public int publish(String topicName, String pkg, MessageOptions options,
                           MessageData data, PublishResult result) throws RemoteException {
            Log.d(TAG, "service publish");
            Objects.requireNonNull(topicName);
            Objects.requireNonNull(options);
            Objects.requireNonNull(data);
            Objects.requireNonNull(result);
            Objects.requireNonNull(mContext);
            // The check comes before the daily report, so rejected publishes are not counted.
            int ret = getPermissionCode(topicName, pkg);
            if (ret != ResultCode.SUCCESS.getResultCode()) {
                Log.e(TAG, "publish getPermissionCode : " + ret);
                return ret;
            }
            Context reportContext = mContext.getApplicationContext();
            NetBusReporter.dailyUserReport(reportContext,
                    "LyraMsgPublish", pkg + ":" + topicName, pkg);
            // The native return code goes straight back to the caller as this method's result.
            return MessageCenterNative.nativePublish(topicName, options, data, result);
        }

        @Override
        public int publishV2(String topicName, String pkg, MessageOptionsV2 options,
                             MessageDataV2 data, Bundle extraStatusInfo, PublishResultV2 result)
                throws RemoteException {
            Objects.requireNonNull(topicName);
            Objects.requireNonNull(options);
            Objects.requireNonNull(extraStatusInfo);
            Objects.requireNonNull(result);
            Objects.requireNonNull(mContext);
            Log.d(TAG, "publishV2");
            int ret = getPermissionCode(topicName, pkg);
            if (ret != ResultCode.SUCCESS.getResultCode()) {
                Log.e(TAG, "publishV2 getPermissionCode : " + ret);
                return ret;
            }
            Context reportContext = mContext.getApplicationContext();
            NetBusReporter.dailyUserReport(reportContext,
                    "LyraMsgPublish", pkg + ":" + topicName, pkg);
            // The message data and extra status bundle are packed into one task with the options,
            // topic and result holder. The task is handed to the wrapper, and success is returned
            // no matter what the task later does.
            MsgWrapperTask task = new MsgWrapperTask(data, extraStatusInfo);
            task.addPublishOptions(options).addPublishTopicName(topicName)
                    .addPublishResult(result);
            MsgCenterWrapper.getWrapper().execute(task);
            return ResultCode.SUCCESS.getResultCode();
        }

        @Override
        public int publishV3(String topicName, String pkg, MessageOptionsV3 options,
                MessageDataV2 data, Bundle extraStatusInfo, PublishResultV2 result)
                throws RemoteException {
            Objects.requireNonNull(topicName);
            Objects.requireNonNull(options);
            Objects.requireNonNull(extraStatusInfo);
            Objects.requireNonNull(result);
            Objects.requireNonNull(mContext);
            Log.d(TAG, "publishV3");
            int ret = getPermissionCode(topicName, pkg);
            if (ret != ResultCode.SUCCESS.getResultCode()) {
                Log.e(TAG, "publishV3 getPermissionCode : " + ret);
                return ret;
            }
            Context reportContext = mContext.getApplicationContext();
            NetBusReporter.dailyUserReport(reportContext,
                    "LyraMsgPublish", pkg + ":" + topicName, pkg);
            MsgWrapperTask task = new MsgWrapperTask(data, extraStatusInfo);
            // The same flow as publishV2. Only the options type differs.
            task.addPublishOptions(options).addPublishTopicName(topicName)
                    .addPublishResult(result);
            MsgCenterWrapper.getWrapper().execute(task);
            return ResultCode.SUCCESS.getResultCode();
        }

        @Override
        public int addSubscribeListenerV2(String topicName, String pkg,
                                          ISubscriberListenerV2 subscriberListener)
                throws RemoteException {
            Log.i(TAG, "addSubscribeListenerV2 topicName : " + topicName
                    + ", pkg :" + pkg);
            int ret = getPermissionCode(topicName, pkg);
            if (ret != ResultCode.SUCCESS.getResultCode()) {
                Log.e(TAG, "addSubscribeListenerV2 getPermissionCode : " + ret);
                return ret;
            }
            String subscribeKey = getSubscribeKey(topicName, pkg);
            // If a listener for this pair is still alive, the call returns 3102000 and the
            // existing one stays. If that listener has died, its entry is dropped and registration
            // goes ahead.
            if (mSubscribeMap.containsKey(subscribeKey)) {
                if (!mSubscribeMap.get(subscribeKey).isISubscriberListenerDied()) {
                    Log.e(TAG, "Subscribe duplicate registration");
                    return 3102000;
                } else {
                    Log.d(TAG, "The original has died and needs to be registered, continue");
                    mSubscribeMap.remove(subscribeKey);
                }
            }
            // The registered wrapper is read back from the map and passed to the native layer.
            // removeSubscribeListener later passes that same instance to the native remove.
            mSubscribeMap.put(subscribeKey, new SubscribeInnerCallback<ISubscriberListenerV2>
                    (subscriberListener, topicName));
            return MessageCenterNative.nativeAddSubscribeListener(topicName,
                    mSubscribeMap.get(subscribeKey));
        }

        @Override
        public int addSubscribeListener(String topicName, String pkg,
                                         ISubscriberListener subscriberListener)
                throws RemoteException {
            Objects.requireNonNull(mContext, "service subscribeMessage mContext is null, check it");
            Objects.requireNonNull(topicName, "service topicName is null, check it.");
            Objects.requireNonNull(subscriberListener, "service subscriberListener is null, check it.");
            int ret = getPermissionCode(topicName, pkg);
            if (ret != ResultCode.SUCCESS.getResultCode()) {
                Log.e(TAG, "addSubscribeListener getPermissionCode :" + ret);
                return ret;
            }
            String subscribeKey = getSubscribeKey(topicName, pkg);
            if (mSubscribeMap.containsKey(subscribeKey)) {
                if (!mSubscribeMap.get(subscribeKey).isISubscriberListenerDied()) {
                    Log.e(TAG, "Subscribe duplicate registration");
                    return 3102000;
                } else {
                    Log.d(TAG, "The original has died and needs to be registered, continue");
                    mSubscribeMap.remove(subscribeKey);
                }
            }
            mSubscribeMap.put(subscribeKey, new SubscribeInnerCallback<ISubscriberListener>
                    (subscriberListener, topicName));
            return MessageCenterNative.nativeAddSubscribeListener(topicName,
                    mSubscribeMap.get(subscribeKey));
        }

        @Override
        public synchronized int removeSubscribeListener(String topicName, String pkg)
                throws RemoteException {
            Log.i(TAG, "removeSubscribeListener topicName : " + topicName + ", pkg : " + pkg);
            Objects.requireNonNull(topicName, "topicName is null, check it.");
            // Only the permission is checked, not the topic lists. A subscription can therefore
            // still be removed after its topic has left the dynamic cache.
            int ret = PermissionChecker.checkPermissions(mContext, pkg,
                    "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
            if (ret != ResultCode.SUCCESS.getResultCode()) {
                Log.e(TAG, "removeSubscribeListener getPermissionCode : " + ret);
                return ret;
            }
            String subscribeKey = getSubscribeKey(topicName, pkg);
            if (mSubscribeMap.containsKey(subscribeKey)) {
                // The stored callback is handed to the native remove before the entry is deleted.
                // The entry is deleted even if the native call fails, and the native result is
                // what gets returned.
                int removeNativeResult = MessageCenterNative
                        .nativeRemoveSubscribeListener(topicName, mSubscribeMap.get(subscribeKey));
                mSubscribeMap.remove(subscribeKey);
                return removeNativeResult;
            } else {
                Log.e(TAG, "Please subscribe before you can unsubscribe");
                // Returned when this package has no subscription for the topic.
                return 3103000;
            }
        }

        @Override
        public int unPublish(String topicName, String pkg) throws RemoteException {
            Objects.requireNonNull(topicName, "topicName is null, check it.");
            int ret = getPermissionCode(topicName, pkg);
            if (ret != ResultCode.SUCCESS.getResultCode()) {
                Log.e(TAG, "unPublish getPermissionCode : " + ret);
                return ret;
            }
            // The native unpublish takes only the topic name, not the package.
            return MessageCenterNative.nativeUnPublish(topicName);
        }

        @Override
        public int registerTopicConfig(String pkg,
                                       TopicConfig topicConfig) throws RemoteException {
            Objects.requireNonNull(topicConfig, "topicConfig is null, check it.");
            int res = PermissionChecker
                    .checkPermissions(mContext, pkg, "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
            if (res != ResultCode.SUCCESS.getResultCode()) {
                Log.e(TAG, "registerTopicConfig getPermissionCode : " + res);
                return res;
            }
            // Always registers with the DYNAMIC_ADDED flag. The result is the cache's code: 0 on
            // success, 3109000 if this package already added the topic dynamically, or the native
            // registration code.
            res = DynamicTopicCache.getInstance().registerTopicConfig(topicConfig, pkg,
                    DynamicTopicCache.DYNAMIC_ADDED);
            return res;
        }

        @Override
        public int unRegisterTopicConfig(String pkg, String topicName) throws RemoteException {
            Objects.requireNonNull(topicName, "topicName is null, check it.");
            int res = PermissionChecker
                    .checkPermissions(mContext, pkg, "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
            if (res != ResultCode.SUCCESS.getResultCode()) {
                Log.e(TAG, "unRegisterTopicConfig getPermissionCode : " + res);
                return res;
            }
            // Clears only the DYNAMIC_ADDED flag. The native config is unregistered only once no
            // flag is left for this topic and package.
            res = DynamicTopicCache.getInstance().unRegisterTopicConfig(pkg, topicName,
                    DynamicTopicCache.DYNAMIC_ADDED);
            return res;
        }
    }
}
