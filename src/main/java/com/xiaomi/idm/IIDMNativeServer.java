package com.xiaomi.idm;

import androidx.annotation.Keep;

/**
 * IIDMNativeServer 接口定义了 IDM 服务器的回调方法。
 * 通过该接口，应用可以与设备管理服务器进行交互，处理设备发现、连接管理、数据传输等操作。
 */
@Keep
public interface IIDMNativeServer {

    /**
     * 获取服务器的唯一客户端 ID。
     *
     * @return 服务器的客户端 ID。
     */
    String getClientId();

    /**
     * 当账户状态变化时被调用。
     *
     * @param accountChangeInfo 账户变化的详细信息。
     */
    void onAccountChanged(byte[] accountChangeInfo);

    /**
     * 当广播结果完成时被调用。
     *
     * @param result 广播结果数据。
     */
    void onAdvertisingResult(byte[] result);

    /**
     * 当接收到数据块时被调用。
     *
     * @param block 接收到的数据块内容。
     */
    void onBlockReceived(byte[] block);

    /**
     * 当数据块发送完成时被调用。
     *
     * @param sourceId  数据源 ID。
     * @param targetId  目标 ID。
     * @param blockId   数据块的唯一标识。
     * @param result    发送结果。
     */
    void onBlockSendResult(String sourceId, String targetId, int blockId, int result);

    /**
     * 当连接服务状态发生变化时被调用。
     *
     * @param statusInfo 服务连接状态的详细信息。
     */
    void onConnectServiceStatus(byte[] statusInfo);

    /**
     * 当事件响应通知返回时被调用。
     *
     * @param responseInfo 事件响应的详细信息。
     */
    void onNotifyEventResponse(byte[] responseInfo);

    /**
     * 当带外信息创建结果返回时被调用。
     *
     * @param result 带外信息创建的结果数据。
     */
    void onOobInfoCreatedResult(byte[] result);

    /**
     * 当接收到请求时被调用。
     *
     * @param requestInfo 接收到的请求详细信息。
     */
    void onRequest(byte[] requestInfo);

    /**
     * 当客户端与服务器的 RPC 通道连接建立时被调用。
     *
     * @param serviceId          服务 ID。
     * @param clientId           客户端 ID。
     * @param connectionPriority 连接优先级。
     * @param connectionStatus   连接状态。
     */
    void onRpcChannelConnected(String serviceId, String clientId, int connectionPriority, int connectionStatus);

    /**
     * 当客户端与服务器的 RPC 通道断开连接时被调用。
     *
     * @param serviceId          服务 ID。
     * @param clientId           客户端 ID。
     * @param connectionPriority 连接优先级。
     * @param disconnectionStatus 断开连接状态。
     */
    void onRpcChannelDisconnected(String serviceId, String clientId, int connectionPriority, int disconnectionStatus);

    /**
     * 当 RPC 通道更新时被调用。
     *
     * @param serviceId        服务 ID。
     * @param clientId         客户端 ID。
     * @param updateStatus     更新状态。
     */
    void onRpcChannelUpdated(String serviceId, String clientId, int updateStatus);

    /**
     * 当设置事件回调通知返回时被调用。
     *
     * @param eventCallbackInfo 设置事件回调的详细信息。
     */
    void onSetEventCallback(byte[] eventCallbackInfo);

    /**
     * 当订阅事件的状态返回时被调用。
     *
     * @param eventStatusInfo 订阅事件的状态详细信息。
     */
    void onSubscribeEventStatus(byte[] eventStatusInfo);
}
