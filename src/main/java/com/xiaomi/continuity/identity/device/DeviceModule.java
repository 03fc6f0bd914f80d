/*
 * Process-wide singleton that takes the device id, type, generation type and name from DeviceInfo
 * once and keeps the name current afterwards. It owns one name observer and one region observer,
 * and each is registered only while at least one listener of its kind is attached. When an
 * observer fires, the module refreshes its cached name if needed and posts one callback per
 * attached listener to ExecutorHelper.
 */
package com.xiaomi.continuity.identity.device;

import android.content.Context;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.ExecutorHelper;
import com.xiaomi.continuity.netbus.utils.Log;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class DeviceModule implements IDeviceNameChangeListener, IDeviceRegionChangeListener {
    private static final String TAG = "NetBusDeviceModule";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile DeviceModule sInstance;

    @NonNull
    private final DeviceNameChangeObserver mDeviceNameChangeObserver;
    private final DeviceRegionChangeObserver mDeviceRegionChangeObserver;
    // use set to avoid multi-registration
    private final Set<IDeviceNameChangeListener> mDeviceNameChangeListeners = new HashSet<>();
    private final Set<IDeviceRegionChangeListener> mDeviceRegionChangeListeners = new HashSet<>();
    /**
     * Guards mDeviceName only. The listener sets are locked on themselves, so reading the name
     * never waits on listener registration.
     */
    private final Object mDeviceNameLock = new Object();

    @NonNull
    private final Context mContext;
    @NonNull
    private String mDeviceName;
    @NonNull
    private final String mDeviceId;
    private byte[] mDeviceIdHash;
    private final int mDeviceType;
    private final int mDeviceGenerationType;

    /**
     * Only the name is refreshed later; id, type and generation type stay as read here. The
     * application context is kept rather than the caller's context.
     */
    private DeviceModule(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        mContext = appContext;
        mDeviceNameChangeObserver = new DeviceNameChangeObserver(appContext, this);
        mDeviceRegionChangeObserver = new DeviceRegionChangeObserver(appContext, this);

        mDeviceName = DeviceInfo.getDeviceName(mContext);
        mDeviceId = DeviceInfo.getDeviceId(mContext);
        mDeviceType = DeviceInfo.getDeviceType(mContext);
        mDeviceGenerationType = DeviceInfo.getDeviceGenerationType(mContext);
    }

    public static DeviceModule getInstance(@NonNull Context context) {
        Objects.requireNonNull(context);
        DeviceModule instance = sInstance;
        if (instance == null) {
            synchronized (DeviceModule.class) {
                instance = sInstance;
                if (instance == null) {
                    instance = new DeviceModule(context);
                    sInstance = instance;
                }
            }
        }
        return instance;
    }

    private void updateDeviceName() {
        synchronized (mDeviceNameLock) {
            mDeviceName = DeviceInfo.getDeviceName(mContext);
        }
    }

    /**
     * The observer is registered only when the set grows to one listener. Adding a listener that
     * is already present leaves the size unchanged, so the observer is never registered twice.
     */
    public void addDeviceNameChangeListener(@NonNull IDeviceNameChangeListener listener) {
        Objects.requireNonNull(listener);
        synchronized (mDeviceNameChangeListeners) {
            mDeviceNameChangeListeners.add(listener);
            if (mDeviceNameChangeListeners.size() == 1) {
                mDeviceNameChangeObserver.registerDeviceNameChangeObserver();
            }
        }
    }

    public void addDeviceRegionChangeListener(@NonNull IDeviceRegionChangeListener listener) {
        Objects.requireNonNull(listener);
        synchronized (mDeviceRegionChangeListeners) {
            mDeviceRegionChangeListeners.add(listener);
            if (mDeviceRegionChangeListeners.size() == 1) {
                mDeviceRegionChangeObserver.registerDeviceRegionChangeObserver();
            }
        }
    }

    public int getDeviceGenerationType() {
        return mDeviceGenerationType;
    }

    @NonNull
    public String getDeviceId() {
        return mDeviceId;
    }

    @NonNull
    public byte[] getDeviceIdHash() {
        return mDeviceIdHash;
    }

    @NonNull
    public String getDeviceName() {
        synchronized (mDeviceNameLock) {
            return mDeviceName;
        }
    }

    @NonNull
    public String getDeviceRegionFromSettings() {
        return mDeviceRegionChangeObserver.getDeviceRegionFromSettings();
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    @Override
    public void onDeviceNameChanged() {
        // The cached name is refreshed before the tasks are posted, so a listener that calls
        // getDeviceName from its task reads the new value.
        updateDeviceName();
        synchronized (mDeviceNameChangeListeners) {
            for (IDeviceNameChangeListener listener : mDeviceNameChangeListeners) {
                Objects.requireNonNull(listener);
                ExecutorHelper.post(new DeviceNameChangeTask(listener));
            }
        }
    }

    @Override
    public void onDeviceRegionChanged() {
        Log.i(TAG, "onDeviceRegionChanged");
        synchronized (mDeviceRegionChangeListeners) {
            for (IDeviceRegionChangeListener listener : mDeviceRegionChangeListeners) {
                // Each listener is called later on the executor, not on the thread that delivered
                // the change.
                ExecutorHelper.post(listener::onDeviceRegionChanged);
            }
        }
    }

    /**
     * Unregisters once the set is empty. Removing from an already-empty set calls unregister
     * again, and the observer ignores it because its registered flag is already false.
     */
    public void removeDeviceNameChangeListener(@NonNull IDeviceNameChangeListener listener) {
        Objects.requireNonNull(listener);
        synchronized (mDeviceNameChangeListeners) {
            mDeviceNameChangeListeners.remove(listener);
            if (mDeviceNameChangeListeners.isEmpty()) {
                mDeviceNameChangeObserver.unregisterDeviceNameChangeObserver();
            }
        }
    }

    public void removeDeviceRegionChangeListener(@NonNull IDeviceRegionChangeListener listener) {
        Objects.requireNonNull(listener);
        synchronized (mDeviceRegionChangeListeners) {
            mDeviceRegionChangeListeners.remove(listener);
            if (mDeviceRegionChangeListeners.isEmpty()) {
                mDeviceRegionChangeObserver.unregisterDeviceRegionChangeObserver();
            }
        }
    }
}
