package global

import android.content.Context
import android.os.Handler
import bluetooth.BluetoothUtils

/** The process context and main handler, as the wear core's service connector reads them. */
val context: Context
    get() = BluetoothUtils.getContext()!!

val handler: Handler
    get() = BluetoothUtils.handler
