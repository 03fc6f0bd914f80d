package com.xiaomi.continuity.proxy;

import com.xiaomi.continuity.proxy.IBluetoothRfcommServerCallback;
import com.xiaomi.continuity.proxy.IServerSocketDataCallback;

/** The RFCOMM server run by the proxy service for the IDM process. */
interface IBluetoothRfcommServer {
    void setup(boolean lbeEnabled);
    void start();
    void stop();
    void destroy();
    void idmInitDone(int pid);
    void disconnectClient(String endpoint);
    void sendData(String endpoint, in byte[] value, int index, int dataID, boolean needIndication, int timeout);
    void setDataCallback(IServerSocketDataCallback callback);
    void setServerCallback(IBluetoothRfcommServerCallback callback);
}
