package com.xiaomi.mi_connect_service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of a MiConnect app: advertising and discovery results, endpoints, connections and
 * payloads. All calls are one-way; codes 1 to 9 follow the order of the methods below.
 */
public interface ServiceCallback extends IInterface {
    String DESCRIPTOR = "com.xiaomi.mi_connect_service.IMiConnectCallback";

    void onAdvertingResult(int appId, int code) throws RemoteException;

    void onDiscoveryResult(int appId, int code) throws RemoteException;

    void onEndpointFound(int appId, int endPointId, String endPointInfo, byte[] data) throws RemoteException;

    void onEndpointLost(int appId, int endPointId, String endPointInfo) throws RemoteException;

    void onConnectionInitiated(int appId, int endPointId, String endPointInfo, byte[] endPointBytes, byte[] extraBytes) throws RemoteException;

    void onConnectionResult(int appId, int endPointId, int connResult, String endPointInfo) throws RemoteException;

    void onDisconnection(int appId, int endPointId) throws RemoteException;

    void onPayloadReceived(int appId, int endPointId, byte[] data) throws RemoteException;

    void onPayloadSentResult(int appId, int endPointId, int result) throws RemoteException;

    abstract class Stub extends Binder implements ServiceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Null for a null binder, the local object when in-process, else a Proxy. */
        public static ServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof ServiceCallback) {
                return (ServiceCallback) iface;
            }
            Proxy proxy = new Proxy();
            proxy.remote = binder;
            return proxy;
        }

        public static final class Proxy implements ServiceCallback {
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel start(int appId) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(appId);
                return data;
            }

            private void send(int code, Parcel data) throws RemoteException {
                try {
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onAdvertingResult(int appId, int code) throws RemoteException {
                Parcel data = start(appId);
                data.writeInt(code);
                send(1, data);
            }

            @Override
            public void onDiscoveryResult(int appId, int code) throws RemoteException {
                Parcel data = start(appId);
                data.writeInt(code);
                send(2, data);
            }

            @Override
            public void onEndpointFound(int appId, int endPointId, String endPointInfo, byte[] bytes) throws RemoteException {
                Parcel data = start(appId);
                data.writeInt(endPointId);
                data.writeString(endPointInfo);
                data.writeByteArray(bytes);
                send(3, data);
            }

            @Override
            public void onEndpointLost(int appId, int endPointId, String endPointInfo) throws RemoteException {
                Parcel data = start(appId);
                data.writeInt(endPointId);
                data.writeString(endPointInfo);
                send(4, data);
            }

            @Override
            public void onConnectionInitiated(int appId, int endPointId, String endPointInfo, byte[] endPointBytes, byte[] extraBytes) throws RemoteException {
                Parcel data = start(appId);
                data.writeInt(endPointId);
                data.writeString(endPointInfo);
                data.writeByteArray(endPointBytes);
                data.writeByteArray(extraBytes);
                send(5, data);
            }

            @Override
            public void onConnectionResult(int appId, int endPointId, int connResult, String endPointInfo) throws RemoteException {
                Parcel data = start(appId);
                data.writeInt(endPointId);
                data.writeInt(connResult);
                data.writeString(endPointInfo);
                send(6, data);
            }

            @Override
            public void onDisconnection(int appId, int endPointId) throws RemoteException {
                Parcel data = start(appId);
                data.writeInt(endPointId);
                send(7, data);
            }

            @Override
            public void onPayloadReceived(int appId, int endPointId, byte[] bytes) throws RemoteException {
                Parcel data = start(appId);
                data.writeInt(endPointId);
                data.writeByteArray(bytes);
                send(8, data);
            }

            @Override
            public void onPayloadSentResult(int appId, int endPointId, int result) throws RemoteException {
                Parcel data = start(appId);
                data.writeInt(endPointId);
                data.writeInt(result);
                send(9, data);
            }
        }
    }
}
