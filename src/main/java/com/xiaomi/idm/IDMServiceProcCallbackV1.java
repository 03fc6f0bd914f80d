/*
 * Receives v1 service-side callbacks from the connection service as byte arrays. It forwards only
 * requests, to an IdmNativeServerWrapper built around the server wrapper's ManagerCallback, and
 * every other callback is empty. NativeServerWrapper creates it only for native version 1 and
 * passes it to startAdvertisingIDM.
 */
package com.xiaomi.idm;

import android.os.RemoteException;

import com.xiaomi.mi_connect_service.IIDMServiceProcCallback;

import app.ble3.Logger2;

public final class IDMServiceProcCallbackV1 extends IIDMServiceProcCallback.Stub {

    private static final String TAG = "IDMNativeWraper-Server";

    public final IDMNativeWrapper.NativeServerWrapper wrapper;
    /**
     * Built from wrapper.serviceCallback. That value is already non-null here, because
     * NativeServerWrapper assigns it and reads its client id before constructing this object.
     */
    public final IdmNativeServerWrapper handler;

    public IDMServiceProcCallbackV1(IDMNativeWrapper.NativeServerWrapper wrapper) {
        this.wrapper = wrapper;

        // Registers this object under the IIDMServiceProcCallback descriptor, so an in-process
        // lookup returns it directly.
        attachInterface(this, "com.xiaomi.mi_connect_service.IIDMServiceProcCallback");
        handler = new IdmNativeServerWrapper(this.wrapper.serviceCallback);
    }

    @Override
    public void onRequest(byte[] bytes) {
        Logger2.d(TAG, "Id[" + this.wrapper.clientId + "]: v1 onRequest");
        // Raw request bytes pass through unparsed; decoding is left to the handler.
        handler.onRequest(bytes);
    }

    @Override
    public void onNotifyEventResponse(byte[] bytes) {

    }

    @Override
    public void onAdvertisingResult(byte[] bytes) {

    }

    @Override
    public void onSubscribeEventStatus(byte[] bytes) {

    }

    @Override
    public void onServiceChanged(byte[] data) {

    }

    @Override
    public void onSetEventCallback(byte[] bytes) {

    }

    @Override
    public void onConnectServiceStatus(byte[] bytes) {

    }

    @Override
    public void onOobInfoCreatedResult(byte[] data) throws RemoteException {

    }

    @Override
    public void onRpcChannelConnected(byte[] data) throws RemoteException {

    }

    @Override
    public void onRpcChannelDisconnected(byte[] data) throws RemoteException {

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
