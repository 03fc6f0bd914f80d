/*
 * Exposes device identity values from the shared DeviceModule and relays its name and region
 * change events into native code. The getters forward directly to DeviceModule. Once
 * enableNativeCallback(true) registers this object as both a name listener and a region listener,
 * each change is logged and passed to the matching native method. enableNativeCallback(false)
 * removes both registrations again.
 */
package com.xiaomi.continuity.identity;

import android.content.Context;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.identity.device.DeviceModule;
import com.xiaomi.continuity.identity.device.IDeviceNameChangeListener;
import com.xiaomi.continuity.identity.device.IDeviceRegionChangeListener;
import com.xiaomi.continuity.netbus.utils.Log;

public class DeviceInfoNative implements IDeviceNameChangeListener, IDeviceRegionChangeListener {

    private static final String TAG = "NetBusDeviceInfoNative";

    private final DeviceModule mMiDevice;

    public DeviceInfoNative(@NonNull Context context) {
        this.mMiDevice = DeviceModule.getInstance(context);
    }

    /**
     * Adds or removes this object for both event kinds together, so the two native callbacks are
     * switched on or off as a pair.
     */
    public void enableNativeCallback(boolean enable) {
        if (enable) {
            mMiDevice.addDeviceNameChangeListener(this);
            mMiDevice.addDeviceRegionChangeListener(this);
        } else {
            mMiDevice.removeDeviceNameChangeListener(this);
            mMiDevice.removeDeviceRegionChangeListener(this);
        }
    }

    public int getDeviceGenerationType() {
        return mMiDevice.getDeviceGenerationType();
    }

    public @NonNull String getDeviceId() {
        return mMiDevice.getDeviceId();
    }

    public @NonNull String getDeviceName() {
        return mMiDevice.getDeviceName();
    }

    public @NonNull String getDeviceRegionFromSettings() {
        return mMiDevice.getDeviceRegionFromSettings();
    }

    public int getDeviceType() {
        return mMiDevice.getDeviceType();
    }
    @Override
    public void onDeviceNameChanged() {
        Log.i(TAG, "onDeviceNameChanged");
        NativeOnDeviceNameChanged();
    }

    @Override
    public void onDeviceRegionChanged() {
        Log.i(TAG, "onDeviceRegionChanged");
        NativeOnDeviceRegionChanged();
    }

    /**
     * Implemented in native code. Neither method carries a payload, so the new name or region can
     * only be read back through the getters above.
     */
    private native void NativeOnDeviceNameChanged();
    private native void NativeOnDeviceRegionChanged();
}
