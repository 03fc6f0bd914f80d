/*
 * Implements the handlers that a ConnectWorkflow calls while this state is current, on the same
 * shared basicChannel and callback transport as BypassLocalAcceptedState. onPaired completes the
 * connection: it sends the message named by getMessageName(4) over the basic channel and moves to
 * state 5 and reports success only when that send returns true. If the send fails, it falls back
 * to state 1 and reports COMMUNICATION_ERROR. The other state-changing handlers move to state 1,
 * may message the peer, close the channel through closeBasicChannel and report through the
 * security-info callback. sendConnectMsg here returns whether the transport accepted the message,
 * which onPaired branches on.
 */
package app.channel;

import app.ble3.Logger2;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import app.callback2.ConnectionCallback;
import app.callback3.ExtendedTransport;

public final class BypassRemoteAcceptedState extends ClientBypassState {
    /**
     * The workflow whose state, basicChannel and callback the handlers read and change; it is set
     * once, at construction.
     */
    public final ConnectWorkflow owner;

    public BypassRemoteAcceptedState(ConnectWorkflow owner) {
        this.owner = owner;
    }

    @Override
    public final void enter() {
        Logger2.debug("LevelAppBypassWorkflow:ClientBypassStateBasicRemoteAccepted", "enter basic Remote Accept");
    }

    @Override
    public final void onError() {
    }

    @Override
    public final void retry() {
        // Only logs; calling retry again leaves the workflow in this state.
        Logger2.debug("LevelAppBypassWorkflow:ClientBypassStateBasicRemoteAccepted", "already in Remote Accept Basic!");
    }

