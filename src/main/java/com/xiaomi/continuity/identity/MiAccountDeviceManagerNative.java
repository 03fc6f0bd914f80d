/*
 * Bridges native code and an IDMAdapter. Each instance builds its own DMAdapter on the application
 * context, and the public methods forward calls to it and return its results unchanged. In the
 * other direction, enableNativeCallback(true) installs this object as the adapter's device-update
 * listener and its channel listener, and each callback it then receives goes to the matching
 * native method. Passing false sets both listeners to null, which stops the forwarding.
 */
package com.xiaomi.continuity.identity;

import android.content.Context;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.identity.account.DMAdapter;
import com.xiaomi.continuity.identity.account.DMChannelListener;
import com.xiaomi.continuity.identity.account.DeviceUpdateListener;
import com.xiaomi.continuity.identity.account.IDMAdapter;

public class MiAccountDeviceManagerNative implements DeviceUpdateListener, DMChannelListener {
    private final IDMAdapter mMiAccountDevice;

    public MiAccountDeviceManagerNative(Context context) {
        // Passing the application context means the adapter never holds a shorter-lived context
        // such as an Activity.
        this.mMiAccountDevice = new DMAdapter(context.getApplicationContext());
    }

    public String deleteDevice() {
        return mMiAccountDevice.deleteDevice();
    }

    public void enableNativeCallback(boolean enable) {
        // Uses the adapter's setters for both listener kinds and passes null to clear each one, so
        // there is no separate remove call.
        mMiAccountDevice.setDeviceUpdateListener(enable ? this : null);
        mMiAccountDevice.setDMChannelListener(enable ? this : null);
    }

    public String getDeviceList() {
        return mMiAccountDevice.getDeviceList();
    }

    public String getOnlineDevices() {
        return mMiAccountDevice.getOnlineDevices();
    }

    public void init(@NonNull String appKey, int region, int option) {
        mMiAccountDevice.init(appKey, region, option);
    }

    public String sendCloudMessage(@NonNull byte[] body) {
        return mMiAccountDevice.sendCloudMessage(body);
    }

    public void uninit() {
        mMiAccountDevice.uninit();
    }

    public String updateDevice(String info, int cmd) {
        return mMiAccountDevice.updateDevice(info, cmd);
    }

    @Override
    public void onCloudMessageRecv(byte[] data) {
        nativeOnCloudMessageRecv(data);
    }

    @Override
    public void onDMCHannelClosed() {
        nativeOnDMChannelClosed();
    }

    @Override
    public void onDMCHannelOpened() {
        nativeOnDMChannelOpened();
    }

    @Override
    public void onDeviceUpdated(String devices) {
        nativeOnDeviceUpdated(devices);
    }

    private native void nativeOnCloudMessageRecv(byte[] data);
    private native void nativeOnDMChannelClosed();
    private native void nativeOnDMChannelOpened();
    private native void nativeOnDeviceUpdated(String list);
}
