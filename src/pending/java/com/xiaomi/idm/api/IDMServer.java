/*
 * Acts as the server side of a binder link to a remote connection service: it registers IDMService
 * objects, receives the service's callbacks as serialized protobuf bytes, and answers or forwards
 * them. Incoming callbacks parse their bytes, look up the target service by serviceId in the
 * shared services map, and usually post the real work to handler, so service code runs on the
 * handler's thread rather than the binder thread. Outgoing calls cover registration, updates,
 * events, connection replies, out-of-band info and block transfers. Pending replies are tracked in
 * eventRequests (by request id), oobCalls (by seq/ack) and the ack-to-block map used for
 * fragments. registerIDM hands serviceProcCallback to the remote service, and getApiVersion picks
 * between older and newer protocol paths.
 */
package com.xiaomi.idm.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMAdvertisingResult;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMConnectServiceRequest;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMConnectServiceResponse;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMEvent;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMEventResponse;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMEventResult;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMRequest;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMResponse;
import com.xiaomi.idm.bean.ConnParam;
import com.xiaomi.idm.compat.proto.IPCParam;
import com.xiaomi.idm.compat.proto.IPCParam.BlockFragment;
import com.xiaomi.idm.compat.proto.IPCParam.OnConnectServiceRequest;
import com.xiaomi.idm.compat.proto.IPCParam.SendBlock;
import com.xiaomi.idm.compat.proto.IPCParam.TransHead;
import com.xiaomi.idm.constant.ResponseCode;
import com.xiaomi.idm.constant.ResponseCode.AccountChangedCode;
import com.xiaomi.idm.constant.ResponseCode.AdvertisingCode;
import com.xiaomi.idm.constant.ResponseCode.ConnectCode;
import com.xiaomi.idm.constant.ResponseCode.EventCode;
import com.xiaomi.idm.constant.ResponseCode.MiConnectCode;
import com.xiaomi.idm.constant.ResponseCode.SendBlockCode;
import com.xiaomi.idm.exception.EventException;
import com.xiaomi.idm.exception.IDMException;
import com.xiaomi.idm.exception.OobException;
import com.xiaomi.idm.exception.RmiException;
import com.xiaomi.mi_connect_service.IConnectionCallback;
import com.xiaomi.mi_connect_service.IIDMServiceProcCallback;

import di.ExpiringMap;

import f5.ConfigurationHandler;
import f5.ConnectionInfo;

import id.VoidResult;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Arrays;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpirationPolicy;

import u5.BlockReceiveTask;
import u5.BlockSendTask;
import u5.ResultTask;

import v4.CallingClient;
import v4.DataCallback;
import v4.Endpoint;
import v4.RpcChannelInfo;

import v5.Logger;

/**
 * Holds the registered services and the pending reply tables; the binder connection, handler,
 * version and block bookkeeping it relies on come from IDMBase.
 */
public final class IDMServer extends IDMBase {

  public static final String TAG = "IDMServer";

  /**
   * {@link RegisterServiceParamBuilder#setIntentType(String)} 可用的{@code intent_type}取值
   */
  public static final String ACTIVITY_SERVICE_NAME = "activity";

  /**
   * Source-only marker placed on setIntentType's parameter. It has no members and is dropped at
   * compile time, so it labels the expected values rather than enforcing them.
   */
  @Retention(RetentionPolicy.SOURCE)
  @Target(ElementType.PARAMETER)
  public @interface IntentType {

  }

  /**
   * Receives the remote service's callbacks; registerIDM passes this object over. Each method
   * takes raw protobuf bytes, stops with a log on null input or a parse failure, and then resolves
   * the target service by serviceId.
   */
  public final IIDMServiceProcCallback serviceProcCallback = new IIDMServiceProcCallback.Stub() {
    @Override
    public void onRequest(byte[] ipcOnRequestProtoBytes) {
      Logger.debug(TAG, "Id[" + getClientId() + "]: onRequest");
      if (ipcOnRequestProtoBytes == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onRequest: abort, ipcOnRequestProtoBytes is null");
        return;
      }

      // A parse exception only logs, leaving this null, so the single null check below covers both
      // the parse failure and the no-message case.
      IPCParam.OnRequest ipcOnRequestProto = null;
      try {
        ipcOnRequestProto = IPCParam.OnRequest.parseFrom(ipcOnRequestProtoBytes);
      } catch (InvalidProtocolBufferException e) {
        Logger.exception(TAG, e.getMessage(), e);
      }

      if (ipcOnRequestProto == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onRequest: abort, ipcOnRequestProto parse failed");
        return;
      }

      // A missing message field would otherwise read as a default, empty IDMRequest, so the call
      // is dropped instead of being handled with blank ids.
      if (!ipcOnRequestProto.hasIdmRequest()) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onRequest: abort, idmRequest not set in ipcOnRequestProto");
        return;
      }

      IDMServiceProto.IDMRequest requestProto = ipcOnRequestProto.getIdmRequest();
      Logger.verbose(TAG, "Id[" + getClientId() + "]: onRequest: \nrequestProto["
          + requestProto + "]");

      // The lookup result may be null, but it is still posted: handleRequest then replies with
      // ERR_SERVICE_NOT_FOUND, so the caller gets an answer instead of silence.
      String serviceId = requestProto.getServiceId();
      IDMService service = services.get(serviceId);

      postRequest(service, requestProto);
    }

    // Runs on the handler thread and turns one remote request into a response sent back over the
    // binder. It gets the response from the service, or builds an error response for a missing
    // service or a null result. Nothing is sent if the binder has died by then.
    private void handleRequest(IDMService service, IDMRequest requestProto) {
      IDMResponse responseProto = null;
      if (service == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onRequest: registered service not found");
        responseProto = ResponseFactory.create(ResponseCode.RequestCode.ERR_SERVICE_NOT_FOUND,
            requestProto, null);
      } else {
        // The requesting client is published through IDMService for the length of service.request,
        // so service code can tell who is calling. It is reset to null afterwards so a later
        // request is not credited to this client.
        IDMService.setCallingClient(new CallingClient(requestProto.getClientId()));
        responseProto = service.request(requestProto);
        IDMService.setCallingClient(null);
      }

      // A service that returns null still produces a reply, coded ERR_RESPONSE_NULL and tied to
      // the original request.
      if (responseProto == null) {
        Logger.error(TAG,
            "onRequest response null");
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onRequest: response is null");
        responseProto = ResponseFactory.create(ResponseCode.RequestCode.ERR_RESPONSE_NULL,
            requestProto, null);
      }

      // 远端服务端消息返回回去
      if (!isBinderAlive()) {
        Logger.error(TAG,
            "Id[" + getClientId() + "]: onRequest: mi connect service current unavailable");
        return;
      }

      // The response travels wrapped in IPCParam.Response and is sent under this server's own
      // client id, not the requester's.
      IPCParam.Response responseProto2 = IPCParam.Response.newBuilder()
          .setIdmResponse(responseProto)
          .build();

      try {
        getService().sendResponse(getClientId(), responseProto2.toByteArray());
      } catch (RemoteException e) {
        Logger.exception(TAG, e.getMessage(), e);
      }
    }

    // Completes a future created by createOutOfBandInfo. The reply's head ack is matched against
    // the seq stored as the oobCalls key. Code 0 yields the out-of-band string; any other code
    // fails the future with the matching OobCode exception.
    @Override
    public void onOobInfoCreatedResult(byte[] ipcOnNotifyEventResponseProtoBytes) {
      Logger.debug(TAG, "Id[" + getClientId() + "]: onOobInfoCreatedResult");
      if (ipcOnNotifyEventResponseProtoBytes == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onOobInfoCreatedResult: abort, ipcOnNotifyEventResponseProtoBytes is null");
        return;
      }
      IPCParam.OnOobInfoCreatedResult result = null;
      try {
        result = IPCParam.OnOobInfoCreatedResult.parseFrom(ipcOnNotifyEventResponseProtoBytes);
      } catch (InvalidProtocolBufferException e) {
        Logger.exception(TAG, e.getMessage(), e);
      }
      if (result == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onOobInfoCreatedResult: ipcOnNotifyEventResponseProto parse failed");
        return;
      }
      TransHead head = result.getHead();
      String ack = head.getAck();
      // remove, not get, so each pending call completes once. A late reply whose entry has already
      // expired after five seconds finds nothing and is only logged.
      ResultTask<String> task = oobCalls.remove(ack);
      if (task == null) {
        Logger.error(TAG, "Oob call not found for ack=" + ack);
        return;
      }
      int code = result.getCode();
      Logger.debug(TAG, "onOobInfoCreatedResult: code=" + code);
      if (code == 0) {
        task.complete(result.getOobInfo());
      } else {
        task.fail(ResponseCode.OobCode.fromCode(code).createException());
      }
    }

    // Reassembles incoming blocks fragment by fragment. Fragments are grouped by
    // blockKey(clientId, blockId). The first fragment of a block creates a BlockReceiveTask sized
    // by the block's fragment count, and later fragments reuse it. Once the task completes, the
    // assembled bytes go to the owning service's onBlockReceived.
    @Override
    public void onBlockReceived(byte[] bytes, byte[] fragData) {
      IPCParam.OnBlockReceived onBlockReceived;
      try {
        onBlockReceived = IPCParam.OnBlockReceived.parseFrom(bytes);
      } catch (InvalidProtocolBufferException e) {
        Logger.error(TAG, "Id[" + getClientId() + "]: onBlockReceived: param parse failed");
        return;
      }
      BlockFragment blockFragment = onBlockReceived.getBlockFragment();
      final String serviceId = onBlockReceived.getServiceId();

      // Fragments for an unknown service are dropped before any receive task is created, so no
      // entry is left in connectionBlocks for them.
      IDMService service = services.get(serviceId);
      if (service == null) {
        Logger.warn(TAG, "onBlockReceived: service=" + serviceId + " not found");
        return;
      }

      final String clientId = onBlockReceived.getClientId();
      int blockId = blockFragment.getBlockId();
      int blockCount = blockFragment.getBlockSize();
      final int blockOffset = blockFragment.getFragmentOffset();
      int size = blockFragment.getFragmentSize();

      // For client "c1" and block 7 the key is "c1:7", so the same block id from two clients is
      // kept apart.
      final String key = blockKey(clientId, blockId);

      BlockReceiveTask blockTask = connectionBlocks.get(key);
      if (blockTask == null) {
        blockTask = new BlockReceiveTask(clientId, blockId, blockCount);
        blockTask.addCallback(new ResultTask.Callback<byte[]>() {
          @Override
          public void onFailure(ResultTask<byte[]> task, Throwable cause) {
            Logger.error(TAG, "RecvTask onFailed clientId = " + clientId + " blockId = " + blockId);
            if (cause instanceof IDMException) {
              Logger.error(TAG, "RecvTask onFailed: code=" + ((IDMException) cause).getCode());
            }
            // The entry is removed on failure as well as success, so a later block reusing the
            // same id starts with a fresh task.
            connectionBlocks.remove(key);
          }

          @Override
          public void onSuccess(ResultTask<byte[]> task, byte[] result) {
            Logger.debug(TAG, "RecvTask success! clientId = " + clientId + " blockId = " + blockId);
            // The map entry is cleared before the service is called, so a service that reacts by
            // receiving again under the same block id does not hit the finished task.
            connectionBlocks.remove(key);
            service.onBlockReceived(clientId, result);
          }
        });
        connectionBlocks.put(key, blockTask);
      }

      BlockReceiveTask finalBlockTask = blockTask;
      // Writing is posted rather than done here, so fragments for one block are written one at a
      // time on the handler thread, in the order they were posted.
      handler.post(() -> finalBlockTask.writeFragment(blockOffset, size, fragData));
    }

