/*
 * Keeps outgoing RFCOMM connection sessions to Bluetooth devices and runs attribute operations
 * (write, read, notify, notification registration) over them. connect creates a ConnectionSession
 * in state 2, adds it to the shared sessions list under sessionLock and hands the session's
 * ConnectThread to a fixed thread pool. Each session owns a SocketAttManager whose operations
 * build an AttrOps protobuf message, post it to a send HandlerThread with arg2 naming the kind (0
 * notify, 1 write, 2 read), then block for up to 5000 ms waiting for a result. Sessions are found
 * by comparing device address strings, and onConnectionFail or onConnectionLost sets a session's
 * state to 0, destroys it and removes it from the list.
 */
package app.rfcomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.xiaomi.mi_connect_service.AttrListener;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectCallback;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.bt.BtConnectReports;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.bt.ConditionManager;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.proto.AttributeProto;
import com.xiaomi.miconnect.report.reporter.impl.BtConnectInfoReporter;
import identity.BackgroundTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.ble3.Logger2;

public final class BluetoothRfcommClient {
    public static final UUID SERVICE_UUID = UUID.fromString("98b97136-36a2-11ea-8467-484d7e99a198");
    /**
     * Monitor for the sessions list: findSession, every add, remove and clear, and the loops in
     * disconnectAll and closeAll hold it, and getEndPoint reads under it too.
     */
    public final Object sessionLock = new Object();
    public final BluetoothAdapter adapter;
    public final BtUtils2 btHelper;
    /**
     * Raw list of ConnectionSession. connect rejects only when size is already above 7, so a size
     * of 7 still admits one more, giving at most 8 sessions created through connect.
     */
    public final ArrayList sessions;
    /**
     * Listener field; nothing in this class reads or assigns it.
     */
    public AttrListener clientCallback = null;
    /**
     * Used only by onConnectionFail and onConnectionLost, which cast it to
     * MiConnectService.ConnectionLostListener and call it only when it is non-null.
     */
    public MiConnectCallback serviceCallback = null;
    /**
     * Read in both failure paths through getMode(), so it must be non-null before a connection can
     * fail or be lost.
     */
    public IGovernor governor = null;
    public final ExecutorService executor;
    /**
     * Taken from splType; only the value 1 makes the failure paths copy the device onto a fresh
     * endpoint and report to serviceCallback.
     */
    public int mode = 0;
    /**
     * Stored as given; each ConnectThread keeps its own secure field, which its constructor sets
     * to false.
     */
    public final boolean secure;
    /**
     * Builds the adapter, helper singleton and connect pool up front, so later calls only create
     * sessions and submit tasks.
     */
    public BluetoothRfcommClient(IGovernor iGovernor, int splType, boolean secure) {
        this.sessions = new ArrayList();
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.btHelper = BtUtils2.getInstance();
        this.mode = splType;
        this.governor = iGovernor;
        // Seven worker threads run the submitted connect tasks, one task per accepted connect
        // call.
        this.executor = Executors.newFixedThreadPool(7);
        this.secure = secure;
    }

    /**
     * Holds the socket of one established connection together with its two streams; type is always
     * 1.
     */
    public final class ConnectedThread {
        public final EndPoint endPoint;
        public final int type;
        public InputStream inputStream = null;
        public OutputStream outputStream = null;
        /**
         * Kept so close2 can close the same socket whose streams were taken.
         */
        public final BluetoothSocket socket;
        public final ConnectionSession session;

        /**
         * Reads both streams in the constructor; on failure it tears the connection down right
         * away instead of leaving a half-built object in use.
         */
        public ConnectedThread(@NonNull ConnectionSession connectionSession, EndPoint point, BluetoothSocket btSocket) {
            Logger2.info("BluetoothRfcommClient", "create ConnectedThread: %d", Integer.valueOf(1));
            this.endPoint = point;
            this.session = connectionSession;
            this.socket = btSocket;
            this.type = 1;
            InputStream inputStream;
            OutputStream outputStream;
            // If either stream cannot be fetched, the attempt is reported with code -1806, the
            // socket is closed and the connection is treated as lost; the return inside the
            // finally block ends the constructor with both stream fields still null.
            try {
                inputStream = btSocket.getInputStream();
                outputStream = btSocket.getOutputStream();
            } catch (IOException e) {
                Logger2.error("BluetoothRfcommClient", "ConnectedThread: temp sockets get Stream fail", e);
                BtConnectReports.finishConnect(this.endPoint, BtConnectInfoReporter.getInstance(), 1006, -1806);
                // A failing close adds a second report with code -1807 under the first three bytes
                // of the endpoint's id hash.
                try {
                    btSocket.close();
                } catch (Exception closeError) {
                    Logger2.error("BluetoothRfcommClient", "ConnectedThread: temp socket close", closeError);
                    BtConnectInfoReporter.getInstance().finishConnect(1006, -1807, BtUtils2.first3BytesToString(this.endPoint.getIdHash()));
                } finally {
                    // Runs whether or not the close succeeded, removing the session for this
                    // device from the client's list.
                    onConnectionLost(BluetoothRfcommClient.this, point);
                    ConnectionSession currentSession = this.session;
                    // Wakes every thread waiting on the monitor that getConnectionInfo hands out,
                    // so none keeps waiting for a connection that will never be usable.
                    synchronized (currentSession.infoLock) {
                        currentSession.infoLock.notifyAll();
                        return;
                    }
                }
            }
            // A stream field is only replaced when the socket returned a non-null stream;
            // otherwise it keeps its null default.
            if (inputStream != null) {
                this.inputStream = inputStream;
            }
            if (outputStream != null) {
                this.outputStream = outputStream;
            }
        }

