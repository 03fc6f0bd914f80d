/*
 * Bridges a local BLE GATT server to a remote client over Binder: it publishes an
 * IBleGattServerManager stub, starts or stops the server as the Bluetooth adapter turns on or off,
 * and passes server events to a registered IBleGattServerCallback. Each server event, and each set
 * or clear of the callback, is posted to one main-looper handler, so they run one at a time in
 * posting order. While no callback is set, events are buffered per device address in mMessageMap,
 * and a connect also raises ACTION_BLE_GATT_SERVER_CONNECTED; registering a callback replays the
 * buffer and empties it. A call to onDisconnected drops every client and clears the callback.
 */
package com.xiaomi.continuity.proxy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ble3.Logger2;

import com.xiaomi.mi_connect_service.bt.BtCommonUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns one stub, one handler and one event buffer for its whole life; the stub and its callback
 * wrapper are built once in the constructor and reused across every start and stop.
 */
public class BleGattServerManagerService extends ProxyService {

    /**
     * Sent through ProxyListenerServiceManager only when a client connects while no remote
     * callback is registered, so an outside party can learn that buffered events are waiting.
     */
    public static final String ACTION_BLE_GATT_SERVER_CONNECTED = "com.xiaomi.continuity.action." +
            "BLE_GATT_SERVER_CONNECTED";

    @NonNull
    private final BleGattServerManagerImpl mBleGattServerManagerImpl;

    @NonNull
    private final ProxyListenerServiceManager mProxyListenerServiceManager;

    /**
     * Bound to the main looper; every wrapper event and callback change is posted here, which is
     * what orders them and lets mCallback and the buffer lists be touched without locks.
     */
    @NonNull
    private final Handler mHandler;

    /**
     * Keyed by device address; each list, once valid, starts with a MSG_CONNECTED entry followed
     * by that device's later events in arrival order. The Message objects only hold Bundles;
     * nothing here sends them to the handler.
     */
    @NonNull
    private final ConcurrentHashMap<String, LinkedList<Message>> mMessageMap = new ConcurrentHashMap<>();

    private static final String TAG = "BleGattServerManagerService";

    /**
     * One instance, so the same object that onStart registers with the state receiver is the one
     * onStop unregisters.
     */
    private final BluetoothAdapterStateListener listener = new BluetoothAdapterStateListener();

    // msg
    private static final int MSG_CONNECTED = 0;

    private static final int MSG_DISCONNECTED = 1;

    private static final int MSG_ON_WRITE_REQUEST = 2;

    private static final int MSG_ON_NOTIFICATION_SEND = 3;

