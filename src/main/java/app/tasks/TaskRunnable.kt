/*
 * Runs one of three deferred actions on target, chosen by kind. 0 installs a GestureTouchListener
 * on a floating delegate's root, 1 retries a BaseConnection, and any other value handles loss of a
 * LevelAppBypassWorkflow's advanced channel. target must be of the type that kind expects, or the
 * cast throws ClassCastException.
 */
package app.tasks

import app.channel.LevelAppBypassWorkflow
import app.ble3.Logger2
import app.spp.AttributeMapper
import app.spp.BaseConnection
import app.channel.ClientBypassState
import com.xiaomi.mi_connect_service.EndPointGovernor
import com.xiaomi.wearable.core.logger
import text.StringFormatter

class TaskRunnable(
    val target: Any,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val delegate = target as BaseFloatingDelegate
                delegate.floatingRoot.setOnTouchListener(
                    GestureTouchListener(delegate)
                )
            }
            1 -> {
                val connection = target as BaseConnection
                // Retries only while the connection reports that it can connect; otherwise nothing
                // happens, not even the flag reset.
                if (!connection.canConnect()) return
                logger.i(connection.logTag, "retryRunnable() connect called")
                connection.connect2(2, false, false)
                // Clears AttributeMapper.flag only when more than a second has passed since
                // lastTime, e.g. 1500 ms clears it and 800 ms leaves it.
                if (System.currentTimeMillis() - AttributeMapper.lastTime > 1000L) {
                    AttributeMapper.flag = false
                }
            }
            else -> {
                val workflow = target as LevelAppBypassWorkflow
                Logger2.log("LevelAppBypassWorkflow", "handleAdvancedChannelLost")
                if (workflow.advancedState != 3) {
                    workflow.setAdvancedState(3, 0)
                }
                // The client is messaged only when a basic channel exists and basicState is 2; the
                // callDisconnected below runs in every case.
                if (workflow.basicChannel != null) {
                    val s2 = workflow.basicState
                    if (s2 == 2) {
                        Logger2.e("LevelAppBypassWorkflow", "handleAdvancedChannelLost, but basic already exist")
                        val resultCode = workflow.context.sendMessage(
                            workflow.basicChannel!!.endPoint,
                            EndPointGovernor.getMessageName(7),
                            ClientBypassState.toJson(2).toByteArray()
                        )
                        Logger2.e(
                            "LevelAppBypassWorkflow",
                            StringFormatter.concat(
                                resultCode,
                                "handleAdvancedChannelLost: send msg to client: result code:"
                            )
                        )
                    }
                }
                workflow.callDisconnected(2)
            }
        }
    }
}
