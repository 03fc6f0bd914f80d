/*
 * Tracks whether the device is still, using a sensor whose type is fixed in
 * SENSOR_TYPE_OF_DEVICE_STATIC_STATE_DETECT. The first value of each event is read as an activity
 * code. Stationary or uncertain counts as static, and the result is cached in a volatile flag and
 * pushed to the native monitors. isCurDeviceStatic answers from that cache, using the inherited
 * mSensor and mHasRegisterSensor fields to decide what to return when no reading can apply.
 */
package com.xiaomi.continuity.systemmonitor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.List;

public final class DeviceStaticStateDetectSensor extends SystemSensor {
    private static final String TAG = "NetBusDeviceStaticStateDetectSensor";
    /**
     * Passed to the parent constructor and compared with each event's type. Events of any other
     * type leave the flag unchanged.
     */
    private static final int SENSOR_TYPE_OF_DEVICE_STATIC_STATE_DETECT = 33171070;
    private static final DeviceStaticStateDetectSensor sInstance = new DeviceStaticStateDetectSensor();

    /**
     * Only CUR_DEVICE_STATE_UNCERTAIN and CUR_DEVICE_STATE_STATIONARY count as static. Every other
     * code counts as moving.
     */
    private static final int CUR_DEVICE_STATE_UNCERTAIN = 0;
    private static final int CUR_DEVICE_STATE_CYCLING = 1;
    private static final int CUR_DEVICE_STATE_RUNNING = 2;
    private static final int CUR_DEVICE_STATE_STAIRWAY = 3;
    private static final int CUR_DEVICE_STATE_WALKING = 4;
    private static final int CUR_DEVICE_STATE_STATIONARY = 5;
    /**
     * Volatile, so a read in isCurDeviceStatic sees the latest value written by onSensorChanged,
     * even from another thread.
     */
    private volatile boolean mIsCurDeviceStatic = false;

    private DeviceStaticStateDetectSensor() {
        super(SENSOR_TYPE_OF_DEVICE_STATIC_STATE_DETECT, /* enableStatusMonitor */false);
    }

    public static DeviceStaticStateDetectSensor getInstance() {
        return sInstance;
    }

    /**
     * With no sensor this reports true. While the sensor is registered it reports the cached flag.
     * Otherwise it reports false.
     */
    public boolean isCurDeviceStatic() {
        if (mSensor == null) {
            return true;
        }
        if (mHasRegisterSensor) {
            return mIsCurDeviceStatic;
        }
        return false;
    }

    @Override
    public void registeredSensorEventListener() {
        // Nothing to do on registration.
    }

    @Override
    public void unregisteredSensorEventListener() {
        // Cleared so a static reading from an earlier session does not carry over. After
        // registering again, the flag stays false until the first event arrives.
        mIsCurDeviceStatic = false;
    }

    private native static void nativeNotifyDeviceStaticStateChanged(long monitor,
                                                                   boolean isStatic);

    private synchronized static void notifyDeviceStaticStateChanged(boolean isStatic,
                                                                  @NonNull List<Long> nativeMonitors) {
        nativeMonitors.forEach((nativeMonitor) -> {
                nativeNotifyDeviceStaticStateChanged(nativeMonitor, isStatic);
        });
    }

    @Override
    public void onSensorChanged(@NonNull SensorEvent event, @NonNull List<Long> nativeMonitors) {
        // The event must carry a sensor and at least one value.
        if ((event.sensor == null) || (event.values == null) || (event.values.length < 1)) {
            Log.d(TAG,
                      "event's sensor is null or values is invalid");
            return;
        }
        int sensorType = event.sensor.getType();
        // The float value is truncated, so 5.0 becomes 5 (stationary) and 4.0 becomes 4 (walking).
        int deviceState = (int)event.values[0];
        if (sensorType == SENSOR_TYPE_OF_DEVICE_STATIC_STATE_DETECT) {
            // Example: a value of 0 gives true, and 1, the cycling code, gives false. The flag is
            // written before the native monitors are told.
            mIsCurDeviceStatic = ((deviceState == CUR_DEVICE_STATE_STATIONARY) ||
                                 (deviceState == CUR_DEVICE_STATE_UNCERTAIN));
            notifyDeviceStaticStateChanged(mIsCurDeviceStatic, mNativeObservers);
        }
    }
}
