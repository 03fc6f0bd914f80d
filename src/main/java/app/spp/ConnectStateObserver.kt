package app.spp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import bluetooth.BluetoothUtils
import com.xiaomi.wearable.connection.IDeviceStateListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Carries the connect state of wear devices: connections send it as the in-app broadcast
 * DEVICE_CONNECT_STATE_CHANGE (notify), and receiver hands it to the registered listeners.
 */
object ConnectStateObserver {
    const val ACTION = "com.xiaomi.wearable.DEVICE_CONNECT_STATE_CHANGE"
    const val STATE_CONNECTING = 1
    const val STATE_CONNECTED = 2
    const val STATE_FAILED = 3
    const val STATE_DISCONNECTED = 4
    private val listeners = CopyOnWriteArrayList<IDeviceStateListener>()

    @JvmField
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action != ACTION) return
            val did = intent.getStringExtra("did")
            val code = intent.getIntExtra("code", 0)
            val retryTimes = intent.getIntExtra("retryTimes", 0)
            for (listener in listeners) {
                when (intent.getIntExtra("state", 0)) {
                    STATE_CONNECTING -> listener.onConnectStart(did ?: "")
                    STATE_CONNECTED -> listener.onConnectSuccess(did)
                    STATE_FAILED -> listener.onConnectFailure(did, code, retryTimes)
                    STATE_DISCONNECTED -> listener.onDisconnect(did)
                }
            }
        }
    }

    @JvmStatic
    fun addListener(listener: IDeviceStateListener) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun registerListener(listener: IDeviceStateListener) = addListener(listener)

    @JvmStatic
    fun notify(did: String?, state: Int, code: Int, retryTimes: Int) {
        val context = BluetoothUtils.getContext()
        context.sendBroadcast(
            Intent(ACTION).setPackage(context.packageName).putExtra("did", did).putExtra("state", state)
                .putExtra("code", code).putExtra("retryTimes", retryTimes)
        )
    }
}
