/*
 * Makes one track-events attempt through the AdvertisingManager singleton and logs how many
 * milliseconds it took. It then posts message 123 to the capability mask's outer handler when the
 * network state reports no connection.
 */
package app.uploader;

import android.os.SystemClock;

import app.pubsub.NetworkState2;

import transmitter.PubSubLog;

public final class TrackEventsRunnable implements Runnable {
    public final AdvertisingManager.CapabilityMask capabilityMask;

    public TrackEventsRunnable(AdvertisingManager.CapabilityMask capabilityMask) {
        this.capabilityMask = capabilityMask;
    }

    @Override
    public final void run() {
        // elapsedRealtime is monotonic, so changes to the wall clock cannot distort the measured
        // cost.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        AdvertisingManager.getInstance().tryTrackEvents(false);
        PubSubLog.log("UploaderEngine", "Scheduled try track events cost: " + (SystemClock.elapsedRealtime() - elapsedRealtime));
        boolean connected;
        // The static flag is read while holding the NetworkState2 instance's monitor, which orders
        // this read with any writer that locks the same object.
        synchronized (NetworkState2.getInstance()) {
            connected = NetworkState2.connected;
        }
        // Retry in 15 minutes while there is no connection.
        if (!connected) {
            this.capabilityMask.outer.handler.sendEmptyMessageDelayed(123, 900000);
        }
    }
}
