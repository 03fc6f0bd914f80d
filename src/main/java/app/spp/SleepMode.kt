package app.spp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import bluetooth.BluetoothUtils

/** Whether the phone is in device idle (doze) mode, kept up to date by SleepReceiver. */
object SleepMode {
    @JvmField @Volatile var sleepMode = false

    @JvmStatic
    fun isPhoneIdleMode(): Boolean =
        (BluetoothUtils.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager).isDeviceIdleMode

    class SleepReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED) sleepMode = isPhoneIdleMode()
        }
    }
}
