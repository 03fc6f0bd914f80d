/*
 * Exchanges attribute operations with a peer over NFC: it answers the peer's read, write and
 * notify requests from a local attribute map, and it offers blocking read and write calls that
 * wait for the peer's reply. Incoming bytes reach onData, which posts them to a background handler
 * thread. There they are parsed into AttrOps, filtered by device role and by the session's
 * expected request index, and then routed by dispatch according to the action case. Peer requests
 * are answered through ProtoSendHelper. Peer responses store a result code and call notifyAll on a
 * per-operation lock, which wakes readAttributeSync or writeAttributeSync; those two wait at most
 * 10 seconds. The constructor calls registerReceiver, so the handler exists before any data can be
 * posted.
 */
package nfc.attribute;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.mi_connect_service.AppIdEnum;
import com.xiaomi.mi_connect_service.AttrListener;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.nfc.NfcDevice;
import com.xiaomi.mi_connect_service.nfc.NfcEndPoint;
import com.xiaomi.mi_connect_service.nfc.NfcGovernor;
import com.xiaomi.mi_connect_service.nfc.NfcSink;
import com.xiaomi.mi_connect_service.nfc.NfcListener;
import com.xiaomi.mi_connect_service.proto.AttributeProto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import app.ble3.BleUuidUtils;
import app.ble3.CompressionUtil;
import app.ble3.DeviceConstants;
import app.ble3.Logger2;

import app.nfc2.NfcMessagePublisher;

import app.proto2.ProtoSendHelper;
import app.proto2.SerialTaskHolder;

import attribute.AttrOpsClientFilter;
import attribute.AttrOpsDenyFilter;
import attribute.AttrOpsFilter;
import attribute.AttrOpsIndexUtil;
import attribute.AttrOpsServerFilter;

import nfc.session.NfcSession;

public final class NfcAttributeManager implements NfcMessagePublisher.NfcDataCallback, NfcMessagePublisher.NfcStateCallback {
    /**
     * Static, so it is shared by every instance; each new instance's registerReceiver replaces it,
     * and onData of any instance then posts to the most recently started thread.
     */
    public static Handler recvHandler;
    /**
     * The attribute whose read reply is awaited. readAttributeSync sets it under readRspLock, and
     * the READRSP branch fills its payload only when the reply's result is 0.
     */
    public ConnectionInfo2 attrReading;
    /**
     * The attribute sent back on the next NOTIFYPULL. It is cleared only after a push send
     * succeeds, so a failed send leaves it for the next pull.
     */
    public ConnectionInfo2 notifyPullAttr;
    public HandlerThread recvThread;
    /**
     * Local attributes with ConnectionInfo2 values. Every lookup scans the entries and compares
     * each uuid's string form with the requested uuid string.
     */
    public final HashMap attrs = new HashMap();
    public final Object attrsLock = new Object();
    /**
     * UUIDs the peer subscribed to through SETNOTIFYREQ; a contains check before each add keeps
     * duplicates out.
     */
    public final ArrayList notifyUuids = new ArrayList();
    /**
     * Cast to EndPointGovernor.AttributeListener for onRead and onRequest. It must be set before a
     * matching read or write request arrives, because the listener is called on it.
     */
    public AttrListener connector = null;
    public final Object reqLock = new Object();
    /**
     * Each response kind has its own lock, so notifyAll on one lock wakes only the caller waiting
     * for that kind of reply.
     */
    public final Object writeRspLock = new Object();
    public final Object readRspLock = new Object();
    public final Object setNotifyRspLock = new Object();
    public final Object unsetNotifyRspLock = new Object();
    public final Object notifyPushLock = new Object();
    /**
     * Result codes: 0 means success. The sync methods reset the value to 1 before sending, so a
     * timeout without a reply still gives -1.
     */
    public int writeResult = 1;
    public int readResult = 1;
    /**
     * Bundle key that onData and the handler use to pass the raw bytes inside a Message.
     */
    public final String recvDataKey = "NfcAttr.RecvData";
    public volatile boolean started = false;
    /**
     * registry supplies data callbacks and registrar supplies field state callbacks;
     * registerReceiver casts both back to NfcMessagePublisher.
     */
    public final NfcListener registry;
    public final NfcSink registrar;
    public final IGovernor governor;

    public NfcAttributeManager(NfcGovernor nfcGovernor, NfcMessagePublisher registry, NfcMessagePublisher registrar) {
        new ArrayList();
        this.registry = registry;
        this.registrar = registrar;
        this.governor = nfcGovernor;
        // Called last, so the fields are assigned before this instance is added as a listener.
        registerReceiver();
    }

