/*
 * Handles workflow events after an advanced connection has been initiated. A remote accept moves
 * to state 8; a local accept moves to state 7 only once the accept message has gone out over the
 * basic channel. Rejects, disconnects and advanced-link losses release the advanced channel and
 * move to state 5 when the basic channel's connectState is 2, otherwise to state 1. Losing the
 * basic link releases both channels, returns to state 1 and reports COMMUNICATION_ERROR. Unlike
 * the connected state, connect messages here travel over the basic channel's endpoint and their
 * send result is checked.
 */
package app.channel;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.ble3.Logger2;
import app.callback2.ConnectionCallback;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;

import org.json.JSONObject;

public final class AdvancedInitiatedState extends ClientBypassState {
    private static final String TAG = "LevelAppBypassWorkflow";

    /**
     * When non-null, an accept attaches a marker callback to the next state's advancedStation.
     * reset and self clear it back to null.
     */
    public ConnectCallback callback = null;
    public final ConnectWorkflow workflow;

    public AdvancedInitiatedState(ConnectWorkflow advancedWorkflow) {
        this.workflow = advancedWorkflow;
    }

    @Override
    public void enter() {
        Logger2.info(TAG, "StateAdvancedInitiated enter");
    }

    /**
     * Remote accept: the workflow moves to state 8 without sending any message.
     */
    @Override
    public void stopAll() {
        Logger2.info(TAG, "StateAdvancedInitiated remoteAcceptAdvanced");
        // The cast relies on getOrCreateState(8) returning an AdvancedRemoteAcceptState.
        AdvancedRemoteAcceptState nextState = (AdvancedRemoteAcceptState) this.workflow.getOrCreateState(8);
        if (this.callback != null) {
            Logger2.debug("LevelHotspot", "support advance station link, return true.");
            nextState.advancedStation = new RemoteAcceptCallback();
        }
        this.workflow.updateState(this, nextState);
    }

    /**
     * If the send fails (sendMessage not 0) or there is no basic channel, the workflow stays in
     * this state and nothing is reported.
     */
    @Override
    public void onReady() {
        Logger2.info(TAG, "StateAdvancedInitiated localAcceptAdvanced");
        if (sendConnectMessage(2, EndPointGovernor.getMessageName(4), ClientBypassState.toJson(2))) {
            AdvancedLocalAcceptState nextState = (AdvancedLocalAcceptState) this.workflow.getOrCreateState(7);
            if (this.callback != null) {
                Logger2.debug("LevelHotspot", "support advance station link, return true.");
                nextState.advancedStation = new AcceptCallback();
            }
            this.workflow.updateState(this, nextState);
        }
    }

    /**
     * Local reject: notifies the peer with message name 5, reports REJECTED, then releases the
     * advanced channel and moves on.
     */
    @Override
    public void onDisconnected() {
        Logger2.info(TAG, "StateAdvancedInitiated localRejectAdvanced");
        sendConnectMessage(2, EndPointGovernor.getMessageName(5), ClientBypassState.toJson(2));
        rejectAdvanced();
        releaseAdvancedChannel();
        if (this.workflow.basicChannel == null || this.workflow.basicChannel.connectState.get() != 2) {
            this.workflow.updateState(this, this.workflow.getOrCreateState(1));
        } else {
            this.workflow.updateState(this, this.workflow.getOrCreateState(5));
        }
    }

