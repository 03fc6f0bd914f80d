/*
 * Handles the result of one packet write. After the thread check it logs a warning with the
 * sequence number when status is nonzero. It then passes the same status to the chained listener,
 * if one was given.
 */
package ble.channel;

import android.annotation.SuppressLint;

import bleutil.BleLog;

public final class PacketWriteCallback implements StatusListener {

    public final CapabilityMask channel;
    public final short sequence;
    public final StatusListener next;

    public PacketWriteCallback(CapabilityMask channel, short sequence, AwarePublishPeerSpecifier next) {
        this.channel = channel;
        this.sequence = sequence;
        this.next = next;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public final void onStatus(int status) {
        channel.checkThread();
        if (status != 0) {
            BleLog.warn("Channel", String.format("packet %d write failed", sequence));
        }
        StatusListener listener = next;
        if (listener != null) {
            listener.onStatus(status);
        }
    }
}
