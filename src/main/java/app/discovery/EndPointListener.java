/*
 * Tracks discovered endpoints and reports one lost when no refresh arrives within 15 seconds of it
 * being listened for. startListening stores a record in pendingList and posts a delayed message to
 * a private handler thread. When the message fires, handleLost runs: an endpoint that still has a
 * connected entry gets a fresh timer, and any other is dropped from pendingList, its idHash string
 * is forgotten once no other record shares it, and onEndpointLost is called. Matching uses the
 * first three idHash bytes plus the discovery type id, and pending lookups also compare the
 * governor. start and stop, guarded by lock, report every pending endpoint lost and empty all
 * three collections.
 */
package app.discovery;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.mi_connect_service.DiscoveryManager;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.bt.EndPointRecord;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ble3.Logger2;

// 用于监听端点丢失，管理发现和连接的端点
public final class EndPointListener {

    // 丢失处理器 Handler
    public final LostHandler lostHandler;

    // 用于同步锁
    public final Object lock = new Object();

    // 端点是否已启动
    public volatile boolean started = false;

    // 监听端点丢失的回调接口
    public MiConnectListener listener;

    // 存储待处理的端点
    public final CopyOnWriteArrayList<EndPointRecord> pendingList = new CopyOnWriteArrayList();

    // 存储已连接的端点
    public final CopyOnWriteArrayList<ConnectedEntry> connectedList = new CopyOnWriteArrayList();

    // 存储已记录的 idHash
    public final ConcurrentHashMap<String, Boolean> idHashMap = new ConcurrentHashMap();

    // 静态内部类，用于单例管理
    public static final class InstanceHolder {
        /**
         * Holder-class singleton: the JVM builds the instance the first time InstanceHolder is
         * touched, once and thread-safely.
         */
        public static final EndPointListener INSTANCE = new EndPointListener();

    }

    // 构造函数，初始化线程与 Handler
    public EndPointListener() {
        // Stays null if the thread cannot be set up, so the final field is still assigned exactly
        // once.
        LostHandler handler = null;
        try {
            HandlerThread localHandlerThread = new HandlerThread("endPointLostHandlerThread");
            localHandlerThread.start();
            // Timeout messages are handled on this dedicated thread, not on the thread that called
            // startListening.
            handler = new LostHandler(localHandlerThread.getLooper());
        } catch (IllegalThreadStateException localIllegalThreadStateException) {
            Logger2.warn("EndPointListener", "SetUp HandlerThread state abnormal");
        } catch (Exception localException) {
        }
        this.lostHandler = handler;
    }

    // 定义 ConnectedEntry 类
    public final class ConnectedEntry {
        /**
         * Compared with isSameEndPoint, so entries with equal first three idHash bytes and disc
         * type id count as the same device.
         */
        public EndPoint endPoint;
    }

    // 定义用于处理丢失消息的 Handler
    public final class LostHandler extends Handler {

        // 构造函数，绑定到 looper 线程
        public LostHandler(Looper paramLooper) {
            super(paramLooper);
        }

        // 处理接收到的消息
        // 处理端点丢失的逻辑
        @Override
        public final void handleMessage(Message msg) {
            // what 1 is the only kind posted, by startListening; the endpoint comes from the "EP"
            // bundle entry, and the listener is whichever startListening stored last.
            if (msg.what == 1) {
                EndPoint localEndPoint = (EndPoint) msg.getData().getParcelable("EP");
                EndPointListener.this.handleLost(localEndPoint, listener);
            }
        }
    }

    // 检查两个端点是否相同
    public static boolean isSameEndPoint(EndPoint endPoint1, EndPoint endPoint2) {
        // Both endpoints need an idHash of at least 3 bytes; only those bytes and the disc type id
        // are compared, not the governor. Example: {1,2,3,9} and {1,2,3,7} with the same type
        // match.
        if ((endPoint1 != null) && (endPoint1.getIdHash() != null) && (endPoint2 != null) && (endPoint2.getIdHash() != null) && (endPoint1.getIdHash().length >= 3) && (endPoint2.getIdHash().length >= 3)) {
            int i = 0;
            while (i < 3) {
                if (endPoint1.getIdHash()[i] != endPoint2.getIdHash()[i]) break;
                i += 1;
            }
            // i reaches 3 only when no byte differed.
            if ((i == 3) && (endPoint1.discType.getId() == endPoint2.discType.getId())) return true;
        }
        return false;
    }

