/*
 * Drives one state of a ConnectWorkflow after a local accept, reacting to each workflow event by
 * messaging the peer over the basic channel, releasing channels, reporting progress or a result
 * through the callback's security-info listener, and switching the workflow to another state.
 * stopAll either waits for the advanced channel to connect and reports the outcome, or, when the
 * workflow is the initiator and the advanced channel is a P2pGoClientChannel, only raises
 * remoteAccepted and wakes lock. onError blocks on lock for up to 3 seconds unless that flag is
 * already set, then calls connect on the advanced channel. So stopAll and onError can run on
 * different threads and share remoteAccepted and lock; self clears both for reuse.
 */
package app.channel;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.callback2.ConnectionCallback;
import app.ble3.Logger2;
import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.mi_connect_service.constant.AppLinkRole;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class AdvancedLocalAcceptState extends ClientBypassState {
    /**
     * When non-null, stopAll neither connects nor raises remoteAccepted and only logs; self sets
     * it back to null.
     */
    public ConnectCallback advancedStation = null;
    public final ConnectWorkflow context;
    /**
     * Monitor shared by stopAll, which calls notifyAll on it, and onError, which waits on it; self
     * swaps in a new object.
     */
    public Object lock;
    /**
     * Set by stopAll before it notifies lock; onError reads it under the lock and skips the wait
     * when it is already true, so an accept that arrives first does not cost the 3-second timeout.
     */
    public volatile boolean remoteAccepted;

    public AdvancedLocalAcceptState(ConnectWorkflow appBypassWorkflow) {
        this.remoteAccepted = false;
        this.lock = new Object();
        this.context = appBypassWorkflow;
        this.remoteAccepted = false;
        this.lock = new Object();
    }

    @Override
    @NonNull
    public final String toString() {
        return "AdvancedLocalAccepted";
    }

    @Override // app.channel.ClientBypassState
    public final void stopAll() {
        Logger2.info("LevelAppBypassWorkflow", "StateAdvanceLocalAccept remoteAcceptAdvanced");
        if (this.advancedStation != null) {
            Logger2.debug("LevelHotspot", "support advance station link, return true.");
        } else if (this.context.linkRole != AppLinkRole.MC_LINK_ROLE_INITIATOR || !(this.context.advancedChannel instanceof P2pGoClientChannel)) {
            boolean connected = false;
            int code = ResultCode.GENERAL_SUCCESS.getCode();
            try {
                // An interrupt leaves connected false, so an interrupted wait is reported like a
                // failed link, with PHYSICAL_LINK_ERROR.
                connected = this.context.advancedChannel.awaitConnect(TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger2.error("LevelAppBypassWorkflow", "StateAdvanceLocalAccept advance connect time out");
            }
            Logger2.info("LevelAppBypassWorkflow", StringAppendHelper.appendBoolean("StateAdvanceLocalAccept connect suc ? : ", connected));
            if (connected) {
                this.context.advancedChannel.prepare();
            } else {
                code = ResultCode.PHYSICAL_LINK_ERROR.getCode();
            }
            if (connected) {
                // The workflow moves to state 9 before the endpoint disconnect, the link-changed
                // notice at level 2 and the success result are issued.
                this.context.updateState(this, this.context.getOrCreateState(9));
                this.context.callback.disconnect(this.context.advancedChannel.endPoint);
                this.context.callback.onLinkChanged(2, this.context.advancedChannel.getCommType(), this.context.advancedChannel.endPoint);
                Logger2.debug("LevelAppBypassWorkflow", "StateAdvanceLocalAccept callbackSuc");
                // The request string built from the advanced channel's info JSON goes into the
                // success result together with an AppConnInfo filled in by complementConnInfo.
                String buildRequest = this.context.callback.buildRequest(this.context.advancedChannel.getInfoJson(), null);
                ConnectionCallback securityInfo = this.context.callback.getSecurityInfo();
                if (securityInfo != null) {
                    securityInfo.onResult(this.context.callback.getMode(), this.context.callback.getRetryCount(), buildRequest, 2, this.context.advancedChannel.complementConnInfo(new AppConnInfo()), ResultCode.GENERAL_SUCCESS.getCode());
                } else {
                    Logger2.error("LevelAppBypassWorkflow", "StateAdvanceLocalAccept callback is null");
                }
            } else {
                // On failure the advanced channel is released before the error is reported; the
                // workflow then returns to state 5 only if the basic channel still has
                // connectState 2, otherwise to state 1.
                releaseAdvancedChannel();
                this.context.callback.getSecurityInfo().onResult(this.context.callback.getMode(), this.context.callback.getRetryCount(), "", 2, null, code);
                if (this.context.basicChannel != null && this.context.basicChannel.connectState.get() == 2) {
                    this.context.updateState(this, this.context.getOrCreateState(5));
                } else {
                    this.context.updateState(this, this.context.getOrCreateState(1));
                }
            }
            return;
        }
        Logger2.info("LevelHotspot", "remote Accept Advanced need to wait.");
        // The flag is set before taking the lock, so an onError that wakes, or one that runs
        // later, sees it as true.
        this.remoteAccepted = true;
        // wake up a connectHotspot call that is waiting for the remote accept
        synchronized (this.lock) {
            try {
                this.lock.notifyAll();
            } catch (Exception e) {
                Logger2.error("LevelAppBypassWorkflow", "remoteAcceptAdvanced Exception:" + e.getMessage());
            }
        }
    }

    @Override // app.channel.ClientBypassState
    public final void release() {
        Logger2.info("LevelAppBypassWorkflow", "StateAdvanceLocalAccept localDisconnectBasic");
        sendConnectMsg(1, EndPointGovernor.getMessageName(7), ClientBypassState.toJson(1));
        if (this.context.basicChannel != null) {
            this.context.basicChannel.cleanup();
            this.context.callback.removeEndPoint(this.context.basicChannel.endPoint);
        }
        this.context.callback.getSecurityInfo().onProgress(this.context.callback.getMode(), this.context.callback.getRetryCount(), 1);
    }

    @Override // app.channel.ClientBypassState
    public final void onError() {
        Logger2.info("LevelHotspot", "connectHotspot");
        synchronized (this.lock) {
            if (!this.remoteAccepted) {
                Logger2.info("LevelAppBypassWorkflow", "connectHotspot need wait for receive remote accept event.");
                // wait up to 3 seconds for the remote accept event
                try {
                    this.lock.wait(3000L);
                } catch (InterruptedException e) {
                    Logger2.error("LevelAppBypassWorkflow", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        // Only HotspotWifiApSta and P2pGoClientChannel can be connected from here; any other channel
        // type only logs.
        if (this.context.advancedChannel == null) {
            Logger2.error("LevelHotspot", "getAdvancedChannel error.");
        } else if (this.context.advancedChannel instanceof HotspotWifiApSta) {
            ((HotspotWifiApSta) this.context.advancedChannel).connect();
        } else if (this.context.advancedChannel instanceof P2pGoClientChannel) {
            ((P2pGoClientChannel) this.context.advancedChannel).connect();
        } else {
            Logger2.error("LevelHotspot", "advancedChannel format error");
        }
    }

    @Override // app.channel.ClientBypassState
    public final void onTimeout() {
        Logger2.info("LevelAppBypassWorkflow", "StateAdvanceLocalAccept basicConnectionLost");
        releaseAdvancedChannel();
        if (this.context.basicChannel != null && this.context.basicChannel.connectState.get() != 0) {
            if (this.context.basicChannel != null) {
                this.context.basicChannel.cleanup();
                this.context.callback.removeEndPoint(this.context.basicChannel.endPoint);
            }
            this.context.callback.getSecurityInfo().onProgress(this.context.callback.getMode(), this.context.callback.getRetryCount(), 1);
        }
        this.context.updateState(this, this.context.getOrCreateState(1));
        this.context.callback.getSecurityInfo().onResult(this.context.callback.getMode(), this.context.callback.getRetryCount(), "", 2, null, ResultCode.COMMUNICATION_ERROR.getCode());
    }

    @Override // app.channel.ClientBypassState
    public final void stop() {
        Logger2.info("LevelAppBypassWorkflow", "StateAdvanceLocalAccept localDisconnectAdvanced");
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
    public final void onMessage(String payload) {
        Logger2.info("LevelAppBypassWorkflow", "StateAdvanceLocalAccept remoteDisconnectAdvanced");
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
                // Example: {"reason":"-6"} gives LOCAL_ONLY_HOTSPOT_NOT_READY; {"reason":"3"} or
                // {"reason":"x"} keeps COMMUNICATION_ERROR, the second after logging the parse
                // failure.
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
    public final void onPairingFailed() {
        Logger2.info("LevelAppBypassWorkflow", "StateAdvanceLocalAccept remoteRejectAdvanced");
        this.context.callback.getSecurityInfo().onResult(this.context.callback.getMode(), this.context.callback.getRetryCount(), "", 2, new AppConnInfo(), ResultCode.REJECTED.getCode());
        releaseAdvancedChannel();
        if (this.context.basicChannel != null && this.context.basicChannel.connectState.get() == 2) {
            this.context.updateState(this, this.context.getOrCreateState(5));
        } else {
            this.context.updateState(this, this.context.getOrCreateState(1));
        }
    }

    @Override // app.channel.ClientBypassState
    public final void onStart() {
        Logger2.info("LevelAppBypassWorkflow", "StateAdvanceLocalAccept advancedConnectionLost");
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
        this.lock = new Object();
        return this;
    }

    /**
     * Cleans up the advanced channel, then removes its endpoint from the callback; with no
     * advanced channel it does nothing and changes no state.
     */
    public final void releaseAdvancedChannel() {
        if (this.context.advancedChannel != null) {
            this.context.advancedChannel.cleanup();
            this.context.callback.removeEndPoint(this.context.advancedChannel.endPoint);
        }
    }

    /**
     * The payload is sent as bytes over the basic channel's endpoint, with null becoming an empty
     * array; the send result is not returned, and only a missing basic channel is logged.
     */
    public final void sendConnectMsg(int level, String msgName, String payload) {
        if (this.context.basicChannel != null) {
            this.context.callback.sendMessage(this.context.basicChannel.endPoint, msgName, payload == null ? new byte[0] : payload.getBytes());
        } else {
            Logger2.error("LevelAppBypassWorkflow", "StateAdvanceLocalAccept sendConnectMsg fail > basicChannel is null");
        }
    }
}