    // Handles the remote result for one sent fragment. The ack was stored by sendBlockFragment and
    // maps to the block id (as a string) and the fragment's task id. The block being sent is the
    // one at the tail of sendBlocks.
    @Override
    public void onBlockSendResult(byte[] protoBytes) {
      IPCParam.OnBlockSendResult result;
      try {
        result = IPCParam.OnBlockSendResult.parseFrom(protoBytes);
      } catch (InvalidProtocolBufferException e) {
        Logger.error(TAG, "Id[" + getClientId() + "]: onBlockSendResult: param parse failed");
        return;
      }

      TransHead head = result.getHead();
      String ack = head.getAck();
      Pair<String, String> pair = clientServiceInfo.get(ack);
      if (pair == null) {
        Logger.warn(TAG, "Id[" + getClientId() + "]: onBlockSendResult: ack =" + ack + " not found");
        return;
      }

      String blockId = pair.first;
      String taskId = pair.second;

      // peekLast only reads the tail. The task leaves the deque in sendBlock's callbacks once the
      // whole block finishes.
      BlockSendTask sendTask = sendBlocks.peekLast();
      if (sendTask == null) {
        Logger.warn(TAG, "onBlockSendResult: no blockTask found for blockId=" + blockId);
        return;
      }

      // The ids are compared as strings because the stored pair holds
      // String.valueOf(task.getId()).
      if (!blockId.equals(String.valueOf(sendTask.getId()))) {
        throw new IllegalStateException(
            "block in deque not match current finished block; in deque=" + sendTask.getId()
                + " current block=" + blockId);
      }

      int code = result.getCode();
      // Success and failure are both posted to the handler, so each fragment result reaches the
      // BlockSendTask on the same thread as other block work.
      if (code == SendBlockCode.SEND_BLOCK_SUCCESS.getCode()) {
        handler.post(() -> sendTask.succeed(taskId));
      } else {
        Logger.error(TAG, "onBlockSendResult: send block failed, "
            + "\tblockId=" + blockId
            + "\ttaskId=" + taskId
            + "\tcode=" + code);
        handler.post(() -> sendTask.fail(taskId, SendBlockCode.fromCode(code).createException()));
      }
    }

