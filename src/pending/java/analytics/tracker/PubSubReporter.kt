/*
 * Implements Tracker over PubSub: track hands each event to a background task when its
 * configuration, publisher and ids are present, and otherwise logs and drops it. setEnabled
 * forwards the switch as a dispatched event rather than calling the SDK, and getAppId yields no
 * id.
 */
package analytics.tracker

import android.content.Context
import android.text.TextUtils

import androidx.annotation.WorkerThread

import com.ot.pubsub.PubSubTrack

import app.analytics.MapTrackTask
import app.analytics.PubSubPublisher
import app.ble3.Logger2
import onetrack.util.AnalyticsDispatcher
import onetrack.util.FbeUtil
import transmitter.PubSubLog
import config.NetworkSwitchEvent

class PubSubReporter : Tracker {

    @JvmField
    var pubSubTrack: PubSubTrack? = null

    @WorkerThread
    override fun getAppId(): String {
        // Logs and returns an empty string, so no instance id is available here.
        Logger2.log("PubSubReport", "getInstanceId No impl in PubSubReport")
        return ""
    }

    override fun setEnabled(context: Context, enabled: Boolean) {
        // FbeUtil is initialised with the application context before the event is dispatched.
        FbeUtil.init(context.applicationContext)
        AnalyticsDispatcher.dispatch(NetworkSwitchEvent(enabled))
    }

    override fun track(eventName: String, eventData: Map<String, Any>) {
        // Throws NullPointerException if pubSubTrack is unassigned.
        val track = pubSubTrack!!
        val properties = HashMap<String, Any>()
        val configuration = track.a
        if (configuration != null) {
            val publisher = track.b
            // "idm-global" is the topic the events are published to
            if (publisher != null && !TextUtils.isEmpty(configuration.projectId) && !TextUtils.isEmpty(configuration.keyId)
                && !TextUtils.isEmpty(configuration.appId) && !TextUtils.isEmpty("idm-global")) {
                // Runs asynchronously on the shared executor with an empty properties map; the
                // return skips the drop log.
                PubSubPublisher.executor.execute(MapTrackTask(publisher, eventName, eventData, configuration.keyId, properties))
                return
            }
        }
        // Reached when either value read from track is null or any id is empty.
        PubSubLog.debug("PubSubAnalytics", "The Configuration or ProjectId or PrivateKeyId or AppId or Topic or data is empty, skip it!")
    }

}
