/*
 * Drives one state of a ConnectWorkflow that waits for a local decision after a peer's accept,
 * handling workflow events by messaging the peer over the basic channel, releasing channels,
 * reporting progress or results through the callback's security-info listener, and switching
 * workflow state. onReady first sends message 4 to the peer and goes on only if the send returns
 * 0; it then either waits for the advanced channel to connect and reports the outcome, or, for an
 * initiator with a P2pGoClientChannel, only sets remoteAccepted. onError connects the advanced
 * channel only once that flag is set and never waits for it. self clears the flag and
 * advancedStation so the same instance can be reused.
 */
package app.channel;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.callback2.ConnectionCallback;
import app.ble3.Logger2;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.mi_connect_service.constant.AppLinkRole;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class AdvancedRemoteAcceptState extends ClientBypassState {
    /**
     * When non-null, onReady sends its accept message but neither connects nor sets
     * remoteAccepted.
     */
    public ConnectCallback advancedStation = null;
    public final ConnectWorkflow context;
    /**
     * Set only by onReady on its deferred branch; onError refuses to connect while it is false.
     */
    public boolean remoteAccepted;

    public AdvancedRemoteAcceptState(ConnectWorkflow appBypassWorkflow) {
        this.remoteAccepted = false;
        this.context = appBypassWorkflow;
        this.remoteAccepted = false;
    }

    @Override
    @NonNull
    public final String toString() {
        return "AdvancedRemoteAccepted";
    }

    @Override // app.channel.ClientBypassState
    public final void onDisconnected() {
        Logger2.info("LevelAppBypassWorkflow", "StateAdvancedRemoteAccept localRejectAdvanced");
        sendConnectMsg(2, EndPointGovernor.getMessageName(5), ClientBypassState.toJson(2));
        this.context.callback.getSecurityInfo().onResult(this.context.callback.getMode(), this.context.callback.getRetryCount(), "", 2, new AppConnInfo(), ResultCode.REJECTED.getCode());
        releaseAdvancedChannel();
        if (this.context.basicChannel != null && this.context.basicChannel.connectState.get() == 2) {
            this.context.updateState(this, this.context.getOrCreateState(5));
        } else {
            this.context.updateState(this, this.context.getOrCreateState(1));
        }
    }

    @Override // app.channel.ClientBypassState
    public final void release() {
        Logger2.info("LevelAppBypassWorkflow", "StateAdvancedRemoteAccept localDisconnectBasic");
        sendConnectMsg(1, EndPointGovernor.getMessageName(7), ClientBypassState.toJson(1));
        releaseBasicChannel();
        this.context.callback.getSecurityInfo().onProgress(this.context.callback.getMode(), this.context.callback.getRetryCount(), 1);
    }

    @Override // app.channel.ClientBypassState
    public final void onError() {
        Logger2.info("LevelHotspot", "connectHotspot");
        if (this.remoteAccepted) {
            if (this.context.advancedChannel == null) {
                Logger2.error("LevelHotspot", "getAdvancedChannel error.");
            } else if (this.context.advancedChannel instanceof HotspotWifiApSta) {
                ((HotspotWifiApSta) this.context.advancedChannel).connect();
            } else if (this.context.advancedChannel instanceof P2pGoClientChannel) {
                ((P2pGoClientChannel) this.context.advancedChannel).connect();
            } else {
                Logger2.error("LevelHotspot", "advancedChannel format error");
            }
        } else {
            Logger2.error("LevelHotspot", "state error, please check it.");
        }
    }

    @Override // app.channel.ClientBypassState
    public final void onTimeout() {
        Logger2.info("LevelAppBypassWorkflow", "StateAdvancedRemoteAccept basicConnectionLost");
        releaseAdvancedChannel();
        if (this.context.basicChannel != null && this.context.basicChannel.connectState.get() != 0) {
            releaseBasicChannel();
            this.context.callback.getSecurityInfo().onProgress(this.context.callback.getMode(), this.context.callback.getRetryCount(), 1);
        }
        this.context.updateState(this, this.context.getOrCreateState(1));
        this.context.callback.getSecurityInfo().onResult(this.context.callback.getMode(), this.context.callback.getRetryCount(), "", 2, null, ResultCode.COMMUNICATION_ERROR.getCode());
    }

    @Override // app.channel.ClientBypassState
    public final void stop() {
        Logger2.info("LevelAppBypassWorkflow", "StateAdvancedRemoteAccept localDisconnectAdvanced");
        sendConnectMsg(2, EndPointGovernor.getMessageName(7), ClientBypassState.toJson(2));
        this.context.callback.getSecurityInfo().onProgress(this.context.callback.getMode(), this.context.callback.getRetryCount(), 2);
        releaseAdvancedChannel();
        if (this.context.basicChannel != null && this.context.basicChannel.connectState.get() == 2) {
            this.context.updateState(this, this.context.getOrCreateState(5));
        } else {
            this.context.updateState(this, this.context.getOrCreateState(1));
        }
    }

    @Override // app.channel.ClientBypassState
    public final void onConnected() {
        Logger2.info("LevelAppBypassWorkflow", "StateAdvancedRemoteAccept remoteDisconnectBasic");
        releaseAdvancedChannel();
        releaseBasicChannel();
        this.context.callback.getSecurityInfo().onResult(this.context.callback.getMode(), this.context.callback.getRetryCount(), "", 2, null, ResultCode.COMMUNICATION_ERROR.getCode());
    }

    @Override // app.channel.ClientBypassState
    public final void onMessage(String payload) {
        Logger2.info("LevelAppBypassWorkflow", "StateAdvancedRemoteAccept remoteDisconnectAdvanced");
        String reason = null;
        if (!TextUtils.isEmpty(payload)) {
            try {
                reason = new JSONObject(payload).getString("reason");
            } catch (Exception e) {
                Logger2.logException("LevelAppBypassWorkflow", "remoteDisconnectAdvanced failed", e);
            }
        }
        if (reason == null) {
            this.context.callback.getSecurityInfo().onProgress(this.context.callback.getMode(), this.context.callback.getRetryCount(), 2);
        } else {
            ResultCode resultCode = ResultCode.COMMUNICATION_ERROR;
            // "-6" maps to LOCAL_ONLY_HOTSPOT_NOT_READY; any other number, or a reason that is
            // not a number, maps to COMMUNICATION_ERROR.
            try {
                // Example: reason "-6" gives LOCAL_ONLY_HOTSPOT_NOT_READY, while "12" or "abc"
                // keeps COMMUNICATION_ERROR.
                if (-6 == Integer.parseInt(reason)) {
                    resultCode = ResultCode.LOCAL_ONLY_HOTSPOT_NOT_READY;
                }
            } catch (NumberFormatException e) {
                Logger2.logException("LevelAppBypassWorkflow", "remoteDisconnectAdvanced failed", e);
            }
            this.context.callback.getSecurityInfo().onResult(this.context.callback.getMode(), this.context.callback.getRetryCount(), "", 2, new AppConnInfo(), resultCode.getCode());
        }
        releaseAdvancedChannel();
        if (this.context.basicChannel != null && this.context.basicChannel.connectState.get() == 2) {
            this.context.updateState(this, this.context.getOrCreateState(5));
        } else {
            this.context.updateState(this, this.context.getOrCreateState(1));
        }
    }

    @Override // app.channel.ClientBypassState
    public final void onReady() {
        Logger2.info("LevelAppBypassWorkflow", "StateAdvancedRemoteAccept localAcceptAdvanced");
        int code = ResultCode.GENERAL_SUCCESS.getCode();
        // If the accept message cannot be sent, the method returns with no result reported, no
        // channel released and no state change.
        if (!sendConnectMsg(2, EndPointGovernor.getMessageName(4), ClientBypassState.toJson(2))) {
            Logger2.warn("LevelAppBypassWorkflow", "StateAdvancedRemoteAccept send accept msg failed");
            return;
        }
        if (this.advancedStation != null) {
            Logger2.debug("LevelHotspot", "support advance station link, return true.");
        } else if (this.context.linkRole != AppLinkRole.MC_LINK_ROLE_INITIATOR || !(this.context.advancedChannel instanceof P2pGoClientChannel)) {
            boolean connected = false;
            try {
                // Blocks this thread until the advanced channel reports connected or gives up; an
                // interrupt leaves connected false.
                connected = this.context.advancedChannel.awaitConnect(TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger2.error("LevelAppBypassWorkflow", "StateAdvancedRemoteAccept advance connect interrupted");
            }
            if (connected) {
                this.context.advancedChannel.prepare();
            } else {
                code = ResultCode.PHYSICAL_LINK_ERROR.getCode();
            }
            if (connected) {
                // Success path order: state 9, endpoint disconnect, success result carrying the
                // built request and a filled AppConnInfo, then the link-changed notice at level 2
                // last.
                this.context.updateState(this, this.context.getOrCreateState(9));
                this.context.callback.disconnect(this.context.advancedChannel.endPoint);
                Logger2.debug("LevelAppBypassWorkflow", "StateAdvancedRemoteAccept callbackSuc");
                HashMap hashMap = new HashMap();
                hashMap.put("ipv4", this.context.advancedChannel.getDescription());
                String buildRequest = this.context.callback.buildRequest(this.context.advancedChannel.getInfoJson(), null);
                ConnectionCallback securityInfo = this.context.callback.getSecurityInfo();
                if (securityInfo != null) {
                    securityInfo.onResult(this.context.callback.getMode(), this.context.callback.getRetryCount(), buildRequest, 2, this.context.advancedChannel.complementConnInfo(new AppConnInfo()), ResultCode.GENERAL_SUCCESS.getCode());
                } else {
                    Logger2.error("LevelAppBypassWorkflow", "StateAdvancedRemoteAccept callback is null");
                }
                this.context.callback.onLinkChanged(2, this.context.advancedChannel.getCommType(), this.context.advancedChannel.endPoint);
                return;
            }
            // Failure path: the advanced channel is released before the error code is reported,
            // then the workflow returns to state 5 if the basic channel has connectState 2,
            // otherwise to state 1.
            releaseAdvancedChannel();
            this.context.callback.getSecurityInfo().onResult(this.context.callback.getMode(), this.context.callback.getRetryCount(), "", 2, null, code);
            if (this.context.basicChannel != null && this.context.basicChannel.connectState.get() == 2) {
                this.context.updateState(this, this.context.getOrCreateState(5));
            } else {
                this.context.updateState(this, this.context.getOrCreateState(1));
            }
            return;
        }
        // No result is reported on this path; the outcome depends on a later onError, which now
        // proceeds to connect.
        this.remoteAccepted = true;
        Logger2.info("LevelHotspot", "need wait untils receive settings cmd.");
    }

    @Override // app.channel.ClientBypassState
    public final void onStart() {
        Logger2.info("LevelAppBypassWorkflow", "StateAdvancedRemoteAccept advancedConnectionLost");
        this.context.callback.getSecurityInfo().onProgress(this.context.callback.getMode(), this.context.callback.getRetryCount(), 2);
        releaseAdvancedChannel();
        if (this.context.basicChannel != null && this.context.basicChannel.connectState.get() == 2) {
            this.context.updateState(this, this.context.getOrCreateState(5));
        } else {
            this.context.updateState(this, this.context.getOrCreateState(1));
        }
    }

    @Override // app.channel.ClientBypassState
    public final ConnectWorkflow.WorkflowState reset() {
        self();
        return this;
    }

    @Override // app.channel.ClientBypassState
    public final ClientBypassState self() {
        this.remoteAccepted = false;
        this.advancedStation = null;
        return this;
    }

    /**
     * Cleans up the advanced channel and then removes its endpoint; a null channel is skipped with
     * no effect.
     */
    public final void releaseAdvancedChannel() {
        if (this.context.advancedChannel != null) {
            this.context.advancedChannel.cleanup();
            this.context.callback.removeEndPoint(this.context.advancedChannel.endPoint);
        }
    }

    /**
     * Cleans up the basic channel and then removes its endpoint; a null channel is skipped with no
     * effect.
     */
    public final void releaseBasicChannel() {
        if (this.context.basicChannel != null) {
            this.context.basicChannel.cleanup();
            this.context.callback.removeEndPoint(this.context.basicChannel.endPoint);
        }
    }

    /**
     * Returns true only when sendMessage returns 0; a missing basic channel logs and returns
     * false, and a null payload is sent as an empty byte array.
     */
    public final boolean sendConnectMsg(int level, String msgName, String payload) {
        if (this.context.basicChannel == null) {
            Logger2.error("LevelAppBypassWorkflow", "StateAdvancedRemoteAccept sendConnectMsg fail > basicChannel is null");
            return false;
        }
        return this.context.callback.sendMessage(this.context.basicChannel.endPoint, msgName, payload == null ? new byte[0] : payload.getBytes()) == 0;
    }
}