    // Handles a remote subscribe or unsubscribe request. After parsing and presence checks, a
    // request for an unregistered service is dropped with no reply; otherwise handleSubscribeEvent
    // runs on the handler.
    @Override
    public void onSubscribeEventStatus(byte[] ipcOnSubscribeEventRequestProtoBytes) {
      Logger.debug(TAG, "Id[" + getClientId() + "]: onSubscribeEventStatus");
      if (ipcOnSubscribeEventRequestProtoBytes == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onSubscribeEventStatus: abort, ipcOnSubscribeEventRequestProtoBytes is null");
        return;
      }

      IPCParam.OnSubscribeEventRequest ipcOnSubscribeEventRequestProto = null;

      try {
        ipcOnSubscribeEventRequestProto = IPCParam.OnSubscribeEventRequest.parseFrom(
            ipcOnSubscribeEventRequestProtoBytes);
      } catch (InvalidProtocolBufferException e) {
        Logger.exception(TAG, e.getMessage(), e);
      }

      if (ipcOnSubscribeEventRequestProto == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onSubscribeEventStatus: abort, ipcOnSubscribeEventRequestProto parse failed");
        return;
      }

      if (!ipcOnSubscribeEventRequestProto.hasSubsEventRequest()) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onSubscribeEventStatus: abort, subsEventRequestProto is "
            + "not set in ipcOnSubscribeEventRequestProto");
        return;
      }

      IDMEvent subsEventRequestProto = ipcOnSubscribeEventRequestProto.getSubsEventRequest();
      Logger.verbose(TAG, "Id[" + getClientId() + "]: onSubscribeEventStatus: \nsubsEventRequestProto["
          + subsEventRequestProto + "]");

      final String serviceId = subsEventRequestProto.getServiceId();
      final IDMService service = services.get(serviceId);
      if (service == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onSubscribeEventStatus: subscribe target service not found");
        return;
      }

      postSubscribeEvent(service, subsEventRequestProto);
    }

    // Completes the future of a targeted event that asked for a reply. The response's requestId
    // finds the pending EventRequest, and its clientId must match the client the event was sent
    // to. EVENT_SUCCESS has the payload parsed by the event itself; any other code fails the
    // future with the remote code and message.
    @Override
    public void onNotifyEventResponse(byte[] ipcOnNotifyEventResponseProtoBytes) {
      Logger.debug(TAG, "Id[" + getClientId() + "]: onNotifyEventResponse");
      if (ipcOnNotifyEventResponseProtoBytes == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onNotifyEventResponse: abort, ipcOnNotifyEventResponseProtoBytes is null");
        return;
      }

      IPCParam.OnNotifyEventResponse ipcOnNotifyEventResponseProto = null;

      try {
        ipcOnNotifyEventResponseProto = IPCParam.OnNotifyEventResponse.parseFrom(
            ipcOnNotifyEventResponseProtoBytes);
      } catch (InvalidProtocolBufferException e) {
        Logger.exception(TAG, e.getMessage(), e);
      }

      if (ipcOnNotifyEventResponseProto == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onNotifyEventResponse: ipcOnNotifyEventResponseProto parse failed");
        return;
      }

      if (!ipcOnNotifyEventResponseProto.hasEventResponse()) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onNotifyEventResponse: eventResponse not set in "
            + "ipcOnNotifyEventResponseProto");
        return;
      }

      IDMEventResponse responseProto = ipcOnNotifyEventResponseProto.getEventResponse();
      Logger.verbose(TAG, "Id[" + getClientId() + "]: onNotifyEventResponse: \neventResponse["
          + responseProto + "]");

      String clientId = responseProto.getClientId();
      String requestId = responseProto.getRequestId();
      int code = responseProto.getCode();
      String msg = responseProto.getMsg();
      // The payload is copied out as bytes even when the code is a failure; it is only used on the
      // success branch.
      byte[] response = responseProto.getResponse().toByteArray();

      EventRequest<?> request = eventRequests.get(requestId);

      if (request == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onNotifyEventResponse: co-response event request call not found for requestId["
            + requestId + "]");
        return;
      }

      // A matching request id alone is not enough: the reply must come from the same client the
      // event targeted, or the request stays pending.
      if (!clientId.equals(request.eventProto.getClientId())) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onNotifyEventResponse: event response does not match "
            + "the co-response event request call");
        Logger.verbose(TAG, "Id[" + getClientId() + "]: onNotifyEventResponse: request clientId["
            + request.eventProto.getClientId() + "], response clientId[" + clientId + "]");
        return;
      }

      if (code == EventCode.EVENT_SUCCESS.getCode()) {
        try {
          // parseResponse may throw RmiException; in that case the future fails with it instead of
          // completing.
          deliverEventResult(request, response);
        } catch (RmiException e) {
          Logger.exception(TAG, e.getMessage(), e);
          request.future.fail(e);
        }
      } else {
        request.future.fail(new EventException(code, msg));
      }
      // Sweeps every finished request, not only this one. The early returns above leave the table
      // unchanged.
      removeFinishedEvents();
    }

    // Accepted only to satisfy the callback interface; the payload is not parsed.
    @Override
    public void onSetEventCallback(byte[] ipcSetEventCallbackProtoBytes) {
      Logger.info(TAG, "Id[" + getClientId()
          + "]: onSetEventCallback: ignore the onSetEventCallback call");
    }

    // Carries connection state changes between a remote client and one of the registered services.
    // The endpoint and connection parameters are converted here, on the binder thread, before the
    // handling is posted to the handler.
    @Override
    public void onConnectServiceStatus(
        byte[] ipcOnConnectServiceRequestProtoBytes) {
      Logger.debug(TAG, "Id[" + getClientId() + "]: onConnectServiceStatus");
      if (ipcOnConnectServiceRequestProtoBytes == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onConnectServiceStatus: abort, "
            + "ipcOnConnectServiceRequestProtoBytes is null");
        return;
      }

      OnConnectServiceRequest ipcOnConnectServiceRequestProto = null;

      try {
        ipcOnConnectServiceRequestProto = OnConnectServiceRequest.parseFrom(
            ipcOnConnectServiceRequestProtoBytes);
      } catch (InvalidProtocolBufferException e) {
        Logger.exception(TAG, e.getMessage(), e);
      }

      if (ipcOnConnectServiceRequestProto == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onConnectServiceStatus: abort, ipcOnConnectServiceRequestProto parse failed");
        return;
      }

      if (!ipcOnConnectServiceRequestProto.hasIdmConnectServiceRequest()) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onConnectServiceStatus: abort, "
            + "connectServiceRequestProto not set in ipcOnConnectServiceRequestProto");
        return;
      }

      IDMConnectServiceRequest connectServiceRequestProto =
          ipcOnConnectServiceRequestProto.getIdmConnectServiceRequest();
      Logger.verbose(TAG, "Id[" + getClientId() + "]: onConnectServiceStatus: \n" +
          "connectServiceRequestProto[" + connectServiceRequestProto + "]");

      String serviceId = connectServiceRequestProto.getServiceId();
      IDMService service = services.get(serviceId);

      if (service == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onConnectServiceStatus: abort, no registered service found for serviceId[" +
            serviceId + "]");
        return;
      }

      postConnectServiceStatus(service, connectServiceRequestProto.getStatus(),
          connectServiceRequestProto.getClientId(),
          DataCallback.fromEndpoint(connectServiceRequestProto.getEndpoint()),
          ConnParam.fromProto(connectServiceRequestProto.getConnParam()));
    }

    // Keeps the connection table in step with the status and then lets the service react.
    // CONN_STAT_CONNECTED adds the connection and CONN_STAT_DISCONNECT removes it, both before the
    // service is called, so getConnection in sendBlock already sees the new state. Other statuses
    // leave the table alone.
    private void handleConnectServiceStatus(IDMService service, ConnParam connParam, int status,
        String clientId, DataCallback callback) {
      String serviceId = service.getServiceId();
      int connLevel = connParam.getConnLevel();
      if (status == ConnectCode.CONN_STAT_CONNECTED.getCode()) {
        Logger.info(TAG, "Id[" + getClientId()
            + "]: onConnectServiceStatus: service[" + serviceId + "] & client["
            + clientId + "] connected");
        addConnection(clientId, serviceId, connLevel);
      }
      if (status == ConnectCode.CONN_STAT_DISCONNECT.getCode()) {
        Logger.info(TAG, "Id[" + getClientId()
            + "]: onConnectServiceStatus: service[" + serviceId + "] & client["
            + clientId + "] disconnected");
        removeConnection(clientId, serviceId, connLevel);
      }

      // A true return leaves a pending connection unanswered here, so the service must answer it
      // through acceptConnection or rejectConnection. With false, only CONN_STAT_TO_BE_CONFIRM is
      // answered automatically, as an accept at the same connLevel.
      if (!service.onServiceConnectStatus(status, clientId, callback, connParam)) {
        // 服务未处理待确认的连接时自动接受
        if (status == ConnectCode.CONN_STAT_TO_BE_CONFIRM.getCode()) {
          Logger.info(TAG, "Id[" + getClientId()
              + "]: onConnectServiceStatus: auto accept connection");
          acceptConnection(serviceId, clientId, connLevel);
        }
      }
    }

    // Parses an advertising result and hands it to handleAdvertisingResult. Results with no
    // IDMAdvertisingResult set are dropped.
    @Override
    public void onAdvertisingResult(byte[] ipcAdvertisingResultProtoBytes) {
      if (ipcAdvertisingResultProtoBytes == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onAdvertisingResult: abort, ipcAdvertisingResultProtoBytes is null");
        return;
      }
      IPCParam.OnAdvertisingResult ipcOnIDMAdvertisingResult = null;
      try {
        ipcOnIDMAdvertisingResult = IPCParam.OnAdvertisingResult.parseFrom(
            ipcAdvertisingResultProtoBytes);
      } catch (InvalidProtocolBufferException e) {
        Logger.exception(TAG, e.getMessage(), e);
      }
      if (ipcOnIDMAdvertisingResult == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onAdvertisingResult: abort, ipcOnIDMAdvertisingResult parse failed");
        return;
      }
      if (!ipcOnIDMAdvertisingResult.hasIdmAdvertisingResult()) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onAdvertisingResult: abort, idmAdvertisingResult "
            + "not set in ipcOnIDMAdvertisingResult");
        return;
      }
      IDMAdvertisingResult advertisingResult = ipcOnIDMAdvertisingResult.getIdmAdvertisingResult();
      handleAdvertisingResult(advertisingResult);
    }

    // Forwards the advertising status to the service and prunes services whose advertising failed.
    // The six success-like codes listed keep the service. STOP_ADVERTISING_SUCCESS only logs a
    // warning. Every other code removes the service from the map, so later callbacks for that
    // serviceId find nothing.
    public final void handleAdvertisingResult(@NonNull IDMAdvertisingResult advertisingResultProto) {
      Logger.verbose(TAG, "Id[" + getClientId() + "]: onAdvertisingResult: \n"
          + "advertisingResultProto[" + advertisingResultProto + "]");

      String serviceId = advertisingResultProto.getServiceId();
      IDMService service = services.get(serviceId);

      if (service == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onAdvertisingResult: abort, can not find service for serviceId["
            + serviceId + "]");
        return;
      }

      ResponseCode.AdvertisingCode advertisingCode =
          ResponseCode.AdvertisingCode.fromCode(advertisingResultProto.getStatus());

      // Posted before the possible removal below; the lambda holds its own service reference, so
      // the service still receives this result after it leaves the map.
      postAdvertisingResult(service, advertisingCode);

      if (advertisingCode != AdvertisingCode.START_ADVERTISING_SUCCESS
          && advertisingCode != AdvertisingCode.ALREADY_ADVERTISING
          && advertisingCode != AdvertisingCode.UPDATE_ADVERTISING_SUCCESS
          && advertisingCode != AdvertisingCode.UPDATE_SERVICE_OPERATION_DENIED
          && advertisingCode != AdvertisingCode.UPDATE_SERVICE_UNNECESSARY
          && advertisingCode != AdvertisingCode.UPDATE_SERVICE_PARAM_ILLEGAL) {
        if (advertisingCode == AdvertisingCode.STOP_ADVERTISING_SUCCESS) {
          Logger.warn(TAG, "Id[" + getClientId() + "]: onAdvertisingResult: [" + serviceId
              + "]" +
              "unexpected advertising result, advertisingStatus[" + advertisingCode + "]");
        } else {
          services.remove(serviceId);
          Logger.warn(TAG, "Id[" + getClientId() + "]: onAdvertisingResult: [" + serviceId
              + "]" +
              "advertising not success, advertisingStatus[" + advertisingCode + "]");
        }
      }
    }

    // Newer protocol path: the serviceId is unchanged and only an account change is reported. The
    // sub change type becomes an AccountChangedCode, and the service is called directly on the
    // current thread, not through the handler.
    public final void handleServiceChangedV2(IPCParam.ServiceOnServiceChanged ipcOnServiceChangedProto) {
      Logger.verbose(TAG, "Id[" + getClientId() + "]: onServiceChangedV2: \n"
          + "ipcOnServiceChangedProto[" + ipcOnServiceChangedProto + "]");

      String serviceId = ipcOnServiceChangedProto.getServiceId();

      IDMService service = services.get(serviceId);

      if (service == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onServiceChangedV2: service not found for serviceId["
            + serviceId + "]");
        return;
      }

      AccountChangedCode code = AccountChangedCode.fromCode(
          ipcOnServiceChangedProto.getSubChangeTypeValue());

      service.onAccountChanged(code);
    }

    // Older protocol path: the remote side gives the service a new id. The service is taken out
    // under the old id, renamed and stored under the new one. An empty old or new id aborts before
    // the map is touched.
    public final void handleServiceChangedV1(IPCParam.ServiceOnServiceChanged ipcOnServiceChangedProto) {
      Logger.verbose(TAG, "Id[" + getClientId() + "]: onServiceChangedV1: \n"
          + "ipcOnServiceChangedProto[" + ipcOnServiceChangedProto + "]");

      String oldServiceId = ipcOnServiceChangedProto.getServiceId();
      String newServiceId = ipcOnServiceChangedProto.getNewServiceId();
      AccountChangedCode.fromCode(ipcOnServiceChangedProto.getSubChangeTypeValue());

      if (oldServiceId.isEmpty()) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onServiceChangedV1: oldServiceId is null");
        return;
      }

      if (newServiceId.isEmpty()) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onServiceChangedV1: newServiceId is null");
        return;
      }

      // Removing first means the entry is never left under the stale key; a missing old id ends
      // the rename with nothing changed.
      IDMService service = services.remove(oldServiceId);

      if (service == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onServiceChangedV1: service not found for oldServiceId["
            + oldServiceId + "]");
        return;
      }

      service.setServiceId(newServiceId);
      services.put(service.getServiceId(), service);
    }

    // Chooses the handler by remote API version: below 10 a change means a renamed service (V1),
    // from 10 on it means an account change (V2). For example, version 9 goes to
    // handleServiceChangedV1.
    @Override
    public void onServiceChanged(byte[] ipcOnServiceChangedProtoBytes) {
      Logger.debug(TAG, "Id[" + getClientId() + "]: onServiceChanged");

      if (ipcOnServiceChangedProtoBytes == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onServiceChanged: ipcOnServiceChangedProtoBytes is null");
        return;
      }

      IPCParam.ServiceOnServiceChanged ipcOnServiceChangedProto = null;
      try {
        ipcOnServiceChangedProto = IPCParam.ServiceOnServiceChanged.parseFrom(
            ipcOnServiceChangedProtoBytes);
      } catch (InvalidProtocolBufferException e) {
        Logger.exception(TAG, e.getMessage(), e);
      }

      if (ipcOnServiceChangedProto == null) {
        Logger.error(TAG, "Id[" + getClientId()
            + "]: onServiceChanged: ipcOnServiceChangedProto parse failed");
        return;
      }

      if (getApiVersion() < 10) {
        handleServiceChangedV1(ipcOnServiceChangedProto);
      } else {
        handleServiceChangedV2(ipcOnServiceChangedProto);
      }
    }

    // ConfigurationHandler.fromProto may return null, in which case the configuration is ignored;
    // otherwise it is applied to this server. A parse failure is only logged.
    @Override
    public void onConfigurationReceived(byte[] bytes) {
      try {
        IPCParam.Configuration configuration = IPCParam.Configuration.parseFrom(bytes);
        ConfigurationHandler handler = ConfigurationHandler.fromProto(configuration);
        if (handler != null) {
          handler.apply(IDMServer.this);
        }
      } catch (InvalidProtocolBufferException e) {
        Logger.exception(TAG, e.getMessage(), e);
      }
    }

    // Reports an RPC channel coming up for a registered service. The lookup happens on the binder
    // thread and the service callback runs on the handler. An unknown serviceId is logged and
    // dropped.
    @SuppressLint("WrongConstant")
    @Override
    public void onRpcChannelConnected(byte[] ipcOnConnectServiceRequestProtoBytes)
        throws RemoteException {
      Logger.debug(TAG, "Id[" + getClientId() + "]: onRpcChannelConnected");
      try {
        IPCParam.RpcChannelStatus rpcChannelStatus =
            IPCParam.RpcChannelStatus.parseFrom(ipcOnConnectServiceRequestProtoBytes);
        Logger.verbose(TAG, "serviceId=" + rpcChannelStatus.getServiceId());
        Logger.verbose(TAG, "connectLevel=" + rpcChannelStatus.getConnectLevel());
        Logger.verbose(TAG, "rpcChannelType=" + rpcChannelStatus.getRpcChannelType());
        IDMService service = services.get(rpcChannelStatus.getServiceId());
        if (service == null) {
          Logger.error(TAG, "Id[" + getClientId()
              + "]: onRpcChannelConnected: service not found for serviceId["
              + rpcChannelStatus.getServiceId() + "]");
          return;
        }

        handler.post(() -> handleRpcChannelConnected(service, rpcChannelStatus));
      } catch (InvalidProtocolBufferException e) {
        Logger.exception(TAG, e.getMessage(), e);
      }
    }

    private void handleRpcChannelConnected(IDMService service,
        IPCParam.RpcChannelStatus rpcChannelStatus) {
      // The clientId recorded in the info is this server's own id, not the id of a remote peer.
      RpcChannelInfo rpcChannelInfo = RpcChannelInfo.Builder.create()
          .clientId(getClientId())
          .serviceId(rpcChannelStatus.getServiceId())
          .connectLevel(rpcChannelStatus.getConnectLevel())
          .rpcChannelType(rpcChannelStatus.getRpcChannelType())
          .build();
      service.onRpcChannelConnected(rpcChannelInfo);
    }

    // Mirror of onRpcChannelConnected for a channel going down, with the same lookup, logging and
    // posting.
    @SuppressLint("WrongConstant")
    @Override
    public void onRpcChannelDisconnected(byte[] ipcOnConnectServiceRequestProtoBytes)
        throws RemoteException {
      Logger.debug(TAG, "Id[" + getClientId() + "]: onRpcChannelDisconnected");
      try {
        IPCParam.RpcChannelStatus rpcChannelStatus =
            IPCParam.RpcChannelStatus.parseFrom(ipcOnConnectServiceRequestProtoBytes);
        Logger.verbose(TAG, "serviceId=" + rpcChannelStatus.getServiceId());
        Logger.verbose(TAG, "connectLevel=" + rpcChannelStatus.getConnectLevel());
        Logger.verbose(TAG, "rpcChannelType=" + rpcChannelStatus.getRpcChannelType());
        IDMService service = services.get(rpcChannelStatus.getServiceId());
        if (service == null) {
          Logger.error(TAG, "Id[" + getClientId()
              + "]: onRpcChannelDisconnected: service not found for serviceId["
              + rpcChannelStatus.getServiceId() + "]");
          return;
        }
        handler.post(() -> handleRpcChannelDisconnected(service, rpcChannelStatus));
      } catch (InvalidProtocolBufferException e) {
        Logger.exception(TAG, e.getMessage(), e);
      }
    }

    private void handleRpcChannelDisconnected(IDMService service,
        IPCParam.RpcChannelStatus rpcChannelStatus) {
      RpcChannelInfo rpcChannelInfo = RpcChannelInfo.Builder.create()
          .clientId(getClientId())
          .serviceId(rpcChannelStatus.getServiceId())
          .connectLevel(rpcChannelStatus.getConnectLevel())
          .rpcChannelType(rpcChannelStatus.getRpcChannelType())
          .build();
      service.onRpcChannelDisconnected(rpcChannelInfo);
    }

    // This and the post helpers below move work onto handler, so service callbacks run one at a
    // time on its looper instead of on binder threads.
    public final void postConnectServiceStatus(IDMService service, int status, String clientId,
        DataCallback callback, ConnParam connParam) {
      handler.post(() -> handleConnectServiceStatus(service, connParam,
          status, clientId, callback));
    }

    public final void postRequest(IDMService service, IDMRequest requestProto) {
      handler.post(() -> handleRequest(service, requestProto));
    }

    public final void postSubscribeEvent(IDMService service, IDMEvent eventProto) {
      handler.post(() -> handleSubscribeEvent(eventProto, service));
    }

    // Lets the service decide on a subscription and, when possible, sends its status back. The
    // service's onSubscribeEventStatus is always called first. An empty clientId or a remote API
    // below 9 calls onSubscriptionSucceed instead of replying. A dead binder or an unsubscribe
    // ends without a reply.
    private void handleSubscribeEvent(IDMEvent eventProto, IDMService service) {
      String clientId = eventProto.getClientId();
      int eid = eventProto.getEid();
      boolean enable = eventProto.getEnable();
      int statusCode = service.onSubscribeEventStatus(clientId, eid, enable);
      String serviceId = eventProto.getServiceId();
      //old sdk.
      if (clientId.isEmpty()) {
        Logger.info(TAG, "Id[" + getClientId() + "]: onSubscribeEventStatus: subscriber info "
            + "ins null, maybe from an old sdk, unable to reply subscribeEventResponse");
        service.onSubscriptionSucceed(clientId, eid);
        return;
      }

      // Version 9 is the minimum that accepts a subscribe reply; for example, version 8 still
      // marks the subscription succeeded locally.
      if (getApiVersion() < 9) {
        Logger.info(TAG, "Id[" + getClientId()
            + "]: onSubscribeEventStatus: mi_connect_service version too low to reply "
            + "subscribeEventResponse");
        service.onSubscriptionSucceed(clientId, eid);
        return;
      }

      if (!isBinderAlive()) {
        return;
      }

      // unSubscribe callback, will not reply
      if (!enable) {
        Logger.info(TAG, "onSubscribeEventStatus: unSubscribe call, will not reply");
        return;
      }

      // The reply echoes the subscriber, event id and service, with the status code the service
      // returned.
      IDMEventResult.Builder eventResultProtoBuilder =
          IDMEventResult.newBuilder()
              .setClientId(clientId)
              .setEid(eid)
              .setServiceId(serviceId)
              .setCode(statusCode);

      IPCParam.SubscribeEventResult subscribeEventResultProto =
          IPCParam.SubscribeEventResult.newBuilder()
              .setEventResult(eventResultProtoBuilder.build())
              .build();

      try {
        getService().sendSubscribeEventResult(getClientId(), subscribeEventResultProto.toByteArray());
      } catch (RemoteException e) {
        Logger.exception(TAG, e.getMessage(), e);
      }
    }
  };

  /**
   * Installed on each service when it is registered, so services send events through this server.
   * A null or empty clientId broadcasts and returns null; otherwise the event targets that client
   * and the returned future is null when no reply is needed.
   */
  public final IDMService.EventCallback eventCallback = new IDMService.EventCallback() {
    @Override
    public <T> ResultTask<T> send(final IDMService.ServiceEvent<T> event, String clientId,
        boolean isNeedReply) throws EventException {
      ResultTask<T> future = null;
      if (clientId == null || clientId.isEmpty()) {
        broadcastEvent(event);
      } else {
        future = sendEventRequest(event, clientId, isNeedReply);
      }
      return future;
    }
  };

  /**
   * Registered services keyed by their current serviceId. It is a concurrent map because binder
   * callbacks, handler tasks and API callers all read or change it.
   */
  public final Map<String, IDMService> services = new ConcurrentHashMap<>();

  /**
   * Pending targeted events that expect a reply, keyed by request id. Entries are added by
   * sendEventRequest, removed once their future is done, and dropped wholesale in
   * releaseResources.
   */
  public final ConcurrentHashMap<String, EventRequest<?>> eventRequests = new ConcurrentHashMap<>();

  /**
   * Limit on a service's app data, checked in registerService and updateService. 256 bytes passes;
   * 257 returns -1.
   */
  public static final int MAX_APP_DATA_LENGTH = 256;
  public static final String SERVICE_NAME = "service";

  /**
   * Pairs a sent event with what its reply needs: eventProto's clientId is checked against the
   * response, event parses the reply payload, and future is what the sender waits on.
   */
  public static class EventRequest<T> {

    public IDMEvent eventProto;
    public IDMService.ServiceEvent<T> event;
    public ResultTask<T> future;

    public EventRequest(IDMEvent eventProto, IDMService.ServiceEvent<T> event) {
      this.eventProto = eventProto;
      this.event = event;
      this.future = new ResultTask<>();
    }
  }

  /**
   * Pending out-of-band requests keyed by the seq sent to the remote service. With the CREATED
   * policy each entry expires five seconds after it was put, however often it is read, and expiry
   * fails its task with OOB_ERR_SDK_TIMEOUT.
   */
  public final ExpiringMap<String, ResultTask<String>> oobCalls =
      ExpiringMap.builder()
          .expirationPolicy(ExpirationPolicy.CREATED)
          .expiration(5L, TimeUnit.SECONDS)
          .expirationListener((ack, task) -> {
            task.fail(ResponseCode.OobCode.OOB_ERR_SDK_TIMEOUT.createException());
          }).build();

  /**
   * Collects registration options for one service. Most setters only fill fields read by
   * registerServiceV1 or registerServiceV2, but setAppData writes straight into the service.
   */
  public static final class RegisterServiceParamBuilder {

    public IDMService service;
    public int discType;
    public int commType;
    public AppParam appParam;
    public String intentStr = null;
    public int serviceSecurityType;
    public String intentType = null;
    public byte[] privateData = new byte[0];

    /**
     * Defaults: discType 195, commType 8, security type 0 and an empty AppParam. intentStr and
     * intentType stay null until set.
     */
    public RegisterServiceParamBuilder(@NonNull IDMService service) {
      Objects.requireNonNull(service);
      this.service = service;
      discType = 195;
      commType = 8;
      serviceSecurityType = 0;
      appParam = new AppParam();
    }

    /**
     * Stores the data on the service itself, not the builder; the 256-byte limit is checked later
     * in registerService.
     */
    @NonNull
    public RegisterServiceParamBuilder setAppData(byte[] appData) {
      service.setAppData(appData);
      return this;
    }

    @NonNull
    public RegisterServiceParamBuilder setDiscType(int discType) {
      this.discType = discType;

      return this;
    }

    @NonNull
    public RegisterServiceParamBuilder setCommType(int commType) {
      this.commType = commType;

      return this;
    }

    @NonNull
    public RegisterServiceParamBuilder setAppParam(AppParam appParam) {
      this.appParam = appParam;
      return this;
    }

    @NonNull
    public RegisterServiceParamBuilder setIntentStr(String intentStr) {
      this.intentStr = intentStr;
      return this;
    }

    @NonNull
    public RegisterServiceParamBuilder setServiceSecurityType(int serviceSecurityType) {
      this.serviceSecurityType = serviceSecurityType;
      return this;
    }

    /**
     * 用于{@code intent_str}的类型
     */
    @NonNull
    public RegisterServiceParamBuilder setIntentType(@SuppressLint("WrongConstant")
    @IntentType String intentType) {
      this.intentType = intentType;

      return this;
    }

    @NonNull
    public RegisterServiceParamBuilder setPrivateData(@NonNull byte[] privateData) {
      this.privateData = privateData;
      return this;
    }

    /**
     * Includes the service proto and the private data bytes, so it is used for verbose
     * registration logs.
     */
    @Override
    @NonNull
    public String toString() {
      return "RSParamBuilder{"
          + "\nidmService[" + service.getIDMServiceProto() + "]"
          + "\nintentStr[\"" + intentStr + "\"]"
          + "\nintentType[\"" + intentType + "\"]"
          + "\ndiscType[" + discType + "]"
          + "\ncommType[" + commType + "]"
          + "\nserviceSecurityType[" + serviceSecurityType + "]"
          + "\nprivateData[" + Arrays.toString(privateData) + "]"
          + "\nAppParam[" + appParam + "]"
          + "}";
    }
  }


  /**
   * Only the application context is passed up, so the server never holds the given context itself.
   */
  public IDMServer(@NonNull Context context, @NonNull String clientId,
      @NonNull ServerConfig config, @NonNull Looper looper) {
    super(context.getApplicationContext(), clientId, config, looper);
  }

  public IDMServer(@NonNull Context context, @NonNull String clientId,
      @NonNull ServerConfig config) {
    super(context.getApplicationContext(), clientId, config);
  }

  /**
   * Rejects oversized app data with -1, then picks the registration path by remote API version.
   * Below 10, registerServiceV1 returns its own result. From 10 on, registerServiceV2 runs and 0
   * is returned whatever it did, since that path reports its outcome through onAdvertisingResult.
   */
  public int registerService(@NonNull RegisterServiceParamBuilder builder) {
    Objects.requireNonNull(builder);
    int len = builder.service.getAppData().length;
    if (len > MAX_APP_DATA_LENGTH) {
      Logger.error(TAG, "The appData length is %d bytes, " +
          "which is larger than limit of %d bytes", len, MAX_APP_DATA_LENGTH);
      return -1;
    }
    if (getApiVersion() < 10) {
      return registerServiceV1(builder);
    } else {
      registerServiceV2(builder);
      return 0;
    }
  }

  /**
   * 用于注册待发现设备的服务（一个设备可包含多个服务）
   *
   * @param service the service to register
   * @return 0 for success; otherwise failed
   */
  public int registerService(@NonNull IDMService service) {
    Objects.requireNonNull(service);
    return registerService(new RegisterServiceParamBuilder(service));
  }

  /**
   * Older registration path, where the remote service assigns the final serviceId. The service is
   * stored under its original id before the remote call. When a non-empty id comes back, it is
   * re-keyed under that id and given eventCallback, returning 0. An empty id or a RemoteException
   * returns -1.
   */
  public final int registerServiceV1(@NonNull RegisterServiceParamBuilder builder) {
    Logger.verbose(TAG, "Id[" + getClientId() + "]: registerServiceV1:  registerServiceParamBuilder["
        + builder.toString() + "]");

    IPCParam.RegisterService.Builder registerServiceProtoBuilder =
        IPCParam.RegisterService.newBuilder();

    IDMService service = builder.service;
    IDMServiceProto.IDMService serviceProto =
        IDMServiceProto.IDMService.newBuilder(service.getIDMServiceProto())
            .setOriginalServiceId("o").build();
    String originalServiceId = service.getServiceId();
    services.put(originalServiceId, service);

    registerServiceProtoBuilder.setServiceProto(serviceProto)
        .setDiscType(builder.discType)
        .setCommType(builder.commType)
        .setServiceSecurityType(builder.serviceSecurityType);

    String intentStr = builder.intentStr;
    String intentType = builder.intentType;
    // Push details are sent only when both intentStr and intentType are non-empty; one alone is
    // ignored.
    boolean supportPush =
        !TextUtils.isEmpty(intentStr) && !TextUtils.isEmpty(intentType);
    if (supportPush) {
      registerServiceProtoBuilder.setIntentStr(intentStr)
          .setIntentType(intentType);
    }
    String newServiceId = "";

    if (!isBinderAlive()) {
      service.onAdvertisingResult(AdvertisingCode.ADV_ERR_SERVICE_NOT_AVAILABLE);
      return -1;
    }

    try {
      IPCParam.RegisterService registerServiceProto =
          registerServiceProtoBuilder.build();
      newServiceId = getService().registerService(
          getClientId(), registerServiceProto.toByteArray());
    } catch (RemoteException e) {
      Logger.exception(TAG, e.getMessage(), e);
      newServiceId = "";
    }

    if (TextUtils.isEmpty(newServiceId)) {
      Logger.error(TAG, "Id[" + getClientId()
          + "]: registerServiceV1: returned serviceId is empty, register service failed");
      return -1;
    }

    Logger.error(TAG, "Id[" + getClientId()
        + "]: registerServiceV1: oldServiceId[" + originalServiceId
        + "], new serviceId return, set new serviceId[" + newServiceId + "]");

    // The re-key runs in this order so the map never holds the service under both ids, and the new
    // id becomes the key used by every later callback.
    services.remove(originalServiceId);
    service.setServiceId(newServiceId);
    service.setEventCallback(eventCallback);
    services.put(service.getServiceId(), service);
    return 0;
  }

  /**
   * Newer registration path, where the serviceId the caller chose is kept. After validation and
   * the version check, the service gets eventCallback and is stored under its id before the remote
   * call, so advertising results that follow can find it. Errors found here go to the service's
   * onAdvertisingResult; there is no return value.
   */
  public final void registerServiceV2(@NonNull RegisterServiceParamBuilder builder) {
    Logger.verbose(TAG, "Id[" + getClientId() + "]: registerServiceV2: \nregisterServiceParamBuilder["
        + builder + "]");

    final IDMService service = builder.service;

    if (!validateService(service)) {
      Logger.error(TAG, "Id[" + getClientId()
          + "]: registerServiceV2: validate service failed");
      return;
    }

    // Security type 2 needs remote API 14 or later; for example, version 13 gets
    // ADV_ERR_NOT_SUPPORT_OFFLINE_ACCOUNT.
    if (builder.serviceSecurityType == 2
        && getApiVersion() < 14) {
      Logger.error(TAG, "MiConnect Version too low to offline verify account, version="
          + getApiVersion());
      service.onAdvertisingResult(AdvertisingCode.ADV_ERR_NOT_SUPPORT_OFFLINE_ACCOUNT);
      return;
    }

    final IDMServiceProto.IDMService serviceProto = service.getIDMServiceProto();

    IPCParam.RegisterService.Builder registerServiceProtoBuilder =
        IPCParam.RegisterService.newBuilder();

    registerServiceProtoBuilder.setServiceProto(serviceProto)
        .setDiscType(builder.discType)
        .setCommType(builder.commType)
        .setServiceSecurityType(builder.serviceSecurityType)
        .setAppParam(builder.appParam.toProto())
        .setPrivateData(ByteString.copyFrom(builder.privateData));

    // This path sends intentStr alone; intentType is not included.
    if (!TextUtils.isEmpty(builder.intentStr)) {
      registerServiceProtoBuilder.setIntentStr(builder.intentStr);
    }

    // Checked before the service is stored, so with a dead binder the map is not changed.
    if (!isBinderAlive()) {
      service.onAdvertisingResult(ResponseCode.AdvertisingCode.ADV_ERR_SERVICE_NOT_AVAILABLE);
      return;
    }

    service.setEventCallback(eventCallback);
    services.put(service.getServiceId(), service);

    try {
      IPCParam.RegisterService registerServiceProto =
          registerServiceProtoBuilder.build();
      getService().registerService(getClientId(), registerServiceProto.toByteArray());
    } catch (RemoteException e) {
      Logger.exception(TAG, e.getMessage(), e);
    }
  }

  /**
   * 用于停止发现设备上注册的服务
   *
   * @param service the service to be unregistered
   */
  public void unregisterService(@NonNull IDMService service) {
    Objects.requireNonNull(service);

    if (!isBinderAlive()) {
      service.onAdvertisingResult(AdvertisingCode.ADV_ERR_SERVICE_NOT_AVAILABLE);
      return;
    }

    IPCParam.UnregisterService unregisterServiceProto = IPCParam.UnregisterService.newBuilder()
        .setIdmService(service.getIDMServiceProto())
        .build();
    try {
      getService().unregisterService(getClientId(), unregisterServiceProto.toByteArray());
    } catch (RemoteException e) {
      Logger.exception(TAG, e.getMessage(), e);
    }

    IDMService tmp = services.remove(service.getServiceId());
    if (tmp != null) {
      service.onAdvertisingResult(AdvertisingCode.STOP_ADVERTISING_SUCCESS);
    } else {
      service.onAdvertisingResult(AdvertisingCode.NOT_IN_ADVERTISING);
    }
  }

  /**
   * Collects the settings for updateService. discType starts at -1 and commType at 8; the other
   * numeric options start at 0 and updateAppData starts false.
   */
  public static final class UpdateServiceParamBuilder {

    public IDMService service;
    public int discType;
    public int commType;
    public int advMode;
    public int advModeScreenOff;
    public String appData = null;
    public int updateStrategy;
    public boolean updateAppData;
    public int updateType;

    public UpdateServiceParamBuilder(@NonNull IDMService service) {
      this.service = service;
      discType = -1;
      commType = 8;
      advMode = 0;
      updateStrategy = 0;
      updateAppData = false;
      updateType = 0;
      advModeScreenOff = 0;
    }

    /**
     * Sets the string for the update request, writes its default-charset bytes into the service,
     * and turns on updateAppData, so one call affects all three.
     */
    @NonNull
    public UpdateServiceParamBuilder setAppData(String appData) {
      this.appData = appData;
      service.setAppData(appData.getBytes());
      updateAppData = true;
      return this;
    }

    @NonNull
    public UpdateServiceParamBuilder setDiscType(int discType) {
      this.discType = discType;
      return this;
    }

    @NonNull
    public UpdateServiceParamBuilder setCommType(int commType) {
      this.commType = commType;
      return this;
    }

    @NonNull
    public UpdateServiceParamBuilder setAdvMode(int advMode) {
      this.advMode = advMode;
      return this;
    }

    @NonNull
    public UpdateServiceParamBuilder setAdvModeScreenOff(int advModeScreenOff) {
      this.advModeScreenOff = advModeScreenOff;
      return this;
    }

    @NonNull
    public UpdateServiceParamBuilder setUpdateStrategy(int updateStrategy) {
      this.updateStrategy = updateStrategy;
      return this;
    }

    @NonNull
    public UpdateServiceParamBuilder setUpdateAppData(boolean updateAppData) {
      this.updateAppData = updateAppData;
      return this;
    }

    @NonNull
    public UpdateServiceParamBuilder setUpdateType(int updateType) {
      this.updateType = updateType;
      return this;
    }

    @Override
    @NonNull
    public String toString() {
      return "USParamBuilder{"
          + "\nIDMService[" + service.getIDMServiceProto() + "]"
          + "\ndiscType[" + discType + "]"
          + "\ncommType[" + commType + "]"
          + "\nadvMode[" + advMode + "]"
          + "\nadvModeScreenOff[" + advModeScreenOff + "]"
          + "\nupdateStrategy[" + updateStrategy + "]"
          + "\nupdateAppData[" + updateAppData + "]"
          + "\nupdateType[" + updateType + "]"
          + "}";
    }
  }

  /**
   * 用于更新服务（一个服务）的设置，包含采用的{discType, commType, advMode, updateStrategy,
   * updateAppData, updateType,}
   *
   * @param builder the new service params
   */
  public int updateService(@NonNull UpdateServiceParamBuilder builder) {
    Objects.requireNonNull(builder);

    IDMService service = builder.service;
    int len = service.getAppData().length;
    if (len > MAX_APP_DATA_LENGTH) {
      Logger
          .error(TAG, "The appData length is %d bytes, " +
              "which is larger than limit of %d bytes", len, MAX_APP_DATA_LENGTH);
      return -1;
    }

    if (!isBinderAlive()) {
      service.onAdvertisingResult(AdvertisingCode.ADV_ERR_SERVICE_NOT_AVAILABLE);
      return -1;
    }

    if (getApiVersion() < 14) {
      Logger.error(TAG,
          "MiConnect Version too low to update service: serviceApi=" + getApiVersion());
      service.onAdvertisingResult(AdvertisingCode.ADV_ERR_NOT_SUPPORT_UPDATE_SERVICE);
      return -1;
    }

    String appData = builder.appData == null ? "" : builder.appData;

    IPCParam.UpdateServiceParam updateServiceParamProto = IPCParam.UpdateServiceParam.newBuilder()
        .setAppData(ByteString.copyFrom(appData.getBytes()))
        .setAdvMode(builder.advMode)
        .setDiscType(builder.discType)
        .setCommType(builder.commType)
        .setUpdateStrategy(builder.updateStrategy)
        .setUpdateAppData(builder.updateAppData)
        .setUpdateType(builder.updateType)
        .setAdvModeScreenOff(builder.advModeScreenOff)
        .build();

    try {
      getService().updateService(getClientId(), builder.service
          .getServiceId(), updateServiceParamProto.toByteArray());
    } catch (RemoteException e) {
      Logger.exception(TAG, e.getMessage(), e);
      return -1;
    }

    return 0;
  }

  /**
   * Checks only that the serviceId is non-null and non-empty; a failure is reported to the service
   * as ADV_ERR_SERVICE_ID_EMPTY.
   */
  public final boolean validateService(IDMService service) {
    String serviceId = service.getServiceId();
    if (serviceId == null || serviceId.isEmpty()) {
      service.onAdvertisingResult(ResponseCode.AdvertisingCode.ADV_ERR_SERVICE_ID_EMPTY);
      return false;
    }
    return true;
  }

  /**
   * Used by handleAdvertisingResult so the service hears the result on the handler thread.
   */
  public final void postAdvertisingResult(IDMService service, ResponseCode.AdvertisingCode code) {
    handler.post(() -> service.onAdvertisingResult(code));
  }

  /**
   * 向特定客户端广播事件消息前不需要经过任何问询/确认。
   * <p> 调用方需要处理{@link EventException}; 事件广播数量可能为0，此时相当于没有任何操作。
   * </p>
   * <p> 发送事件的注意点：
   * <Li> 首先需要实现{@link IDMServer#eventCallback}，并保持调用最新事件回调
   * <Li> 事件结构{@link IDMService.ServiceEvent}
   * <Li> classType 自定义业务域标识, 不要填1-15
   * <Li> data 事件携带的业务数据
   * <Li> eid 事件需要一个在service内部唯一的事件标识，需要和remote
   * service中的事件识别对应，不唯一可能导致事件分发失败或出错
   * <Li> serviceId 事件需要对应的服务的唯一的serviceId才能收到, 定向不需要设置此项，
   * 会自动填充
   * </p>
   *
   * @param event the event to broadcast
   * @throws EventException 事件解析错误或者发送失败
   */
  public final <T> void broadcastEvent(final IDMService.ServiceEvent<T> event) throws EventException {
    Logger.verbose(TAG, "Id[" + getClientId() + "]: broadcastEvent:  event[" + event + "]");
    // class type values 1 - 15 are rejected
    if (event.getClassType() > 0 && event.getClassType() < 16) {
      Logger.error(TAG,
          "Id[" + getClientId() + "]: event.classType=[" + event.getClassType()
              + "], classType value < 16");
      throw new EventException(EventCode.EVENT_ERR_CLASSTYPE_INVALID);
    }

    // A broadcast proto carries an empty clientId and an empty requestId, so no reply is expected
    // or tracked.
    IDMEvent eventProto = buildEvent(event, null, false);

    // start to send event
    int code = EventCode.EVENT_ERR_REQUEST_SENDING_FAILED.getCode();
    // The code starts as a failure value, so a RemoteException ends in the EventException below
    // instead of passing as success.
    try {
      code = getService().notifyEvent(getClientId(), wrapEvent(eventProto).toByteArray());
    } catch (RemoteException e) {
      Logger.exception(TAG, e.getMessage(), e);
    }

    // Any remote code below EVENT_SUCCESS counts as a failed send; codes at or above it return
    // normally.
    if (code < EventCode.EVENT_SUCCESS.getCode()) {
      throw new EventException(EventCode.EVENT_ERR_REQUEST_SENDING_FAILED);
    }
  }

  /**
   * 根据传入参数构建{@link IDMServiceProto.IDMEvent}。
   *
   * @param event          the event details
   * @param targetClientId 指定定向发送的clientId，广播则此数据项应该为{@code null}
   * @return {@link IDMServiceProto.IDMEvent}
   */
  public final <T> IDMEvent buildEvent(final IDMService.ServiceEvent<T> event, String targetClientId,
      boolean isNeedReply) {
    // A requestId is drawn only for a targeted event that wants a reply. Target "c1" with
    // isNeedReply true gets a fresh id; a broadcast or a no-reply send gets "", and a null target
    // becomes "" as clientId.
    IDMEvent eventProto = IDMEvent.newBuilder()
        .setClientId(targetClientId == null ? "" : targetClientId)
        .setEid(event.getEid())
        .setRequestId(targetClientId != null && isNeedReply ? nextRequestId() : "")
        .setClassType(event.getClassType())
        .setServiceId(event.getServiceId())
        .setEvent(ByteString.copyFrom(event.getData()))
        .build();
    return eventProto;
  }

  /**
   * Wraps the event in the IPC message accepted by notifyEvent.
   */
  public final IPCParam.Event wrapEvent(IDMEvent eventProto) {
    return IPCParam.Event.newBuilder().setIdmEvent(eventProto).build();
  }

  /**
   * Same send as broadcastEvent, but returns the remote code instead of throwing; a
   * RemoteException yields EVENT_ERR_REQUEST_SENDING_FAILED.
   */
  public final int sendEvent(IDMEvent eventProto) {
    IPCParam.Event eventRequestProto = IPCParam.Event.newBuilder()
        .setIdmEvent(eventProto)
        .build();

    // 发送事件
    int code = EventCode.EVENT_ERR_REQUEST_SENDING_FAILED.getCode();
    try {
      code = getService().notifyEvent(getClientId(), eventRequestProto.toByteArray());
    } catch (RemoteException e) {
      Logger.exception(TAG, e.getMessage(), e);
    }
    return code;
  }

  /**
   * 提供accept一个已经存在的作为client的持久连接。
   * 这里称说的{@link IDMServer},是{@link IDMService}的容器；
   * 这个方法主要是提供方法在服务的连接状态回调 return
   * false的情况下，提供可靠的连接建立方法。Accept or reject a pending incoming service invitation
   *
   * @param serviceId the serviceId to which client try to connect to, it must be the same as the
   *                  serviceId registered
   * @param clientId  the service requested client Id
   */
  public void acceptConnection(@NonNull String serviceId, @NonNull String clientId) {
    // Uses connection level 0.
    this.acceptConnection(serviceId, clientId, 0);
  }

  /**
   * 用于接受对应serviceId/clientId的连接请求, 一般于特定业务逻辑，如：验证Client业务有效，则该连接逻辑有效，如过支付功能（支付功能激活）
   *
   * <p> 用于{@link IDMService} 来保证该连接能安全、可靠的走service业务逻辑, null is not allowed, otherwise
   * NullPointerException</p>
   *
   * @param serviceId the serviceId to which client try to connect to, it must be the same as the
   *                  serviceId registered
   * @param clientId  the service requested client Id
   */
  public void acceptConnection(@NonNull String serviceId, @NonNull String clientId, int connLevel) {
    // Answers a pending connection with CONN_STAT_CONNECTED through sendServiceStatusResponse,
    // which may replace that status if the ids are missing or the service is unknown.
    Objects.requireNonNull(serviceId, "serviceId is not allowed to be null here");
    Objects.requireNonNull(clientId, "clientId is not allowed to be null here");

    Logger.verbose(TAG, "Id[" + getClientId() + "]: acceptConnection: "
        + " serviceId[" + serviceId + "] clientId[" + clientId
        + "] connLevel[" + connLevel + "]");

    sendServiceStatusResponse(ConnectCode.CONN_STAT_CONNECTED.getCode(),
        clientId, serviceId, connLevel);
  }

  /**
   * Passes an invitation string for one service to the remote side; with a dead binder it returns
   * without any signal to the caller.
   */
  public void acceptInvitation(String serviceId, String inviteInfoStr) {
    Logger.verbose(TAG, "Id[" + getClientId() + "]: acceptInvitation: " + " serviceId[" + serviceId
        + "] inviteStr[" + inviteInfoStr + "]");
    if (!isBinderAlive()) {
      return;
    }

    try {
      IPCParam.AcceptInvitation acceptInvitation =
          IPCParam.AcceptInvitation.newBuilder()
          .setServiceId(serviceId)
          .setInviteStr(inviteInfoStr)
          .build();

      getService().acceptInvitation(getClientId(), acceptInvitation.toByteArray());
    } catch (RemoteException e) {
      Logger.exception(TAG, e.getMessage(), e);
    }
  }

  /**
   * Sends a connection reply for a client and service, first checking the request. Missing ids
   * change the status to CONN_STAT_ERR_ILLEGAL_PARAMETER, and an unregistered service to
   * CONN_STAT_ERR_SERVICE_NOT_FOUND, so the remote side receives the reason instead of the
   * requested status. For example, accepting for unregistered "s9" sends SERVICE_NOT_FOUND rather
   * than CONNECTED.
   */
  public final void sendServiceStatusResponse(int rspStat, String clientId, String serviceId, int connLevel) {
    Logger.debug(TAG, "sendServiceStatusResponse");
    if (clientId == null || clientId.isEmpty() || serviceId == null || serviceId.isEmpty()) {
      int localStat = ConnectCode.CONN_STAT_ERR_ILLEGAL_PARAMETER.getCode();
      Logger.debug(TAG,
          "clientId and serviceId are required. ClientId = " + clientId + " serviceId = "
              + serviceId);
      rspStat = localStat;
    } else {
      IDMService service = services.get(serviceId);
      if (service == null) {
        Logger.debug(TAG, "Service is not registered : ServiceId = " + serviceId);
        rspStat = ConnectCode.CONN_STAT_ERR_SERVICE_NOT_FOUND.getCode();
      }
    }

    IDMConnectServiceResponse.Builder builder = IDMConnectServiceResponse.newBuilder()
        .setStatus(rspStat)
        .setClientId(clientId)
        .setServiceId(serviceId)
        .setConnLevel(connLevel);

    // The response is built before this check; with a dead binder it is discarded and only logged.
    if (!isBinderAlive()) {
      Logger.error(TAG, "sendServiceStatusResponse, service unavailable");
      return;
    }

    try {
      IPCParam.ConnectServiceResponse ipcConnectServiceResponseProto =
          IPCParam.ConnectServiceResponse.newBuilder()
          .setIdmConnectServiceResponse(builder.build())
          .build();

      getService().sendConnectServiceResponse(getClientId(), ipcConnectServiceResponseProto.toByteArray());
    } catch (RemoteException e) {
      Logger.exception(TAG, e.getMessage(), e);
    }
  }

  /**
   * Sends an event to one client. It requires remote API 9 and rejects class types 1 to 15.
   * Without a reply, the event is sent, the send code is not checked, and null is returned. With a
   * reply, the returned future completes later in onNotifyEventResponse, or fails at once if the
   * send code is below EVENT_SUCCESS.
   */
  public final <T> ResultTask<T> sendEventRequest(final IDMService.ServiceEvent<T> event,
      String targetClientId, boolean isNeedReply) throws EventException {
    Logger.verbose(TAG, "Id[" + getClientId() + "]: eventRequest: "
        + " event[" + event + "] clientId[" + targetClientId
        + "] isNeedReply[" + isNeedReply + "]");
    if (getApiVersion() < 9) {
      throw new EventException(EventCode.EVENT_ERR_LOCAL_MC_VERSION_TOO_LOW);
    }
    // class type values 1 - 15 are rejected
    if (event.getClassType() > 0 && event.getClassType() < 16) {
      Logger.error(TAG, "Id[" + getClientId() + "]: event.classType=[" + event.getClassType() +
          "], classType value < 16");
      throw new EventException(EventCode.EVENT_ERR_CLASSTYPE_INVALID);
    }

    final IDMEvent eventProto = buildEvent(event, targetClientId, isNeedReply);

    // never need to check the response
    if (!isNeedReply) {
      Logger.debug(TAG, "eventRequest: this event request does not required a reply");

      sendEvent(eventProto);

      return null;
    }

    // register an event request
    String requestId = eventProto.getRequestId();
    // Registered before sending, so a response that arrives while sendEvent is still running can
    // already find its request.
    EventRequest<T> eventRequest = new EventRequest<>(eventProto, event);
    eventRequests.put(requestId, eventRequest);

    // start to send
    int code = sendEvent(eventProto);

    // fail to send, complete exception
    if (code < EventCode.EVENT_SUCCESS.getCode()) {
      // The future fails with the remote code itself, and the sweep removes this now-finished
      // request from the table.
      eventRequest.future.fail(new EventException(code));
      removeFinishedEvents();
    }

    return eventRequest.future;
  }

  /**
   * Drops every request whose future is done. Iterating a ConcurrentHashMap's entry set while
   * removing from it does not throw, so this can run while callbacks add entries.
   */
  public final void removeFinishedEvents() {
    Set<Entry<String, EventRequest<?>>> entries = eventRequests.entrySet();
    for (Entry<String, EventRequest<?>> entry : entries) {
      if (entry.getValue().future.isDone()) {
        eventRequests.remove(entry.getKey());
      }
    }
  }

  /**
   * The event parses its own reply bytes; if parsing throws RmiException, the future is left for
   * the caller to fail.
   */
  public final <T> void deliverEventResult(EventRequest<T> eventRequest, byte[] data)
      throws RmiException {
    eventRequest.future.complete(eventRequest.event.parseResponse(data));
  }

  /**
   * unregister IDMServer from the remote service and clear registered services and event requests
   */
  @Override
  public void releaseResources() {
    Logger.debug(TAG, "Id[" + getClientId() + "]: doDestroy");
    if (isBinderAlive()) {
      try {
        getService().unregisterIDM(getClientId());
      } catch (RemoteException e) {
        Logger.exception(TAG, e.getMessage(), e);
      }
    }

    services.clear();
    eventRequests.clear();

    super.releaseResources();
  }

  /**
   * 该API用于服务端向miconnect server注册IDMServer类型，注册后的服务端可以收发事件以及connectionListener回调
   */
  public int registerIDM() {

    // Hands serviceProcCallback, the object the callbacks above are defined on, to the remote
    // service together with a fixed SDK version. Returns the remote result, or -1 when the binder
    // is dead or the call throws.
    Logger.debug(TAG, "Id[" + getClientId() + "]: registerIDM");
    if (!isBinderAlive()) {
      return -1;
    }

    IPCParam.RegisterIDMServer registerIDMServerProto = IPCParam.RegisterIDMServer.newBuilder()
        .setSdkVersion(2014107)
        .build();

    int result = -1;
    try {
      result = getService().registerIDMServer(getClientId(), registerIDMServerProto.toByteArray(),
          serviceProcCallback);
    } catch (RemoteException e) {
      Logger.exception(TAG, e.getMessage(), e);
    }

    return result;
  }

  /**
   * 封禁客户端，拒绝对方连接
   *
   * @param serviceId the serviceId to which client try to connect to, it must be the same as the
   *                  serviceId registered
   * @param clientId  the service requested client Id
   */
  public void rejectConnection(@NonNull String serviceId, @NonNull String clientId) {
    // Uses connection level 0.
    rejectConnection(serviceId, clientId, 0);
  }

  public void rejectConnection(@NonNull String serviceId, @NonNull String clientId, int connLevel) {
    // Answers a pending connection with CONN_STAT_LOCAL_REJECTED, through the same checked path as
    // acceptConnection.
    Objects.requireNonNull(serviceId, "serviceId is not allowed to be null here");
    Objects.requireNonNull(clientId, "clientId is not allowed to be null here");

    Logger.verbose(TAG, "Id[" + getClientId() + "]: rejectConnection: "
        + " serviceId[" + serviceId + "] clientId[" + clientId
        + "] connLevel[" + connLevel + "]");

    sendServiceStatusResponse(ConnectCode.CONN_STAT_LOCAL_REJECTED.getCode(),
        clientId, serviceId, connLevel);
  }

  /**
   * Returns null for a null ConnParam; both callers treat that as a failure and return -1.
   */
  public final IPCParam.SetConnParam buildConnParam(ConnParam connParam) {
    if (connParam == null) {
      return null;
    }

    IPCParam.SetConnParam connParamProto = IPCParam.SetConnParam.newBuilder()
        .setConnParam(connParam.toProto()).build();
    return connParamProto;
  }

  /**
   * Asks the remote service to set up a connection and reports progress to listener through a new
   * ConnectionCallbackStub made for each call. Returns the remote result, or -1 for a dead binder,
   * a null connParam or a RemoteException.
   */
  public int createConnection(ConnParam connParam, ConnectionListener listener) {
    Logger.info(TAG,"createConnection");
    if (!isBinderAlive()) {
      Logger.info(TAG, "!serviceAvailable");
      return -1;
    }

    try {
      ConnectionCallbackStub callbackStub = new ConnectionCallbackStub(listener);

      IPCParam.SetConnParam connParamProto = buildConnParam(connParam);
      if (connParamProto == null) {
        return -1;
      }

      return getService().createConnection(getClientId(), connParamProto.toByteArray(),
          callbackStub);
    } catch (RemoteException e) {
      Logger.exception(TAG, "createConnection failed", e);
    }
    Logger.info(TAG, "!serviceAvailable");
    return -1;
  }

  /**
   * Turns a QR code string into a ConnParam; a string that yields null returns -1 before any
   * remote call.
   */
  public int createConnectionByQrCode(String qrcStr, ConnectionListener listener) {
    Logger.info(TAG,"createWifiConfigConnectionByQRCode");

    ConnParam connParam = ConnParam.fromQrCode(qrcStr);
    if (connParam == null) {
      Logger.info(TAG,"connParam == null");
      return -1;
    }

    return createConnection(connParam, listener);
  }

  /**
   * Tears down a connection described by connParam. Returns the remote result, or -1 for a dead
   * binder, a null connParam or a RemoteException.
   */
  public int destroyConnection(ConnParam connParam) {
    Logger.info(TAG,"destroyConnection");

    if (!isBinderAlive()) {
      Logger.info(TAG, "!serviceAvailable");
      return -1;
    }

    try {
      IPCParam.SetConnParam connParamProto = buildConnParam(connParam);
      if (connParamProto == null) {
        return -1;
      }
      return getService()
          .destroyConnection(getClientId(), connParamProto.toByteArray());
    } catch (RemoteException e) {
      Logger.exception(TAG, "destroyConnection failed", e);
    }
    Logger.info(TAG, "!serviceAvailable");
    return -1;
  }

  /**
   * disconnect client which has been connected
   *
   * @param serviceId the serviceId which client connected to
   * @param clientId  the client id need to be disconnected
   */
  public void disconnectClient(@NonNull String serviceId, @NonNull String clientId) {
    // Uses connection level 0.
    this.disconnectClient(serviceId, clientId, 0);
  }

  public void disconnectClient(@NonNull String serviceId, @NonNull String clientId, int connLevel) {
    // Ends a client's connection by sending CONN_STAT_DISCONNECT through the same reply path as
    // accept and reject.
    Objects.requireNonNull(serviceId, "serviceId is not allowed to be null here");
    Objects.requireNonNull(clientId, "clientId is not allowed to be null here");

    Logger.verbose(TAG, "Id[" + getClientId() + "]: disconnectClient: "
        + " serviceId[" + serviceId + "] clientId[" + clientId
        + "] connLevel[" + connLevel + "]");

    sendServiceStatusResponse(ConnectCode.CONN_STAT_DISCONNECT.getCode(),
        clientId, serviceId, connLevel);
  }

  /**
   * set privacy status
   * for this iDM server
   */
  @Override
  public void setPrivacyResult(boolean nfcGranted) {
    super.setPrivacyResult(nfcGranted);
  }

  @Override
  public byte[] getBytes() {
    return super.getBytes();
  }

  /**
   * Binder callback for one createConnection call that forwards to its listener. Parameters that
   * do not parse into a ConnParam are dropped, and a null listener is tolerated.
   */
  public static class ConnectionCallbackStub extends IConnectionCallback.Stub {
    public final ConnectionListener listener;
    public ConnectionCallbackStub(ConnectionListener listener) {
      this.listener = listener;
    }

    @Override
    public void onEndpointFound(byte[] params) throws RemoteException {
      ConnParam connParam = ConnParam.fromBytes(params);
      Endpoint endpoint = connParam == null ? null : connParam.getEndpoint();
      // Both a parsed ConnParam and an endpoint inside it are required before the listener is
      // told.
      if (connParam != null && endpoint != null && listener != null) {
        listener.onEndpointFound(connParam, endpoint);
      }
    }

    @Override
    public void onStatusChanged(byte[] params) throws RemoteException {
      ConnParam connParam = ConnParam.fromBytes(params);
      if (connParam != null) {
        int stat = connParam.getStatus();
        String msg = connParam.getMessage();
        if (listener != null) {
          listener.onStatusChanged(connParam, stat, msg);
        }
      }
    }

    @Override
    public void onReady() throws RemoteException {
      if (listener != null) {
        listener.onReady();
      }
    }
  }

  /**
   * Requests out-of-band info for a service and always returns a future. A dead binder or remote
   * API below 11 yields an already failed future. Otherwise the request id becomes the seq, and
   * the future waits in oobCalls until onOobInfoCreatedResult completes it or the five-second
   * expiry fails it.
   */
  public ResultTask<String> createOutOfBandInfo(IDMService service) {
    Objects.requireNonNull(service, "service == null");

    ResultTask<String> future = new ResultTask<>();

    if (!isBinderAlive()) {
      future.fail(new IDMException(-1, "MiConnect not init yet"));
      return future;
    }

    if (getApiVersion() < 11) {
      future.fail(new OobException(-1,
          "MiConnect Version too low to support out of band info: serviceApi="
              + getApiVersion()));
      return future;
    }

    String nextRequestId = nextRequestId();

    TransHead head = TransHead.newBuilder()
        .setSeq(nextRequestId)
        .build();

    IPCParam.CreateOutOfBoundInfo payload = IPCParam.CreateOutOfBoundInfo.newBuilder()
        .setHead(head)
        .setServiceId(service.getServiceId())
        .build();

    final byte[] bytes = payload.toByteArray();

    try {
      // Stored before the remote call so the reply cannot arrive ahead of its entry. After a
      // RemoteException the entry stays and ends by timeout.
      oobCalls.put(nextRequestId, future);
      getService().createOutOfBandInfo(getClientId(), bytes);
    } catch (RemoteException e) {
      Logger.exception(TAG, e.getMessage(), e);
    }
    return future;
  }

  /**
   * Sends a byte block to a connected client in fragments and returns a future for the whole
   * block. Bad arguments, a dead binder, remote API below 14, memory usage above 100000000 or no
   * recorded connection give an already failed future. Blocks are queued in sendBlocks: new ones
   * go to the head and the tail is sent, so blocks go out in call order.
   */
  public ResultTask<byte[]> sendBlock(@NonNull IDMService fromService,
      @NonNull String targetClientId, @NonNull byte[] data) {
    if (fromService == null || targetClientId == null || data == null) {
      return ResultTask
          .failed(SendBlockCode.SEND_BLOCK_ERR_PARAM_ILLEGAL.createException());
    }

    if (!isBinderAlive()) {
      return ResultTask.failed(MiConnectCode.MI_CONNECT_DISCONNECTED.createException());
    }
    if (getApiVersion() < 14) {
      return ResultTask.failed(MiConnectCode.MI_CONNECT_ERR_VERSION_TOO_LOW.createException());
    }

    if (memoryUsage.get() > 100000000) {
      return ResultTask.failed(
          SendBlockCode.SEND_BLOCK_ERR_MEM_EXCEED.createException());
    }

    final String serviceId = fromService.getServiceId();

    // The connection exists only after a CONN_STAT_CONNECTED status reached
    // handleConnectServiceStatus and before a disconnect removed it.
    ConnectionInfo connection = getConnection(targetClientId, serviceId);

    if (connection == null) {
      return ResultTask.failed(ConnectCode.CONN_STAT_DISCONNECT.createException());
    }

    ResultTask<byte[]> future = new ResultTask<>();
    BlockSendTask sendTask = new BlockSendTask(data, connection,
        (task, bytes, taskId, blockFragment) -> sendBlockFragment(targetClientId, serviceId, task, bytes, taskId, blockFragment));

    // Captured on the calling thread so the caller's future is completed on that thread's looper.
    final Looper looper = Looper.myLooper();
    sendTask.addCallback(new ResultTask.Callback<byte[]>() {
      @Override
      public void onFailure(ResultTask<byte[]> task, Throwable cause) {
        // The finished block is taken off the tail. If the tail is not this task, the callback
        // stops without completing the future or starting the next block.
        BlockSendTask blockTask = sendBlocks.pollLast();
        if (blockTask != null && blockTask.getId() != sendTask.getId()) {
          Logger.error(TAG, "fatal idm internal error: block in deque not match current finished " +
              "block; in deque=" + blockTask.getId()
              + " current block=" + sendTask.getId());
          return;
        }

        postOrRun(looper, () -> future.fail(cause));

        // Starts the next queued block now that the tail is free.
        postLastBlock();
      }

      @Override
      public void onSuccess(ResultTask<byte[]> task, byte[] response) {
        BlockSendTask blockTask = sendBlocks.pollLast();
        if (blockTask != null && blockTask.getId() != sendTask.getId()) {
          Logger.error(TAG, "fatal idm internal error: block in deque not match current finished " +
              "block; in deque=" + blockTask.getId()
              + " current block=" + sendTask.getId());
          return;
        }

        postOrRun(looper, () -> future.complete(response));

        postLastBlock();
      }
    });

    // With blocks A then B queued, the deque is [B, A]; A at the tail goes first, and once A is
    // polled B becomes the tail.
    sendBlocks.addFirst(sendTask);

    postLastBlock();
    return future;
  }

  /**
   * Key for received blocks in connectionBlocks, for example "c1:7".
   */
  public final String blockKey(final String targetClientId, int blockId) {
    return targetClientId + ":" + blockId;
  }

  /**
   * Sends one fragment under a fresh ack, recording which block and fragment task that ack belongs
   * to so onBlockSendResult can route the result. A RemoteException fails only this fragment's
   * taskId. It returns VoidResult.INSTANCE in every case.
   */
  private VoidResult sendBlockFragment(String targetClientId, String serviceId, BlockSendTask task,
      final byte[] bytes, String taskId, BlockFragment blockFragment) {
    String ack = nextRequestId();

    clientServiceInfo.put(ack, new Pair<>(String.valueOf(task.getId()), taskId));

    final SendBlock sendBlock = SendBlock.newBuilder()
        .setHead(TransHead.newBuilder().setSeq(ack))
        .setClientId(targetClientId)
        .setServiceId(serviceId)
        .setBlockFragment(blockFragment)
        .build();

    try {
      getService().sendBlock(getClientId(), sendBlock.toByteArray(), bytes);
    } catch (RemoteException e) {
      task.fail(taskId,
          MiConnectCode.MI_CONNECT_ERR_REMOTE_EXCEPTION.createException());
    }
    return VoidResult.INSTANCE;
  }

  /**
   * Callbacks fed by ConnectionCallbackStub for one connection attempt; onEndpointFound receives
   * an Endpoint typed as Object.
   */
  public interface ConnectionListener {
    void onReady();
    void onStatusChanged(ConnParam connParam, int statCode, String message);
    void onEndpointFound(ConnParam connParam, Object endpoint);
  }
}
