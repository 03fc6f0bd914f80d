/*
 * Implements the handlers that a ConnectWorkflow calls while this state is current, acting on the
 * workflow's shared basicChannel and callback transport. Every handler that changes state calls
 * updateState with a state from getOrCreateState before doing anything else. retry completes the
 * connection: it moves to state 5, updates the endpoint and link, and reports success with the
 * built request. The remaining state-changing handlers move to state 1, may send the peer a
 * message over the basic channel, tear the channel down through closeBasicChannel and report the
 * outcome through the security-info callback.
 */
package app.channel;

import app.ble3.Logger2;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import app.callback2.ConnectionCallback;
import app.callback3.ExtendedTransport;

public final class BypassLocalAcceptedState extends ClientBypassState {
    /**
     * The workflow whose state, basicChannel and callback the handlers read and change; it is
     * passed in once, at construction.
     */
    public final ConnectWorkflow owner;

    public BypassLocalAcceptedState(ConnectWorkflow owner) {
        this.owner = owner;
    }

    @Override
    public final void enter() {
        Logger2.debug("LevelAppBypassWorkflow:ClientBypassStateBasicLocalAccepted", "enter basic Local Accepted");
    }

    @Override
    public final void onError() {
    }

    @Override
    public final void retry() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicLocalAccepted", "remoteAcceptBasic");
        ConnectWorkflow appBypassWorkflow = this.owner;
        // The order here is: switch state, mark the basic endpoint connected, report the link
        // change, then pass the built request and completed connection info to the connection
        // callback with success.
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(5));
        ConnectWorkflow disconnectingWorkflow = this.owner;
        disconnectingWorkflow.callback.disconnect(disconnectingWorkflow.basicChannel.endPoint);
        ConnectWorkflow linkWorkflow = this.owner;
        linkWorkflow.callback.onLinkChanged(1, linkWorkflow.basicChannel.getCommType(), linkWorkflow.basicChannel.endPoint);
        Logger2.debug("LevelAppBypassWorkflow:ClientBypassStateBasicLocalAccepted", "callbackSuc");
        ConnectWorkflow requestWorkflow = this.owner;
        // The channel's info JSON and a null second argument go to buildRequest, and the returned
        // string is reported unchanged as the success payload.
        String buildRequest = requestWorkflow.callback.buildRequest(requestWorkflow.basicChannel.getInfoJson(), null);
        ConnectionCallback createBasicCb = this.owner.callback.getSecurityInfo();
        // A null callback only skips the report; by this point the state change, the disconnect
        // call and the link notice have all already run.
        if (createBasicCb != null) {
            // complementConnInfo fills a fresh AppConnInfo from the basic channel before it is
            // reported. The fourth argument is 1 in every result this class reports.
            createBasicCb.onResult(this.owner.callback.getMode(), this.owner.callback.getRetryCount(), buildRequest, 1, this.owner.basicChannel.complementConnInfo(new AppConnInfo()), ResultCode.GENERAL_SUCCESS.getCode());
        } else {
            Logger2.warn("LevelAppBypassWorkflow:ClientBypassStateBasicLocalAccepted", "callback is null");
        }
    }

    @Override
    public final void onTimeout() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicLocalAccepted", "basicConnectionLost");
        ConnectWorkflow appBypassWorkflow = this.owner;
        // The workflow leaves this state before teardown, then the channel is closed and
        // COMMUNICATION_ERROR is reported with an empty request and null connection info.
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(1));
        closeBasicChannel();
        ConnectWorkflow resultWorkflow = this.owner;
        resultWorkflow.callback.getSecurityInfo().onResult(resultWorkflow.callback.getMode(), this.owner.callback.getRetryCount(), "", 1, null, ResultCode.COMMUNICATION_ERROR.getCode());
    }

    @Override
    public final void release() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicLocalAccepted", "localDisconnectBasic");
        ConnectWorkflow appBypassWorkflow = this.owner;
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(1));
        // The peer message goes out before closeBasicChannel runs, because sendConnectMsg
        // addresses basicChannel's endpoint and closeBasicChannel removes that endpoint from the
        // transport.
        sendConnectMsg(EndPointGovernor.getMessageName(7), ClientBypassState.toJson(1));
        closeBasicChannel();
        ConnectWorkflow progressWorkflow = this.owner;
        // This path reports progress, not a result, so the callback gets no result code here.
        progressWorkflow.callback.getSecurityInfo().onProgress(progressWorkflow.callback.getMode(), this.owner.callback.getRetryCount(), 1);
    }

    @Override
    public final void onFinish() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicLocalAccepted", "localRejectBasic");
        ConnectWorkflow appBypassWorkflow = this.owner;
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(1));
        // Order matters: the message named by getMessageName(5) needs the endpoint that
        // closeBasicChannel removes. REJECTED is reported in between.
        sendConnectMsg(EndPointGovernor.getMessageName(5), ClientBypassState.toJson(1));
        sendRejectToPeer();
        closeBasicChannel();
    }

    @Override
    public final void onPaired() {
        // Only logs; the workflow stays in this state.
        Logger2.debug("LevelAppBypassWorkflow:ClientBypassStateBasicLocalAccepted", "already in local accept state");
    }

    @Override
    public final void onConnected() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicLocalAccepted", "remoteDisconnectBasic");
        ConnectWorkflow appBypassWorkflow = this.owner;
        // Nothing is sent to the peer. Progress is reported before the channel is closed, which is
        // the reverse of the order onTimeout uses.
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(1));
        ConnectWorkflow progressWorkflow = this.owner;
        progressWorkflow.callback.getSecurityInfo().onProgress(progressWorkflow.callback.getMode(), this.owner.callback.getRetryCount(), 1);
        closeBasicChannel();
    }

    @Override
    public final void onPairing() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicLocalAccepted", "remoteRejectBasic");
        ConnectWorkflow appBypassWorkflow = this.owner;
        // Reports REJECTED and closes the channel without sending anything to the peer.
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(1));
        sendRejectToPeer();
        closeBasicChannel();
    }

    /**
     * Reports REJECTED to the local security-info callback with an empty request string and an
     * empty AppConnInfo.
     */
    public final void sendRejectToPeer() {
        ConnectWorkflow appBypassWorkflow = this.owner;
        appBypassWorkflow.callback.getSecurityInfo().onResult(appBypassWorkflow.callback.getMode(), this.owner.callback.getRetryCount(), "", 1, new AppConnInfo(), ResultCode.REJECTED.getCode());
    }

    /**
     * Does nothing when basicChannel is null. Otherwise it cleans up the channel and then drops
     * its endpoint from the transport, leaving the basicChannel field set.
     */
    public final void closeBasicChannel() {
        AbstractChannel appChannel = this.owner.basicChannel;
        if (appChannel != null) {
            appChannel.cleanup();
            this.owner.callback.removeEndPoint(appChannel.endPoint);
        }
    }

    /**
     * With a null basicChannel the message is dropped and a warning is logged. The transport's
     * return value is not checked, unlike the boolean variant in BypassRemoteAcceptedState.
     */
    public final void sendConnectMsg(String msgName, String json) {
        AbstractChannel appChannel = this.owner.basicChannel;
        if (appChannel != null) {
            ExtendedTransport extendedTransport = this.owner.callback;
            AbstractChannel targetChannel = this.owner.basicChannel;
            if (json == null) {
                // A null payload is sent as an empty byte array instead of failing in getBytes.
                json = new String(new byte[0]);
            }
            // getBytes encodes the JSON with the platform default charset.
            extendedTransport.sendMessage(targetChannel.endPoint, msgName, json.getBytes());
            return;
        }
        Logger2.warn("LevelAppBypassWorkflow:ClientBypassStateBasicLocalAccepted", "sendConnectMsg fail > basicChannel is null");
    }
}
