/*
 * Shared base for broadcast-driven monitors that keep two observer lists, native ids and typed
 * Java observers. Adding the first observer of either kind registers the receiver once and calls
 * the subclass's startMonitoringInner. Removing the last one unregisters it and calls
 * stopMonitoringInner. Every broadcast is handed, with both lists, to the subclass's four-argument
 * onReceive.
 */
package com.xiaomi.continuity.systemmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.BackgroundHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class SystemMonitor<T> extends BroadcastReceiver {

    private static final String TAG = "SystemMonitor";

    private final IntentFilter mFilter;

    /**
     * Flips to true only on the first start, and back to false only on the stop that leaves both
     * lists empty.
     */
    private final AtomicBoolean mHasStarted = new AtomicBoolean(false);

    protected final List<Long> mNativeObservers = new ArrayList<>();

    protected final List<T> mObservers = new ArrayList<>();

    public SystemMonitor(@NonNull IntentFilter filter) {
        mFilter = Objects.requireNonNull(filter);
    }

    public Handler getHandler() {
        return BackgroundHandler.getInstance();
    }

    public abstract void onReceive(@NonNull Context context, @NonNull Intent intent, @NonNull List<Long> nativeObservers, @NonNull List<T> jniObservers);

    public abstract void onReceiveByNative(int code, @NonNull List<Long> nativeObservers, @NonNull List<T> jniObservers);

    /**
     * Posts the work to BackgroundHandler so subclasses run off the receiver's thread, and runs
     * inline only when that handler is null. The lists passed are the live fields, so subclasses
     * copy them under the instance lock before iterating.
     */
    public final void onReceive(@NonNull Context context, @NonNull Intent intent) {
        Log.i(TAG, "onReceive action:" + intent.getAction());
        Handler handler = getHandler();
        if (handler == null) {
            onReceive(context, intent, mNativeObservers, mObservers);
        } else {
            handler.post(() -> onReceive(context, intent, mNativeObservers, mObservers));
        }
    }

    // Forwards to onReceiveByNative() with the current observer lists
    public final void onReceiveByNative(int code) {
        onReceiveByNative(code, mNativeObservers, mObservers);
    }

    private void startMonitoring(@NonNull Context context) {
        // compareAndSet makes later starts no-ops, so adding more observers never registers the
        // receiver twice.
        if (mHasStarted.compareAndSet(false, true)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, mFilter,Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(this, mFilter);
            }
            startMonitoringInner(context);
        }
    }

    public void startMonitoringInner(@NonNull Context context) {

    }

    private void stopMonitoring(@NonNull Context context) {
        // While any observer of either kind remains, the receiver stays registered. A stop when
        // nothing was started does nothing.
        if (mNativeObservers.isEmpty() && mObservers.isEmpty() && mHasStarted.compareAndSet(true, false)) {
            context.unregisterReceiver(this);
            stopMonitoringInner(context);
        }
    }

    public void stopMonitoringInner(@NonNull Context context) {

    }

    /**
     * Duplicates are ignored, so a single stopMonitoring call removes an observer however often it
     * was added.
     */
    public synchronized void startMonitoring(@NonNull Context context, @NonNull T observer) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(observer);
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
        startMonitoring(context);
    }

    public final synchronized void stopMonitoring(@NonNull Context context, @NonNull T observer) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(observer);
        mObservers.remove(observer);
        stopMonitoring(context);
    }

    /**
     * Same rules as the object version, but keyed by a raw long id.
     */
    private synchronized void startMonitoring(@NonNull Context context, long observer) {
        Objects.requireNonNull(context);
        if (!mNativeObservers.contains(observer)) {
            mNativeObservers.add(observer);
        }
        startMonitoring(context);
    }

    private synchronized void stopMonitoring(@NonNull Context context, long observer) {
        Objects.requireNonNull(context);
        mNativeObservers.remove(observer);
        stopMonitoring(context);
    }
}
