/*
 * Write-status listener for a channel. A nonzero status reports -7 through notifySendResult and
 * then resets the channel; status 0 does nothing beyond the thread check.
 */
package ble.channel;

public final class AckCallback implements StatusListener {
    public final CapabilityMask channel;

    public AckCallback(CapabilityMask channel) {
        this.channel = channel;
    }

    @Override
    public final void onStatus(int status) {
        CapabilityMask channel = this.channel;
        channel.checkThread();
        if (status != 0) {
            CapabilityMask.notifySendResult(channel, -7);
            channel.reset();
        }
    }
}
