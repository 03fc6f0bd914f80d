package com.xiaomi.mi_connect_service;

/** Events of an IDM server process, each a serialized IPCParam message. */
interface IIDMServiceProcCallback {
    void onRequest(in byte[] bytes);
    void onNotifyEventResponse(in byte[] bytes);
    void onAdvertisingResult(in byte[] bytes);
    void onSubscribeEventStatus(in byte[] bytes);
    void onServiceChanged(in byte[] data);
    void onSetEventCallback(in byte[] bytes);
    void onConnectServiceStatus(in byte[] bytes);
    void onOobInfoCreatedResult(in byte[] data);
    void onRpcChannelConnected(in byte[] data);
    void onRpcChannelDisconnected(in byte[] data);
    void onBlockReceived(in byte[] bytes, in byte[] bytes1);
    void onBlockSendResult(in byte[] bytes);
    void onConfigurationReceived(in byte[] data);
}