    @Override // app.nfc2.NfcMessagePublisher.NfcDataCallback
    public final void onData(byte[] data) {
        // Runs on the publisher's thread and only enqueues the bytes. Parsing and dispatch happen
        // on recvThread, one message at a time, in arrival order; code 2 is the only code the
        // handler acts on.
        Message objMessage = recvHandler.obtainMessage();
        objMessage.what = 2;
        objMessage.getData().putByteArray(this.recvDataKey, data);
        recvHandler.sendMessage(objMessage);
    }

    public final void handleWriteRequest(AttributeProto.AttrOps attrOps) {
        // When the ziped flag is set, the value is decompressed before storing. Only the first
        // entry whose uuid string matches gets the new payload.
        if (attrOps.hasWriteReq()) {
            byte[] byteArray = attrOps.getWriteReq().getValue().toByteArray();
            if (attrOps.getWriteReq().getZiped()) {
                Logger2.debug("NfcAttributeManager", "-dealWithWriteRequest-unzip value");
                byteArray = CompressionUtil.decompress(attrOps.getWriteReq().getValue().toByteArray());
            }
            synchronized (this.attrsLock) {
                HashMap map = this.attrs;
                String uuid = attrOps.getWriteReq().getUuid();
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    ConnectionInfo2 attribute = (ConnectionInfo2) ((Map.Entry) it.next()).getValue();
                    if (attribute.uuid.toString().equals(uuid)) {
                        attribute.setPayload(byteArray);
                        break;
                    }
                }
                // A write response is sent even when no uuid matched; sendAttr then finds no match
                // and returns FAIL. The connector's onRequest runs while attrsLock is held.
                ProtoSendHelper.Holder.instance.sendWriteResponse(sendAttr(this.connector, this.attrs, attrOps.getWriteReq().getUuid()));
            }
        }
    }

    public final void handleWriteResponse(AttributeProto.AttrOps attrOps) {
        if (attrOps.hasWriteRsp()) {
            synchronized (this.writeRspLock) {
                // Runs on recvThread. The result is written under writeRspLock and waiters are
                // woken, so writeAttributeSync reads it after wait returns.
                this.writeResult = attrOps.getWriteRsp().getResValue();
                Logger2.debug("NfcAttributeManager", "--dealWithWriteResponse--getResValue:" + this.writeResult);
                this.writeRspLock.notifyAll();
            }
        }
    }

    @Override // app.nfc2.NfcMessagePublisher.NfcStateCallback
    public final void onFieldOff() {
        Logger2.debug("NfcAttributeManager", "--onFiledOff--");
        SerialTaskHolder.getInstance();
    }

    @Override // app.nfc2.NfcMessagePublisher.NfcStateCallback
    public final void onFieldOn() {
        Logger2.debug("NfcAttributeManager", "--onFiledOn--");
        int mode = DeviceConstants.mode;
    }

    /**
     * synchronized together with the started check turns repeat calls into no-ops. started is set
     * only after the handler exists.
     */
    public final synchronized void registerReceiver() {
        if (this.started) {
            return;
        }
        NfcMessagePublisher publisher = (NfcMessagePublisher) this.registry;
        synchronized (publisher.dataLock) {
            publisher.dataListeners.add(this);
        }
        ((NfcMessagePublisher) this.registrar).addStateCallback(this);
        HandlerThread handlerThread = new HandlerThread("recvHandlerThread");
        this.recvThread = handlerThread;
        handlerThread.start();
        // The handler is bound to recvThread's looper, so handleMessage never runs on the caller's
        // thread.
        recvHandler = new Handler(this.recvThread.getLooper()) {
            @Override // android.os.Handler
            public final void handleMessage(Message message) {
                if (message.what == 2) {
                    try {
                        AttributeProto.AttrOps attrOpsParseFrom = AttributeProto.AttrOps.parseFrom(message.getData().getByteArray(NfcAttributeManager.this.recvDataKey));
                        // The accepted operations depend on the device role
                        int role = DeviceConstants.role;
                        // Example: role 2 gives the server filter, role 1 the client filter, and
                        // any other value the deny filter.
                        AttrOpsFilter filter = role == 2 ? new AttrOpsServerFilter() : role == 1 ? new AttrOpsClientFilter() : new AttrOpsDenyFilter();
                        if (attrOpsParseFrom != null && filter.accept(attrOpsParseFrom)) {
                            int index = AttrOpsIndexUtil.indexOf(attrOpsParseFrom);
                            NfcSession session = NfcSession.SingletonHolder.INSTANCE;
                            int requestIndex;
                            // The expected index is read under the session's lock. A message whose
                            // index differs is dropped without any reply.
                            synchronized (session.lock) {
                                requestIndex = session.requestIndex.get();
                            }
                            // Only messages carrying the expected index are handled
                            if (index == requestIndex) {
                                session.checkRequestIndex(AttrOpsIndexUtil.indexOf(attrOpsParseFrom));
                                NfcAttributeManager.dispatch(NfcAttributeManager.this, attrOpsParseFrom);
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                        Logger2.warn("NfcAttributeManager", "解析AttrOps error:" + e);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        this.started = true;
    }

    /**
     * Static, so the manager is passed in explicitly. It runs on recvThread, and each branch
     * returns after handling one action case.
     */
    public static void dispatch(NfcAttributeManager nfcAttributeManager, AttributeProto.AttrOps attrOps) {
        Logger2.info("NfcAttributeManager", "--dealWith-- 处理消息: " + attrOps.getActionCase() + ",index:" + AttrOpsIndexUtil.indexOf(attrOps));
        AttributeProto.AttrOps.ActionCase actionCase = attrOps.getActionCase();
        switch (actionCase) {
            case WRITEREQ:
                nfcAttributeManager.handleWriteRequest(attrOps);
                return;
            case WRITERSP:
                nfcAttributeManager.handleWriteResponse(attrOps);
                return;
            case READREQ:
                Logger2.debug("NfcAttributeManager", "--dealWithReadRequest--");
                // The scan has no break, so every entry whose uuid string matches gets its own
                // read response. The payload is cleared first so that onRead supplies a fresh
                // value.
                if (attrOps.hasReadReq()) {
                    AttributeProto.ResultEnum resultEnum = AttributeProto.ResultEnum.FAIL;
                    ProtoSendHelper protoSendHelper = ProtoSendHelper.Holder.instance;
                    Iterator it = nfcAttributeManager.attrs.entrySet().iterator();
                    while (it.hasNext()) {
                        ConnectionInfo2 attribute = (ConnectionInfo2) ((Map.Entry) it.next()).getValue();
                        if (attribute.uuid.toString().equals(attrOps.getReadReq().getUuid())) {
                            attribute.setPayload(null);
                            // When the uuid's first short equals the app id checked here, a
                            // broadcast goes out before the listener runs.
                            if (BleUuidUtils.getFirstShort(attribute.uuid) == AppIdEnum.MI_PLAY.getAppId()) {
                                Logger2.debug("NfcAttributeManager", "miplay readAttribute");
                                Logger2.debug("NfcAttributeManager", "-sendBroadcastMiplayNfcStart- start");
                                Intent intent = new Intent("com.xiaomi.mi_connect_service.mi_play_nfc_start");
                                // The standard flags let background receivers and stopped packages
                                // get the intent at foreground priority; the permission limits
                                // delivery to receivers that hold it.
                                intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                                intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                                MyApplication.getContext()
                                        .sendBroadcast(intent,
                                        "com.xiaomi.mi_connect_service.permission.RECEIVE_ENDPOINT");
                                Logger2.debug("NfcAttributeManager", "-sendBroadcastMiplayNfcStart- done");
                            }
                            // A new endpoint with a fixed device id string is built for each call,
                            // with the governor attached, and passed to the listener.
                            EndPoint nfcEndPoint = new NfcEndPoint(new NfcDevice("1234567"));
                            nfcEndPoint.setGovernor(nfcAttributeManager.governor);
                            ((EndPointGovernor.AttributeListener) nfcAttributeManager.connector).onRead(attribute, nfcEndPoint);
                            resultEnum = AttributeProto.ResultEnum.SUCCESS;
                            attribute.getPayload();
                            Logger2.debug("NfcAttributeManager", "--dealWithReadRequest--att.getValue() != null");
                            protoSendHelper.sendAttrReadResponse(resultEnum, attribute.getPayload());
                        }
                    }
                    // No matching uuid leaves FAIL, and the reply then carries an empty payload.
                    if (resultEnum == AttributeProto.ResultEnum.FAIL) {
                        Logger2.debug("NfcAttributeManager", "--dealWithReadRequest--sendAttrReadResponseSync");
                        protoSendHelper.sendAttrReadResponse(resultEnum, new byte[0]);
                    }
                    return;
                }
                return;
            case READRSP:
                if (attrOps.hasReadRsp()) {
                    synchronized (nfcAttributeManager.readRspLock) {
                        Logger2.debug("NfcAttributeManager", "收到READRsp");
                        // The result is stored first, so the waiting reader sees the peer's code
                        // even when the value is empty or cannot be used.
                        nfcAttributeManager.readResult = attrOps.getReadRsp().getResValue();
                        byte[] byteArrayClone = null;
                        if (attrOps.getReadRsp().getValue().toByteArray() != null) {
                            byteArrayClone = attrOps.getReadRsp().getValue().toByteArray().clone();
                            if (attrOps.getReadRsp().getZiped()) {
                                Logger2.debug("NfcAttributeManager", "收到READRsp,unzip value");
                                byteArrayClone = CompressionUtil.decompress(attrOps.getReadRsp().getValue().toByteArray());
                            }
                        } else {
                            Logger2.debug("NfcAttributeManager", "收到READRsp，但数据空");
                        }
                        if (byteArrayClone == null) {
                            Logger2.error("NfcAttributeManager", "读到的value为空");
                        } else if (byteArrayClone.length <= 0) {
                            Logger2.error("NfcAttributeManager", "读到的value长度为0");
                        }
                        // The payload is written only on result 0. notifyAll runs in every case,
                        // so readAttributeSync never waits the full 10 seconds once a reply
                        // arrives.
                        if (nfcAttributeManager.readResult == 0) {
                            ConnectionInfo2 attribute = nfcAttributeManager.attrReading;
                            if (attribute == null) {
                                Logger2.error("NfcAttributeManager", "mAttrReading==null 理论上不应该为空！！！");
                            } else {
                                attribute.setPayload(byteArrayClone);
                            }
                        }
                        nfcAttributeManager.readRspLock.notifyAll();
                    }
                    return;
                }
                return;
            case SETNOTIFYREQ:
                if (attrOps.hasSetNotifyReq()) {
                    // The subscription is added once. The reply is always SUCCESS, even when the
                    // uuid was already present.
                    if (!nfcAttributeManager.notifyUuids.contains(UUID.fromString(attrOps.getSetNotifyReq().getUuid()))) {
                        nfcAttributeManager.notifyUuids.add(UUID.fromString(attrOps.getSetNotifyReq().getUuid()));
                    }
                    ProtoSendHelper.Holder.instance.sendSetNotifyResponse(AttributeProto.ResultEnum.SUCCESS);
                    return;
                }
                return;
            case SETNOTIFYRSP:
                if (attrOps.hasSetNotifyRsp()) {
                    // This only wakes callers waiting on setNotifyRspLock.
                    synchronized (nfcAttributeManager.setNotifyRspLock) {
                        attrOps.getReadRsp().getResValue();
                        nfcAttributeManager.setNotifyRspLock.notifyAll();
                    }
                    return;
                }
                return;
            case UNSETNOTIFYREQ:
                if (attrOps.hasUnsetNotifyReq()) {
                    // The reply is SUCCESS even when the uuid was not subscribed.
                    if (nfcAttributeManager.notifyUuids.contains(UUID.fromString(attrOps.getUnsetNotifyReq().getUuid()))) {
                        nfcAttributeManager.notifyUuids.remove(UUID.fromString(attrOps.getUnsetNotifyReq().getUuid()));
                    }
                    ProtoSendHelper.Holder.instance.sendUnsetNotifyResponse(AttributeProto.ResultEnum.SUCCESS);
                    return;
                }
                return;
            case UNSETNOTIFYRSP:
                if (attrOps.hasUnsetNotifyRsp()) {
                    synchronized (nfcAttributeManager.unsetNotifyRspLock) {
                        attrOps.getReadRsp().getResValue();
                        nfcAttributeManager.unsetNotifyRspLock.notifyAll();
                    }
                    return;
                }
                return;
            case NOTIFYREQ:
                // Incoming notify requests and notify responses are only logged as unexpected;
                // nothing is sent back.
                Logger2.error("NfcAttributeManager", "！！！不应该收到NOTIFYREQ");
                return;
            case NOTIFYRSP:
                Logger2.error("NfcAttributeManager", "！！！不应该出现NOTIFYRSP");
                return;
            case NOTIFYPULL:
                if (attrOps.hasNotifyPull()) {
                    ConnectionInfo2 pendingAttribute = nfcAttributeManager.notifyPullAttr;
                    ProtoSendHelper protoSendHelper = ProtoSendHelper.Holder.instance;
                    // With no pending attribute, the push carries an empty uuid and an empty
                    // payload, so the peer still gets an answer to its pull.
                    boolean zSendAttrNotifyPush = pendingAttribute == null
                            ? protoSendHelper.sendAttrNotifyPush("", new byte[0])
                            : protoSendHelper.sendAttrNotifyPush(pendingAttribute.uuid.toString(), pendingAttribute.getPayload());
                    if (zSendAttrNotifyPush) {
                        nfcAttributeManager.notifyPullAttr = null;
                    }
                    return;
                }
                return;
            case NOTIFYPUSH:
                // The push contents are not used here; the branch only wakes waiters on
                // notifyPushLock.
                if (attrOps.hasNotifyPush()) {
                    attrOps.getNotifyPush();
                    synchronized (nfcAttributeManager.notifyPushLock) {
                        nfcAttributeManager.notifyPushLock.notifyAll();
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Only the first attribute whose uuid string equals uuid decides the result. SUCCESS requires
     * the connector's onRequest to return 0; no match or any other return value gives FAIL.
     */
    public final AttributeProto.ResultEnum sendAttr(AttrListener attrListener, HashMap map, String uuid) {
        AttributeProto.ResultEnum resultEnum = AttributeProto.ResultEnum.FAIL;
        Iterator it = map.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                return resultEnum;
            }
            ConnectionInfo2 attribute = (ConnectionInfo2) ((Map.Entry) it.next()).getValue();
            if (attribute.uuid.toString().equals(uuid)) {
                // The endpoint has a fixed device id and this manager's governor, the same way the
                // read path builds it.
                EndPoint nfcEndPoint = new NfcEndPoint(new NfcDevice("1234567"));
                nfcEndPoint.setGovernor(this.governor);
                // The scan stops at the first match, so later entries with the same uuid string
                // are never asked.
                if (((EndPointGovernor.AttributeListener) attrListener).onRequest(attribute, nfcEndPoint) == 0) {
                    return AttributeProto.ResultEnum.SUCCESS;
                }
                return resultEnum;
            }
        }
    }

    /**
     * Returns 0 on success and -1 on a failed send, a timeout, or a non-zero result. readResult
     * and attrReading are set under readRspLock before sending, so the READRSP branch cannot run
     * between them.
     */
    public final int readAttributeSync(ConnectionInfo2 attribute) {
        Logger2.debug("NfcAttributeManager", "--readAttributeSync--");
        synchronized (this.readRspLock) {
            try {
                this.readResult = 1;
                this.attrReading = attribute;
                boolean zSend = ProtoSendHelper.Holder.instance.sendAttrReadRequest(attribute.uuid.toString());
                Logger2.debug("NfcAttributeManager", "--readAttributeSync-- sendAttrReadRequestSync SUC ? " + zSend);
                if (!zSend) {
                    // A failed send returns immediately without waiting.
                    return -1;
                }
                // wait releases readRspLock so that recvThread can enter the READRSP block.
                // Example: a reply with result 0 after 2 seconds wakes this call and gives 0; no
                // reply within 10000 ms leaves readResult at 1 and gives -1.
                this.readRspLock.wait(10000L);
            } catch (InterruptedException e) {
                // An interrupt is only printed; the code goes on to check readResult as after a
                // timeout.
                e.printStackTrace();
            }
        }
        if (this.readResult == 0) {
            // Copies the payload that the READRSP branch stored on attrReading into the caller's
            // attribute.
            attribute.setPayload(this.attrReading.getPayload());
        }
        return this.readResult != 0 ? -1 : 0;
    }

    /**
     * endPoint is only checked for null; the request uses the attribute's uuid and current
     * payload. A null endPoint gives -1 without sending anything.
     */
    public final int writeAttributeSync(ConnectionInfo2 attribute, EndPoint endPoint) {
        if (endPoint != null) {
            synchronized (this.writeRspLock) {
                try {
                    this.writeResult = 1;
                    boolean zSendAttrWriteRequest = ProtoSendHelper.Holder.instance.sendAttrWriteRequest(attribute.uuid.toString(), attribute.getPayload());
                    if (!zSendAttrWriteRequest) {
                        return -1;
                    }
                    // writeRspLock is released while waiting so that handleWriteResponse can store
                    // the result. If no reply comes within 10000 ms, writeResult stays 1 and the
                    // method returns -1.
                    this.writeRspLock.wait(10000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return this.writeResult != 0 ? -1 : 0;
        }
        Logger2.error("NfcAttributeManager", "endPoint or attr is null");
        return -1;
    }
}
