/*
 * Keeps a process-wide singleton map from topic:pkg keys to the owning package plus a set of bit
 * flags that record how the topic was added. Registering sends the topic config to the native
 * layer only when the key is new. Unregistering clears the given flag and calls the native
 * unregister only once the entry is gone. Public methods are synchronized on the singleton, so
 * these check-then-act steps do not interleave. The private helpers are called only from inside
 * those synchronized methods.
 */
package com.xiaomi.continuity.messagecenter;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public final class DynamicTopicCache {
    /**
     * These two bit values are OR-ed into one entry's flags, so one key can carry both.
     */
    public static int DYNAMIC_ADDED = 0x01;
    public static int STATIC_ADDED = 0x02;
    private static final String TAG = "message-center-ContinuityMessageCenterManagerService";
    private static final DynamicTopicCache sDynamicTopicCache = new DynamicTopicCache();
    private final Map<String, DynamicTopicInfo> mDynamicTopicMap = new ConcurrentHashMap<>();

    public class DynamicTopicInfo {
        private final String mPkg;
        private int mFlags;

        public DynamicTopicInfo(String pkg, int flags) {
            mPkg = pkg;
            mFlags = flags;
        }

        public int getFlags() {
            return mFlags;
        }

        public String getPkg() {
            return mPkg;
        }

        public void setFlags(int flags) {
            this.mFlags = flags;
        }
    }

    public static DynamicTopicCache getInstance() {
        return sDynamicTopicCache;
    }

    private String getSubscribeKey(String topicName, String pkg) {
        return topicName + ":" + pkg;
    }

    private boolean containsFlags(String key, int flags) {
        if (!mDynamicTopicMap.containsKey(key)) {
            return false;
        }
        // True if any bit of flags is set on the entry. A missing key gives false.
        return (mDynamicTopicMap.get(key).getFlags() & flags) != 0;
    }

    public synchronized boolean containsKey(String key) {
        return mDynamicTopicMap.containsKey(key);
    }

    public synchronized void forEach(BiConsumer<String, DynamicTopicInfo> biConsumer) {
        mDynamicTopicMap.forEach(biConsumer);
    }

    public synchronized String getPkg(String key) {
        return mDynamicTopicMap.get(key).getPkg();
    }

    /**
     * Suppose the key holds 0x02 and we register with 0x01. The key exists, so the native side is
     * not called again. The 0x01 bit is not set yet, so put leaves 0x03. A failed native call on a
     * new key returns its code and caches nothing.
     */
    public synchronized int registerTopicConfig(TopicConfig topicConfig,
                                                String pkg, int flags) {
        String key = getSubscribeKey(topicConfig.getTopicName(), pkg);
        if (!containsKey(key)) {
            int ret = MessageCenterNative.nativeRegisterTopicConfig(topicConfig);
            Log.i(TAG, "nativeRegisterTopicConfig pkg: %s, ret %s", key, ret);
            if (ret != 0) {
                return ret;
            }
        }
        if (containsFlags(key, flags)) {
            Log.w(TAG, "register topic dup");
            return 3109000;
        }
        put(key, pkg, flags);
        Log.i(TAG, "registerTopicConfig pkg: %s success", key);
        return 0;
    }

    /**
     * Creates the entry with these flags, or ORs them into an existing entry. An existing entry
     * keeps its original package.
     */
    private void put(String key, String pkg, int flags) {
        DynamicTopicInfo dynamicTopicInfo = mDynamicTopicMap.get(key);
        if (dynamicTopicInfo == null) {
            dynamicTopicInfo = new DynamicTopicInfo(pkg, flags);
        } else {
            int oldFlags = dynamicTopicInfo.getFlags();
            dynamicTopicInfo.setFlags(oldFlags | flags);
        }
        mDynamicTopicMap.put(key, dynamicTopicInfo);
    }

    private void remove(String key, int flags) {
        DynamicTopicInfo dynamicTopicInfo = mDynamicTopicMap.get(key);
        if (dynamicTopicInfo == null) {
            return;
        }
        // Flags 0x03 with 0x01 removed leave 0x02, and the entry stays. Flags 0x01 with 0x01
        // removed leave 0, and the entry is deleted.
        int newFlags = dynamicTopicInfo.getFlags() & (~flags);
        if (newFlags == 0) {
            mDynamicTopicMap.remove(key);
        } else {
            dynamicTopicInfo.setFlags(newFlags);
            mDynamicTopicMap.put(key, dynamicTopicInfo);
        }
    }
    public synchronized int unRegisterTopicConfig(String pkg, String topicName,
                                                  int flags) {
        String key = getSubscribeKey(topicName, pkg);
        if (!containsFlags(key, flags)) {
            Log.w(TAG, "topic already removed");
            return 3109000;
        }
        remove(key, flags);
        // The native config is unregistered only once the last flag for this key is gone. The
        // cache entry is already removed even if the native call fails.
        if (!containsKey(key)) {
            int ret = MessageCenterNative.nativeUnRegisterTopicConfig(topicName);
            Log.i(TAG, "unRegisterTopicConfig pkg: %s, ret %s", pkg, ret);
            if (ret != 0) {
                return ret;
            }
        }
        Log.i(TAG, "unRegisterTopicConfig pkg: %s success", key);
        return 0;
    }

    /**
     * Drops the entry whatever its flags are and unregisters the topic natively. The native result
     * is only logged.
     */
    public synchronized void clean(String pkg, String topicName) {
        String key = getSubscribeKey(topicName, pkg);
        if (!containsKey(key)) {
            Log.w(TAG, "topic already removed: " + key);
            return;
        }
        mDynamicTopicMap.remove(key);
        int ret = MessageCenterNative.nativeUnRegisterTopicConfig(topicName);
        Log.i(TAG, "unRegisterTopicConfig pkg: %s, ret %s", key, ret);
    }

    public synchronized int size() {
        return mDynamicTopicMap.size();
    }
}
