/*
 * Takes attribute requests that RFCOMM peers send to this device, parses them as AttrOps protobuf
 * messages on its own handler thread, passes notify, read and write requests to the governor's
 * attribute listener, and answers over the RFCOMM server binder, tagging each answer with the
 * sequence id read from the request bytes. onSetUp must run before onDataReceived, which otherwise
 * drops the data. Read and write requests whose receiver is not registered yet are copied into
 * pendingMessages under the index the governor returns. The listener registered in the constructor
 * posts them back to the handler once that index registers. destroy unregisters the listener and
 * stops the thread.
 */
package app.rfcomm;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.continuity.proxy.IBluetoothRfcommServer;
import com.xiaomi.continuity.proxy.ProxyServiceManager;
import com.xiaomi.mi_connect_service.AttrListener;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.bt.ConditionManager;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.proto.AttributeProto;

import app.ble3.Logger2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 用于处理 Rfcomm 作为接收端进行发送回包、通知的类，需要通过 btHelper来获取正确的 sequenceId
 */
public final class ServerSocketDataManager {
    /**
     * Used by getRfcommServer to look up the server binder, so it must be set before that first
     * lookup.
     */
    public final Context context;
    /**
     * Bundle key under which the raw request bytes travel inside each Message; onDataReceived
     * writes it, and handleMessage and cacheMessage read it.
     */
    public final String recvDataKey;
    /**
     * Read on the handler thread; every notify, read and write case casts it to
     * EndPointGovernor.AttributeListener, so it must hold that type before such requests arrive.
     */
    public volatile AttrListener attrListener;
    /**
     * Its mode picks the endpoint kind in getEndPoint, and it is attached to every endpoint
     * created there.
     */
    public final IGovernor governor;
    /**
     * UUIDs peers subscribed to through SETNOTIFYREQ; the contains checks keep each UUID at most
     * once.
     */
    public final ArrayList notifyUuids;
    /**
     * Requests waiting for a receiver, keyed by the index from the governor's outcome; each list
     * is filled with addLast and drained with pop, so replay keeps arrival order.
     */
    public final SparseArray<LinkedList<Message>> pendingMessages;
    /**
     * One endpoint per peer address, created lazily by getEndPoint and reused for every later
     * request from that address.
     */
    public final ConcurrentHashMap<String, EndPoint> endPoints;
    /**
     * Shared helper that extracts the sequence id from raw bytes and compares peer versions.
     */
    public final BtUtils2 btHelper;
    private final AtomicInteger sequenceId;
    public final Object monitorLock;
    public final ConditionManager readLockHolder;
    public final ConditionManager writeLockHolder;
    public final ConditionManager notifyLockHolder;
    /**
     * Receives READRSP messages; while it is null those messages are logged and dropped.
     */
    public ResponseCallback responseCallback;
    public HandlerThread handlerThread;
    public int mState;
    /**
     * Null until onSetUp creates it.
     */
    public MessageHandler messageHandler;
    /**
     * Cached binder to the remote RFCOMM server; callers go through getRfcommServer so a dead
     * binder is replaced before use.
     */
    public IBluetoothRfcommServer rfcommServer;
    /**
     * Held around the read and write dispatch, so one governor call for a read or write finishes
     * before the next starts.
     */
    public final Object stateLock = new Object();
    /**
     * Kept so destroy removes the listener from the same list it was added to.
     */
    private final MiConnectService registeredService;
    private final MiConnectService.ServerRegisteredListener serverRegisteredListener;

    /**
     * Builds the shared structures, fetches the server binder once and registers the replay
     * listener; the handler thread is not started here, so onSetUp must follow before any request
     * can be handled.
     */
    public ServerSocketDataManager(Context context, IGovernor governor) {
        writeLockHolder = new ConditionManager(new ReentrantLock());
        readLockHolder = new ConditionManager(new ReentrantLock());
        notifyLockHolder = new ConditionManager(new ReentrantLock());
        monitorLock = new Object();
        sequenceId = new AtomicInteger(0);
        recvDataKey = "SocketAtt.RecvData";
        btHelper = BtUtils2.getInstance();
        notifyUuids = new ArrayList();
        endPoints = new ConcurrentHashMap();
        pendingMessages = new SparseArray();
        this.context = context;
        // Must come after the context assignment, because the lookup goes through context.
        rfcommServer = getRfcommServer();
        this.governor = governor;
        // The singleton is read once and stored below, so destroy unregisters from the same
        // instance even if the static field changes later.
        MiConnectService service = MiConnectService.instance;
        // Replays the requests queued for a receiver once it has registered
        MiConnectService.ServerRegisteredListener listener = iD -> {
            Logger2.info("ServerSocketDataManager","onServerRegitered " + iD);
            // The id the listener receives is the same index cacheMessage stored under; if no list
            // exists, nothing was queued for that receiver.
            LinkedList<Message> mm = ServerSocketDataManager.this.pendingMessages.get(iD);
            if (mm != null) {
                while(mm.size() > 0){
                    // The list is emptied but stays in the array; each replayed message runs
                    // through handleMessage from the start, so the governor is asked again and may
                    // cache it again.
                    Message m = mm.pop();
                    Logger2.log("wake_up_app","publish message ");
                    ServerSocketDataManager.this.messageHandler.sendMessage(m);
                }
            }

        };
        registeredService = service;
        serverRegisteredListener = listener;
        // The list belongs to the service and is shared with other callers, so additions here and
        // removals in destroy lock on the list itself.
        synchronized (service.serverRegisteredListeners) {
            service.serverRegisteredListeners.add(listener);
        }

    }


