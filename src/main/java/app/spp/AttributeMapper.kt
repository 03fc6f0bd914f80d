package app.spp

import android.app.Application
import com.xiaomi.wearable.core.logger
import org.json.JSONObject

/**
 * Shared flags of the wear side: whether this is the main process, the last connect by the client
 * (connectFlag, connectTime), the last floating entry (update: lastTime, flag), and a map as JSON.
 */
object AttributeMapper {
    @JvmField var lastTime = 0L
    @JvmField var flag = false
    @JvmField var connectFlag = false
    @JvmField var connectTime = 0L
    @JvmField val isMainProcess: Boolean = Application.getProcessName()?.contains(':') != true

    @JvmStatic
    fun update(tag: String) {
        logger.i(tag, "update() called")
        lastTime = System.currentTimeMillis()
        flag = true
    }

    @JvmStatic
    fun toJson(map: Map<*, *>?): JSONObject = if (map == null) JSONObject() else JSONObject(map)
}
