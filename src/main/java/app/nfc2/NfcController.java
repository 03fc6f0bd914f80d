/*
 * Keeps one process-wide controller that binds to a remote NFC proxy service, registers a callback
 * with it, and sends NDEF messages to every device the service reports as connected. Binding runs
 * on a single-thread executor, first from the constructor and then from getInstance whenever no
 * binder is held. The service connection stores the binder under binderLock and then registers
 * proxyCallback, which keeps the connected-device set current and passes events on to the
 * registered callbacks. writeDataToNfc sends to each connected device through the binder, and on
 * any success it keeps a copy of the data for duplicate checks.
 */
package app.nfc2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.ble3.Logger2;
import app.nfc.proxy.NfcCallbackStub;
import app.nfc.proxy.NfcProxyClient;

import com.ixleria.wifi.aware.HeartbeatComponentRegistrar;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.nfc.NfcOperationListener;
import com.xiaomi.wearable.wear.api.DataParser;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 核心功能:
 * 主要负责NFC设备的连接管理和数据写入。
 * 通过服务绑定的方式与NFC代理服务建立连接，实现NFC数据的写入操作。
 * 提供单例模式的访问方式，并管理设备连接状态的维护。
 */
public final class NfcController {
    private static final String TAG = "TvNfcController";

    /**
     * Set once under the class lock in getInstance; volatile so that the unlocked first read sees
     * a fully built controller.
     */
    public static volatile NfcController instance;
    /**
     * One worker thread, so queued bind tasks run one after another and off the caller's thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 记录连接的设备的Set，
     * 写入NFC时向所有设备写入。
     */
    public final CopyOnWriteArraySet<String> connectedDevices = new CopyOnWriteArraySet<>();

    /**
     * The copy-on-write sets let callers add or remove entries while proxyCallback is iterating
     * over them to deliver an event.
     */
    public final CopyOnWriteArraySet<DeviceCallback> callbacks = new CopyOnWriteArraySet<>();

    public final CopyOnWriteArraySet<ConnectionListener> dataListeners = new CopyOnWriteArraySet<>();

    /**
     * Each listener gets onComplete once for every successful callback registration in
     * onServiceConnected.
     */
    public final CopyOnWriteArraySet<NfcOperationListener.Callback> listeners = new CopyOnWriteArraySet<>();

    
    /**
     * 用于记录绑定NFC服务后是否注册回调成功 <br>
     * 在 {@link ProxyServiceConnection#onServiceConnected(ComponentName, IBinder)} 中使用。
     */
    public volatile boolean registered = false;

    /**
     * Copy of the last data that reached at least one device; it is read and written only under
     * dataLock and stays null until the first successful write.
     */
    public byte[] lastData;
    public final Object dataLock = new Object();

    /**
     * NFC服务代理
     */
    public NfcProxyClient proxyBinder = null;

    /**
     * Guards proxyBinder, which the service connection callbacks set and clear while writers and
     * getInstance read it.
     */
    public final Object binderLock = new Object();

    /**
     * The attached descriptor makes queryLocalInterface on this Binder return the object itself
     * for that descriptor.
     */
    public final NfcCallbackStub proxyCallback = new NfcCallbackStub() {
        {
            attachInterface(this, "com.xiaomi.mitv.settings.bluetooth.INfcProxyClientCallback");
        }

        /** State 2 is connected (BluetoothProfile.STATE_CONNECTED), 0 disconnected. */
        @Override
        public void onDeviceConnectionStateChanged(String deviceId, int state) {
            // add and remove return false when the set already matches, so a repeated report of
            // the same state notifies nobody; other state values are ignored.
            if (state == 2 && connectedDevices.add(deviceId)) {
                for (DeviceCallback callback : callbacks) callback.onDeviceConnected(deviceId);
                for (ConnectionListener listener : dataListeners) listener.onConnected(deviceId);
            } else if (state == 0 && connectedDevices.remove(deviceId)) {
                for (DeviceCallback callback : callbacks) callback.onDeviceDisconnected(deviceId);
                for (ConnectionListener listener : dataListeners) listener.onDisconnected(deviceId);
            }
        }

        @Override
        public void onNdef(NdefMessage msg) {
            for (DeviceCallback callback : callbacks) callback.onNdefMessage(msg);
        }
    };

    /**
     * The same instance goes to bindService and unbindService, because unbinding needs the
     * connection that was used to bind.
     */
    public final ProxyServiceConnection connection = new ProxyServiceConnection();

    public NfcController() {
        // Queues the first bind, so getInstance returns a newly built controller without queuing a
        // second one.
        executor.execute(new BindServiceTask(this));
    }

