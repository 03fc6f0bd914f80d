package com.xiaomi.mi_connect_service;

/** Events of an IDM client process, each a serialized IPCParam message. */
interface IIDMClientCallback {
    void onResponse(in byte[] bytes);
    void onEvent(in byte[] bytes);
    void onServiceFound(in byte[] bytes);
    void onServiceLost(in byte[] bytes);
    void onInvitationAccepted(in byte[] bytes);
    void onInviteConnection(in byte[] bytes);
    void onDiscoveryResult(in byte[] bytes);
    void onServiceConnectStatus(in byte[] data);
    void onRpcChannelConnected(in byte[] data);
    void onRpcChannelDisconnected(in byte[] data);
    void onAccountChanged(in byte[] data);
    void onSubscribeEventResult(in byte[] bytes);
    void onBlockReceived(in byte[] bytes, in byte[] bytes1);
    void onBlockSendResult(in byte[] bytes);
    void onConfigurationReceived(in byte[] data);
}
