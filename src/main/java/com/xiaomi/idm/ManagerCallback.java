package com.xiaomi.idm;

import com.xiaomi.idm.api.proto.IDMServiceProto.IDMAdvertisingResult;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMBlock;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMConnectServiceRequest;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMEvent;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMEventResponse;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMRequest;
import com.xiaomi.idm.api.proto.IDMServiceProto.OnAccountChangeResult;
import com.xiaomi.idm.jni.proto.JniDataProto.OnOobInfoCreatedResult;

import org.jetbrains.annotations.NotNull;

/** 框架底层回调接口 */
public interface ManagerCallback {

    /** 返回客户端唯一标识 */
    @NotNull String getClientId();

    /** rpc请求 */
    void onRequest(@NotNull IDMRequest request);
    /** 返回订阅事件回调处理结果 */
    void onNotifyEventResponse(@NotNull IDMEventResponse response);
    /** 通知服务广播结果 */
    void onAdvertisingResult(@NotNull IDMAdvertisingResult request);
    /** 通知事件订阅状态 */
    void onSubscribeEventStatus(@NotNull IDMEvent request);
    /** 通知服务连接状态 */
    void onConnectServiceStatus(@NotNull IDMConnectServiceRequest request);
    /** oob信息创建结果 */
    void onOobInfoCreated(@NotNull OnOobInfoCreatedResult request);
    /** 设置事件回调 */
    void onSetEventCallback(@NotNull IDMEvent request);
    /** 返回账号、服务实时变化 */
    void onAccountChanged(@NotNull OnAccountChangeResult request);

    /** 底层通道接收到block数据通知应用 */
    void onBlockReceived(@NotNull final IDMBlock request);
    /** 发送后block结果回调 */
    void onBlockSendResult(@NotNull final String clientId, @NotNull final String queue, final int expectedId, final int code);

    /** RPC 链路连接回调 */
    void onRpcChannelConnected(@NotNull final String clientId, @NotNull final String serviceId, final int channelId, final int conn);
    /** RPC 链路断连回调 */
    void onRpcChannelDisconnected(@NotNull final String clientId, @NotNull final String serviceId, final int channelId, final int conn);
    /** 业务链路状态变化 */
    void onRpcChannelUpdated(@NotNull final String clientId, @NotNull final String serviceId, final int channelId);
}
