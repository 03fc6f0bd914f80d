/*
 * Wraps one BluetoothSocket for an RFCOMM link and turns its exceptions into BTErrorCode results.
 * A client instance is built from a context alone: createSocket resolves the device and makes an
 * insecure socket, then connect tries up to twice within a shared time budget. The server
 * constructor instead wraps a socket that has already been accepted. read and write use the
 * socket's streams directly, and the two-argument write can send through a reflected socket write
 * method when the device reports a Bluetooth restrict state. A close from another thread sets a
 * flag that stops connect from retrying.
 */
package com.wrapper.bt;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.wrapper.btcommon.BtUtils;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.netbus.utils.ReflectUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;
import java.util.UUID;

/**
 * Rfcomm连接中读取数据的类
 */
public class RfcommSocket {

    private static final String TAG = "lyra-RfcommSock";

    /**
     * Bit flags kept in mConnExceptionAndClosed: a failed connect attempt sets CONN_EXCEPTION and
     * close() sets CONN_CLOSED. Only when both are set (0xff) does connect give up without
     * retrying.
     */
    private static final int CONN_EXCEPTION = 0x0f;
    private static final int CONN_CLOSED = 0xf0;
    private static final int CONN_EXCEPTION_AND_CLOSED = (CONN_EXCEPTION | CONN_CLOSED);

    private final Object mSocketLock = new Object();
    private BluetoothAdapter mBluetoothAdapter;

    @GuardedBy("mSocketLock")
    private BluetoothSocket mSocket;
    private BluetoothDevice mDevice;
    private UUID mUuid;
    private String mAddress;
    private int mTimeoutMs;
    /**
     * Used only in write log messages to tell client and server instances apart.
     */
    private String mLocalCliOrServ = "client";
    private Context mContext;
    /**
     * Upper bound on connect's total time budget; a smaller mTimeoutMs from createSocket shrinks
     * the budget.
     */
    private final int CONN_TIMEOUT_MS = 10 * 1000;
    /**
     * Maximum number of connect attempts, counting the first one.
     */
    private final int CONN_RETRY_TIMES = 2;
    /**
     * Evaluates to 0, since anything ANDed with 0 is 0. createSocket also resets it before each
     * new socket.
     */
    private int mConnExceptionAndClosed = CONN_EXCEPTION_AND_CLOSED & 0;
    /**
     * Read once at construction. When false, write(bytes, type) always takes the plain stream
     * path.
     */
    private final boolean mIsSupportBluetoothRestrict;

    /**
     * Client-side instance; there is no socket until createSocket succeeds.
     */
    public RfcommSocket(@NonNull Context context) {
        mContext = Objects.requireNonNull(context);
        mIsSupportBluetoothRestrict = BtUtils.isSupportBluetoothRestrict(mContext);
        mBluetoothAdapter = BtUtils.getClassicBluetoothAdapter(mContext);
        Objects.requireNonNull(mBluetoothAdapter);
        // default is client
        mLocalCliOrServ = "client";
    }

    /**
     * Server-side instance around an accepted socket. connect would return PARAMETER_INVALID here
     * because mDevice is never set, and mAddress stays null until getRemoteAddress fills it.
     */
    public RfcommSocket(@NonNull Context context, @NonNull BluetoothSocket bluetoothSocket) {
        mContext = Objects.requireNonNull(context);
        mSocket = Objects.requireNonNull(bluetoothSocket);
        mIsSupportBluetoothRestrict = BtUtils.isSupportBluetoothRestrict(mContext);
        mBluetoothAdapter = BtUtils.getClassicBluetoothAdapter(mContext);
        Objects.requireNonNull(mBluetoothAdapter);
        mLocalCliOrServ = "server";
    }