    // 查找待处理的端点
    public final synchronized EndPoint findPending(EndPoint endPoint) {

        for (EndPointRecord localEndPointRecord : pendingList) {
            // Record endpoints are dereferenced here, so the argument and every stored record
            // endpoint must be non-null.
            if ((endPoint.discType.getId() != localEndPointRecord.endPoint.discType.getId()) || (!endPoint.governor.equals(localEndPointRecord.endPoint.governor)))
                continue;
            EndPoint pendingEndPoint = localEndPointRecord.endPoint;
            if ((pendingEndPoint != null) && (pendingEndPoint.getIdHash() != null) && (endPoint.getIdHash() != null) && (localEndPointRecord.endPoint.getIdHash().length >= 3) && (endPoint.getIdHash().length >= 3)) {
                int i = 0;
                while (i < 3) {
                    if (localEndPointRecord.endPoint.getIdHash()[i] != endPoint.getIdHash()[i]) break;
                    i += 1;
                }

                // Returns the stored instance, which stopListening uses as the handler token.
                if (i == 3) return localEndPointRecord.endPoint;
            }
        }
        return null;
    }

    // 查找端点对应的应用
    public final synchronized int[] findApps(EndPoint endPoint) {

        // Same match rule as findPending; returns the apps array saved by startListening, or null
        // when nothing matches.
        for (EndPointRecord endPointRecord : pendingList) {
            if ((endPointRecord != null) && (endPoint.discType.getId() == endPointRecord.endPoint.discType.getId()) && (endPoint.governor.equals(endPointRecord.endPoint.governor))) {
                EndPoint localEndPoint = endPointRecord.endPoint;
                if ((localEndPoint != null) && (localEndPoint.getIdHash() != null) && (endPoint.getIdHash() != null) && (endPointRecord.endPoint.getIdHash().length >= 3) && (endPoint.getIdHash().length >= 3)) {
                    int i = 0;
                    while (i < 3) {
                        if (endPointRecord.endPoint.getIdHash()[i] != endPoint.getIdHash()[i]) break;
                        i += 1;
                    }

                    if (i == 3) return endPointRecord.values;
                }
            }
        }
        return null;
    }

    // 处理丢失的端点
    public final void handleLost(EndPoint endPoint, MiConnectListener listener) {
        // 查找待处理的端点
        if (findPending(endPoint) == null)
            return;

        // 查找端点对应的应用
        int[] apps = findApps(endPoint);

        // 查找已连接的端点
        EndPoint connectedEndPoint = null;
        // By here the endpoint is still pending; apps were read above because stopListening below
        // deletes the record that holds them, and the lost callback still needs them.
        synchronized (this) {
            Iterator<ConnectedEntry> iterator = connectedList.iterator();
            while (iterator.hasNext()) {
                ConnectedEntry connectedEntry = iterator.next();
                if (isSameEndPoint(connectedEntry.endPoint, endPoint)) {
                    connectedEndPoint = connectedEntry.endPoint;
                    break;
                }
            }
        }
        // A connected endpoint is not reported; restartListening replaces its record and posts a
        // new 15 s timer.
        if (connectedEndPoint != null) {
            // 如果端点已经连接，则重启监听
            restartListening(endPoint, listener, apps);
            return;
        } else {
            // 停止监听
            stopListening(endPoint);

            // 查找待处理的端点
            EndPoint pendingEndPoint = null;
            // After the matching record is gone, scan for any other record with the same first
            // three bytes, whatever its type or governor. Example: a device seen by two disc types
            // keeps its idHash entry while either record remains.
            synchronized (this) {
                if (endPoint == null || endPoint.getIdHash() == null ||
                        endPoint.getIdHash().length < 3) {
                    // 如果端点为空或 idHash 无效，则记录日志并跳过查找
                    Logger2.warn("EndPointListener", "endPoint is null or idHash is invalid");
                } else {
                     Iterator<EndPointRecord> iterator = pendingList.iterator();
                      while (iterator.hasNext()) {
                        EndPointRecord localEndPointRecord = iterator.next();
                        // Null records are skipped rather than ending the scan.
                        if (localEndPointRecord == null) {
                            continue;
                        }

                        EndPoint pendingEndpoint = localEndPointRecord.endPoint;
                        if (pendingEndpoint == null || pendingEndpoint.getIdHash() == null ||
                                localEndPointRecord.endPoint.getIdHash().length < 3) {
                            continue;
                        }
                        int i = 0;
                         while (i < 3) {
                          if (localEndPointRecord.endPoint.getIdHash()[i] != endPoint.getIdHash()[i]) {
                               break;
                         }
                        i += 1;
                              }
                               if (i == 3) {
                          pendingEndPoint = localEndPointRecord.endPoint;
                                 break;
                             }
                        }
                       }
                }

            // 如果没有找到待处理的端点，则从 idHashMap 中删除对应的 idHash
            if (pendingEndPoint == null) {
                // Keys are the three-byte strings from BtUtils2.first3BytesToString; putIdHash
                // never stores "invalidIdHash", so it is never removed either.
                if (endPoint == null) {
                    Logger2.warn("EndPointListener", "endPoint is null");
                } else {
                    // 获取端点的 idHash 字符串
                    String idHashString = BtUtils2.first3BytesToString(endPoint.getIdHash());
                    // 如果不是无效的 idHash，则将其从 idHashMap 中移除
                    if (!"invalidIdHash".equals(idHashString))
                        idHashMap.remove(idHashString);
                }
            }
        }
        // This is the parameter listener and it must be a DiscoveryListener2; apps may be null
        // when no record matched.
        if (listener != null) {
            ((DiscoveryManager.DiscoveryListener2) listener).onEndpointLost(endPoint, apps);
        }
    }

