package devicestate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Keeps whether the screen is on: off at SCREEN_OFF, on again at USER_PRESENT. */
object ScreenStateReceiver {
    @JvmField
    @Volatile
    var screenOn = true

    @JvmField
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_SCREEN_OFF -> screenOn = false
                Intent.ACTION_USER_PRESENT -> screenOn = true
            }
        }
    }
}
