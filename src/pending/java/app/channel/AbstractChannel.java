package app.channel;

import android.content.Context;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;

import java.util.concurrent.atomic.AtomicInteger;

import app.callback3.ExtendedTransport;
import app.callback3.Transport;

/**
 * Base of the channels: the peer endPoint, the connect state (0 idle, 1 connecting, 2 connected,
 * 3 closing), the workflow listening to it, and the transport (messages) and presenter (pairing,
 * identity) the workflow hands on.
 */
public abstract class AbstractChannel implements Channel {
    public volatile EndPoint endPoint;
    public final AtomicInteger connectState = new AtomicInteger(0);
    public volatile Channel.ChannelListener listener;
    /** The workflow that verifies the peer this channel reaches (set with the listener). */
    public volatile Channel.ChannelListener authenticator;
    public Context context;
    public volatile Transport transport;
    public volatile ExtendedTransport presenter;
    public volatile MiIdentityEnum.VerifyType verifyType = MiIdentityEnum.VerifyType.NO_VERIFY;
    public int serialNumber;
    public String sessionId;

    @Override
    public int getState() {
        return connectState.get();
    }

    @Override
    public void setEndPoint(EndPoint endPoint) {
        this.endPoint = endPoint;
    }

    /** True when the lost discovery is the one this channel runs on, so the channel goes down. */
    public boolean dealLost(int discTypeId) {
        return getDiscType() != null && getDiscType().getId() == discTypeId;
    }
}
