/*
 * Drives one direct link through a chain of WorkflowState objects, turning incoming StateInfo
 * events and channel callbacks into calls on the current state. dispatch maps numeric state flags
 * to handler methods, and each handler posts the matching state call onto the Handler's looper, so
 * every transition runs on that one thread. setParams builds and caches the AbstractChannel on the
 * same thread before handing over to state.connect. The state starts as ClosedState and changes
 * only through updateState, which the state objects call on themselves. channel, state and
 * verifyType are volatile because they are set or read outside the looper thread, for example
 * channel in handleConnectionLost.
 */
package app.workflow;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.channel.AbstractChannel;
import app.channel.Channel;

import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.AppLinkRole;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum.VerifyType;

import transport2.ChannelFactory;

import java.util.HashSet;

import app.callback3.AbstractLink;
import app.callback3.ExtendedTransport;
import app.callback3.StateInfo;

import app.ble3.Logger2;

public final class AdvancedDirectWorkflow extends AbstractLink
        implements Handler.Callback, Channel.ChannelListener {
    public final Handler handler;
    public final ExtendedTransport connectionManager;
    /**
     * Created by the setParams runnable on its first run and reused afterwards; until then it is
     * null, and the handlers and ClosedState.connect treat null as having no link.
     */
    public volatile AbstractChannel channel;
    public volatile WorkflowState state;
    public volatile VerifyType verifyType = VerifyType.NO_VERIFY;
    /**
     * Assigned only when setParams creates a new channel, so a cached channel keeps the role from
     * the call that built it; getLinkRole reports this value.
     */
    public AppLinkRole linkRole = AppLinkRole.MC_LINK_ROLE_NONE;

    public AdvancedDirectWorkflow(Looper looper, ExtendedTransport extendedTransport) {
        Logger2.info("AdvancedDirectWorkflow", "create");
        // With no looper given, the main looper is used, so all state calls then run on the main
        // thread.
        if (looper == null) {
            looper = Looper.getMainLooper();
        }

        this.connectionManager = extendedTransport;
        this.handler = new Handler(looper, this);
        // Every workflow starts closed, and ClosedState is the state that overrides connect.
        this.state = new ClosedState(this);
    }

    @Override
    public final boolean handleMessage(@NonNull Message message) {
        // Returning false leaves Message handling to the Handler itself; this class only posts
        // Runnables, which Handler runs directly without consulting this callback.
        return false;
    }

    /**
     * The switch happens only if current is still the active state, so a state object that has
     * already been replaced cannot move the workflow: a stale InitiatedState calling this after
     * the workflow entered ClosedState is only logged. enter runs after the field is set, so the
     * new state is already current inside enter.
     */
    public final void updateState(WorkflowState current, WorkflowState next) {
        Logger2.info("AdvancedDirectWorkflow", "onStateUpdate cur:" + current + ",next:" + next);
        if (current == this.state) {
            this.state = next;
            this.state.enter();
        } else {
            Logger2.error("AdvancedDirectWorkflow", "illegal state update !");
        }
    }

    @Override
    public final boolean dispatch(StateInfo stateInfo) {
        // A dead looper thread would leave posted work unrun, so events are refused with false
        // instead.
        if (this.handler != null && this.handler.getLooper() != null
                && this.handler.getLooper().getThread() != null && this.handler.getLooper().getThread().isAlive()) {
            // Flags 11, 7, 12, 13, 8 and 15 each route to one handler; any other flag returns
            // false and is left unhandled here.
            int stateFlag = stateInfo.state;
            if (stateFlag == 11) {
                return this.handleConnectionLost(stateInfo);
            } else if (stateFlag == 7) {
                return this.handleLocalAccept();
            } else if (stateFlag == 12) {
                return this.handleRemoteAccept();
            } else if (stateFlag == 13) {
                return this.handleRemoteReject();
            } else if (stateFlag == 8) {
                return this.handleLocalReject();
            } else if (stateFlag != 15) {
                return false;
            } else {
                // For flag 15 the subState carries the serial number that is checked against the
                // channel's.
                boolean result = this.handleRemoteDisconnectAdvanced(stateInfo.subState);
                return result;
            }
        } else {
            Logger2.warn("AdvancedDirectWorkflow", "intercept looper dead already");
            return false;
        }
    }

    /**
     * Forwards a loss only when the lost endpoint uses the same discovery type as the current
     * channel, so a drop on another transport does not tear this link down; returns true even when
     * it ignores the event or has no endpoint or channel.
     */
    private boolean handleConnectionLost(StateInfo stateInfo) {
        Logger2.info("AdvancedDirectWorkflow", "[handleConnectionLost]");
        EndPoint endPoint = (EndPoint) stateInfo.getExtra(null, "endPoint");
        if (endPoint == null) {
            Logger2.warn("AdvancedDirectWorkflow", "endPoint is null");
            return true;
        } else if (this.channel == null) {
            Logger2.warn("AdvancedDirectWorkflow", "channel == null");
            return true;
        } else {
            if (this.channel.getDiscType() == AppDiscTypeEnum.valueOf(endPoint.discType.getId())) {
                // The lambda reads state when it runs, not when it is posted, so the event goes to
                // whichever state is current at that moment on the looper.
                this.handler.post(() -> state.connectionLost());
            }

            return true;
        }
    }

    /**
     * The accept and reject handlers do no checks of their own; they post the event and the
     * current state decides whether it applies, with WorkflowState's defaults only logging.
     */
    private boolean handleLocalAccept() {
        Logger2.info("AdvancedDirectWorkflow", "[handleLocalAccept]");
        this.handler.post(() -> state.localAccept());
        return true;
    }

    private boolean handleLocalReject() {
        Logger2.info("AdvancedDirectWorkflow", "[handleLocalReject]");
        this.handler.post(() -> state.localReject());
        return true;
    }

    private boolean handleRemoteAccept() {
        Logger2.info("AdvancedDirectWorkflow", "[handleRemoteAccept]");
        this.handler.post(() -> state.remoteAccept());
        return true;
    }

    /**
     * The serial check applies only when both numbers are non-zero: a channel serial of 5 with an
     * event serial of 7 is dropped, while an event serial of 0, a channel serial of 0 or no
     * channel proceeds to remoteDisconnect.
     */
    private boolean handleRemoteDisconnectAdvanced(int serialNumber) {
        Logger2.info("AdvancedDirectWorkflow", "[handleRemoteDisconnect]");
        Logger2.info("AdvancedDirectWorkflow", "handleRemoteDisconnectAdvanced SerialNumber:" + serialNumber);

        if (channel != null && channel.serialNumber != 0 && serialNumber != 0) {
            Logger2.info("AdvancedDirectWorkflow", "advancechannel.serialNumber is " + channel.serialNumber);
            if (channel.serialNumber != serialNumber) {
                Logger2.error("AdvancedDirectWorkflow", "serialNumber not match,direct workflow abort DisconnectAdvanced");
                return true;
            }
        }
        this.handler.post(() -> state.remoteDisconnect());
        return true;
    }

    private boolean handleRemoteReject() {
        Logger2.info("AdvancedDirectWorkflow", "[handleRemoteReject]");
        this.handler.post(() -> state.remoteReject());
        return true;
    }

    @Override
    public final void onError(Channel channel, int errorCode) {
    }

    @Override
    public final void onEndPointReady(Channel channel, EndPoint endPoint, boolean success, boolean reTry, boolean extraFlag) {
        Logger2.info("AdvancedDirectWorkflow", "[channelConnected]");
        channel.prepare();
    }

    @Override
    public final void onConnected(Channel channel) {
        Logger2.info("AdvancedDirectWorkflow", "[channelDisconnected]");
        this.handler.post(() -> state.connectionLost());
    }

    @Override
    public final void close() {
        Logger2.info("AdvancedDirectWorkflow", "[close]");
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                Logger2.info("AdvancedDirectWorkflow", "close running");
                AdvancedDirectWorkflow.this.state.localDisconnect();
            }
        });
    }

    @Override
    public final void setMode(int connLevel) {
        // Only level 2 is accepted; any other value is logged and dropped without touching the
        // state.
        if (connLevel != 2) {
            Logger2.warn("AdvancedDirectWorkflow", "[handleDisconnet] the connLevel " + connLevel + " is illegal");
        } else {
            this.handler.post(() -> state.localDisconnect());
        }
    }

    @Override
    public final void setParams(final int verifyTypeValue, int connLevel, final int commTypeValue, int reserved,
                                final int linkRoleValue, int reservedExtra) {
        // Same level-2 gate as setMode; verifyType is stored at once, while channel creation and
        // connect run later on the looper.
        if (connLevel != 2) {
            Logger2.warn("AdvancedDirectWorkflow", "[handleRequest] the connLevel " + connLevel + " is illegal");
        } else {
            verifyType = VerifyType.transToVerifyType(verifyTypeValue);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // A channel is built only when none exists; later calls reuse it even if the
                    // role or comm type they pass differ.
                    if (channel == null) {
                        Logger2.debug("AdvancedDirectWorkflow", "createChannelIfNeed linkRole = " + linkRoleValue + "commType = " + commTypeValue);
                        AppCommTypeEnum connectType = connectionManager.getActiveChannel().commType;

                        linkRole = AppLinkRole.fromInt(linkRoleValue);
                        // The type starts at 9 and is overridden per comm type and role: WIFI_P2P
                        // as responder gives 1; SOFTAP with commType 4 as initiator gives 1,
                        // otherwise 9; SOFTAP with commType 8 gives 10 as initiator and 5 for
                        // other roles.
                        int channelType = 9;
                        if (connectType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P) {
                            //获取服务端连接类型
                            if (linkRoleValue == AppLinkRole.MC_LINK_ROLE_RESPONDER.getValue()) {
                                channelType = 1;
                            }
                        } else if (connectType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
                            // Each unsupported combination still calls state.connect without
                            // creating a channel, so ClosedState.connect finds the channel null
                            // and reports the failure through its callback.
                            if (linkRoleValue == AppLinkRole.MC_LINK_ROLE_NONE.getValue()) {
                                Logger2.error("AdvancedDirectWorkflow", "client linkRole Error!!! linkRole == MC_LINK_ROLE_NONE");
                                state.connect(verifyTypeValue, AppLinkRole.fromInt(linkRoleValue));
                                return;
                            } else {
                                //获取客户端连接类型
                                if (commTypeValue == 4) {
                                    if (linkRoleValue == AppLinkRole.MC_LINK_ROLE_INITIATOR.getValue()) {
                                        channelType = 1;
                                    }
                                } else if (commTypeValue == 8) {
                                    channelType = linkRoleValue == AppLinkRole.MC_LINK_ROLE_INITIATOR.getValue() ? 10 : 5;
                                } else {
                                    Logger2.error("AdvancedDirectWorkflow", "no support client commType!!! type = " + commTypeValue);
                                    state.connect(verifyTypeValue, AppLinkRole.fromInt(linkRoleValue));
                                    return;
                                }
                            }
                        } else {
                            Logger2.error("AdvancedDirectWorkflow", "no support server commType!!! type = " + connectType);
                            state.connect(verifyTypeValue, AppLinkRole.fromInt(linkRoleValue));
                            return;
                        }
                        Logger2.debug("AdvancedDirectWorkflow", "final channelType = " + channelType);
                        EndPoint connectedEndPoint = null;
                        // The workflow becomes the channel's authenticator and listener, so its
                        // listener callbacks come back to this class.
                        channel = ChannelFactory.create(channelType, null);
                        channel.transport = connectionManager;
                        channel.authenticator = AdvancedDirectWorkflow.this;
                        channel.listener = AdvancedDirectWorkflow.this;

                        // Takes the first connected endpoint whose discovery type matches the
                        // channel's; HashSet order is unspecified, so with several matches any one
                        // may be picked, and with none the channel gets a null endpoint.
                        HashSet<EndPoint> endpoints = connectionManager.getConnectedEndPoints();
                        for (EndPoint endPoint : endpoints) {
                            if (AppDiscTypeEnum.valueOf(endPoint.discType.getId()) == channel.getDiscType()) {
                                Logger2.debug("AdvancedDirectWorkflow", "fetchEndPoint securityMode:" + ((int) endPoint.securityMode));
                                connectedEndPoint = endPoint;
                                break;
                            }
                        }
                        channel.setEndPoint(connectedEndPoint);
                        channel.context = MyApplication.getContext();
                    } else {
                        Logger2.debug("AdvancedDirectWorkflow", "channel cache used");
                    }
                    // Reached both after creating a channel and when reusing a cached one.
                    state.connect(verifyTypeValue, AppLinkRole.fromInt(linkRoleValue));
                }
            });
        }
    }

    @Override
    public final int getLinkRole() {
        return this.linkRole.getValue();
    }

}
