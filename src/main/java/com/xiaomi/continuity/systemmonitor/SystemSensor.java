/*
 * Shared base for sensor-driven monitors that keep a list of native observer ids. Adding an id
 * registers this listener once for the default sensor of the given type. Removing an id
 * unregisters it once the list is empty. The subclass hooks run after each successful registration
 * or unregistration, and each non-null event reaches the subclass with the live id list.
 */
package com.xiaomi.continuity.systemmonitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

abstract class SystemSensor implements SensorEventListener {

    private static final String TAG = "NetBusSensor";

    // sensor event type
    private final int mSensorType;
    // whether to request the wake-up variant of the sensor
    private final boolean mWakeUp;

    private SensorManager mSensorManager;

    protected Sensor mSensor;

    protected final List<Long> mNativeObservers = new ArrayList<>();
    /**
     * True only between a successful registerListener call and the next unregister. Both register
     * and unregister return early based on it.
     */
    protected boolean mHasRegisterSensor = false;

    public abstract void registeredSensorEventListener();

    public abstract void unregisteredSensorEventListener();

    public abstract void onSensorChanged(@NonNull SensorEvent event, @NonNull List<Long> nativeObservers);

    public SystemSensor(int sensorType, boolean wakeUp) {
        mSensorType = sensorType;
        mWakeUp = wakeUp;
    }

    /**
     * Repeat starts return early once registered. Without a sensor manager, or a default sensor of
     * this type and wake-up variant, nothing is registered and the flag stays false, so the next
     * start tries again.
     */
    private void registerSensorEventListener(@NonNull Context context) {
        Log.d(TAG, "registerSensorEventListener, mSensorType is" + mSensorType
            + " mWakeUp is " + mWakeUp);
        if (mHasRegisterSensor) {
            Log.i(TAG, "has registered SensorEventListener");
            return;
        }
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(mSensorType, mWakeUp);
        }
        if (mSensorManager != null && mSensor != null) {
            // The flag takes registerListener's result, so the registered hook runs only when the
            // framework accepted the listener.
            mHasRegisterSensor = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            if (mHasRegisterSensor) {
                registeredSensorEventListener();
            }
        } else {
            Log.d(TAG, "registerSensorEventListener fail, mSensorManager or mSensor is null");
        }
    }

    private synchronized void startMonitoring(@NonNull Context context, long observer) {
        Objects.requireNonNull(context);
        if (!mNativeObservers.contains(observer)) {
            mNativeObservers.add(observer);
        }
        // 未注册时才进行注册
        registerSensorEventListener(context);
    }

    private synchronized void stopMonitoring(@NonNull Context context, long observer) {
        mNativeObservers.remove(observer);
        // 不为空，则不注销
        unregisterSensorEventListener();
    }

    private void unregisterSensorEventListener() {
        Log.d(TAG, "unregisterSensorEventListener");
        if (!mHasRegisterSensor) {
            Log.i(TAG, "sensor not registered");
            return;
        }
        if (mSensorManager != null && mSensor != null) {
            // stopMonitoring calls this after every removal, so this check keeps the sensor
            // registered while other ids remain.
            if (!mNativeObservers.isEmpty()) {
                Log.i(TAG, "mNativeObservers not empty");
                return;
            }
            mHasRegisterSensor = false;
            mSensorManager.unregisterListener(this, mSensor);
            // Cleared so the next registration fetches the sensor again from the manager.
            mSensor = null;
            unregisteredSensorEventListener();
        } else {
            Log.i(TAG, "registerSensorEventListener fail, mSensorManager or mSensor is null");
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) {
            return;
        }
        onSensorChanged(event, mNativeObservers);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