    /**
     * Must run after the main looper exists, since the handler is bound to it here.
     */
    public BleGattServerManagerService(@NonNull ProxyServiceManagerService.ProxyServiceManagerStub serviceManagerStub, @NonNull Context context) {
        super(serviceManagerStub, context);
        mBleGattServerManagerImpl = new BleGattServerManagerImpl(context);
        mProxyListenerServiceManager = ProxyListenerServiceManager.getInstance(context);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Receives events from BleGattServer and either forwards each one at once or buffers it,
     * depending on whether a remote callback is set when the posted task runs, not when the event
     * arrives.
     */
    public class BleGattServerCallbackWrapper implements BleGattServerCallback {
        /**
         * Read and written only inside handler tasks; null means events are buffered.
         */
        @Nullable
        private IBleGattServerCallback mCallback;

        private BleGattServerCallbackWrapper() {
        }

        @Override
        public void onClientConnected(BluetoothDevice bluetoothDevice) {
            Logger2.debug(TAG, "onClientConnected enter");
            mHandler.post(() -> {
                Logger2.debug(TAG, "onClientConnected Inner enter");
                if (mCallback == null) {
                    // A first connect for an address makes a new list; a repeated connect without
                    // a disconnect finds leftover entries, which are dropped so the list restarts
                    // at this connect.
                    LinkedList<Message> messageList =
                            mMessageMap.get(bluetoothDevice.getAddress());
                    if (messageList == null) {
                        messageList = new LinkedList<>();
                    } else if (!messageList.isEmpty()) {
                        Logger2.warn(TAG,
                                "un expected : messageList is not empty when connected callback");
                        messageList.clear();
                    }
                    Message connectedMsg = mHandler.obtainMessage();
                    connectedMsg.what = MSG_CONNECTED;
                    Bundle extra = new Bundle();
                    extra.putParcelable("bluetoothDevice", bluetoothDevice);
                    connectedMsg.setData(extra);
                    messageList.add(connectedMsg);
                    // Needed for a new list; for an existing one it stores the same list back.
                    mMessageMap.put(bluetoothDevice.getAddress(), messageList);
                    Logger2.info(TAG, "enQueue [onClientConnected], address = " + BtCommonUtils.encryptMacAddress(bluetoothDevice.getAddress()));
                    // notify external register manager.
                    Logger2.warn(TAG, "notifyReceiveEvent");
                    Intent intent = new Intent(ACTION_BLE_GATT_SERVER_CONNECTED);
                    mProxyListenerServiceManager.notifyReceiveEvent(intent);
                } else {
                    try {
                        Logger2.info(TAG, "callback [onClientConnected], address =" + BtCommonUtils.encryptMacAddress(bluetoothDevice.getAddress()));
                        mCallback.onClientConnected(bluetoothDevice);
                    } catch (RemoteException e) {
                        Logger2.warn(TAG, "callback [onClientConnected] failed with remote exception");
                    }
                }
            });
        }

        @Override
        public void onClientDisconnected(String address) {
            Logger2.debug(TAG, "onClientDisconnected enter, address = " + BtCommonUtils.encryptMacAddress(address));
            mHandler.post(() -> {
                // With no callback, a disconnect is not buffered; the address keeps an empty list,
                // so isMessageListValid rejects that device's later writes and notifications until
                // it connects again. Example: A connects, writes, disconnects, writes: the buffer
                // for A goes [CONNECTED], [CONNECTED, WRITE], [], then the last write is dropped.
                if (mCallback == null) {
                    Logger2.info(TAG, "clean message cached of address = " + BtCommonUtils.encryptMacAddress(address));
                    LinkedList<Message> messageList = mMessageMap.get(address);
                    if (messageList == null) {
                        Logger2.warn(TAG, "message list is null");
                        return;
                    }
                    messageList.clear();
                } else {
                    try {
                        Logger2.info(TAG, "callback [onClientDisconnected], address =" + BtCommonUtils.encryptMacAddress(address));
                        // A RemoteException from the remote side is only logged; the callback
                        // stays set.
                        mCallback.onClientDisconnected(address);
                    } catch (RemoteException e) {
                        Logger2.warn(TAG, "callback [notification send failed] failed with remote exception");
                    }
                }
            });
        }

        @Override
        public void onWriteRequest(String address, String uuid, byte[] value) {
            Logger2.debug(TAG, "onWriteRequest enter");
            mHandler.post(() -> {
                if (mCallback == null) {
                    LinkedList<Message> messageList = mMessageMap.get(address);
                    // Only kept when the device has a buffered connect, so a later replay always
                    // delivers the connect before its writes.
                    if (isMessageListValid(messageList)) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_ON_WRITE_REQUEST;
                        Bundle data = new Bundle();
                        data.putString("address", address);
                        data.putString("uuid", uuid);
                        data.putByteArray("data", value);
                        msg.setData(data);
                        messageList.add(msg);
                        // The list is already in the map, since isMessageListValid rejected null,
                        // so this stores the same list back.
                        mMessageMap.put(address, messageList);
                        Logger2.info(TAG, "enQueue [onWriteRequest], address = " + BtCommonUtils.encryptMacAddress(address) + ", uuid = " + uuid);
                    } else {
                        Logger2.warn(TAG, "message list is not valid");
                    }
                } else {
                    try {
                        Logger2.info(TAG, "callback [onWriteRequest], address = " + BtCommonUtils.encryptMacAddress(address) + ", uuid = " + uuid);
                        mCallback.onWriteRequest(address, uuid, value);
                    } catch (RemoteException e) {
                        Logger2.warn(TAG, "callback [notification send failed] failed with remote exception");
                    }
                }
            });
        }

        @Override
        public void onNotificationSent(String address, int status) {
            Logger2.debug(TAG, "onNotificationSent enter");
            mHandler.post(() -> {
                if (mCallback == null) {
                    LinkedList<Message> messageList =
                            mMessageMap.get(address);
                    // Same gate as for writes: a notification result with no buffered connect for
                    // the address is logged and dropped.
                    if (isMessageListValid(messageList)) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_ON_NOTIFICATION_SEND;
                        Bundle data = new Bundle();
                        data.putString("address", address);
                        data.putInt("result", status);
                        msg.setData(data);
                        messageList.add(msg);
                        mMessageMap.put(address, messageList);
                        Logger2.info(TAG, "enQueue [onNotificationSent], address = " + BtCommonUtils.encryptMacAddress(address) + ", result = " + status);
                    } else {
                        Logger2.warn(TAG, "message list is not valid");
                    }
                } else {
                    try {
                        Logger2.info(TAG, "callback [onNotificationSent], address = " + BtCommonUtils.encryptMacAddress(address) + ", result = " + status);
                        mCallback.onNotificationSent(address, status);
                    } catch (RemoteException e) {
                        Logger2.warn(TAG, "callback [notification send failed] failed with remote exception");
                    }
                }
            });
        }

