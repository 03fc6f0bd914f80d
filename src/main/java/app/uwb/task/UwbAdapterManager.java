/*
 * Runs UWB ranging sessions with peer devices and drives the BLE wake-up advertising, device-info
 * discovery and GATT connections around them. getInstance gives one manager per process; it wraps
 * the shared NxpUwbAdapter and the UwbMeasureManager list, which holds one measurement per peer.
 * Public calls check controllerState and hand slow work to single-thread executors. Adapter events
 * come back through UwbCallbackImpl and go to every registered RangingCallback under callbackLock.
 * EventHandler, on a looper thread, starts a responder session for a wake-up (message 0) and
 * refreshes each measurement's 2-second timeout (message 1). initComponents must have run before
 * scan, connect, send or wake-up calls do any work.
 */
package app.uwb.task;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.xiaomi.idm.uwb.constant.UwbResultCode;
import com.xiaomi.mi_connect_service.CloseRangeThread;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvertisingCallback;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvertiser;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleClientConnection;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbDeviceInfoAdvData;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbWakeUpAdvData;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.WakeUpDiscoveryCallback;

import uwb2.UwbFrame;
import identity.MiIdentityManager;
import app.ble3.Logger2;
import uwb.measure.UwbMeasure;
import uwb.measure.UwbMeasureManager;
import app.frame.NxpUwbAdapter;
import app.frame.UwbDataCallback;
import app.frame.NxpUwbAdapter2;
import uwb3.HexUtil;
import uwb3.UwbManager;
import app.uwb2.UwbAdvListener;
import app.uwb2.UwbBleAdvertising;
import app.uwb2.UwbBleConnection;
import app.uwb2.UwbBleDiscovery;
import uwb.adapter.NxpUwbAdapterProvider;
import app.uwb.usb.UwbUtils;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class UwbAdapterManager {
    /**
     * Monitor paired with sendPending: onDataSent wakes all threads waiting on it, but only while
     * sendPending is true, then clears the flag.
     */
    public static final Object sendLock;
    /**
     * wakeUpDevice waits on this monitor for the mode's initial delay; a notify on it ends that
     * wait early.
     */
    public static final Object wakeUpLock;
    public static boolean sendPending;
    /**
     * Set by every wakeUpDevice call, even one that returns early, so a broadcast wake-up (address
     * 0) also overwrites it.
     */
    public static short lastWakeUpAddress;
    /**
     * RangingCallback listeners; every read and write in this class is done while holding
     * callbackLock, and registerCallback keeps out duplicates.
     */
    public final ArrayList callbacks = new ArrayList<>();
    public final Object callbackLock = new Object();
    public final ExecutorService connectExecutor;
    public final Object connectLock = new Object();
    /**
     * Set to true under connectLock when connect or findDevice starts a connection.
     */
    public boolean connecting = false;
    public final Context context;
    /**
     * Created in the constructor whether or not Bluetooth is on, so onRangingDone can always post
     * message 1 to it.
     */
    public EventHandler handler;
    /**
     * The process-wide NxpUwbAdapter, taken from or stored into NxpUwbAdapter.instance by the
     * constructor.
     */
    public final NxpUwbAdapter uwbController;
    /**
     * Random value from 1 to 32766, also written to NxpUwbAdapter2.srcAddr and sent little-endian
     * in wake-up and device-info adverts.
     */
    public final short localAddress;
    public final UwbMeasureManager measurements;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built manager.
     */
    public static volatile UwbAdapterManager instance;
    public final UwbCallbackImpl uwbCallback;
    public final UwbAdvListenerImpl advCallback;
    /**
     * EventHandler waits on this monitor while it advertises device info; a notify on it cuts the
     * advertising window short.
     */
    public final Object lock = new Object();
    public final Object timerLock = new Object();

    public boolean started = false;

    // Package names of clients with an active scan
    public static final ArrayList scanResults;
    public static final String allPackageLabel;

    public final Object scanLock = new Object();
    /**
     * One worker thread that runs payload sends, scan start and stop, connect and disconnect tasks
     * in the order they are submitted.
     */
    public final ExecutorService scanExecutor;
    // 1 once the BLE components are initialized, 0 otherwise
    public int controllerState = 0;
    /**
     * Rebuilt by each initComponents call, so any reference to the old objects is stale after
     * Bluetooth comes back on.
     */
    public UwbBleAdvertising uwbAdvertising;
    public UwbBleDiscovery uwbScanner;

    public UwbBleConnection uwbBleConnection;
    /**
     * Set to 0 in the constructor; onRangingDone takes the responder path (messages to
     * EventHandler) while it is 0.
     */
    public int role;
    /**
     * Set to 1 while message 0 advertises device info and waits, and set back to 0 once the
     * advertising set is stopped.
     */
    public int deviceInfoAdvState = 0;
    public static int wakeUpState;
    /**
     * When true, onRangingDone sends no results for a non-zero role; findDevice, connect and
     * stopScan clear it.
     */
    public boolean skipReport;
    public boolean firstListPending;
    /**
     * Set when a connection starts; the next reported ranging round logs the session-complete
     * marker once and clears it.
     */
    public boolean sessionPending;
    /**
     * Runs the SyncRangingTask from startWakeupAdv on its own thread, so those tasks do not queue
     * behind scanExecutor work.
     */
    public final ExecutorService wakeupExecutor;
    /**
     * Volatile flag: EventHandler sets it after it starts ranging as responder, and stopUwb clears
     * it.
     */
    public volatile boolean mIsServerRanging = false;

    /**
     * Returns true once the send is queued on scanExecutor, not once it completes. It needs
     * controllerState 1, a non-null payload, a measurement for the address and connectRequested
     * set by connect or findDevice; otherwise it returns false.
     */
    public final boolean sendPayload(short address, byte[] payload) {
        Logger2.debug("UwbController", "API sendPayload address " + address);
        if (controllerState != 1) {
            return false;
        }
        if (payload == null) {
            Logger2.error("UwbController", " sendPayload payload is null");
            return false;
        }
        UwbMeasure measure = this.measurements.findMeasure(address);
        if (measure == null) {
            Logger2.error("UwbController", " sendPayload address failed, not find measurement");
            return false;
        }
        if (!measure.connectRequested) {
            Logger2.error("UwbController", " sendPayload address failed, not connected");
            return false;
        }
        Logger2.debug("UwbController", "payload: " + HexUtil.bytesToHex(payload));

        // Works on a copy of the payload, so later changes to the caller's array do not reach the
        // queued task.
        int payloadLength = payload.length;
        byte[] resultDataBytes = new byte[payloadLength];
        System.arraycopy(payload, 0, resultDataBytes, 0, payloadLength);

        this.scanExecutor.execute(new PayloadSender(this, measure, resultDataBytes, address));
        return true;
    }

    /**
     * Hands a data session over to another path. If BLE is not ready yet, a copy of the payload is
     * parked on the measurement. If BLE is ready, the payload is queued through sendPayload, the
     * adapter switches session right away and dataSession is cleared. The result is only whether
     * queuing worked.
     */
    public final boolean switchPath(short address, byte[] payload) {
        Logger2.debug("UwbController", "API switchPath " + HexUtil.shortToHex(address));
        if (controllerState != 1) {
            return false;
        }
        if (payload == null) {
            Logger2.error("UwbController", " switchPath payload is null");
            return false;
        }
        UwbMeasure measure = this.measurements.findMeasure(address);
        if (measure == null) {
            Logger2.error("UwbController", " switchPath address failed, not find measurement");
            return false;
        }
        // A measurement that is not in a data session has nothing to switch, so this branch logs
        // and returns true.
        if (!measure.dataSession) {
            Logger2.error("UwbController", " switchPath address failed, not uwb data session");
            return true;
        }
        int payloadLength;
        // The switch is deferred: a copy of the payload is kept on the measurement together with
        // switchPending. The call reports success before anything is sent.
        if (!measure.bleConnected) {
            Logger2.debug("UwbController", " switchPath address failed, ble HandShake not ready");
            measure.switchPending = true;
            payloadLength = payload.length;
            byte[] resultDataBytes = new byte[payloadLength];
            measure.payload = resultDataBytes;
            System.arraycopy(payload, 0, resultDataBytes, 0, payloadLength);
            return true;
        }
        // sendPayload only queues the send, so switchDataSession below can run before the queued
        // payload goes out.
        boolean sent = sendPayload(address, payload);
        this.uwbController.switchDataSession();
        measure.dataSession = false;
        return sent;
    }

    /**
     * Reads bytes[0] as the low byte and bytes[1] as the high byte, little-endian. For example,
     * {0x34, 0x12} gives 0x1234; a byte of -1 counts as 255. Null or empty input gives 0.
     */
    public static short bytesToShort(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return 0;
        }
        // A negative byte is made unsigned by adding 256, e.g. -56 becomes 200.
        short lowByte = (short)(bytes[0] >= 0 ? bytes[0] : 256 + bytes[0]);
        short highByte = (short)(bytes[1] << 8 & '\uff00');
        return (short)(lowByte | highByte);
    }

    /**
     * Builds an unsigned 32-bit little-endian value from bytes 0 to 3. For example, {0x01, 0, 0,
     * 0x80} gives 0x80000001 = 2147483649, which stays positive because each byte is masked and
     * widened to long before it is shifted.
     */
    public static long bytesToLong(byte[] bytes) {
        long l = (long)(bytes[0] & 255);
        l |= (long)(bytes[1] & 255) << 8;
        l |= (long)(bytes[2] & 255) << 16;
        l |= (long)(bytes[3] & 255) << 24;
        Logger2.debug("UwbController", " convertToLong value " + l);
        return l;
    }

    /**
     * The hex address string is cut down to a short, e.g. "8001" becomes -32767. A non-hex string
     * throws NumberFormatException before anything is queued. The wake-up itself runs on
     * wakeupExecutor.
     */
    public final void startWakeupAdv(int projectId, int timeout, String address) {
        short peerAddress = (short)Integer.valueOf(address, 16).intValue();
        Logger2.debug("UwbController", "API startWakeupAdv projectId " + projectId + " timeout " + timeout + "address " + address);
        this.wakeupExecutor.execute(new SyncRangingTask(this, projectId, peerAddress, timeout));
    }

    /**
     * True while any package is listed in scanResults; the check is done under scanLock.
     */
    public final boolean isScanning() {
        Logger2.debug("UwbController", "API isScanning ");
        synchronized (scanLock) {
            if (!scanResults.isEmpty()) {
                Logger2.debug("UwbController", "API isScanning return true");
                return true;
            }
            Logger2.debug("UwbController", "API isScanning return false");
        }
        return false;
    }

    /**
     * Role 0 needs no scan: it posts result 4000 at once and returns true. Any other role needs
     * controllerState 1, or it posts 4001 and returns false. The actual start runs as a
     * ScanStartTask on scanExecutor.
     */
    public final boolean startScan(int role, int sessionId, String packageName, int projectId, int timeout, String address, Handler resultHandler) {
        Logger2.debug("UwbController", "API startScan role " + role + " projectId " + projectId + " address " + address);
        Logger2.debug("UwbController", "UWBPERFORMANCE-2-idm-wake-up " + role + " projectId " + projectId + " address " + address);
        if (role == 0) {
            if (resultHandler != null) {
                resultHandler.sendEmptyMessage(4000);
            }
            return true;
        } else if (controllerState != 1) {
            Logger2.debug("UwbController", "API startScan UWBCONTROLLER_AVAILABLE");
            if (resultHandler != null) {
                resultHandler.sendEmptyMessage(4001);
            }
            return false;
        } else if (this.scanExecutor == null) {
            Logger2.error("UwbController", " startScan role ,mExecutorService is null");
            if (resultHandler != null) {
                resultHandler.sendEmptyMessage(4001);
            }
            return false;
        } else {
            // Hex parsing happens on the caller's thread, so a bad address throws here and nothing
            // is queued.
            short peerAddr = (short)Integer.valueOf(address, 16).intValue();
            this.scanExecutor.execute(new ScanStartTask(this, role, packageName, resultHandler, projectId, peerAddr, timeout, sessionId, address));
            return true;
        }
    }

    /**
     * Blocks the calling thread for up to 1500 ms. It marks the connection as requested and sends
     * an unencrypted plaintext frame with command 6, address byte 3 and an empty command payload.
     * Then it scans for device-info adverts until measure.lock is notified or the time runs out.
     * An already connected measurement returns at once.
     */
    public final void findDevice(UwbMeasure measure) {
        short peerAddress = measure.result.shortAddress;
        if (measure.connected) {
            return;
        }
        Logger2.debug("UwbController", " connect address begin" + peerAddress);
        synchronized (this.connectLock) {
            this.connecting = true;
        }
        this.skipReport = false;
        this.sessionPending = true;
        measure.connectRequested = true;
        measure.findingDevice = true;
        byte[] frameData = {3};
        byte[] payload = new byte[0];
        // The header must be exactly three bytes; otherwise the exception is thrown after the
        // flags above are set but before any frame goes out.
        byte[] idmHeaderBytes = UwbUtils.getIdmHeader((byte) 1, (byte) 0);
        if (idmHeaderBytes == null || idmHeaderBytes.length != 3) {
            throw new IllegalArgumentException("idmHeaderBytes length illegal argument");
        } else {
            Logger2.debug("UwbController", " sendData to enable device beacon");
            UwbFrame uwbFrame = new UwbFrame();
            uwbFrame.needEncrypt = false;
            uwbFrame.idmHeader = idmHeaderBytes;
            uwbFrame.command = 6;
            uwbFrame.commands = payload;
            uwbFrame.address = frameData;
            this.uwbController.sendData(uwbFrame.toPlainTextProtocol());
        }

        //扫描device beacon
        this.uwbScanner.startDeviceInfoDiscovery();
        // The waiting thread holds the measurement's monitor, as Object.wait requires; a notify
        // from the discovery side ends the wait early.
        synchronized (measure.lock) {
            try {
                measure.lock.wait(1500L);
                Logger2.debug("UwbController", " getSyncRanging wait done");
            } catch (Exception ignored) {
            }
        }
        this.uwbScanner.stopDeviceInfoDiscovery();

        // findingDevice is still true only if nothing cleared it during the wait, so this counts
        // as failure; clearing it here keeps the next attempt from starting with a stale flag.
        if (measure.findingDevice) {
            measure.findingDevice = false;
            Logger2.error("UwbController", "connect find device failed!");
        }
    }

    /**
     * Parses the hex address and needs an existing measurement. For a peer that is not connected,
     * it sets the connect flags and queues a StartRangingTask. For a peer that is already
     * connected, it reports CONNECTED to each callback on the caller's thread. A parse error or a
     * missing measurement returns false.
     */
    public final boolean connect(String peerAddr) {
        Logger2.debug("UwbController", "API connect address " + peerAddr);
        Logger2.debug("UwbController", "UWBPERFORMANCE-9-idm-1-to-1-session-start " + peerAddr);
        if (controllerState != 1) {
            return false;
        }
        UwbMeasure measure;
        try {
            int intAddress = Integer.valueOf(peerAddr, 16);
            short peerAddress = (short) intAddress;
            Logger2.debug("UwbController", " connect short addr " + peerAddress);
            measure = this.measurements.findMeasure(peerAddress);
            if (measure == null) {
                return false;
            }
            if (!measure.connected) {
                Logger2.debug("UwbController", " connect address begin" + peerAddr);
                synchronized (this.connectLock) {
                    this.connecting = true;
                }
                this.skipReport = false;
                this.sessionPending = true;
                measure.connectRequested = true;
                measure.findingDevice = true;
                // Marked synced before the task runs, so StartRangingTask sees the request as a
                // sync-ranging connect.
                measure.synced = true;
                this.scanExecutor.execute(new StartRangingTask(this, peerAddr, peerAddress, intAddress, measure));
                return true;
            }
        } catch (Exception e) {
            Logger2.error("UwbController", " connect Exception" + e);
            return false;
        }
        // Only reached when the measurement is already connected; the non-connected path returned
        // from inside the try.
        try {
            int code = UwbResultCode.CONNECTED.getCode();
            synchronized (this.callbackLock) {
                if (this.callbacks.size() != 0) {
                    Iterator iterator = this.callbacks.iterator();

                    while (iterator.hasNext()) {
                        RangingCallback callback = (RangingCallback) iterator.next();
                        callback.onRangingStatus(measure.result.shortAddress, code);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Returns true whenever controllerState is 1. An address that cannot be parsed is swallowed
     * and nothing is queued; otherwise disconnectDevice runs on scanExecutor.
     */
    public final boolean disconnect(String peerAddressStr) {
        Logger2.debug("UwbController", "API disconnect address " + peerAddressStr);
        if (controllerState != 1) {
            return false;
        } else {
            try {
                short peerAddress = (short)(Integer.valueOf(peerAddressStr, 16).intValue());
                this.scanExecutor.execute(() -> {
                    this.disconnectDevice(peerAddress);
                });
            } catch (Exception ignored) {
            }

            return true;
        }
    }

    /**
     * Tears a peer down in a fixed order: data session first, then the GATT client link if the
     * measurement has a device and is connected, then ranging and the UWB radio, then DISCONNECTED
     * to the callbacks. A missing measurement only logs; no callback is told.
     */
    public final void disconnectDevice(short peerAddress) {
        Logger2.debug("UwbController", " disconnect address " + peerAddress);
        UwbMeasure measurement = this.measurements.findMeasure(peerAddress);
        if (measurement == null) {
            Logger2.error("UwbController", " disconnect measure is null ");
        } else {
            this.uwbController.stopDataSession();
            measurement.connectRequested = false;
            if (measurement.measureMentDevice != null && measurement.connected) {
                UwbBleClientConnection client = this.uwbBleConnection.gattClient;
                // Holds the client's monitor so no other code that synchronizes on the client
                // touches the gatt, queue or service fields while the link comes down.
                synchronized (client) {
                    Logger2.debug("UwbBleClientConnection", "disconnectService");
                    if (client.gatt == null) {
                        Logger2.error("UwbBleClientConnection", "Gatt is null");
                    } else {
                        client.sendDataQueue.clear();
                        client.service = null;
                        // gattLock must be held before awaiting disconnectedCondition, because a
                        // Condition may only be awaited by the thread that owns its lock.
                        client.gattLock.lock();
                        try {
                            Logger2.debug("UwbBleClientConnection", "mGatt disconnect ");
                            UwbBleClientConnection.refreshGattDb(client.gatt);
                            client.gatt.disconnect();
                            if (client.connectionState != 0) {
                                // Waits up to 2000 ms for the disconnect callback to bring
                                // connectionState to 0; if it is still not 0 afterwards, that is
                                // logged as a failure.
                                client.disconnectedCondition.await(2000L, TimeUnit.MILLISECONDS);
                            }
                            if (client.connectionState != 0) {
                                Logger2.error("UwbBleClientConnection", "Disconnect fail");
                            }
                        } catch (InterruptedException ignored) {
                        } finally {
                            // The finally block runs even after an interrupt, so the client is
                            // always left closed and reset, with 23 as the default BLE ATT MTU.
                            client.gattLock.unlock();
                            client.gatt.close();
                            client.gatt = null;
                            client.service = null;
                            client.connectionState = 0;
                            client.mtu = 23;
                            client.serviceDiscovered = false;
                        }
                    }
                }
            }

            this.uwbController.stopRanging();
            Logger2.debug("UwbController", "disconnect stopUwb ");
            this.uwbController.disableUwb();

            try {
                int code = UwbResultCode.DISCONNECTED.getCode();
                synchronized (this.callbackLock) {
                    if (this.callbacks.size() != 0) {
                        Iterator iterator = this.callbacks.iterator();

                        while (iterator.hasNext()) {
                            RangingCallback callback = (RangingCallback) iterator.next();
                            callback.onRangingStatus(measurement.result.shortAddress, code);
                        }
                    }
                }
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Builds fresh advertising, discovery and connection objects and wires advCallback into all of
     * them. It is called from the constructor and again on every Bluetooth STATE_ON.
     * controllerState becomes 1 only on the last line, so API calls stay refused until the wiring
     * is done. A missing advertiser is only logged.
     */
    public final void initComponents() {
        Context context = this.context;
        this.uwbAdvertising = new UwbBleAdvertising(context);
        this.uwbScanner = new UwbBleDiscovery(context);
        this.uwbBleConnection = new UwbBleConnection(context);
        UwbBleAdvertising advertising = this.uwbAdvertising;
        UwbAdvListenerImpl listener = this.advCallback;
        advertising.callback = listener;
        UwbBleAdvertiser callbackAdvertiser = advertising.advertiser;
        if (callbackAdvertiser == null) {
            Logger2.error("UwbAdvertising", "UWB Advertising set callback fail");
        } else {
            callbackAdvertiser.listener = advertising.new AdvertisingListener();
        }
        UwbBleDiscovery scanner = this.uwbScanner;
        // One WakeUpDiscoveryCallback is shared by the scanner and bluetoothHelper, so both report
        // to the same listener.
        WakeUpDiscoveryCallback discoveryCallback = scanner.callbackHolder;
        discoveryCallback.listener = listener;
        scanner.scanner.discoveryCallback = discoveryCallback;
        scanner.bluetoothHelper.data = discoveryCallback;
        UwbBleConnection connection = this.uwbBleConnection;
        connection.callback = listener;
        // The GATT server and the GATT client each get their own ConnectionStateCallback instance.
        UwbBleConnection.ConnectionStateCallback stateCallback = connection.new ConnectionStateCallback();
        connection.gattServer.serverCallbackListener = stateCallback;
        UwbBleConnection.UwbBleCallback bleCallback = connection.new UwbBleCallback();
        UwbBleClientConnection client = connection.gattClient;
        client.callback = bleCallback;
        client.connectionListener = connection.new ConnectionStateCallback();
        UwbBleAdvertiser initAdvertiser = this.uwbAdvertising.advertiser;
        if (initAdvertiser == null) {
            Logger2.error("UwbAdvertising", "UWB Advertising init fail");
        } else {
            initAdvertiser.advertisingSetCallback = new UwbBleAdvertisingCallback(initAdvertiser);
        }
        com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleDiscovery bleScanner = this.uwbScanner.scanner;
        // Low-latency, extended (non-legacy) scanning with a report delay of 0, so each result is
        // delivered as soon as it is seen.
        bleScanner.scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setLegacy(false).setReportDelay(0L).build();
        this.uwbBleConnection.gattClient.partialData.clear();
        this.controllerState = 1;
    }

    /**
     * Role 0 stops UWB on the caller's thread and posts 4000. Any other role needs a package name
     * and at least one active scan; the stop then runs as a ScanStopTask on scanExecutor, and
     * otherwise the call returns false.
     */
    public final boolean stopScan(int role, String packageName, Handler resultHandler) {
        Logger2.debug("UwbController", "API stopScan role " + role);
        if (role == 0) {
            this.stopUwb();
            if (resultHandler != null) {
                resultHandler.sendEmptyMessage(4000);
            }
            return true;
        } else if (packageName != null && !scanResults.isEmpty()) {
            this.skipReport = false;
            ScanStopTask task = new ScanStopTask(this, packageName, resultHandler, 0);
            this.scanExecutor.execute(task);
            return true;
        } else {
            Logger2.error("UwbController", "API stopScan, not scanning ");
            return false;
        }
    }

    /**
     * Stops the data session, then ranging, clears the server-ranging flag, turns off the UWB
     * radio and drops every measurement, in that order.
     */
    public final void stopUwb() {
        Logger2.debug("UwbController", "API stopScan stopUwb ");
        this.uwbController.stopDataSession();
        this.uwbController.stopRanging();
        mIsServerRanging = false;
        Logger2.debug("UwbController", "mIsServerRanging set to false");
        this.uwbController.disableUwb();
        this.measurements.clearMeasures();
    }

    /**
     * Ignores null and duplicates. If the shared adapter has no listener yet, it also installs
     * uwbCallback there, just as the constructor does.
     */
    public final void registerCallback(RangingCallback rangingCallback) {
        Logger2.debug("UwbController", "API registerCallback ");
        if (rangingCallback != null) {
            try {
                synchronized (this.callbackLock) {
                    if (!this.callbacks.contains(rangingCallback)) {
                        this.callbacks.add(rangingCallback);
                        NxpUwbAdapter adapter = this.uwbController;
                        UwbCallbackImpl callback = this.uwbCallback;
                        if (adapter.listener == null) {
                            adapter.listener = callback;
                            NxpUwbAdapter.sessionConfig.callback = adapter.callback;
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Gets or creates the shared NxpUwbAdapter with double-checked locking on its class, using the
     * application context. It sets up the executors and callbacks, picks a local address and
     * registers for Bluetooth state changes. Components are built only if Bluetooth is already on.
     */
    public UwbAdapterManager(Context context) {
        Logger2.debug("MiUwbAdapterManager", " getUwbController");

        NxpUwbAdapter adapter = NxpUwbAdapter.instance;
        if (adapter == null) {
            synchronized (NxpUwbAdapter.class) {
                adapter = NxpUwbAdapter.instance;
                if (adapter == null) {
                    adapter = new NxpUwbAdapter(context.getApplicationContext());
                    NxpUwbAdapter.instance = adapter;
                }
            }
        }
        this.uwbController = adapter;
        this.measurements = UwbMeasureManager.getInstance(context);
        this.context = context;
        this.role = 0;
        this.scanExecutor = Executors.newSingleThreadExecutor();
        this.connectExecutor = Executors.newSingleThreadExecutor();
        this.wakeupExecutor = Executors.newSingleThreadExecutor();
        this.uwbCallback = new UwbCallbackImpl();
        this.advCallback = new UwbAdvListenerImpl();

        // Random non-zero local UWB short address
        this.localAddress = (short)(new SecureRandom().nextInt(32766) + 1);
        NxpUwbAdapter2.srcAddr = this.localAddress;
        Logger2.debug("UwbController", " setSrcAddress " + localAddress);
        // An existing listener on the shared adapter is kept, not replaced.
        if (this.uwbController.listener == null) {
            this.uwbController.listener = this.uwbCallback;
            NxpUwbAdapter.sessionConfig.callback = this.uwbController.callback;
        }

        this.skipReport = false;
        this.firstListPending = false;
        this.sessionPending = false;

        AdapterStateReceiver mAdapterStateReceiver = this.new AdapterStateReceiver();
        IntentFilter mIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Android 14 and later takes an explicit export flag when a receiver is registered at
        // runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(mAdapterStateReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(mAdapterStateReceiver, mIntentFilter);
        }

        // With Bluetooth off, construction stops here once the handler is created: components are
        // not built.
        if(BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_ON){
            controllerState = 0;
            // Ranging events are handled on the looper from CloseRangeThread, not on the caller's
            // thread.
            this.handler = new UwbAdapterManager.EventHandler(CloseRangeThread.obtainLooper());
            return;
        }

        wakeUpState = 0;
        this.initComponents();
        this.handler = new UwbAdapterManager.EventHandler(CloseRangeThread.obtainLooper());

    }

    /**
     * Receives the adapter's data, send, frame and ranging events and passes them to the
     * registered RangingCallback objects.
     */
    public final class UwbCallbackImpl implements UwbDataCallback {
        @Override
        public final void onDataReceived(short address, byte[] data) {
            Logger2.debug("UwbController", " onReceiveData desAdd:" + address);
            try {
                synchronized (UwbAdapterManager.this.callbackLock) {
                    if (UwbAdapterManager.this.callbacks.size() != 0) {
                        Iterator iterator = UwbAdapterManager.this.callbacks.iterator();

                        while (iterator.hasNext()) {
                            RangingCallback callback = (RangingCallback) iterator.next();
                            callback.onDataReceived(address, data);
                        }
                    }

                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public final void onDataSent(short address) {
            Logger2.debug("UwbController", " onSendDataFinish desAdd:" + address);
            synchronized (UwbAdapterManager.sendLock) {
                if (UwbAdapterManager.sendPending) {
                    UwbAdapterManager.sendLock.notifyAll();
                }

                UwbAdapterManager.sendPending = false;
            }
        }

        @Override
        public final void onFrameSent(short address) {
            Logger2.debug("UwbController", " onSwitchSession desAdd:" + address);

            try {
                UwbAdapterManager.this.uwbController.stopRanging();
                Iterator iterator = UwbAdapterManager.this.measurements.measures.iterator();

                while (iterator.hasNext()) {
                    UwbMeasure measureMent = (UwbMeasure) iterator.next();
                    if(measureMent.result.shortAddress == address){
                        measureMent.dataSession = false;
                    }
                }

                synchronized (UwbAdapterManager.this.callbackLock) {
                    if (UwbAdapterManager.this.callbacks.size() != 0) {
                        Iterator callbackIterator = UwbAdapterManager.this.callbacks.iterator();

                        while (callbackIterator.hasNext()) {
                            RangingCallback callback = (RangingCallback) callbackIterator.next();
                            callback.onRangingError(address, UwbResultCode.DEFAULT_SUCCESS.getCode());
                        }
                    }

                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public final void onRangingDone() {
            try {
                if (role == 0) {
                    ArrayList measures = UwbAdapterManager.this.measurements.measures;
                    if (measures.size() == 0) {
                        return;
                    }

                    // Only index 0 is used on the responder path, so with several peers only the
                    // first measurement gets its timer refreshed.
                    UwbMeasure result = (UwbMeasure) measures.get(0);
                    Message msg = UwbAdapterManager.this.handler.obtainMessage();
                    msg.obj = result;
                    msg.what = 1;
                    UwbAdapterManager.this.handler.sendMessage(msg);
                    return;
                }

                if (skipReport) {
                    return;
                }

                synchronized (UwbAdapterManager.this.callbackLock) {
                    if (UwbAdapterManager.this.firstListPending) {
                        Logger2.debug("UwbController", " UWBPERFORMANCE-4-idm-report-first-list");
                        UwbAdapterManager.this.firstListPending = false;
                    }

                    if (UwbAdapterManager.this.sessionPending) {
                        Logger2.debug("UwbController", " UWBPERFORMANCE-10-idm-1-to-1-session-complete");
                        UwbAdapterManager.this.sessionPending = false;
                    }

                    if (UwbAdapterManager.this.callbacks.size() != 0) {
                        Iterator callbackIterator = UwbAdapterManager.this.callbacks.iterator();

                        while (callbackIterator.hasNext()) {
                            RangingCallback callback = (RangingCallback) callbackIterator.next();
                            ArrayList peerMeasureLosts = new ArrayList();
                            ArrayList measureWithValues = UwbAdapterManager.this.measurements.measures;
                            Iterator measureIterator = measureWithValues.iterator();

                            while (measureIterator.hasNext()) {
                                UwbMeasure measurement = (UwbMeasure) measureIterator.next();
                                long currentTime = System.currentTimeMillis();
                                long lastUpdateTime = measurement.lastUpdateTime;
                                if (lastUpdateTime > 0L && currentTime - lastUpdateTime > 4000L) {
                                    Logger2.debug("UwbController", " onRangingResultCahanged currentTime " + currentTime + " measureMent.getLastUpdateTime()" + measurement.lastUpdateTime);
                                    peerMeasureLosts.add(measurement);
                                }
                            }

                            ArrayList allMeasurements = UwbAdapterManager.this.measurements.measures;
                            if (allMeasurements != null && allMeasurements.size() != 0) {
                                callback.onMeasureResults(allMeasurements);
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}

        }
    }

    /**
     * The listener object that initComponents hands to the advertising, discovery and BLE
     * connection components.
     */
    public final class UwbAdvListenerImpl implements UwbAdvListener {
        public final UwbAdapterManager outer = UwbAdapterManager.this;
    }

    /**
     * STATE_ON rebuilds all components, and initComponents sets controllerState back to 1.
     * STATE_OFF sets it to 0 so API calls return false. Other states, and the -1 default for a
     * missing extra, change nothing.
     */
    public final class AdapterStateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            int preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            Logger2.info("UwbController", "Previous state: " + preState + " New state: " + state);

            if(state == BluetoothAdapter.STATE_ON){
                controllerState = 0;
                initComponents();
            }else if(state == BluetoothAdapter.STATE_OFF){
                controllerState = 0;
            }
        }
    }

    /**
     * Runs on the CloseRangeThread looper, so messages are handled one at a time; any wait inside
     * handleMessage blocks later messages.
     */
    public final class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            Bundle data;
            byte[] session;
            short[] destUwbAddress;
            int transactionId;
            BluetoothDevice bledevice;

            // Message 0 brings a discovered wake-up: a Bundle with session bytes and destination
            // addresses, arg1 as the mode, and the BluetoothDevice in obj. It acts only for a
            // device that has no measurement yet, so repeat wake-ups from a tracked device do
            // nothing. Message 1 carries a UwbMeasure to refresh.
            switch(msg.what) {
                case 0:
                    data = msg.getData();
                    session = data.getByteArray("session");
                    data.getByteArray("slotdration");
                    data.getByteArray("wakeuptime");
                    destUwbAddress = data.getShortArray("destuwbaddress");
                    transactionId = msg.arg1;
                    Logger2.info("UwbController", "destuwbAddress: " + destUwbAddress.toString());
                    bledevice = (BluetoothDevice)msg.obj;
                    Logger2.info("UwbController", "device address: " + bledevice.getAddress());
                    if (UwbAdapterManager.this.measurements.findMeasureByDevice(bledevice) == null) {
                        UwbMeasure measurement = new UwbMeasure();
                        measurement.measureMentDevice = bledevice;
                        // The new measurement takes the first destination address.
                        measurement.result.shortAddress = destUwbAddress[0];
                        UwbAdapterManager.this.measurements.addMeasure(measurement);

                        //Get device Info
                        if (UwbAdapterManager.this.deviceInfoAdvState == 0) {
                            Logger2.debug("UwbController", "onUwbWakeUpDiscResultCallback mDeviceInfoAdvData: " + UwbAdapterManager.this.deviceInfoAdvState);
                            UwbAdapterManager manager = UwbAdapterManager.this;
                            manager.deviceInfoAdvState = 1;
                            Logger2.debug("UwbController", "startDeviceInfoAdv enter");
                            new SecureRandom();
                            short localAddress = manager.localAddress;
                            byte[] miasdataBytes = MiIdentityManager.SingletonHolder.instance.getShortIdHash2();
                            byte[] uwbAppBytes = new byte[]{32, 2};
                            int[] uwbApps = new int[]{transactionId};
                            byte[] uwbNotifyType0 = new byte[2];
                            uwbNotifyType0[0] = 4;
                            byte[] serviceData0 = new byte[]{4};
                            byte[] serviceData1 = new byte[4];
                            serviceData1[0] = 1;
                            // The local address goes in little-endian, e.g. 0x1234 as {0x34,
                            // 0x12}, and the mode from arg1 is the only app listed.
                            UwbDeviceInfoAdvData advData = new UwbDeviceInfoAdvData(uwbApps, uwbAppBytes, shortToLittleEndianBytes(localAddress), uwbNotifyType0, serviceData0, serviceData1, null, null, null, miasdataBytes, null, null, null, null);
                            UwbBleAdvertiser advertiser = manager.uwbAdvertising.advertiser;
                            if (advertiser == null) {
                                Logger2.error("UwbAdvertising", "UWB Advertising start device info fail");
                            } else if (advertiser.advertiser == null) {
                                Logger2.error("UwbBleAdvertising", "mAdvertiser is null");
                            } else if (advertiser.listener == null) {
                                Logger2.error("UwbBleAdvertising", "mCallBack is null");
                            } else {
                                advData.getApps();
                                new AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH).setConnectable(false)
                                        .build();
                                List<AdvertiseData> advDataList = advData.generateAdvData(advData, true);
                                advertiser.advertisingSetCallback = new UwbBleAdvertisingCallback(advertiser);
                                // The parameters are read back from a parcel holding nine ints, in
                                // the order AdvertisingSetParameters reads its fields. The parcel
                                // is rewound before reading and recycled afterwards.
                                Parcel parcel = Parcel.obtain();
                                parcel.writeInt(1);
                                parcel.writeInt(1);
                                parcel.writeInt(1);
                                parcel.writeInt(0);
                                parcel.writeInt(0);
                                parcel.writeInt(1);
                                parcel.writeInt(1);
                                parcel.writeInt(32);
                                parcel.writeInt(1);
                                parcel.setDataPosition(0);
                                AdvertisingSetParameters parameters = AdvertisingSetParameters.CREATOR.createFromParcel(parcel);
                                parcel.recycle();
                                new AdvertisingSetParameters.Builder().setLegacyMode(true).setConnectable(true)
                                        .setScannable(true).setInterval(160).setTxPowerLevel(1);
                                // Only the first generated data element is advertised, with no
                                // scan response, and only when the adapter is on.
                                if (advDataList.size() >= 1 && advDataList.get(0) != null
                                        && UwbBleAdvertiser.checkAdapterStateOn()) {
                                    AdvertiseData firstData = advDataList.get(0);
                                    AdvertisingSetCallback setCallback = advertiser.advertisingSetCallback;
                                    advertiser.advertiser.startAdvertisingSet(parameters, firstData, null, null, null, 0, 0, setCallback);
                                }
                            }
                            // Mode 2 advertises for its SessionParams period; any other mode
                            // advertises for 1500 ms.
                            int waitTime = transactionId == 2 ? SessionParams.forMode(transactionId).period : 1500;
                            synchronized (manager.lock) {
                                try {
                                    manager.lock.wait(waitTime);
                                } catch (Exception ignored) {
                                }
                            }
                            UwbBleAdvertiser stopAdvertiser = manager.uwbAdvertising.advertiser;
                            if (stopAdvertiser == null) {
                                Logger2.error("UwbAdvertising", "UWB Advertising stop device info fail");
                            } else {
                                BluetoothLeAdvertiser conAdvertiser = stopAdvertiser.advertiser;
                                if (conAdvertiser == null) {
                                    Logger2.error("UwbBleAdvertising", "mAdvertiser is null");
                                } else if (stopAdvertiser.listener == null) {
                                    Logger2.error("UwbBleAdvertising", "mCallBack is null");
                                } else if (!UwbBleAdvertiser.checkAdapterStateOn()) {
                                    Logger2.error("UwbBleAdvertising", "Adapter state abnormal");
                                } else {
                                    // The set is stopped with the same callback object that
                                    // started it, since the platform uses that callback to find
                                    // the set.
                                    conAdvertiser.stopAdvertisingSet(stopAdvertiser.advertisingSetCallback);
                                }
                            }
                            // Reset whether or not stopping worked, so the next new device can
                            // advertise again.
                            manager.deviceInfoAdvState = 0;
                        }

                        //创建数据会话
                        if (UwbAdapterManager.this.uwbController != null) {
                            UwbAdapterManager.this.uwbController.enableUwb();
                        }
                        Logger2.error("UwbController", "Peer Address: " + destUwbAddress[0]);
                        if (UwbAdapterManager.this.uwbController != null) {
                            // The session bytes from the message are turned into an int with
                            // UwbUtils.byteArrayToInt and stored in the shared
                            // NxpUwbAdapter2.sessionId before initSession reads the session setup.
                            int sessionId = UwbUtils.byteArrayToInt(session);
                            NxpUwbAdapter2.sessionId = sessionId;
                        }
                        if (UwbAdapterManager.this.uwbController != null) {
                            // Starts the session with the message's mode, 0 as the second argument
                            // and the full destination address array.
                            UwbAdapterManager.this.uwbController.initSession(transactionId, 0, destUwbAddress);
                        }
                        if (UwbAdapterManager.this.uwbController != null) {
                            UwbAdapterManager.this.uwbController.startRanging();
                            //set mIsServerRanging true
                            UwbAdapterManager.this.mIsServerRanging = true;
                            Logger2.debug("UwbController", "mIsServerRanging set to true");
                        }
                    }
                    break;
                case 1 :
                    // On the first message the timer is null, so one is started. If the distance
                    // is also valid, the block below cancels it and starts another at once,
                    // leaving one fresh 2-second timer.
                    UwbMeasure measureMent = (UwbMeasure)msg.obj;
                    Logger2.info("UwbController", "recordTimerwhileRangingInvalidlength");
                    Timer timer;
                    synchronized (measureMent.timerLock) {
                        timer = measureMent.timeoutTimer;
                    }
                    if (timer == null) {
                        Logger2.debug("UwbController", " measureMent " + HexUtil.shortToHex(measureMent.result.shortAddress) + " distance: " + measureMent.result.distance);
                        startMeasureTimeout(measureMent);
                    }
                    // A distance of 65535 never restarts the timer, so a peer that only sends that
                    // value is dropped 2 seconds after its timer started.
                    if (measureMent.result.distance != 65535) {
                        Timer currentTimer;
                        synchronized (measureMent.timerLock) {
                            currentTimer = measureMent.timeoutTimer;
                        }

                        if (currentTimer != null) {
                            Logger2.debug("UwbController", " onRangingResultCahanged stop timer");
                            synchronized (measureMent.timerLock) {
                                // Checked again under timerLock, because the timer task may have
                                // cleared the field since it was read above.
                                Timer runningTimer = measureMent.timeoutTimer;
                                if (runningTimer != null) {
                                    runningTimer.cancel();
                                    measureMent.timeoutTimer = null;
                                }
                            }

                            Logger2.debug("UwbController", " onRangingResultCahanged start new timer");
                            startMeasureTimeout(measureMent);
                        }
                    }
                    break;
                default:
            }

        }
    }

    /**
     * First checks that NxpUwbAdapterProvider can be obtained from UwbManager; any exception there
     * returns null and no manager is created. After that it is double-checked locking on the class
     * with the volatile instance field.
     */
    public static UwbAdapterManager getInstance(@NonNull Context context, int mode) {
        Logger2.debug("UwbController", " getUwbController");
        try {
            NxpUwbAdapterProvider.getInstance(UwbManager.getInstance(context));
        }catch(UnsupportedOperationException unsupportedOperationException) {
            Logger2.error("UwbController", String.format(" getUwbController Exception e :%s", unsupportedOperationException));
            return null;
        } catch (Exception e) {
            Logger2.error("UwbController", String.format(" getUwbController Error e :%s", e));
            return null;
        }
        UwbAdapterManager manager = instance;
        if (manager == null) {
            synchronized(UwbAdapterManager.class) {
                manager = instance;
                if (manager == null) {
                    manager = new UwbAdapterManager(context);
                    instance = manager;
                }
            }
        }

        return manager;
    }

    /**
     * ByteBuffer writes big-endian by default: 0x1234 gives {0x12, 0x34}.
     */
    public static byte[] shortToBigEndianBytes(short value) {
        ByteBuffer b = ByteBuffer.allocate(2);
        b.putShort(value);
        return b.array();
    }


    /**
     * Low byte first: 0x1234 gives {0x34, 0x12}, and (short) 0x8001 gives {1, -128}.
     */
    public static byte[] shortToLittleEndianBytes(short value) {
        byte[] result = new byte[2];
        result[0] = (byte) (value & 0xFF);          // 低位字节
        result[1] = (byte) ((value >> 8) & 0xFF);   // 高位字节
        Logger2.debug("UwbController", " shortToByteValue  " +result[0] + " " +result[1]);
        return result;
    }

    /**
     * Blocks the calling thread. It starts device-info discovery and advertises a wake-up, waits
     * the mode's initial delay on wakeUpLock, and stops advertising. It then sleeps a fixed delay,
     * or for sync ranging waits on the peer's measurement lock, and finally stops discovery. Each
     * controllerState check returns at once if Bluetooth went away in the meantime.
     */
    public final void wakeUpDevice(int appId, short peerAddress, boolean syncRanging) {

        byte[] addrBytes = new byte[2];
        Logger2.debug("UwbController", " wakeUpDevice  appId " + appId + " addr " + peerAddress);

        int[] uwbApps = new int[]{appId};

        ArrayList uwbNotifyType = new ArrayList<>(2);
        byte[] uwbNotifyType0 = new byte[2];
        lastWakeUpAddress = peerAddress;
        // A targeted wake-up sets bit 16 and stores the address low byte first: 0x1234 is read
        // big-endian as {0x12, 0x34} and swapped into {0x34, 0x12}. Address 0 leaves addrBytes {0,
        // 0} and the bit clear.
        if (peerAddress != 0) {
            uwbNotifyType0[0] = (byte) (uwbNotifyType0[0] | 16);
            if(shortToBigEndianBytes(peerAddress) != null){
                addrBytes[1] = shortToBigEndianBytes(peerAddress)[0];
                addrBytes[0] = shortToBigEndianBytes(peerAddress)[1];
            }
        }

        // Bit 64 is always set, so a targeted wake-up carries 80 (16 | 64) and a broadcast one
        // carries 64.
        uwbNotifyType0[0] = (byte) (uwbNotifyType0[0] | 64);

        uwbNotifyType.add(uwbNotifyType0);


        // 200 is sent as {-56, 0} and also sets the default ranging delay below.
        short advInterval = 200;
        byte[] serviceData0 = shortToLittleEndianBytes(advInterval);
        byte[] uwbSessionInfo = new byte[1];
        uwbSessionInfo[0] = 5;
        int sessionIdInt;
        // Sync ranging advertises a one-off id that is never stored. Otherwise the id also goes
        // into the shared NxpUwbAdapter2.sessionId. nextInt(Integer.MAX_VALUE) gives 0 to
        // 2^31-2, so the id is never negative.
        if(syncRanging){
            sessionIdInt = new SecureRandom().nextInt(Integer.MAX_VALUE);
        }else{
            NxpUwbAdapter2.sessionId = new SecureRandom().nextInt(Integer.MAX_VALUE);
            if (NxpUwbAdapter.sessionConfig != null) {
                sessionIdInt = NxpUwbAdapter2.sessionId;
            } else {
                sessionIdInt = 0;
            }
        }

        byte[] sessionId = new byte[4];
        // Splits the id little-endian, e.g. 0x01020304 becomes {4, 3, 2, 1}. The byte cast keeps
        // only the low 8 bits, so the sign from masking with 0xFF000000 does not matter.
        sessionId[0] = (byte) (sessionIdInt & 0xFF);
        sessionId[1] = (byte) ((sessionIdInt & 0xFF00) >> 8);
        sessionId[2] = (byte) ((sessionIdInt & 0xFF0000) >> 16);
        sessionId[3] = (byte) ((sessionIdInt & 0xFF000000) >> 24);
        Logger2.debug("UwbController", " intToByteValue  " +sessionId[0] + " " +sessionId[1] + " " +sessionId[2] + " "  + sessionId[3]);

        // Uses the adapter's slot length when a session config exists, otherwise 0, sent
        // little-endian.
        short addr = NxpUwbAdapter.sessionConfig != null ? NxpUwbAdapter2.slotLen : (short) 0;
        byte[] serviceData7 = shortToLittleEndianBytes(addr);

        // This check comes after the shared session id and lastWakeUpAddress have already been
        // written, so those updates stick even when nothing is advertised.
        if(controllerState != 1){
            return;
        }
        this.uwbScanner.startDeviceInfoDiscovery();
        UwbBleAdvertising advertising = this.uwbAdvertising;
        UwbWakeUpAdvData advData = new UwbWakeUpAdvData(uwbApps, uwbNotifyType, sessionId, serviceData7, serviceData0, addrBytes, uwbSessionInfo, shortToLittleEndianBytes(localAddress));
        UwbBleAdvertiser advertiser = advertising.advertiser;
        if (advertiser == null) {
            Logger2.error("UwbAdvertising", "UWB Advertising start wake up fail");
        } else {
            Logger2.error("UwbAdvertising", "startUwbWkaeUpAdvertising enter");
            Logger2.error("UwbBleAdvertising", "startUwbWakeAdvertising enter");
            if (advertiser.advertiser == null) {
                Logger2.error("UwbBleAdvertising", "mAdvertiser is null");
            } else if (advertiser.listener == null) {
                Logger2.error("UwbBleAdvertising", "mCallBack is null");
            } else {
                advData.getApps();
                new AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH).setConnectable(false).build();
                List advDataList = advData.generateAdvData(advData, true);
                if (advDataList == null) {
                    Logger2.error("UwbBleAdvertising", "advData is null");
                } else {
                    advertiser.advertisingSetCallback = new UwbBleAdvertisingCallback(advertiser);
                    Parcel parcel = Parcel.obtain();
                    parcel.writeInt(1);
                    parcel.writeInt(1);
                    parcel.writeInt(1);
                    parcel.writeInt(0);
                    parcel.writeInt(0);
                    parcel.writeInt(1);
                    parcel.writeInt(1);
                    parcel.writeInt(32);
                    parcel.writeInt(1);
                    parcel.setDataPosition(0);
                    AdvertisingSetParameters parameters = AdvertisingSetParameters.CREATOR.createFromParcel(parcel);
                    parcel.recycle();
                    new AdvertisingSetParameters.Builder().setLegacyMode(true).setConnectable(true).setScannable(true)
                            .setInterval(160).setTxPowerLevel(1);
                    Logger2.debug("UwbBleAdvertising", "startUwbWakeAdvertising: advDataList" + advDataList.toString());
                    ((AdvertiseData) advDataList.get(0)).getManufacturerSpecificData();
                    // With two data elements, the second becomes the scan response. With one, only
                    // advertising data is sent. Nothing starts if the adapter is off.
                    if (advDataList.size() >= 2 && advDataList.get(0) != null && advDataList.get(1) != null
                            && UwbBleAdvertiser.checkAdapterStateOn()) {
                        AdvertiseData firstData = (AdvertiseData) advDataList.get(0);
                        AdvertiseData secondData = (AdvertiseData) advDataList.get(1);
                        AdvertisingSetCallback setCallback = advertiser.advertisingSetCallback;
                        advertiser.advertiser.startAdvertisingSet(parameters, firstData, secondData, null, null, 0, 0, setCallback);
                    } else if (advDataList.size() >= 1 && advDataList.get(0) != null
                            && UwbBleAdvertiser.checkAdapterStateOn()) {
                        AdvertiseData firstData = (AdvertiseData) advDataList.get(0);
                        AdvertisingSetCallback setCallback = advertiser.advertisingSetCallback;
                        advertiser.advertiser.startAdvertisingSet(parameters, firstData, null, null, null, 0, 0, setCallback);
                    }
                }
            }
        }


        // An interrupt ends the wait early; it is logged and the flow goes on.
        try{
            synchronized (wakeUpLock) {
                wakeUpLock.wait(SessionParams.forMode(appId).initialDelay);
                Logger2.debug("UwbController"," wakeUpDevice wait done");
            }
        }catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(controllerState != 1){
            return;
        }

        this.uwbAdvertising.stopAdvertising();
        // The default delay is 200 + 300 = 500 ms; mode 2 uses its SessionParams period instead.
        int delayRanging = advInterval + 300;
        if(appId == 2){
            delayRanging = SessionParams.forMode(appId).period;
        }

        if(!syncRanging){
            try{
                Thread.sleep(delayRanging);
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else {
            // Sync ranging waits up to 5000 ms on the peer's measurement lock instead of sleeping
            // a fixed delay. Without a measurement for the peer it stops discovery and returns here.
            UwbMeasure measure = measurements.findMeasure(peerAddress);
            if (measure == null) {
                this.uwbScanner.stopDeviceInfoDiscovery();
                return;
            }

            synchronized (measure.lock) {
                try {
                    measure.lock.wait(5000L);
                    Logger2.debug("UwbController", " getSyncRanging wait done");
                } catch (Exception ignored) {
                }
            }
        }

        if(controllerState != 1){
            return;
        }

        // Skipped if controllerState dropped during the delay, so discovery stays started in that
        // case.
        this.uwbScanner.stopDeviceInfoDiscovery();
    }

    /**
     * Drops the measurement if no new ranging result refreshes it within 2 seconds;
     * stops UWB and reports scan off once no measurement is left.
     */
    public final void startMeasureTimeout(UwbMeasure measureMent) {
        // Refreshed each time the timeout is started, so lastUpdateTime holds the time of the
        // latest accepted result.
        measureMent.lastUpdateTime = System.currentTimeMillis();
        synchronized(measureMent.timerLock) {
            // Reuses an existing timer. If one is already running, another 2-second task is added
            // to it rather than a second Timer being created.
            if (measureMent.timeoutTimer == null) {
                measureMent.timeoutTimer = new Timer();
            }
        }
        Timer timer;
        synchronized (measureMent.timerLock) {
            timer = measureMent.timeoutTimer;
        }
        // One-shot task 2000 ms after scheduling. It runs on the Timer's own thread, not on the
        // handler's looper.
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                UwbAdapterManager measureManager = UwbAdapterManager.this;
                synchronized (measureMent.timerLock) {
                    // Cancelling ends the timer thread. The field is cleared only if it still
                    // points to this timer, so a newer timer set by EventHandler is not lost.
                    timer.cancel();
                    if (measureMent.timeoutTimer == timer) {
                        measureMent.timeoutTimer = null;
                    }
                }
                short peerAddress = measureMent.result.shortAddress;
                Logger2.debug("UwbController", " handleUnvalueableTimer desAdd:" + HexUtil.shortToHex(peerAddress));
                // The measurement may already have been removed, e.g. by stopUwb clearing the
                // list; then nothing more is done.
                if (measureManager.measurements.findMeasure(peerAddress) != null) {
                    measureManager.measurements.removeMeasure(peerAddress);
                    // When the last measurement is removed, UWB is stopped and every callback gets
                    // SCAN_OFF.
                    if (measureManager.measurements.measures.size() == 0) {
                        Logger2.debug("UwbController", " handleUnvalueableTimer MeasureMent list is null");
                        measureManager.stopUwb();

                        try {
                            synchronized (measureManager.callbackLock) {
                                if (measureManager.callbacks.size() != 0) {
                                    Iterator iterator = measureManager.callbacks.iterator();

                                    while (iterator.hasNext()) {
                                        RangingCallback callback = (RangingCallback) iterator.next();
                                        Logger2.debug("UwbController", " handleUnvalueableTimer callback scan off");
                                        callback.onSessionState(UwbResultCode.SCAN_OFF.getCode());
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }, 2000L);

    }

    static {
        // The static state is shared by every manager: the scan list, the label, the last wake-up
        // address, both monitors and the send flag.
        scanResults = new ArrayList();
        allPackageLabel = "All package";
        lastWakeUpAddress = 0;
        wakeUpLock = new Object();
        sendLock = new Object();
        sendPending = false;
    }

}
