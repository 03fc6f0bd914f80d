/*
 * Runs one deferred task picked by an integer kind, first casting the stored target to the type
 * that kind expects. Kinds 0 to 4 probe a capability helper, reconnect GATT, unbind a connector,
 * reset an action bar background or clear a receiver queue, and any other value updates an action
 * bar view. A kind that does not match the target's real type fails with a ClassCastException when
 * the task runs.
 */
package com.ixleria.wifi.util

import actionbar.ActionBarBackgroundHolder
import app.transport.ReceiverQueue
import androidx.lifecycle.Lifecycle
import app.ble.miui.MiuiBluetoothGatt
import com.xiaomi.continuity.infra.ServiceConnector
import miuix.appcompat.internal.app.widget.ActionBarView
import theme.ThemeUtils

/** Runs one of several small tasks on [target], picked by [kind]. */
class WifiUtilRunnable(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> WifiCapabilityHelper.probeBeacon80Mode(target as WifiCapabilityHelper)
            // Connects the manager's GATT to its device again.
            1 -> (target as MiuiBluetoothGatt).connectGatt()
            2 -> (target as ServiceConnector.Impl<*>).unbind()
            3 -> {
                // Resolves the theme's action bar item background from the holder's context and
                // puts it on the holder's target view.
                val holder = target as ActionBarBackgroundHolder
                val icon = ThemeUtils.resolveDrawable(holder.context, android.R.attr.actionBarItemBackground)
                holder.targetView.setBackground(icon)
            }
            4 -> (target as ReceiverQueue).queue.clear()
            else -> {
                // Every kind outside 0 to 4 lands here, so this branch is the default rather than
                // one more fixed case.
                val actionBarView = target as ActionBarView
                val presenter = actionBarView.m0
                if (presenter != null && presenter.p()) {
                    val lifecycleOwner = actionBarView.N
                    // A null lifecycle owner yields false, so the call runs only when an owner
                    // exists and its state is not RESUMED.
                    if (if (lifecycleOwner != null) !lifecycleOwner.lifecycle.currentState.equals(Lifecycle.State.RESUMED) else false) {
                        actionBarView.m0.n(false)
                    }
                }
            }
        }
    }
}
