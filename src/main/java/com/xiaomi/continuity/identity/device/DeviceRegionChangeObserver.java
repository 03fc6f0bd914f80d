/*
 * Reports region changes to one listener. Phone and tablet types listen for a region-changed
 * broadcast, type 19 observes a global setting, and every other type registers nothing.
 * mRegistered, guarded by the synchronized enable and disable pair, keeps registration to one at a
 * time. getDeviceRegionFromSettings reads the current value directly.
 */
package com.xiaomi.continuity.identity.device;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.ExecutorHelper;
import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Objects;

final class DeviceRegionChangeObserver {
    private static final String TAG = "NetBusDeviceRegionChangeObserver";
    private static final String ACTION_MIUI_REGION_CHANGED = "miui.intent.action.MIUI_REGION_CHANGED";
    private static final String WATCH_GLOBAL_REGION = "miwear_companion_region";
    private final IDeviceRegionChangeListener mListener;
    private final Context mContext;
    private boolean mRegistered = false;

    private final BroadcastReceiver mSystemRegionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, so any other intent delivered here is ignored.
            if (Objects.equals(intent.getAction(), ACTION_MIUI_REGION_CHANGED)) {
                dispatchDeviceRegionChanged(DeviceRegionChangeObserver.this);
            }
        }
    };

    /**
     * Runs on the main looper and, like the broadcast path, only posts to ExecutorHelper.
     */
    private final ContentObserver mDeviceRegionChangeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            dispatchDeviceRegionChanged(DeviceRegionChangeObserver.this);
        }
    };


    public DeviceRegionChangeObserver(@NonNull Context context, @NonNull IDeviceRegionChangeListener listener) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(listener);
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public static void dispatchDeviceRegionChanged(DeviceRegionChangeObserver deviceRegionChangeObserver) {
        deviceRegionChangeObserver.handleDeviceRegionChanged();
    }

    private synchronized void disableObserve() {
        Log.d(TAG, "DeviceRegionChangeObserver.DisableObserve, registered:" + mRegistered);
        if (mRegistered) {
            int devicetype = DeviceInfo.getDeviceType(mContext);
            switch (devicetype) {
                case 1:
                case 2:
                    mContext.unregisterReceiver(mSystemRegionChangeReceiver);
                    break;
                case 19:
                    ContentResolver contentResolver = mContext.getContentResolver();
                    contentResolver.unregisterContentObserver(mDeviceRegionChangeObserver);
                    break;
                // enableObserve registered nothing for these types, so there is nothing to undo.
                default:
                    break;
            }
            mRegistered = false;
        }
    }

    private synchronized void enableObserve() {
        Log.d(TAG, "DeviceRegionChangeObserver.EnableObserve, registered:" + mRegistered);
        if (!mRegistered) {
            int deviceType = DeviceInfo.getDeviceType(mContext);
            switch (deviceType) {
                case 1:
                case 2:
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ACTION_MIUI_REGION_CHANGED);
                    // From API 34 on the export flag is passed explicitly, as in the name
                    // observer.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                        mContext.registerReceiver(mSystemRegionChangeReceiver, filter, Context.RECEIVER_EXPORTED);
                    } else {
                        mContext.registerReceiver(mSystemRegionChangeReceiver, filter);
                    }
                    break;
                case 19:
                    ContentResolver contentResolver = mContext.getContentResolver();
                    Uri uri = Settings.Global.getUriFor(WATCH_GLOBAL_REGION);
                    // false means only this exact settings URI is watched, not the URIs below it.
                    contentResolver.registerContentObserver(uri, false, mDeviceRegionChangeObserver);
                    break;
                default:
                    break;
            }
            mRegistered = true;
        }
    }

    /**
     * The callback runs later on ExecutorHelper; for DeviceModule it is passed on again to that
     * module's own listeners.
     */
    private void handleDeviceRegionChanged() {
        ExecutorHelper.post(mListener::onDeviceRegionChanged);
    }

    public void registerDeviceRegionChangeObserver() {
        enableObserve();
    }

    public void unregisterDeviceRegionChangeObserver() {
        disableObserve();
    }

    /**
     * Never returns null. Type 19 gets its setting upper-cased (for example "in" becomes "IN"), or
     * "US" when the setting is absent; every other type gets "".
     */
    @NonNull
    public String getDeviceRegionFromSettings() {
        int deviceType = DeviceInfo.getDeviceType(mContext);
        String region = null;
        switch (deviceType) {
            case 1:
            case 2:
                break;
            case 19:
                region = Settings.Global.getString(mContext.getContentResolver(), WATCH_GLOBAL_REGION);
                if (region != null) {
                    region = region.toUpperCase();
                } else {
                    region = "US";
                }
                break;
        }
        Log.i(TAG, "getDeviceRegionFromSettings: " + region + ", deviceType: " + deviceType);
        return region == null ? "" : region;
    }
}