    @Override
    public final void onTimeout() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicRemoteAccepted", "basicConnectionLost");
        ConnectWorkflow appBypassWorkflow = this.owner;
        // The workflow leaves this state first, then the channel is closed and COMMUNICATION_ERROR
        // is reported with an empty request and null connection info.
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(1));
        closeBasicChannel();
        ConnectWorkflow resultWorkflow = this.owner;
        resultWorkflow.callback.getSecurityInfo().onResult(resultWorkflow.callback.getMode(), this.owner.callback.getRetryCount(), "", 1, null, ResultCode.COMMUNICATION_ERROR.getCode());
    }

    @Override
    public final void release() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicRemoteAccepted", "localDisconnectBasic");
        ConnectWorkflow appBypassWorkflow = this.owner;
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(1));
        // The peer must get this message before closeBasicChannel runs, because that call removes
        // the endpoint the message is addressed to.
        sendConnectMsg(EndPointGovernor.getMessageName(7), ClientBypassState.toJson(1));
        closeBasicChannel();
        ConnectWorkflow progressWorkflow = this.owner;
        // This path reports progress only, with no result code.
        progressWorkflow.callback.getSecurityInfo().onProgress(progressWorkflow.callback.getMode(), this.owner.callback.getRetryCount(), 1);
    }

    @Override
    public final void onFinish() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicRemoteAccepted", "localRejectBasic");
        ConnectWorkflow appBypassWorkflow = this.owner;
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(1));
        // The message named by getMessageName(5) needs the endpoint, so it is sent before REJECTED
        // is reported and the channel is closed.
        sendConnectMsg(EndPointGovernor.getMessageName(5), ClientBypassState.toJson(1));
        sendRejectToPeer();
        closeBasicChannel();
    }

    @Override
    public final void onPaired() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicRemoteAccepted", "localAcceptBasic");
        // The failure code is set in advance, so the fallback path below reports
        // COMMUNICATION_ERROR whenever the send does not succeed.
        int ret = ResultCode.COMMUNICATION_ERROR.getCode();
        // The success branch runs only when sendConnectMsg returns true. That happens only when
        // basicChannel exists and sendMessage returns 0.
        if (sendConnectMsg(EndPointGovernor.getMessageName(4), ClientBypassState.toJson(1))) {
            ConnectWorkflow appBypassWorkflow = this.owner;
            // The workflow moves to state 5 before the endpoint disconnect and the success report,
            // as in the local-accepted retry.
            appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(5));
            ConnectWorkflow disconnectWorkflow = this.owner;
            disconnectWorkflow.callback.disconnect(disconnectWorkflow.basicChannel.endPoint);
            Logger2.debug("LevelAppBypassWorkflow:ClientBypassStateBasicRemoteAccepted", "callbackSuc");
            ConnectWorkflow requestWorkflow = this.owner;
            String buildRequest = requestWorkflow.callback.buildRequest(requestWorkflow.basicChannel.getInfoJson(), null);
            ConnectionCallback createBasicCb = this.owner.callback.getSecurityInfo();
            if (createBasicCb != null) {
                // complementConnInfo fills a fresh AppConnInfo from the basic channel. The request
                // string comes from buildRequest with the channel's info JSON and a null second
                // argument.
                createBasicCb.onResult(this.owner.callback.getMode(), this.owner.callback.getRetryCount(), buildRequest, 1, this.owner.basicChannel.complementConnInfo(new AppConnInfo()), ResultCode.GENERAL_SUCCESS.getCode());
            } else {
                Logger2.warn("LevelAppBypassWorkflow:ClientBypassStateBasicRemoteAccepted", "callback is null");
            }
            // Here the link change is reported after the success result, which is the reverse of
            // the order in BypassLocalAcceptedState.retry.
            ConnectWorkflow linkWorkflow = this.owner;
            linkWorkflow.callback.onLinkChanged(1, linkWorkflow.basicChannel.getCommType(), linkWorkflow.basicChannel.endPoint);
            return;
        }
        Logger2.warn("LevelAppBypassWorkflow:ClientBypassStateBasicRemoteAccepted", "send accept msg failed");
        ConnectWorkflow failedWorkflow = this.owner;
        // On the failure path no message reaches the peer; the workflow returns to state 1 and the
        // channel is torn down before the error is reported.
        failedWorkflow.updateState(this, failedWorkflow.getOrCreateState(1));
        closeBasicChannel();
        ConnectWorkflow resultWorkflow = this.owner;
        resultWorkflow.callback.getSecurityInfo().onResult(resultWorkflow.callback.getMode(), this.owner.callback.getRetryCount(), "", 1, null, ret);
    }

    @Override
    public final void onConnected() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicRemoteAccepted", "remoteDisconnectBasic");
        ConnectWorkflow appBypassWorkflow = this.owner;
        // Nothing is sent to the peer. The channel is closed before progress is reported, which is
        // the opposite of the order BypassLocalAcceptedState.onConnected uses.
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(1));
        closeBasicChannel();
        ConnectWorkflow progressWorkflow = this.owner;
        progressWorkflow.callback.getSecurityInfo().onProgress(progressWorkflow.callback.getMode(), this.owner.callback.getRetryCount(), 1);
    }

    @Override
    public final void onPairing() {
        Logger2.info("LevelAppBypassWorkflow:ClientBypassStateBasicRemoteAccepted", "remoteRejectBasic");
        ConnectWorkflow appBypassWorkflow = this.owner;
        // Reports REJECTED and closes the channel without sending anything to the peer.
        appBypassWorkflow.updateState(this, appBypassWorkflow.getOrCreateState(1));
        sendRejectToPeer();
        closeBasicChannel();
    }

    public final void sendRejectToPeer() {
        ConnectWorkflow appBypassWorkflow = this.owner;
        // Reports REJECTED to the local security-info callback with an empty request string and an
        // empty AppConnInfo.
        appBypassWorkflow.callback.getSecurityInfo().onResult(appBypassWorkflow.callback.getMode(), this.owner.callback.getRetryCount(), "", 1, new AppConnInfo(), ResultCode.REJECTED.getCode());
    }

    public final void closeBasicChannel() {
        // A null basicChannel makes this a no-op. Otherwise the channel is cleaned up and its
        // endpoint is removed from the transport, while the field keeps its value.
        AbstractChannel appChannel = this.owner.basicChannel;
        if (appChannel != null) {
            appChannel.cleanup();
            this.owner.callback.removeEndPoint(appChannel.endPoint);
        }
    }

    public final boolean sendConnectMsg(String msgName, String json) {
        // The method returns true only when a basic channel exists and sendMessage returns 0. Any
        // non-zero transport code, or a missing channel, gives false.
        boolean sent = false;
        AbstractChannel appChannel = this.owner.basicChannel;
        if (appChannel != null) {
            ExtendedTransport extendedTransport = this.owner.callback;
            AbstractChannel basicChannel = this.owner.basicChannel;
            if (json == null) {
                // A null payload is sent as an empty byte array. The JSON text is encoded with the
                // platform default charset.
                json = new String(new byte[0]);
            }
            if (extendedTransport.sendMessage(basicChannel.endPoint, msgName, json.getBytes()) == 0) {
                sent = true;
            }
            return sent;
        }
        Logger2.warn("LevelAppBypassWorkflow:ClientBypassStateBasicRemoteAccepted", "sendConnectMsg fail > basicChannel is null");
        return false;
    }
}
