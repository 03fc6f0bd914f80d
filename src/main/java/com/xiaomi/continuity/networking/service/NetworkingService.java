/*
 * Android Service that hosts the networking binder. onCreate hands the application context to
 * SignatureUtils, builds a NetworkingServiceImpl, calls its init at once unless canInitNow defers
 * it, posts a BleServiceRunnable to the background handler and publishes itself as the static
 * instance; onDestroy calls unInit. Every bind returns that same NetworkingServiceImpl, and each
 * start command decides from an intent extra whether the service sits in the foreground.
 * notifyStartCompleted sends a broadcast carrying the package name, version and start time.
 */
package com.xiaomi.continuity.networking.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.wrapper.ble.BleServiceRunnable;
import com.xiaomi.continuity.identity.device.DeviceModule;
import com.xiaomi.continuity.netbus.appinfo.SignatureUtils;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.BackgroundHandler;
import com.xiaomi.continuity.util.PermissionHelper;

import text.StringFormatter;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class NetworkingService extends Service {
    public static final String ACTION_APP_START_COMPLETED = "com.xiaomi.mi_connect_service.APP_START_COMPLETED";
    private static final int CHANNEL_NOTIFICATION_ID = 2;
    public static final String EXTRA_PKG_NAME = "package_name";
    public static final String EXTRA_PKG_VERSION = "package_version";
    public static final String EXTRA_START_TIME = "start_time";
    private static final String TAG = "Networking";
    /**
     * Assigned as the last step of onCreate, so getInstance returns null until creation finishes.
     */
    private static NetworkingService instance;
    private static final String CHANNEL_NETWORKING = "Networking";
    private NetworkingServiceImpl binderImpl = null;

    public static void notifyStartCompleted(NetworkingService networkingService) {
        networkingService.onStartCompleted();
    }

    /**
     * Defers init only when the generation type equals 2 and both the continuity and mishare state
     * checks return false; every other case initialises at once, leaving a deferred init to a
     * later initNetworking call.
     */
    private static boolean canInitNow(Context context) {
        int deviceGenerationType = DeviceModule.getInstance(context).getDeviceGenerationType();
        if (deviceGenerationType == 2 && !PermissionHelper.isContinuityState(context) && !PermissionHelper.isMishareState(context)) {
            Log.w(TAG, StringFormatter.join(deviceGenerationType, "delay init, type="));
            return false;
        }
        return true;
    }

    public static NetworkingService getInstance() {
        return instance;
    }

    private void onStartCompleted() {
        sendStartCompletedBroadcast();
    }

    private void sendStartCompletedBroadcast() {
        Intent intent = new Intent(ACTION_APP_START_COMPLETED);
        // Added before the lookup, so a NameNotFoundException still leaves a broadcast with the
        // start time but no name or version.
        intent.putExtra(EXTRA_START_TIME, System.currentTimeMillis());
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                intent.putExtra(EXTRA_PKG_NAME, packageInfo.packageName);
                intent.putExtra(EXTRA_PKG_VERSION, packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found");
        }
        sendBroadcast(intent);
        Log.i(TAG, "sendStartCompletedBroadcast");
    }

    private void startForegroundInner() {
        ((NotificationManager) getSystemService("notification")).createNotificationChannel(new NotificationChannel(CHANNEL_NETWORKING, CHANNEL_NETWORKING, 1));
        Notification notification = new Notification.Builder(this, CHANNEL_NETWORKING).setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle(CHANNEL_NETWORKING).setOngoing(true).build();
        try {
            // Passes id 2, the value of CHANNEL_NOTIFICATION_ID; a RuntimeException from
            // startForeground is only logged, so onStartCommand still returns normally.
            startForeground(2, notification);
        } catch (RuntimeException e) {
            Log.e(TAG, "startForegroundInner fail. exception: " + e.getMessage());
        }
    }

    private void startForegroundServiceInner(Intent intent) {
        // A null intent, which the system passes when recreating a sticky service, leaves the
        // foreground state as it is.
        if (intent == null) {
            Log.i(TAG, "startForegroundServiceInner. intent is null");
        } else if (intent.getBooleanExtra("isForegroundService", false)) {
            startForegroundInner();
        } else {
            stopForeground(1);
        }
    }

    @Override // android.app.Service
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        NetworkingServiceImpl networkingServiceImpl = this.binderImpl;
        // Guarded so a dump before onCreate has built binderImpl prints nothing instead of
        // throwing.
        if (networkingServiceImpl != null) {
            networkingServiceImpl.dump(fd, writer, args);
        }
    }

    public void initNetworking() {
        this.binderImpl.init();
    }

    @Override // android.app.Service
    @Nullable
    public IBinder onBind(Intent intent) {
        return this.binderImpl;
    }

    @Override // android.app.Service
    public void onCreate() {
        Log.i(TAG, "NetworkingService onCreate");
        Context context = getApplicationContext();
        SignatureUtils.setContext(context);
        this.binderImpl = new NetworkingServiceImpl(this);
        // When deferred, binderImpl still exists and onBind returns it, but init has not yet been
        // called on it.
        if (canInitNow(context)) {
            initNetworking();
        }
        super.onCreate();
        BackgroundHandler.getInstance().safePost(new BleServiceRunnable(this, 1));
        instance = this;
    }

    @Override // android.app.Service
    public void onDestroy() {
        Log.i(TAG, "NetworkingService onDestroy");
        super.onDestroy();
        unInitNetworking();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundServiceInner(intent);
        // 1 is START_STICKY, so the system may recreate the service after killing it.
        return 1;
    }

    public void unInitNetworking() {
        this.binderImpl.unInit();
    }
}
