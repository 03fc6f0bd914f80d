package bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.UserManager

/**
 * The context, handlers and caller lookups shared by the Bluetooth and wearable code. The wear
 * core client sets context when it starts.
 */
@SuppressLint("StaticFieldLeak")
object BluetoothUtils {
    @JvmField
    var context: Context? = null

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    /** A handler on its own thread, started on first use. */
    @JvmField
    val handlerThreadLazy: Lazy<Handler> = lazy {
        val thread = HandlerThread("BluetoothUtils")
        thread.start()
        Handler(thread.looper)
    }

    val appContext: Context
        get() = context!!.applicationContext

    @JvmStatic
    fun getContext(): Context = context!!

    @JvmStatic
    fun getHandler(): Handler = handler

    @JvmStatic
    fun getCallingPackageName(): String? = context?.packageManager?.getNameForUid(Binder.getCallingUid())

    @JvmStatic
    fun isBluetoothRestricted(): Boolean =
        (context?.getSystemService(Context.USER_SERVICE) as UserManager?)?.hasUserRestriction(UserManager.DISALLOW_BLUETOOTH) == true

    @SuppressLint("MissingPermission", "HardwareIds")
    @JvmStatic
    fun getBtMacForBonjour(): String? = BluetoothAdapter.getDefaultAdapter()?.address
}
