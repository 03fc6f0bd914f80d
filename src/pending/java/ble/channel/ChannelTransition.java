/*
 * Pairs a ChannelState and ChannelEvent with an EventCallback; all three references are final and
 * set only in the constructor.
 */
package ble.channel;

import com.xiaomi.miot.ble.channel.ChannelEvent;
import com.xiaomi.miot.ble.channel.ChannelState;

public final class ChannelTransition {
    public final ChannelState state;
    public final ChannelEvent event;
    public final EventCallback listener;

    public ChannelTransition(ChannelState state, ChannelEvent event, EventCallback listener) {
        this.state = state;
        this.event = event;
        this.listener = listener;
    }
}
