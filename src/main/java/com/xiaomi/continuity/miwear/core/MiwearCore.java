/*
 * Adapts a wearable core client to this library's device-state, data and call interfaces. init
 * runs the client init on the main thread, and when it reports state 1 an internal listener
 * subscribes to device events. Each found current device is converted to a netbus DeviceInfo,
 * cached by id, given a data handler for type 112 and forwarded to the single registered listener.
 * call tracks each request in a CallDelayMonitor until the client answers. The two anonymous
 * client callbacks double as monitors guarding the listener, the cache and the handler.
 */
package com.xiaomi.continuity.miwear.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.DeviceGroupType;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.report.NetBusReporter;
import com.xiaomi.wearable.core.ICallback;
import com.xiaomi.wearable.core.IReporter;
import com.xiaomi.wearable.core.WearApiResult;
import com.xiaomi.wearable.core.client.DeviceInfo;
import com.xiaomi.wearable.core.client.IDataHandler;
import com.xiaomi.wearable.core.client.IMiWearCoreClient;
import com.xiaomi.wearable.core.client.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MiwearCore {
    private static final String TAG = "LyraMiwearCore";

    /**
     * Holds mContext, which init sets to the application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static MiwearCore sInstance;

    /**
     * Guarded by this instance's monitor through synchronized init and unInit. It is set before
     * client init finishes, so a repeated init returns 0 without doing the work again.
     */
    private boolean mInit = false;
    /**
     * Only one listener is kept, and adding another replaces it. Guarded by the
     * mMiwearDeviceStateListener monitor.
     */
    private IDeviceStateListener mLyraDeviceStateListener;
    /**
     * Only one handler is kept. Guarded by the mMiwearDeviceDataHandler monitor.
     */
    private IDeviceDataHandler mLyraDeviceDataHandler;
    /**
     * Created with the singleton, so its handler thread starts at the first getInstance call.
     */
    private CallDelayMonitor mQosMonitor = new CallDelayMonitor();

    /**
     * Devices keyed by id, guarded by mMiwearDeviceStateListener. Filled by onDeviceFound, removed
     * by onDeviceLost, and cleared by doUnInit; onDisconnect leaves entries in place.
     */
    private final Map<String, com.xiaomi.continuity.netbus.DeviceInfo> mDeviceInfoMap = new HashMap<>();
    private Context mContext;

    private MiwearCore() {
    }

    /**
     * Routes the client's logging to the netbus Log; warnings are written at info level.
     */
    private final Logger mMiwearLogger = new Logger() {
        @Override
        public void e(@NonNull String tag, @NonNull String string) {
            Log.e(tag, string);
        }

        @Override
        public void e(@NonNull String tag, @NonNull String string, @NonNull Throwable throwable) {
            Log.e(tag, string, throwable);
        }

        @Override
        public void d(@NonNull String tag, @NonNull String string) {
            Log.d(tag, string);
        }

        @Override
        public void i(@NonNull String tag, @NonNull String string) {
            Log.i(tag, string);
        }

        @Override
        public void w(@NonNull String tag, @NonNull String string) {
            Log.i(tag, string);
        }
    };

    private final IReporter mMiwearReporter = new IReporter() {
        @Override
        public void report(@NonNull String event, @NonNull Map<String, ?> map) {
            // mContext is set in init before doInit hands this reporter to the client.
            NetBusReporter.track(mContext, event, map);
        }
    };

    /**
     * Each callback takes this object's monitor before reading mLyraDeviceStateListener, and the
     * listener is invoked while the lock is held.
     */
    private final com.xiaomi.wearable.connection.IDeviceStateListener mMiwearDeviceStateListener = new com.xiaomi.wearable.connection.IDeviceStateListener() {
        @Override
        public void onConnectFailure(String deviceId, int error, int type) {
            Log.d(TAG, "IDeviceStateListener.onConnectFailure deviceId=" + deviceId + ", errCode=" + error);
            synchronized (mMiwearDeviceStateListener) {
                if (mLyraDeviceStateListener != null) {
                    mLyraDeviceStateListener.onConnectFailed(deviceId, error);
                }
            }
        }

        @Override
        public void onConnectSuccess(String deviceId) {
            Log.d(TAG, "IDeviceStateListener.onConnectSuccess deviceId=%s", deviceId);
            synchronized (mMiwearDeviceStateListener) {
                if (mLyraDeviceStateListener != null) {
                    mLyraDeviceStateListener.onConnectSuccess(deviceId);
                }
            }
        }

        @Override
        public void onDeviceFound(String deviceId) {
            // Client queries and handler registration happen before taking the lock. The cached
            // info is built from getCurrentDevice, so a found device that is not the current one,
            // or found while no device is current, is neither cached nor delivered.
            IMiWearCoreClient client = IMiWearCoreClient.Companion.getInstance();
            DeviceInfo device = client.getCurrentDevice();
            if (device == null || !device.getDid().equals(deviceId)) {
                return;
            }
            int capability = client.getDeviceCapabilities(deviceId);
            int v2 = client.getDeviceCapabilitiesV2(deviceId);
            long v3 = client.getDeviceCapabilitiesV3(deviceId);
            Log.i(TAG, "IDeviceStateListener.onDeviceFound deviceId=%s, deviceType=%s, deviceName=%s", deviceId,
                    device != null ? device.getDeviceType() : -1, device != null ? device.getDeviceName() : "");
            // Data of type 112 from this device now reaches mMiwearDeviceDataHandler; it is
            // registered before the device is cached.
            client.addDeviceDataHandler(deviceId, 112, mMiwearDeviceDataHandler);
            synchronized (mMiwearDeviceStateListener) {
                com.xiaomi.continuity.netbus.DeviceInfo deviceInfo = ConvertFromMiwear(device, capability, v2, v3);
                mDeviceInfoMap.put(deviceId, deviceInfo);
                if (mLyraDeviceStateListener != null) {
                    mLyraDeviceStateListener.onDeviceFound(deviceInfo);
                }
            }
        }

        @Override
        public void onDeviceLost(String deviceId) {
            Log.i(TAG, "IDeviceStateListener.onDeviceLost deviceId=%s", deviceId);
            IMiWearCoreClient.Companion.getInstance().removeDeviceDataHandler(deviceId, 112, mMiwearDeviceDataHandler);
            synchronized (mMiwearDeviceStateListener) {
                mDeviceInfoMap.remove(deviceId);
                if (mLyraDeviceStateListener != null) {
                    mLyraDeviceStateListener.onDeviceLost(deviceId);
                }
            }
            // Drops this device's queued calls so the delay checks stop measuring them.
            mQosMonitor.removeDevicePacket(deviceId);
        }

        @Override
        public void onDisconnect(String deviceId) {
            Log.d(TAG, "IDeviceStateListener.onDisconnect deviceId=%s", deviceId);
            // Unlike onDeviceLost, the cache entry and the data handler are kept, so this device
            // is still replayed to a newly added state listener.
            synchronized (mMiwearDeviceStateListener) {
                if (mLyraDeviceStateListener != null) {
                    mLyraDeviceStateListener.onDisconnect(deviceId);
                }
            }
            mQosMonitor.removeDevicePacket(deviceId);
        }
    };

    /**
     * Returns null for null input. Otherwise it copies the id, the name and the three capability
     * values, passes the source type through DeviceGroupType.addDeviceGroupType with 1 as the
     * first argument, and sets the discovery medium types to 2.
     */
    private com.xiaomi.continuity.netbus.DeviceInfo ConvertFromMiwear(DeviceInfo src, int capability, int capability_v2, long capability_v3) {
        if (src == null) {
            return null;
        }
        com.xiaomi.continuity.netbus.DeviceInfo.Builder builder = new com.xiaomi.continuity.netbus.DeviceInfo.Builder();
        builder.setDeviceType(DeviceGroupType.addDeviceGroupType(1, src.getDeviceType()));
        builder.setDeviceId(src.getDid());
        builder.setDeviceName(src.getDeviceName());
        builder.setDiscoveryMediumTypes(2);
        builder.setCapability(capability);
        builder.setCapabilityV2(capability_v2);
        builder.setCapabilityV3(capability_v3);
        return builder.build();
    }

    /**
     * Returns false while no handler is registered, so the client sees the data as not consumed.
     */
    private final IDataHandler mMiwearDeviceDataHandler = new IDataHandler() {
        @Override
        public boolean handleData(String deviceId, int type, byte[] data) {
            Log.i(TAG, "IDataHandler.handleData deviceId=%s, type=%s, data.size=%s", deviceId, type, data != null ? data.length : -1);
            // Delivery runs under the lock, so removeDeviceDataHandler blocks until an in-flight
            // delivery returns.
            synchronized (mMiwearDeviceDataHandler) {
                if (mLyraDeviceDataHandler == null) {
                    return false;
                }
                mLyraDeviceDataHandler.onReceiveData(deviceId, type, data);
            }
            return true;
        }
    };

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public synchronized static MiwearCore getInstance() {
        if (sInstance == null) {
            sInstance = new MiwearCore();
        }
        return sInstance;
    }

    public interface IDeviceStateListener {
        void onConnectFailed(String deviceId, int errCode);

        void onConnectSuccess(String deviceId);

        void onDeviceFound(com.xiaomi.continuity.netbus.DeviceInfo deviceInfo);

        void onDeviceLost(String deviceId);

        void onDisconnect(String deviceId);
    }

    public interface IDeviceDataHandler {
        void onReceiveData(String deviceId, int type, byte[] data);
    }

    /**
     * onQos is called from CallDelayMonitor's thread, and onResult from the result callback given
     * to the client in call.
     */
    public interface IAsyncCallback {
        void onQos(int uniqueId, int delay, int taskCount, long dataSize);

        void onResult(int uniqueId, int code);
    }

    /**
     * These accessors expose private state to other classes of the package. getDeviceInfoMap
     * returns the live cache itself, which is guarded by mMiwearDeviceStateListener.
     */
    public static Map getDeviceInfoMap(MiwearCore self) { return self.mDeviceInfoMap;}
    public static IDeviceDataHandler getLyraDeviceDataHandler(MiwearCore self) { return self.mLyraDeviceDataHandler;}
    public static IDeviceStateListener getLyraDeviceStateListener(MiwearCore self) { return self.mLyraDeviceStateListener;}
    public static IDataHandler getMiwearDeviceDataHandler(MiwearCore self) { return self.mMiwearDeviceDataHandler; }
    public static com.xiaomi.wearable.connection.IDeviceStateListener getMiwearDeviceStateListener(MiwearCore self) { return self.mMiwearDeviceStateListener; }
    public static CallDelayMonitor getQosMonitor(MiwearCore self) { return self.mQosMonitor; }
    /**
     * Runs client init on the calling thread with no thread check of its own.
     */
    public static void runInit(MiwearCore miwearCore, @NonNull Context context) {
        miwearCore.initOnMainThread(context);
    }
    public static Context getContext(MiwearCore self) { return self.mContext; }
    public static com.xiaomi.continuity.netbus.DeviceInfo convertDevice(MiwearCore self, DeviceInfo deviceInfo_src,
                                            int capability, int capability_v2, long capability_v3) {
        return self.ConvertFromMiwear(deviceInfo_src, capability, capability_v2, capability_v3);
    }
    public static void runDoUnInit(MiwearCore self) { self.doUnInit(); }

    /**
     * The client receives the context passed in, not the stored application context.
     */
    private void doInit(@NonNull Context context) {
        IMiWearCoreClient.Companion.getInstance().init(context, this.mMiwearLogger, this.mMiwearReporter,
                (state) -> onInitState(state));
    }

    private void onInitState(int state) {
        // Only state 1 subscribes to device events. Any other state is just logged, so no devices
        // are ever found.
        if (state == 1) {
            IMiWearCoreClient.Companion.getInstance().addDeviceStateListener(this.mMiwearDeviceStateListener);
        }
        Log.i(TAG, "init finish, state=%d", state);
    }

    private boolean isMainThread() { return Looper.myLooper() == Looper.getMainLooper(); }

    /**
     * Calls doInit directly without switching threads.
     */
    private void initOnMainThread(@NonNull Context context) { this.doInit(context); }

    private void doUnInit() {
        // Unsubscribes first so that no new onDeviceFound refills the cache after it is emptied.
        IMiWearCoreClient.Companion.getInstance().removeDeviceStateListener(mMiwearDeviceStateListener);
        Map<String, com.xiaomi.continuity.netbus.DeviceInfo> found;
        synchronized (mMiwearDeviceStateListener) {
            // Snapshot under the lock, so data handlers are removed without holding it.
            found = new HashMap<>(mDeviceInfoMap);
            mDeviceInfoMap.clear();
        }
        for (String deviceId : found.keySet()) {
            IMiWearCoreClient.Companion.getInstance().removeDeviceDataHandler(deviceId, 112, mMiwearDeviceDataHandler);
        }
        mQosMonitor.stop();
        Log.i(TAG, "unInit finish");
    }

    /**
     * Replaces any previous handler; a null argument throws NullPointerException.
     */
    public void addDeviceDataHandler(@NonNull IDeviceDataHandler lyraDeviceDataHandler) {
        Log.i(TAG, "addDeviceDataHandler");
        Objects.requireNonNull(lyraDeviceDataHandler);
        synchronized (mMiwearDeviceDataHandler) {
            mLyraDeviceDataHandler = lyraDeviceDataHandler;
        }
    }

    public void addDeviceStateListener(@NonNull IDeviceStateListener lyraDeviceStateListener) {
        Log.i(TAG, "addDeviceStateListener");
        Objects.requireNonNull(lyraDeviceStateListener);
        synchronized (mMiwearDeviceStateListener) {
            mLyraDeviceStateListener = lyraDeviceStateListener;
            // Replays every cached device to the new listener under the lock. A concurrent
            // onDeviceFound waits, so it is delivered after the replay finishes.
            for (Map.Entry<String, com.xiaomi.continuity.netbus.DeviceInfo> entry : mDeviceInfoMap.entrySet()) {
                mLyraDeviceStateListener.onDeviceFound(entry.getValue());
            }
        }
    }

    public int call(int uniqueId, @NonNull String deviceId, int type, @NonNull byte[] data,
                    boolean isMFA, @NonNull IAsyncCallback callback, int timeout) {
        Objects.requireNonNull(deviceId);
        Objects.requireNonNull(data);
        Objects.requireNonNull(callback);
        // The task is queued before dispatch, so its measured delay includes the client call
        // itself.
        mQosMonitor.addTask(deviceId, uniqueId, data.length, callback);
        return IMiWearCoreClient.Companion.getInstance().call(type, deviceId, data, isMFA, new ICallback.Stub() {
            @Override
            public void onCallback(WearApiResult wearApiResult) {
                // The task is removed on every callback. A null result, however, produces no
                // onResult.
                mQosMonitor.removeTask(uniqueId);
                if (wearApiResult != null) {
                    callback.onResult(uniqueId, wearApiResult.getCode());
                }
            }
        }, timeout);
    }

    public boolean cancel(@NonNull String deviceId, int uniqueId) {
        // The task is removed from the monitor whatever the client's cancel returns.
        mQosMonitor.removeTask(uniqueId);
        return IMiWearCoreClient.Companion.getInstance().cancel(deviceId, uniqueId);
    }

    /**
     * Queries the client afresh each time, returns null when no device is current, and neither
     * reads nor updates the cache.
     */
    public com.xiaomi.continuity.netbus.DeviceInfo getCurrentDeviceInfo() {
        IMiWearCoreClient.Companion companion = IMiWearCoreClient.Companion;
        DeviceInfo miwearDeviceInfo = companion.getInstance().getCurrentDevice();
        if (miwearDeviceInfo == null) {
            return null;
        }
        return ConvertFromMiwear(miwearDeviceInfo,
                companion.getInstance().getDeviceCapabilities(miwearDeviceInfo.getDid()),
                companion.getInstance().getDeviceCapabilitiesV2(miwearDeviceInfo.getDid()),
                companion.getInstance().getDeviceCapabilitiesV3(miwearDeviceInfo.getDid()));
    }

    public int getDeviceCapability(@NonNull String deviceId) {
        Objects.requireNonNull(deviceId);
        return IMiWearCoreClient.Companion.getInstance().getDeviceCapabilities(deviceId);
    }

    public int getDeviceCapabilityV2(@NonNull String deviceId) {
        Objects.requireNonNull(deviceId);
        return IMiWearCoreClient.Companion.getInstance().getDeviceCapabilitiesV2(deviceId);
    }

    public long getDeviceCapabilityV3(@NonNull String deviceId) {
        Objects.requireNonNull(deviceId);
        return IMiWearCoreClient.Companion.getInstance().getDeviceCapabilitiesV3(deviceId);
    }

    public String getVersion() {
        return "";
    }

    /**
     * Returns 0 on every path. From a non-main thread, client init is posted to the main looper
     * and has not run yet when this returns.
     */
    public synchronized int init(@NonNull Context context) {
        Objects.requireNonNull(context);
        Log.i(TAG, "init");
        if (mInit) {
            Log.i(TAG, "already init");
            return 0;
        }
        mInit = true;
        mContext = context.getApplicationContext();
        if (isMainThread()) {
            this.doInit(context);
        } else {
            new Handler(Looper.getMainLooper()).post(new MiwearConfigRunnable(this, context, 0)); //主线程
        }
        return 0;
    }

    /**
     * Cached devices and client registrations stay in place.
     */
    public void removeDeviceDataHandler() {
        Log.i(TAG, "removeDeviceDataHandler");
        synchronized (mMiwearDeviceDataHandler) {
            mLyraDeviceDataHandler = null;
        }
    }

    /**
     * The device cache stays in place, and a later addDeviceStateListener replays it.
     */
    public void removeDeviceStateListener() {
        Log.i(TAG, "removeDeviceStateListener");
        synchronized (mMiwearDeviceStateListener) {
            mLyraDeviceStateListener = null;
        }
    }

    public synchronized void unInit() {
        Log.i(TAG, "unInit");
        if (!mInit) {
            Log.i(TAG, "not init");
            return;
        }
        if (isMainThread()) {
            doUnInit();
        } else {
            new Handler(Looper.getMainLooper()).post(new MiwearCallbackRunnable(this, 0)); //主线程
        }
        // mInit is cleared even when teardown is only posted, so a following init is accepted at
        // once.
        mInit = false;
    }
}
