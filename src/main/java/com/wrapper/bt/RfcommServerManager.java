/*
 * Accepts incoming classic Bluetooth RFCOMM connections and exposes each one by an integer handle.
 * The expected order is init to obtain the adapter, listen to open one insecure server socket
 * registered under a name and UUID, then accept, repeated, to wait for a client and store its
 * socket under the lowest free handle from 0 to 5. read, write, disconnect and getAddressByHandle
 * resolve that handle through a concurrent map. close releases the shared server socket, after
 * which accept returns -13, and deInit resets the remaining state.
 */
package com.wrapper.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.wrapper.btcommon.BtUtils;
import com.xiaomi.continuity.netbus.utils.LogUtil;
import com.xiaomi.continuity.netbus.utils.ReflectUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RfcommServerManager {
    private static final String TAG = "RfcommServerManager";
    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    private boolean mIsInitiated = false;
    /**
     * Handle-to-socket map; keys always lie in 0..MAX_RFCOMM_CONNECTION_COUNT-1 because only
     * getValidHandle supplies them.
     */
    private ConcurrentHashMap<Integer, BluetoothSocket> mSocketList = new ConcurrentHashMap();
    /**
     * Set by listen, released by close; accept uses it and returns -13 while it is null.
     */
    private BluetoothServerSocket mServerSocket = null;
    private int MAX_RFCOMM_CONNECTION_COUNT = 6;
    private final boolean isSupportBluetoothRestrict;

    public RfcommServerManager(@NonNull Context context) {
        Objects.requireNonNull(context);
        this.mContext = context;
        isSupportBluetoothRestrict = BtUtils.isSupportBluetoothRestrict(context);
    }

    /**
     * Same rule as the client side: the lowest key in 0..5 not in the map, or -1 when six sockets
     * are held.
     */
    private int getValidHandle() {
        if (this.mSocketList.size() >= MAX_RFCOMM_CONNECTION_COUNT) {
            return -1;
        }
        for (int i = 0; i < MAX_RFCOMM_CONNECTION_COUNT; i++) {
            if (!this.mSocketList.containsKey(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Blocks until a client connects. The client is accepted before a handle is checked, so when
     * all six handles are taken the new socket is closed and -1 is returned. Returns -14 when
     * accept throws, which includes close being called on the server socket from another thread.
     */
    public int accept() {
        if (this.mServerSocket == null) {
            LogUtil.e("RfcommServerManager", "accept() failed for mServerSocket is null");
            return -13;
        }
        // The result is only logged; accept goes ahead whether or not page scan could be enabled.
        if (!enablePageScan()) {
            LogUtil.w("RfcommServerManager", "Page scan is enable");
        }
        try {
            BluetoothSocket socketTmp = this.mServerSocket.accept();
            int handle = getValidHandle();
            if (handle >= 0) {
                this.mSocketList.put(Integer.valueOf(handle), socketTmp);
            } else {
                LogUtil.e("RfcommServerManager", "handle:" + handle + "<0,socket BluetoothDevice addr: " + BtUtils.toPrintableAddress(socketTmp.getRemoteDevice().getAddress()) + ", call socket.close()");
                try {
                    socketTmp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return handle;
        } catch (IOException e2) {
            LogUtil.e("RfcommServerManager", "Socket Type accept() failed: " + e2);
            return -14;
        }
    }

    /**
     * Closes and forgets only the listening socket; connections already in the handle map stay
     * open.
     */
    public void close() {
        if (this.mServerSocket == null) {
            return;
        }
        try {
            this.mServerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.mServerSocket = null;
    }

    /**
     * Drops the adapter, the server socket reference and all handle entries and returns 0, or -2
     * if init had not succeeded.
     */
    public int deInit() {
        LogUtil.i("RfcommServerManager", "deInit enter, mIsInitiated=" + this.mIsInitiated);
        if (this.mIsInitiated) {
            this.mBluetoothAdapter = null;
            this.mServerSocket = null;
            this.mSocketList.clear();
            this.mIsInitiated = false;
            return 0;
        }
        return -2;
    }

    /**
     * Closes the socket and frees the handle, returning 0 even if close throws; returns -7 for a
     * negative handle and -12 for an unknown one.
     */
    public int disconnect(int handle) {
        if (handle < 0) {
            LogUtil.w("RfcommServerManager", "parameter is invalid " + handle);
            return -7;
        }
        BluetoothSocket socket = this.mSocketList.get(Integer.valueOf(handle));
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.mSocketList.remove(Integer.valueOf(handle));
            return 0;
        }
        LogUtil.w("RfcommServerManager", "handle is invalid or disconnected " + handle);
        return -12;
    }

    /**
     * Requires BLUETOOTH_SCAN and an adapter from init. Any scan mode other than SCAN_MODE_NONE
     * counts as already enabled. It returns false when the permission is missing or when the
     * reflective setScanMode call returns a nonzero result.
     */
    public boolean enablePageScan() {
        LogUtil.i("RfcommServerManager", "enable page scan");
        if (ActivityCompat.checkSelfPermission(this.mContext, "android.permission.BLUETOOTH_SCAN") != 0) {
            return false;
        }
        if (this.mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_NONE) {
            LogUtil.w("RfcommServerManager", "page scan is already enable");
            return true;
        }
        try {
            // Hidden API: switch from SCAN_MODE_NONE to SCAN_MODE_CONNECTABLE
            Method setScanModeMethod = this.mBluetoothAdapter.getClass().getMethod("setScanMode", Integer.TYPE);
            int res = ((Integer) setScanModeMethod.invoke(this.mBluetoothAdapter, 21)).intValue();
            if (res != 0) {
                LogUtil.w("RfcommServerManager", "enable page scan fail, res = " + res);
                return false;
            }
        } catch (Exception e) {
            LogUtil.w("RfcommServerManager", "enable page scan fail exception" + e);
        }
        return true;
    }

    public String getAddressByHandle(int handle) {
        if (handle < 0) {
            LogUtil.w("RfcommServerManager", "parameter is invalid, handle is " + handle);
            return null;
        }
        BluetoothSocket socket = this.mSocketList.get(Integer.valueOf(handle));
        if (socket != null) {
            return socket.getRemoteDevice().getAddress();
        }
        LogUtil.w("RfcommServerManager", "handle is invalid or disconnected " + handle);
        return null;
    }

    /**
     * Returns -3 if already initiated and -5 when no adapter is available, leaving mIsInitiated
     * false so init can be retried.
     */
    public int init() {
        LogUtil.i("RfcommServerManager", "init enter, mIsInitiated=" + this.mIsInitiated);
        if (this.mIsInitiated) {
            return -3;
        }
        this.mBluetoothAdapter = BtUtils.getClassicBluetoothAdapter(this.mContext);
        if (this.mBluetoothAdapter == null) {
            LogUtil.e("RfcommServerManager", "init enter, mBluetoothAdapter null");
            return -5;
        }
        this.mSocketList.clear();
        this.mServerSocket = null;
        this.mIsInitiated = true;
        return 0;
    }

    /**
     * Returns -7 for a null name or UUID or a malformed UUID, 0 once the server socket is created,
     * and -1 for any exception while creating it. If creation throws, the assignment does not
     * happen and mServerSocket keeps its previous value.
     */
    public int listen(String name, String uuidString) {
        UUID uuid;
        if (uuidString == null || name == null) {
            LogUtil.e("RfcommServerManager", "listen fail, uuidString or name is null");
            return -7;
        }
        try {
            uuid = UUID.fromString(uuidString);
        } catch (IllegalArgumentException e) {
            LogUtil.e("RfcommServerManager", "listen fail, uuidString is " + BtUtils.toPrintableUuid(uuidString) + " Exception: " + e);
            return -7;
        }
        int err_code = 0;
        try {
            this.mServerSocket = this.mBluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
        } catch (SecurityException e2) {
            LogUtil.e("RfcommServerManager", "security exception occur Exception: " + e2);
            err_code = -1;
        } catch (IOException e3) {
            LogUtil.e("RfcommServerManager", "listen() failed Exception: " + e3);
            err_code = -1;
        } catch (Exception e4) {
            LogUtil.e("RfcommServerManager", "Exception listen() failed " + e4);
            err_code = -1;
        }
        return err_code;
    }

    /**
     * Unlike the client, a zero-length buffer is accepted here; InputStream.read then returns 0
     * without blocking. Otherwise it returns the byte count, -1 at end of stream, -12 for an
     * unknown handle or -15 on an I/O error.
     */
    public int read(int handle, byte[] buffer) {
        if (handle < 0 || buffer == null) {
            LogUtil.w("RfcommServerManager", "parameter is invalid ");
            return -7;
        }
        BluetoothSocket socket = this.mSocketList.get(Integer.valueOf(handle));
        if (socket != null) {
            try {
                return socket.getInputStream().read(buffer);
            } catch (IOException e) {
                LogUtil.e("RfcommServerManager", "input stream read error Exception: " + e);
                e.printStackTrace();
                return -15;
            }
        }
        LogUtil.w("RfcommServerManager", "handle is invalid or disconnected " + handle);
        return -12;
    }

    /**
     * Writes the whole buffer and returns 0, -7 for bad arguments or an empty buffer, -12 for an
     * unknown handle and -15 on an I/O error.
     */
    public int write(int handle, byte[] buffer) {
        if (handle < 0 || buffer == null || buffer.length == 0) {
            LogUtil.w("RfcommServerManager", "parameter is invalid ");
            return -7;
        }
        BluetoothSocket socket = this.mSocketList.get(Integer.valueOf(handle));
        if (socket != null) {
            try {
                socket.getOutputStream().write(buffer);
                return 0;
            } catch (IOException e) {
                LogUtil.e("RfcommServerManager", "output stream write error Exception: " + e);
                e.printStackTrace();
                return -15;
            }
        }
        LogUtil.w("RfcommServerManager", "handle is invalid or disconnected " + handle);
        return -12;
    }

    /**
     * Same logic as the client's three-argument write. Under active restriction, the socket's
     * reflected write(byte[], int, int, int) result is mapped -2 to -17, -1 to -7, any other
     * negative value to -18, and zero or more to 0.
     */
    public int write(int handle, byte[] buffer, int class_type) {
        if (handle < 0 || buffer == null || buffer.length == 0) {
            LogUtil.w("RfcommServerManager", "parameter is invalid ");
            return -7;
        }
        BluetoothSocket socket = this.mSocketList.get(Integer.valueOf(handle));
        if (socket != null) {
            try {
                boolean restrict = this.isSupportBluetoothRestrict && BtUtils.isBluetoothRestrictState(this.mContext);
                if (!restrict) {
                    OutputStream outputStream = socket.getOutputStream();
                    if (outputStream != null) {
                        outputStream.write(buffer);
                        LogUtil.i("RfcommServerManager", "no restrict server write end size is " + buffer.length);
                    }
                    return 0;
                }
                try {
                    int ret = ((Integer) ReflectUtil.callObjectMethod(socket, "write", new Class[]{byte[].class, Integer.TYPE, Integer.TYPE, Integer.TYPE}, buffer, 0, Integer.valueOf(buffer.length), Integer.valueOf(class_type))).intValue();
                    LogUtil.i("RfcommServerManager", "restrict server write end size is " + ret + " class_type " + class_type);
                    if (ret == -2) {
                        LogUtil.e("RfcommServerManager", "The write operation is filtered by BSP");
                        return -17;
                    }
                    if (ret == -1) {
                        LogUtil.e("RfcommServerManager", "The write param is invalid");
                        return -7;
                    }
                    if (ret < 0) {
                        LogUtil.e("RfcommServerManager", "The write operation failed");
                        return -18;
                    }
                    return 0;
                } catch (Exception e) {
                    LogUtil.e("RfcommServerManager", "No write method in BluetoothSocket. Exception: " + e);
                    return -18;
                }
            } catch (IOException e2) {
                LogUtil.e("RfcommServerManager", "output stream write error Exception: " + e2);
                e2.printStackTrace();
                return -15;
            }
        }
        LogUtil.w("RfcommServerManager", "handle is invalid or disconnected " + handle);
        return -12;
    }
}