    /**
     * 绑定NFC服务
     */
    public static void bindProxyService(NfcController controller) {
        // The explicit package limits the intent to that package, and BIND_AUTO_CREATE starts the
        // service if needed. The bindService result is not checked, so a failed bind shows only as
        // no onServiceConnected call.
        Logger2.e(TAG, "bind nfc proxy service");
        Intent intent = new Intent("com.duokan.nfcwritetag.NFCPROXY_SERVICE");
        intent.setPackage("com.android.bluetooth");
        MyApplication.getContext().bindService(intent, controller.connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * @return 返回单例对象 {@link NfcController#instance}
     */
    public static NfcController getInstance() {
        // The inner re-read under the lock stops two threads from each building a controller.
        NfcController controller = instance;
        if (controller == null) {
            synchronized (NfcController.class) {
                controller = instance;
                if (controller == null) {
                    return instance = new NfcController();
                }
            }
        }
        Logger2.i(TAG, "--bindServiceIfNotYet--");
        NfcProxyClient binder;
        synchronized (controller.binderLock) {
            binder = controller.proxyBinder;
        }
        // While no binder is held, for example before the first connection or after a disconnect,
        // each call queues one more bind task.
        if (binder == null) {
            final BindServiceTask bindServiceTask = new BindServiceTask(controller);
            controller.executor.execute(bindServiceTask);
        }
        return controller;
    }

    /**
     * NFC服务连接类
     */
    public final class ProxyServiceConnection implements ServiceConnection {

        /**
         * 服务绑定成功回调方法
         * @param componentName 组件名
         * @param iBinder ibinder对象
         */
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger2.i(TAG, "onServiceConnected");
            int none = NfcProxyClient.Stub.NONE;
            NfcProxyClient binder = null;
            if (iBinder == null) {
                binder = null;
            } else {
                // Returns the local object when the service lives in this process; otherwise the
                // raw IBinder is wrapped in a proxy that forwards the calls.
                final IInterface queryLocalInterface = iBinder.queryLocalInterface("com.xiaomi.mitv.settings.bluetooth.INfcProxyClient");
                if ((queryLocalInterface != null) && (queryLocalInterface instanceof NfcProxyClient)) {
                    binder = (NfcProxyClient) queryLocalInterface;
                } else {
                    NfcProxyClient.Stub.Proxy2 proxy = new NfcProxyClient.Stub.Proxy2();
                    proxy.remote = iBinder;
                    binder = proxy;
                }
            }
            if (binder != null) {
                // The binder is stored before registering, so writes can use it even if
                // registration throws.
                synchronized (NfcController.this.binderLock) {
                    NfcController.this.proxyBinder = binder;
                }
                final NfcCallbackStub proxyCallback = NfcController.this.proxyCallback;
                boolean suc;
                try {
                    binder.register(proxyCallback);
                    suc = true;
                } catch (RemoteException e) {
                    Logger2.d(TAG, "onServiceConnected, exception " + e);
                    e.printStackTrace();
                    suc = false;
                }
                NfcController.this.registered = suc;
                Logger2.d(TAG, "registerProxyCallback SUC ? " + NfcController.this.registered);
                if (NfcController.this.registered) {
                    for (NfcOperationListener.Callback e : NfcController.this.listeners) {
                        e.onComplete();
                    }
                }
            } else {
                Logger2.d(TAG, "-onServiceConnected- binder is null");
            }
        }

        /**
         * 服务断开调用的方法
         * @param componentName 组件名
         */
        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Logger2.i(TAG, "onServiceDisconnected");
            // Clearing the binder makes writes fail at once and lets the next getInstance call
            // queue a new bind.
            NfcController.this.registered = false;
            synchronized (binderLock) {
                proxyBinder = null;
            }
            try {
                // After unbinding, the service is not reconnected on its own; a new bind has to
                // come from getInstance. Failures here are only logged.
                MyApplication.getContext().unbindService(connection);
            } catch (Exception e) {
                Logger2.d(TAG, HeartbeatComponentRegistrar.concatWithException("-onServiceDisconnected-error:", e));
            }
        }
    }


    /**
     *  向所有已连接设备写入 NDEF 数据，写入成功后记录本次数据。
     * */
    public final boolean writeDataToNfc(byte[] data) {
        if (data == null) {
            Logger2.e(TAG, "writeDataToNfc data == null");
            return false;
        }
        // The size check below applies to the encoded message, which holds the record header and
        // type bytes as well as the data.
        NdefRecord ndefRecord = NdefRecord.createExternal("com.xiaomi.mi_connect_service", "externalType", data);
        NdefMessage message = null;
        if(ndefRecord != null) {
            message = new NdefMessage(ndefRecord);
        }
        if (message == null) {
            Logger2.e(TAG, "writeDataToNfc buildNdefMessage NULL");
            return false;
        }
        if (message.getByteArrayLength() > 898) {
            Logger2.d(TAG, "-writeDataToNfc- data too big ,reject!");
            return false;
        }
        boolean result = false;
        NfcProxyClient binderForLoop;
        // The binder is copied under the lock and the copy is used, so a disconnect during the
        // loop cannot swap it out in the middle of a send.
        synchronized (binderLock) {
            binderForLoop = proxyBinder;
        }
        if (binderForLoop != null) {
            if (connectedDevices.size() <= 0) {
                Logger2.d(TAG, "no device to write");
                return false;
            }
            // 记录是否写入了数据
            boolean suc = false;
            // 读取所有连接的设备，尝试写入数据
            for (String address : connectedDevices) {
                try {
                    binderForLoop.sendNdef(address, message);
                    suc = true;
                    Logger2.e(TAG, "writeNdef to "+ DataParser.lastSixChars(address) + " suc");
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Logger2.d(TAG, "writeNdef to "+ DataParser.lastSixChars(address) + " error" + e);
                }
            }
            result = suc;
        } else {
            Logger2.e(TAG, "writeDataToNfc mNfcProxyClientBinder == NULL");
        }
        if (result) {
            synchronized(dataLock)  {
                // Cloned, so later changes to the caller's array do not change the value that
                // update compares against.
                lastData = data.clone();
            }
        }
        return result;
    }


    // -----------------------------定义的回调接口-----------------------------------

    public interface ConnectionListener {
        void onDisconnected(String macAddress);

        void onConnected(String macAddress);
    }

    public interface DeviceCallback {
        /**
         * 设备连接的回调
         * @param name 设备名
         */
        void onDeviceConnected(String name);

        /**
         * 设备断开的回调
         * @param address 设备地址
         */
        void onDeviceDisconnected(String address);

        void onNdefMessage(NdefMessage ndef);
    }
}
