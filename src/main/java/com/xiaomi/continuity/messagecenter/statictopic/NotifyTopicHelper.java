/*
 * Tracks static topic subscriptions, one per package and topic name, each holding the component to
 * notify and a callback registered with the native message center. onProxyEnabled adds entries,
 * while onProxyDisabled, onPackageRemoved and removeServiceInfo remove them from the native layer
 * and from the map. Each incoming message is validated on the caller's thread and then handled on
 * a background work handler. Messages of type 1 are rebuilt from parts held in msgPartInfoMap and
 * copied into SharedMemory; other types are forwarded as they are. Both kinds reach the component
 * as an Intent through StaticConfigServiceManager, and handleMessage runs the delayed messages
 * that drop stale part lists and close delivered buffers.
 */
package com.xiaomi.continuity.messagecenter.statictopic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SharedMemory;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.messagecenter.DynamicTopicCache;
import com.xiaomi.continuity.messagecenter.MessageCenterConfigParser;
import com.xiaomi.continuity.messagecenter.MessageCenterNative;
import com.xiaomi.continuity.messagecenter.MessageData;
import com.xiaomi.continuity.messagecenter.TopicConfig;
import com.xiaomi.continuity.messagecenter.TopicSubscribeCallback;
import com.xiaomi.continuity.messagecenter.msgwrapper.MsgPartInfo;
import com.xiaomi.continuity.messagecenter.msgwrapper.MsgWrapperUtils;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.report.NetBusReporter;
import com.xiaomi.continuity.staticmanager.StaticConfigServiceManager;
import com.xiaomi.continuity.util.BackgroundThread;
import com.xiaomi.continuity.util.ComponentKey;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Topic info helper for notifying, static topic
 *
 */
public class NotifyTopicHelper implements Handler.Callback {
    private static final String TAG = "lyra-message-center-NotifyTopicHelper";

    /**
     * Time after the latest accepted part before an incomplete part list is dropped by
     * handleMessage. Each newly accepted part restarts this timer.
     */
    private static final long MSG_PACKET_REMOVE_TIME = 2000L;

    /**
     * Time after the intent is sent before handleMessage closes the SharedMemory it carried.
     */
    private static final long MSG_MEMORY_REMOVE_TIME = 1000L;

    /**
     * The msgDataType value that goes through part reassembly. Any other value goes to
     * handleNormalDataType.
     */
    private static final int PLATFORMTYPE_ANDROID = 1;

    /**
     * A message whose total part count is this value arrives whole and never touches
     * msgPartInfoMap.
     */
    private static final int SINGLE_TOTAL_PACKET_NUM = 1;

    private final Context mContext;

    /**
     * Handler on the background thread's looper, with this object as its callback. It runs the
     * posted onSubscribe work and the delayed cleanup messages, so msgPartInfoMap is only changed
     * on that thread.
     */
    private final Handler mWorkHandler;

    /**
     * Key is package plus topic name. The value keeps the callback instance, which must be passed
     * back unchanged to nativeRemoveSubscribeListener.
     */
    private final Map<SubscribeKey, TopicComponentInfo> mTopicComponentMap = new ConcurrentHashMap<>();

    /**
     * Parts received so far, keyed by MsgPartInfo part id. An entry lives from the first part
     * until all parts arrive or the timeout message removes it.
     */
    private final Map<String, List<MsgPartInfo>> msgPartInfoMap = new ConcurrentHashMap<>();

    public NotifyTopicHelper(Context context) {
        mContext = context;
        // Passing this as the callback routes the delayed messages sent by ifRemoveAndStart to
        // handleMessage.
        mWorkHandler = new Handler(BackgroundThread.getHandler().getLooper(), this);
        MessageCenterConfigParser.getInstance().parseAppCertificate(context);
    }

