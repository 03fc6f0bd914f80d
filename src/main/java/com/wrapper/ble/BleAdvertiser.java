/*
 * Wraps the platform LE advertiser so callers can run up to four advertising sets, keyed by an
 * integer advId, and get integer result codes instead of exceptions. init must succeed before
 * startAdvertising, updateAdvertising or stopAdvertising; each of these returns -2 otherwise, and
 * deinit stops every registered set and resets the state. Each start registers a
 * WrapperAdvertisingCallback in mAdvCallbackList, and the platform delivers its results on the
 * BtUtils handler. There the callback stores the AdvertisingSet, forwards start and stop results
 * to BleWrapper, and removes its entry after a failed start. Stop and update coordinate with those
 * callbacks through a latch, the callback's monitor and a one-shot stop report timer.
 */
package com.wrapper.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.wrapper.btcommon.BtUtils;
import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BleAdvertiser {
    private static final String TAG = "lyra-BleAdvertiser";
    /**
     * Upper bound on entries in mAdvCallbackList. startAdvertising checks it before replacing, so
     * with four entries even a restart under an existing advId returns -2002.
     */
    public static final int MAX_ADVERTISING_COUNT = 4;
    public static final int ADVERTISING_TX_POWER_HIGH = 4;
    public static final int ADVERTISING_TX_POWER_LOW = 2;
    public static final int ADVERTISING_TX_POWER_LOWEST = 1;
    public static final int ADVERTISING_TX_POWER_MEDIUM = 3;

    /**
     * Passed as the duration and the event limit to enableAdvertising; zero in both means the set
     * stays enabled with no time or event limit.
     */
    public static final int UPDATE_ADVERTISING_DURATION = 0;
    public static final int UPDATE_ADVERTISING_MAX_EVENTS = 0;

    /**
     * Indices into the two-element array built by makeData: advertising data first, scan response
     * data second.
     */
    private static final int ADV = 0;
    private static final int RSP = 1;

    @NonNull
    private final Context mContext;
    private boolean mIsInitiated = false;

    /**
     * All three are in milliseconds: how long stopAdvertising waits for the start result, how long
     * the stop report timer waits for onAdvertisingSetStopped, and how long updateAdvertising
     * waits for the disable callback.
     */
    private static final int STOP_ADV_CALLBACK_TIMEOUT = 500;
    private static final int START_ADV_CALLBACK_TIMEOUT = 500;
    private static final int ADVERTISEMENT_TIMER = 500;

    private static final Object AdvertisingStatusCondition = new Object();

    /**
     * Set by init and cleared by deinit. Methods copy it into a local before use, and callbacks on
     * the handler thread also read it.
     */
    @Nullable
    private BluetoothLeAdvertiser mBleAdvertiser;
    /**
     * May be null when BtUtils finds no adapter; the two capability queries then report 0 and
     * false.
     */
    private final BluetoothAdapter mAdapter;

    /**
     * Keyed by advId. startAdvertising adds entries; stops, failed starts and thrown start calls
     * remove them. init and deinit clear all of them, as does stopAdvertising when the adapter is
     * off.
     */
    private final ConcurrentHashMap<Integer, WrapperAdvertisingCallback> mAdvCallbackList = new ConcurrentHashMap<>();

    public BleAdvertiser(@NonNull Context context) {
        Log.i(TAG, " BleAdvertiser Constructor");
        // Only the application context is kept, so the advertiser does not hold on to the caller's
        // context.
        mContext = Objects.requireNonNull(context).getApplicationContext();
        mAdapter = BtUtils.getBleAdapter(mContext);
    }

    /**
     * Returns {advertising data, scan response}. Legacy mode always puts the service data in the
     * advertising packet and the manufacturer data in the scan response, so an empty or malformed
     * serviceUuid makes ParcelUuid.fromString throw IllegalArgumentException. Extended mode puts
     * both fields in one packet, leaves the scan response null and skips any field that is empty:
     * with manufacturerId 0 or an empty manufacturerData, only service data is added.
     */
    private AdvertiseData[] makeData(boolean isLegacy, int manufacturerId, @NonNull byte[] manufacturerData, @NonNull String serviceUuid,
                                     @NonNull byte[] serviceData) {
        AdvertiseData advData, scanResponseData;
        AdvertiseData[] res = new AdvertiseData[2];
        if (isLegacy) {
            advData = new AdvertiseData.Builder()
                    .addServiceData(ParcelUuid.fromString(serviceUuid), serviceData)
                    .build();
            scanResponseData = new AdvertiseData.Builder()
                    .addManufacturerData(manufacturerId, manufacturerData)
                    .build();
            res[ADV] = advData;
            res[RSP] = scanResponseData;
        } else {
            AdvertiseData.Builder builder = new AdvertiseData.Builder();
            if (!serviceUuid.isEmpty() && serviceData.length > 0) {
                builder.addServiceData(ParcelUuid.fromString(serviceUuid), serviceData);
            }
            if (manufacturerId != 0 && manufacturerData.length > 0) {
                builder.addManufacturerData(manufacturerId, manufacturerData);
            }
            advData = builder.build();
            res[ADV] = advData;
            res[RSP] = null;
        }
        return res;
    }

    // Writes the fields in AdvertisingSetParameters' parcel order and reads the parameters back from the parcel.
    private AdvertisingSetParameters makeParam(int txPower, int advLevel, boolean connectable, boolean isLegacy) {
        Parcel parcel = Parcel.obtain();
        if (connectable) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
        }
        if (isLegacy) {
            parcel.writeInt(1);
            parcel.writeInt(1);
            parcel.writeInt(0);
            parcel.writeInt(0);
        } else {
            parcel.writeInt(0);
            parcel.writeInt(0);
            parcel.writeInt(0);
            parcel.writeInt(1);
        }
        parcel.writeInt(1);
        parcel.writeInt(1);
        // advLevel chooses the value written into this slot: 1 gives 1600, 2 gives 400, 3 gives
        // 160 and 4 gives 32. Any other level falls back to 400, the same as level 2.
        switch (advLevel) {
            case 1: {
                parcel.writeInt(1600);
                break;
            }
            case 2: {
                parcel.writeInt(400);
                break;
            }
            case 3: {
                parcel.writeInt(160);
                break;
            }
            case 4: {
                parcel.writeInt(32);
                break;
            }
            default :
                parcel.writeInt(400);
        }
        parcel.writeInt(1);
        parcel.writeInt(1);
        if (connectable) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
        }
        // Reading must start from the beginning of what was just written, and the parameters are
        // created before recycle returns the parcel to the pool.
        parcel.setDataPosition(0);
        AdvertisingSetParameters param = AdvertisingSetParameters.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return param;
    }

    /**
     * Returns -2 when not initiated. Sets are stopped only when entries exist; without advertise
     * permission it returns -4 and leaves the entries and the initiated flag unchanged. Otherwise
     * it stops each registered set and resets the state, so init can run again.
     */
    public int deinit() {
        if (!mIsInitiated) {
            Log.w(TAG, "Advertiser not initiated yet!");
            return -2;
        }

        if (!this.mAdvCallbackList.isEmpty() && this.mBleAdvertiser != null) {
            if (ActivityCompat.checkSelfPermission(mContext, "android.permission.BLUETOOTH_ADVERTISE")
                    != PackageManager.PERMISSION_GRANTED) {
                return -4;
            }

            BluetoothLeAdvertiser bleAdvertiser = this.mBleAdvertiser;
            if (bleAdvertiser == null) {
                Log.e(TAG, "mBleAdvertiser is null");
                return -2001;
            }

            for (AdvertisingSetCallback callback: this.mAdvCallbackList.values()) {
                if (callback != null) {
                    bleAdvertiser.stopAdvertisingSet(callback);
                }
            }
        }

        this.mAdvCallbackList.clear();
        this.mBleAdvertiser = null;
        this.mIsInitiated = false;

        return 0;
    }

    public int getLeMaximumAdvertisingDataLength() {
        if (mAdapter == null) {
            return 0;
        }
        return mAdapter.getLeMaximumAdvertisingDataLength();
    }

    /**
     * Returns -3 on a second call. It returns -2001 when no platform advertiser is available,
     * leaving mIsInitiated false so init can be retried.
     */
    public int init() {
        if (this.mIsInitiated) {
            Log.w(TAG, "Advertiser already initiated!");
            return -3;
        }

        this.mBleAdvertiser = BtUtils.getBluetoothLeAdvertiser(this.mContext);
        if (this.mBleAdvertiser == null) {
            return -2001;
        }

        this.mAdvCallbackList.clear();
        this.mIsInitiated = true;

        Log.i(TAG, "adv extend support " + isLeExtendedAdvertisingSupported() + " maxData " + getLeMaximumAdvertisingDataLength());
        return 0;
    }

    public boolean isLeExtendedAdvertisingSupported() {
        if (mAdapter == null) {
            return false;
        }
        return mAdapter.isLeExtendedAdvertisingSupported();
    }

    /**
     * Checks run in this order: initiated (-2), permission (-4), set count (-2002), advertiser
     * present (-2001). A failure while building data gives -2003 for an invalid argument and -2004
     * otherwise. A throw from the platform start call gives -2006, -2007 or -2008 and removes the
     * entry. A result of 0 only means the request reached the platform; the real outcome arrives
     * later in onAdvertisingSetStarted.
     */
    public int startAdvertising(int manufacturerId, @NonNull byte[] manufacturerData, @NonNull String serviceUuid,
                                @NonNull byte[] serviceData, int txPower, int advLevel, boolean connectable, boolean isLegacy, int advId) {
        Log.i(TAG, "StartAdvertising:" + "isLegacy = " + isLegacy + ", manufactureId = "
                + String.format("0x%04x",manufacturerId)
                + ", manufacturerData = " + BluetoothDumpUtil.bytesToHexString(manufacturerData) + ", serviceUUid = "
                + BtUtils.toPrintableUuid(serviceUuid) + ", serviceData = " + BluetoothDumpUtil.bytesToHexString(serviceData)
                + ", interval = " + BtUtils.transferAdvLevel(advLevel) + ", advId = " + advId);
        Log.d(TAG, "adv max " + getLeMaximumAdvertisingDataLength());
        if (!this.mIsInitiated) {
            Log.w(TAG, "Advertiser not initiated yet!");
            return -2;
        }

        if (!BtUtils.checkBluetoothPermission(this.mContext, "android.permission.BLUETOOTH_ADVERTISE")) {
            return -4;
        }

        if (this.mAdvCallbackList.size() >= MAX_ADVERTISING_COUNT) {
            Log.i(TAG, "adv count is more than max adv count");
            return -2002;
        }

        BluetoothLeAdvertiser advertiser = this.mBleAdvertiser;
        if (advertiser == null) {
            Log.e(TAG, "start advertising");
            return -2001;
        }

        AdvertisingSetParameters param = makeParam(txPower, advLevel, connectable, isLegacy);
        WrapperAdvertisingCallback advertisingCallback = new WrapperAdvertisingCallback(advId);
        AdvertiseData[] advertiseData = null;
        try {
            advertiseData = makeData(isLegacy, manufacturerId, manufacturerData, serviceUuid, serviceData);
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "illegal Argument Exception in startAdv Exception: " + exception);
            return -2003;
        } catch (Exception exception) {
            Log.e(TAG, "build advData or scanResponseData error Exception: " + exception);
            return -2004;
        }
        try {
            // The entry is put before the start call so callbacks on the handler can find and
            // remove it. Any throw removes it again. An existing entry for the same advId is
            // stopped and replaced.
            WrapperAdvertisingCallback oldCallback = this.mAdvCallbackList.put(advId, advertisingCallback);
            if (oldCallback != null) {
                advertiser.stopAdvertisingSet(oldCallback);
            }
            // Zero duration and a zero event limit keep the set running until it is stopped. No
            // periodic advertising is configured, and every callback for this set runs on the
            // shared BtUtils handler.
            advertiser.startAdvertisingSet(param,
                    advertiseData[ADV],
                    advertiseData[RSP],
                    null,
                    null,
                    0,
                    0,
                    advertisingCallback,
                    BtUtils.getHandler());
        } catch (IllegalStateException stateException) {
            Log.e(TAG, "start advertising failed for BT Adapter is not turned ON Exception: " + stateException);
            this.mAdvCallbackList.remove(advId);
            return -2006;
        } catch (IllegalArgumentException invalidParameter) {
            Log.e(TAG, "illegal argument exception in startAdvertising Exception: " + invalidParameter);
            this.mAdvCallbackList.remove(advId);
            return -2007;
        } catch (Exception exception) {
            Log.e(TAG, "Exception: " + exception);
            this.mAdvCallbackList.remove(advId);
            return -2008;
        }
        return 0;
    }

    /**
     * When the adapter is off, returns -6 and drops every entry without stopping any set. Returns
     * -2005 for an unknown advId. Otherwise it issues the stop and returns 0 without waiting for
     * the platform's stop callback.
     */
    public int stopAdvertising(int advId) {
        Log.i(TAG, "stopAdvertising enter, advId = " + advId);
        if (!mIsInitiated) {
            Log.w(TAG, "Advertiser not initiated yet!");
            return -2;
        }

        if (!BtUtils.checkBluetoothPermission(mContext, "android.permission.BLUETOOTH_ADVERTISE")) {
            return -4;
        }

        BluetoothAdapter adapter = BtUtils.getBleAdapter(mContext);
        if (adapter == null || !adapter.isEnabled()) {
            Log.e(TAG, "stopMiConnectBleAdvertising:adapter is null or enable fail");
            this.mAdvCallbackList.clear();
            return -6;
        }

        WrapperAdvertisingCallback advertisingCallback = this.mAdvCallbackList.get(advId);
        if (advertisingCallback == null) {
            Log.e(TAG, "advertisingCallback is null");
            return -2005;
        }

        BluetoothLeAdvertiser advertiser = this.mBleAdvertiser;
        if (advertiser == null) {
            Log.e(TAG, "stop advertising failed for BluetoothLeAdvertiser is null");
            return -2001;
        }

        // Waits up to 500 ms for onAdvertisingSetStarted so the stop is not issued before the
        // start result. On timeout or interrupt the stop goes ahead anyway.
        try {
            advertisingCallback.mOnAdvStartedLatch.
                    await(START_ADV_CALLBACK_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignore) {
        }

        // Armed before the stop call. If onAdvertisingSetStopped arrives within 500 ms, it cancels
        // the timer and reports the stop; otherwise the timer task reports it.
        advertisingCallback.startStopReportTimer(STOP_ADV_CALLBACK_TIMEOUT);
        advertiser.stopAdvertisingSet(advertisingCallback);
        this.mAdvCallbackList.remove(advId);

        return 0;
    }

    /**
     * Reconfigures a running set in place: disable, set parameters, set data, re-enable. Returns
     * -2011 when advId is unknown or when onAdvertisingSetStarted has not yet stored its set. The
     * scan response is replaced only in legacy mode, where makeData builds one.
     */
    public int updateAdvertising(int manufacturerId, @NonNull byte[] manufacturerData, @NonNull String serviceUuid,
                                  @NonNull byte[] serviceData, int txPower, int advLevel, boolean connectable, boolean isLegacy, int advId) {
        Log.i(TAG, "UpdateAdvertising:" + "isLegacy = " + isLegacy + ", manufactureId = "
                + String.format("0x%04x",manufacturerId) + ", manufacturerData = " + BluetoothDumpUtil.bytesToHexString(manufacturerData)
                + ", serviceUUid = " + BtUtils.toPrintableUuid(serviceUuid) + ", serviceData = " + BluetoothDumpUtil.bytesToHexString(serviceData) +
                ", interval="+BtUtils.transferAdvLevel(advLevel)+ ", advId = " + advId);

        Log.i(TAG, "adv max "+getLeMaximumAdvertisingDataLength());
        if (!this.mIsInitiated) {
            Log.w(TAG, "Advertiser not initiated yet!");
            return -2;
        }

        if (!BtUtils.checkBluetoothPermission(this.mContext, "android.permission.BLUETOOTH_ADVERTISE")) {
            return -4;
        }

        WrapperAdvertisingCallback advertisingCallback = this.mAdvCallbackList.get(advId);
        if (advertisingCallback == null) {
            Log.e(TAG, "There is no adv callback when the advId is " + advId);
            return -2011;
        }

        AdvertisingSet adv = advertisingCallback.mAdvSet;
        if (adv == null) {
            Log.e(TAG, "There is no adv set yet when the advId is " + advId);
            return -2011;
        }

        // Disable the set and wait until onAdvertisingEnabled(false) notifies before changing it.
        synchronized (advertisingCallback) {
            try {
                // The disable is requested while holding the callback's monitor, so
                // onAdvertisingEnabled(false) cannot notify until wait releases it, and the
                // notification is not lost. After 500 ms the update proceeds without it.
                adv.enableAdvertising(false, UPDATE_ADVERTISING_DURATION,
                        UPDATE_ADVERTISING_MAX_EVENTS);
                advertisingCallback.wait(ADVERTISEMENT_TIMER);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        AdvertisingSetParameters param = makeParam(txPower, advLevel, connectable, isLegacy);
        // The status of this call is only logged, by onAdvertisingParametersUpdated.
        adv.setAdvertisingParameters(param);


        AdvertiseData[] advertiseData = null;
        try {
            advertiseData = makeData(isLegacy, manufacturerId, manufacturerData, serviceUuid, serviceData);
            adv.setAdvertisingData(advertiseData[ADV]);
            if (advertiseData[RSP] != null) {
                adv.setScanResponseData(advertiseData[RSP]);
            }
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "illegal Argument Exception in startAdv Exception: " + exception);
            // On a data error the set is re-enabled before returning, so a failed update does not
            // leave it disabled.
            adv.enableAdvertising(true, UPDATE_ADVERTISING_DURATION, UPDATE_ADVERTISING_MAX_EVENTS);
            return -2003;
        } catch (Exception exception) {
            Log.e(TAG, "build advData or scanResponseData error Exception: " + exception);
            adv.enableAdvertising(true, UPDATE_ADVERTISING_DURATION, UPDATE_ADVERTISING_MAX_EVENTS);
            return -2004;
        }
        // On success, advertising is re-enabled only after parameters and data are set.
        adv.enableAdvertising(true, UPDATE_ADVERTISING_DURATION, UPDATE_ADVERTISING_MAX_EVENTS);

        // The re-enable arrives in onAdvertisingEnabled(true), which passes its status to
        // BleWrapper.onAdvStarted as another start report.
        return 0;
    }

    /**
     * One instance per start request. It carries the advId through the platform callbacks, holds
     * the AdvertisingSet once started, and owns the latch and timer that stopAdvertising uses to
     * wait for callbacks or fall back from them. Its monitor is also the lock that
     * updateAdvertising waits on.
     */
    public class WrapperAdvertisingCallback extends AdvertisingSetCallback {
        /**
         * Written on the handler thread in onAdvertisingSetStarted, even after a failed start, and
         * read by updateAdvertising on the caller's thread.
         */
        public volatile AdvertisingSet mAdvSet = null;
        private final int mAdvId;
        private volatile Timer mAdvStopReportTimer = null;
        private final Object mSyncForTimer;
        /**
         * Counted down once, after the start result has been handled, whether the start succeeded
         * or failed.
         */
        private final CountDownLatch mOnAdvStartedLatch = new CountDownLatch(1);

        public WrapperAdvertisingCallback(int advId) {
            super();
            this.mAdvId = advId;
            this.mSyncForTimer = new Object();
        }

        /**
         * Does nothing when no timer is pending. The lock keeps this from racing
         * startStopReportTimer over the field.
         */
        public void cancelStopReportTimer() {
            Log.d(TAG, "cancelStopReportTimer mAdvId=" + this.mAdvId);

            synchronized (mSyncForTimer) {
                if (this.mAdvStopReportTimer != null) {
                    this.mAdvStopReportTimer.cancel();
                    this.mAdvStopReportTimer = null;
                }
            }
        }

        @Override
        public void onAdvertisingDataSet(AdvertisingSet advertisingSet, int status) {
            super.onAdvertisingDataSet(advertisingSet, status);
            Log.v(TAG, "onAdvertisingDataSet status = " + status);
        }

        /**
         * The enable branch reports each enable, including re-enables after an update, as a start;
         * on a non-zero status it stops the set, drops the entry and reports the stop at once
         * through a zero-delay timer. The disable branch wakes updateAdvertising, which is waiting
         * on this object.
         */
        @Override
        public void onAdvertisingEnabled(AdvertisingSet advertisingSet, boolean enable, int status) {
            super.onAdvertisingEnabled(advertisingSet, enable, status);
            Log.v(TAG, "onAdvertisingEnabled mAdvId=" + this.mAdvId + " enable=" + enable + ", status=" + status);
            if (enable) {
                BleWrapper.onAdvStarted(this.mAdvId, "", status);

                if (status != 0) {
                    BluetoothLeAdvertiser advertiser = mBleAdvertiser;
                    if (advertiser != null) {
                        advertiser.stopAdvertisingSet(this);
                        mAdvCallbackList.remove(this.mAdvId);
                        this.startStopReportTimer(0);
                    }
                }
            } else {
                synchronized (this) {
                    this.notify();
                }
            }
        }

        @Override
        public void onAdvertisingParametersUpdated(AdvertisingSet advertisingSet, int txPower, int status) {
            super.onAdvertisingParametersUpdated(advertisingSet, txPower, status);
            Log.v(TAG, "onAdvertisingParametersUpdated status = " + status);
        }

        /**
         * The start status goes to BleWrapper before the set is stored. A non-zero status stops
         * the set, removes its entry and schedules an immediate stop report. The latch is released
         * last, after that cleanup.
         */
        @Override
        public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
            super.onAdvertisingSetStarted(advertisingSet, txPower, status);
            Log.i(TAG, "onAdvertisingSetStarted mAdvId=" + this.mAdvId + ", status=" + status);
            BleWrapper.onAdvStarted(this.mAdvId, "", status);

            this.mAdvSet = advertisingSet;
            if (status != 0) {
                BluetoothLeAdvertiser advertiser = mBleAdvertiser;
                if (advertiser != null) {
                    advertiser.stopAdvertisingSet(this);
                    mAdvCallbackList.remove(this.mAdvId);
                    this.startStopReportTimer(0);
                }
            }

            this.mOnAdvStartedLatch.countDown();
        }

        /**
         * Cancels the pending stop report timer before reporting, so a stop that arrives within
         * the timeout is reported here, with result 0.
         */
        @Override
        public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
            super.onAdvertisingSetStopped(advertisingSet);
            Log.i(TAG, "onAdvertisingSetStopped mAdvId=" + this.mAdvId);
            this.cancelStopReportTimer();
            BleWrapper.onAdvStopped(this.mAdvId,0);
        }

        /**
         * Each call cancels any pending timer and creates a new Timer, whose thread runs the
         * report task after delay ms. A delay of 0 reports on that thread right away.
         */
        public void startStopReportTimer(long delay) {
            Log.d(TAG, "startStopReportTimer mAdvId=" + this.mAdvId + " delay=" + delay);
            synchronized (mSyncForTimer) {
                if (this.mAdvStopReportTimer != null) {
                    this.mAdvStopReportTimer.cancel();
                }
                this.mAdvStopReportTimer = new Timer();
                this.mAdvStopReportTimer.schedule(new WrapperAdvertisingCallback.AdvStopReportTimerTask(), delay);
            }
        }

        public class AdvStopReportTimerTask extends TimerTask {
            int stopResult = 0;

            /**
             * Cancelling from inside the task ends this timer's thread after the report and clears
             * the field, so a later onAdvertisingSetStopped finds nothing to cancel.
             */
            @Override
            public void run() {
                Log.i(TAG, "advId=" + mAdvId + " stop timeout callback err=" + stopResult);
                cancelStopReportTimer();
                BleWrapper.onAdvStopped(mAdvId, stopResult);
            }
        }
    }


}
