package com.xiaomi.wearable.core;

import com.xiaomi.wearable.core.DeviceInfo;
import com.xiaomi.wearable.core.ICallback;
import com.xiaomi.wearable.core.IConnectionCallback;
import com.xiaomi.wearable.core.IDataHandlerCore;
import com.xiaomi.wearable.core.IDeviceStateListener;

/** The wear core: device registry, connections, calls, mass transfer, state and data listeners. */
interface IMiWearCore {
    void addDeviceInfo(String deviceInfo);
    void removeDeviceInfo(String did);
    void removeAllDeviceInfo();
    void setCurrentDevice(String did, boolean currentDevice);
    DeviceInfo getCurrentDevice();
    void connect(String did);
    void disconnect(String did);
    boolean isIdle(String did);
    int call(int type, String did, in byte[] data, boolean needResponse, ICallback callback, int timeout);
    boolean cancel(String did, int callId);
    int openMassChannel(String did);
    void sendMassData(int massId, in byte[] data, ICallback callback, int timeout);
    void closeMassChannel(int massId);
    void openUnauthConnection(String deviceInfo, IConnectionCallback callback);
    void unauthCall(String address, in byte[] data, boolean needResponse, ICallback callback, int timeout);
    void closeUnauthConnection(String address);
    void addDeviceStateListener(IDeviceStateListener listener);
    void removeDeviceStateListener(IDeviceStateListener listener);
    void addDeviceDataHandler(String did, int type, IDataHandlerCore handler);
    void removeDeviceDataHandler(String did, int type, IDataHandlerCore handler);
    int getDeviceCapabilities(String did);
    int getDeviceCapabilitiesV2(String did);
    long getDeviceCapabilitiesV3(String did);
    void setAppCapabilities(int appCapability);
    void setChannel(String channel);
    void setWearMode(String did, int mode);
}
