/*
 * Receives v1 client callbacks from the connection service as serialized byte arrays. It forwards
 * responses, found services and lost services to an IDMClientWrapper built around the wrapper's
 * client; the other callbacks do nothing. NativeClientWrapper creates it only after choosing
 * native version 1, and each forwarded call is logged with the client id.
 */
package com.xiaomi.idm;

import android.os.RemoteException;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.mi_connect_service.IIDMClientCallback;

import app.ble3.Logger2;

public final class IDMClientCallbackV1 extends IIDMClientCallback.Stub {

    private static final String TAG = "IDMNativeWraper-Client";

    /**
     * Built once in the constructor from wrapper.client; every forwarded callback goes through it.
     */
    public final IDMClientWrapper handler;
    public final IDMNativeWrapper.NativeClientWrapper wrapper;

    public IDMClientCallbackV1(IDMNativeWrapper.NativeClientWrapper wrapper) {
        this.wrapper = wrapper;

        // Registers this object under the IIDMClientCallback descriptor, so queryLocalInterface in
        // this process returns it directly instead of a proxy.
        attachInterface(this, "com.xiaomi.mi_connect_service.IIDMClientCallback");

        // wrapper.client is already set here, because NativeClientWrapper assigns client before it
        // constructs this callback.
        handler = new IDMClientWrapper(wrapper.client);
    }

    @Override
    public void onResponse(byte[] bytes) {
        Logger2.d(TAG, "Id[" + this.wrapper.clientId + "]: v1 onResponse");
        handler.onResponse(bytes);
    }

    @Override
    public void onEvent(byte[] bytes) {

    }

    @Override
    public void onServiceFound(byte[] bytes) {
        Logger2.d(TAG, "Id[" + this.wrapper.clientId + "]: v1 onServiceFound");
        handler.onServiceFound(bytes);
    }

    @Override
    public void onServiceLost(byte[] bytes) {
        Logger2.d(TAG, "Id[" + this.wrapper.clientId + "]: v1 onServiceLost");
        // service stays null when the bytes are not a valid IDMService, so a parse failure is
        // logged twice and the method returns without calling the handler.
        IDMServiceProto.IDMService service = null;
        try {
            service = IDMServiceProto.IDMService.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            Logger2.e(TAG, e.getMessage(), e);
        }
        if (service == null) {
            Logger2.w(TAG, "Id[" + this.wrapper.clientId + "]: v1 onServiceLost: serviceProto parse failed");
            return;
        }
        // Unlike onServiceFound, which forwards the raw bytes, this forwards only the parsed
        // service id.
        if (wrapper.client != null) {
            handler.onServiceLost(service.getServiceId());
        }
    }

    @Override
    public void onInvitationAccepted(byte[] bytes) {

    }

    @Override
    public void onInviteConnection(byte[] bytes) {

    }

    @Override
    public void onDiscoveryResult(byte[] bytes) {

    }

    @Override
    public void onServiceConnectStatus(byte[] data) {

    }

    @Override
    public void onRpcChannelConnected(byte[] data) throws RemoteException {

    }

    @Override
    public void onRpcChannelDisconnected(byte[] data) throws RemoteException {

    }

    @Override
    public void onAccountChanged(byte[] data) {

    }

    @Override
    public void onSubscribeEventResult(byte[] bytes) {

    }

    @Override
    public void onBlockReceived(byte[] bytes, byte[] bytes1) throws RemoteException {

    }

    @Override
    public void onBlockSendResult(byte[] bytes) throws RemoteException {

    }

    @Override
    public void onConfigurationReceived(byte[] data) throws RemoteException {

    }
}
