/*
 * Declares the contract for per-application connectivity operations: discovery and advertising,
 * OOB information exchange, connection request, accept, reject and disconnect, payload and RMI
 * messaging, invitations, service publishing and callback registration. Every method takes an int
 * appId as its first argument, and the calls aimed at a peer also take an endPointId, so an
 * implementation has to keep its state per app and per endpoint. Callers rely only on these
 * signatures, including the two overloads each of requestConnection and disconnectFromEndPoint.
 */
package com.xiaomi.miconnect.cppnative;

import com.xiaomi.mi_connect_service.DeviceScannerCallback;
import com.xiaomi.mi_connect_service.IIPCDataCallback;

import app.callback2.ConnectionCallback;

public interface IAppManager {
   void createOobInfo(int appId, int commType, int role);

   void receiveOobInfo(int appId, int commType, String oobInfo);

   void startDiscoveryV2(int appId, byte[] serviceData, int commType, int discType, int timeout, int[] options);

   void stopDiscovery(int appId);

   void requestConnection(int appId, int endPointId, byte[] data);

   void acceptConnection(int appId, int endPointId, int commType, boolean enabled, int timeout);

   int sendRmiMessage(int appId, int endPointId, int serviceId, int commType, int messageType, byte[] message);

   void disconnectFromEndPoint(int appId, int endPointId, int commType);

   int getServiceApiVersion();

   void rejectConnection(int appId, int endPointId, int commType, int reason);

   void setCallback(int appId, int type, ConnectionCallback callback);

   void sendPayload(int appId, int endPointId, int commType, byte[] payload);

   int publish(int appId, String serviceName, String serviceType, byte[] data);

   void updateService(int appId, int serviceId, int commType, int discType, boolean enabled, byte[] data, int dataLength, int mode, int flags);

   void startAdvertising(int appId, byte[] serviceData, int commType, int discType, byte[] extraData, int timeout);

   /**
    * Fuller overload of the short requestConnection form: it adds service, level, timeout,
    * keep-alive and per-call option parameters.
    */
   void requestConnection(int appId, int endPointId, int serviceId, int commType, int connLevel, int timeout, byte[] data, int keepAliveTime, int[] commTypes, int mode, int flags);

   void destroy(int appId, int reason);

   void startDiscovery(int appId, byte[] serviceData, int commType, int discType, int timeout, int mode);

   void stopAdvertising(int appId);

   int inviteConnection(int appId);

   int acceptInvitation(int appId, String invitation);

   int abortInvitation(int appId);

   /**
    * Overload that also passes a reason code; the three-argument form carries none.
    */
   void disconnectFromEndPoint(int appId, int endPointId, int commType, int reason);

   int startScannerListInner(int appId, DeviceScannerCallback callback, String filter);

   void discover(int appId, String serviceType, int timeout);

   int setIPCDataCallback(int appId, String key, IIPCDataCallback callback);
}
