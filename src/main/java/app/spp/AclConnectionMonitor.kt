package app.spp

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.xiaomi.wearable.core.logger

/** Reports a dropped ACL link of a device to its SPP connection as a lost connection. */
object AclConnectionMonitor {
    @JvmField
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
            logger.i("AclConnectionMonitor", "onReceive() ${intent.action}")
            if (intent.action == BluetoothDevice.ACTION_ACL_DISCONNECTED) {
                ConnectedAdvTask.get(device.address)?.onStateChanged(false)
            }
        }
    }
}