        /**
         * Static helpers the outer stub calls to reach the private set and clear methods.
         */
        public static void clearCallbackFrom(BleGattServerCallbackWrapper bleGattServerCallbackWrapper) {
            bleGattServerCallbackWrapper.removeCallback();
        }

        public static void assignCallbackTo(BleGattServerCallbackWrapper bleGattServerCallbackWrapper,
                                            IBleGattServerCallback callback) {
            bleGattServerCallbackWrapper.setCallback(callback);
        }

        /**
         * Like setCallback, this is posted, so it runs on the main thread in order with a
         * setCallback posted earlier and with pending events.
         */
        private void removeCallback() {
            Logger2.info(TAG, "remove callback enter");
            mHandler.post(() -> mCallback = null);
        }

        /**
         * The callback is set and the whole buffer replayed inside one handler task, so no event
         * posted later can reach the callback before the replay is done.
         */
        private void setCallback(@NonNull IBleGattServerCallback callback) {
            mHandler.post(() -> {
                Logger2.info(TAG, "start deQueue cached message");
                mCallback = callback;
                // ConcurrentHashMap gives no order across addresses, but each address's list is
                // replayed front to back, so a device's connect always comes before its own writes
                // and notification results.
                for (Map.Entry<String, LinkedList<Message>> stringLinkedListEntry : mMessageMap.entrySet()) {
                    for (Message message : stringLinkedListEntry.getValue()) {
                        if (message.what == MSG_CONNECTED) {
                            Bundle data = message.getData();
                            BluetoothDevice device = data.getParcelable("bluetoothDevice");
                            try {
                                Logger2.info(TAG, "deQueue [onClientConnected], address = " + BtCommonUtils.encryptMacAddress(device.getAddress()));
                                mCallback.onClientConnected(device);
                            } catch (RemoteException e) {
                                Logger2.warn(TAG, "callback [onClientConnected] failed with remote exception");
                            }
                        } else if (message.what == MSG_ON_NOTIFICATION_SEND) {
                            Bundle data = message.getData();
                            String address = data.getString("address");
                            int result = data.getInt("result");
                            try {
                                Logger2.info(TAG, "deQueue [onNotificationSent], address = " + BtCommonUtils.encryptMacAddress(address) + ", result = " + result);
                                mCallback.onNotificationSent(address, result);
                            } catch (RemoteException e) {
                                Logger2.warn(TAG, "callback [onNotificationSent] failed with remote exception");
                            }
                        } else if (message.what == MSG_ON_WRITE_REQUEST) {
                            Bundle data = message.getData();
                            String address = data.getString("address");
                            String uid = data.getString("uuid");
                            byte[] value = data.getByteArray("data");
                            try {
                                Logger2.info(TAG, "deQueue [onWriteRequest], address = " + BtCommonUtils.encryptMacAddress(address) + ", uuid = " + uid);
                                mCallback.onWriteRequest(address, uid, value);
                            } catch (RemoteException e) {
                                Logger2.warn(TAG, "callback [onWriteRequest] failed with remote exception");
                            }
                        } else {
                            Logger2.debug(TAG, "unexpected msg receive = " + message.what);
                        }
                    }
                }
                // Emptied after the replay, including addresses with empty lists, so a later
                // replay starts from nothing; a RemoteException on one entry does not stop the
                // loop.
                mMessageMap.clear();
            });
        }
    }

    /**
     * Valid means non-null, non-empty, and headed by MSG_CONNECTED; for example [CONNECTED, WRITE]
     * passes, while [] left by a disconnect and a missing list both fail.
     */
    private boolean isMessageListValid(LinkedList<Message> messageList) {
        if (messageList == null) {
            Logger2.warn(TAG, "unexpected message list : null");
            return false;
        } else if (messageList.isEmpty()) {
            Logger2.warn(TAG, "unexpected message list : empty");
            return false;
        } else if (messageList.getFirst().what != MSG_CONNECTED) {
            Logger2.warn(TAG, "unexpected message list : first message is not connected");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Binder-facing side: its interface methods run on the calling thread, not through the
     * handler, while onStart and onStop are marked for the main thread.
     */
    @SuppressLint("MissingPermission")
    public class BleGattServerManagerImpl extends IBleGattServerManager.Stub {
        Context mContext;
        BleGattServer mBleGattServer;
        BleGattServerCallbackWrapper mCallbackWrapper;

        public BleGattServerManagerImpl(Context context) {
            this.mContext = context;
            this.mCallbackWrapper = new BleGattServerCallbackWrapper();
        }

        public static void requestStop(BleGattServerManagerImpl bleGattServerManagerImpl) {
            bleGattServerManagerImpl.onStop();
        }

        public static void requestStart(BleGattServerManagerImpl bleGattServerManagerImpl) {
            bleGattServerManagerImpl.onStart();
        }

        /**
         * The server is built on the first start only; later starts reuse it and call init and
         * register again, so each Bluetooth ON state re-initialises the same object.
         */
        @MainThread
        private void onStart() {
            Logger2.debug(TAG, "onStart enter");
            if (mBleGattServer == null) {
                mBleGattServer = new BleGattServer(mContext);
            }
            mBleGattServer.init();
            mBleGattServer.registerBleGattServerCallback(mCallbackWrapper);
        }

        /**
         * Unregisters the wrapper before deInit; the BleGattServer object is kept so the next
         * start reuses it.
         */
        @MainThread
        private void onStop() {
            Logger2.debug(TAG, "onStop enter");
            // the server is never created when no bluetooth adapter is present
            if (mBleGattServer == null) {
                return;
            }
            mBleGattServer.unRegisterBleGattServerCallback();
            mBleGattServer.deInit();
        }

        /**
         * Returns quietly when the server has never been started, as after a start on a device
         * without a Bluetooth adapter.
         */
        @Override
        public void disconnectClient(String address) {
            Logger2.info(TAG, "disconnectClient enter, address = " + BtCommonUtils.encryptMacAddress(address));
            if (mBleGattServer == null) {
                Logger2.warn(TAG,"disconnectClient but mBleGattServer is null");
                return;
            }
            mBleGattServer.disconnectClient(address);
        }

        @Override
        public void notifyAttributeAsync(String address, String attributeUUID, byte[] value) {
            Logger2.info(TAG, "notifyAttributeAsync enter, address = " + BtCommonUtils.encryptMacAddress(address) + ", uuid = " + attributeUUID);
            if (mBleGattServer == null) {
                Logger2.warn(TAG,"notifyAttributeAsync but mBleGattServer is null");
                return;
            }
            mBleGattServer.notifyAttributeAsync(address, attributeUUID, value);
        }

        /**
         * Drops every connected client first, then clears the remote callback through a posted
         * task, so events already posted are still delivered to the old callback before it goes.
         */
        public void onIDMDisconnected() {
            Logger2.info(TAG, "onIDMDisconnected enter");
            if (mBleGattServer == null) {
                Logger2.warn(TAG,"onIDMDisconnected but mBleGattServer is null");
                return;
            }
            mBleGattServer.disconnectAllClient();
            if (mCallbackWrapper == null) {
                Logger2.warn(TAG,"onIDMDisconnected but mCallbackWrapper is null");
                return;
            }
            BleGattServerCallbackWrapper.clearCallbackFrom(mCallbackWrapper);
        }

        /**
         * The new callback takes effect only when its posted task runs, and at that point any
         * buffered events are replayed to it.
         */
        @Override
        public void registerServerCallback(IBleGattServerCallback cb) {
            Logger2.info(TAG, "registerServerCallback enter");
            if (mCallbackWrapper == null) {
                Logger2.warn(TAG,"registerServerCallback but mCallbackWrapper is null");
            }
            BleGattServerCallbackWrapper.assignCallbackTo(mCallbackWrapper, cb);
        }

        /**
         * The argument is not compared with the current callback; whatever callback is set gets
         * cleared.
         */
        @Override
        public void unRegisterServerCallback(IBleGattServerCallback cb) {
            Logger2.info(TAG, "unRegisterServerCallback enter");
            if (mCallbackWrapper == null) {
                Logger2.warn(TAG,"unRegisterServerCallback but mCallbackWrapper is null");
                return;
            }
            BleGattServerCallbackWrapper.clearCallbackFrom(mCallbackWrapper);
        }
    }

    @Override
    public void onConnected() {

    }

    /**
     * Runs on each reported disconnect of the proxy link, whatever the code.
     */
    @Override
    public void onDisconnected(int code) {
        mBleGattServerManagerImpl.onIDMDisconnected();
    }

    /**
     * Without a Bluetooth adapter nothing is published, registered or started, and the GATT server
     * is never built.
     */
    @Override
    public void onStart() {
        Logger2.info(TAG, "onStart enter");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        // Published before the server starts, so a client can bind and register a callback even
        // while the adapter is off.
        publishBinderService("ble_gatt_server", mBleGattServerManagerImpl);
        Logger2.info(TAG, "register bluetooth state listener");
        BluetoothAdapterStateReceiver.getInstance(mContext.getApplicationContext()).registerBlueToothStateCallback(listener);
        // Started here regardless of the current adapter state; later state changes go through the
        // listener.
        BleGattServerManagerImpl.requestStart(mBleGattServerManagerImpl);
    }

    /**
     * Does not check for an adapter, so it also runs after a start that returned early, where the
     * server is null and the impl's onStop returns at once.
     */
    @Override
    public void onStop() {
        Logger2.info(TAG, "onStop enter");
        Logger2.info(TAG, "unRegister bluetooth state listener");
        BluetoothAdapterStateReceiver.getInstance(mContext.getApplicationContext()).unRegisterBlueToothStateCallback(listener);
        BleGattServerManagerImpl.requestStop(mBleGattServerManagerImpl);
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    /**
     * Static accessors expose private state to code outside the class; getMessageMap returns the
     * live map, not a copy.
     */
    public static BleGattServerManagerImpl getBleGattServerManagerImpl(BleGattServerManagerService bleGattServerManagerService) {
        return bleGattServerManagerService.mBleGattServerManagerImpl;
    }

    public static Handler getHandler(BleGattServerManagerService bleGattServerManagerService) {
        return bleGattServerManagerService.mHandler;
    }

    public static ConcurrentHashMap getMessageMap(BleGattServerManagerService gattServerManagerService) {
        return gattServerManagerService.mMessageMap;
    }

    public static ProxyListenerServiceManager getProxyListenerServiceManager(BleGattServerManagerService gattServerManagerService) {
        return gattServerManagerService.mProxyListenerServiceManager;
    }

    public static boolean checkMessageList(BleGattServerManagerService bleGattServerManagerService,LinkedList<Message> messageList) {
        return bleGattServerManagerService.isMessageListValid(messageList);
    }

    /**
     * Called on the main thread by BluetoothAdapterStateReceiver for each state change it reports.
     */
    public class BluetoothAdapterStateListener implements IBluetoothState {
        @Override
        @MainThread
        public void onBluetoothState(int state) throws RemoteException {
            BleGattServerManagerImpl bleGattServerManagerImpl = getBleGattServerManagerImpl(BleGattServerManagerService.this);
            // Only STATE_ON starts the server; any other state, including the turning-on and
            // turning-off steps, stops it.
            if (BluetoothAdapter.STATE_ON == state) {
                Logger2.info(TAG, "BluetoothState change to ON, start bleGatt service");
                BleGattServerManagerImpl.requestStart(bleGattServerManagerImpl);
            } else {
                Logger2.info(TAG, "BluetoothState change to OFF, stop bleGatt service");
                BleGattServerManagerImpl.requestStop(bleGattServerManagerImpl);
            }
        }
    }
}
