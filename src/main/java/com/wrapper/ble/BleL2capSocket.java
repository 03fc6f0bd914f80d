/*
 * Wraps an Android LE L2CAP connection-oriented channel socket, either created here as a client
 * toward a remote address and PSM, or handed in after a server accepted it. A client calls
 * createSocket first and then connect, which first brings up a GATT link to get an LE ACL
 * connection and then calls BluetoothSocket.connect, making at most two attempts within one shared
 * ten-second budget. The GATT callbacks on this same object feed state back to connect through a
 * latch, and to closeGatt through a monitor. read and write pass bytes through the socket streams,
 * and close tears down GATT before the socket. Outcomes are reported as negative integer codes
 * rather than exceptions.
 */
package com.wrapper.ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.wrapper.btcommon.BtUtils;
import com.xiaomi.continuity.netbus.DeviceType;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.netbus.utils.ReflectUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BleL2capSocket extends BluetoothGattCallback {
    private static final String TAG = "lyra-BleL2capSocket";
    /**
     * createSocket accepts PSM values from 128 to 255 inclusive; a value outside this range, such
     * as 127, returns -7.
     */
    private static final int L2CAP_COC_DYNAMIC_PSM_START = 128;
    private static final int L2CAP_COC_DYNAMIC_PSM_END = 255;
    /**
     * connect gives up once this many attempts have failed, so it makes one first try and at most
     * one retry.
     */
    private static final int CONN_RETRY_TIMES = 2;
    /**
     * One budget shared by all attempts: the time each failed attempt takes is subtracted, and the
     * GATT wait of the next attempt uses what is left.
     */
    private static final int CONN_TIMEOUT_MS = 10000;
    private static final int GATT_MAX_MTU_SIZE = 512;
    /**
     * Bit flags kept in mConnExceptionAndClosed: the low nibble is set when a connect attempt
     * throws, and the high nibble is set when close shuts the socket.
     */
    private static final int CONN_EXCEPTION = 0xF;
    private static final int CONN_CLOSED = 0xF0 ;
    /**
     * Both flags together give 0xFF, meaning the socket was closed after a failed attempt; connect
     * checks for this value to stop retrying.
     */
    private static final int CONN_EXCEPTION_AND_CLOSED = CONN_EXCEPTION | CONN_CLOSED ;
    /**
     * The longest time closeGatt waits for the disconnect callback, in milliseconds.
     */
    private static final long WAIT_GATT_DISCONNECT_TIMEOUT = 200L;
    /**
     * Message of the exception connect throws when GATT did not reach connected; it is compared by
     * string to tell ACL failures apart from socket failures.
     */
    private final String mAclConnectFailException = "Acl connection fail";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Fixed at construction; when false, write(byte[], int) always takes the plain stream path.
     */
    private final boolean mIsSupportBluetoothRestrict;
    private int mPsm;
    private Context mContext;
    private String mAddress;

    private String mSocketHash;
    @GuardedBy("mSocketLock")
    private BluetoothSocket mSocket;
    private final Object mSocketLock = new Object() ;
    private BluetoothGatt mGatt;
    private BluetoothDevice mDevice;
    /**
     * Native descriptor taken from the socket's ParcelFileDescriptor, or -1 when unknown or
     * closed; it only appears in toStr output.
     */
    private int mFd = -1;
    /**
     * True only for the client constructor.
     */
    private boolean mLocalIsClient;
    private int mDeviceType = DeviceType.NONE.getType();

    /**
     * Monitor that closeGatt waits on and that onConnectionStateChange notifies once it records a
     * disconnect.
     */
    final Object gattDisconnectCondition = new Object();

    @GuardedBy("gattDisconnectCondition")
    private volatile int gattConnectState;
    /**
     * Status of the last disconnect callback; connect resets it to GATT_SUCCESS before each
     * connectGatt and reports a non-success value as connectGattError.
     */
    private volatile int gattConnectErrorCode = BluetoothGatt.GATT_SUCCESS;
    /**
     * connect replaces it before each connectGatt. The callback counts it down for any state other
     * than connecting, and closeGatt counts it down too; a count still at 1 when connect gives up
     * means no callback arrived in time.
     */
    private volatile CountDownLatch mConnectionStateLatch = new CountDownLatch(1);
    /**
     * Guarded by mSocketLock; holds the CONN_EXCEPTION and CONN_CLOSED bits.
     */
    private int mConnExceptionAndClosed = 0;

    /**
     * Output parameter filled by connect: otherErrorCode is the overall result (0 on success),
     * connectGattError carries the GATT status when the link failed, and bluetoothSocketConnError
     * carries the platform socket error code.
     */
    public static class ConnectResult {
        public int otherErrorCode;
        public int connectGattError;
        public int bluetoothSocketConnError;
    }

    /**
     * Client side: the instance has no socket or device until createSocket sets them, so connect
     * returns -12 before that. It throws if no LE adapter is available.
     */
    public BleL2capSocket(@NonNull Context context) {
        this.mContext = Objects.requireNonNull(context);
        mIsSupportBluetoothRestrict = BtUtils.isSupportBluetoothRestrict(context);
        mBluetoothAdapter = BtUtils.getBleAdapter(mContext);
        Objects.requireNonNull(mBluetoothAdapter);
        mLocalIsClient = true;
        gattConnectState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Server side: takes the accepted socket and records its fd and remote address. mDevice stays
     * null, so connect on this instance returns -12.
     */
    public BleL2capSocket(@NonNull Context context, @NonNull BluetoothSocket socket) {
        mContext = Objects.requireNonNull(context);
        mSocket = Objects.requireNonNull(socket);

        mSocketHash = Integer.toHexString(System.identityHashCode(mSocket)) ;
        mFd = getParcelFileDescriptorFd(mSocket);

        mIsSupportBluetoothRestrict = BtUtils.isSupportBluetoothRestrict(context);
        mBluetoothAdapter = BtUtils.getBleAdapter(mContext);
        Objects.requireNonNull(mBluetoothAdapter);
        mLocalIsClient = false;
        gattConnectState = BluetoothProfile.STATE_DISCONNECTED;
        mAddress = mSocket.getRemoteDevice().getAddress();
        Log.i(TAG, "accept ServerSocket " + toStr());
    }

    /**
     * Calls getParcelFileDescriptor by reflection; it returns -1 when the method is missing, the
     * call throws or the call yields null.
     */
    private int getParcelFileDescriptorFd(BluetoothSocket socket) {
        int fd = -1 ;
        try {
            Method method = socket.getClass().getMethod("getParcelFileDescriptor");
            ParcelFileDescriptor pfd = (ParcelFileDescriptor) method.invoke(socket);
            if (pfd != null) {
                fd = pfd.getFd();
            }
            Log.d(TAG, "invoke getParcelFileDescriptor successful");
        } catch (Exception e) {
            Log.d(TAG, "invoke getParcelFileDescriptor failed e:" + e);
        }
        return fd ;
    }

    /**
     * Invokes the socket's requestMaximumTxDataLength by reflection; a missing method or a failed
     * call is only logged, so the caller carries on.
     */
    private void requestMaximumTxDataLength() {
        Log.i(TAG, "requestMaximumTxDataLength");
        Method method;
        try {
            method = mSocket.getClass().getMethod("requestMaximumTxDataLength");
            method.invoke(mSocket);
        } catch (NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            Log.e(TAG, "requestMaximumTxDataLength exception: "  +  e);
            e.printStackTrace();
        }
    }

    /**
     * Changes mSocket, so callers hold mSocketLock. On success the socket is dropped and "_null"
     * is appended to the hash, so toStr still shows which socket it was. If close throws, mSocket
     * stays set but fd is still reset to -1.
     */
    private void safeClose() {
        if (mSocket == null) {
            Log.w(TAG, "leSocket safeClose null");
            mFd = -1;
            return;
        }
        try {
            Log.i(TAG, "safeClose " + toStr());
            mSocket.close();
            mFd = -1;
            mSocket = null;
            mSocketHash += "_null" ;
        } catch (Exception e) {
            mFd = -1 ;
            Log.w(TAG, "leSocket close fail " + "Exception: " + e);
        }
    }


    /**
     * Closes GATT first and then the socket under mSocketLock. It returns -12 when there is no
     * socket; otherwise it returns the closeGatt result: 0, -4 or -19. Setting CONN_CLOSED lets a
     * connect loop that is retrying see that the socket was closed after a failure and stop.
     */
    public int close() {
        Log.i(TAG, "close " + toStr());
        int gattError = closeGatt();

        synchronized (mSocketLock) {
            if (mSocket == null) {
                Log.w(TAG, "socket is invalid or disconnected " + BtUtils.toPrintableAddress(mAddress));
                mFd = -1 ;
                return -12;
            }
            safeClose();
            mConnExceptionAndClosed |= CONN_CLOSED ;
        }
        return gattError;
    }

    /**
     * When connected, this disconnects and waits up to 200 ms for the callback, which closes the
     * GATT object itself; -19 means the disconnect was not confirmed in time. In any other state
     * it closes and drops mGatt directly. A missing BLUETOOTH_CONNECT permission returns -4 before
     * the latch is released.
     */
    public int closeGatt() {
        int error = 0;
        Log.i(TAG, "close gatt " + BtUtils.toPrintableAddress(mAddress));
        if (mGatt != null) {
            synchronized (gattDisconnectCondition) {
                // mGatt is checked again inside the lock because the callback thread can change
                // state between the outer check and here.
                if (gattConnectState == BluetoothProfile.STATE_CONNECTED && mGatt != null) {
                    try {
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            Log.i(TAG, "check self permission for " + BtUtils.toPrintableAddress(mAddress) + " fail");
                            return -4 ;
                        }
                        Log.i(TAG, "disconnect gatt for " + BtUtils.toPrintableAddress(mAddress));
                        mGatt.disconnect();
                        // Woken by onConnectionStateChange once the link reports disconnected
                        gattDisconnectCondition.wait(WAIT_GATT_DISCONNECT_TIMEOUT);
                        if (gattConnectState != BluetoothProfile.STATE_DISCONNECTED) {
                            error = -19;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace() ;
                    }
                } else {
                    try {
                        if (mGatt != null) {
                            mGatt.close();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "gatt close for " + BtUtils.toPrintableAddress(mAddress) +  ", exception:" + e);
                    }
                    Log.w(TAG, "gatt already disconnected for " + BtUtils.toPrintableAddress(mAddress));
                    mGatt = null;
                }
            }
        }
        // Releases a connect call that is blocked waiting for GATT, so it does not sit out the
        // whole timeout.
        mConnectionStateLatch.countDown();
        return error;
    }

    /**
     * Synchronized on this, so only one connect or createSocket runs at a time. Example: GATT
     * connects but mSocket.connect throws after 3000 ms, leaving timeout 7000 and connTimes 1, so
     * a fresh channel is created and the loop repeats. A second throw makes connTimes 2, and
     * connect reports -10 or -3010 and closes.
     */
    @SuppressLint("MissingPermission")
    public synchronized void connect(final ConnectResult connectResult) {
        Log.i(TAG, "connect bleSocket addr=" + BtUtils.toPrintableAddress(mAddress));

        if (mSocket == null || mDevice == null) {
            Log.w(TAG, "mSocket or mDevice is null");
            connectResult.otherErrorCode = -12 ;
            return;
        }

        int error = 0;
        int connTimes = 0;
        long timeout = CONN_TIMEOUT_MS ;
        while (true) {
            long start = System.currentTimeMillis();
            try {
                synchronized (mSocketLock) {
                    // Masking with 0xFF equals 0xFF only when both the exception bit and the
                    // closed bit are set.
                    if ((mConnExceptionAndClosed & 0xFF) == CONN_EXCEPTION_AND_CLOSED) {
                        Log.i(TAG, "socket conn for " + BtUtils.toPrintableAddress(mAddress) +  " exception and closed, not retry");
                        // The flags are cleared before close, which sets CONN_CLOSED again as it
                        // shuts the socket.
                        mConnExceptionAndClosed = 0 ;
                        close();
                        error = -6000;
                        break;
                    }
                }

                // The L2CAP channel needs an LE ACL link, established through GATT first
                if (gattConnectState != BluetoothProfile.STATE_CONNECTED ) {
                    // A fresh latch is needed because the previous attempt's latch may already be
                    // at zero, and await on it would return at once.
                    mConnectionStateLatch = new CountDownLatch(1) ;
                    gattConnectErrorCode = BluetoothGatt.GATT_SUCCESS ;
                    // autoConnect is false and this object receives the callbacks, which set
                    // gattConnectState.
                    mGatt = mDevice.connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_LE);
                    if (mGatt == null) {
                        Log.e(TAG, "leSocket connect gatt fail close socket");
                        error = -17;
                        break;
                    }
                    // The await result is ignored; the state check below decides whether the link
                    // came up, and timeout is the budget still left.
                    mConnectionStateLatch.await(timeout, TimeUnit.MILLISECONDS);
                }

                if (gattConnectState == BluetoothProfile.STATE_CONNECTED) {
                    Log.i(TAG, "leSocket conn " + BtUtils.toPrintableAddress(mAddress) + " times=" + connTimes
                            + " timeout=" + timeout);
                    mSocket.connect();
                } else {
                    // Thrown so that a GATT failure takes the same retry and error path as a
                    // socket failure.
                    throw new Exception(mAclConnectFailException);
                }
            } catch (Exception e) {
                synchronized (mSocketLock) {
                    // Marks this attempt as failed, so a close that arrives while retrying ends
                    // the loop at the next check.
                    mConnExceptionAndClosed |= CONN_EXCEPTION;
                }

                long useTime = System.currentTimeMillis() - start;
                timeout -= useTime;
                ++connTimes;
                Log.e(TAG, "leSocket conn " + BtUtils.toPrintableAddress(mAddress) + " use time=" + useTime +
                        " fail , exception: " + e);

                String msg = e.getMessage();
                // Out of time or retries: report the failure and give up
                if (timeout <= 0 || connTimes >= CONN_RETRY_TIMES) {
                    // ACL failure: a non-success GATT status gives -3010 with that status, a latch
                    // never released means no callback arrived at all and gives -6001, and
                    // otherwise the result is -3010.
                    if (Objects.equals(msg, mAclConnectFailException)) {
                        if (gattConnectErrorCode != BluetoothGatt.GATT_SUCCESS) {
                            error = -3010;
                            connectResult.connectGattError = gattConnectErrorCode ;
                        } else {
                            if (mConnectionStateLatch.getCount() == 1) {
                                error = -6001;
                            } else {
                                error = -3010;
                            }
                        }
                    } else {
                        // BluetoothSocketException exists only from API 34, so the platform error
                        // code can only be read there; older releases report -10.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && SocketExceptionChecker.isBluetoothSocketException(e)) {
                            error = -3010;
                            int bluetoothSocketConnError = SocketErrorCodeReader.getErrorCode(SocketExceptionCaster.toBluetoothSocketException(e));
                            // A zero code is turned into 1 so the caller can still see that a
                            // socket error was recorded.
                            if (bluetoothSocketConnError == 0) {
                                bluetoothSocketConnError = 1 ;
                            }
                            connectResult.bluetoothSocketConnError = bluetoothSocketConnError ;
                        } else {
                            error = -10;
                        }
                    }
                    close();
                    break;
                }

                // An ACL failure with retries left only resets GATT and loops; the socket can be
                // reused because connect was never called on it.
                if ((msg != null && msg.equals(mAclConnectFailException))) {
                    closeGatt() ;
                    continue;
                }

                // A failed socket cannot reconnect, so retry with a fresh channel
                synchronized (mSocketLock) {
                    safeClose();

                    try {
                        mSocket = mDevice.createInsecureL2capChannel(mPsm);
                        mSocketHash = Integer.toHexString(System.identityHashCode(mSocket)) ;
                    } catch (IOException ex) {
                        // Tells Bluetooth being off (-21) apart from any other channel creation
                        // failure (-9).
                        boolean isBluetoothEnabled = mBluetoothAdapter.isEnabled();
                        Log.e(TAG, "Bluetooth not available, or insufficient permissions. ble addr " +
                                BtUtils.toPrintableAddress(mAddress) + " is bluetooth enabled " + isBluetoothEnabled + " Exception: " +  ex);
                        closeGatt();
                        if (!isBluetoothEnabled) {
                            error = -21;
                        } else {
                            error = -9;
                        }
                        break;
                    }

                    if (mSocket == null) {
                        Log.e(TAG, "the created socket for " + BtUtils.toPrintableAddress(mAddress) + " is null");
                        closeGatt();
                        error = -9;
                        break;
                    }
                }
                continue;
            }

            // Success path: the negotiated tx and rx packet sizes are logged, and the fd is read
            // for toStr now that the channel is open.
            long diff = System.currentTimeMillis() - start;
            int tx = mSocket.getMaxTransmitPacketSize();
            int rx = mSocket.getMaxReceivePacketSize();
            mFd = getParcelFileDescriptorFd(mSocket) ;
            Log.i(TAG, "leSocket conn use time=" + diff + " success " + toStr() + " tx=" + tx + " rx=" + rx );
            break;
        }
        // Left at 0 when the loop ends with a connected socket.
        connectResult.otherErrorCode = error ;
    }

    /**
     * Checks run in this order: API level below Q gives -6 (the L2CAP channel API needs it),
     * missing permission gives -4, a null address or PSM outside 128 to 255 gives -7, an
     * unparsable address gives -3012, and a failed channel creation gives -21 or -9. On success it
     * clears the failure and closed flags and returns 0.
     */
    public synchronized int createSocket(String bluetoothAddress, int psm, int deviceType) {
        Log.i(TAG, "create bleSocket addr=" + BtUtils.toPrintableAddress(bluetoothAddress) + " psm=" + psm + " deviceType=" + deviceType);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return -6;
        }

        if (!BtUtils.checkBluetoothPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT)) {
            Log.e(TAG, "check self permission fail");
            return -4;
        }

        if (bluetoothAddress == null || psm < L2CAP_COC_DYNAMIC_PSM_START || psm > L2CAP_COC_DYNAMIC_PSM_END) {
            Log.w(TAG, "connect parameter is invalid ");
            return -7;
        }

        try {
            mDevice = mBluetoothAdapter.getRemoteDevice(bluetoothAddress);
            mAddress = bluetoothAddress;
            mPsm = psm;
            mDeviceType = deviceType;
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "parameter is invalid(Exception: " + ex +  "), bluetoothAddress is " + BtUtils.toPrintableAddress(bluetoothAddress));
            return -3012;
        }

        try {
            mSocket = mDevice.createInsecureL2capChannel(mPsm);
            mSocketHash = Integer.toHexString(System.identityHashCode(mSocket)) ;
        } catch (IOException ex) {
            mSocket = null;
            boolean isBluetoothEnabled = mBluetoothAdapter.isEnabled();
            Log.e(TAG, "Bluetooth not available, or insufficient permissions. Is bluetooth enabled " + isBluetoothEnabled + " Exception: " +  ex);
            if (!isBluetoothEnabled) {
                return -21;
            } else {
                return -9;
            }
        }

        if (mSocket == null) {
            Log.e(TAG, "the created socket is null");
            return -9;
        }
        synchronized (mSocketLock) {
            mConnExceptionAndClosed = 0 ;
        }
        Log.i(TAG, "create ClientSocket " + toStr()) ;
        return 0;
    }

    /**
     * Refreshes mAddress from the socket's remote device; with no socket it returns an empty
     * string.
     */
    public String getRemoteAddress() {
        if (mSocket != null) {
            mAddress = mSocket.getRemoteDevice().getAddress();
            return  mAddress;
        }
        Log.w(TAG, "socket is invalid or disconnected " + BtUtils.toPrintableAddress(mAddress));
        return "";
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        String addr = gatt.getDevice().getAddress() ;
        Log.i(TAG, "ble addr " + BtUtils.toPrintableAddress(addr) + " Client ConnState, status=" + status + ", newState=" + newState);
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            if (mGatt != null) {
                // Only the first connected event raises the MTU to 512 and asks for the 2M PHY in
                // both directions; repeated connected events are ignored.
                if (addr.equals(mAddress) && gattConnectState != BluetoothProfile.STATE_CONNECTED) {
                    gattConnectState = BluetoothProfile.STATE_CONNECTED;
                    Log.d(TAG, "request mtu and set 2m phy for " + BtUtils.toPrintableAddress(addr));
                    gatt.requestMtu(GATT_MAX_MTU_SIZE);
                    gatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                }
            } else {
                Log.w(TAG, "mGatt null");
            }
        } else if (newState ==  BluetoothGatt.STATE_DISCONNECTED) {
            Log.i(TAG, "Connection State is Disconnected");
            if (mGatt != null) {
                if (addr.equals(mAddress)) {
                    try {
                        // The GATT object is closed here because closeGatt only disconnects when
                        // the link was connected and does not close it in that case.
                        gatt.close();
                    } catch (Exception e) {
                        Log.d(TAG, "gatt close exception:" + e) ;
                    }
                    synchronized (gattDisconnectCondition) {
                        gattConnectState = BluetoothProfile.STATE_DISCONNECTED;
                        gattConnectErrorCode = status ;
                        // Wakes closeGatt if it is waiting within its 200 ms bound.
                        gattDisconnectCondition.notify();
                    }
                }
            } else {
                Log.w(TAG, "mGatt null");
            }
        } else {
            // Other states, such as connecting or disconnecting, are stored as received.
            gattConnectState = newState;
            Log.d(TAG, "connection state to " + gattConnectState);
        }

        // Connected, disconnected and disconnecting all release connect's wait; connecting does
        // not, because the result is not known yet.
        if (newState != BluetoothGatt.STATE_CONNECTING && addr.equals(mAddress)) {
            mConnectionStateLatch.countDown();
        }
    }

    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency,
                                    int timeout, int status) {
        // The interval is logged in units of 1.25 ms and the supervision timeout in units of 10
        // ms, so interval 24 shows as 30.0ms and timeout 500 shows as 5000ms.
        Log.i(TAG, "onConnectionUpdated Device=" + BtUtils.toPrintableAddress(gatt.getDevice().getAddress()) +
                " interval=" + interval +
                "(" + (1.25 * interval) +  "ms) latency=" + latency + "(evts) timeout=" + timeout + "(" + timeout * 10
                + "ms) status=" + status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Log.i(TAG, "onMtuChanged addr=" + BtUtils.toPrintableAddress(gatt.getDevice().getAddress()) + " MTU=" +  mtu + " status=" + status);
    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        Log.d(TAG, "onPhyRead addr=" + BtUtils.toPrintableAddress(gatt.getDevice().getAddress())  + " txPhy=" + txPhy + " rxPhy=" + rxPhy + " status=" + status);
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        Log.i(TAG, "onPhyUpdate addr=" + BtUtils.toPrintableAddress(gatt.getDevice().getAddress())  +  " txPhy=" + txPhy + " rxPhy=" + rxPhy + " status=" + status);
    }

    /**
     * Blocks until data arrives. It returns the stream's read count (-1 at end of stream), -7 for
     * a null or empty buffer, -15 on an I/O error and -12 with no socket.
     */
    public int read(byte[] data) {
        if (data == null || data.length == 0) {
            Log.w(TAG, "parameter is invalid ");
            return -7;
        }

        if (mSocket != null) {
            try {
                int read = mSocket.getInputStream().read(data);
                Log.i(TAG, "input stream read from " + BtUtils.toPrintableAddress(mAddress) + " size is " + read);
                return read;
            } catch (IOException e) {
                Log.e(TAG, "input stream read from " + BtUtils.toPrintableAddress(mAddress) + " error, Exception: " + e);
                e.printStackTrace();
                return -15;
            }
        }
        Log.w(TAG, "socket is invalid or disconnected " + BtUtils.toPrintableAddress(mAddress));
        return -12;
    }

    /**
     * Writes the whole buffer to the stream and returns 0; on error the codes are the same as for
     * read.
     */
    public int write(byte[] data) {
        if (data == null || data.length == 0) {
            Log.w(TAG, "parameter is invalid");
            return -7;
        }
        if ( mSocket != null) {
            try {
                Log.i(TAG, "write to " + BtUtils.toPrintableAddress(mAddress) + " size is " + data.length);
                mSocket.getOutputStream().write(data);
                return 0;
            } catch (IOException e) {
                Log.e(TAG, "output stream write to " + BtUtils.toPrintableAddress(mAddress) + " error, Exception: " + e );
                e.printStackTrace();
                return -15;
            }
        }
        Log.w(TAG, "socket is invalid or disconnected " + BtUtils.toPrintableAddress(mAddress));
        return -12;
    }

    /**
     * When restriction is unsupported or not active, this is a plain stream write. Otherwise it
     * passes classType to the socket's four-argument write, and that method's result is mapped to
     * this class's error codes.
     */
    public int write(byte[] data, int classType) {
        if (data == null || data.length == 0) {
            Log.w(TAG, "parameter is invalid");
            return -7;
        }
        if ( mSocket != null) {
            try {
                if (!mIsSupportBluetoothRestrict || !BtUtils.isBluetoothRestrictState(mContext)) {
                    OutputStream outputStream = mSocket.getOutputStream();
                    if (outputStream != null) {
                        outputStream.write(data);
                        Log.i(TAG, "ble addr " + BtUtils.toPrintableAddress(mAddress) + " no restrict "
                                + mLocalIsClient + " write size=" + data.length);
                    }
                    return 0;
                }
            } catch (IOException e) {
                Log.e(TAG, "output stream write for "  + BtUtils.toPrintableAddress(mAddress) + " error, Exception: " + e);
                e.printStackTrace();
                return -15;
            }
            // Restricted state: use the vendor write(byte[], int, int, int) that tags the data class
            try {
                Object ret = ReflectUtil.callObjectMethod(mSocket, "write", new Class[]{byte[].class, int.class, int.class, int.class},
                        new Object[]{data, 0, data.length, classType});
                // Unboxing the result throws if the call returns null or a non-Integer; that is
                // caught below and reported as -18.
                int writeResult = (int) ret ;
                Log.i(TAG, "ble addr " + BtUtils.toPrintableAddress(mAddress) + " restrict "
                        + mLocalIsClient + " write size=" + writeResult + " class_type=" + classType);
                // -2 means the platform filtered the write and maps to -20, -1 maps to -7, any
                // other negative value maps to -18, and a non-negative count means success,
                // returned as 0.
                if (writeResult == -2) {
                    Log.e(TAG, "The write operation for " + BtUtils.toPrintableAddress(mAddress) +" is filtered by BSP");
                    return -20;
                } else if (writeResult == -1){
                    Log.e(TAG, "The write param for " + BtUtils.toPrintableAddress(mAddress) +" is invalid");
                    return -7 ;
                } else if (writeResult < 0) {
                    Log.e(TAG, "The write operation for " + BtUtils.toPrintableAddress(mAddress) +" failed");
                    return -18;
                }
                return 0;
            } catch (Exception e) {
                Log.e(TAG, "No write method in BluetoothSocket for " + BtUtils.toPrintableAddress(mAddress) + ", Exception: " + e);
                return -18;
            }
        }
        Log.w(TAG, "socket is invalid or disconnected " + BtUtils.toPrintableAddress(mAddress));
        return -12;
    }

    /**
     * Debug summary: "c" for a client or "s" for a server, then the socket hash, fd, masked
     * address, PSM, and the flag bits in decimal, where 15 means a failed attempt and 255 means
     * failed and closed.
     */
    public String toStr() {
        return (mLocalIsClient ? "c": "s") + "btSkt=" + mSocketHash
                + " fd=" + mFd
                + " addr=" +BtUtils.toPrintableAddress(mAddress)
                + " psm=" + mPsm
                + " st=" + mConnExceptionAndClosed
                + " this="+ this ;
    }
}
