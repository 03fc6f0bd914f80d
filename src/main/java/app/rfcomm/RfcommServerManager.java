/*
 * Fronts an RFCOMM server that runs behind a binder obtained from ProxyServiceManager, tracking
 * connected clients and routing the service's send and read results to waiting threads.
 * getRfcommServer fetches the binder and registers serverCallback, which adds and removes
 * ConnectionSession entries. It also registers dataCallback, which hands incoming bytes to the
 * ServerSocketDataManager and wakes waiters on send results. Endpoints passing isVersionAtLeast8
 * get per-id result maps guarded by three ReentrantLocks; older ones share one volatile slot per
 * message type under a plain monitor. ServerLifecycleListener shares adapterState, serviceDied and
 * reconnectTask with this class to handle the service dying and returning.
 */
package app.rfcomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ble3.Logger2;

import com.ixleria.wifi.util.ContinuityRunnable;
import com.xiaomi.continuity.proxy.IBluetoothRfcommServer;
import com.xiaomi.continuity.proxy.IBluetoothRfcommServerCallback;
import com.xiaomi.continuity.proxy.IServerSocketDataCallback;
import com.xiaomi.continuity.proxy.ProxyServiceManager;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectCallback;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.bt.ConditionManager;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.proto.AttributeProto;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class RfcommServerManager implements ServerSocketDataManager.ResponseCallback {
    private static final UUID BT_UUID = UUID.fromString("98b97136-36a2-11ea-8467-484d7e99a198");
    /**
     * Set by getInstance and cleared by destroy; volatile so the double-checked read in
     * getInstance sees a fully built object.
     */
    public static volatile RfcommServerManager instance = null;
    public final BtUtils2 btHelper = BtUtils2.getInstance();
    /**
     * Receives the payload of a successful read from endpoints below version 8; onReadResponse
     * fills it under valueLock when lastValue is 0.
     */
    public ConnectionInfo2 readCallback;
    @NonNull
    public final ReentrantLock readLock = new ReentrantLock();

    @NonNull
    public final ReentrantLock writeLock = new ReentrantLock();

    @NonNull
    public final ReentrantLock notifyLock = new ReentrantLock();

    @NonNull
    public final HashMap<Integer, Integer> readResults = new HashMap<>();

    @NonNull
    public final HashMap<Integer, ConnectionInfo2> pendingReads = new HashMap<>();

    @NonNull
    public final HashMap<Integer, Integer> writeResults = new HashMap<>();

    @NonNull
    public final HashMap<Integer, Integer> notifyResults = new HashMap<>();

    @NonNull
    public final ConditionManager writeConditions = new ConditionManager(this.writeLock);

    @NonNull
    public final ConditionManager notifyConditions = new ConditionManager(this.notifyLock);

    @NonNull
    public final ConditionManager readConditions = new ConditionManager(this.readLock);

    @NonNull
    public final Object statusLock = new Object();

    @NonNull
    public final Object valueLock = new Object();

    @NonNull
    public final Object flagLock = new Object();
    /**
     * Shared result slots for older endpoints: lastStatus for writes, lastValue for reads and
     * lastFlag for notifications, each written and notified under its own monitor. They start at 1
     * and each new result of that type overwrites the last.
     */
    public volatile int lastStatus = 1;
    public volatile int lastValue = 1;
    public volatile int lastFlag = 1;

    @NonNull
    public final Object sessionsLock = new Object();

    @Nullable
    public IBluetoothRfcommServer rfcommServer = null;
    /**
     * Must implement MiConnectService.ConnectionLostListener, because serverCallback and
     * ServerLifecycleListener cast it to that type before calling it.
     */
    public MiConnectCallback stateListener = null;

    @Nullable
    public IGovernor governor = null;

    @NonNull
    public final CopyOnWriteArrayList sessions = new CopyOnWriteArrayList();

    @NonNull
    public final Object disconnectLock = new Object();

    @NonNull
    public final CopyOnWriteArrayList pendingSends = new CopyOnWriteArrayList();

    @NonNull
    public final ServerCallback serverCallback = new ServerCallback();

    @NonNull
    public final IServerSocketDataCallback.Stub dataCallback = new IServerSocketDataCallback.Stub() {
        @Override // com.xiaomi.continuity.proxy.IServerSocketDataCallback
        public final void onDataReceived(String address, byte[] data) throws RemoteException {
            Logger2.verbose("BluetoothRfcommServerManager", "onDataReceived > addr is " + address);
            // Bytes go straight to the data manager with the sender's address; any parsing is left
            // to it.
            socketManager.onDataReceived(address, data);
        }

        @Override // com.xiaomi.continuity.proxy.IServerSocketDataCallback
        public final void onDataSentResult(String addr, int type, int id, int result) throws RemoteException {
            Logger2.verbose("BluetoothRfcommServerManager", "[onDataSentResult] " + addr + ", " + type + ", " + id + ", " + result);
            // Without a session for the address the result is dropped and no waiter of any type is
            // woken.
            ConnectionSession session = findSession(addr);
            if (session == null) {
                Logger2.warn("BluetoothRfcommServerManager", "[onDataSentResult] > ConnectionSession is null");
                return;
            }
            EndPoint endPoint = session.endPoint;
            Logger2.verbose("BluetoothRfcommServerManager", "[onDataSentResult] endPoint version is " + endPoint.versionMajor + "." + endPoint.versionMinor);
            BtUtils2.getInstance();
            // The endpoint version decides which waiters get the result: per-id conditions from
            // version 8, or the shared slots further down.
            if (BtUtils2.isVersionAtLeast8(endPoint)) {
                // The type is the message kind the sender gave sendData: 1 goes to write
                // waiters, 0 to notify waiters and 2 to read waiters. Any other type is logged and
                // dropped.
                if (type == 1) {
                    // When no condition exists for this id, the result is not stored at all.
                    Condition condition = writeConditions.getCondition(id);
                    if (condition != null) {
                        writeLock.lock();
                        try {
                            writeResults.put(id, result);
                            condition.signalAll();
                        } catch (Exception e) {
                            // ignored
                        } finally {
                            writeLock.unlock();
                        }
                    }
                    return;
                }
                if (type != 0) {
                    if (type != 2) {
                        Logger2.verbose("BluetoothRfcommServerManager", "the type of data is invalid");
                        return;
                    }
                    // A zero read result is not posted here; the waiter is then woken by
                    // onReadResponse, which stores the same code along with the payload.
                    if (result != 0) {
                        Condition readCondition = readConditions.getCondition(id);
                        if (readCondition != null) {
                            readLock.lock();
                            try {
                                readResults.put(id, result);
                                readCondition.signalAll();
                            } catch (Exception e) {
                                // ignored
                            } finally {
                                readLock.unlock();
                            }
                        }
                    }
                    return;
                }
                Condition notifyCondition = notifyConditions.getCondition(id);
                if (notifyCondition != null) {
                    notifyLock.lock();
                    try {
                        notifyResults.put(id, result);
                        notifyCondition.signalAll();
                    } catch (Exception e) {
                        // ignored
                    } finally {
                        notifyLock.unlock();
                    }
                }
                return;
            }
            // Older endpoints have one shared slot per type, so concurrent operations of the same
            // type overwrite each other's result. Each slot and lock is the one its sender waits
            // on: notify (0) flagLock, write (1) statusLock and read (2) valueLock.
            if (type == 0) {
                synchronized (flagLock) {
                    lastFlag = result;
                    flagLock.notifyAll();
                }
                return;
            }
            if (type == 1) {
                synchronized (statusLock) {
                    lastStatus = result;
                    statusLock.notifyAll();
                }
                return;
            }
            if (type != 2) {
                Logger2.verbose("BluetoothRfcommServerManager", "the type of data is invalid");
                return;
            }
            // As with per-id reads, a zero result is left for onReadResponse to set lastValue and
            // deliver the payload.
            if (result != 0) {
                synchronized (valueLock) {
                    lastValue = result;
                    valueLock.notifyAll();
                }
            }
        }
    };

    @NonNull
    public final AtomicInteger idCounter = new AtomicInteger(0);

    @NonNull
    public final ContinuityRunnable reconnectTask = new ContinuityRunnable(this, 2);

    @NonNull
    public final Context context;

    @NonNull
    public final Handler mainHandler;
    /**
     * Set to 0 here and to 3 by onConnected; getConnectedRole derives the role from the live
     * sessions instead.
     */
    public volatile int role;

    @NonNull
    public final ServerSocketDataManager socketManager;

    @NonNull
    public final ProxyServiceManager proxyManager;
    /**
     * Set by ServerLifecycleListener.onBinderDied and cleared by its onConnected, which rechecks
     * the adapter only after a death.
     */
    public volatile boolean serviceDied = false;
    /**
     * 1 when the adapter was enabled and the service reachable, otherwise 0; the listener flips it
     * and reports each change through stateListener.
     */
    public volatile int adapterState;

    /**
     * One connected client: its remote address, role and the EndPoint built for it in onConnected.
     */
    public final class ConnectionSession {
        public volatile int role;
        public String address;
        public EndPoint endPoint;
    }

    public final class ServerCallback extends IBluetoothRfcommServerCallback.Stub {
        @Override // com.xiaomi.continuity.proxy.IBluetoothRfcommServerCallback
        public final void onConnectionLost(String address) throws RemoteException {
            Logger2.info("BluetoothRfcommServerManager", "receive onConnectionLost from lyra");
            synchronized (disconnectLock) {
                Iterator it = sessions.iterator();
                ConnectionSession connectionSession = null;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    ConnectionSession candidate = (ConnectionSession) it.next();
                    if (candidate.address.equals(address)) {
                        connectionSession = candidate;
                        break;
                    }
                }
                if (connectionSession != null) {
                    sessions.remove(connectionSession);
                    MiConnectCallback miConnectCallback = stateListener;
                    if (miConnectCallback != null) {
                        EndPoint endPoint = connectionSession.endPoint;
                        MiConnectService.ConnectionLostListener connectionLostListener = (MiConnectService.ConnectionLostListener) miConnectCallback;
                        connectionLostListener.onPhysicalConnectionLost(1, endPoint);
                        connectionLostListener.onPhysicalConnectionLost(2, endPoint);
                    }
                }
            }
        }

        @Override // com.xiaomi.continuity.proxy.IBluetoothRfcommServerCallback
        public final void onConnected(String address) throws RemoteException {
            // Takes the manager monitor and then sessionsLock, the same order disconnectAll uses,
            // so the two cannot deadlock against each other.
            synchronized (RfcommServerManager.this) {
                Logger2.debug("BluetoothRfcommServerManager", "connected, role is 0");
                ConnectionSession connectionSession = new ConnectionSession();
                connectionSession.address = address;
                connectionSession.role = 3;
                EndPoint endPoint = new EndPoint(AppDiscTypeEnum.BT);
                // A governor mode of 128 switches the endpoint to BT_CLASSIC; any other mode keeps
                // BT.
                if (governor.getMode() == 128) {
                    endPoint = new EndPoint(AppDiscTypeEnum.BT_CLASSIC);
                }
                endPoint.setGovernor(governor);
                // The device is looked up on the default adapter by the address the service
                // reported.
                endPoint.bleDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                endPoint.flags = 4;
                connectionSession.endPoint = endPoint;
                connectionSession.role = 3;
                role = 3;
                synchronized (sessionsLock) {
                    sessions.add(connectionSession);
                }
            }
        }
    }

    /**
     * Reads the adapter once to seed adapterState; a missing BluetoothManager or adapter counts as
     * disabled.
     */
    public RfcommServerManager(@NonNull Context context, @Nullable IGovernor governor) {
        this.context = context;
        BluetoothAdapter.getDefaultAdapter();
        this.role = 0;
        BtUtils2.getInstance();
        BluetoothManager systemService = (BluetoothManager) context.getSystemService("bluetooth");
        boolean enabled = false;
        if (systemService != null) {
            BluetoothAdapter adapter = systemService.getAdapter();
            if (adapter != null) {
                enabled = adapter.isEnabled();
            }
        }
        if (enabled) {
            this.adapterState = 1;
        } else {
            this.adapterState = 0;
        }
        this.governor = governor;
        this.socketManager = new ServerSocketDataManager(context, governor);
        // Lets the data manager report responses back to this object through ResponseCallback.
        this.socketManager.responseCallback = this;
        this.mainHandler = new Handler(Looper.getMainLooper());
        ProxyServiceManager proxyServiceManager = ProxyServiceManager.getInstance(context);
        this.proxyManager = proxyServiceManager;
        // The listener keeps adapterState and serviceDied in step with the proxy service's life.
        proxyServiceManager.addServiceListener(new ServerLifecycleListener(this));
    }

    /**
     * Double-checked locking: only the first call builds the instance, so a governor or context
     * passed later has no effect.
     */
    public static RfcommServerManager getInstance(IGovernor governor, boolean goHUB, Context context) {
        Logger2.debug("BluetoothRfcommServerManager", "get BluetoothRfcommServer");
        if (instance == null) {
            synchronized (RfcommServerManager.class) {
                if (instance == null) {
                    instance = new RfcommServerManager(context, governor);
                }
            }
        }
        return instance;
    }

    /**
     * Clearing instance lets the next getInstance build a fresh manager.
     */
    public final void destroy() {
        ServerSocketDataManager serverSocketDataManager = this.socketManager;
        if (serverSocketDataManager == null) {
            Logger2.error("BluetoothRfcommServerManager", "destroy: mSocketDataManager is null");
            return;
        }
        serverSocketDataManager.destroy();
        this.pendingSends.clear();
        instance = null;
    }

    /**
     * The remote disconnect runs first, but the local session is removed even when the service is
     * missing or throws. Lookup and removal each take sessionsLock separately.
     */
    public final void disconnect(String address) {
        if (address == null) {
            Logger2.error("BluetoothRfcommServerManager", "address of BluetoothDevice is null");
            return;
        }
        try {
            IBluetoothRfcommServer rfcommServer = getRfcommServer();
            if (rfcommServer != null) {
                rfcommServer.disconnectClient(address);
            }
        } catch (RemoteException e) {
            Logger2.error("BluetoothRfcommServerManager", "[disconnect] catch a RemoteException");
        }
        ConnectionSession connectionSession = null;
        synchronized (this.sessionsLock) {
            Iterator it = this.sessions.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ConnectionSession candidate = (ConnectionSession) it.next();
                if (candidate.address.equals(address)) {
                    connectionSession = candidate;
                    break;
                }
            }
        }
        if (connectionSession != null) {
            synchronized (this.sessionsLock) {
                this.sessions.remove(connectionSession);
            }
        }
    }

    /**
     * A RemoteException for one client does not stop the others. Sessions with an empty address
     * skip the remote call but are still cleared. The manager monitor is taken before sessionsLock,
     * in the same order as onConnected, because getRfcommServer needs it inside the loop.
     */
    public final synchronized void disconnectAll() {
        synchronized (this.sessionsLock) {
            Iterator it = this.sessions.iterator();
            while (it.hasNext()) {
                ConnectionSession connectionSession = (ConnectionSession) it.next();
                if (!TextUtils.isEmpty(connectionSession.address)) {
                    try {
                        IBluetoothRfcommServer rfcommServer = getRfcommServer();
                        if (rfcommServer != null) {
                            rfcommServer.disconnectClient(connectionSession.address);
                        }
                    } catch (RemoteException e) {
                    }
                }
            }
            this.sessions.clear();
        }
    }

    /**
     * Compares the device's address with each session address; a null device returns null before
     * any lock is taken.
     */
    public final ConnectionSession findSessionByDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            Logger2.error("BluetoothRfcommServerManager", "findConnectionSessionWithDevice device is null");
            return null;
        }
        synchronized (this.sessionsLock) {
            Iterator it = this.sessions.iterator();
            while (it.hasNext()) {
                ConnectionSession connectionSession = (ConnectionSession) it.next();
                if (connectionSession != null && bluetoothDevice.getAddress().equals(connectionSession.address)) {
                    return connectionSession;
                }
            }
        }
        Logger2.verbose("BluetoothRfcommServerManager", "the result of findConnectionSessionWithDevice is null");
        return null;
    }

    /**
     * A null or empty address returns null without scanning; otherwise the first session with an
     * equal address wins.
     */
    public final ConnectionSession findSession(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        synchronized (this.sessionsLock) {
            Iterator it = this.sessions.iterator();
            while (it.hasNext()) {
                ConnectionSession connectionSession = (ConnectionSession) it.next();
                if (connectionSession != null && address.equals(connectionSession.address)) {
                    return connectionSession;
                }
            }
        }
        return null;
    }

    /**
     * Returns 3 if any session has role 3, else 0, so an empty list gives 0.
     */
    public final int getConnectedRole() {
        int i = 0;
        synchronized (this.sessionsLock) {
            Iterator it = this.sessions.iterator();
            while (it.hasNext()) {
                if (((ConnectionSession) it.next()).role == 3) {
                    i = 3;
                }
            }
        }
        return i;
    }

    /**
     * Reuses the cached proxy only while its binder is alive and answers a ping; otherwise fetches
     * a new one and registers serverCallback and dataCallback on it, since a new service instance
     * has neither. Returns null when the proxy manager has no binder. Synchronized so two threads
     * never fetch and register at once.
     */
    public final synchronized IBluetoothRfcommServer getRfcommServer() {
        IBluetoothRfcommServer iBluetoothRfcommServer = this.rfcommServer;
        if (iBluetoothRfcommServer == null || !iBluetoothRfcommServer.asBinder().isBinderAlive() || !this.rfcommServer.asBinder().pingBinder()) {
            this.rfcommServer = IBluetoothRfcommServer.Stub.asInterface(this.proxyManager.getService("bluetooth_rf_server"));
            if (this.rfcommServer != null) {
                try {
                    this.rfcommServer.setServerCallback(this.serverCallback);
                    this.rfcommServer.setDataCallback(this.dataCallback);
                } catch (RemoteException e) {
                    Logger2.error("BluetoothRfcommServerManager", "setServerCallback fall > RemoteException");
                }
            }
        }
        return this.rfcommServer;
    }

    /**
     * The compare-and-set loop gives concurrent callers distinct ids. Counting from 0, the first
     * id is 1 and 0 is never returned; for example 41 becomes 42.
     */
    public final int nextId() {
        AtomicInteger atomicInteger = this.idCounter;
        int current;
        int next;
        do {
            current = atomicInteger.get();
            // wraps around to 1 after reaching Integer.MAX_VALUE
            if (current >= Integer.MAX_VALUE) {
                next = 1;
            } else {
                next = current + 1;
            }
        } while (!atomicInteger.compareAndSet(current, next));
        return next;
    }

    public final void notifyIdmInitDone() {
        // The service receives this process's pid.
        int myPid = Process.myPid();
        Logger2.debug("BluetoothRfcommServerManager", "[notifyIdmInitDone] mypid:" + myPid);
        IBluetoothRfcommServer rfcommServer = getRfcommServer();
        if (rfcommServer != null) {
            try {
                rfcommServer.idmInitDone(myPid);
            } catch (RemoteException e) {
                Logger2.error("BluetoothRfcommServerManager", "[notifyIdmInitDone] catch a RemoteException");
            }
        } else {
            Logger2.warn("BluetoothRfcommServerManager", "[notifyIdmInitDone] service is null");
        }
    }

    /**
     * Ops without a read response are ignored. Worked case, version 8 endpoint, id 7, result 0:
     * readResults gets 7 to 0, the pending object for 7 receives the bytes and is removed, and the
     * waiter on 7 is signalled. With a nonzero result only the code is stored, and the waiter is
     * still signalled.
     */
    public final void onReadResponse(AttributeProto.AttrOps attrOps, String macAddr, int id) {
        if (!attrOps.hasReadRsp()) {
            return;
        }
        ConnectionSession session = findSession(macAddr);
        if (session == null) {
            Logger2.error("BluetoothRfcommServerManager", "[onResponse] endPoint is null when READRSP");
            return;
        }
        EndPoint endPoint = session.endPoint;
        if (BtUtils2.isVersionAtLeast8(endPoint)) {
            this.readLock.lock();
            try {
                this.readResults.put(id, Integer.valueOf(attrOps.getReadRsp().getResValue()));
                if (this.readResults.get(Integer.valueOf(id)).intValue() == 0) {
                    ConnectionInfo2 connectionInfo = this.pendingReads.get(Integer.valueOf(id));
                    if (connectionInfo != null) {
                        connectionInfo.setPayload(attrOps.getReadRsp().getValue().toByteArray());
                        this.pendingReads.remove(Integer.valueOf(id));
                    } else {
                        Logger2.error("BluetoothRfcommServerManager", "mAttrReading of " + id + " is null");
                    }
                }
                Condition condition = this.readConditions.getCondition(id);
                if (condition != null) {
                    condition.signalAll();
                }
            } finally {
                this.readLock.unlock();
            }
        } else {
            // Older endpoints have one shared slot, so the payload goes to readCallback and every
            // valueLock waiter is woken.
            synchronized (this.valueLock) {
                this.lastValue = attrOps.getReadRsp().getResValue();
                if (this.lastValue == 0 && this.readCallback != null) {
                    this.readCallback.setPayload(attrOps.getReadRsp().getValue().toByteArray());
                }
                this.valueLock.notifyAll();
            }
        }
    }

    /**
     * The listener is stored before onSetUp runs, so it is in place while the data manager sets
     * up.
     */
    public final void setCallback(MiConnectCallback listener) {
        this.stateListener = listener;
        ServerSocketDataManager serverSocketDataManager = this.socketManager;
        if (serverSocketDataManager == null) {
            Logger2.error("BluetoothRfcommServerManager", "setCallback: mServerSocketAttManager is null");
            return;
        }
        serverSocketDataManager.onSetUp();
    }

    /**
     * Gets or refreshes the proxy before starting it; a missing service is skipped silently and a
     * RemoteException is only logged.
     */
    public final synchronized void start() {
        Logger2.debug("BluetoothRfcommServerManager", "start %s", this);
        try {
            IBluetoothRfcommServer rfcommServer = getRfcommServer();
            if (rfcommServer != null) {
                rfcommServer.start();
            }
        } catch (RemoteException e) {
            Logger2.error("BluetoothRfcommServerManager", "[start] catch a RemoteException");
        }
    }
}