    /**
     * Resolves the remote device and UUID, stores the timeout for connect and creates an
     * unconnected insecure socket; securityType and loCache are only logged. It returns
     * PARAMETER_INVALID for null arguments or when getRemoteDevice or UUID.fromString rejects
     * them, PERMISSION_DENIED without BLUETOOTH_CONNECT, and SOCKET_CREATE_EXCEPTION if creation
     * throws or yields null.
     */
    public synchronized int createSocket(String bluetoothAddress, String uuidString, int securityType, boolean loCache, int timeoutMs) {

        if (bluetoothAddress == null || uuidString == null) {
            Log.w(TAG, "createSocket parameter is invalid ");
            return BTErrorCode.ERROR_CODE_PARAMETER_INVALID;
        }

        Log.i(TAG, "createSocket " + BtUtils.toPrintableAddress(bluetoothAddress)
            + " deviceType=" + securityType
            + " loCache=" + loCache);
        try {
            mDevice = mBluetoothAdapter.getRemoteDevice(bluetoothAddress);
            mUuid = UUID.fromString(uuidString);
            mAddress = bluetoothAddress;
            mTimeoutMs = timeoutMs;
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "parameter is invalid(Exception: " + e + "), bluetoothAddress is "
                    + BtUtils.toPrintableAddress(bluetoothAddress) + "uuidString is " + BtUtils.toPrintableUuid(uuidString));
            return BTErrorCode.ERROR_CODE_PARAMETER_INVALID;
        }


        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG,"check self permission fail");
            return BTErrorCode.ERROR_CODE_PERMISSION_DENIED;
        }

        synchronized (mSocketLock) {
            // Clears flags left by an earlier socket, so a past close cannot cancel the next
            // connect.
            mConnExceptionAndClosed = 0;
        }
        try {
            mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(mUuid);
        } catch (IOException e) {
            Log.e(TAG,
                "Bluetooth not available, or insufficient permissions. Is bluetooth enabled " + mBluetoothAdapter.isEnabled() + " Exception: " + e);
            return BTErrorCode.ERROR_CODE_BLUETOOTH_SOCKET_CREATE_EXCEPTION;
        }

        if (null == mSocket) {
            Log.e(TAG, "the created socket is null");
            return BTErrorCode.ERROR_CODE_BLUETOOTH_SOCKET_CREATE_EXCEPTION;
        }

        return BTErrorCode.ERROR_CODE_SUCCESS;
    }

    /**
     * Never throws: a null socket or a failed close is only logged.
     */
    private void safeClose(BluetoothSocket rfcommSocket) {
        if (rfcommSocket == null) {
            Log.e(TAG, "rfcommSocket safeClose null");
            return;
        }

        try {
            rfcommSocket.close();
        } catch (Exception e) {
            Log.e(TAG, "rfcommSocket close fail Exception: " + e);
        }
    }

    /**
     * Connects mSocket within a budget of min(mTimeoutMs, 10000) ms. After each failed attempt the
     * time it took is deducted from the budget. If time remains and fewer than CONN_RETRY_TIMES
     * attempts have run, the socket is closed, recreated and tried again; otherwise it is closed
     * and SOCKET_CONNECT_EXCEPTION is returned. Example: with timeoutMs 3000, a first attempt
     * failing after 1200 ms leaves 1800 ms, so a second attempt runs, and its failure makes
     * retryTimes 2 and ends the loop.
     */
    public synchronized int connect() {
        Log.i(TAG, "connect rfcomm " + BtUtils.toPrintableAddress(mAddress));
        if (mSocket == null || mDevice == null) {
            Log.e(TAG, "connect rfcomm parameter is invalid");
            return BTErrorCode.ERROR_CODE_PARAMETER_INVALID;
        }
        // A zero or negative timeout still allows the first attempt but never a retry.
        long remainMillis = mTimeoutMs < CONN_TIMEOUT_MS? mTimeoutMs : CONN_TIMEOUT_MS;

        int retryTimes = 0;
        long startTime;
        for (;;) {
            startTime = System.currentTimeMillis();

            try {
                // a socket closed after a failed connect is not retried
                synchronized (mSocketLock) {
                    // Both bits mean an attempt failed and close() has run since createSocket. The
                    // socket close() shut is not reconnected, and the bits are cleared before
                    // returning.
                    if ((mConnExceptionAndClosed & CONN_EXCEPTION_AND_CLOSED) == CONN_EXCEPTION_AND_CLOSED) {
                        mConnExceptionAndClosed &= (~CONN_EXCEPTION_AND_CLOSED);
                        Log.i(TAG, "rfcomm socket conn exception and closed, not retry");
                        safeClose(mSocket);
                        return BTErrorCode.ERROR_CODE_CONN_EXCEPTION_AND_CLOSED;
                    }
                }
                Log.i(TAG, "connect rfcomm times=" + retryTimes + " timeout=" + remainMillis);
                // This call blocks with its own timing; remainMillis is only checked between
                // attempts, so a single attempt can outlast the budget.
                mSocket.connect();
                break;
            } catch (Exception e) {
                synchronized (mSocketLock) {
                    mConnExceptionAndClosed |= CONN_EXCEPTION;
                }
                final long consumeMillis = System.currentTimeMillis() - startTime;
                remainMillis -= consumeMillis;
                retryTimes++;
                Log.e(TAG, "connect rfcomm use time=" + consumeMillis
                    + " fail : " + mSocket + " exception: " + e);
                if (remainMillis > 0 && retryTimes < CONN_RETRY_TIMES) {
                    synchronized (mSocketLock) {
                        safeClose(mSocket);
                        try {
                            // Nulled first, so that if creation throws, close() and the stream
                            // methods see no socket rather than the one just closed.
                            mSocket = null;
                            mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(mUuid);
                        } catch (IOException e2) {
                            Log.e(TAG, "Bluetooth not available, or insufficient permissions. Is bluetooth enabled "
                                    + mBluetoothAdapter.isEnabled() + " Exception: " + e2);
                            return BTErrorCode.ERROR_CODE_BLUETOOTH_SOCKET_CREATE_EXCEPTION;
                        }
                        if (mSocket == null) {
                            Log.e(TAG, "the created socket is null");
                            return BTErrorCode.ERROR_CODE_BLUETOOTH_SOCKET_CREATE_EXCEPTION;
                        }
                    }
                } else {
                    safeClose(mSocket);
                    return BTErrorCode.ERROR_CODE_BLUETOOTH_SOCKET_CONNECT_EXCEPTION;
                }
            }
        }

        // Measures only the successful attempt, because startTime is reset at the top of each
        // loop.
        final long lastTime = System.currentTimeMillis() - startTime;
        Log.i(TAG,"connect " + BtUtils.toPrintableAddress(mAddress)
            + " rfcomm success use time=" + lastTime);
        return BTErrorCode.ERROR_CODE_SUCCESS;
    }

    /**
     * Not synchronized on the instance, so it can run while connect holds that monitor. Setting
     * CONN_CLOSED under mSocketLock stops a pending retry. mSocket itself is not nulled, so later
     * reads and writes still reach the closed socket instead of returning CONNECTION_OBJECT_NULL.
     */
    public int close() {
        Log.i(TAG, "disconnect rfcomm " + BtUtils.toPrintableAddress(mAddress));
        synchronized (mSocketLock) {
            if (mSocket == null) {
                Log.w(TAG, "socket is invalid or disconnected " + BtUtils.toPrintableAddress(mAddress));
                return BTErrorCode.ERROR_CODE_CONNECTION_OBJECT_NULL;
            }
            safeClose(mSocket);
            mConnExceptionAndClosed |= CONN_CLOSED;
        }
        return BTErrorCode.ERROR_CODE_SUCCESS;
    }

    /**
     * 获取远程设备的地址，必须先连接成功才能调用
     *
     * @return 返回远程设备的地址
     */
    public String getRemoteAddress() {

        // Refreshes mAddress from the socket's device; this is how a server-side instance, created
        // without an address, learns its peer's address.
        if (mSocket != null) {
            mAddress = mSocket.getRemoteDevice().getAddress();
        } else {
            Log.w(TAG, "socket is invalid or disconnected " + BtUtils.toPrintableAddress(mAddress));
            // An empty string, not null, signals that there is no socket.
            return "";
        }

        return mAddress;

    }

    /**
     * Returns the result of a single InputStream.read, which blocks until data arrives and may
     * fill only part of the buffer. A null or empty buffer and a missing socket are rejected
     * before any read.
     */
    public int read(byte[] buffer) {
        if (buffer == null || buffer.length == 0) {
            Log.w(TAG, "parameter is invalid ");
            return BTErrorCode.ERROR_CODE_PARAMETER_INVALID;
        }

        if (null == mSocket) {
            Log.w(TAG, "socket is invalid or disconnected " + BtUtils.toPrintableAddress(mAddress));
            return BTErrorCode.ERROR_CODE_CONNECTION_OBJECT_NULL;
        }

        int size = 0;
        try {
            size = mSocket.getInputStream().read(buffer);
            Log.d(TAG, "input stream read size is " + size);
        } catch (IOException e) {
            Log.e(TAG, "input stream read error Exception: " + e);
            e.printStackTrace();
            return BTErrorCode.ERROR_CODE_READ_OR_WRITE_THROWN_IOEXCEPTION;
        }

        return size;
    }

    /**
     * Writes the whole buffer to the output stream without any restrict check, and returns SUCCESS
     * rather than the byte count.
     */
    public int write(byte[] buffer) {

        if (buffer == null || buffer.length == 0) {
            Log.w(TAG, "parameter is invalid");
            return BTErrorCode.ERROR_CODE_PARAMETER_INVALID;
        }

        if (null != mSocket) {
            try {
                Log.d(TAG,mLocalCliOrServ + " write size=" + buffer.length);
                mSocket.getOutputStream().write(buffer);
            } catch (IOException e) {
                Log.e(TAG, "output stream write error Exception: " + e);
                e.printStackTrace();
                return BTErrorCode.ERROR_CODE_READ_OR_WRITE_THROWN_IOEXCEPTION;
            }
        } else {
            Log.w(TAG, "socket is invalid or disconnected " + BtUtils.toPrintableAddress(mAddress));
            return BTErrorCode.ERROR_CODE_CONNECTION_OBJECT_NULL;
        }
        return BTErrorCode.ERROR_CODE_SUCCESS;
    }

    /**
     * Uses the plain output stream when restrict is unsupported or not currently active. Otherwise
     * it calls the socket's write(byte[], int, int, int) by reflection with offset 0, the full
     * length and type. It maps -2 to WRITE_FAILURE_DUE_TO_BLUETOOTH_RESTRICT, -1 to
     * PARAMETER_INVALID and any other negative result to WRITE_FAILURE, while zero or more counts
     * as success.
     */
    public int write(byte[] bytes, int type) {
        if (bytes == null || bytes.length == 0) {
            Log.w(TAG, "parameter is invalid");
            return BTErrorCode.ERROR_CODE_PARAMETER_INVALID;
        }

        if (null != mSocket) {
            try {
                if(!mIsSupportBluetoothRestrict || !BtUtils.isBluetoothRestrictState(mContext)){
                    OutputStream outStream = mSocket.getOutputStream();
                    if (outStream!=null){
                        outStream.write(bytes);
                        Log.d(TAG, "no restrict" + mLocalCliOrServ + " write size=" + bytes.length);
                    }
                    return BTErrorCode.ERROR_CODE_SUCCESS;
                }
            } catch (IOException e) {
                Log.e(TAG, "output stream write error Exception: " + e);
                e.printStackTrace();
                return BTErrorCode.ERROR_CODE_READ_OR_WRITE_THROWN_IOEXCEPTION;
            }

            try {
                // Any exception here, including a null or non-integer result failing the int cast,
                // ends as WRITE_FAILURE in the catch below.
                int result = (int) ReflectUtil.callObjectMethod(mSocket, "write", new Class[]{byte[].class, int.class, int.class, int.class}, new Object[]{bytes, 0, bytes.length, type});
                Log.d(TAG,"restrict " + mLocalCliOrServ + " write size=" + result + " class_type=" + type);
                if (result == -2) {
                    Log.e(TAG, "The write operation is filtered by BSP");
                    return BTErrorCode.ERROR_CODE_WRITE_FAILURE_DUE_TO_BLUETOOTH_RESTRICT;
                } else if (result == -1) {
                    Log.e(TAG, "The write param is invalid");
                    return BTErrorCode.ERROR_CODE_PARAMETER_INVALID;
                } else if (result < 0) {
                    Log.e(TAG, "The write operation failed");
                    return BTErrorCode.ERROR_CODE_WRITE_FAILURE;
                }
            } catch (Exception e) {
                Log.e(TAG, "No write method in BluetoothSocket. Exception: " + e);
                return BTErrorCode.ERROR_CODE_WRITE_FAILURE;
            }

        } else {
            Log.w(TAG, "socket is invalid or disconnected " + BtUtils.toPrintableAddress(mAddress));
            return BTErrorCode.ERROR_CODE_CONNECTION_OBJECT_NULL;
        }
        return BTErrorCode.ERROR_CODE_SUCCESS;
    }
}