    // 删除已连接的端点
    public final synchronized void removeConnected(EndPoint endPoint) {
        // A null endpoint is ignored.
        if (endPoint == null)
            return;

        // entry is reset on every miss, so it is non-null after the loop only when a match was
        // found.
        Iterator<ConnectedEntry> iter = connectedList.iterator();
        ConnectedEntry entry = null;
        while (iter.hasNext()) {
            entry = iter.next();
            if (isSameEndPoint(entry.endPoint, endPoint)) {
                // Clears the flag on the argument, not on the stored endpoint.
                if (endPoint.connected)
                    endPoint.connected = false;
                break;
            } else {
                entry = null;
            }
        }
        // Runs handleLost at once on the caller's thread; with the entry gone it finds no
        // connection, so a pending endpoint is reported lost now instead of at its timer. The held
        // monitor is reentrant, so handleLost's synchronized blocks do not block.
        if (entry != null) {
            connectedList.remove(entry);
            handleLost(endPoint, listener);
        }
    }

    // 删除已连接的端点但不触发 Lost
    public final synchronized void deleteConnectedWithoutLost(EndPoint endPoint) {
        // Only the connected entry goes; the pending record and its timer stay, so the endpoint is
        // still reported lost when that timer fires.
        if (endPoint == null) {
            Logger2.warn("EndPointListener", "DeleteConnectedEndPointWithoutLost: EndPoint is null");
            return;
        }

        Iterator<ConnectedEntry> iter = connectedList.iterator();
        ConnectedEntry entry = null;
        while (iter.hasNext()) {
            entry = iter.next();
            if (isSameEndPoint(entry.endPoint, endPoint)) {
                break;
            } else {
                entry = null;
            }
        }
        if (entry != null) {
            connectedList.remove(entry);
        }
    }

    // 删除待处理的端点
    public final synchronized boolean removePending(EndPoint endPoint) {
        // Uses the same match as findPending and removes only the first matching record; returns
        // false when none matched.
        EndPointRecord endPointRecord = null;
        Iterator<EndPointRecord> iterator = pendingList.iterator();
        boolean found = false;
        while (iterator.hasNext()) {
            endPointRecord = iterator.next();
            if (endPoint.discType.getId() == endPointRecord.endPoint.discType.getId() &&
                    endPoint.governor.equals(endPointRecord.endPoint.governor)) {
                EndPoint pendingEndPoint = endPointRecord.endPoint;
                if (pendingEndPoint != null && pendingEndPoint.getIdHash() != null &&
                        endPoint.getIdHash() != null && endPointRecord.endPoint.getIdHash().length >= 3 &&
                        endPoint.getIdHash().length >= 3) {
                    int i = 0;
                    while (i < 3) {
                        if (endPointRecord.endPoint.getIdHash()[i] != endPoint.getIdHash()[i])
                            break;
                        i++;
                    }
                    if (i == 3) {
                        found = true;
                        break;
                    }
                }
            }
        }
        if (found) {
            pendingList.remove(endPointRecord);
        }
        return found;
    }