    /**
     * Selection rule shared by unRegisterTopic. For example, with pkg "a", topic "t" and
     * isUnregList false, key (a,t) matches, while (a,u) and (b,t) do not; with isUnregList true,
     * both (a,t) and (a,u) match.
     */
    static boolean isUnregisterEntry(String pkg, boolean isUnregList,
        String topicName, Map.Entry<SubscribeKey, TopicComponentInfo> entry) {

        // An entry with an empty package never matches, so it survives every unregister.
        if (TextUtils.isEmpty(entry.getKey().getPkg()) ||
                !entry.getKey().getPkg().equals(pkg)) {
            return false;
        }
 
        return isUnregList || entry.getKey().getTopicName().equals(topicName);
    }

    /**
     * Scans the keys with SubscribeKey.equals, which compares the package and the topic name.
     */
    private boolean containSubscribeKey(SubscribeKey subscribeKey) {
        if (mTopicComponentMap.isEmpty()) {
            return false;
        }
 
        for (SubscribeKey key : mTopicComponentMap.keySet()) {
            if (key.equals(subscribeKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only topics that the config parser does not list as static go into DynamicTopicCache, marked
     * STATIC_ADDED. The registration result is only logged.
     */
    private void registerDynamicTopic(String pkg, String topicName) {
        if (!MessageCenterConfigParser.getInstance().isStaticTopic(topicName)) {
            Log.i(TAG, "registerTopicConfig pkg: %s, ret %s", pkg,
                    DynamicTopicCache.getInstance().registerTopicConfig(
                            new TopicConfig(topicName), pkg, DynamicTopicCache.STATIC_ADDED));
        }
    }

    /**
     * Mirrors registerDynamicTopic, so static topics are never cleaned from the cache.
     */
    private void unRegisterDynamicTopic(String pkg, String topicName) {
        if (!MessageCenterConfigParser.getInstance().isStaticTopic(topicName)) {
            DynamicTopicCache.getInstance().clean(pkg, topicName);
        }
    }

    /**
     * unregister the topics of a package from mTopicComponentMap, all of them when topicName is null
     *
     * @param pkg package name
     * @param topicName topic name, or null for every topic of the package
     */
    private void unRegisterTopic(String pkg, @Nullable String topicName) {
        if (mTopicComponentMap.isEmpty()) {
            return;
        }
        // A null topicName selects every topic of the package.
        boolean isUnregList = topicName == null;
        // First pass: drop each matching native listener and clean its dynamic cache entry. The
        // map entries are removed afterwards in a single removeIf that uses the same condition
        // through isUnregisterEntry.
        for (Map.Entry<SubscribeKey, TopicComponentInfo> entry : mTopicComponentMap.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey().getPkg()) && pkg.equals(entry.getKey().getPkg())
                    && (isUnregList || topicName.equals(entry.getKey().getTopicName()))) {
                Log.d(TAG, "onProxyDisabled for topicName : " + entry.getKey().getTopicName() +
                    ", topicPkg : " + entry.getKey().getPkg());
                TopicComponentInfo topicComponentInfo = entry.getValue();
                // Uses the same callback instance that nativeAddSubscribeListener received.
                MessageCenterNative.nativeRemoveSubscribeListener(entry.getKey().getTopicName(),
                        topicComponentInfo.getTopicStaticSubscribeCallback());
                unRegisterDynamicTopic(entry.getKey().getPkg(), entry.getKey().getTopicName());
            }
        }
        mTopicComponentMap.entrySet().removeIf(
                entry -> isUnregisterEntry(pkg, isUnregList, topicName, entry));
        Log.d(TAG, "after mTopicComponentMap size : " + mTopicComponentMap.size());
    }

    public void dump(PrintWriter pw, String[] args) {
        pw.println("[Static Topic Listener]:");
        mTopicComponentMap.forEach((key, value) -> pw.println("\t" + key + ":" + value));
    }

    /**
     * The delayed message's obj decides the action. A String is a part id whose reassembly timed
     * out, and a SharedMemory is a delivered buffer to close. Returning false lets the Handler's
     * own handleMessage run too, which does nothing for a plain Handler.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg != null && msg.obj != null && msg.obj instanceof String) {
            String partMsgKey = (String) msg.obj;
            // The key may already be gone when a message completed just before its timer fired.
            if (msgPartInfoMap.containsKey(partMsgKey)) {
                Log.d(TAG, "handleMessage msgPartInfoMap remove partMsgKey { " + partMsgKey + "} success");
                msgPartInfoMap.remove(partMsgKey);
            } else {
                Log.w(TAG, "handleMessage msgPartInfoMap not find partMsgKey { " + partMsgKey + " }");
            }
        } else if (msg != null && msg.obj != null && msg.obj instanceof SharedMemory) {
            SharedMemory sharedMemory = (SharedMemory) msg.obj;
            try {
                // Closes only a buffer with a positive size. Any exception, such as from a buffer
                // that was already closed, is logged and ignored.
                if (sharedMemory.getSize() > 0) {
                    Log.i(TAG, "handleMessage sharedMemory close");
                    sharedMemory.close();
                }
            } catch (Exception e) {
                Log.w(TAG, "already release, ingore this Exception : " + e);
            }
        }
        return false;
    }

    /**
     * handle topicName when packageName removed.
     *
     * @param packageName removed package
     */
    public void onPackageRemoved(String packageName) {
        Log.d(TAG, "onPackageRemoved : " + packageName + ", before mTopicComponentMap size :" + mTopicComponentMap.size());
        // remove all these packageName topic info
        unRegisterTopic(packageName, null);
    }

    /**
     * handle topic when proxy disabled.
     *
     * @param componentKey proxy component
     * @param topicConfigInfo topic of the proxy
     */
    public void onProxyDisabled(@NonNull ComponentKey componentKey,
                                @NonNull TopicConfigInfo topicConfigInfo) {
        // Removes only this topic for the component's package; other topics of that package stay
        // registered.
        unRegisterTopic(componentKey.componentName.getPackageName(), topicConfigInfo.getTopicName());
    }

    /**
     * handle topic when proxy enabled.
     *
     * @param componentKey proxy component
     * @param topicConfigInfo topic of the proxy
     */
    public void onProxyEnabled(@NonNull ComponentKey componentKey,
                               @NonNull TopicConfigInfo topicConfigInfo) {
        String topicName = topicConfigInfo.getTopicName();
        String pkg = componentKey.componentName.getPackageName();
        // Runs before the duplicate check, so it is repeated even when the subscription already
        // exists.
        registerDynamicTopic(pkg, topicName);
        SubscribeKey subscribeKey = new SubscribeKey()
            .setPkg(pkg)
            .setTopicName(topicName);
        // The key has no component, so a second enable for the same package and topic, even from
        // another component, keeps the first component.
        if (containSubscribeKey(subscribeKey)) {
            Log.d(TAG, "onProxyEnabled already register, ignore it");
            return;
        }
        TopicComponentInfo topicComponentInfo = new TopicComponentInfo();
        topicComponentInfo.setComponentKey(componentKey);
        topicComponentInfo.setTopicName(topicName);

        // static register, set pkg explicitly
        TopicStaticSubscribeCallback topicStaticSubscribeCallback = new TopicStaticSubscribeCallback(pkg);
        // Each subscription gets its own callback holding the package, so that onSubscribe can
        // rebuild its SubscribeKey.
        topicComponentInfo.setTopicStaticSubscribeCallback(topicStaticSubscribeCallback);
        // Stored before native registration. The entry is dropped again when registration fails,
        // so a later enable can retry.
        mTopicComponentMap.put(subscribeKey, topicComponentInfo);

        Log.i(TAG, "nativeAddSubscribeListener, topic name is: " + topicName);
        int registerRet =
                MessageCenterNative.nativeAddSubscribeListener(topicName, topicStaticSubscribeCallback);
        // Zero means the native registration succeeded, and only then is the daily usage report
        // sent with "package:topic".
        if (registerRet == 0) {
            NetBusReporter.dailyUserReport(mContext,
                "LyraNotifyTopic", pkg + ":" + topicName, pkg);
        } else {
            mTopicComponentMap.remove(subscribeKey);
        }
    }

    /**
     * handle service info callback
     *
     */
    public void removeServiceInfo(ServiceInfo serviceInfo) {
        // Matches the full component name (package and class), unlike unRegisterTopic, which
        // matches by package. Each match is removed from the native layer and from the map inside
        // the same removeIf.
        ComponentName proxyComponentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
        mTopicComponentMap.entrySet().removeIf(entry -> {
            TopicComponentInfo topicComponentInfo = entry.getValue();
            if (topicComponentInfo.getComponentKey().componentName.equals(proxyComponentName)) {
                String topicName = topicComponentInfo.getTopicName();
                Log.i(TAG, "nativeRemoveSubscribeListener, topic name is" + topicName);
                MessageCenterNative.nativeRemoveSubscribeListener(topicName,
                    topicComponentInfo.getTopicStaticSubscribeCallback());
                return true;
            }
            return false;
        });
    }

    /**
     * handle the message against the static subscribe
     */
    public class TopicStaticSubscribeCallback implements TopicSubscribeCallback {
        /**
         * Package this callback was registered for; together with the topic name it forms the key
         * looked up for each message.
         */
        private final String mPkg;

        public TopicStaticSubscribeCallback(String pkg) {
            mPkg = pkg;
        }

        /**
         * Reassembles Android-type messages. Example: with total 3, parts arriving at t=0, 1000
         * and 2500 ms keep restarting the 2000 ms timer, and the third makes the list size 3, so
         * the message is delivered. A part whose number was already received is ignored.
         */
        private void handleSupportDataType(String deviceId, String topicName, MessageData messageData,
                ComponentKey componentKey, int msgDataType) {
            MsgPartInfo msgPartInfo = MsgPartInfo.parseMsgPartInfo(messageData, deviceId);
            // Data that cannot be parsed as a part is dropped.
            if (msgPartInfo == null) {
                Log.e(TAG, "handleSupportDataType msgPartInfo null");
                return;
            }
            int msgCodeToHandler;
            SharedMemory sharedMemory = null;
            // A 1-of-1 message goes straight into shared memory.
            if (msgPartInfo.getTotalPart() == msgPartInfo.getCurrentPartNum() &&
                    msgPartInfo.getTotalPart() == SINGLE_TOTAL_PACKET_NUM) {
                sharedMemory = MsgWrapperUtils.generateMemory(msgPartInfo.getMsgContent());
            } else {
                // Handler code derived from the device id and message id, used as the timeout
                // message's what, so later parts of the same message cancel and reschedule it. The
                // part list itself is keyed by part id.
                msgCodeToHandler = MsgWrapperUtils.generateMsgCodeToHandler(deviceId, msgPartInfo.getMsgId());
                if (!msgPartInfoMap.containsKey(msgPartInfo.getPartId())) {
                    // first packet coming
                    List<MsgPartInfo> RecvMsgPartInfoList = new ArrayList<>();
                    RecvMsgPartInfoList.add(msgPartInfo);
                    msgPartInfoMap.put(msgPartInfo.getPartId(), RecvMsgPartInfoList);
                    mWorkHandler.obtainMessage();
                    // The timeout carries the part id, so handleMessage removes that list when it
                    // fires.
                    ifRemoveAndStart(msgCodeToHandler, msgPartInfo.getPartId(), MSG_PACKET_REMOVE_TIME);
                    return;
                }
                List<MsgPartInfo> RecvMsgPartInfoList = msgPartInfoMap.get(msgPartInfo.getPartId());
                // A duplicate part number returns early without restarting the timer.
                for (MsgPartInfo recvPart : RecvMsgPartInfoList) {
                    if (Objects.equals(recvPart.getCurrentPartNum(), msgPartInfo.getCurrentPartNum())) {
                        Log.d(TAG, "ignore repeated part num :" + msgPartInfo.getCurrentPartNum());
                        return;
                    }
                }
                RecvMsgPartInfoList.add(msgPartInfo);
                // Completion means the number of distinct part numbers equals the total carried by
                // the latest part.
                if (RecvMsgPartInfoList.size() != msgPartInfo.getTotalPart()) {
                    ifRemoveAndStart(msgCodeToHandler, msgPartInfo.getPartId(), MSG_PACKET_REMOVE_TIME);
                    Log.d(TAG, "continue, at present current num :" + msgPartInfo.getCurrentPartNum());
                    return;
                }
                // generateSourceData joins the collected parts. The list is then removed and its
                // timeout cancelled, so handleMessage does not run for it.
                sharedMemory = MsgWrapperUtils.generateMemory(MsgWrapperUtils.generateSourceData(RecvMsgPartInfoList));
                msgPartInfoMap.remove(msgPartInfo.getPartId());
                removeHandlerCode(msgCodeToHandler);
            }
 
            // When no buffer was produced, nothing is delivered and only an error is logged.
            if (sharedMemory != null) {
                Intent intent = new Intent("com.xiaomi.continuity.action.TOPIC_ONSUBSCRIBE_LINK_DATA");
                intent.putExtra("com.xiaomi.continuity.EXTRA_DEVICE_ID", deviceId);
                intent.putExtra("com.xiaomi.continuity.EXTRA_TOPIC_TOPIC_NAME", topicName);
                intent.putExtra("com.xiaomi.continuty.EXTRA_TOPIC_MSG_MEMORY", sharedMemory);
                intent.putExtra("com.xiaomi.continuty.EXTRA_TOPIC_MSG_TYPE", msgDataType);
 
                Log.d(TAG, "handleSupportDataType StaticConfigServiceManager notify");
                StaticConfigServiceManager.getInstance(mContext).notify(componentKey, intent);
                // Uses the buffer's hashCode as the message code and the buffer as obj, so that
                // handleMessage closes it after 1000 ms.
                ifRemoveAndStart(sharedMemory.hashCode(), sharedMemory, MSG_MEMORY_REMOVE_TIME);
            } else {
                Log.e(TAG, "handleSupportDataType get sharedMemory null");
            }
        }

        /**
         * Used for non-Android types. The whole MessageData goes into the intent as it is, with
         * its base and extend data added as separate extras, with no reassembly and no shared
         * memory.
         */
        private void handleNormalDataType(String deviceId, String topicName, MessageData messageData,
                ComponentKey componentKey, int msgDataType) {
            Intent intent = new Intent("com.xiaomi.continuity.action.TOPIC_ONSUBSCRIBE");
            intent.putExtra("com.xiaomi.continuity.EXTRA_DEVICE_ID", deviceId);
            intent.putExtra("com.xiaomi.continuity.EXTRA_TOPIC_TOPIC_NAME", topicName);
            intent.putExtra("com.xiaomi.continuty.EXTRA_TOPIC_MESSAGE_DATA", messageData);
            intent.putExtra("com.xiaomi.continuty.EXTRA_TOPIC_MSG_TYPE", msgDataType);
            intent.putExtra("com.xiaomi.continuty.EXTRA_TOPIC_MESSAGE_BASE_DATA", messageData.getBaseData());
            intent.putExtra("com.xiaomi.continuty.EXTRA_TOPIC_MESSAGE_EXTEND_DATA", messageData.getExtendData());
 
            Log.d(TAG, "handleNormalDataType StaticConfigServiceManager notify");
            StaticConfigServiceManager.getInstance(mContext).notify(componentKey, intent);
        }

        /**
         * handle the message against the static subscribe on the work handler
         */
        @Override
        public void onSubscribe(String deviceId, int msgDataType, String topicName, MessageData messageData) {
            Log.i(TAG, "TopicStaticSubscribeCallback onSubscribe deviceId : " + deviceId + ", topicName : " +
                    topicName + ", msgDataType : " + msgDataType);
            // Validation runs on the caller's thread, and an invalid call is dropped before
            // anything is posted.
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(topicName) || messageData == null) {
                Log.e(TAG, "onSubscribe Parameter misinterpretation");
                return;
            }
            SubscribeKey subscribeKey = new SubscribeKey()
                    .setPkg(mPkg)
                    .setTopicName(topicName);
            // The lookup runs on the work handler, so a subscription removed before the runnable
            // runs is skipped silently.
            mWorkHandler.post(() -> {
                if (containSubscribeKey(subscribeKey)) {
                    TopicComponentInfo topicComponentInfo = mTopicComponentMap.get(subscribeKey);
                    // Guards entries whose component key was never set.
                    if (topicComponentInfo == null || topicComponentInfo.getComponentKey() == null) {
                        Log.e(TAG, "mTopicComponentMap get topicComponentInfo error");
                        return;
                    }
                    if (msgDataType == PLATFORMTYPE_ANDROID) {
                        Log.d(TAG, "onSubscribe post runnable");
                        handleSupportDataType(deviceId, topicName, messageData, topicComponentInfo.getComponentKey(), msgDataType);
                    } else {
                        handleNormalDataType(deviceId, topicName, messageData, topicComponentInfo.getComponentKey(), msgDataType);
                    }
                }
            });
        }
    }

    /**
     * Cancels any pending message with the same what, then sends a new one at uptime plus time.
     * For example, code C sent at t=0 with 2000 is due at 2000; a call at t=1000 removes it, and
     * the new message is due at 3000.
     */
    private void ifRemoveAndStart(int msgCodeToHandler, Object obj, long time) {
        if (mWorkHandler.hasMessages(msgCodeToHandler)) {
            mWorkHandler.removeMessages(msgCodeToHandler);
        }
        Message handleMessage = mWorkHandler.obtainMessage();
        handleMessage.obj = obj;
        handleMessage.what = msgCodeToHandler;
        mWorkHandler.sendMessageAtTime(handleMessage, SystemClock.uptimeMillis()+ time);
    }

    /**
     * Cancels a pending timeout. The else branch also runs when the handler exists but has no
     * message with that code.
     */
    private void removeHandlerCode(int msgCodeToHandler) {
        if (mWorkHandler != null && mWorkHandler.hasMessages(msgCodeToHandler)) {
            mWorkHandler.removeMessages(msgCodeToHandler);
        } else {
            Log.e(TAG, "removeHandlerCode mWorkHandler null, check it");
        }
    }

    /**
     * topic info with pkg, topicName
     *
     */
    public class SubscribeKey {
        /**
         * A key's identity is its package and topic name through equals and hashCode. A key must
         * not be changed by its setters after being put in mTopicComponentMap, or lookups will
         * miss it.
         */
        private String pkg;
        private String topicName;

        /**
         * Private, so keys are built by this outer class through the chained setters.
         */
        private SubscribeKey() {
        }

        public String getPkg() {
            return pkg;
        }

        public String getTopicName() {
            return topicName;
        }

        public SubscribeKey setPkg(String pkg) {
            this.pkg = pkg;
            return this;
        }

        public SubscribeKey setTopicName(String topicName) {
            this.topicName = topicName;
            return this;
        }

        @Override
        public String toString() {
            return "SubscribeKey{" +
                    "pkg='" + pkg + '\'' +
                    ", topicName='" + topicName + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            SubscribeKey that = (SubscribeKey) obj;
            return Objects.equals(pkg, that.pkg) && Objects.equals(topicName, that.topicName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(pkg, topicName);
        }
    }

    /**
    *  key:SubscribeKey(pkg,topicName)
    *  value:TopicComponentInfo(ComponentKey, topicName)
    */
    public class TopicComponentInfo {
        /**
         * registered proxy component info
         */
        private ComponentKey mComponentKey;

        /**
         * The register topic
         */
        private String mTopicName;

        /**
         * The static callback
         */
        private TopicStaticSubscribeCallback topicStaticSubscribeCallback;

        /**
         * onSubscribe treats a missing component key as an error, so onProxyEnabled sets it before
         * the entry is put into the map.
         */
        public void setComponentKey(ComponentKey componentKey) {
            mComponentKey = componentKey;
        }

        public void setTopicName(String topicName) {
            mTopicName = topicName;
        }

        public ComponentKey getComponentKey() {
            return mComponentKey;
        }

        public String getTopicName() {
            return mTopicName;
        }

        public void setTopicStaticSubscribeCallback(TopicStaticSubscribeCallback topicStaticSubscribeCallback) {
            this.topicStaticSubscribeCallback = topicStaticSubscribeCallback;
        }

        public TopicStaticSubscribeCallback getTopicStaticSubscribeCallback() {
            return topicStaticSubscribeCallback;
        }
    }
}
