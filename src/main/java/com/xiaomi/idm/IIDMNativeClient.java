package com.xiaomi.idm;

import androidx.annotation.Keep;

/**
 * IIDMNativeClient 接口定义了与IDM系统进行交互的客户端回调方法。
 * 该接口为客户端提供了与设备发现、数据传输、连接状态更新等相关的回调函数。
 */
@Keep
public interface IIDMNativeClient {
    /**
     * 获取客户端的唯一 ID。
     *
     * @return 客户端 ID
     */
    String getClientId();

    /**
     * 获取客户端的身份信息。
     *
     * @return 客户端身份信息
     */
    String getIdentity();

    /**
     * 当账户发生变化时调用。
     *
     * @param account 账户信息的字节数组
     */
    void onAccountChanged(byte[] account);

    /**
     * 当客户端接收到数据块时调用。
     *
     * @param block 接收到的数据块
     */
    void onBlockReceived(byte[] block);

    /**
     * 当数据块发送完成时调用。
     *
     * @param topic  数据主题
     * @param id     数据块 ID
     * @param result 发送结果
     */
    void onBlockSendResult(String topic, int id, int result);

    /**
     * 当发现结果通知到达时调用。
     *
     * @param result 发现结果
     */
    void onDiscoveryResult(int result);

    /**
     * 当事件发生时调用。
     *
     * @param event 事件相关的字节数组
     */
    void onEvent(byte[] event);

    /**
     * 当邀请被接受时调用。
     *
     * @param invitation 邀请相关的字节数组
     */
    void onInvitationAccepted(byte[] invitation);

    /**
     * 当发出连接邀请时调用。
     *
     * @param timeout      邀请超时时间
     * @param connectModel 连接模式
     */
    void onInviteConnection(int timeout, String connectModel);

    /**
     * 当收到响应时调用。
     *
     * @param response 响应相关的字节数组
     */
    void onResponse(byte[] response);

    /**
     * 当 RPC 通道连接建立时调用。
     *
     * @param channelId       通道 ID
     * @param protocolVersion 协议版本
     * @param connectState    连接状态
     */
    void onRpcChannelConnected(String channelId, int protocolVersion, int connectState);

    /**
     * 当 RPC 通道断开连接时调用。
     *
     * @param channelId       通道 ID
     * @param protocolVersion 协议版本
     * @param connectState    连接状态
     */
    void onRpcChannelDisconnected(String channelId, int protocolVersion, int connectState);

    /**
     * 当 RPC 通道更新时调用。
     *
     * @param oldChannelId 更新前的通道 ID
     * @param newChannelId 更新后的通道 ID
     */
    void onRpcChannelUpdated(String oldChannelId, int newChannelId);

    /**
     * 当服务连接状态变化时调用。
     *
     * @param state 服务连接状态
     */
    void onServiceConnectStatus(byte[] state);

    /**
     * 当发现新的服务时调用。
     *
     * @param service 服务信息
     */
    void onServiceFound(byte[] service);

    /**
     * 当服务丢失时调用。
     *
     * @param serviceId 服务 ID
     */
    void onServiceLost(String serviceId);

    /**
     * 当订阅事件的结果返回时调用。
     *
     * @param result 订阅事件结果
     */
    void onSubscribeEventResult(byte[] result);
}
