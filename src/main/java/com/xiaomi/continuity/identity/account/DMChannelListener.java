/*
 * Callbacks for a DM channel: received cloud message bytes, plus channel closed and channel opened
 * events.
 */
package com.xiaomi.continuity.identity.account;

public interface DMChannelListener {
    void onCloudMessageRecv(byte[] body);
    void onDMCHannelClosed();
    void onDMCHannelOpened();
}
