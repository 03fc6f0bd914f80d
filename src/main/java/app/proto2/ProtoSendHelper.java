/*
 * Builds attribute-protocol messages, wraps each one in an AttrOps and hands the serialized bytes
 * to an NFC controller. Every builder method draws a fresh index from the NfcSession singleton's
 * nextResponseIndex, so each message carries its own index. Values longer than 400 bytes are
 * compressed and flagged as zipped; shorter values are sent as they are. The instance methods are
 * synchronized on the helper, and Holder keeps one shared helper, created the first time Holder is
 * used, so index draws and sends through that helper run one at a time.
 */
package app.proto2;

import com.google.protobuf.ByteString;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrNotifyPush;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrOps;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrReadRequest;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrReadResponse;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrSetNotifyResponse;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrUnsetNotifyResponse;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrWriteRequest;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrWriteResponse;
import com.xiaomi.mi_connect_service.proto.AttributeProto.ResultEnum;

import app.ble3.CompressionUtil;
import app.ble3.DeviceConstants;
import app.ble3.Logger2;

import app.nfc2.NfcControllerFactory;

import attribute.AttrOpsIndexUtil;

import nfc.session.NfcSession.SingletonHolder;

public final class ProtoSendHelper {

  public static final class Holder {
    public static final ProtoSendHelper instance = new ProtoSendHelper();
  }
  /**
   * Picks controller 1 in primary mode and 2 otherwise, passes it the serialized ops, and logs the
   * result with the action case and index; the method is static and unsynchronized, so direct
   * callers bypass the instance lock.
   */
  public static boolean sendOps(AttrOps ops) {
    byte[] bytes = ops.toByteArray();
    boolean suc = NfcControllerFactory.NfcControllerFactoryHolder.INSTANCE.getController(DeviceConstants.isPrimaryMode() ? 1 : 2).onAttributeData(bytes);
    Logger2.e("ProtoSendHelper", "writeData suc? " + suc);
    if (suc) {
      Logger2.info("ProtoSendHelper", "responseSync回复消息" + ops.getActionCase() + "成功，index:" + AttrOpsIndexUtil.indexOf(ops));
    } else {
      Logger2.info("ProtoSendHelper", "responseSync回复消息" + ops.getActionCase() + "失败，index:" + AttrOpsIndexUtil.indexOf(ops));
    }
    return suc;
  }

  public synchronized boolean sendAttrNotifyPush(String uuid, byte[] value) {
    AttrNotifyPush push;
    // An empty value produces a push with only the uuid and index, leaving the value and the
    // zipped flag unset; a null value throws NullPointerException.
    if (value.length > 0) {
      AttrNotifyPush.Builder builder = AttrNotifyPush.newBuilder();
      builder.setUuid(uuid).setIndex(SingletonHolder.INSTANCE.nextResponseIndex());
      // The cut-off is strict: a 400-byte value is sent raw, while a 401-byte value is compressed
      // and sent with ziped true.
      if (value.length > 400) {
        Logger2.info("ProtoSendHelper", "-sendAttrNotifyPushSync-zip value");
        builder.setValue(ByteString.copyFrom(CompressionUtil.compress(value)));
        builder.setZiped(true);
      } else {
        builder.setValue(ByteString.copyFrom(value));
        builder.setZiped(false);
      }
      push = builder.build();
    } else {
      push = AttrNotifyPush.newBuilder().setUuid(uuid).setIndex(SingletonHolder.INSTANCE.nextResponseIndex()).build();
    }
    return sendOps(AttrOps.newBuilder().setNotifyPush(push).build());
  }

  /**
   * The read request carries only the index and uuid, and the method returns whether the
   * controller accepted it.
   */
  public synchronized boolean sendAttrReadRequest(String uuid) {
    AttrReadRequest req = AttrReadRequest.newBuilder().setIndex(SingletonHolder.INSTANCE.nextResponseIndex()).setUuid(uuid).build();
    return sendOps(AttrOps.newBuilder().setReadReq(req).build());
  }

  /**
   * Has the same shape as the notify push, but the send result is dropped, so a failed response
   * shows only in the log.
   */
  public synchronized void sendAttrReadResponse(ResultEnum res, byte[] value) {
    AttrReadResponse rsp;
    if (value.length > 0) {
      AttrReadResponse.Builder builder = AttrReadResponse.newBuilder();
      builder.setRes(res).setIndex(SingletonHolder.INSTANCE.nextResponseIndex());
      if (value.length > 400) {
        Logger2.info("ProtoSendHelper", "-sendAttrReadResponseSync-zip value");
        builder.setValue(ByteString.copyFrom(CompressionUtil.compress(value)));
        builder.setZiped(true);
      } else {
        builder.setValue(ByteString.copyFrom(value));
        builder.setZiped(false);
      }
      rsp = builder.build();
    } else {
      rsp = AttrReadResponse.newBuilder().setRes(res).setIndex(SingletonHolder.INSTANCE.nextResponseIndex()).build();
    }
    sendOps(AttrOps.newBuilder().setReadRsp(rsp).build());
  }

  /**
   * The response carries only the result code and a fresh index, and the send outcome is
   * discarded.
   */
  public synchronized void sendSetNotifyResponse(ResultEnum res) {
    AttrSetNotifyResponse rsp = AttrSetNotifyResponse.newBuilder().setRes(res).setIndex(SingletonHolder.INSTANCE.nextResponseIndex()).build();
    sendOps(AttrOps.newBuilder().setSetNotifyRsp(rsp).build());
  }

  public synchronized void sendUnsetNotifyResponse(ResultEnum res) {
    AttrUnsetNotifyResponse rsp = AttrUnsetNotifyResponse.newBuilder().setRes(res).setIndex(SingletonHolder.INSTANCE.nextResponseIndex()).build();
    sendOps(AttrOps.newBuilder().setUnsetNotifyRsp(rsp).build());
  }

  /**
   * Has no empty-value branch, so an empty array is sent as an empty value with ziped false.
   */
  public synchronized boolean sendAttrWriteRequest(String uuid, byte[] value) {
    AttrWriteRequest.Builder builder = AttrWriteRequest.newBuilder();
    builder.setUuid(uuid).setIndex(SingletonHolder.INSTANCE.nextResponseIndex());
    if (value.length > 400) {
      Logger2.info("ProtoSendHelper", "-sendAttrWriteRequestSync-zip value");
      builder.setValue(ByteString.copyFrom(CompressionUtil.compress(value)));
      builder.setZiped(true);
    } else {
      builder.setValue(ByteString.copyFrom(value));
      builder.setZiped(false);
    }
    AttrWriteRequest req = builder.build();
    return sendOps(AttrOps.newBuilder().setWriteReq(req).build());
  }

  public synchronized void sendWriteResponse(ResultEnum res) {
    AttrWriteResponse rsp = AttrWriteResponse.newBuilder().setRes(res).setIndex(SingletonHolder.INSTANCE.nextResponseIndex()).build();
    sendOps(AttrOps.newBuilder().setWriteRsp(rsp).build());
  }
}
