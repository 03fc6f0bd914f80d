/*
 * Holds per-connection state for a BleGattManager: the connected flag and version values that
 * ConnectedListener and VersionListener fill in and ResetAction clears.
 */
package app.ble.miui;

import android.content.Context;

import androidx.annotation.NonNull;


public final class DeviceSession extends BleGattManager {
    public final boolean autoConnect;
    public final boolean secure;
    public boolean connected;
    public int versionCode;
    public String firmwareVersion;

    public DeviceSession(@NonNull final Context context,
                  @NonNull final no.nordicsemi.android.ble.BleManagerCallbacks callback,
                  final boolean autoConnect) {
        super(context, callback);
        this.connected = false;
        this.versionCode = 0;
        this.autoConnect = autoConnect;
        this.secure = false;
    }

    @Override
    public final String getVersionName() {
        // Falls back to "0.0.0" until VersionListener sets firmwareVersion; ResetAction does not
        // clear it afterwards.
        return firmwareVersion == null ? "0.0.0" : firmwareVersion;
    }

    @Override
    public final int getVersion() {
        return versionCode;
    }
}
