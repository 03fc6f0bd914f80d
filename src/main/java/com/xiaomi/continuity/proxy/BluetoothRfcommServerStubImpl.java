/*
 * Runs a Bluetooth RFCOMM server behind a binder stub and relays its traffic to a remote callback
 * side that the code calls IDM. An accept task listens for RFCOMM connections and turns each
 * accepted socket into a ConnectionSession. Each session's ConnectedThread runs a read loop on a
 * pooled executor, reassembles framed chunks and hands complete payloads to the callbacks.
 * Outgoing data goes from sendData through SocketManager's handler thread into
 * ConnectedThread.write, which splits it into chunks that each carry a 5-byte header. Callbacks
 * run one at a time on a single-thread executor and are cached per address until idmInitDone
 * registers the IDM side. start must run before sendData, because start creates the send handler
 * that sendData posts to.
 */
package com.xiaomi.continuity.proxy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.ble3.Logger2;
import app.ble3.Reflect;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.bt.ConditionManager;
import com.xiaomi.mi_connect_service.proto.AttributeProto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Process-wide singleton stub. Binder calls land on binder threads, while socket I/O, callbacks
 * and stop requests each run on their own executors created in the constructor.
 */
public class BluetoothRfcommServerStubImpl extends IBluetoothRfcommServer.Stub {
    /**
     * Both listen calls publish this service UUID, so a client must connect with the same UUID to
     * reach this server.
     */
    public static final UUID MI_RFCOMM_UUID = UUID.fromString("98b97136-36a2-11ea-8467-484d7e99a198");
    /**
     * Sent through ProxyListenerServiceManager right after an onConnected callback has been
     * delivered.
     */
    public static final String ACTION_MAINTAIN_PROCESS_PORIORITY = "com.xiaomi.continuity.action.MAINTAIN_PROCESS_PORIORITY";
    /**
     * Sent whenever a callback cannot be delivered and has to be cached, to wake the IDM side so
     * it registers.
     */
    public static final String ACTION_BT_RFCOMM_SERVER_CONNECTED = "com.xiaomi.continuity.action.BT_RFCOMM_SERVER_CONNECTED";
    private static final String TAG = "BluetoothRfcommServerImpl";

    /**
     * Chunk mark types written in header byte 0. A message's first chunk is START, its middle
     * chunks are CONTINUE and its last chunk is END.
     */
    private static final int RFCOMM_START = 0;
    private static final int RFCOMM_CONTINUE = 1;
    private static final int RFCOMM_END = 2;
    /**
     * Only the starting value of markType in ConnectedThread.write. Both branches there turn it
     * into START before any header is built, so it never goes on the wire.
     */
    private static final int RFCOMM_MARK = 3;

    /**
     * Header layout: one byte of mark type, two big-endian bytes of total message length, then two
     * big-endian bytes of this chunk's payload length.
     */
    private static final int RFCOMM_PACKET_HEADER = 5;
    /**
     * Largest payload per chunk. A full chunk is therefore 766 + 5 = 771 bytes on the wire.
     */
    private static final int RFCOMM_MAX_MTU = 766;
    /**
     * 36864 bytes. Larger writes are rejected. The value also fits the 16-bit total-length field,
     * whose maximum is 65535, and it sizes the read buffers.
     */
    private static final int RFCOMM_MAX_SIZE = 36 * 1024;

    /**
     * Caps the number of live sessions in connected(). It also sizes the connected executor, so
     * each session's blocking read loop gets its own pool thread.
     */
    private static final int MAX_DEVICES = 7;

    private static final String NAME_SECURE = "BluetoothRfcommServerSecure";
    private static final String NAME_INSECURE = "BluetoothRfcommServerInsecure";

    /**
     * Role passed into ConnectedThread. The accept loop is the only caller of connected(), and it
     * passes SOCKET_SERVER.
     */
    private static final int SOCKET_SERVER = 0;
    private static final int SOCKET_CLIENT = 1;

    /**
     * Message.what codes handled by CallbackRunnable. IDM_REGISTER carries no address; it triggers
     * a replay of every cached message.
     */
    private static final int CALL_BACK_CONNECTED = 3;
    private static final int CALL_BACK_DISCONNECT = 4;
    private static final int CALL_BACK_DATA_RECEIVED = 5;
    private static final int IDM_REGISTER = 2;

    /**
     * Server state as set here: 0 idle or stopped, 1 listening, 3 at least one session connected.
     */
    private volatile int mState;

    private AcceptThread mInsecureAcceptThread;
    private AcceptThread mSecureAcceptThread;
    @NonNull
    private final BluetoothAdapter mAdapter;
    /**
     * Volatile because binder threads write these fields while the callback and send threads read
     * them. binderDead and onIdmDisconnect reset them to null.
     */
    private volatile IServerSocketDataCallback mDataCallback;
    private volatile IBluetoothRfcommServerCallback mServerCallback;

    /**
     * Per-address queue of callback Messages that could not be delivered yet. Only
     * CallbackRunnable touches it, and CallbackRunnable always runs on the single callback thread.
     */
    private Map<String, LinkedList<Message>> mMessageMap = new ConcurrentHashMap<>();
    Object mSyncObject = new Object();
    Object mConnectionSessionListObject = new Object();
    /**
     * When true, chunks go out through a reflective BluetoothSocket write that carries connectID
     * instead of through the plain output stream.
     */
    private boolean mIsSupportBluetoothRestrict;
    /**
     * Set by doStop and cleared by start. connectionLost checks it so that closing sockets during
     * a stop does not restart listening.
     */
    private volatile boolean mStopRequested;
    /**
     * True only after idmInitDone has seen both callbacks set. While it is false, every callback
     * is cached instead of delivered.
     */
    private volatile boolean idmRegistered;
    private String MSG_KEY_SEND = "SocketAtt.SendData";

    /**
     * Pid reported by the last successful idmInitDone. It is only logged in onIdmDisconnect.
     */
    private final AtomicInteger curIdmPid = new AtomicInteger();

    private ExecutorService mCallbackExecutorService;
    private ExecutorService mAcceptExecutorService;
    private ExecutorService mConnectedExecutorService;
    private ExecutorService mStopExecutorService;

    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance.
     * destroy resets it so that the next getInstance builds a new server.
     */
    private static volatile BluetoothRfcommServerStubImpl sBluetoothRfcommServer = null;

