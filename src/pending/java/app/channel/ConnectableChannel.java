package app.channel;

import com.xiaomi.mi_connect_service.ResultCode;

import java.util.concurrent.TimeUnit;

/**
 * An advanced channel that the basic channel brings up: it is attached to the basic channel whose
 * endpoint carries its setting, and the accept states wait for its connect.
 */
public abstract class ConnectableChannel extends AbstractChannel {
    public abstract void attachChannel(AbstractChannel channel);

    public abstract boolean awaitConnect(TimeUnit unit) throws InterruptedException;

    @Override
    public int awaitResult(TimeUnit unit) throws InterruptedException {
        return awaitConnect(unit) ? ResultCode.GENERAL_SUCCESS.getCode() : ResultCode.COMMUNICATION_ERROR.getCode();
    }
}
