/*
 * Listens for incoming insecure RFCOMM connections on a named service record and hands each
 * accepted link to the caller as an RfcommSocket. listen must come first: it parses the UUID,
 * closes any earlier listener and opens a new server socket. accept then tries to make the adapter
 * connectable and blocks until a peer connects. close releases the listener and clears it, so
 * listen can be called again. Failures are reported as BTErrorCode values or a null return rather
 * than as exceptions.
 */
package com.wrapper.bt;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.wrapper.btcommon.BtUtils;
import com.xiaomi.continuity.netbus.utils.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.UUID;

/**
 * 发起连接等待连接指令
 */
public class RfcommServerSocket {
    private static final String TAG = "lyra-RfcommSvcSock";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null until listen succeeds and again after close; while it is null, accept returns null.
     */
    private BluetoothServerSocket mServerSocket;
    private String mName;
    private UUID mUuid;

    private Context mContext;

    public RfcommServerSocket(@NonNull Context context) {
        mContext = Objects.requireNonNull(context);
        mBluetoothAdapter = BtUtils.getClassicBluetoothAdapter(context);
        Objects.requireNonNull(mBluetoothAdapter);
        mServerSocket = null;
    }

    /**
     * Calls the adapter's setScanMode(int) through reflection when the scan mode is
     * SCAN_MODE_NONE, asking for SCAN_MODE_CONNECTABLE. It returns false without BLUETOOTH_SCAN,
     * on a nonzero result or on any exception. A mode that is already something other than NONE
     * counts as success.
     */
    private boolean enablePageScan() {
        Log.i(TAG,"enable page scan");
        if (ActivityCompat.checkSelfPermission(mContext,Manifest.permission.BLUETOOTH_SCAN)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            if (mBluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_NONE) {
                Method method = mBluetoothAdapter.getClass().getMethod("setScanMode", int.class);
                int res = (int)method.invoke(mBluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE);
                if (res != 0) {
                    Log.w(TAG,"enable page scan fail, res = " + res);
                    return false;
                }
            } else {
                Log.w(TAG,"page scan is already enable");
            }
        } catch (Exception e) {
            Log.w(TAG,"enable page scan fail exception" + e);
            return false;
        }
        return true;
    }

    /**
     * 接受连接，阻塞式
     *
     * @return 返回连接好的sock
     */
    public RfcommSocket accept() {
        BluetoothSocket socket = null;
        // Reads the field once into a local, so a concurrent close cannot null it between the
        // check and the accept call.
        BluetoothServerSocket serverSocket = mServerSocket;

        if (null == serverSocket) {
            Log.e(TAG, "accept() failed for mServerSocket is null");
            return null;
        }

        // A failed page-scan enable is only logged; accept still goes on to wait for a peer.
        if (!enablePageScan()) {
            Log.w(TAG,"Page scan is disable");
        }
        try {
            // Blocks until a peer connects. If the server socket is closed meanwhile, the
            // IOException is turned into a null return.
            socket = serverSocket.accept();
        } catch (IOException e) {
            Log.e(TAG, "Socket accept() failed: " + e);
            return null;
        }

        return new RfcommSocket(mContext, socket);
    }

    public void close() {

        if (null == mServerSocket) {
            return;
        }
        try {
            mServerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared even when close throws, so the object never keeps a server socket it has tried
        // to close.
        mServerSocket = null;

    }

    public int listen(String name, String uuidString) {
        if (uuidString == null || name == null) {
            Log.e(TAG, "listen fail, uuidString or name is null");
            return BTErrorCode.ERROR_CODE_PARAMETER_INVALID;
        }

        try {
            // The name is stored before the UUID is parsed, so a malformed UUID still overwrites
            // mName.
            mName = name;
            mUuid = UUID.fromString(uuidString);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "listen fail, uuidString is " +BtUtils.toPrintableUuid(uuidString) + " Exception: " + e);
            return BTErrorCode.ERROR_CODE_PARAMETER_INVALID;
        }

        try {
            // Closing the old listener first means a second listen call replaces it rather than
            // leaving it open.
            close();
            // If this throws, mServerSocket stays null, because close above has already cleared
            // it.
            mServerSocket = mBluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord(mName, mUuid);
        } catch (SecurityException e) {
            Log.e(TAG, "security exception occur Exception: " + e);
            return BTErrorCode.ERROR_CODE_GENERAL_FAILED;
        } catch (IOException e) {
            Log.e(TAG, "listen() failed Exception: " + e);
            return BTErrorCode.ERROR_CODE_GENERAL_FAILED;
        } catch (Exception e) {
            Log.e(TAG, "Exception listen() failed " + e);
            return BTErrorCode.ERROR_CODE_GENERAL_FAILED;
        }

        return BTErrorCode.ERROR_CODE_SUCCESS;
    }
}