    /**
     * Live sessions, used for the device limit, address lookups before sends and deliveries, and
     * stop requests. Stop paths remove entries here first.
     */
    private List<ConnectionSession> mConnectionSessionList = new CopyOnWriteArrayList<>();
    private final Object mSessionListObject = new Object();
    /**
     * Second session list that only connected adds to and only connectionLost removes from.
     * connectionLost can therefore still find a session after doStop or doStopWithEndPoint has
     * already dropped it from mConnectionSessionList.
     */
    private List<ConnectionSession> mSessionList = new CopyOnWriteArrayList<>();
    private final Context mContext;
    private ConnectedThread mConnectedThread;
    private final int DEFAULT_CLASS_TYPE = 4;
    private SocketManager mServerSocketManager;

    /**
     * Builds the executors. The accept executor has one thread. The stop executor has one thread,
     * so stop requests run in submission order. The connected executor has seven threads, one per
     * possible session. The callback executor has one thread, which keeps callbacks ordered and
     * lets mMessageMap go unlocked.
     */
    private BluetoothRfcommServerStubImpl(boolean supportRestrict, Context context) {
        mContext = context;
        mIsSupportBluetoothRestrict = supportRestrict;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = 0;
        mServerSocketManager = new SocketManager();
        mAcceptExecutorService = Executors.newSingleThreadExecutor();
        mStopExecutorService = new ThreadPoolExecutor(1, 1, 2,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        mConnectedExecutorService = new ThreadPoolExecutor(MAX_DEVICES, MAX_DEVICES, 2,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        mCallbackExecutorService = Executors.newFixedThreadPool(1);
    }

    /**
     * The arguments matter only on the first call. Later calls return the existing instance and
     * ignore a different context or restrict flag.
     */
    public static BluetoothRfcommServerStubImpl getInstance(boolean supportRestrict, Context context) {
        if (sBluetoothRfcommServer == null) {
            synchronized (BluetoothRfcommServerStubImpl.class) {
                if (sBluetoothRfcommServer == null) {
                    sBluetoothRfcommServer = new BluetoothRfcommServerStubImpl(supportRestrict,
                            context);
                }
            }
        }
        return sBluetoothRfcommServer;
    }

    @Override
    public void destroy() throws RemoteException {
        Logger2.info(TAG,"destroy");
        sBluetoothRfcommServer = null;
        doStop();
        mServerSocketManager.destroy();
        mAcceptExecutorService.shutdown();
        mConnectedExecutorService.shutdown();
    }

    @Override
    public void disconnectClient(String endpoint) throws RemoteException {
        Logger2.verbose(TAG, "disconnectClient " + endpoint);
        stop(endpoint);
    }

    @Override
    public void sendData(String endpoint, byte[] value, int index, int dataID, boolean needIndication, int timeout) throws RemoteException {
        Logger2.debug(TAG, "sendData");
        mServerSocketManager.sendData(endpoint, value, index, dataID, needIndication, timeout);
    }

    @Override
    public void setDataCallback(IServerSocketDataCallback callback) throws RemoteException {
        Logger2.debug(TAG, "setDataCallback");
        mDataCallback = callback;
    }

    @Override
    public void setServerCallback(IBluetoothRfcommServerCallback callback) throws RemoteException {
        Logger2.debug(TAG, "setServerCallback");
        mServerCallback = callback;
    }

    /**
     * Every instance runs on mCallbackExecutorService's single thread. Callbacks therefore reach
     * IDM in the order they were queued, and the cache needs no lock.
     */
    public class CallbackRunnable implements Runnable {
        final Message message;

        public CallbackRunnable(Message mes) {
            message = mes;
        }

        private String whatToString(int i) {
            switch (i) {
                case CALL_BACK_CONNECTED:
                    return "connected";
                case CALL_BACK_DISCONNECT:
                    return "disconnect";
                case CALL_BACK_DATA_RECEIVED:
                    return "data-received";
                default:
                    return "unKnown";
            }
        }

        /**
         * Copies the volatile callbacks into locals first, so a concurrent binderDead cannot null
         * them between the alive check and the call. On RemoteException the registration is
         * cleared; the failed message is not cached again, but later messages will be.
         */
        private void dealCallback(Message msg) {
            String address = (String) msg.obj;
            IBluetoothRfcommServerCallback callback = mServerCallback;
            IServerSocketDataCallback dataCallback = mDataCallback;
            // All three conditions must hold. A registered side whose binder fails isBinderAlive
            // or pingBinder is treated as unregistered, and the message is cached.
            if (idmRegistered
                    && binderAlive(callback)
                    && binderAlive(dataCallback)) {
                Logger2.debug("wake_up_idm", "send msg to idm " + whatToString(msg.what));
                try {
                    switch (msg.what) {
                        case CALL_BACK_CONNECTED:
                            callback.onConnected(address);
                            Intent intent = new Intent(ACTION_MAINTAIN_PROCESS_PORIORITY);
                            ProxyListenerServiceManager.getInstance(mContext).notifyReceiveEvent(intent);
                            break;
                        case CALL_BACK_DISCONNECT:
                            callback.onConnectionLost(address);
                            break;
                        case CALL_BACK_DATA_RECEIVED:
                            // The payload sits under the key "data", which callbackIdmDataReceived
                            // puts in the message's Bundle.
                            dataCallback.onDataReceived(address, msg.getData().getByteArray("data"));
                            break;
                        default:
                            break;
                    }
                } catch (RemoteException e) {
                    Logger2.error(TAG, "[dealCallback] " + msg.what + " error with RemoteException");
                    binderDead();
                }
            } else {
                // IDM is not ready yet: wake it up and keep the message until it registers
                Intent intent = new Intent(ACTION_BT_RFCOMM_SERVER_CONNECTED);
                ProxyListenerServiceManager.getInstance(mContext).notifyReceiveEvent(intent);
                Logger2.debug("wake_up_idm", "notify idm and cache msg " + whatToString(msg.what));
                // Messages keep arrival order within each address. For example, two data messages
                // for one address cached before registration are replayed as first, then second.
                LinkedList<Message> list = mMessageMap.get(address);
                if (list == null) {
                    list = new LinkedList<>();
                    mMessageMap.put(address, list);
                }
                list.add(msg);
            }
        }

        @Override
        public void run() {
            Message msg = message;
            Logger2.verbose(TAG, "CallbackRunnable " + whatToString(msg.what));
            // The copy-then-clear step lets dealCallback cache a message into the same, now empty,
            // list when IDM is still unreachable. Without the copy, draining a list that
            // dealCallback keeps appending to would never end. Addresses are replayed in map
            // iteration order, not in arrival order across addresses.
            if (msg.what == IDM_REGISTER) {
                for (Map.Entry<String, LinkedList<Message>> entry : mMessageMap.entrySet()) {
                    LinkedList<Message> messageLinkedList = new LinkedList<>(entry.getValue());
                    entry.getValue().clear();
                    while (messageLinkedList.size() > 0) {
                        // Each replayed message that still cannot be delivered sends the wake-up
                        // intent again and is put back into its address's list.
                        Logger2.verbose("wake_up_idm", "send cached msg to idm " + msg.what);
                        dealCallback(messageLinkedList.pop());
                    }
                }
            } else {
                dealCallback(msg);
            }
        }
    }

    /**
     * Returns true only when the interface is non-null, its binder reports alive, and a ping
     * succeeds.
     */
    private boolean binderAlive(IInterface iInterface) {
        if (iInterface == null) {
            return false;
        }

        if (!iInterface.asBinder().isBinderAlive()) {
            return false;
        }

        if (!iInterface.asBinder().pingBinder()) {
            return false;
        }

        return true;
    }

    /**
     * After this, callbacks are cached until both setters and idmInitDone run again.
     */
    private void binderDead() {
        idmRegistered = false;
        mDataCallback = null;
        mServerCallback = null;
    }

    /**
     * Only logs when the scan permission is missing and carries on anyway. It changes nothing
     * unless the scan mode is SCAN_MODE_NONE.
     */
    private void enablePageScan() {
        Logger2.info(TAG, "enable page scan");
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN)
                != PackageManager.PERMISSION_GRANTED) {
            Logger2.warn(TAG, "enable page scan fail, permission is not granted");
        }
        try {
            int mScanMode = mAdapter.getScanMode();
            if (mScanMode != BluetoothAdapter.SCAN_MODE_NONE) {
                Logger2.warn(TAG, "enable page scan fail, page scan is already enable");
            } else {
                // setScanMode is called reflectively. Its return value is cast to int, and any
                // non-zero value is logged as a failure. Any thrown exception ends up in the catch
                // below and is only logged.
                int res = (int) mAdapter.getClass()
                        .getMethod("setScanMode", int.class)
                        .invoke(mAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE);
                Logger2.info(TAG, "enable page scan, res = " + res);
                if (res != 0) {
                    Logger2.warn(TAG, "enable page scan fail, " + res);
                }
            }
        } catch (Exception e) {
            Logger2.warn(TAG, "enable page scan fail, exception" + e);
        }
    }

