package bluetooth

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcel
import java.util.concurrent.CountDownLatch

/**
 * The binding to the system Bluetooth app's nearby service (action
 * miui.bluetooth.mible.MiuiNearbyApiService). nearbyService is set while bound; bindLatch, when
 * set by a waiting caller, is released once the service connects.
 */
object NearbyServiceConnector {
    @Volatile
    var nearbyService: NearbyService? = null

    @Volatile
    var bindLatch: CountDownLatch? = null

    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            nearbyService = service?.let { NearbyService(it) }
            bindLatch?.countDown()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            nearbyService = null
        }
    }

    /**
     * Client side of the service's bonding call, on the descriptor of
     * com.android.bluetooth.ble.app.MiuiNearbyApi. The transaction code is this client's own:
     * the service is the host's and not part of this program.
     */
    class NearbyService(private val remote: IBinder) {
        fun createBondWithoutDialog(address: String): Boolean {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiService")
                data.writeString(address)
                remote.transact(CREATE_BOND_WITHOUT_DIALOG, data, reply, 0)
                reply.readException()
                return reply.readInt() != 0
            } finally {
                reply.recycle()
                data.recycle()
            }
        }
    }

    private const val CREATE_BOND_WITHOUT_DIALOG = IBinder.FIRST_CALL_TRANSACTION + 8
}
