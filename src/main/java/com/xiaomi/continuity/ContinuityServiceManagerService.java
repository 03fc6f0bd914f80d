/*
 * Android service that hosts the sub-services and exposes their shared name registry. onCreate
 * builds the connection, message-center and universal-feature services in that order, starting
 * each right after it is added to mServices, and onBind hands the same registry binder to every
 * client. onDestroy stops them in the same order and empties the list, and dump passes the request
 * on to each one.
 */
package com.xiaomi.continuity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.xiaomi.continuity.messagecenter.ContinuityMessageCenterManagerService;
import com.xiaomi.continuity.netbus.appinfo.SignatureUtils;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.PrivacyUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class ContinuityServiceManagerService extends Service {

    private static final String TAG = "ContinuityService";
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_PERSISTENT = "persistent";

    private final List<ContinuityService> mServices = new ArrayList<>();
    private final ContinuityServiceManagerImpl mContinuityServiceManager = new ContinuityServiceManagerImpl();

    private void startService(ContinuityService service) {
        mServices.add(service);
        service.onStart();
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // Each sub-service dump is caught on its own, so an exception in one is logged and the
        // rest still write their output.
        mServices.forEach(service -> {
            try {
                service.dump(fd, writer, args);
            } catch (Exception e) {
                Log.e(TAG, "dump " + service.getClass().getSimpleName() + " fail.", e);
            }
        });
    }

    @Override
    public @Nullable IBinder onBind(Intent intent) {
        return mContinuityServiceManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PrivacyUtils.setDebug(this.getApplicationContext(), false);
        Log.d(TAG, "onCreate");
        // The context is set before any sub-service is constructed or started.
        SignatureUtils.setContext(this.getApplicationContext());
        startService(new ContinuityConnectionManagerService(mContinuityServiceManager, this));
        startService(new ContinuityMessageCenterManagerService(mContinuityServiceManager, this));
        startService(new UniversalFeatureManagerService(mContinuityServiceManager, this));
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mServices.forEach(ContinuityService::onStop);
        mServices.clear();
        super.onDestroy();
    }
}
