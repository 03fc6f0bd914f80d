/*
 * Watches the source that DeviceInfo reads the device name from for the current type, and forwards
 * each change to one listener. enableObserve and disableObserve choose a broadcast receiver or a
 * content observer from the cached type code. They record the outcome in mRegistered, so repeated
 * calls do nothing. Every trigger ends in handleDeviceNameChanged, which posts a
 * DeviceNameChangeTask to ExecutorHelper instead of calling the listener directly.
 */
package com.xiaomi.continuity.identity.device;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.appinfo.PackageUtil;
import com.xiaomi.continuity.netbus.utils.ExecutorHelper;
import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Objects;

final class DeviceNameChangeObserver {
    private static final String TAG = "NetBusDeviceNameChangeObserver";
    private static final String ACTION_EDIT_DEVICE_NAME = "com.miui.action.edit_device_name";

    private final IDeviceNameChangeListener mListener;
    private final Context mContext;
    /**
     * Guarded by the synchronized enable and disable methods. It is set to true even when nothing
     * was registered for this type.
     */
    private boolean mRegistered = false;

    private final BroadcastReceiver mSystemNameChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatchDeviceNameChanged(DeviceNameChangeObserver.this);
        }
    };

    /**
     * Callbacks arrive on the main looper; dispatch only posts a task, so listener work does not
     * run inside the callback.
     */
    private final ContentObserver mSystemNameChangeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            dispatchDeviceNameChanged(DeviceNameChangeObserver.this);
        }
    };


    public DeviceNameChangeObserver(@NonNull Context context, @NonNull IDeviceNameChangeListener listener) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(listener);
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public static void dispatchDeviceNameChanged(DeviceNameChangeObserver deviceNameChangeObserver) {
        deviceNameChangeObserver.handleDeviceNameChanged();
    }

    /**
     * Reads the type again; because that value is cached after the first nonzero result, this
     * takes the same branch that enableObserve took.
     */
    private synchronized void disableObserve() {
        Log.d(TAG, "DeviceNameChangeObserver.DisableObserve, registered:" + mRegistered);
        if (mRegistered) {
            int devicetype = DeviceInfo.getDeviceType(mContext);
            switch (devicetype) {
                case 1:
                case 2:
                    mContext.unregisterReceiver(mSystemNameChangeReceiver);
                    break;
                case 19:
                    // watch name is not observed
                    break;
                // TV/Sound/Car/Glasses share the same content observer
                case 3:
                case 5:
                case 8:
                case 18: {
                    ContentResolver contentResolver = mContext.getContentResolver();
                    contentResolver.unregisterContentObserver(mSystemNameChangeObserver);
                    break;
                }
            }
            mRegistered = false;
        }
    }

    private synchronized void enableObserve() {
        Log.d(TAG, "DeviceNameChangeObserver.EnableObserve, registered:" + mRegistered);
        if (!mRegistered) {
            int deviceType = DeviceInfo.getDeviceType(mContext);
            switch (deviceType) {
                case 1:
                case 2:
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ACTION_EDIT_DEVICE_NAME);
                    // From API 34 on, the export flag is passed explicitly, because Android
                    // requires it for receivers registered at runtime there. With that flag,
                    // broadcasts from other apps can reach this receiver.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                        mContext.registerReceiver(mSystemNameChangeReceiver, filter, Context.RECEIVER_EXPORTED);
                    } else {
                        mContext.registerReceiver(mSystemNameChangeReceiver, filter);
                    }
                    break;
                // Type 19: nothing is registered, yet mRegistered still becomes true.
                case 19:
                    break;
                case 3: {
                    // Observes the same settings key that getMiTVName reads, chosen by the same
                    // flag.
                    Uri uri = DeviceInfo.IS_INTERNATIONAL_MI_TV
                            ? Settings.Global.getUriFor(DeviceInfo.TV_GLOBAL_NAME)
                            : Settings.System.getUriFor(DeviceInfo.TV_CN_NAME);
                    ContentResolver contentResolver = mContext.getContentResolver();
                    contentResolver.registerContentObserver(uri, true, mSystemNameChangeObserver);
                    break;
                }
                case 5: {
                    ApplicationInfo mico_launcher = null;
                    // If the provider package is missing, nothing is observed, and this stays so
                    // until disable and then enable run again.
                    mico_launcher = PackageUtil.getApplicationInfo(mContext, DeviceInfo.SOUND_DEVICE_PROVIDER_PKG_NAME, PackageManager.GET_PROVIDERS);
                    if (mico_launcher == null) {
                        Log.w(TAG, "provider appInfo is null，break!");
                        break;
                    }
                    Uri audio = Uri.parse(DeviceInfo.SOUND_DEVICE_NAME_CONTENT);
                    ContentResolver contentResolver = mContext.getContentResolver();
                    contentResolver.registerContentObserver(audio, true, mSystemNameChangeObserver);
                    break;
                }
                case 8:
                case 18: {
                    Uri uri = Settings.Global.getUriFor(DeviceInfo.TV_GLOBAL_NAME);
                    ContentResolver contentResolver = mContext.getContentResolver();
                    contentResolver.registerContentObserver(uri, true, mSystemNameChangeObserver);
                    break;
                }
            }
            mRegistered = true;
        }
    }

    /**
     * Uses the listener passed to the constructor; DeviceModule passes itself.
     */
    private void handleDeviceNameChanged() {
        ExecutorHelper.post(new DeviceNameChangeTask(mListener));
    }

    public void registerDeviceNameChangeObserver() {
        enableObserve();
    }

    public void unregisterDeviceNameChangeObserver() {
        disableObserve();
    }
}
