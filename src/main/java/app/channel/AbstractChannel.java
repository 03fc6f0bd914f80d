package app.channel;

import android.content.Context;

import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;

import java.util.concurrent.TimeUnit;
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
    /** Set once the channel is destroyed; a workflow that reuses the channel clears it. */
    public volatile boolean destroyed;

    @Override
    public int getState() {
        return connectState.get();
    }

    @Override
    public void setEndPoint(EndPoint endPoint) {
        this.endPoint = endPoint;
    }

    private static final AtomicInteger SERIAL = new AtomicInteger();

    /** A new nonzero serial number for this channel's connect request; the peer echoes it back. */
    public int generateSerialNumber() {
        serialNumber = SERIAL.incrementAndGet();
        return serialNumber;
    }

    /** Channels whose request info is only the comm type report getInfoJson. */
    @Override
    public String getName() {
        return getInfoJson();
    }

    /** The device type of the peer the transport talks to, which the soft-AP setup is made for. */
    public int getRemoteDevice() {
        EndPoint peer = transport.getLocalEndPoint();
        return peer == null ? 0 : peer.deviceType;
    }

    /** The peer address the advanced channel reached; null until it has one. */
    public String getDescription() {
        return null;
    }

    /**
     * Connects over the presenter as the IP channel does: physical link, device info, notifications,
     * then pairing and identity; the first failing step stops, leaves state 0 and drops the endpoint.
     */
    @Override
    public int connect() {
        if (presenter == null) {
            return ResultCode.GENERAL_ERROR.getCode();
        }
        connectState.set(1);
        int result = ResultCode.COMMUNICATION_ERROR.getCode();
        if (presenter.physicalConnect(endPoint) != 0) {
            result = ResultCode.PHYSICAL_LINK_ERROR.getCode();
        } else if (presenter.connectWithDefaults(endPoint, 1, 2, generateSerialNumber()) == 0
                && presenter.setNotifications(endPoint) == 0) {
            result = presenter.verifyIdentity(endPoint, verifyType).getCode();
            if (result == ResultCode.GENERAL_SUCCESS.getCode()) {
                connectState.set(2);
                return result;
            }
        }
        connectState.set(0);
        transport.removeEndPoint(endPoint);
        return result;
    }

    /** A channel whose connect returns its result has it in its state once connect is done. */
    @Override
    public int awaitResult(TimeUnit timeUnit) throws InterruptedException {
        return connectState.get() == 2 ? ResultCode.GENERAL_SUCCESS.getCode() : ResultCode.COMMUNICATION_ERROR.getCode();
    }

    @Override
    public AppConnInfo complementConnInfo(AppConnInfo info) {
        info.connType = getConnType();
        info.commType = getCommType();
        return info;
    }

    /** The basic workflow's connect at a queue position; a channel without its own form connects plainly. */
    public int createChannel(int position) {
        return connect();
    }

    /** Only the Wi-Fi channels read the peer's MAC from the setting. */
    @Override
    public void setListener(AppSettingRecord setting) {
    }

    @Override
    public void prepare() {
    }

    @Override
    public void destroy() {
    }

    /** Each channel overrides cleanup or disconnect (or both); each defaults to the other. */
    @Override
    public void cleanup() {
        disconnect();
    }

    @Override
    public boolean disconnect() {
        cleanup();
        return true;
    }

    /** True when the lost discovery is the one this channel runs on, so the channel goes down. */
    public boolean dealLost(int discTypeId) {
        return getDiscType() != null && getDiscType().getId() == discTypeId;
    }
}