    /**
     * Local cancel: unlike a reject, it sends message name 7 and reports progress instead of a
     * REJECTED result.
     */
    @Override
    public void stop() {
        Logger2.info(TAG, "StateAdvancedInitiated localDisconnectAdvanced");
        sendConnectMessage(2, EndPointGovernor.getMessageName(7), ClientBypassState.toJson(2));
        this.workflow.callback.getSecurityInfo().onProgress(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), 2);
        releaseAdvancedChannel();
        if (this.workflow.basicChannel == null || this.workflow.basicChannel.connectState.get() != 2) {
            this.workflow.updateState(this, this.workflow.getOrCreateState(1));
        } else {
            this.workflow.updateState(this, this.workflow.getOrCreateState(5));
        }
    }

    /**
     * The notice goes out over the basic channel before that channel is cleaned up, and the state
     * does not change.
     */
    @Override
    public void release() {
        Logger2.info(TAG, "StateAdvancedInitiated localDisconnectBasic");
        sendConnectMessage(1, EndPointGovernor.getMessageName(7), ClientBypassState.toJson(1));
        AbstractChannel basicChannel = this.workflow.basicChannel;
        if (basicChannel != null) {
            basicChannel.cleanup();
            this.workflow.callback.removeEndPoint(basicChannel.endPoint);
        }
        this.workflow.callback.getSecurityInfo().onProgress(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), 1);
    }

    @Override
    public void onStart() {
        Logger2.info(TAG, "StateAdvancedInitiated advancedConnectionLost");
        this.workflow.callback.getSecurityInfo().onProgress(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), 2);
        releaseAdvancedChannel();
        if (this.workflow.basicChannel == null || this.workflow.basicChannel.connectState.get() != 2) {
            this.workflow.updateState(this, this.workflow.getOrCreateState(1));
        } else {
            this.workflow.updateState(this, this.workflow.getOrCreateState(5));
        }
    }

    @Override
    public void onError() {
        Logger2.info("LevelHotspot", "Not imp : LevelAppBypassWorkflow");
    }

    /**
     * Basic link lost: no message is sent. Both channels are released, the state goes straight to
     * 1, and a COMMUNICATION_ERROR result with the value 2 follows.
     */
    @Override
    public void onTimeout() {
        Logger2.info(TAG, "StateAdvancedInitiated basicConnectionLost");
        releaseAdvancedChannel();
        AbstractChannel basicChannel = this.workflow.basicChannel;
        if (basicChannel != null) {
            basicChannel.cleanup();
            this.workflow.callback.removeEndPoint(basicChannel.endPoint);
        }
        this.workflow.updateState(this, this.workflow.getOrCreateState(1));
        ConnectionCallback connectCallback = this.workflow.callback.getSecurityInfo();
        connectCallback.onResult(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), "", 2, null, ResultCode.COMMUNICATION_ERROR.getCode());
    }

    /**
     * The optional JSON body carries a string reason. Empty text, bad JSON or a missing reason
     * leave reason null and give only a progress report. Otherwise a result is reported:
     * {"reason":"-6"} gives LOCAL_ONLY_HOTSPOT_NOT_READY, while "7" gives COMMUNICATION_ERROR.
     */
    @Override
    public void onMessage(String message) {
        String reason = null;
        Logger2.info(TAG, "StateAdvancedInitiated remoteDisconnectAdvanced");
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                reason = jsonObject.getString("reason");
            } catch (Exception ex) {
                Logger2.error(TAG, "remoteDisconnectAdvanced failed", ex);
                reason = null;
            }
        }
        if (reason == null) {
            this.workflow.callback.getSecurityInfo().onProgress(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), 2);
        } else {
            int errorCode = ResultCode.COMMUNICATION_ERROR.getCode();
            try {
                // A non-numeric reason such as "abc" is logged and keeps the COMMUNICATION_ERROR
                // default.
                if (-6 == Integer.parseInt(reason)) {
                    errorCode = ResultCode.LOCAL_ONLY_HOTSPOT_NOT_READY.getCode();
                }
            } catch (NumberFormatException ex) {
                Logger2.error(TAG, "remoteDisconnectAdvanced invalid reason", ex);
            }
            this.workflow.callback.getSecurityInfo().onResult(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), "", 2, new AppConnInfo(), errorCode);
        }
        releaseAdvancedChannel();
        if (this.workflow.basicChannel == null || this.workflow.basicChannel.connectState.get() != 2) {
            this.workflow.updateState(this, this.workflow.getOrCreateState(1));
        } else {
            this.workflow.updateState(this, this.workflow.getOrCreateState(5));
        }
    }

    /**
     * Remote reject: reports REJECTED and releases without sending any message.
     */
    @Override
    public void onPairingFailed() {
        Logger2.info(TAG, "StateAdvancedInitiated remoteRejectAdvanced");
        rejectAdvanced();
        releaseAdvancedChannel();
        if (this.workflow.basicChannel == null || this.workflow.basicChannel.connectState.get() != 2) {
            this.workflow.updateState(this, this.workflow.getOrCreateState(1));
        } else {
            this.workflow.updateState(this, this.workflow.getOrCreateState(5));
        }
    }

    /**
     * Clearing callback means a later accept from this instance attaches no marker unless callback
     * is set again; self below does the same.
     */
    @Override
    public ConnectWorkflow.WorkflowState reset() {
        this.callback = null;
        return this;
    }

    @Override
    public ClientBypassState self() {
        this.callback = null;
        return this;
    }

    @Override
    @NonNull
    public String toString() {
        return "AdvanceInitiated";
    }

    /**
     * Reports REJECTED with the value 2, an empty request string and an empty AppConnInfo.
     */
    public void rejectAdvanced() {
        ConnectWorkflow advanceState = this.workflow;
        ConnectionCallback callback = advanceState.callback.getSecurityInfo();
        callback.onResult(advanceState.callback.getMode(), advanceState.callback.getRetryCount(), "", 2, new AppConnInfo(), ResultCode.REJECTED.getCode());
    }

    /**
     * Cleans up without any explicit disconnect, then removes the endpoint. Does nothing without
     * an advanced channel.
     */
    public void releaseAdvancedChannel() {
        AbstractChannel advancedChannel = this.workflow.advancedChannel;
        if (advancedChannel != null) {
            advancedChannel.cleanup();
            this.workflow.callback.removeEndPoint(advancedChannel.endPoint);
        }
    }

    /**
     * Returns true only when a basic channel exists and sendMessage returns 0. A null payload is
     * sent as an empty byte array.
     */
    public boolean sendConnectMessage(int type, String messageName, String payload) {
        AbstractChannel basicChannel = this.workflow.basicChannel;
        if (basicChannel != null) {
            return this.workflow.callback.sendMessage(basicChannel.endPoint, messageName, ((payload == null) ? new byte[0] : payload.getBytes())) == 0;
        }
        Logger2.warn(TAG, "StateAdvancedInitiated sendConnectMsg fail > basicChannel is null");
        return false;
    }
}
