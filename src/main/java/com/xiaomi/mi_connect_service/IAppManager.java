/*
 * Declares the connection-service operations an app manager exposes. These cover discovery,
 * advertising, publishing, connection setup and teardown, payload and RMI messaging, OOB info
 * exchange, and callback registration. Every method except getServiceApiVersion takes clientId as
 * its first argument, which scopes the call to one registered client. Callers pass commType and
 * discType as plain ints, and this interface does not check them.
 */
package com.xiaomi.mi_connect_service;

public interface IAppManager {
    void acceptConnection(int clientId, int endPointId, int commType, boolean accept, int flag);

    int acceptInvitation(int clientId, String invitation);

    int abortInvitation(int clientId);

    void createOobInfo(int clientId, int type, int flag);

    void destroy(int clientId, int discType);

    void disconnectFromEndPoint(int clientId, int endPointId, int commType);

    /**
     * An overload that adds a reason code. The three-argument form above has no reason parameter.
     */
    void disconnectFromEndPoint(int clientId, int endPointId, int commType, int reason);

    void discover(int clientId, String serviceName, int discType);

    int getServiceApiVersion();

    int inviteConnection(int clientId);

    int publish(int clientId, String serviceName, String serviceInfo, byte[] data);

    void receiveOobInfo(int clientId, int type, String oobInfo);

    void rejectConnection(int clientId, int endPointId, int commType, int reason);

    /**
     * The full form of the call, with discovery type, connection level, timeout, flags and an
     * array of types. The overload below takes only the endpoint and the data.
     */
    void requestConnection(int clientId, int endPointId, int commType, int discType, int connLevel, int timeout, byte[] data, int flag, int[] types);

    void requestConnection(int clientId, int endPointId, byte[] data);

    void sendPayload(int clientId, int endPointId, int payloadType, byte[] payload);

    int sendRmiMessage(int clientId, int endPointId, int commType, int messageType, byte[] message);

    int setIPCDataCallback(int clientId, String name, IIPCDataCallback callback);

    void startAdvertising(int clientId, byte[] advData, int discType, int commType, byte[] extraData, int flag);

    void startDiscovery(int clientId, byte[] filter, int discType, int commType, int flag, int timeout);

    /**
     * Has the same leading parameters as startDiscovery, but takes an int array of types where
     * startDiscovery takes a timeout.
     */
    void startDiscoveryV2(int clientId, byte[] filter, int discType, int commType, int flag, int[] types);

    int startScannerListInner(int clientId, DeviceScannerCallback callback, String name);

    void stopAdvertising(int clientId);

    void stopDiscovery(int clientId);

    void updateService(int clientId, int serviceId, int commType, boolean enabled, byte[] data, int discType, int flag, int timeout);

    void setCallback(int clientId, int type, ServiceCallback callback);
}