        /**
         * Closes the socket if there is one and then, through the finally block, always runs
         * onConnectionFail for the given endpoint, even when close throws.
         */
        public final void close2(EndPoint endPoint) {
            try {
                BluetoothSocket bluetoothSocket = this.socket;
                if (bluetoothSocket != null) {
                    bluetoothSocket.close();
                }
            } catch (Exception e) {
                Logger2.error("BluetoothRfcommClient", "close() of connect socket failed", e);
            } finally {
                onConnectionFail(BluetoothRfcommClient.this, endPoint);
            }
        }
    }

    /**
     * Returns 0 once the connect task is queued and -1 when the endpoint has no device, when a
     * session for the device exists in any state but 3, or when more than 7 sessions exist.
     * Synchronized on the client, so it cannot interleave with stop or getConnectionState.
     */
    public final synchronized int connect(@NonNull EndPoint endPoint) {
        BluetoothDevice device = endPoint.bleDevice;
        if (device == null) {
            Logger2.warn("BluetoothRfcommClient", "device is null");
            return -1;
        }
        // A session left at state 0 by stop keeps blocking new connects to the same device until a
        // failure or loss callback removes it.
        ConnectionSession connectionSession = findSession(device);
        if (connectionSession != null && connectionSession.state != 3) {
            BtConnectInfoReporter.getInstance().finishConnect(1006, -1811, BtUtils2.first3BytesToString(endPoint.getIdHash()));
            Logger2.warn("BluetoothRfcommClient", "session already exist,but not connected");
            return -1;
        } else if (this.sessions.size() > 7) {
            BtConnectInfoReporter.getInstance().finishConnect(1006, -1804, BtUtils2.first3BytesToString(endPoint.getIdHash()));
            Logger2.info("BluetoothRfcommClient", "connection is more than MaxDevices");
            return -1;
        } else {
            // The endpoint is marked connected before the task has run; the failure paths clear it
            // again.
            endPoint.connected = true;
            ConnectionSession session = new ConnectionSession(endPoint);
            // State 2 is set before the session is added to the list, so getConnectionState never
            // sees the new session in its initial state.
            session.setState(2);
            synchronized (sessionLock) {
                this.sessions.add(session);
            }
            ConnectThread connectThread = session.connectThread;
            // The connect thread object is wrapped in a BackgroundTask and run on the pool; this
            // method does not wait for the outcome.
            this.executor.execute(new BackgroundTask(connectThread, 5));
            return 0;
        }
    }

    /**
     * Connect-side state for one session: the target device, its endpoint and the socket that
     * cancel closes.
     */
    public final class ConnectThread {
        public final BluetoothRfcommClient owner = BluetoothRfcommClient.this;
        public final BluetoothDevice device;
        public final EndPoint endPoint;
        public final ConnectionSession session;
        public final boolean secure;
        /**
         * Volatile so that cancel, called from a thread other than the one running the connection,
         * sees the latest socket reference.
         */
        public volatile BluetoothSocket socket;
        /**
         * Only used to label the log line when closing fails.
         */
        public final String securityMode;

        /**
         * Takes the device from the endpoint; if the endpoint has no device, device is null.
         */
        public ConnectThread(ConnectionSession connectionSession, EndPoint endPoint) {
            Logger2.warn("BluetoothRfcommClient", "start connect");
            this.session = connectionSession;
            this.endPoint = endPoint;
            this.device = endPoint.bleDevice;
            this.securityMode = "Insecure";
            this.secure = false;
        }

