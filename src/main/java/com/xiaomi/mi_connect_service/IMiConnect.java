package com.xiaomi.mi_connect_service;

import android.os.IInterface;
import android.os.RemoteException;

/** The calls of binder "com.xiaomi.mi_connect_service.IMiConnect", dispatched by MiConnectStub. */
public interface IMiConnect extends IInterface {
    void setServiceCallback(int appId, int msgId, ServiceCallback callback) throws RemoteException;

    void startAdvertising(int appId, byte[] payload, int discoverableFlag, byte[] extra, int appCommType) throws RemoteException;

    void stopAdvertising(int appId) throws RemoteException;

    void startDiscovery(byte[] payload, int appId, int discoverableFlag, int appCommType, int extra) throws RemoteException;

    void startDiscoveryV2(int appId, byte[] payload, int discoverableFlag, int appCommType, int extra, int[] offerIds) throws RemoteException;

    void stopDiscovery(int appId) throws RemoteException;

    int getServiceApiVersion() throws RemoteException;

    void requestConnection(int appId, int endPointId, byte[] payload) throws RemoteException;

    void acceptConnection(int appId, int msgId, int infoId, boolean agreed) throws RemoteException;

    void rejectConnection(int appId, int endPointId, int flags) throws RemoteException;

    void disconnectFromEndPoint(int appId, int endPointId, int flags) throws RemoteException;

    void sendPayload(int appId, int endPointId, int flags, byte[] payload) throws RemoteException;

    void destroyConnectionByAppId(int appId, int connectionId) throws RemoteException;

    void setIpcDataCallback(int appId, String processName, IIPCDataCallback callback) throws RemoteException;

    int publish(int appId, String serviceName, String serviceType, byte[] payload) throws RemoteException;

    int subscribe() throws RemoteException;

    int createConnection(String clientId, byte[] param, ConnectionCallback callback) throws RemoteException;

    int destroyConnection(String clientId, byte[] param) throws RemoteException;

    String registerClient(String clientId, byte[] payload, IIDMClientCallback callback) throws RemoteException;

    byte[] processRequest(String clientId, byte[] payload) throws RemoteException;

    int processResponse(String clientId, byte[] payload) throws RemoteException;

    int startClientDiscovery(String clientId, byte[] payload) throws RemoteException;

    int stopClientDiscovery(String clientId) throws RemoteException;

    int setEventCallback(String clientId, byte[] payload) throws RemoteException;

    int connectService(String clientId, byte[] payload) throws RemoteException;

    int connectServiceStatusResponse(String clientId, byte[] payload) throws RemoteException;

    int registerServerProc(String clientId, byte[] payload, IIDMServiceProcCallback callback) throws RemoteException;

    int unregisterServerProc(String clientId) throws RemoteException;

    String registerService(String clientId, byte[] payload) throws RemoteException;

    int unregisterService(String clientId, byte[] payload) throws RemoteException;

    int notifyEvent(String clientId, byte[] payload) throws RemoteException;

    byte[] getDeviceInfo() throws RemoteException;

    void startDiscoveryWithCallback(int appId, DeviceScannerCallback callback, String macAddress) throws RemoteException;

    void setSoundboxCallback(SoundBoxWhiteNameCallback callback) throws RemoteException;

    long startSoftAp(String ssid, String password, int channel, boolean autoJoin, ApStateCallback callback) throws RemoteException;

    void stopSoftAp(long apId) throws RemoteException;
}