    // Header: mark type, total length (2 bytes), length of this chunk (2 bytes)
    private byte[] PackDataHeader(byte[] data, int componentType, int totalLength, int currLength) {
        // A null result makes ConnectedThread.write close the socket and return -1.
        if (data == null) {
            Logger2.error(TAG, "send Data is null");
            return null;
        }
        byte[] header = new byte[RFCOMM_PACKET_HEADER];
        header[0] = (byte) (componentType & 0xFF);
        // Only the low 16 bits of each length are kept, in big-endian order. For example, a total
        // of 1000 (0x03E8) becomes header[1]=0x03 and header[2]=0xE8.
        header[1] = (byte) ((totalLength >> 8) & 0xFF);
        header[2] = (byte) (totalLength & 0xFF);
        header[3] = (byte) ((currLength >> 8) & 0xFF);
        header[4] = (byte) (currLength & 0xFF);
        // The packet is the header followed by the chunk. A full 766-byte chunk therefore yields a
        // 771-byte packet.
        byte[] packet = new byte[header.length + data.length];
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(data, 0, packet, header.length, data.length);
        return packet;
    }

    /**
     * Moves socket writes off binder threads onto one HandlerThread, so sends run one at a time in
     * queue order. setUp and destroy create and quit that thread under mLockofSetUp, with mSetup
     * recording 1 while it exists.
     */
    public class SocketManager {
        private static final String TAG = "BluetoothRfcommServer SocketAttManager";
        private static final int NOTIFY_TYPE = 0;
        private static final int WRITE_TYPE = 1;
        private static final int READ_TYPE = 2;
        private static final int SETNOTIFY_TYPE = 3;
        private static final int UNSETNOTIFY_TYPE = 4;

        private static final int MSG_REQ = 1;
        private static final int MSG_RSP = 2;
        private static final int MSG_RECV = 3;
        private static final long ATT_TIMEOUT = 10000;

        private final Object mLockofSetUp = new Object();
        private int mSetup;


        private HandlerThread sendHandlerThread;
        private Handler mSendThreadHandler;

        private List<UUID> localNotifyList = new ArrayList<UUID>();
        private List<ConnectionInfo2> remoteGattServer = new ArrayList<ConnectionInfo2>();

        private ConnectionInfo2 mAttrReading;

        private Object mLock = new Object();
        private HashMap<Integer, ConnectionInfo2> mAttrReadingList = new HashMap<Integer, ConnectionInfo2>();


        private String MSG_KEY_SEND = "SocketAtt.SendData";
        private String MSG_KEY_RECV = "SocketAtt.RecvData";

        private final ReentrantLock mNotifyLock = new ReentrantLock();
        private final ReentrantLock mWriteLock = new ReentrantLock();
        private final ReentrantLock mReadLock = new ReentrantLock();

        private final ConditionManager mNotifyManager = new ConditionManager(mNotifyLock);
        private final ConditionManager mWriteManager = new ConditionManager(mWriteLock);
        private final ConditionManager mReadManager = new ConditionManager(mReadLock);

        private final AtomicInteger mIndex = new AtomicInteger(0);

        private final HashMap<Integer, Integer> mNotifyResArr = new HashMap<Integer, Integer>();
        private final HashMap<Integer, Integer> mWriteResArr = new HashMap<Integer, Integer>();
        private final HashMap<Integer, Integer> mReadResArr = new HashMap<Integer, Integer>();
        private final Object mNotifySync = new Object();
        private final Object mWriteSync = new Object();
        private final Object mReadSync = new Object();

        /**
         * Reads the AttrOps sequence id from the payload, for logging and for the sent-result
         * callback. A null or unparsable payload gives -1, and the write still goes ahead.
         */
        private int parseSequenceId(byte[] value) {
            if (value == null) {
                Logger2.error(TAG, "value is null");
                return -1;
            }
            try {
                AttributeProto.AttrOps attrOps = AttributeProto.AttrOps.parseFrom(value);
                return attrOps.getSequenceId();
            } catch (InvalidProtocolBufferException e) {
                Logger2.error(TAG, "error message: " + e.getMessage());
            }
            return -1;
        }


