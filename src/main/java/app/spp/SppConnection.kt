/*
 * Runs a wearable link over SPP. connect registers this connection, subscribes to SppClient state
 * changes, and starts WearAuthV0 authentication with the device's user id and hex token.
 * Authentication results come back through SppAuthCallbackWrapper. isConnected is true only while
 * connectState is 2004. Both a requested disconnect and one reported by the client set 2000 and
 * call onDisconnect with a code and a reason.
 */
package app.spp

import android.os.Handler
import android.os.Looper
import app.tasks.UiTaskRunnable
import bluetooth.BluetoothUtils
import com.xiaomi.wearable.core.DeviceInfo
import com.xiaomi.wearable.core.isPlayChannel
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.wear.api.SppWearApi
import com.xiaomi.wearable.wear.api.WearAuthV0
import spp.ConnectionStateListener
import spp.SppClient
import codec.HexUtil

class SppConnection(deviceInfo: DeviceInfo, sppApiCall: SppWearApi) :
    BaseConnection(deviceInfo, sppApiCall), ConnectionStateListener {
    val sppApiCall: SppWearApi = sppApiCall

    // 2004 means connected, 2000 disconnected
    var connectState = 1003

    init {
        // Work posted to workHandler runs on the main thread.
        workHandler = Handler(Looper.getMainLooper())
    }

    override fun disconnect(switchDev: Boolean) {
        // The listener is removed before the client disconnects, so a state change raised by that
        // disconnect does not also reach onStateChanged. This path reports 2008 instead of 2000.
        super.disconnect(switchDev)
        (sppApiCall.sppApi as SppClient).removeStateListener(this)
        (sppApiCall.sppApi as SppClient).disconnect()
        connectState = 2000
        onDisconnect(2008, "active disconnect or switch device")
    }

    override fun connect() {
        // Authentication needs a user id, so without one the attempt fails with 108 before any
        // listener is registered.
        if (currentConnectedDevice!!.userId == null) {
            onConnectFailure(108, "userId==null")
            return
        }
        HexUtil.hexToBytes(currentConnectedDevice!!.token ?: "")
        ConnectedAdvTask.addConnected(currentConnectedDevice!!.address, this)
        (sppApiCall.sppApi as SppClient).addStateListener(this)
        // A null token is passed to hexToBytes as an empty string.
        WearAuthV0(
            currentConnectedDevice!!.userId!!,
            HexUtil.hexToBytes(currentConnectedDevice!!.token ?: ""),
            true,
            apiCall as SppWearApi, connectMode,
            currentConnectedDevice!!.appDeviceId
        ).start2(SppAuthCallbackWrapper(this))
    }

    override fun onStateChanged(connected: Boolean) {
        logger.i(
            logTag, "onConnectStatusChanged() called" +
                    " with: connected = $connected , currentConnected = ${isConnected()}"
        )
        // Only a change from connected to not connected acts. A change to connected and a repeat
        // of the current state are only logged.
        if (!isConnected() && connected) {
            logger.i(logTag, "onConnectStatusChanged: onConnected")
        } else if (isConnected() && !connected) {
            logger.i(logTag, "onConnectStatusChanged: onDisconnected")
            connectState = 2000
            onDisconnect(2000, "spp disconnected")
        } else {
            logger.i(logTag, "onConnectStatusChanged: not handle")
        }
    }


    override fun isConnected(): Boolean {
        return connectState == 2004
    }


    /**
     * Code 2011 never leads to a retry. Every other code defers to BaseConnection's rule, and the
     * answer is logged.
     */
    override fun needRetryConnect(code: Int): Boolean {
        return if (code == 2011) false else {
            super.needRetryConnect(code).also { logger.i(logTag, "needRetryConnect: $code $it") }
        }
    }

    override fun onBluetoothClose() {
        super.onBluetoothClose()
        logger.i(logTag, "onBluetoothClose: ")
        // When this is not the play channel and Bluetooth use is restricted, the UiTaskRunnable
        // with code 3 is not posted.
        if (!isPlayChannel() && BluetoothUtils.isBluetoothRestricted()) {
            return
        }
        BluetoothUtils.handler.post(UiTaskRunnable(this, 3))
    }

}
