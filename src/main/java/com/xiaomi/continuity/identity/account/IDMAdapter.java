/*
 * Contract between MiAccountDeviceManagerNative and a DM backend. It covers the init and uninit
 * lifecycle, device and cloud-message calls that return strings, and nullable setters for a
 * device-update listener and a channel listener.
 */
package com.xiaomi.continuity.identity.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IDMAdapter {
    String deleteDevice();
    String getDeviceList();
    String getOnlineDevices();
    void init(@NonNull String appId, int region, int option);
    String sendCloudMessage(@NonNull byte[] body);
    void setDMChannelListener(@Nullable DMChannelListener listener);
    void setDeviceUpdateListener(@Nullable DeviceUpdateListener listener);
    void uninit();
    String updateDevice(String info, int cmd);
}
