/*
 * Wear API over an SPP link, built on an SppConnection created in the constructor and an
 * RfcommSppClient that getSppApi creates lazily. internalConnect connects the client and calls
 * onConnected only if this API is not already connected. onConnected then registers this object
 * for the client's state changes. A drop reported while still connected leads to onDisconnected,
 * which removes that listener again. Once connected, the client's version name decides which task
 * queue is used.
 */
package com.xiaomi.wearable.wear.api;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import bluetooth.ChannelInfo;

import com.ixleria.wifi.util.BluetoothBondRunnable;
import com.xiaomi.wearable.core.CoreExtKt;
import com.xiaomi.wearable.core.DeviceInfo;
import com.xiaomi.wearable.core.IConnectionCallback;

import app.spp.Connection;
import app.spp.IntervalRetryPolicy;
import app.spp.SppConnection;

import spp.ConnectionStateListener;
import spp.RfcommSppClient;
import spp.SppClient;

import app.wear.task.SppTaskQueue;
import app.wear.task.SppTaskQueueV2;
import app.wear.task.WearTaskController;

public final class SppWearApi extends EncryptedWearApiCall<SppConnection> implements ConnectionStateListener {

    /**
     * Created lazily by getSppApi; getVersion reads this field directly, so getSppApi must have
     * run before it.
     */
    public RfcommSppClient sppConnection;

    public SppWearApi(DeviceInfo info) {
        super(info);
        this.mDeviceInfo = info;
        SppConnection connection = new SppConnection(info, this);
        // A retry strategy of 1 leaves the policy null, so there are no retries; any other value
        // uses an IntervalRetryPolicy.
        connection.retryPolicy = info.getRetryStrategy() == 1 ? null : new IntervalRetryPolicy();
        mConnection = connection;
    }

    @Override
    public void connect() {
        mConnection.connect2(1,
                true, true);
    }

    @Override
    public void destroy() {
        super.destroy();
        // getSppApi creates the client if it does not exist yet, so destroy works even before any
        // connect.
        getSppApi().destroy();
    }

    @Override
    public void disconnect() {
        mConnection.disconnect(false);
    }


    @Override
    public void onStateChanged(boolean isConnected) {
        CoreExtKt.logger.i("SppApiCall", "onConnectStatusChanged: isConnected = " + isConnected);
        // The only case handled is a report of disconnection while this API still counts itself as
        // connected; connect reports and repeated drops are ignored.
        if (!isConnected && isConnected()) {
            onDisconnected();
        }
    }


    @Override
    public ChannelInfo getChannelInfo() {
        return super.getChannelInfo();
    }

    @Override
    public Connection getConnection() {
        return mConnection;
    }

    @Override
    public int getVersion() {
        return sppConnection.version;
    }

    @Override
    public long getCounterBase() {
        // Makes sure the client exists, but the counter base returned is always zero.
        getSppApi();
        return 0L;
    }

    /**
     * Synchronized so that concurrent first calls share one client instead of each creating its
     * own.
     */
    public synchronized SppClient getSppApi() {
        if (sppConnection == null) {
            sppConnection = new RfcommSppClient(mDeviceInfo.getAddress(), mDeviceInfo.getCreateBondWithoutDialog());
        }
        return sppConnection;
    }

    @Override
    public void internalConnect(boolean createBond, @NonNull final ConnectCallback callback) {
        CoreExtKt.logger.i("SppApiCall", "internalConnect() called");
        // When already connected, success is reported at once and the client is not touched.
        if (isConnected()) {
            CoreExtKt.logger.i("SppApiCall", "internalConnect() called already connect success");
            callback.onConnectSuccess();
            return;
        }
        getSppApi().connect(createBond, new ConnectCallback() {
            @Override
            public void onConnectSuccess() {
                // The guard keeps onConnected, and with it the state listener registration, from
                // running a second time on an existing link.
                if (!isConnected()) {
                    onConnected();
                }
                callback.onConnectSuccess();
            }

            @Override
            public void onConnectFailure(int errorCode, String message) {
                callback.onConnectFailure(errorCode, message);
            }
        });
    }

    @Override
    public WearTaskController newTaskQueue() {
        String verName = getSppApi().versionName;
        CoreExtKt.logger.i("SppApiCall", "onConnected: version = " + verName);
        // Version names starting with 2 or 3 get SppTaskQueueV2; for example, "2.1" picks V2,
        // while "1.9" or "4.0" get SppTaskQueue.
        if (verName.startsWith("2") || verName.startsWith("3")) {
            return new SppTaskQueueV2(this);
        }
        return new SppTaskQueue(this);
    }

    @CallSuper
    @Override
    public void onConnected() {
        super.onConnected();
        // The listener is added after the base handling, so onStateChanged starts receiving this
        // link's state changes from here on.
        getSppApi().addStateListener(this);
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        getSppApi().removeStateListener(this);
    }

    @Override
    public void onUnauthConnectFailure(int error, String message, IConnectionCallback callback) {
        CoreExtKt.logger.i("SppApiCall", "onUnauthConnectFailure() called with: callback = [" + callback + "]");
        // Exceptions thrown by the caller's callback are logged and swallowed, so they do not
        // travel back into the connection flow.
        try  {
            callback.onConnectFailed(error, message);
        } catch (Exception e) {
            CoreExtKt.logger.e("SppApiCall", "onUnauthConnectFailure: ", e);
        }
    }

    @Override
    public void onUnauthConnected(IConnectionCallback callback) {
        CoreExtKt.logger.i("SppApiCall", "onUnauthConnected() called with: callback = [" + callback + "]");
        try {
            // Reports the client's version; getSppApi creates the client if it is absent.
            callback.onConnected(getSppApi().version);
        } catch (Exception e) {
            CoreExtKt.logger.e("SppApiCall", "onUnauthConnected: ", e);
        }
    }

    @Override
    public void removeBond() {
        // Bond removal runs on the main looper after 1500 ms, through a BluetoothBondRunnable that
        // gets this API and the argument 1.
        new Handler(Looper.getMainLooper()).postDelayed(new BluetoothBondRunnable(this, 1), 1500L);
    }
}