        /**
         * Results pass through from write: 0 means sent, -1 means failed or no writable session,
         * and -99 means the restricted write refused the data. The result callback fires only with
         * a non-null session, needIndication set and a data callback present.
         */
        private int writeData(byte[] data , ConnectionSession session, int connectID,
                              int dataId, boolean needIndication) {
            int seqId = parseSequenceId(data);
            int res = write(data, session, connectID);
            Logger2.info(TAG, "send data, index is " + seqId + ", ret is " + res);
            IServerSocketDataCallback dataCallback = mDataCallback;
            if (session != null && needIndication && dataCallback != null) {
                try {
                    dataCallback.onDataSentResult(session.mAddress, dataId, seqId, res);
                } catch (RemoteException e) {
                    Logger2.error(TAG, "[writeData] catch a RemoteException");
                    binderDead();
                }
            }
            return res;
        }

        /**
         * Drops the pending conditions for this address from all three ConditionManagers.
         */
        public void cleanConditionForAddress(String address) {
            mNotifyManager.removeByAddress(address);
            mWriteManager.removeByAddress(address);
            mReadManager.removeByAddress(address);
        }

        /**
         * quitSafely lets messages already due finish before the looper stops. Resetting mSetup
         * lets a later setUp build a new thread.
         */
        public void destroy() {
            synchronized (mLockofSetUp) {
                if (mSetup == 1) {

                    sendHandlerThread.quitSafely();
                    sendHandlerThread = null;

                    mSetup = 0;
                }
            }
        }

        /**
         * The session is looked up when the message is queued, not when it is written. If no live
         * session has this address, obj is null and writeData returns -1 without a callback.
         */
        public void sendData(String address, byte[] data , int connectID,
                             int dataId, boolean needIndication, int timeout) {
            Message message = mSendThreadHandler.obtainMessage();
            // what carries the indication flag: 1 asks writeData to report the result, 0 does not.
            message.what = needIndication ? 1 : 0;
            message.arg1 = connectID;
            // The sent-result callback carries the message kind (connectID) as its data id;
            // RfcommServerManager.onDataSentResult picks the waiters by it.
            message.arg2 = connectID;
            message.getData().putByteArray(MSG_KEY_SEND, data);
            message.obj = findConnectionSessionWithAddress(address);
            Logger2.info(TAG, "notifyAttribute data start");
            mSendThreadHandler.sendMessage(message);
        }

        /**
         * Safe to call repeatedly, as start does, because mSetup stays 1 once the thread exists.
         * If starting the thread throws IllegalStateException, mSetup stays 0 and the next call
         * tries again.
         */
        public void setUp() {
            Logger2.debug(TAG, "[setUp]");

            synchronized (mLockofSetUp) {

                if (mSetup == 0) {
                    try {
                        Logger2.debug(TAG, "[setUp] start");
                        sendHandlerThread = new HandlerThread("sendHandlerThread");
                        sendHandlerThread.start();
                        mSendThreadHandler = new SendHandler(sendHandlerThread.getLooper());
                        mSetup = 1;
                    } catch (IllegalStateException e) {
                        Logger2.error(TAG, "SetUp HandlerThread state abnormal");
                    }
                }

            }
        }


        /**
         * Unpacks what sendData stored in the message: the session from obj, connectID from arg1,
         * the data id from arg2 and the bytes from the Bundle.
         */
        public class SendHandler extends Handler {
            public SendHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                ConnectionSession session = (ConnectionSession) msg.obj;
                boolean needIndication = (msg.what == 1);

