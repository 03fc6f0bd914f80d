/*
 * Handles the events of a basic connection that this side started as client. Each handler logs,
 * moves the shared ConnectWorkflow to another state through getOrCreateState and then, depending
 * on the event, sends a connect message over the workflow's basicChannel, reports progress or a
 * result to the callback's security info, and tears the channel down. The helpers sendConnectMsg,
 * clearChannel and sendRejectResult all read context.basicChannel and context.callback. In every
 * handler the state switch comes first.
 */
package app.channel;

import app.ble3.Logger2;
import app.callback2.ConnectionCallback;
import app.callback3.ExtendedTransport;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;

// 发起方 + 作为客户端

public final class ClientBasicInitiatedState extends ClientBypassState {
    /**
     * Owning workflow; gives every handler the state registry, the basic channel and the transport
     * callback.
     */
    public final ConnectWorkflow context;

    public ClientBasicInitiatedState(ConnectWorkflow appBypassWorkflow) {
        this.context = appBypassWorkflow;
    }

    @Override
    public final void release() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicInitiated", "localDisconnectBasic");
        ConnectWorkflow appBypassWorkflow = this.context;
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(1));
        // The message is sent before clearChannel, so it leaves over the channel before that
        // channel is cleaned up.
        sendConnectMsg(EndPointGovernor.getMessageName(7), ClientBypassState.toJson(1));
        clearChannel();
        appBypassWorkflow.callback.getSecurityInfo().onProgress(appBypassWorkflow.callback.getMode(), appBypassWorkflow.callback.getRetryCount(), 1);
    }

    @Override
    public final void onError() {
    }

    @Override
    public final void enter() {
        Logger2.debug("LevelAppBypassWorkflow:ClientBypassStateBasicInitiated", "enter basic Initiated");
    }

    @Override
    public final void onTimeout() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicInitiated", "basicConnectionLost");
        ConnectWorkflow appBypassWorkflow = this.context;
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(1));
        ExtendedTransport extendedTransport = appBypassWorkflow.callback;
        // Connection loss is reported as COMMUNICATION_ERROR with an empty string and null
        // connection info, and the workflow falls back to state 1.
        extendedTransport.getSecurityInfo().onResult(extendedTransport.getMode(), extendedTransport.getRetryCount(), "", 1, null, ResultCode.COMMUNICATION_ERROR.getCode());
        clearChannel();
    }

    @Override
    public final void retry() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicInitiated", "remoteAcceptBasic");
        ConnectWorkflow appBypassWorkflow = this.context;
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(4));
    }

    @Override
    public final void onPaired() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicInitiated", "localAcceptBasic");
        ConnectWorkflow appBypassWorkflow = this.context;
        // Only a send that returns true (sendMessage gave 0) advances to state 3. A failed send
        // rolls back to state 1, clears the channel and reports COMMUNICATION_ERROR.
        if (sendConnectMsg(EndPointGovernor.getMessageName(4), ClientBypassState.toJson(1))) {
            appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(3));
            return;
        }
        Logger2.error("LevelAppBypassWorkflow:ClientBypassStateBasicInitiated", "localAcceptBasic send Connect MSG Failed!");
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(1));
        clearChannel();
        int code = ResultCode.COMMUNICATION_ERROR.getCode();
        ConnectionCallback connectionCallback = appBypassWorkflow.callback.getSecurityInfo();
        ExtendedTransport extendedTransport = appBypassWorkflow.callback;
        connectionCallback.onResult(extendedTransport.getMode(), extendedTransport.getRetryCount(), "", 1, null, code);
    }

    @Override
    public final void onPairing() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicInitiated", "remoteRejectBasic");
        ConnectWorkflow appBypassWorkflow = this.context;
        // No message goes to the peer on this path, only the REJECTED result and the channel
        // cleanup.
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(1));
        sendRejectResult();
        clearChannel();
    }

    @Override
    public final void onFinish() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicInitiated", "localRejectBasic");
        ConnectWorkflow appBypassWorkflow = this.context;
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(1));
        // The peer is told with the message named by getMessageName(5) before the local REJECTED
        // result is reported.
        sendConnectMsg(EndPointGovernor.getMessageName(5), ClientBypassState.toJson(1));
        sendRejectResult();
        clearChannel();
    }

    /**
     * Reports REJECTED with a fresh AppConnInfo rather than null, using the callback's current
     * mode and retry count.
     */
    public final void sendRejectResult() {
        ConnectWorkflow appBypassWorkflow = this.context;
        appBypassWorkflow.callback.getSecurityInfo().onResult(appBypassWorkflow.callback.getMode(), appBypassWorkflow.callback.getRetryCount(), "", 1, new AppConnInfo(), ResultCode.REJECTED.getCode());
    }

    /**
     * Does nothing when no basic channel exists. Otherwise it cleans the channel and removes its
     * endpoint from the callback; the basicChannel field itself is left set.
     */
    public final void clearChannel() {
        ConnectWorkflow appBypassWorkflow = this.context;
        AbstractChannel abstractChannel = appBypassWorkflow.basicChannel;
        if (abstractChannel != null) {
            abstractChannel.cleanup();
            appBypassWorkflow.callback.removeEndPoint(abstractChannel.endPoint);
        }
    }

    /**
     * A null payload becomes an empty byte array, and text goes through getBytes() in the platform
     * default charset. Returns true only when sendMessage returns 0, and false when there is no
     * basic channel.
     */
    public final boolean sendConnectMsg(String messageName, String payload) {
        ConnectWorkflow appBypassWorkflow = this.context;
        AbstractChannel abstractChannel = appBypassWorkflow.basicChannel;
        if (abstractChannel != null) {
            int result = appBypassWorkflow.callback.sendMessage(abstractChannel.endPoint, messageName, payload == null ? new byte[0] : payload.getBytes());
            return result == 0;
        }
        Logger2.error("LevelAppBypassWorkflow:ClientBypassStateBasicInitiated", "sendConnectMsg fail > basicChannel is null");
        return false;
    }
}
