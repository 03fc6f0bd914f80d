package com.wrapper.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import androidx.annotation.NonNull;

import com.wrapper.btcommon.BtUtils;
import com.xiaomi.continuity.netbus.utils.Log;

import java.io.IOException;
import java.util.Objects;

/**
 * BluetoothServerSocket for listening for incoming L2CAP Connection-oriented
 * Channels.
 */
public class BleL2capServerSocket {
    /**
     * Listens for one insecure L2CAP connection-oriented channel at a time. The order of use is
     * listen(), then getPsm() for the peer, then accept(), then close().
     */
    private static final String TAG = "lyra-BleL2capServerSocket";

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothServerSocket mServerSocket;
    private int psm = 0;

    private String mSocketHash;

    private Context mContext = null;

    /**
     * Constructs a BluetoothServerSocket for listening for incoming L2CAP Connection-oriented
     * Channels.Please use {@link #listen()} to initiate a socket or establish a connection.
     * */
    public BleL2capServerSocket(@NonNull Context context) {
        Objects.requireNonNull(context);
        mContext = context;

        mBluetoothAdapter = BtUtils.getBleAdapter(context);

        // The constructor throws NullPointerException when no LE adapter is available.
        Objects.requireNonNull(mBluetoothAdapter);

        mServerSocket = null;
        psm = 0;
    }

    /**
     * Block until a connection is established. Returns a connected {@link BleL2capSocket} object.
     * Once this returns a connected socket, this socket is no longer listening for
     * additional connections.
     * This is a blocking call and will only return on successful connection or try to connect fail.
     * @return A connected L2cap Socket
     */
    public BleL2capSocket accept() {
        Log.i(TAG, "accept");
        BluetoothSocket socket;

        // Returns null when listen() has not succeeded or the socket was closed. It also returns
        // null when the blocking accept throws, which includes being closed from another thread.
        if (mServerSocket == null) {
            Log.e(TAG, "accept() failed for mServerSocket is null");
            return null;
        }
        try {
            socket = mServerSocket.accept();
        } catch (IOException e) {
            Log.e(TAG, "Socket Type accept() failed: " + e);
            return null;
        }

        // If a connection was accepted
        return new BleL2capSocket(mContext, socket);
    }

    /**
     * After listen() has been called, call this function to release the socket. use a new
     * call for listen() when it's time to initiate again.
     */
    public void close() {
        Log.i(TAG, "close mServerSocket=" + mSocketHash);
        if (mServerSocket == null) {
            return;
        }

        try {
            mServerSocket.close();
            mServerSocket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Put the L2CAP Socket in listening mode and return the PSM.
     * The returned PSM will be useful when we start the connection.
     * Calling this function is a non-blocking call, and once completed, the L2CAP socket will
     * remain in listening to the connection status.
     *
     * @return 0 on success, -1 if an error happens.
     */
    public int listen() {
        int ret;
        Log.i(TAG, "listen");

        try {
            // An insecure channel needs no pairing or encryption. The stack assigns the PSM, and
            // the peer needs it to connect.
            mServerSocket = mBluetoothAdapter.listenUsingInsecureL2capChannel();
            mSocketHash = Integer.toHexString(System.identityHashCode(mServerSocket));
            // psm changes only when listen() succeeds. A failed listen() keeps the previous value,
            // which is 0 before the first success.
            psm = mServerSocket.getPsm();
            ret = 0;
            Log.i(TAG, "mServerSocket=" + mSocketHash + " psm=" + psm);
            return ret;
        } catch (SecurityException se) {
            Log.e(TAG, "security exception occur Exception: " + se);
            ret = -1;
        } catch (IOException ioe) {
            Log.e(TAG, "listen() failed Exception: " + ioe);
            ret = -1;
        } catch (Exception e) {
            Log.e(TAG, "Exception listen() failed " + e);
            ret = -1;
        }
        return ret;
    }

    /**
     * @return Used to obtain the received PSM, corresponding to the calling time of listen.
     */
    public int getPsm() {
        // The value stays at whatever the last successful listen() returned, even after close().
        return psm;
    }
}
