/*
 * Relays Bluetooth adapter state broadcasts to the manager's stateListeners, forwarding only the
 * final on and off states.
 */
package app.ble2

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class BluetoothStateReceiver(val manager: BleChannelManager) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // An intent without the extra defaults to STATE_OFF, so it is reported as off. The
        // turning-on and turning-off states fail the check below and are dropped.
        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
        if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
            manager.stateListeners.forEach { it.onCode(state) }
        }
    }
}