        /**
         * Closes the socket if one is set; a failing close is only logged, so cancel never throws
         * to destroy or stop.
         */
        public final void cancel() {
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
            } catch (Exception e) {
                Logger2.warn("BluetoothRfcommClient", "close() of connect %s socket failed", this.securityMode, e);
            }
        }
    }

    /**
     * Static teardown after a failed connect or close. A null point is only logged. Otherwise it
     * reports to the listener in mode 1, then finds the session by device, sets its state to 0,
     * clears its endpoint's connected flag, destroys it and removes it from the list.
     */
    public static void onConnectionFail(BluetoothRfcommClient client, EndPoint point) {
        // getClass() on a null client throws NullPointerException, so a null client fails here
        // before any logging.
        client.getClass();
        Logger2.info("BluetoothRfcommClient", "connectionFail enter");
        if (point == null) {
            Logger2.warn("BluetoothRfcommClient", "connectionFailed endpoint is null");
            return;
        }
        // A fresh endpoint is reported instead of point, so listeners get a copy carrying only
        // device, governor and id hash.
        EndPoint endPoint = new EndPoint(AppDiscTypeEnum.BT);
        // A governor mode of 128 selects the BT_CLASSIC discovery type; every other mode keeps BT.
        if (client.governor.getMode() == 128) {
            endPoint = new EndPoint(AppDiscTypeEnum.BT_CLASSIC);
        }
        // In mode 1 the copy gets point's device and the listener is called twice on the same
        // copy, with codes 2 and then 1.
        if (client.mode == 1) {
            endPoint.bleDevice = point.bleDevice;
            endPoint.setGovernor(client.governor);
            endPoint.setIdHash(point.getIdHash());
            MiConnectCallback callback = client.serviceCallback;
            if (callback != null) {
                ((MiConnectService.ConnectionLostListener) callback).onPhysicalConnectionLost(2, endPoint);
                ((MiConnectService.ConnectionLostListener) client.serviceCallback).onPhysicalConnectionLost(1, endPoint);
            }
        }
        // The session lookup uses the copy's device, which is only taken from point when mode is
        // 1.
        BluetoothDevice bluetoothDevice = endPoint.bleDevice;
        ConnectionSession findSession = client.findSession(bluetoothDevice);

        // State is set to 0 first, so concurrent attribute calls that test for state 3 reject
        // before destroy signals their waiters and stops the handler threads.
        if (findSession != null) {
            findSession.setState(0);
            if (findSession.getEndPoint() != null) {
                findSession.getEndPoint().connected = false;
            }
            findSession.destroy();
            synchronized (client.sessionLock) {
                client.sessions.remove(findSession);
            }
        }
    }

    /**
     * Per-device connection state: the endpoint, its connect and connected helpers, the attribute
     * manager and a volatile state. Attribute operations only proceed in state 3; connect sets 2
     * and teardown sets 0.
     */
    public final class ConnectionSession {
        public final EndPoint endPoint;
        public final Object infoLock = new Object();
        /**
         * Not final because stop sets it to null, after which destroy skips the cancel.
         */
        public ConnectThread connectThread;
        public ConnectedThread connectedThread;
        public final SocketAttManager socketAttManager = new SocketAttManager();
        public final Object stateLock = new Object();
        /**
         * Volatile so readers such as getConnectionState and the attribute methods see updates
         * without taking stateLock.
         */
        public volatile int state;

        /**
         * Resets the new manager's three waiters, builds the connect thread and publishes the
         * manager's notifications list in the helper's connectionInfos map, keyed by device.
         */
        public ConnectionSession(EndPoint endPoint) {
            SocketAttManager socketAtt = this.socketAttManager;
            ConditionManager conditionManager = socketAtt.writeWaiter;
            conditionManager.signalAll();
            conditionManager.clear();
            ConditionManager readWaiter = socketAtt.readWaiter;
            readWaiter.signalAll();
            readWaiter.clear();
            ConditionManager notifyWaiter = socketAtt.notifyWaiter;
            notifyWaiter.signalAll();
            notifyWaiter.clear();
            // The connect thread gets the endpoint from the parameter because the endPoint field
            // is only assigned on the next line.
            this.connectThread = new ConnectThread(this, endPoint);
            this.endPoint = endPoint;
            // The same list that setAttributeNotification and unsetAttributeNotification change is
            // the one stored here, so those changes show through the helper map; a second session
            // for the same device replaces the entry.
            BluetoothRfcommClient.this.btHelper.connectionInfos.put(endPoint.bleDevice, socketAtt.notifications);
        }

        /**
         * Releases everything the session owns: the helper map entry, both handler threads, every
         * waiting caller and the connect socket. It does not change state or remove the session
         * from the list; callers do that.
         */
        public final void destroy() {
            Logger2.info("BluetoothRfcommClient", "ConnectionSession destroy");
            // Removes the entry by device; if another session for the same device replaced it,
            // that entry is removed instead.
            BluetoothRfcommClient.this.btHelper.connectionInfos.remove(this.endPoint.bleDevice);
            SocketAttManager socketAtt = this.socketAttManager;
            if (socketAtt == null) {
                Logger2.warn("BluetoothRfcommClient", "destroy: mClientSocketAttManager is null");
                return;
            }
            // Both loopers stop after handling messages already due, so a request posted just
            // before this may still be sent; delayed messages are dropped.
            socketAtt.sendThread.quitSafely();
            socketAtt.recvThread.quitSafely();
            // Signalling every waiter lets callers blocked in write, read or notify return before
            // their 5000 ms timeout, and clearing drops the conditions so no later signal reaches
            // them.
            ConditionManager conditionManager = socketAtt.writeWaiter;
            conditionManager.signalAll();
            conditionManager.clear();
            ConditionManager readWaiter = socketAtt.readWaiter;
            readWaiter.signalAll();
            readWaiter.clear();
            ConditionManager notifyWaiter = socketAtt.notifyWaiter;
            notifyWaiter.signalAll();
            notifyWaiter.clear();
            // Skipped when stop already set the connect thread to null.
            ConnectThread connectThread = this.connectThread;
            if (connectThread != null) {
                connectThread.cancel();
            }
        }

        /**
         * Reads under sessionLock, the same monitor that guards the sessions list.
         */
        public final EndPoint getEndPoint() {
            synchronized (BluetoothRfcommClient.this.sessionLock) {
                return this.endPoint;
            }
        }

        /**
         * Writes under stateLock; since state is volatile, the lock only orders writers among
         * themselves.
         */
        public final void setState(int state) {
            synchronized (this.stateLock) {
                this.state = state;
            }
        }
    }

    /**
     * Each session gets its own manager, and the constructor starts two HandlerThreads. Peers at
     * version 8 or later use per-request sequence ids, with results, conditions and pending reads
     * kept in maps.
     * Older peers share one result field and one monitor per operation kind, so only one request
     * of each kind is in flight at a time.
     */
    public final class SocketAttManager {
        public final BluetoothRfcommClient client = BluetoothRfcommClient.this;
        /**
         * Legacy read target: readAttribute stores the caller's object here and copies its payload
         * back after the wait.
         */
        public ConnectionInfo2 currentAttribute;
        /**
         * Notification registrations for this session, shared with the helper's connectionInfos
         * map by the session constructor.
         */
        public final ArrayList notifications = new ArrayList();
        public final Object lock = new Object();
        public final String sendThreadName;
        public final String recvThreadName;
        /**
         * Starts at 0, so the first id handed out is 1; id 0 is left for legacy requests, which
         * send no id.
         */
        public final AtomicInteger sequenceId = new AtomicInteger(0);
        public final ReentrantLock writeLock = new ReentrantLock();
        /**
         * Each waiter is built on its own ReentrantLock, so a condition made from that lock can be
         * stored in it and awaited while the lock is held.
         */
        public final ConditionManager writeWaiter;
        public final ReentrantLock readLock = new ReentrantLock();
        public final ConditionManager readWaiter;
        public final ReentrantLock notifyLock2 = new ReentrantLock();
        public final ConditionManager notifyWaiter;
        /**
         * Results for version 8 peers, keyed by sequence id. The caller seeds 1 before sending and
         * reads the entry back after the wait.
         */
        public final HashMap<Integer, Integer> writeResults;
        public final HashMap<Integer, Integer> readResults;
        public final HashMap<Integer, Integer> notifyResults;
        /**
         * The caller's attribute of each read in flight, keyed by sequence id, so each read
         * response fills its own caller's attribute.
         */
        public final HashMap<Integer, ConnectionInfo2> pendingReads;
        /**
         * Shared legacy results, set to 1 before each send and read before leaving the matching
         * monitor.
         */
        public int writeResult = 1;
        public int readResult = 1;
        public int notifyResult = 1;
        /**
         * Legacy monitors; each serializes one kind of operation and carries its wait and notify.
         */
        public final Object writeMonitor = new Object();
        public final Object readMonitor = new Object();
        public final Object notifyMonitor = new Object();
        /**
         * Decides per endpoint, through isVersionAtLeast8, which path each operation takes.
         */
        public final BtUtils2 btHelper;
        /**
         * Requests are posted to sendHandler on this thread, so callers never write to the socket
         * themselves.
         */
        public final HandlerThread sendThread;
        public final WriteHandler sendHandler;
        public final HandlerThread recvThread;
        public final AttributeOpsHandler recvHandler;

        // Sequence ids wrap back to 1 on overflow.
        public final int nextSequenceId() {
            int current;
            int next;
            AtomicInteger id = this.sequenceId;
            // Compare-and-set loop: when another thread changes the value between get and set, the
            // loop retries with the new value. Example: 5 becomes 6; 2147483647 becomes 1 instead
            // of overflowing to a negative number.
            do {
                current = id.get();
                if (current >= 2147483647) {
                    next = 1;
                } else {
                    next = current + 1;
                }
            } while (!id.compareAndSet(current, next));
            return next;
        }

        /**
         * Creates the waiters, result maps and the two looper threads; each handler is given the
         * manager itself together with its looper.
         */
        public SocketAttManager() {
            // These names also serve as Bundle keys; the request bytes are stored under
            // sendThreadName.
            this.sendThreadName = "SocketAtt.SendData";
            this.recvThreadName = "SocketAtt.RecvData";
            ConditionManager conditionManager = new ConditionManager(this.writeLock);
            this.writeWaiter = conditionManager;
            this.readWaiter = new ConditionManager(this.readLock);
            ConditionManager notifyWaiter = new ConditionManager(this.notifyLock2);
            this.notifyWaiter = notifyWaiter;
            this.writeResults = new HashMap<>();
            this.readResults = new HashMap<>();
            this.notifyResults = new HashMap<>();
            this.btHelper = BtUtils2.getInstance();
            this.pendingReads = new HashMap<>();
            HandlerThread handlerThread = new HandlerThread("sendHandlerThread");
            this.sendThread = handlerThread;
            // The thread must be started before getLooper, which returns null for a thread that is
            // not alive.
            handlerThread.start();
            this.sendHandler = new WriteHandler(this, this.sendThread.getLooper());
            HandlerThread recvHandlerThread = new HandlerThread("recvHandlerThread");
            this.recvThread = recvHandlerThread;
            recvHandlerThread.start();
            this.recvHandler = new AttributeOpsHandler(this, this.recvThread.getLooper());
        }
    }

    /**
     * Returns the first session whose endpoint device address equals the given device's address,
     * or null for a null device or when none matches. Sessions lacking an endpoint or device are
     * skipped.
     */
    public final ConnectionSession findSession(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            Logger2.warn("BluetoothRfcommClient", "findConnectionSessionWithDevice device is null");
            return null;
        }
        // The whole scan runs under sessionLock, so no add or remove can change the list during
        // the loop.
        synchronized (sessionLock) {
            for (ConnectionSession aConnectionSession : (ArrayList<ConnectionSession>) this.sessions) {
                if (aConnectionSession != null && aConnectionSession.endPoint != null && aConnectionSession.endPoint.bleDevice != null && bluetoothDevice.getAddress() != null && bluetoothDevice.getAddress().equals(aConnectionSession.endPoint.bleDevice.getAddress())) {
                    return aConnectionSession;
                }
            }
        }
        Logger2.verbose("BluetoothRfcommClient", "the result of findConnectionSessionWithDevice is null");
        return null;
    }

    /**
     * Same steps as onConnectionFail, except that the session's endpoint keeps its connected flag;
     * the flag cleared at the end belongs to the fresh copy made here.
     */
    public static void onConnectionLost(BluetoothRfcommClient client, EndPoint endPoint) {
        client.getClass();
        // A null endpoint is only logged; a null client has already thrown at getClass().
        if (endPoint == null) {
            Logger2.warn("BluetoothRfcommClient", "connectionLost endpoint is null");
            return;
        }
        // Mode 128 on the governor picks BT_CLASSIC for the reported copy, as in onConnectionFail.
        EndPoint lostEndPoint = new EndPoint(AppDiscTypeEnum.BT);
        if (client.governor.getMode() == 128) {
            lostEndPoint = new EndPoint(AppDiscTypeEnum.BT_CLASSIC);
        }
        // Only in mode 1 does the copy get a device, so only then can the lookup below find a
        // session.
        if (client.mode == 1) {
            lostEndPoint.bleDevice = endPoint.bleDevice;
            lostEndPoint.setGovernor(client.governor);
            lostEndPoint.setIdHash(endPoint.getIdHash());
            MiConnectCallback callback = client.serviceCallback;
            if (callback != null) {
                ((MiConnectService.ConnectionLostListener) callback).onPhysicalConnectionLost(2, lostEndPoint);
                ((MiConnectService.ConnectionLostListener) client.serviceCallback).onPhysicalConnectionLost(1, lostEndPoint);
            }
        }
        BluetoothDevice bluetoothDevice = lostEndPoint.bleDevice;
        ConnectionSession findSession = client.findSession(bluetoothDevice);
        // State 0 is set before destroy, so attribute calls testing for state 3 start failing
        // right away.
        if (findSession != null) {
            findSession.setState(0);
            findSession.destroy();
            synchronized (client.sessionLock) {
                client.sessions.remove(findSession);
            }
        }
        lostEndPoint.connected = false;
    }

    /**
     * Destroys every session and empties the list in one sessionLock block; states and endpoint
     * flags are left unchanged.
     */
    public final void disconnectAll() {
        synchronized (sessionLock) {
            for (ConnectionSession aConnectionSession : (ArrayList<ConnectionSession>) this.sessions) {
                if (aConnectionSession != null) {
                    aConnectionSession.destroy();
                }
            }
            // Clearing after the loop avoids changing the list while it is being iterated.
            this.sessions.clear();
        }
    }

    /**
     * Returns 0 for a null endpoint or an unknown device, otherwise the session's current state,
     * such as 2 while connecting.
     */
    public final synchronized int getConnectionState(EndPoint endPoint) {
        if (endPoint == null) {
            Logger2.warn("BluetoothRfcommClient", "getConnectionState: endPoint is null");
            return 0;
        }
        ConnectionSession findSession = findSession(endPoint.bleDevice);
        if (findSession == null) {
            Logger2.warn("BluetoothRfcommClient", "getConnectionState: session is null");
            return 0;
        }
        return findSession.state;
    }

    /**
     * Returns the session's infoLock monitor, which ConnectedThread notifies when getting streams
     * fails; with no endpoint or session it returns a boxed Integer 0, so callers must check the
     * type before waiting on it.
     */
    public final Object getConnectionInfo(EndPoint endPoint) {
        if (endPoint == null) {
            Logger2.warn("BluetoothRfcommClient", "getConnectionState: endPoint is null");
            return 0;
        }
        ConnectionSession findSession = findSession(endPoint.bleDevice);
        if (findSession != null) {
            return findSession.infoLock;
        }
        Logger2.warn("BluetoothRfcommClient", "getConnectionState: session is null");
        return 0;
    }

    /**
     * Same steps as disconnectAll: destroy each session, then clear the list under sessionLock.
     */
    public final void closeAll() {
        synchronized (sessionLock) {
            for (ConnectionSession aConnectionSession : (ArrayList<ConnectionSession>) this.sessions) {
                if (aConnectionSession != null) {
                    aConnectionSession.destroy();
                }
            }
            this.sessions.clear();
        }
    }

    /**
     * Sends a notify request and waits up to 5000 ms. Returns -1 when the endpoint, session or
     * manager is missing, the session is not in state 3, or an exception occurs; otherwise returns
     * the stored result unchanged.
     */
    public final int notifyAttribute(ConnectionInfo2 connectionInfo2, EndPoint endPoint) {
        int replyCode;
        if (endPoint == null) {
            Logger2.warn("BluetoothRfcommClient", "notifyAttribute: endPoint is null");
            return -1;
        }
        ConnectionSession findSession = findSession(endPoint.bleDevice);
        if (findSession == null || findSession.socketAttManager == null) {
            Logger2.warn("BluetoothRfcommClient", "notifyAttribute: session or socketManager is null");
            return -1;
        } else if (findSession.state != 3) {
            Logger2.warn("BluetoothRfcommClient", "notifyAttribute: client not connected");
            return -1;
        } else {
            SocketAttManager socketAtt = findSession.socketAttManager;
            socketAtt.getClass();
            Logger2.info("BluetoothRfcommClient: SocketAttManager", "notifyAttribute");
            // Version 8 peers get a fresh sequence id; legacy peers send 0.
            int nextSequenceId = socketAtt.btHelper.isVersionAtLeast8(endPoint) ? socketAtt.nextSequenceId() : 0;
            // The request carries the attribute UUID as a string and a copy of its payload.
            AbstractMessageLite build = AttributeProto.AttrOps.newBuilder().setNotifyReq(AttributeProto.AttrNotifyRequest.newBuilder().setUuid(connectionInfo2.uuid.toString()).setValue(ByteString.copyFrom(connectionInfo2.getPayload())).build()).setSequenceId(nextSequenceId).build();
            if (socketAtt.btHelper.isVersionAtLeast8(endPoint)) {
                // The lock is held while seeding, registering and posting, so the response side
                // cannot signal before the condition is in place; await then releases it.
                socketAtt.notifyLock2.lock();
                try {
                    // If nothing updates this entry within 5000 ms, the seeded 1 is returned.
                    socketAtt.notifyResults.put(nextSequenceId, 1);
                    //noinspection UnnecessaryLocalVariable
                    Condition condtion = socketAtt.notifyLock2.newCondition();
                    // Unlike read and write, notify registers through addCondition and passes the
                    // device address.
                    socketAtt.notifyWaiter.addCondition(nextSequenceId, condtion, endPoint.bleDevice.getAddress());
                    Message obtainMessage = socketAtt.sendHandler.obtainMessage();
                    // what 1 marks a request to send; arg1 carries the attribute's version and
                    // arg2 0 marks a notify.
                    obtainMessage.what = 1;
                    obtainMessage.arg1 = connectionInfo2.version;
                    obtainMessage.arg2 = 0;
                    Bundle data = obtainMessage.getData();
                    data.putByteArray(socketAtt.sendThreadName, build.toByteArray());
                    obtainMessage.obj = endPoint;
                    Logger2.debug("BluetoothRfcommClient: SocketAttManager", "notifyAttribute data start");
                    socketAtt.sendHandler.sendMessage(obtainMessage);
                    // A timeout or a signal both continue with the result lookup below; a missing
                    // entry gives -1.
                    condtion.await(5000, TimeUnit.MILLISECONDS);
                    Logger2.debug("BluetoothRfcommClient: SocketAttManager", "notifyAttribute data end");
                    Integer num = socketAtt.notifyResults.get(Integer.valueOf(nextSequenceId));
                    replyCode = num != null ? num.intValue() : -1;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    replyCode = -1;
                } catch (Exception e) {
                    Logger2.warn("BluetoothRfcommClient: SocketAttManager", "message is " + e.getMessage());
                    replyCode = -1;
                    // The finally block below still runs before this return, removing the
                    // condition and result and unlocking.
                    return replyCode;
                } finally {
                    // Removes the per-request condition and result so the maps do not grow with
                    // every call; the test is repeated here, the same one that chose this path.
                    if (socketAtt.btHelper.isVersionAtLeast8(endPoint)) {
                        socketAtt.notifyWaiter.removeCondition(nextSequenceId);
                        socketAtt.notifyResults.remove(Integer.valueOf(nextSequenceId));
                    }
                    socketAtt.notifyLock2.unlock();
                }
                return replyCode;
            }
            // Legacy path: this monitor serializes notifies on the session. wait releases it while
            // the send thread works, and the result is read before leaving it.
            synchronized (socketAtt.notifyMonitor) {
                // Reset to 1 so the previous call's result is not returned if no answer arrives in
                // time.
                socketAtt.notifyResult = 1;
                Message legacyMessage = socketAtt.sendHandler.obtainMessage();
                legacyMessage.what = 1;
                legacyMessage.arg1 = connectionInfo2.version;
                legacyMessage.arg2 = 0;
                Bundle legacyData = legacyMessage.getData();
                legacyData.putByteArray(socketAtt.sendThreadName, build.toByteArray());
                legacyMessage.obj = endPoint;
                Logger2.debug("BluetoothRfcommClient: SocketAttManager", "notifyAttribute data start");
                socketAtt.sendHandler.sendMessage(legacyMessage);
                try {
                    // wait releases notifyMonitor so the response side can take it and notify;
                    // after 5000 ms it returns even with no answer.
                    socketAtt.notifyMonitor.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger2.debug("BluetoothRfcommClient: SocketAttManager", "notifyAttribute data end");
                // Read while still holding the monitor, so the next notify cannot reset it first.
                return socketAtt.notifyResult;
            }
        }
    }

    /**
     * Requests an attribute's value by UUID. On success the payload lands in the caller's
     * ConnectionInfo2 and 0 is returned; every other outcome returns -1.
     */
    public final int readAttribute(ConnectionInfo2 connectionInfo2, EndPoint endPoint) {
        if (endPoint == null) {
            Logger2.warn("BluetoothRfcommClient", "readAttribute: endPoint is null");
            return -1;
        }
        ConnectionSession findSession = findSession(endPoint.bleDevice);
        if (findSession == null || findSession.socketAttManager == null) {
            Logger2.warn("BluetoothRfcommClient", "readAttribute: session or socketManager is null");
            return -1;
        } else if (findSession.state != 3) {
            Logger2.warn("BluetoothRfcommClient", "readAttribute: client not connected");
            return -1;
        } else {
            SocketAttManager socketAtt = findSession.socketAttManager;
            socketAtt.getClass();
            Logger2.info("BluetoothRfcommClient: SocketAttManager", "readAttribute");
            // Version 8 peers get a fresh sequence id; legacy peers send 0.
            int nextSequenceId = socketAtt.btHelper.isVersionAtLeast8(endPoint) ? socketAtt.nextSequenceId() : 0;
            // A read request carries only the UUID.
            AbstractMessageLite build = AttributeProto.AttrOps.newBuilder().setReadReq(AttributeProto.AttrReadRequest.newBuilder().setUuid(connectionInfo2.uuid.toString()).build()).setSequenceId(nextSequenceId).build();
            if (socketAtt.btHelper.isVersionAtLeast8(endPoint)) {
                socketAtt.readLock.lock();
                try {
                    socketAtt.readResults.put(nextSequenceId, 1);
                    // The condition is put straight into the waiter's map under its syncLock,
                    // keyed only by sequence id, with no device address.
                    Condition newCondition = socketAtt.readLock.newCondition();
                    ConditionManager readWaiter = socketAtt.readWaiter;
                    Integer key = nextSequenceId;
                    synchronized (readWaiter.syncLock) {
                        readWaiter.conditions.put(key, newCondition);
                    }
                    // The read response writes its payload straight into the caller's object,
                    // found by this sequence id.
                    socketAtt.pendingReads.put(nextSequenceId, connectionInfo2);
                    Message obtainMessage = socketAtt.sendHandler.obtainMessage();
                    obtainMessage.what = 1;
                    obtainMessage.arg1 = connectionInfo2.version;
                    // arg2 2 marks a read.
                    obtainMessage.arg2 = 2;
                    obtainMessage.obj = endPoint;
                    Bundle data = obtainMessage.getData();
                    data.putByteArray(socketAtt.sendThreadName, build.toByteArray());
                    Logger2.debug("BluetoothRfcommClient: SocketAttManager", "read index = " + nextSequenceId);
                    socketAtt.sendHandler.sendMessage(obtainMessage);
                    newCondition.await(5000, TimeUnit.MILLISECONDS);
                    Logger2.debug("BluetoothRfcommClient: SocketAttManager", "index = " + nextSequenceId);
                    // Only a stored 0 succeeds; any other value, including the seeded 1 left after
                    // a timeout, maps to -1.
                    return (socketAtt.readResults.get(Integer.valueOf(nextSequenceId)).intValue() != 0) ? -1 : 0;
                } catch (InterruptedException e) {
                    Logger2.warn("BluetoothRfcommClient: SocketAttManager", "message is " + e.getMessage());
                } catch (Exception e) {
                    Logger2.warn("BluetoothRfcommClient: SocketAttManager", "message is " + e.getMessage());
                } finally {
                    // Also removes the pending read, so a response arriving late finds no caller
                    // object to fill.
                    if (socketAtt.btHelper.isVersionAtLeast8(endPoint)) {
                        socketAtt.readWaiter.removeCondition(nextSequenceId);
                        socketAtt.readResults.remove(Integer.valueOf(nextSequenceId));
                        socketAtt.pendingReads.remove(Integer.valueOf(nextSequenceId));
                    }
                    socketAtt.readLock.unlock();
                }
                // Reached only after an exception has been caught and logged.
                return -1;
            }
            synchronized (socketAtt.readMonitor) {
                // Reset so a stale 0 from an earlier read cannot report success.
                socketAtt.readResult = 1;
                // The response side has only this shared field to find the caller's object, so one
                // legacy read at a time per session is kept by readMonitor.
                socketAtt.currentAttribute = connectionInfo2;
                Message legacyMessage = socketAtt.sendHandler.obtainMessage();
                legacyMessage.what = 1;
                legacyMessage.arg1 = connectionInfo2.version;
                legacyMessage.arg2 = 2;
                legacyMessage.obj = endPoint;
                Bundle legacyData = legacyMessage.getData();
                legacyData.putByteArray(socketAtt.sendThreadName, build.toByteArray());
                socketAtt.sendHandler.sendMessage(legacyMessage);
                try {
                    socketAtt.readMonitor.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Copied out while the monitor is still held, before another read can change it.
                int readRes = socketAtt.readResult;
                if (readRes == 0) {
                    // Copies the payload from whatever currentAttribute refers to at this point
                    // into the caller's object.
                    connectionInfo2.setPayload(socketAtt.currentAttribute.getPayload());
                }
                return readRes == 0 ? 0 : -1;
            }
        }
    }

    /**
     * Registers locally only: it appends the attribute to the session's notification list and
     * returns 0, sending nothing to the peer. Adding the same attribute twice leaves two entries.
     */
    public final int setAttributeNotification(ConnectionInfo2 connectionInfo2, EndPoint endPoint) {
        if (endPoint == null) {
            Logger2.warn("BluetoothRfcommClient", "setAttributeNotification: endPoint is null");
            return -1;
        }
        ConnectionSession findSession = findSession(endPoint.bleDevice);
        if (findSession == null || findSession.socketAttManager == null) {
            Logger2.warn("BluetoothRfcommClient", "setAttributeNotification: session or socketManager is null");
            return -1;
        } else if (findSession.state != 3) {
            Logger2.warn("BluetoothRfcommClient", "setAttributeNotification: client not connected");
            return -1;
        } else {
            SocketAttManager socketAtt = findSession.socketAttManager;
            socketAtt.getClass();
            Logger2.info("BluetoothRfcommClient: SocketAttManager", "setAttributeNotification: ");
            socketAtt.notifications.add(connectionInfo2);
            return 0;
        }
    }

    /**
     * Cancels the connect socket, drops the connect thread and marks the session idle, but leaves
     * the session in the list with its handler threads running.
     */
    public final synchronized void stop(EndPoint endPoint) {
        Logger2.info("BluetoothRfcommClient", "stop");
        if (endPoint == null) {
            Logger2.warn("BluetoothRfcommClient", "stop: endPoint is null");
            return;
        }
        ConnectionSession findSession = findSession(endPoint.bleDevice);
        if (findSession == null) {
            Logger2.warn("BluetoothRfcommClient", "stop: Connect Session is null");
            return;
        }
        // Closing the socket here runs before the state change below.
        ConnectThread connectThread = findSession.connectThread;
        if (connectThread != null) {
            connectThread.cancel();
        }
        // After this, destroy has no connect thread to cancel.
        findSession.connectThread = null;
        // With state 0, connect refuses this device and attribute calls return -1 until the
        // session is removed.
        findSession.setState(0);
        // getEndPoint takes sessionLock; stop already holds the client monitor, so locks are taken
        // in client-then-sessionLock order.
        findSession.getEndPoint().connected = false;
    }

    /**
     * Removes one registration whose UUID equals the given one and returns 0, or -1 if none
     * matches; when duplicates exist, each call removes only the first.
     */
    public final int unsetAttributeNotification(ConnectionInfo2 connectionInfo2, EndPoint endPoint) {
        ConnectionInfo2 connectionInfo = null;
        if (endPoint == null) {
            Logger2.warn("BluetoothRfcommClient", "unsetAttributeNotification: endPoint is null");
            return -1;
        }
        ConnectionSession findSession = findSession(endPoint.bleDevice);
        if (findSession == null || findSession.socketAttManager == null) {
            Logger2.warn("BluetoothRfcommClient", "unsetAttributeNotification: session or socketManager is null");
            return -1;
        } else if (findSession.state != 3) {
            Logger2.warn("BluetoothRfcommClient", "unsetAttributeNotification: client not connected");
            return -1;
        } else {
            SocketAttManager socketAtt = findSession.socketAttManager;
            socketAtt.getClass();
            Logger2.info("BluetoothRfcommClient: SocketAttManager", "unsetAttributeNotification: ");
            // Linear scan that stops at the first UUID match.
            Iterator it = socketAtt.notifications.iterator();
            while (true) {
                if (it.hasNext()) {
                    ConnectionInfo2 registered = (ConnectionInfo2) it.next();
                    if (connectionInfo2.uuid.equals(registered.uuid)) {
                        connectionInfo = registered;
                        break;
                    }
                } else {
                    break;
                }
            }
            // Nothing with that UUID was registered.
            if (connectionInfo == null) {
                return -1;
            }
            // Removes by object, so only the entry found in the scan is dropped.
            socketAtt.notifications.remove(connectionInfo);
            return 0;
        }
    }

    /**
     * Writes a payload to an attribute and waits up to 5000 ms for the result. Returns -1 for
     * missing or unconnected sessions and on exceptions, -1813 for oversized payloads, and
     * otherwise the stored result unchanged.
     */
    public final int writeAttribute(ConnectionInfo2 connectionInfo2, EndPoint endPoint) {
        if (endPoint == null) {
            Logger2.warn("BluetoothRfcommClient", "writeAttribute: endPoint is null");
            return -1;
        }
        ConnectionSession findSession = findSession(endPoint.bleDevice);
        if (findSession == null || findSession.socketAttManager == null) {
            Logger2.warn("BluetoothRfcommClient", "writeAttribute: session or socketManager is null");
            return -1;
        } else if (findSession.state != 3) {
            Logger2.warn("BluetoothRfcommClient", "writeAttribute: client not connected");
            return -1;
        } else {
            SocketAttManager socketAtt = findSession.socketAttManager;
            socketAtt.getClass();
            Logger2.info("BluetoothRfcommClient: SocketAttManager", "writeAttribute");
            // Checked before any sequence id is drawn: a payload of 36864 bytes is sent, 36865
            // bytes returns -1813.
            if (connectionInfo2.getPayload().length > 36864) {
                Logger2.warn("BluetoothRfcommClient: SocketAttManager", "attr length is too long");
                return -1813;
            }
            // Version 8 peers get a fresh sequence id; legacy peers send 0.
            int nextSequenceId = socketAtt.btHelper.isVersionAtLeast8(endPoint) ? socketAtt.nextSequenceId() : 0;
            // The request carries the UUID string and a copy of the payload bytes.
            AbstractMessageLite build = AttributeProto.AttrOps.newBuilder().setWriteReq(AttributeProto.AttrWriteRequest.newBuilder().setUuid(connectionInfo2.uuid.toString()).setValue(ByteString.copyFrom(connectionInfo2.getPayload())).build()).setSequenceId(nextSequenceId).build();
            // Per-request path for version 8 peers; writes to different attributes each wait on
            // their own condition.
            if (socketAtt.btHelper.isVersionAtLeast8(endPoint)) {
                ReentrantLock reentrantLock = socketAtt.writeLock;
                reentrantLock.lock();
                try {
                    // Seeded to 1; after a timeout with no update the caller gets 1.
                    socketAtt.writeResults.put(nextSequenceId, 1);
                    // The condition comes from writeLock, which is held here, so await below can
                    // release it and wait.
                    Condition newCondition = socketAtt.writeLock.newCondition();
                    ConditionManager writeWaiter = socketAtt.writeWaiter;
                    Integer key = nextSequenceId;
                    // Placed under the waiter's syncLock, the lock that also guards the waiter's
                    // other changes to its map.
                    synchronized (writeWaiter.syncLock) {
                        writeWaiter.conditions.put(key, newCondition);
                    }
                    Message obtainMessage = socketAtt.sendHandler.obtainMessage();
                    obtainMessage.what = 1;
                    obtainMessage.arg1 = connectionInfo2.version;
                    // arg2 1 marks a write.
                    obtainMessage.arg2 = 1;
                    obtainMessage.obj = endPoint;
                    Bundle data = obtainMessage.getData();
                    data.putByteArray(socketAtt.sendThreadName, build.toByteArray());
                    Logger2.debug("BluetoothRfcommClient: SocketAttManager", "write index = " + nextSequenceId);
                    socketAtt.sendHandler.sendMessage(obtainMessage);
                    // Returns after a signal or after 5000 ms; the lock is taken again before the
                    // lookup.
                    newCondition.await(5000, TimeUnit.MILLISECONDS);
                    Logger2.debug("BluetoothRfcommClient: SocketAttManager", "writeAttribute mWriteRes: %d", socketAtt.writeResults.get(nextSequenceId));
                    // The finally block runs after this value is read, so the entry is removed
                    // only once the result is in hand.
                    Integer num = socketAtt.writeResults.get(nextSequenceId);
                    return num != null ? num.intValue() : -1;
                } catch (InterruptedException e) {
                    Logger2.warn("BluetoothRfcommClient: SocketAttManager", "message is " + e.getMessage());
                } catch (Exception e) {
                    Logger2.warn("BluetoothRfcommClient: SocketAttManager", "message is " + e.getMessage());
                } finally {
                    // Removes the condition and result for this sequence id whether the call
                    // returned, timed out or threw.
                    if (socketAtt.btHelper.isVersionAtLeast8(endPoint)) {
                        socketAtt.writeWaiter.removeCondition(nextSequenceId);
                        socketAtt.writeResults.remove(Integer.valueOf(nextSequenceId));
                    }
                    socketAtt.writeLock.unlock();
                }
                // Reached only after an exception has been caught and logged.
                return -1;
            }
            // Legacy path: one write at a time per session, with the shared writeResult read before
            // leaving the monitor.
            synchronized (socketAtt.writeMonitor) {
                // Reset to 1 so a timed-out write does not return the previous write's result.
                socketAtt.writeResult = 1;
                Message legacyMessage = socketAtt.sendHandler.obtainMessage();
                legacyMessage.what = 1;
                legacyMessage.arg1 = connectionInfo2.version;
                legacyMessage.arg2 = 1;
                legacyMessage.obj = endPoint;
                Bundle legacyData = legacyMessage.getData();
                legacyData.putByteArray(socketAtt.sendThreadName, build.toByteArray());
                socketAtt.sendHandler.sendMessage(legacyMessage);
                try {
                    Logger2.debug("BluetoothRfcommClient: SocketAttManager", "writeAttribute is ongoing");
                    // wait releases writeMonitor while the send thread works; an interrupt is
                    // printed and the current result returned anyway.
                    socketAtt.writeMonitor.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger2.debug("BluetoothRfcommClient: SocketAttManager", "writeAttribute mWriteRes: %d", socketAtt.writeResult);
                // Read before leaving the monitor, so a following write cannot reset it first.
                return socketAtt.writeResult;
            }
        }
    }
}
