/*
 * Binds to an external nearby-scan service through a ServiceConnector and forwards background scan
 * start and stop requests to it. Each request is posted as a connector job and the caller blocks
 * for up to two seconds waiting for its result. All connector jobs run on one lazily created
 * HandlerThread that is shared by every instance in the process. connect and unbind pass straight
 * through to the connector to open and release the binding.
 */
package com.xiaomi.continuity.proxy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.android.bluetooth.ble.app.MiuiNearbyApi;
import com.android.bluetooth.ble.app.IMiuiNearbyScanCallback;
import com.xiaomi.continuity.infra.ServiceConnector;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class BluetoothLeBackgroundScanner {

    public static HandlerThread getScannerThread() {
        return getServiceThread();
    }

    @NonNull
    private static HandlerThread getServiceThread() {
        // Double-checked locking on the volatile field: the inner null check catches a thread that
        // another caller created while this one waited for the lock, so only one thread is ever
        // started.
        if (sScannerThread == null) {
            synchronized (BluetoothLeBackgroundScanner.class) {
                if (sScannerThread == null) {
                    sScannerThread = new HandlerThread("BleBackgroundScanner",
                            0);
                    sScannerThread.start();
                }
            }
        }
        return sScannerThread;
    }

    private static final int FUTURE_TIMEOUT = 2000;
    private final ServiceConnector<MiuiNearbyApi> mConnector;

    private static volatile HandlerThread sScannerThread;

    public BluetoothLeBackgroundScanner(@NonNull Context context) {
        ServiceConnector.Impl<MiuiNearbyApi> connector = new ServiceConnector.Impl<
                MiuiNearbyApi>(
                context,
                new Intent()
                        .setAction("miui.bluetooth.mible.MiuiNearbyApiService")
                        .setPackage("com.xiaomi.bluetooth"),
                0 /* bindingFlags */,
                new BinderToBleAppFunction()
        ) {

            @Override
            public long getAutoDisconnectTimeoutMs() {
                return -1;
            }

            @Override
            public Handler getJobHandler() {
                // A new Handler is made on each call, but every one uses the shared scanner
                // thread's looper, so connector jobs run one at a time on that single thread.
                return new Handler(getScannerThread().getLooper());
            }
        };
        mConnector = connector;
    }

    public void connect() {
        mConnector.connect();
    }

    public int startScan(@NonNull IMiuiNearbyScanCallback scanRequest) {
        try {
            // Blocks the calling thread for up to FUTURE_TIMEOUT (2000 ms). A timeout,
            // interruption or failed job prints the trace and falls through to
            // BACKGROUND_SCAN_FAILED_OTHER_ERROR (-10), so callers never see an exception.
            return mConnector.postForResult(api -> api.startScan(scanRequest))
                    .get(FUTURE_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }
        return BluetoothLeManager.BACKGROUND_SCAN_FAILED_OTHER_ERROR;
    }

    public boolean stopScan() {
        try {
            // Same bounded wait as startScan; any failure or timeout is reported as false rather
            // than thrown.
            return mConnector.postForResult(new BluetoothAppJob()).get(FUTURE_TIMEOUT,
                    TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void unbind() {
        mConnector.unbind();
    }
}
