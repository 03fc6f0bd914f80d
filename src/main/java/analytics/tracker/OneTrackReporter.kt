/*
 * Implements Tracker by forwarding to the OneTrack SDK; setEnabled calls a static method, but
 * getAppId and track need oneTrack assigned first.
 */
package analytics.tracker

import android.content.Context

import androidx.annotation.WorkerThread

import com.xiaomi.onetrack.OneTrack

class OneTrackReporter : Tracker {

    @JvmField
    var oneTrack: OneTrack? = null

    @WorkerThread
    override fun getAppId(): String {
        // Throws NullPointerException while oneTrack is null.
        return oneTrack!!.getInstanceId()
    }

    override fun setEnabled(context: Context, enabled: Boolean) {
        OneTrack.setAccessNetworkEnable(context, enabled)
    }

    override fun track(eventName: String, eventData: Map<String, *>) {
        oneTrack!!.track(eventName, eventData)
    }

}
