/*
 * Decodes attribute operations that arrive from a remote Bluetooth RFCOMM peer and dispatches them
 * on this handler's looper. Each message carries the sending EndPoint in obj and the raw protobuf
 * bytes in its data bundle under the manager's recvThreadName key. The bytes are parsed into an
 * AttrOps and routed by action case. Notify, write and read requests go to the client's callback,
 * and any reply is built as a new AttrOps that echoes the request's sequence and is queued to the
 * manager's sendHandler as a what 2 message. Read responses instead fill the pending read and wake
 * the thread waiting for it.
 */
package app.rfcomm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.proto.AttributeProto;
import app.rfcomm.BluetoothRfcommClient.SocketAttManager;
import app.ble3.Logger2;

import java.util.UUID;
import java.util.concurrent.locks.Condition;

/**
 * Because the Handler is bound to the Looper given to the constructor, inbound operations for one
 * manager are handled one at a time, in queue order.
 */
public final class AttributeOpsHandler extends Handler {
    /**
     * Holds the state shared with the send path: locks, result maps, waiters, the client and
     * sendHandler.
     */
    public final SocketAttManager manager;

    public AttributeOpsHandler(SocketAttManager att, Looper looper) {
        super(looper);
        this.manager = att;
    }

    @Override
    public final void handleMessage(Message message) {
        try {
            // A missing EndPoint or missing byte array is only logged and no reply is sent, since
            // every reply needs the EndPoint as its target.
            EndPoint endPoint = (EndPoint) message.obj;
            if (endPoint == null) {
                Logger2.error("BluetoothRfcommClient: SocketAttManager", "endPoint is null");
            } else {
                byte[] byteArray = message.getData().getByteArray(this.manager.recvThreadName);
                if (byteArray == null) {
                    Logger2.error("BluetoothRfcommClient: SocketAttManager", "Message is null");
                } else {
                    // Malformed bytes throw InvalidProtocolBufferException, which is caught at the
                    // bottom, so a corrupt frame is dropped without any reply.
                    AttributeProto.AttrOps attrOps = AttributeProto.AttrOps.parseFrom(byteArray);
                    Logger2.warn("BluetoothRfcommClient: SocketAttManager", "Socket action: " + attrOps.getActionCase());
                    // The sequence is taken from the raw bytes, not from attrOps. It is echoed in
                    // every reply built here.
                    int sequence = BtUtils2.getSequenceId2(byteArray);
                    Logger2.info("BluetoothRfcommClient: SocketAttManager", "receive index is " + sequence);
                    switch (attrOps.getActionCase()) {
                        case NOTIFYREQ:
                            if (attrOps.hasNotifyReq()) {
                                AttributeProto.AttrNotifyRequest notifyReq = attrOps.getNotifyReq();
                                String uuid = notifyReq.getUuid();
                                // UUID.fromString throws IllegalArgumentException on a malformed
                                // uuid. That exception is caught below, and the notification is
                                // dropped unacknowledged.
                                ConnectionInfo2 notifyAttribute = new ConnectionInfo2(UUID.fromString(uuid));
                                notifyAttribute.setPayload(notifyReq.getValue().toByteArray());
                                // A null governor is only logged, and the callback is still
                                // invoked.
                                if (this.manager.client.governor == null) {
                                    Logger2.debug("BluetoothRfcommClient: SocketAttManager", "NOTIFYREQ, mClientGovernor is null");
                                }
                                ((EndPointGovernor.AttributeListener) this.manager.client.clientCallback).onNotification(notifyAttribute, endPoint);

                                // Only peers older than VERSION_1_12 get an acknowledgement, and
                                // it always reports SUCCESS, whatever the callback did. Newer
                                // peers get no notify response.
                                if (!this.manager.btHelper.isVersionAtLeast(endPoint, BtUtils2.VERSION_1_12)) {
                                    AttributeProto.AttrNotifyResponse res = AttributeProto.AttrNotifyResponse.newBuilder().setRes(AttributeProto.ResultEnum.SUCCESS).build();
                                    Message msg = this.manager.sendHandler.obtainMessage();
                                    // what 2 marks a reply rather than a request, so WriteHandler
                                    // sends it without signalling any waiter. arg1 4 is passed
                                    // through as the socket write option, and arg2 0 tags the
                                    // reply as notify data.
                                    msg.what = 2;
                                    msg.arg1 = 4;
                                    msg.arg2 = 0;
                                    msg.obj = endPoint;
                                    msg.getData().putByteArray(this.manager.sendThreadName, AttributeProto.AttrOps.newBuilder().setNotifyRsp(res).setSequenceId(sequence).build().toByteArray());
                                    this.manager.sendHandler.sendMessage(msg);
                                    return;
                                }
                                return;
                            }
                            return;
                        case WRITEREQ:
                            if (attrOps.hasWriteReq()) {
                                AttributeProto.ResultEnum writeResult = AttributeProto.ResultEnum.FAIL;
                                // The manager lock serialises the onRequest and onRead calls made
                                // here, so only one incoming write or read reaches the callback at
                                // a time.
                                synchronized (this.manager.lock) {
                                    AttributeProto.AttrWriteRequest writeRequest = attrOps.getWriteReq();
                                    String uuid = writeRequest.getUuid();
                                    ConnectionInfo2 attr = new ConnectionInfo2(UUID.fromString(uuid));
                                    attr.setPayload(writeRequest.getValue().toByteArray());

                                    // a handled write request gets no response
                                    if (((EndPointGovernor.AttributeListener) this.manager.client.clientCallback).onRequest(attr, endPoint) == 0) {
                                        return;
                                    }
                                }
                                // When onRequest returns nonzero, older peers get a FAIL write
                                // response. writeResult is never changed, so no success reply is sent
                                // from here. Newer peers get nothing.
                                if (!this.manager.btHelper.isVersionAtLeast(endPoint, BtUtils2.VERSION_1_12)) {
                                    AttributeProto.AttrWriteResponse writeRes = AttributeProto.AttrWriteResponse.newBuilder().setRes(writeResult).build();
                                    Logger2.warn("BluetoothRfcommClient: SocketAttManager", "writeResponse res %s", writeResult);
                                    AttributeProto.AttrOps attr_ops = AttributeProto.AttrOps.newBuilder().setWriteRsp(writeRes).setSequenceId(sequence).build();
                                    Message msg = this.manager.sendHandler.obtainMessage();
                                    msg.what = 2;
                                    msg.arg1 = 4;
                                    msg.arg2 = 1;
                                    Bundle data = msg.getData();
                                    data.putByteArray(this.manager.sendThreadName, attr_ops.toByteArray());
                                    msg.obj = endPoint;
                                    this.manager.sendHandler.sendMessage(msg);
                                    return;
                                }
                                return;
                            }
                            return;
                        case READREQ:
                            if (attrOps.hasReadReq()) {
                                // The result is fixed at SUCCESS. Whatever payload onRead leaves
                                // in readAttribute is sent as the value, and the reply goes to
                                // peers of every version.
                                AttributeProto.ResultEnum readResult = AttributeProto.ResultEnum.SUCCESS;
                                synchronized (this.manager.lock) {
                                    String uuid = attrOps.getReadReq().getUuid();
                                    ConnectionInfo2 readAttribute = new ConnectionInfo2(UUID.fromString(uuid));
                                    Logger2.warn("BluetoothRfcommClient: SocketAttManager", "Read request update");
                                    ((EndPointGovernor.AttributeListener) this.manager.client.clientCallback).onRead(readAttribute, endPoint);
                                    AttributeProto.ResultEnum respEnum = readResult;
                                    AttributeProto.AttrReadResponse respBuilder = AttributeProto.AttrReadResponse.newBuilder().setRes(respEnum).setValue(ByteString.copyFrom(readAttribute.getPayload())).build();
                                    Logger2.warn("BluetoothRfcommClient: SocketAttManager", "Read resp");
                                    AttributeProto.AttrOps actOps = AttributeProto.AttrOps.newBuilder().setReadRsp(respBuilder).setSequenceId(sequence).build();
                                    Message sendMsg = this.manager.sendHandler.obtainMessage();
                                    sendMsg.what = 2;
                                    sendMsg.arg1 = 4;
                                    // arg2 2 tags the reply as read data for WriteHandler.
                                    sendMsg.arg2 = 2;
                                    Bundle dataBundleReadReq = sendMsg.getData();
                                    sendMsg.obj = endPoint;
                                    dataBundleReadReq.putByteArray(this.manager.sendThreadName, actOps.toByteArray());
                                    this.manager.sendHandler.sendMessage(sendMsg);
                                    Logger2.warn("BluetoothRfcommClient: SocketAttManager", "READREQ res: " + respEnum);
                                }
                                return;
                            }
                            return;
                        case READRSP:
                            if (attrOps.hasReadRsp()) {
                                // Results are stored by sequence so each waiter from the send path
                                // finds its own slot. A result of 0 means success, and only then
                                // is the returned value copied into that read's pending attribute.
                                if (this.manager.btHelper.isVersionAtLeast8(endPoint)) {
                                    // readLock guards readResults, pendingReads and the waiter
                                    // lookup. WriteHandler uses the same lock and map to post a
                                    // failed read send under this sequence.
                                    this.manager.readLock.lock();
                                    try {
                                        this.manager.readResults.put(sequence, attrOps.getReadRsp().getResValue());
                                        Integer result = this.manager.readResults.get(sequence);
                                        if (result != null && result.intValue() == 0) {
                                            ConnectionInfo2 attribute = this.manager.pendingReads.get(sequence);
                                            if (attribute != null) {
                                                attribute.setPayload(attrOps.getReadRsp().getValue().toByteArray());
                                            }
                                        }
                                        // If no waiter is registered for this sequence, the result
                                        // and value are still stored but no thread is woken.
                                        Condition waiter = this.manager.readWaiter.getCondition(sequence);
                                        if (waiter != null) {
                                            waiter.signalAll();
                                        }
                                    } finally {
                                        this.manager.readLock.unlock();
                                    }
                                } else {
                                    // Older peers use one shared readResult and currentAttribute
                                    // with no sequence check, so a response applies to whichever
                                    // read is current. notifyAll wakes every thread waiting on
                                    // readMonitor.
                                    synchronized (this.manager.readMonitor) {
                                        this.manager.readResult = attrOps.getReadRsp().getResValue();
                                        if (this.manager.readResult == 0) {
                                            ConnectionInfo2 attribute = this.manager.currentAttribute;
                                            if (attribute != null) {
                                                attribute.setPayload(attrOps.getReadRsp().getValue().toByteArray());
                                            }
                                        }
                                        this.manager.readMonitor.notifyAll();
                                    }
                                }
                                return;
                            }
                            return;
                        // Any other action case is ignored.
                        default:
                            return;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