                Bundle bundle = msg.getData();
                byte[] data = bundle.getByteArray(MSG_KEY_SEND);
                int res = writeData(data, session, msg.arg1, msg.arg2, needIndication);
                Logger2.debug(TAG, "writeData " + res);

            }
        }

    }

    /**
     * Connect, data and disconnect events for an address share the single callback executor, so
     * IDM sees them in the order they were generated.
     */
    private void callbackIdmConnected(String address) {
        Message message = new Message();
        message.what = CALL_BACK_CONNECTED;
        message.obj = address;
        mCallbackExecutorService.execute(new CallbackRunnable(message));
    }

    private void callbackIdmDisconnet(String address) {
        Message message = new Message();
        message.what = CALL_BACK_DISCONNECT;
        message.obj = address;
        mCallbackExecutorService.execute(new CallbackRunnable(message));
    }

    private void callbackIdmDataReceived(String address, byte[] data) {
        Message message = new Message();
        message.what = CALL_BACK_DATA_RECEIVED;
        message.obj = address;
        message.getData().putByteArray("data", data);
        mCallbackExecutorService.execute(new CallbackRunnable(message));
    }

    @Override
    public void idmInitDone(int pid) throws RemoteException {
        Logger2.info(TAG, "[idmInitDone] pid: " + pid);
        if (mDataCallback != null && mServerCallback != null) {
            idmRegistered = true;
            curIdmPid.set(pid);
            publishCacheMessage();
        }
    }

    /**
     * The pid is only logged and is not compared with curIdmPid. Callbacks are cleared at once,
     * and every client is disconnected later on the stop executor.
     */
    public void onIdmDisconnect(int pid) {
        Logger2.debug(TAG, "[onIdmDisconnect] pid: " + pid + ",curIdmPid: " + curIdmPid.get());

        idmRegistered = false;
        mServerCallback = null;
        mDataCallback = null;
        disconnectAllClient();
    }

    /**
     * Queuing IDM_REGISTER on the callback executor makes the replay run after callbacks already
     * queued, on the thread that owns mMessageMap.
     */
    private void publishCacheMessage() {
        Logger2.debug(TAG, "publishCacheMessage");
        Logger2.debug("wake_up_idm", "idm register done");
        Message message = new Message();
        message.what = IDM_REGISTER;
        mCallbackExecutorService.execute(new CallbackRunnable(message));
    }

    /**
     * Despite its name this is not a Thread. run submits the listen and accept loop to the single
     * accept executor. mAcceptState starts at 1, so accepted sockets are handed to connected.
     */
    public class AcceptThread {
        private BluetoothServerSocket mmServerSocket = null;
        private boolean isSecureSocketType = true;
        private volatile int mAcceptState;

        public AcceptThread(boolean secure) {
            isSecureSocketType = secure;
            mAcceptState = 1;
        }

        /**
         * Closing the server socket makes the blocked accept throw IOException, which ends the
         * loop below.
         */
        public void cancel() {
            Logger2.debug(TAG, "Socket Type cancel ");
            try {
                if (mmServerSocket != null) {
                    mmServerSocket.close();
                }
            } catch (IOException e) {
                Logger2.logException(TAG, "Socket Type close() of server failed ", e);
            }
        }

        @SuppressLint("MissingPermission")
        public void run() {
            mAcceptExecutorService.execute(() -> {
                Logger2.debug(TAG, "Socket Type: %s BEGIN mAcceptThread ", isSecureSocketType);
                BluetoothSocket socket = null;
                try {
                    try {
                        if (isSecureSocketType) {
                            // start always builds this with secure set to false, so listening uses
                            // the insecure service record.
                            mmServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME_SECURE, MI_RFCOMM_UUID);
                        } else {
                            mmServerSocket = mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME_INSECURE, MI_RFCOMM_UUID);
                        }
                        // If listening fails, mmServerSocket stays null, and the loop below stops
                        // on its first pass.
                        mState = 1;
                    } catch (SecurityException e) {
                        Logger2.error(TAG,"It is not the 1000 Process");
                        mState = 0;
                    } catch (IOException e) {
                        Logger2.error(TAG, "Socket Type: %s listen() failed", isSecureSocketType);
                        mState = 0;
                    } catch (Exception e) {
                        Logger2.error(TAG,  "Exception listen() failed", isSecureSocketType);
                        mState = 0;
                    }
                    // Page scan is attempted even when listening failed.
                    enablePageScan();
                    while (mAcceptState != 3) {
                        try {
                            if (mmServerSocket == null) {
                                Logger2.error(TAG, "Server Socket is null");
                                break;
                            }
                            socket = mmServerSocket.accept();
                        } catch (IOException e) {
                            Logger2.logException(TAG, "Socket Type accept() failed", e);
                            break;
                        }

                        if (socket != null) {
                            Logger2.debug(TAG, "get synchronized before : " );
                            // Locks the same monitor as the synchronized connected, doStop and
                            // doStopWithEndPoint, so handing over an accepted socket does not
                            // interleave with a stop.
                            synchronized (BluetoothRfcommServerStubImpl.this){
                                Logger2.debug(TAG, "get synchronized mState: %d", mState);
                                // States 0 and 3 close the new socket; states 1 and 2 keep it.
                                switch (mAcceptState) {
                                    case 0:

                                    case 3:

                                        try {
                                            socket.close();
                                        } catch (IOException e) {
                                            Logger2.logException(TAG, "Could not close unwanted socket", e);
                                        }
                                        break;
                                    case 1:

                                    case 2:
                                        // connected returns as soon as the read loop is queued, so
                                        // this thread goes straight back to accept.
                                        connected(socket, socket.getRemoteDevice(),
                                                SOCKET_SERVER);
                                        break;

                                }

                            }
                        }
                    }
                } finally {
                    // Runs however the loop ended. Clearing mInsecureAcceptThread lets the next
                    // start create a fresh listener.
                    Logger2.info(TAG, "END mAcceptThread, socket Type: ");

                    try {
                        if (mmServerSocket != null) {
                            mmServerSocket.close();
                        }
                    } catch (IOException e) {
                        Logger2.logException(TAG, "Socket Type close() of server failed ", e);
                    }
                    mInsecureAcceptThread = null;
                }
            });
        }


    }

    /**
     * Runs under the instance lock. When seven sessions already exist, the eighth socket is closed
     * and no callback fires. Otherwise the connect callback is queued before the session is added
     * and before its read loop starts, so IDM hears of the connection before any data.
     */
    private synchronized void connected(BluetoothSocket socket,
                                        BluetoothDevice device, int socketType) {
        Logger2.debug(TAG,"connected, Socket Type: %d",socketType);
        try {
            synchronized (mConnectionSessionListObject) {
                if (mConnectionSessionList.size() >= MAX_DEVICES) {
                    socket.close();
                    Logger2.error(TAG, "connected devices more than max device number: %d"
                            , MAX_DEVICES);
                    return;
                }
            }
        } catch (Exception e) {
            Logger2.logException(TAG, "close of surplus socket failed", e);
            return;
        }
        callbackIdmConnected(device.getAddress());

        ConnectionSession connectionSession = new ConnectionSession(socket, socketType, device.getAddress());
        // State 3 is what write() requires before it sends on a session.
        connectionSession.setState(3);
        mState = 3;

        synchronized (mConnectionSessionListObject) {
            mConnectionSessionList.add(connectionSession);
            Logger2.verbose(TAG, "session added , address is " + connectionSession.mAddress);
        }
        synchronized (mSessionListObject) {
            mSessionList.add(connectionSession);
        }
        // Queues the read loop on the connected executor instead of blocking the caller.
        connectionSession.getConnectedThread().run();
    }

    /**
     * Logs only the last six characters of the address; for "AA:BB:CC:DD:EE:FF" that is ":EE:FF".
     * endPoint is non-null here because stop(String) rejects null.
     */
    void doStopWithEndPoint(String endPoint) {
        synchronized (this) {
            Logger2.debug(TAG, "stop with endPoint " + ((TextUtils.isEmpty(endPoint)) ? ""
                    : ((endPoint.length() > 6) ? endPoint.substring(endPoint.length() - 6,
                    endPoint.length()) : " ")));
            synchronized (mConnectionSessionListObject) {
                // The CopyOnWriteArrayList iterator works on a snapshot, so removing the session
                // inside the loop does not throw. Only the first session with a matching address
                // is stopped.
                for (ConnectionSession session : mConnectionSessionList) {
                    if (session == null) {
                        continue;
                    }
                    if (session.mAddress == null || !endPoint.equals(session.mAddress)) {
                        continue;
                    }
                    Logger2.debug(TAG, "stop with endPoint success");
                    // Closing the socket makes that session's read loop fail, and connectionLost
                    // then sends the disconnect callback and removes the session from
                    // mSessionList.
                    session.getConnectedThread().cancel();
                    session.setState(0);
                    mConnectionSessionList.remove(session);
                    break;
                }
            }
        }
    }

    /**
     * Sets mStopRequested before closing any socket, so the connectionLost calls that follow do
     * not restart listening. Sessions are closed before the listener is cancelled.
     */
    private void doStop() {
        synchronized (this) {
            Logger2.debug(TAG, "stop");
            mStopRequested = true;
            synchronized (mConnectionSessionListObject) {
                for (ConnectionSession session : mConnectionSessionList) {
                    if (session.getConnectedThread() != null) {
                        session.getConnectedThread().cancel();
                    }
                    session.setState(0);
                }
                mConnectionSessionList.clear();
            }
            if (mSecureAcceptThread != null) {
                mSecureAcceptThread.cancel();
                mSecureAcceptThread = null;
            }

            if (mInsecureAcceptThread != null) {
                mInsecureAcceptThread.cancel();
                mInsecureAcceptThread = null;
            }

            mState = 0;

        }

    }

    /**
     * Returns the first live session whose address matches, or null for an empty address or no
     * match. Sessions removed by a stop are no longer found.
     */
    private ConnectionSession findConnectionSessionWithAddress(String address) {
        Logger2.verbose(TAG, "findConnectionSessionWithAddress " + address);
        if (TextUtils.isEmpty(address)) {
            Logger2.error(TAG, "findConnectionSessionWithAddress address is empty");
            return null;
        }
        synchronized (mConnectionSessionListObject) {
            for (ConnectionSession session : mConnectionSessionList) {
                if (session == null) {
                    continue;
                }
                if (session.mAddress == null || !address.equals(session.mAddress)) {
                    continue;
                }

                return session;
            }
        }

        Logger2.error(TAG, "the result of findConnectionSessionWithAddress is null");
        return null;
    }

    /**
     * Looks in mSessionList, which still holds sessions that stop paths have already removed from
     * the live list.
     */
    private ConnectionSession findSessionWithAddress(String address) {
        if (address == null) {
            Logger2.error(TAG, "findSessionWithAddress device is null");
            return null;
        }

        synchronized (mSessionListObject) {
            for (ConnectionSession session : mSessionList) {
                if (session == null) {
                    continue;
                }
                if (session.mAddress == null
                        || !address.equals(session.mAddress)) {
                    continue;
                }

                return session;
            }
        }
        Logger2.verbose(TAG, "the result of findSessionWithAddress is null");
        return null;
    }

    /**
     * Static hook that disconnects every client on the caller's thread instead of going through
     * the stop executor.
     */
    public static void runScheduledWork(BluetoothRfcommServerStubImpl server) { server.doDisconnectAllClient(); }

    /**
     * Unlike doStop, this leaves mStopRequested, the listener and mState as they are, and does not
     * take the instance lock.
     */
    private void doDisconnectAllClient() {
        Logger2.debug(TAG, "[disconnectAllClient]");
        synchronized (mConnectionSessionListObject) {
            for (ConnectionSession session : mConnectionSessionList) {
                if (session.getConnectedThread() != null) {
                    session.getConnectedThread().cancel();
                }
                session.setState(0);
            }
            mConnectionSessionList.clear();
        }
    }

    /**
     * Called on a session's read thread after a read fails. A session missing from mSessionList
     * means no disconnect callback is sent.
     */
    private void connectionLost(BluetoothSocket socket) {
        BluetoothSocket socketToClose = null;
        socketToClose = socket;

        if (socketToClose == null) {
            return;
        }

        try {
            socketToClose.close();
        } catch (IOException e) {
            Logger2.logException(TAG, "Socket Type close() of server failed ", e);
        }

        ConnectionSession session = findSessionWithAddress(socketToClose.getRemoteDevice().getAddress());
        if (session == null) {
            Logger2.error(TAG, "session is null  ");
            return;
        }
        session.setState(0);
        // The disconnect callback is queued after every data callback from the same read loop, so
        // it reaches IDM last.
        callbackIdmDisconnet(socketToClose.getRemoteDevice().getAddress());

        int len;
        synchronized (mConnectionSessionListObject) {
            mConnectionSessionList.remove(session);
            len = mConnectionSessionList.size();
        }

        synchronized (mSessionListObject) {
            mSessionList.remove(session);
        }

        // Only the loss of the last session triggers the restart attempt. For example, with two
        // sessions, losing one leaves len at 1 and nothing is restarted.
        if (len == 0) {
            try {
                // Waiting 600 ms before checking mStopRequested means a doStop issued during the
                // wait still prevents the restart.
                Thread.sleep(600);
            } catch (Exception e) {
            }

            try {
                if (mStopRequested || mAdapter == null || !mAdapter.isEnabled()
                        || mAdapter.getState() != BluetoothAdapter.STATE_ON) {
                    return;
                }
                // start creates a new accept task only when mInsecureAcceptThread is null, then
                // makes sure the send thread exists.
                start();
                Logger2.error(TAG,  "connectionLost %s", this);
            } catch (IllegalStateException e) {
                Logger2.error(TAG, "Bt State not turn on", e.getMessage());
            } catch (Exception e) {
                Logger2.error(TAG, "Bt State abnormal");
            }
        }
    }

    /**
     * Pairs a remote address with its socket wrapper and a state. State 3 means writes are
     * allowed; stop paths and connectionLost set it to 0.
     */
    public class ConnectionSession {
        public String mAddress;
        private volatile int mConnectionState;
        private ConnectedThread mReceiveThread;
        Object mConnectionSyncObject = new Object();

        public ConnectionSession(BluetoothSocket socket, int socketType, String address) {
            mReceiveThread = new ConnectedThread(socket, socketType);
            mAddress = address;
        }

        public ConnectedThread getConnectedThread() {
            return mReceiveThread;
        }

        public int getState() {
            return mConnectionState;
        }

        /**
         * Writes under the session's own lock, while getState reads the volatile field without
         * locking.
         */
        public void setState(int state) {
            synchronized (mConnectionSyncObject) {
                mConnectionState = state;
            }
        }
    }

    /**
     * Not a Thread either. run queues the read loop on the connected executor, while write is
     * called from the send handler thread, so reading and writing happen on different threads.
     */
    public class ConnectedThread {
        private BluetoothSocket mmSocket = null;
        private InputStream mmInStream = null;
        private OutputStream mmOutStream = null;
        int mRole;

        /**
         * A failure getting the streams leaves them null. A null input stream means the read loop
         * never runs. A null output stream makes the plain write path skip the stream write, yet
         * write still returns 0.
         */
        public ConnectedThread(BluetoothSocket socket, int socketType) {
            Logger2.debug(TAG, "create ConnectedThread: %d",socketType);
            mmSocket = socket;
            mRole = socketType;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Logger2.logException(TAG, "temp sockets not created", e);
            }

            if (tmpIn != null) {
                mmInStream = tmpIn;
            }
            if (tmpOut != null) {
                mmOutStream = tmpOut;
            }
        }

        /**
         * Closing the socket unblocks a pending read with an IOException, which leads to
         * connectionLost.
         */
        public void cancel() {
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }

            } catch (IOException e) {
                Logger2.logException(TAG, "close() of connect socket failed", e);
            }
        }

        /**
         * Splits the value into chunks of up to 766 bytes. For example, 2000 bytes go out as START
         * 766, CONTINUE 766 and END 468, each header carrying a total of 2000. A value of 766
         * bytes or fewer goes out as a single START chunk. It returns 0 on success, -1 on any
         * failure and -99 when the restricted write refuses the data. Chunks sent before a failure
         * are not taken back.
         */
        public int write(byte[] value, int connectID) {

            byte[] writeBuffer = null;
            final int dataSize = RFCOMM_MAX_MTU;
            int count = 0;
            int markType = RFCOMM_MARK;
            if (value != null && value.length > 0) {

                int length = value.length;
                if (length > RFCOMM_MAX_SIZE) {
                    Logger2.error(TAG, "Write Data to Remote device overload");
                    return -1;
                }

                try {
                    Logger2.info(TAG, "BEGIN mSocketAttManager " + "WRITE" + " length = %ld" + value.length);
                    length = value.length;
                    // Lengths above 32767 turn negative as a short, but PackDataHeader masks them
                    // back. For example, 36864 becomes -28672, and the header bytes still come out
                    // as 0x90 0x00.
                    short totalLen = (short) length;
                    count = 0;
                    while ((length - count) > 0) {
                        if ((length - count) > dataSize) {
                            writeBuffer = new byte[dataSize];
                            System.arraycopy(value, count, writeBuffer,
                                    0, dataSize);
                            if (markType == RFCOMM_MARK) {
                                markType = RFCOMM_START;
                            } else if (markType == RFCOMM_START
                                    || markType == RFCOMM_CONTINUE) {
                                markType = RFCOMM_CONTINUE;
                            }
                            count += dataSize;
                        } else {
                            writeBuffer = new byte[length - count];
                            System.arraycopy(value, count, writeBuffer,
                                    0, (length - count));
                            if (markType == RFCOMM_MARK) {
                                markType = RFCOMM_START;
                            } else {
                                markType = RFCOMM_END;
                            }
                            count = length;
                        }
                        byte[] packet = PackDataHeader(writeBuffer
                                , markType, totalLen, writeBuffer.length);

                        if (packet == null) {
                            Logger2.error(TAG, "send Data is null, disconnect");
                            cancel();
                            return -1;
                        }

                        // In restricted mode each packet goes through a reflective write(byte[],
                        // int, int, int) that carries connectID. A negative result stops sending
                        // the remaining chunks.
                        if (!mIsSupportBluetoothRestrict) {
                            if (mmOutStream != null) {
                                mmOutStream.write(packet);
                                Logger2.info(TAG, "write end , size is "
                                        + packet.length);
                            }
                        } else {
                            try {
                                int a = (int) Reflect.invokeMethod(mmSocket, "write", new Class[]{byte[].class, int.class, int.class, int.class}, new Object[]{packet, 0, packet.length, connectID});
                                Logger2.info(TAG, "write data end , size is " + a + "," + connectID);
                                if (a < 0) {
                                    Logger2.info(TAG, "The write operation is filtered by BSP");
                                    return -99;
                                }

                            } catch (NoSuchMethodException e) {
                                // If the lookup throws NoSuchMethodException, the packet falls
                                // back to the plain output stream and sending continues.
                                Logger2.log(4, TAG, "No write method in BluetoothSocket. ", e);
                                if (mmOutStream != null) {
                                    mmOutStream.write(packet);
                                    Logger2.info(TAG, "write end , size is " + packet.length);
                                }
                            } catch (Exception e) {
                                Logger2.logException(TAG, "BluetoothSocket.write exception ", e);
                                return -1;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.logException(TAG, "Exception during write", e);
                    return -1;
                }
            } else {
                Logger2.error(TAG, "write buffer is null");
                return -1;
            }
            return 0;
        }

        /**
         * Reassembles messages from the byte stream. Reads append to buffer, whose first length
         * bytes are valid. Each complete chunk's payload is copied into dataArray at currLength. A
         * complete message is queued as a data callback.
         */
        public void run() {
            mConnectedExecutorService.execute(() -> {
                Logger2.info(TAG, "BEGIN mConnectedThread");
                byte[] buffer = new byte[0];
                byte[] readBuffer = new byte[RFCOMM_MAX_SIZE];
                byte[] outPutDataCache = new byte[0];
                byte[] dataArray = new byte[RFCOMM_MAX_SIZE];
                int length = 0;
                int currLength = 0;

                int bytes = -1;

                readLoop:
                while (mmInStream != null) {
                    try {
                        Logger2.info(TAG, "BEGIN mConnectedThread enter");
                        while (true) {
                            byte[] buffer2;
                            // A zero-byte read restarts the outer loop. A negative count is turned
                            // into an IOException so that it goes through connectionLost.
                            bytes = mmInStream.read(readBuffer);
                            if (0 == bytes) {
                                continue readLoop;
                            }

                            Logger2.verbose(TAG, "BEGIN mSocketAttManager " + "READ" + " bytes %d", bytes);

                            if (bytes < 0) {
                                throw new IOException("read return: " + bytes);
                            }

                            if (bytes > RFCOMM_MAX_SIZE) {
                                Logger2.error(TAG, "The Data from Remote Device overload");
                                continue;
                            }
                            buffer2 = new byte[0];
                            if (length <= 0) {
                                buffer = new byte[0];
                            }

                            // Joins the bytes still waiting with the new read. For example, 3
                            // leftover bytes plus a 10-byte read give a 13-byte buffer.
                            buffer2 = new byte[length + bytes];

                            if (length > 0) {
                                System.arraycopy(buffer, 0, buffer2, 0, length);
                            }
                            for (int i = 0; i < bytes; i++) {
                                buffer2[length] = readBuffer[i];
                                length++;
                            }
                            buffer = buffer2;
                            // Fewer than five bytes cannot hold a header, so the loop waits for
                            // more data.
                            if (length < RFCOMM_PACKET_HEADER) {
                                continue;
                            }
                            int pFlag = buffer[0] & 0xFF;

                            int totalLength = ((buffer[1] & 0xFF) << 8)
                                    + (buffer[2] & 0xFF);

                            int currPktLength = ((buffer[3] & 0xFF) << 8)
                                    + (buffer[4] & 0xFF);

                            int pHdrLen = RFCOMM_PACKET_HEADER;
                            // Waits until the whole chunk has arrived. For example, a header
                            // announcing 766 bytes needs 771 buffered bytes.
                            if (length < (currPktLength + pHdrLen)) {
                                continue;
                            }
                            // dataArray starts at 36864 bytes and grows only when a header
                            // announces a larger total.
                            if (dataArray.length < totalLength) {
                                dataArray = new byte[totalLength];
                            }
                            // Handles every complete chunk already in the buffer, since one read
                            // can hold several chunks.
                            while ((length - (currPktLength + pHdrLen)) >= 0) {
                                // A START chunk always begins a new message at offset 0 and
                                // discards any unfinished one.
                                if (pFlag == RFCOMM_START) {
                                    currLength = 0;
                                }
                                if ((currLength + currPktLength) > dataArray.length) {
                                    byte[] temp = new byte[currLength + currPktLength];
                                    System.arraycopy(dataArray, 0, temp, 0,
                                            Math.min(currLength, dataArray.length));
                                    dataArray = temp;
                                    temp = null;
                                }
                                if (pFlag == RFCOMM_START) {
                                    System.arraycopy(buffer, pHdrLen,
                                            dataArray, 0, currPktLength);
                                } else if (pFlag == RFCOMM_CONTINUE) {
                                    System.arraycopy(buffer, pHdrLen, dataArray,
                                            currLength, currPktLength);
                                } else if (pFlag == RFCOMM_END) {
                                    System.arraycopy(buffer, pHdrLen, dataArray,
                                            currLength, currPktLength);
                                }
                                currLength += currPktLength;
                                // Moves the unread bytes to the front of buffer. buffer keeps its
                                // larger size, and only the first length bytes count from here on.
                                int remainingLen = length - currPktLength - RFCOMM_PACKET_HEADER;
                                if (remainingLen > 0) {
                                    byte[] temp = new byte[remainingLen];
                                    System.arraycopy(buffer, pHdrLen
                                            + currPktLength, temp, 0, remainingLen);
                                    System.arraycopy(temp, 0, buffer, 0, remainingLen);
                                }
                                length = length - currPktLength - RFCOMM_PACKET_HEADER;
                                // Completion depends on the byte count, not on the mark. For 2000
                                // bytes, 766 + 766 + 468 reaches 2000 on the END chunk, while a
                                // single START chunk whose length equals its total completes at
                                // once.
                                if (currLength >= totalLength) {
                                    if (currLength == totalLength && totalLength <= dataArray.length) {
                                        outPutDataCache = new byte[totalLength];
                                        System.arraycopy(dataArray, 0, outPutDataCache,
                                                0, totalLength);
                                    }
                                    currLength = 0;

                                    // Data is delivered only while the session is still in the
                                    // live list. After doStopWithEndPoint has removed it, payloads
                                    // that are still in flight are dropped.
                                    if (mServerSocketManager != null) {
                                        BluetoothDevice dev = mmSocket.getRemoteDevice();
                                        ConnectionSession connectionSession = findConnectionSessionWithAddress(dev.getAddress());
                                        Logger2.verbose(TAG, "Bt to Socket session: " + connectionSession);
                                        if (connectionSession != null) {
                                            callbackIdmDataReceived(connectionSession.mAddress, outPutDataCache);
                                        } else {
                                            Logger2.info(TAG, "device is not connected");
                                        }
                                    }
                                }
                                // With at most a header's worth of bytes left, the header is not
                                // parsed again. The loop condition is re-checked with the previous
                                // chunk's length before more bytes are read.
                                if (length <= RFCOMM_PACKET_HEADER) {
                                    continue;
                                }
                                // Parses the next chunk's header from the bytes that were moved to
                                // the front.
                                pFlag = buffer[0] & 0xFF;

                                totalLength = ((buffer[1] & 0xFF) << 8)
                                        + (buffer[2] & 0xFF);

                                currPktLength = ((buffer[3] & 0xFF) << 8)
                                        + (buffer[4] & 0xFF);
                                pHdrLen = RFCOMM_PACKET_HEADER;
                            }
                        }
                    } catch (IOException e) {
                        Logger2.log(2, TAG, "read is abnormal", e);
                        Logger2.logException(TAG, "disconnected", e);
                        // break ends this executor task, which frees the pool thread for another
                        // session.
                        connectionLost(mmSocket);
                        break;
                    }
                }
            });
        }


    }

    /**
     * Checks the session under the instance lock but writes outside it, so a slow socket write
     * does not block connected or the stop paths. It returns -1 for a null session or any state
     * other than 3.
     */
    private int write(byte[] out, ConnectionSession session, int connectID) {
        ConnectedThread r;
        synchronized (this) {
            if (session == null) {
                return -1;
            }
            if (session.getState() != 3) {
                return -1;
            }
            r = session.getConnectedThread();
        }
        Logger2.info(TAG,"write start");
        return r.write(out , connectID);
    }

    @Override
    public void setup(boolean lbeEnabled) throws RemoteException {

    }

    @Override
    public void stop() throws RemoteException {
        mStopExecutorService.execute(() -> doStop());
    }

    @Override
    public void start() throws RemoteException {
        Logger2.debug(TAG, "start " + this);
        mStopRequested = false;
        if (mInsecureAcceptThread == null) {
            mInsecureAcceptThread = new AcceptThread(false);
            mInsecureAcceptThread.run();
        }
        mServerSocketManager.setUp();
    }

    public void stop(String endPoint) {
        // Rejecting null here keeps endPoint.equals in doStopWithEndPoint from failing.
        if (endPoint == null) {
            Logger2.error(TAG, "address of BluetoothDevice is null");
            return;
        }
        mStopExecutorService.execute(() -> doStopWithEndPoint(endPoint));
    }

    /**
     * Queued on the stop executor, so it runs after any stop requests submitted earlier.
     */
    private void disconnectAllClient() {
        mStopExecutorService.execute(() -> doDisconnectAllClient());
    }
}