    /**
     * Returns the cached binder while it is alive and answers a ping; otherwise it fetches
     * "bluetooth_rf_server" again from the proxy service manager. synchronized so two threads
     * cannot replace the cache at the same time.
     */
    public final synchronized IBluetoothRfcommServer getRfcommServer() {
        if (rfcommServer == null || !rfcommServer.asBinder().isBinderAlive() || !rfcommServer.asBinder().pingBinder()) {
            rfcommServer =
                    IBluetoothRfcommServer.Stub.asInterface(ProxyServiceManager.getInstance(context).getService("bluetooth_rf_server"));
        }
        return rfcommServer;
    }

    /**
     * Process socket communication between service terminal and client.
     */
    public final class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            // A payload that does not parse, or a malformed uuid string, ends here with a log
            // entry and no response. A RemoteException from sendData is logged and that response
            // is dropped.
            try {
                Bundle messageData = message.getData();
                byte[] recvData = messageData.getByteArray(recvDataKey);
                if (recvData == null) {
                    Logger2.d("ServerSocketDataManager","Message is null");
                    return;
                }
                // A payload that is not a valid AttrOps throws here and is caught at the end of
                // the method.
                AttributeProto.AttrOps attrOps = AttributeProto.AttrOps.parseFrom(recvData);
                Logger2.log("ServerSocketDataManager","Socket action: " + attrOps.getActionCase());
                // obj holds the peer address that onDataReceived placed there; without it no
                // response could be addressed, so handling stops before any dispatch.
                String address = (String) message.obj;
                if (TextUtils.isEmpty(address)) {
                    Logger2.d("ServerSocketDataManager","address is empty");
                    return;
                }
                // The id is taken from the raw bytes through btHelper, and every response below
                // echoes it so the peer can match the answer to its request.
                int sequenceId = ServerSocketDataManager.this.btHelper.getSequenceId2(recvData);
                Logger2.e("ServerSocketDataManager","receive index is " + sequenceId);
                // Action cases not listed below are ignored and get no response.
                switch (attrOps.getActionCase()) {
                    case NOTIFYREQ:
                        if (attrOps.hasNotifyReq()) {
                            AttributeProto.AttrNotifyRequest notifyReq = attrOps.getNotifyReq();
                            String uuid = notifyReq.getUuid();
                            AttributeProto.ResultEnum res = AttributeProto.ResultEnum.SUCCESS;
                            ConnectionInfo2 connInfo = new ConnectionInfo2();
                            // A malformed UUID string throws IllegalArgumentException, which the
                            // outer catch logs.
                            connInfo.uuid = UUID.fromString(uuid);
                            connInfo.setPayload(notifyReq.getValue().toByteArray());
                            ((EndPointGovernor.AttributeListener) attrListener).onNotification(connInfo, getEndPoint(ServerSocketDataManager.this, address));

                            res = AttributeProto.ResultEnum.SUCCESS;
                            // Peers at VERSION_1_12 or later get no notify response; older peers
                            // get one carrying SUCCESS whatever the listener did with the
                            // notification.
                            if(!ServerSocketDataManager.this.btHelper.isVersionAtLeast(getEndPoint(ServerSocketDataManager.this, address), BtUtils2.VERSION_1_12)) {
                                AttributeProto.AttrNotifyResponse notifyResp = AttributeProto.AttrNotifyResponse.newBuilder().
                                        setRes(res).build();
                                AttributeProto.AttrOps ops = AttributeProto.AttrOps.newBuilder().setNotifyRsp(notifyResp).setSequenceId(sequenceId).build();
                                try {
                                    // The third argument differs per response kind in this switch:
                                    // 0 for notify, 2 for read, 1 for write, 3 for set-notify and
                                    // 4 for unset-notify.
                                    getRfcommServer().sendData(address,ops.toByteArray(), 0,sequenceId,false,4);
                                } catch (RemoteException e) {
                                    Logger2.e("ServerSocketDataManager","sendData error: " + e.getMessage());
                                }
                            }
                        }
                        break;
                    case READREQ:
                        if (attrOps.hasReadReq()) {
                            AttributeProto.ResultEnum res = AttributeProto.ResultEnum.SUCCESS;
                            // The lock covers the governor call and the send, so a read's response
                            // goes out before another read or write can be dispatched.
                            synchronized (stateLock) {
                                ConnectionInfo2 connInfo = new ConnectionInfo2();
                                connInfo.uuid = UUID.fromString(attrOps.getReadReq().getUuid());
                                // The payload starts unset; the response below sends whatever
                                // connInfo holds after the governor call, so the read path relies
                                // on that call to fill it.
                                connInfo.setPayload(null);
                                EndPoint ep = getEndPoint(ServerSocketDataManager.this, address);
                                Logger2.log("ServerSocketDataManager","Read request update");

                                // Operation 1 marks a read here, and the write path passes 2.
                                AttrListener.AttrOutcome attrOutcome = EndPointGovernor.handleAttributeRequestForResult(((EndPointGovernor.AttributeListener) attrListener).outer, connInfo, 1, ep);
                                // Status 2: the receiver is not registered yet, so the request is queued until it is
                                if (attrOutcome.status == 2) {
                                    // No response is sent now; the copy stays under this index
                                    // until the receiver registers and the listener replays it.
                                    int index2 = attrOutcome.index;
                                    cacheMessage(ServerSocketDataManager.this, message, index2);
                                    Logger2.info("wake_up_app","READREQ cached");
                                    return;
                                } else {
                                    Logger2.info("wake_up_app","READREQ ready to response");

                                    // Any non-zero code becomes FAIL, for example code 3 gives
                                    // FAIL and code 0 gives SUCCESS.
                                    res = attrOutcome.code != 0 ? AttributeProto.ResultEnum.FAIL : AttributeProto.ResultEnum.SUCCESS;
                                }
                                if (res != AttributeProto.ResultEnum.FAIL) {
                                    AttributeProto.AttrReadResponse readResp = AttributeProto.AttrReadResponse.newBuilder().setRes(res).setValue(ByteString.copyFrom(connInfo.getPayload())).build();
                                    Logger2.log("ServerSocketDataManager","Read resp");
                                    AttributeProto.AttrOps ops = AttributeProto.AttrOps.newBuilder().setReadRsp(readResp).setSequenceId(sequenceId).build();
                                    try {
                                        getRfcommServer().sendData(address,ops.toByteArray(), 2,sequenceId,false,4);
                                    } catch (RemoteException e) {
                                        Logger2.e("ServerSocketDataManager","sendData error: " + e.getMessage());
                                    }
                                }
                                Logger2.log("ServerSocketDataManager","READREQ res: " + res);
                                // A failed read is answered with the result only and no value.
                                if (res == AttributeProto.ResultEnum.FAIL) {
                                    AttributeProto.AttrReadResponse readResp = AttributeProto.AttrReadResponse.newBuilder().setRes(res).build();
                                    AttributeProto.AttrOps ops = AttributeProto.AttrOps.newBuilder().setReadRsp(readResp).setSequenceId(sequenceId).build();
                                    try {
                                        getRfcommServer().sendData(address,ops.toByteArray(), 2,sequenceId,false,4);
                                    } catch (RemoteException e) {
                                        Logger2.e("ServerSocketDataManager","sendData error: " + e.getMessage());
                                    }
                                }
                            }
                        }
                        break;
                    case WRITEREQ:
                        if (attrOps.hasWriteReq()) {
                            AttributeProto.AttrWriteRequest writeReq = attrOps.getWriteReq();
                            String uuid = writeReq.getUuid();
                            Logger2.info("ServerSocketDataManager","uuid is " + uuid);
                            AttributeProto.ResultEnum res = AttributeProto.ResultEnum.FAIL;
                            synchronized (stateLock) {
                                ConnectionInfo2 connInfo = new ConnectionInfo2();
                                connInfo.uuid = UUID.fromString(uuid);
                                connInfo.setPayload(writeReq.getValue().toByteArray());

                                // The local copy means the cast and governor lookup below both use
                                // one read of the volatile field.
                                AttrListener attrListener = ServerSocketDataManager.this.attrListener;
                                EndPoint ep = getEndPoint(ServerSocketDataManager.this, address);
                                EndPointGovernor endPointGovernor = ((EndPointGovernor.AttributeListener) attrListener).outer;
                                AttrListener.AttrOutcome writeCb;
                                // RMI attributes skip the generic request path; their intercept
                                // code is wrapped in an outcome with status 1, so they are never
                                // cached and always get a result.
                                if (EndPointGovernor.isRmiAttribute(endPointGovernor, connInfo)) {
                                    int code = EndPointGovernor.handleRmiIntercept(endPointGovernor, connInfo, ep);
                                    writeCb = new AttrListener.AttrOutcome(1, code, 0);
                                } else {
                                    writeCb = EndPointGovernor.handleAttributeRequestForResult(endPointGovernor, connInfo, 2, ep);
                                }
                                // Status 2: the receiver is not registered yet, so the request is queued until it is
                                if (writeCb.status == 2) {
                                    int index2 = writeCb.index;
                                    cacheMessage(ServerSocketDataManager.this,message,index2);
                                    Logger2.info("wake_up_app","WRITEREQ cached");
                                    return;
                                } else {
                                    // Code 0 gives SUCCESS; any other code leaves FAIL.
                                    if (writeCb.code == 0) {
                                        res = AttributeProto.ResultEnum.SUCCESS;
                                    } else {
                                        res = AttributeProto.ResultEnum.FAIL;
                                    }
                                }
                            }
                            // Runs after stateLock is released; as with notifies, peers at
                            // VERSION_1_12 or later receive no write response.
                            if(!ServerSocketDataManager.this.btHelper.isVersionAtLeast(getEndPoint(ServerSocketDataManager.this, address), BtUtils2.VERSION_1_12)) {
                                AttributeProto.AttrWriteResponse writeResp = AttributeProto.AttrWriteResponse.newBuilder().setRes(res).build();
                                Logger2.log("ServerSocketDataManager","writeResponse res %s", res);
                                AttributeProto.AttrOps ops = AttributeProto.AttrOps.newBuilder().setWriteRsp(writeResp).setSequenceId(sequenceId).build();
                                try {
                                    getRfcommServer().sendData(address,ops.toByteArray(), 1,sequenceId,false,4);
                                } catch (RemoteException e) {
                                    Logger2.e("ServerSocketDataManager","sendData error: " + e.getMessage());
                                }

                            }
                        }
                        break;

                    case UNSETNOTIFYREQ:
                        if (attrOps.hasUnsetNotifyReq()) {
                            // Removes the UUID only if present, yet the answer is SUCCESS either
                            // way, including for a UUID that was never subscribed.
                            if (ServerSocketDataManager.this.notifyUuids.contains(UUID.fromString(attrOps.getUnsetNotifyReq().getUuid()))) {
                                ServerSocketDataManager.this.notifyUuids.remove(UUID.fromString(attrOps.getUnsetNotifyReq().getUuid()));
                            }
                            AttributeProto.AttrUnsetNotifyResponse unsetNotifyResp = AttributeProto.AttrUnsetNotifyResponse.newBuilder().setRes(AttributeProto.ResultEnum.SUCCESS).build();
                            AttributeProto.AttrOps ops = AttributeProto.AttrOps.newBuilder().setUnsetNotifyRsp(unsetNotifyResp).setSequenceId(sequenceId).build();
                            try {
                                getRfcommServer().sendData(address,ops.toByteArray(), 4,sequenceId,false,4);
                            } catch (RemoteException e) {
                                Logger2.e("ServerSocketDataManager","sendData error: " + e.getMessage());
                            }

                        }
                        break;
                    case SETNOTIFYREQ:
                        if (attrOps.hasSetNotifyReq()) {
                            // Adds the UUID only if absent, so a repeated subscribe still answers
                            // SUCCESS without a duplicate entry.
                            if (!ServerSocketDataManager.this.notifyUuids.contains(UUID.fromString(attrOps.getSetNotifyReq().getUuid()))) {
                                ServerSocketDataManager.this.notifyUuids.add(UUID.fromString(attrOps.getSetNotifyReq().getUuid()));
                            }
                            AttributeProto.AttrSetNotifyResponse setNotifyResp = AttributeProto.AttrSetNotifyResponse.newBuilder().setRes(AttributeProto.ResultEnum.SUCCESS).build();
                            AttributeProto.AttrOps ops = AttributeProto.AttrOps.newBuilder().setSetNotifyRsp(setNotifyResp).setSequenceId(sequenceId).build();
                            try {
                                getRfcommServer().sendData(address,ops.toByteArray(), 3,sequenceId,false,4);
                            } catch (RemoteException e) {
                                Logger2.e("ServerSocketDataManager","sendData error: " + e.getMessage());
                            }
                        }
                        break;
                    case READRSP:
                        // READRSP is a peer's answer to a read sent from this side, so it is
                        // handed on with its address and sequence id instead of being answered.
                        if (responseCallback != null) {
                            responseCallback.onReadResponse(attrOps, address, sequenceId);
                            break;
                        } else {
                            Logger2.d("ServerSocketDataManager","mResponseCallback is null,can not deal READRSP");
                            break;
                        }
                }
            } catch (InvalidProtocolBufferException e2) {
                // Reached when parseFrom rejects the bytes; nothing is sent back.
                e2.printStackTrace();
            } catch (IllegalArgumentException e3) {
                Logger2.d("ServerSocketDataManager","invalid uuid: " + e3.getMessage());
            }
        }

    }

    /** Starts the thread whose handler parses the requests that come from the peers. */
    public final void onSetUp() {
        // The handler thread must be started before its looper can be taken for the handler.
        handlerThread = new HandlerThread("ServerSocketDataManager");
        handlerThread.start();
        messageHandler = new MessageHandler(handlerThread.getLooper());
    }

    public final void destroy() {
        // Locks the same list as the constructor, so removal cannot overlap another thread's
        // change to it.
        synchronized (registeredService.serverRegisteredListeners) {
            registeredService.serverRegisteredListeners.remove(serverRegisteredListener);
        }
        if (handlerThread != null) {
            // quitSafely lets messages already due run, then stops the looper; later posts to
            // messageHandler are not delivered.
            handlerThread.quitSafely();
        }
    }

    /** Hands a peer's request bytes to the handler thread, with the peer's address in obj. */
    public final void onDataReceived(String address, byte[] data) {
        // Read once so the null check and the send below use the same handler.
        MessageHandler handler = messageHandler;
        if (handler == null) {
            Logger2.d("ServerSocketDataManager", "onDataReceived before onSetUp");
            return;
        }
        // what is 0 and obj carries the address that handleMessage reads back.
        Message message = handler.obtainMessage(0, address);
        message.getData().putByteArray(recvDataKey, data);
        handler.sendMessage(message);
    }

    /**
     * Stores a copy because the Looper recycles a Message after handleMessage returns, so the
     * original cannot be kept. The byte array is cloned as well, so the copy keeps its bytes after
     * the original is reused. For index 5, the first call creates and stores a list, and a second
     * call appends to that same list.
     */
    public static void cacheMessage(ServerSocketDataManager serverSocketDataManager, Message message, int index2) {
        LinkedList<Message> sparseArray = serverSocketDataManager.pendingMessages.get(index2);
        if (sparseArray == null) {
            sparseArray = new LinkedList<>();
            serverSocketDataManager.pendingMessages.put(index2,sparseArray);
        }
        Message copy = new Message();
        copy.what = message.what;
        copy.obj = message.obj;
        copy.arg1 = message.arg1;
        copy.arg2 = message.arg2;
        Bundle data = message.getData();
        byte[] recvData = data.getByteArray(serverSocketDataManager.recvDataKey);
        if (recvData != null) {
            copy.getData().putByteArray(serverSocketDataManager.recvDataKey, recvData.clone());
        }
        sparseArray.addLast(copy);
    }


    /**
     * Lets another component take READRSP messages that handleMessage does not answer itself.
     */
    public interface ResponseCallback {
        void onReadResponse(AttributeProto.AttrOps attrOps, String address, int sequenceId);
    }

    /**
     * Creates and caches one endpoint per address on first use, marked with flags 4 (an RFCOMM link). A
     * governor mode of 128 gives a classic endpoint; any other mode gives BT.
     */
    public static EndPoint getEndPoint(ServerSocketDataManager manager, String address) {
        EndPoint ep = manager.endPoints.get(address);
        if(ep == null) {
            // Starts as a BT endpoint; with mode 128 the next line replaces it with a classic one
            // before any field is set.
            ep = new EndPoint(AppDiscTypeEnum.BT);
            if(manager.governor.getMode() == 128) {
                ep = new EndPoint(AppDiscTypeEnum.BT_CLASSIC);
            }
            ep.setGovernor(manager.governor);
            // An address that is not a valid Bluetooth address makes getRemoteDevice throw
            // IllegalArgumentException, which handleMessage logs as an invalid uuid.
            ep.bleDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            ep.flags = 4;
            manager.endPoints.put(address, ep);
        }

        return ep;
    }
}