    // 通知所有端点都已丢失
    public final synchronized void notifyAllLost() {
        // 移除 lostHandler 的所有回调和消息
        lostHandler.removeCallbacksAndMessages(null);

        // All timers were cancelled first (a null token clears every message), so none fire for
        // records reported here; the lists are not cleared, which is left to start and stop.
        // Nothing is reported when listener is null.
        Iterator<EndPointRecord> iterator = pendingList.iterator();
        while (iterator.hasNext()) {
            EndPointRecord record = iterator.next();
            if (record != null && listener != null) {
                // 通知监听器端点丢失
                ((DiscoveryManager.DiscoveryListener2) listener).onEndpointLost(record.endPoint, record.values);
            }
        }
    }

    // 启动监听端点
    public final void start() {
        // lock guards only started; notifyAllLost and the list edits also take this object's
        // monitor. A second start without a stop does nothing.
        synchronized (lock) {
            if (started)
                return;

            // 通知所有端点丢失
            notifyAllLost();

            // 清空待处理端点列表
            if (!pendingList.isEmpty())
                pendingList.clear();

            // 清空已连接端点列表
            if (!connectedList.isEmpty())
                connectedList.clear();

            // 清空 idHash 映射表
            idHashMap.clear();

            // 设置已启动状态
            started = true;
        }
    }

    // 停止监听端点
    public final void stop() {
        // Mirrors start: leftover pending endpoints are reported lost before all state is cleared.
        synchronized (lock) {
            if (!started)
                return;

            // 设置为未启动状态
            started = false;

            // 通知所有端点丢失
            notifyAllLost();

            if (!pendingList.isEmpty())
                pendingList.clear();

            if (!connectedList.isEmpty())
                connectedList.clear();

            idHashMap.clear();
        }
    }

    // 将端点的 idHash 放入映射表
    public final void putIdHash(EndPoint endPoint) {
        // Keyed by the same three-byte string that handleLost removes.
        String idHashStr = BtUtils2.first3BytesToString(endPoint.getIdHash());
        if (!"invalidIdHash".equals(idHashStr))
            idHashMap.put(idHashStr, Boolean.TRUE);
    }

    // 启动监听端点
    public final synchronized void startListening(EndPoint endPoint, MiConnectListener listener, int[] apps) {
        // Overwrites the stored listener that timer-driven handleLost and removeConnected later
        // use.
        this.listener = listener;

        // 查找待处理的端点
        EndPoint findEndPoint = findPending(endPoint);

        if (findEndPoint == null) {
            // 如果端点不存在，则将其加入待处理列表
            Message message = lostHandler.obtainMessage();
            message.obj = endPoint;
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putParcelable("EP", endPoint);
            message.setData(bundle);
            // 15000 ms, so the endpoint is reported lost 15 s later unless the message is
            // cancelled first.
            lostHandler.sendMessageDelayed(message, 15000L);
            EndPointRecord record = new EndPointRecord(0);
            record.endPoint = endPoint;
            record.timestamp = System.currentTimeMillis();
            record.values = apps;
            pendingList.add(record);
        } else {
            // A duplicate keeps the old record and timer; the new apps are not stored and the
            // timer is not restarted.
            Logger2.warn("EndPointListener", "startEndpointListener already exist: " + endPoint.name);
        }
    }

    // 停止监听端点
    public final synchronized void stopListening(EndPoint endPoint) {
        // 查找待处理的端点
        EndPoint findEndPoint = findPending(endPoint);

        // Handler tokens are matched by identity, so the stored instance is passed, which cancels
        // the timer even when the argument is a different EndPoint with the same hash.
        if (findEndPoint != null) {
            lostHandler.removeCallbacksAndMessages(findEndPoint);

            // 将端点从待处理列表中移除
            if (!removePending(endPoint)) {
                Logger2.debug("EndPointListener", "stopEndpointListener is null: " + endPoint.name);
            }
        }
    }

    // 重新启动监听端点
    public final void restartListening(EndPoint endPoint, MiConnectListener listener, int[] apps) {
        // Order matters: stopping first removes the record, so startListening's findPending misses
        // and a new record and timer are made; reversed, startListening would only log "already
        // exist". The two calls are locked separately, not as one step.
        stopListening(endPoint); // 先停止监听
        startListening(endPoint, listener, apps); // 然后重新启动监听
    }
}
