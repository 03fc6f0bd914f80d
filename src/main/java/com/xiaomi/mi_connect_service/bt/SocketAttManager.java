/*
 * Exchanges attribute operations, encoded as protobuf AttrOps frames, with remote endpoints over
 * Bluetooth links. Two handler threads do the work, and both must exist before anything posts to
 * them. SendHandler routes serialized frames to a governor's server or client service, chosen by
 * role and discovery type, and reports each result to any waiting caller. RecvHandler parses
 * incoming frames, answers read, write and notify requests through SendHandler, and delivers read
 * responses to waiters. Callers wait on per-sequence Conditions when isVersionAtLeast8 holds, and
 * on shared monitors otherwise. Requests for an app that is not yet registered are cached per app
 * id and replayed once the service reports that app.
 */
package com.xiaomi.mi_connect_service.bt;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.mi_connect_service.AttrListener;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrNotifyRequest;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrNotifyResponse;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrOps;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrOps.ActionCase;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrReadResponse;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrSetNotifyResponse;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrUnsetNotifyResponse;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrWriteRequest;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrWriteResponse;
import com.xiaomi.mi_connect_service.proto.AttributeProto.ResultEnum;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class SocketAttManager {

    /**
     * Bundle key for the serialized AttrOps bytes that SendHandler reads from each outgoing
     * Message.
     */
    public final String sendDataKey;
    /**
     * Copied received messages, keyed by app id. cachePendingMsg fills it from the receive thread,
     * and the registration callback in the constructor drains it.
     */
    public final SparseArray<LinkedList<Message>> mPendingMsg;
    /**
     * Bundle key for raw incoming frame bytes. It is used by postRecvData, RecvHandler and
     * cachePendingMsg.
     */
    public final String recvDataKey;
    public final IGovernor governor;
    /**
     * UUIDs that peers have subscribed to. A SETNOTIFYREQ adds a UUID only if it is absent, so the
     * list holds no duplicates, and an UNSETNOTIFYREQ removes it.
     */
    public final ArrayList notifyUuids = new ArrayList();
    /**
     * Its value is a HashMap set in the constructor. removeService clears it under localGattLock.
     */
    public final DescribedValue localGattStore;
    /**
     * 0 makes SendHandler use server-side notify calls and 1 makes it use client write calls. With
     * any other value nothing is sent and the reported result stays -1.
     */
    public final int isClient;
    /**
     * Receives the payload of a read response for peers where isVersionAtLeast8 is false. It is
     * written only when the response result is 0, so it must be set before such a read is sent.
     */
    public ConnectionInfo2 attributeValue;
    public final BtUtils2 protocolHelper;
    /**
     * Serializes READREQ and WRITEREQ handling against each other and against removeService.
     */
    public final Object localGattLock = new Object();
    /**
     * Shared counter behind nextSequenceId. It only holds 0 before the first call and values from
     * 1 to Integer.MAX_VALUE after it.
     */
    public final AtomicInteger sequenceCounter = new AtomicInteger(0);
    /**
     * Each lock below pairs with a ConditionManager keyed by sequence id. A waiter registers its
     * Condition while holding the lock, and the signalling thread takes the same lock before
     * storing a result and signalling.
     */
    public final ReentrantLock writeLock = new ReentrantLock();
    public final ConditionManager writeConditions = new ConditionManager(this.writeLock);
    public final ReentrantLock readLock = new ReentrantLock();
    public final ConditionManager readConditions = new ConditionManager(this.readLock);
    public final ReentrantLock responseLock = new ReentrantLock();
    public final ConditionManager responseConditions = new ConditionManager(this.responseLock);
    /**
     * Each result map goes from sequence id to result code for one waiter category: read, response
     * or write. A waiter seeds its entry with 1 so that a timeout with no result reads as failure,
     * and it removes the entry afterwards.
     */
    public final HashMap<Integer, Integer> readResults = new HashMap();
    public final HashMap<Integer, Integer> responseResults = new HashMap();
    public final HashMap<Integer, Integer> writeResults = new HashMap();
    /**
     * Sequenced read requests waiting for their READRSP, keyed by sequence id, under responseLock.
     */
    public final HashMap<Integer, ConnectionInfo2> pendingReads = new HashMap();
    /**
     * Both handlers stay null until startThreads succeeds. postRecvData, notifyAttribute and the
     * registration callback all dereference them.
     */
    public RecvHandler recvHandler;
    public SendHandler sendHandler;
    /**
     * Monitors and results for peers where isVersionAtLeast8 is false. A result starts at 1,
     * meaning no outcome yet, and 0 means success. SendHandler and RecvHandler set the result and
     * call notifyAll on the matching monitor.
     */
    public final Object writeResultLock;
    public final Object readResultLock;
    public final Object notifyResultLock;
    public int writeResult;
    public int readResult;
    public volatile int notifyResult;
    /**
     * 0 until startThreads has created both handlers, then 1, so the threads are started only
     * once.
     */
    public int state;
    public BluetoothDevice bluetoothDevice;
    /**
     * RecvHandler casts this to EndPointGovernor.AttributeListener. It must be that type and
     * non-null before any request frame is received.
     */
    public AttrListener gattServer;
    public final HandlerThread sendThread;
    public final HandlerThread recvThread;


    /**
     * Creates the thread objects without starting them, so startThreads must follow before any
     * message is posted. It also registers a callback with the service that replays cached
     * messages when their app registers.
     */
    public SocketAttManager(IGovernor governor, int isClient) {
        new CopyOnWriteArrayList<>();
        this.gattServer = null;
        this.sendDataKey = "SocketAtt.SendData";
        this.recvDataKey = "SocketAtt.RecvData";
        //wake_up_app
        this.mPendingMsg = new SparseArray<>();
        new ConcurrentHashMap<>();
        this.writeResultLock = new Object();
        this.readResultLock = new Object();
        this.notifyResultLock = new Object();
        // The three legacy results start at 1, meaning no outcome yet. 0 is the success value the
        // waiters check for.
        this.writeResult = 1;
        this.readResult = 1;
        this.notifyResult = 1;
        this.state = 0;

        this.governor = governor;
        this.bluetoothDevice = null;
        this.localGattStore = new DescribedValue();
        this.localGattStore.value = new HashMap();

        this.isClient = isClient;
        this.protocolHelper = BtUtils2.getInstance();
        this.sendThread = new HandlerThread("sendHandlerThread");
        this.recvThread = new HandlerThread("recvHandlerThread");
        //wake_up_app,注册应用注册消息监听器
        MiConnectService service = MiConnectService.instance;
        // Called with the id of a newly registered app. Any messages cached for that id are
        // re-posted to recvHandler and handled again from the start.
        MiConnectService.ServerRegisteredListener callback = new MiConnectService.ServerRegisteredListener() {
            @Override
            public void onAppEvent(int appId) {
                Logger2.debug("SocketAttManager", "onServerRegitered " + appId);
                //从map中查找是否已经有缓存的app发送的消息
                LinkedList<Message> messages = (LinkedList)SocketAttManager.this.mPendingMsg.get(appId);
                if (messages != null) {
                    // cachePendingMsg appends with addLast and pop removes from the head, so
                    // replay keeps arrival order. Messages A then B are re-posted as A then B.
                    while(messages.size() > 0) {
                        Message msg = messages.pop();//遍历消息列表，将其推送到recvHandler中异步执行
                        Logger2.info("wake_up_app", "publish message ");
                        SocketAttManager.this.recvHandler.sendMessage(msg);
                    }
                }
            }
        };
        // The listener list belongs to the service and is shared, so adding to it happens under
        // the list's own monitor.
        synchronized (service.serverRegisteredListeners) {
            service.serverRegisteredListeners.add(callback);
        }
    }

    /*
        缓存应用未就绪时收到的消息，等应用注册后再投递
     */
    public static void cachePendingMsg(SocketAttManager attrManager, Message msg, int app_id) {
        // The per-app list is created lazily on the first cached message for that app id.
        LinkedList<Message> pendingMessages = attrManager.mPendingMsg.get(app_id);
        if (pendingMessages == null) {
            pendingMessages = new LinkedList();
            attrManager.mPendingMsg.put(app_id, pendingMessages);
        }

        // 重新保存一份消息副本
        Message cachedMessage = new Message();
        cachedMessage.what = msg.what;
        // obj, the EndPoint, is shared by reference and not copied.
        cachedMessage.obj = msg.obj;
        cachedMessage.arg1 = msg.arg1;
        cachedMessage.arg2 = msg.arg2;
        Bundle bundleRef = msg.getData();
        byte[] bytes = bundleRef.getByteArray(attrManager.recvDataKey);
        if (bytes != null) {
            // The frame bytes are cloned, so the cached copy does not share the array held by the
            // original Bundle.
            byte[] data = bytes.clone();
            cachedMessage.getData().putByteArray(attrManager.recvDataKey, data);
        }
        pendingMessages.addLast(cachedMessage);
    }

    /**
     * Hands a raw received frame to the receive thread together with its EndPoint. RecvHandler
     * ignores what and reads only obj and the recvDataKey bytes. The message goes to recvHandler,
     * so startThreads must have run first.
     */
    public final void postRecvData(EndPoint endPoint, byte[] data) {
        Message m = this.recvHandler.obtainMessage();
        m.what = 2;
        Bundle bundle = m.getData();
        bundle.putByteArray(this.recvDataKey, data);
        m.obj = endPoint;
        this.recvHandler.sendMessage(m);
    }

    /**
     * Returns the next id in a compare-and-set loop, so concurrent callers each get a distinct
     * value. It wraps to 1 after Integer.MAX_VALUE and never returns 0. For example, with the
     * counter at 5 it stores and returns 6, and with the counter at Integer.MAX_VALUE it stores
     * and returns 1.
     */
    public final int nextSequenceId() {
        int expect;
        int target;
        do {
            expect = this.sequenceCounter.get();
            if (expect >= Integer.MAX_VALUE) {
                target = 1;
            } else {
                target = expect + 1;
            }
        } while (!this.sequenceCounter.compareAndSet(expect, target));
        return target;
    }

    /**
     * Wakes every registered waiter in all three categories and then drops their registrations.
     * Woken waiters read whatever result is stored for their id, which is still 1 if nothing
     * arrived.
     */
    public final void resetWaiters() {
        this.writeConditions.signalAll();
        this.writeConditions.clear();
        this.readConditions.signalAll();
        this.readConditions.clear();
        this.responseConditions.signalAll();
        this.responseConditions.clear();
    }

    /*
        向指定设备发送通知并等待发送结果
     */
    public final int notifyAttribute(ConnectionInfo2 attr, EndPoint endPoint) {
        // Sends a NOTIFYREQ and blocks for up to 10 seconds on the outcome of the local send. It
        // returns 0 on success and -1 on failure, timeout or interruption.
        int ret = 0;
        Logger2.debug("SocketAttManager", "notifyAttribute");
        // Returns -1 straight away when the endpoint or the attribute UUID is missing.
        if (endPoint == null || attr.uuid == null) {
            Logger2.error("SocketAttManager", "endPoint or attr or attr's UUID is null");
            return -1;
        }

        if (endPoint.bleDevice == null) {
            Logger2.error("SocketAttManager", "device is null");
        }
        BluetoothDevice bleDevice = endPoint.bleDevice;

        Logger2.info("SocketAttManager", "Device set enter");
        // This field records the device of the most recent caller. The send thread takes the
        // target of every send from the EndPoint carried by the message.
        this.bluetoothDevice = bleDevice;
        this.protocolHelper.getClass();
        int index = 0;
        // Peers where isVersionAtLeast8 holds get a fresh sequence id so their waiter can be
        // matched. Other peers send with id 0 and use the shared notify monitor.
        if (BtUtils2.isVersionAtLeast8(endPoint)) {
            index = nextSequenceId();
        }

        // The request carries the attribute UUID, a copy of its payload and the endpoint's
        // discovery type id.
        AttrNotifyRequest attrNotifyRequest = AttrNotifyRequest.newBuilder().setUuid(attr.uuid.toString()).setValue(ByteString.copyFrom(attr.getPayload())).setDisctype(endPoint.discType.getId()).build();
        AttrOps attrOps = AttrOps.newBuilder().setNotifyReq(attrNotifyRequest).setSequenceId(index).build();
        this.protocolHelper.getClass();
        if (BtUtils2.isVersionAtLeast8(endPoint)) {
            // The lock is taken before the message is queued, and SendHandler needs it to store a
            // result and signal. The signal therefore cannot happen before await, which releases
            // the lock while it waits.
            this.writeLock.lock();
            try {
                // Seeded with 1 so that a timed-out or never-signalled wait yields -1.
                this.writeResults.put(index, 1);
                Condition condition = this.writeLock.newCondition();
                this.writeConditions.addCondition(index, condition, endPoint.bleDevice.getAddress());
                Logger2.verbose("SocketAttManager", "notify index = " + index);
                Message m = this.sendHandler.obtainMessage();
                m.what = 1;
                // arg2 0 makes SendHandler report into writeConditions and writeResults under this
                // index.
                m.arg1 = 1;//第一个参数，表示消息是否需要返回结果
                m.arg2 = 0;//第二个参数，表示消息处理类型
                m.obj = endPoint;
                m.getData().putByteArray(this.sendDataKey, attrOps.toByteArray());//根据protobuf文件将AttrOps对象数据序列化为二进制数据，然后存到data中
                this.sendHandler.sendMessage(m);//发送到消息队列

                // The return value of await is not checked. After a signal, a timeout or a
                // resetWaiters call, the outcome is read from writeResults, and any value other
                // than 0 means failure.
                condition.await(10000L, TimeUnit.MILLISECONDS);
                ret = this.writeResults.get(index);
                if (ret != 0) {
                    return -1;
                }
                return 0;
            } catch (InterruptedException interruptedException) {
                Logger2.error("SocketAttManager", "message is " + interruptedException.getMessage());
                return -1;
            } catch (Exception e) {
                Logger2.error("SocketAttManager", "message is " + e.getMessage());
                return -1;
            } finally {
                this.protocolHelper.getClass();
                if (BtUtils2.isVersionAtLeast8(endPoint)) {
                    this.writeConditions.removeCondition(index);
                    this.writeResults.remove(index);
                }
                this.writeLock.unlock();
            }
        }

        // Legacy path: notifyResult is reset under the monitor before sending. wait releases the
        // monitor so the send thread can set notifyResult and call notifyAll within the 10 second
        // limit.
        synchronized (this.notifyResultLock) {
            this.notifyResult = 1;
            Message notifyMessage = this.sendHandler.obtainMessage();
            notifyMessage.what = 1;
            notifyMessage.arg1 = 1;
            notifyMessage.arg2 = 0;
            notifyMessage.obj = endPoint;
            notifyMessage.getData().putByteArray(this.sendDataKey, attrOps.toByteArray());
            this.sendHandler.sendMessage(notifyMessage);
            try {
                this.notifyResultLock.wait(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // notifyResult is volatile, so reading it after leaving the monitor sees the send thread's
        // last write.
        if (this.notifyResult != 0) {
            return -1;
        }
        return 0;
    }


    public final void removeService() {
        // Clears the local attribute store while holding the same lock as request handling, so a
        // clear never overlaps a read or write request.
        synchronized (this.localGattLock) {
            ((HashMap) this.localGattStore.value).clear();
            if (((HashMap) this.localGattStore.value).isEmpty()) {
                Logger2.debug("SocketAttManager", "removeService: localGattServer.isEmpty ");
            }
        }
    }

    /**
     * Starts both handler threads once and binds the handlers to their loopers. getLooper blocks
     * until each thread's looper exists. Any exception is logged, and state then stays 0.
     */
    public final void startThreads() {
        if (this.state == 0) {
            try {
                this.sendThread.start();
                this.sendHandler = new SendHandler(this.sendThread.getLooper());
                this.recvThread.start();
                this.recvHandler = new RecvHandler(this.recvThread.getLooper());
                this.state = 1;
                // Releases any waiters left registered from earlier, because their sends can no
                // longer complete.
                resetWaiters();
            } catch (IllegalThreadStateException e) {
                Logger2.error("SocketAttManager", "SetUp HandlerThread state abnormal");
            } catch (Exception e) {
                Logger2.error("SocketAttManager", "message is " + e.getMessage());
            }
        }
    }

    public final class SendHandler extends Handler {
        public SendHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (1 == msg.what) {
                EndPoint endPoint = (EndPoint) msg.obj;
                int needResponse = msg.arg1;
                int typeData = msg.arg2;
                byte[] bytes = msg.getData().getByteArray(SocketAttManager.this.sendDataKey);
                // Holds the manager's monitor for the whole send, so sends do not overlap with
                // other code synchronized on this manager.
                synchronized (SocketAttManager.this) {
                    int ret = -1;
                    if (endPoint != null && bytes != null) {
                        Logger2.info("SocketAttManager", "write Data going isClient: " + SocketAttManager.this.isClient + " type is: " + endPoint.discType.getId() + " Governor: " + endPoint.governor);
                        SocketAttManager.this.protocolHelper.getClass();
                        // The sequence id is read back from the serialized frame to find the
                        // waiter whose id matches.
                        int sequenceId = BtUtils2.getSequenceId2(bytes);
                        Logger2.verbose("SocketAttManager", "send data, index is " + sequenceId);
                        // Server role. Discovery type ids 1, 64 and 128 each require a matching
                        // governor class, and any other id leaves ret at -1 with no send.
                        if (SocketAttManager.this.isClient == 0) {
                            if (endPoint.discType.getId() == 1) {
                                if (!(endPoint.governor instanceof BtGovernor)) {
                                    Logger2.error("SocketAttManager", "Governor is null or not btGovernor");
                                    Logger2.debug("SocketAttManager", "writeData " + ret);
                                    return;
                                }
                                BtGovernor governor = (BtGovernor) endPoint.governor;
                                Logger2.info("SocketAttManager", "write Data going Version: " + endPoint.versionMinor + " Device Type is: " + endPoint.deviceType);
                                SocketAttManager.this.protocolHelper.getClass();
                                if (BtUtils2.isVersionAtLeast2(endPoint)) {
                                    // When isVersionAtLeast2 holds, serverService is used if
                                    // DeviceConstants.serverMode is 2 or there is no
                                    // bleServerService, and bleServerService is used otherwise. If
                                    // the chosen serverService is missing, ret is -1.
                                    if (2 == DeviceConstants.serverMode || governor.bleServerService == null) {
                                        if (governor.serverService != null) {
                                            Logger2.info("SocketAttManager", "is Response is: " + needResponse);
                                            // A send without a waiter goes to the endpoint's own
                                            // device. An awaited send goes to that device as well.
                                            if (needResponse == 0) {
                                                ret = governor.serverService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                            } else {
                                                ret = governor.serverService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                            }
                                        } else {
                                            ret = -1;
                                        }
                                    } else if (needResponse == 0) {
                                        ret = governor.bleServerService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                    } else {
                                        ret = governor.bleServerService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                    }
                                } else if (governor.serverService != null) {
                                    if (needResponse == 0) {
                                        ret = governor.serverService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                    } else {
                                        ret = governor.serverService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                    }
                                } else {
                                    ret = -1;
                                }
                            } else if (endPoint.discType.getId() == 64) {
                                if (!(endPoint.governor instanceof BleGovernor)) {
                                    Logger2.error("SocketAttManager", "Governor is null or not bleGovernor");
                                    Logger2.debug("SocketAttManager", "writeData " + ret);
                                    return;
                                }
                                BleGovernor bleGovernor = (BleGovernor) endPoint.governor;
                                Logger2.info("SocketAttManager", "write Data going Version: " + endPoint.versionMinor + " Device Type is: " + endPoint.deviceType);
                                SocketAttManager.this.protocolHelper.getClass();
                                if (BtUtils2.isVersionAtLeast2(endPoint)) {
                                    if (2 == DeviceConstants.serverMode || bleGovernor.bleServerService == null) {
                                        if (bleGovernor.serverService != null) {
                                            if (needResponse == 0) {
                                                ret = bleGovernor.serverService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                            } else {
                                                ret = bleGovernor.serverService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                            }
                                        } else {
                                            ret = -1;
                                        }
                                    } else if (needResponse == 0) {
                                        ret = bleGovernor.bleServerService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                    } else {
                                        ret = bleGovernor.bleServerService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                    }
                                } else if (bleGovernor.serverService != null) {
                                    if (needResponse == 0) {
                                        ret = bleGovernor.serverService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                    } else {
                                        ret = bleGovernor.serverService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                    }
                                } else {
                                    ret = -1;
                                }
                            } else if (endPoint.discType.getId() == 128) {
                                if (!(endPoint.governor instanceof BtClassicGovernor)) {
                                    Logger2.error("SocketAttManager", "Governor is null or not BtClassicGovernor");
                                    Logger2.debug("SocketAttManager", "writeData " + ret);
                                    return;
                                }
                                BtClassicGovernor classicGovernor = (BtClassicGovernor) endPoint.governor;
                                SocketAttManager.this.protocolHelper.getClass();
                                if (BtUtils2.isVersionAtLeast2(endPoint)) {
                                    if (2 == DeviceConstants.serverMode || classicGovernor.bleServerService == null) {
                                        if (classicGovernor.serverService != null) {
                                            if (needResponse == 0) {
                                                ret = classicGovernor.serverService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                            } else {
                                                ret = classicGovernor.serverService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                            }
                                        } else {
                                            ret = -1;
                                        }
                                    } else if (needResponse == 0) {
                                        ret = classicGovernor.bleServerService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                    } else {
                                        ret = classicGovernor.bleServerService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                    }
                                } else if (classicGovernor.serverService != null) {
                                    if (needResponse == 0) {
                                        ret = classicGovernor.serverService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                    } else {
                                        ret = classicGovernor.serverService.notifyAttribute(bytes, endPoint.bleDevice, endPoint);
                                    }
                                } else {
                                    ret = -1;
                                }
                            }
                        }
                        // Client role. The frame goes out through the governor's
                        // bleClientService.writeSecondaryAttribute, with the same governor type
                        // check per discovery type.
                        if (SocketAttManager.this.isClient == 1) {
                            Logger2.info("SocketAttManager", "Client enter discType: " + endPoint.discType.getId());
                            if (endPoint.discType.getId() == 1) {
                                if (!(endPoint.governor instanceof BtGovernor)) {
                                    Logger2.error("SocketAttManager", "Governor is null or not btGovernor");
                                    Logger2.debug("SocketAttManager", "writeData " + ret);
                                    return;
                                }
                                BtGovernor btGovernor = (BtGovernor) endPoint.governor;
                                ret = btGovernor.bleClientService.writeSecondaryAttribute(endPoint, bytes);
                            } else if (endPoint.discType.getId() == 64) {
                                if (!(endPoint.governor instanceof BleGovernor)) {
                                    Logger2.error("SocketAttManager", "Governor is null or not bleGovernor");
                                    Logger2.debug("SocketAttManager", "writeData " + ret);
                                    return;
                                }
                                BleGovernor bleGovernor = (BleGovernor) endPoint.governor;
                                ret = bleGovernor.bleClientService.writeSecondaryAttribute(endPoint, bytes);
                            } else if (endPoint.discType.getId() == 128) {
                                if (!(endPoint.governor instanceof BtClassicGovernor)) {
                                    Logger2.error("SocketAttManager", "Governor is null or not BtClassicGovernor");
                                    Logger2.debug("SocketAttManager", "writeData " + ret);
                                    return;
                                }
                                BtClassicGovernor classicGovernor = (BtClassicGovernor) endPoint.governor;
                                ret = classicGovernor.bleClientService.writeSecondaryAttribute(endPoint, bytes);
                            }
                        }
                        // Results are reported only for sends with arg1 1. Replies built by
                        // RecvHandler use arg1 0, so no waiter is woken for them.
                        if (needResponse == 1) {
                            SocketAttManager.this.protocolHelper.getClass();
                            if (BtUtils2.isVersionAtLeast8(endPoint)) {
                                // typeData 0 reports to write waiters, 1 to read waiters and 2 to
                                // response waiters. A category is signalled only if a Condition is
                                // registered for this sequence id.
                                if (typeData != 0) {
                                    if (typeData != 1) {
                                        if (typeData != 2) {
                                            Logger2.verbose("SocketAttManager", "the type of data is not write, notify or read");
                                        } else {
                                            Condition responseCondition = SocketAttManager.this.responseConditions.getCondition(sequenceId);
                                            // A response waiter is signalled here only when the
                                            // send failed. On success, the READRSP that arrives
                                            // later stores the result and wakes it.
                                            if (responseCondition != null && ret != 0) {
                                                SocketAttManager.this.responseLock.lock();
                                                try {
                                                    SocketAttManager.this.responseResults.put(sequenceId, ret);
                                                    responseCondition.signalAll();

                                                } catch (Exception e) {
                                                } finally {
                                                    SocketAttManager.this.responseLock.unlock();
                                                }
                                            }
                                        }
                                    } else {
                                        Condition readCondition = SocketAttManager.this.readConditions.getCondition(sequenceId);
                                        if (readCondition != null) {
                                            SocketAttManager.this.readLock.lock();
                                            try {
                                                SocketAttManager.this.readResults.put(sequenceId, ret);
                                                readCondition.signalAll();

                                            } catch (Exception e) {
                                            } finally {
                                                SocketAttManager.this.readLock.unlock();
                                            }

                                        }
                                    }
                                } else {
                                    Condition writeCondition = SocketAttManager.this.writeConditions.getCondition(sequenceId);
                                    if (writeCondition != null) {
                                        SocketAttManager.this.writeLock.lock();
                                        try {
                                            SocketAttManager.this.writeResults.put(sequenceId, ret);
                                            writeCondition.signalAll();

                                        } catch (Exception e) {
                                        } finally {
                                            SocketAttManager.this.writeLock.unlock();
                                        }
                                    }
                                }
                            } else {
                                // Legacy peers have no per-id matching, so the write and notify
                                // monitors both receive the result.
                                synchronized (SocketAttManager.this.writeResultLock) {
                                    SocketAttManager.this.writeResult = ret;
                                    SocketAttManager.this.writeResultLock.notifyAll();
                                }
                                synchronized (SocketAttManager.this.notifyResultLock) {
                                    SocketAttManager.this.notifyResult = ret;
                                    SocketAttManager.this.notifyResultLock.notifyAll();
                                }
                                // The read monitor is woken only on send failure. A successful
                                // read is completed by the READRSP handling in RecvHandler.
                                if (ret != 0) {
                                    synchronized (SocketAttManager.this.readResultLock) {
                                        SocketAttManager.this.readResult = ret;
                                        SocketAttManager.this.readResultLock.notifyAll();
                                    }
                                }
                            }
                        }
                    }
                    Logger2.debug("SocketAttManager", "writeData " + ret);
                }
            }
        }
    }

    public final class RecvHandler extends Handler {
        public RecvHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            try {
                byte[] data = msg.getData().getByteArray(SocketAttManager.this.recvDataKey);
                if (data == null) {
                    Logger2.error("SocketAttManager", "Message is null");
                    return;
                }

                AttrOps attrOperation = AttrOps.parseFrom(data);
                Logger2.info("SocketAttManager", "Socket action: " + attrOperation.getActionCase());
                ActionCase actionCase = attrOperation.getActionCase();
                final EndPoint endPoint = (EndPoint) msg.obj;
                if (endPoint == null) {
                    Logger2.error("SocketAttManager", "handleMessage, endpoint is empty");
                    return;
                }
                SocketAttManager.this.protocolHelper.getClass();
                // The incoming sequence id is echoed in every reply so the peer can match it to
                // its request.
                int sequenceId = BtUtils2.getSequenceId2(data);
                Logger2.verbose("SocketAttManager", "receive index is " + sequenceId);
                ResultEnum ret;
                Object object;
                switch (actionCase) {
                    case READREQ:
                        //当前帧是否为读请求
                        if (attrOperation.hasReadReq()) {
                            // 读请求回复
                            ret = ResultEnum.SUCCESS;
                            // 本地gatt信息加锁，只允许一个线程修改使用
                            object = SocketAttManager.this.localGattLock;
                            synchronized (object) {
                                ConnectionInfo2 attr = new ConnectionInfo2();
                                attr.uuid = UUID.fromString(attrOperation.getReadReq().getUuid());
                                attr.setPayload(null);
                                Logger2.info("SocketAttManager", "Read request update");
                                // Asks the attribute listener with operation 1 to fill attr's
                                // payload. The outcome decides between caching, a success reply
                                // and a failure reply.
                                AttrListener.AttrOutcome attrOutcome = EndPointGovernor.handleAttributeRequestForResult(((EndPointGovernor.AttributeListener) SocketAttManager.this.gattServer).outer, attr, 1, endPoint);
                                // Status 2 means the target app is not ready. The whole frame is
                                // cached under the outcome's index and replayed later, and no
                                // reply is sent now.
                                if (attrOutcome.status == 2) {
                                    // wake_up_app
                                    int app_id = attrOutcome.index;
                                    cachePendingMsg(SocketAttManager.this, msg, app_id);
                                    Logger2.debug("wake_up_app", "READREQ cached");
                                    return;
                                }
                                Logger2.debug("wake_up_app", "READREQ ready to response");
                                // A nonzero code or a null payload turns the reply into FAIL, so a
                                // listener that reports success without setting a value still
                                // fails.
                                if (attrOutcome.code != 0 || attr.getPayload() == null) {
                                    ret = ResultEnum.FAIL;
                                }
                                if (ret == ResultEnum.SUCCESS) {
                                    AttrReadResponse attrReadResponse = AttrReadResponse.newBuilder().setRes(ret).setValue(ByteString.copyFrom(attr.getPayload())).build();
                                    Logger2.info("SocketAttManager", "Read resp");
                                    AttrOps buildAttrOps = AttrOps.newBuilder().setReadRsp(attrReadResponse).setSequenceId(sequenceId).build();
                                    Message m = SocketAttManager.this.sendHandler.obtainMessage();
                                    m.what = 1;
                                    // arg1 0 means no local waiter. arg2 2 would select response
                                    // waiters only if a result were awaited.
                                    m.arg1 = 0;
                                    m.arg2 = 2;
                                    m.obj = endPoint;
                                    m.getData().putByteArray(SocketAttManager.this.sendDataKey, buildAttrOps.toByteArray());
                                    SocketAttManager.this.sendHandler.sendMessage(m);
                                }
                                Logger2.info("SocketAttManager", "READREQ res: " + ret);
                                if (ret == ResultEnum.FAIL) {
                                    // The failure reply carries only the result and no value.
                                    AttrReadResponse attrReadResponseFail = AttrReadResponse.newBuilder().setRes(ResultEnum.FAIL).build();
                                    AttrOps attrOpsFail = AttrOps.newBuilder().setReadRsp(attrReadResponseFail).setSequenceId(sequenceId).build();
                                    Message failReply = SocketAttManager.this.sendHandler.obtainMessage();
                                    failReply.what = 1;
                                    failReply.arg1 = 0;
                                    failReply.arg2 = 2;
                                    failReply.obj = endPoint;
                                    failReply.getData().putByteArray(SocketAttManager.this.sendDataKey, attrOpsFail.toByteArray());
                                    SocketAttManager.this.sendHandler.sendMessage(failReply);
                                }
                            }
                            return;
                        }
                        return;
                    //设置告知
                    case SETNOTIFYREQ:
                        if (attrOperation.hasSetNotifyReq()) {
                            // UUID.fromString throws IllegalArgumentException on a malformed
                            // string. The catch below then ends handling without a reply.
                            boolean contains = SocketAttManager.this.notifyUuids.contains(UUID.fromString(attrOperation.getSetNotifyReq().getUuid()));
                            if (!contains) {
                                SocketAttManager.this.notifyUuids.add(UUID.fromString(attrOperation.getSetNotifyReq().getUuid()));
                            }
                            // The reply is SUCCESS whether or not the UUID was already subscribed.
                            AttrSetNotifyResponse attrSetNotifyResponse = AttrSetNotifyResponse.newBuilder().setRes(ResultEnum.SUCCESS).build();
                            AttrOps setNotifyOps = AttrOps.newBuilder().setSetNotifyRsp(attrSetNotifyResponse).setSequenceId(sequenceId).build();
                            Message setNotifyReply = SocketAttManager.this.sendHandler.obtainMessage();
                            setNotifyReply.what = 1;
                            setNotifyReply.arg1 = 0;
                            setNotifyReply.arg2 = 3;
                            setNotifyReply.obj = endPoint;
                            setNotifyReply.getData().putByteArray(SocketAttManager.this.sendDataKey, setNotifyOps.toByteArray());
                            SocketAttManager.this.sendHandler.sendMessage(setNotifyReply);
                            return;
                        }
                        return;
                    case WRITEREQ:
                        // 处理写请求
                        if (attrOperation.hasWriteReq()) {
                            // The written value is handed to the attribute layer with operation 2.
                            // The reply defaults to FAIL and becomes SUCCESS only when the outcome
                            // code is 0.
                            final AttrWriteRequest writeRequest = attrOperation.getWriteReq();
                            final String uuid = writeRequest.getUuid();
                            Logger2.debug("SocketAttManager", "uuid is " + uuid);
                            ret = ResultEnum.FAIL;
                            synchronized(localGattLock) {
                                ConnectionInfo2 attr = new ConnectionInfo2();
                                attr.uuid = UUID.fromString(uuid);
                                attr.setPayload(writeRequest.getValue().toByteArray());
                                EndPointGovernor attributeManager = ((EndPointGovernor.AttributeListener) SocketAttManager.this.gattServer).outer;
                                AttrListener.AttrOutcome attrOutcome;
                                // Attributes recognised by isRmiAttribute go to
                                // handleRmiIntercept, and its return value is wrapped into an
                                // AttrOutcome. The checks below then apply to it as to a listener
                                // outcome.
                                if (EndPointGovernor.isRmiAttribute(attributeManager, attr)) {
                                    int code = EndPointGovernor.handleRmiIntercept(attributeManager, attr, endPoint);
                                    attrOutcome = new AttrListener.AttrOutcome(1, code, 0);
                                } else {
                                    attrOutcome = EndPointGovernor.handleAttributeRequestForResult(attributeManager, attr, 2, endPoint);
                                }
                                // As for reads, status 2 caches the frame for the app id in index
                                // and sends nothing.
                                if (attrOutcome.status == 2) {
                                    int app_id = attrOutcome.index;
                                    cachePendingMsg(SocketAttManager.this, msg, app_id);
                                    Logger2.debug("wake_up_app", "WRITEREQ cached");
                                    return;
                                }
                                if (attrOutcome.code == 0) {
                                    ret = ResultEnum.SUCCESS;
                                }
                            }
                            protocolHelper.getClass();
                            // Only peers below VERSION_1_12 get a WRITERSP. Newer peers receive no
                            // reply to a write.
                            if (!BtUtils2.isVersionAtLeast(endPoint, BtUtils2.VERSION_1_12)) {
                                AttrWriteResponse attrWriteResponse = AttrWriteResponse.newBuilder().setRes(ret).build();
                                Logger2.info("SocketAttManager", "writeResponse res %s", ret);
                                AttrOps writeOps = AttrOps.newBuilder().setWriteRsp(attrWriteResponse).setSequenceId(sequenceId).build();
                                Message writeReply = SocketAttManager.this.sendHandler.obtainMessage();
                                writeReply.what = 1;//消息标识
                                writeReply.arg1 = 0;//附加信息1,first argument if you need to send a few integer values
                                writeReply.arg2 = 1;//附加信息2,same as arg1, but for integer values
                                writeReply.obj = endPoint;//要发送的 Object
                                writeReply.getData().putByteArray(SocketAttManager.this.sendDataKey, writeOps.toByteArray());//a bundle, for passing data as name-value pairs
                                SocketAttManager.this.sendHandler.sendMessage(writeReply);
                            }
                            return;
                        }
                        return;
                    case READRSP:
                        // 读响应信息
                        if (attrOperation.hasReadRsp()) {
                            protocolHelper.getClass();
                            if (BtUtils2.isVersionAtLeast8(endPoint)) {
                                SocketAttManager.this.responseLock.lock();
                                try {
                                    // For version 8 peers the result is stored per sequence id
                                    // under responseLock. The value is copied into the request
                                    // waiting under that id only when the result is 0, and before
                                    // the waiter is woken, so the waiter finds the payload in place.
                                    SocketAttManager.this.responseResults.put(sequenceId, attrOperation.getReadRsp().getResValue());
                                    ConnectionInfo2 pending = SocketAttManager.this.pendingReads.get(sequenceId);
                                    if (SocketAttManager.this.responseResults.get(sequenceId) == 0 && pending != null) {
                                        pending.setPayload(attrOperation.getReadRsp().getValue().toByteArray());
                                    }
                                    Condition responseCondition = SocketAttManager.this.responseConditions.getCondition(sequenceId);
                                    if (responseCondition != null) {
                                        responseCondition.signalAll();
                                    }
                                } finally {
                                    SocketAttManager.this.responseLock.unlock();
                                }
                            } else {
                                synchronized (SocketAttManager.this.readResultLock) {
                                    SocketAttManager.this.readResult = attrOperation.getReadRsp().getResValue();
                                    if (SocketAttManager.this.readResult == 0) {
                                        SocketAttManager.this.attributeValue.setPayload(attrOperation.getReadRsp().getValue().toByteArray());
                                    }
                                    SocketAttManager.this.readResultLock.notifyAll();
                                }
                            }
                            return;
                        }
                        return;
                    //设置取消通知
                    case UNSETNOTIFYREQ:
                        // The UUID is removed only if present, and the reply is SUCCESS either
                        // way.
                        if (attrOperation.hasUnsetNotifyReq()) {
                            boolean subscribed = SocketAttManager.this.notifyUuids.contains(UUID.fromString(attrOperation.getUnsetNotifyReq().getUuid()));
                            if (subscribed) {
                                SocketAttManager.this.notifyUuids.remove(UUID.fromString(attrOperation.getUnsetNotifyReq().getUuid()));
                            }
                            AttrUnsetNotifyResponse attrUnsetNotifyResponse = AttrUnsetNotifyResponse.newBuilder().setRes(ResultEnum.SUCCESS).build();
                            AttrOps unsetNotifyOps = AttrOps.newBuilder().setUnsetNotifyRsp(attrUnsetNotifyResponse).setSequenceId(sequenceId).build();
                            Message unsetNotifyReply = SocketAttManager.this.sendHandler.obtainMessage();
                            unsetNotifyReply.what = 1;
                            unsetNotifyReply.arg1 = 0;
                            unsetNotifyReply.arg2 = 4;
                            unsetNotifyReply.obj = endPoint;
                            unsetNotifyReply.getData().putByteArray(SocketAttManager.this.sendDataKey, unsetNotifyOps.toByteArray());
                            SocketAttManager.this.sendHandler.sendMessage(unsetNotifyReply);
                            return;
                        }
                        return;
                    //接收到通知
                    case NOTIFYREQ:
                        if (attrOperation.hasNotifyReq()) {
                            // The notified value goes straight to the listener's onNotification.
                            // No app-readiness check or caching happens here.
                            AttrNotifyRequest attrNotifyRequest = attrOperation.getNotifyReq();
                            String notifyUuid = attrNotifyRequest.getUuid();
                            ConnectionInfo2 notifyAttr = new ConnectionInfo2();
                            notifyAttr.uuid = UUID.fromString(notifyUuid);
                            notifyAttr.setPayload(attrNotifyRequest.getValue().toByteArray());
                            ResultEnum notifyRes = ResultEnum.SUCCESS;
                            ((EndPointGovernor.AttributeListener) SocketAttManager.this.gattServer).onNotification(notifyAttr, endPoint);
                            protocolHelper.getClass();
                            // As for writes, only peers below VERSION_1_12 receive a NOTIFYRSP,
                            // and it always reports SUCCESS.
                            if (!BtUtils2.isVersionAtLeast(endPoint, BtUtils2.VERSION_1_12)) {
                                AttrNotifyResponse attrNotifyResponse = AttrNotifyResponse.newBuilder().setRes(notifyRes).build();
                                AttrOps notifyOps = AttrOps.newBuilder().setNotifyRsp(attrNotifyResponse).setSequenceId(sequenceId).build();
                                Message notifyReply = SocketAttManager.this.sendHandler.obtainMessage();

                                notifyReply.what = 1;
                                // arg1 0, so sending this reply wakes no local waiter even though
                                // arg2 0 names the write category.
                                notifyReply.arg1 = 0;
                                notifyReply.arg2 = 0;
                                notifyReply.obj = endPoint;

                                notifyReply.getData().putByteArray(SocketAttManager.this.sendDataKey, notifyOps.toByteArray());

                                SocketAttManager.this.sendHandler.sendMessage(notifyReply);
                            }
                            return;
                        }
                        return;
                    // Other action cases, including the response types other than READRSP, are
                    // dropped without a reply.
                    default:
                        return;
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
