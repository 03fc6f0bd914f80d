/*
 * Runs a deferred callback: kind 0 adds device info to an IMiWearCoreImpl, and any other kind
 * dispatches one received StateInfo message to a LevelAppBypassWorkflow. The message's state
 * number picks a handler, and each handler reads extras with defaults, checks the basic or
 * advanced channel and its state number, then moves that state through setBasicState or
 * setAdvancedState, reports a result, sends a reject message or closes a channel. Handlers read
 * and write the workflow's fields directly rather than through accessors, so changes to those
 * fields' meaning affect this dispatch.
 */
package com.xiaomi.wearable.core.server;

import app.callback3.Link;

import app.callback3.StateInfo;

import app.ble3.Logger2;

import app.channel.LevelAppBypassWorkflow;

import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

import devicestore.AppDiscTypeHelper;

// Runs one of two bundled callbacks, chosen by kind; the second handles a received connection message.
public final class ConnectionMessageHandler implements Runnable {
    /**
     * Selects the branch in run; owner and argument are cast to the types that branch expects, so
     * a mismatched pairing throws ClassCastException.
     */
    public final int kind;
    public final Object owner;
    public final Object argument;

    /**
     * Arguments arrive as owner, argument, kind, which differs from the field order.
     */
    public ConnectionMessageHandler(Object owner, Object argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((IMiWearCoreImpl) this.owner).addDeviceInfo((String) this.argument);
                return;
            // Every nonzero kind lands here, not only 1.
            default:
                LevelAppBypassWorkflow workflow = (LevelAppBypassWorkflow) this.owner;
                StateInfo info = (StateInfo) this.argument;
                int type = info.state;
                Logger2.info("LevelAppBypassWorkflow", "doReceiveMsgSEH for type:".concat(StateInfo.getStateName(type)));
                // This check comes before any type test, so once the local endpoint is cleared no
                // handler runs, whatever the message type.
                if (workflow.context.getLocalEndPoint() == null) {
                    Logger2.error("LevelAppBypassWorkflow", "endpoint has clear, illegal state, return");
                } else if (type == 1) {
                    Logger2.info("LevelAppBypassWorkflow", "handleAuthRequest");
                    if (workflow.basicChannel != null && workflow.basicState == 1) {
                        if (!((Boolean) info.getExtra(Boolean.FALSE, "ret")).booleanValue()) {
                            int mode = workflow.basicMode;
                            // Basic modes 1 and 2 tolerate a failed auth; any other mode cancels
                            // pending handler message 2, reports GENERAL_ERROR for level 1 and
                            // moves basic state to 4.
                            if (mode == 2 || mode == 1) {
                                Logger2.info("LevelAppBypassWorkflow", "auth request basic mode support pair, don't close");
                            } else {
                                Logger2.info("LevelAppBypassWorkflow", "auth client request failed, basic connection closed");
                                workflow.handler.removeMessages(2);
                                workflow.callConnectionResult(ResultCode.GENERAL_ERROR.getCode(), 1);
                                workflow.setBasicState(4, 1);
                            }
                        } else {
                            Logger2.info("LevelAppBypassWorkflow", "auth client request success, waiting client read auth message");
                        }
                    }
                } else if (type == 2) {
                    Logger2.info("LevelAppBypassWorkflow", "handleAuthRead enter");
                    // Auth read additionally needs a live looper; message 2 is removed before the
                    // result is checked, so the pending message is cancelled on success and
                    // failure alike.
                    if (workflow.isLooperAlive() && workflow.basicChannel != null && workflow.basicState == 1) {
                        workflow.handler.removeMessages(2);
                        if (!((Boolean) info.getExtra(Boolean.FALSE, "ret")).booleanValue()) {
                            int mode = workflow.basicMode;
                            if (mode == 2 || mode == 1) {
                                Logger2.info("LevelAppBypassWorkflow", "auth read basic mode support pair or full, don't close");
                            } else {
                                Logger2.info("LevelAppBypassWorkflow", "auth client send failed, basic connection closed");
                                // Here the state moves to 4 before the error is reported, the
                                // reverse of the auth-request branch.
                                workflow.setBasicState(4, 1);
                                workflow.callConnectionResult(ResultCode.GENERAL_ERROR.getCode(), 1);
                            }
                        } else if (workflow.basicMode == 1) {
                            Logger2.info("LevelAppBypassWorkflow", "useFullBasic, waiting request connection");
                        } else {
                            Logger2.info("LevelAppBypassWorkflow", "auth client send success, basic connection created");
                            workflow.setBasicState(2, 1);
                        }
                    }
                } else if (type == 3) {
                    // connLevel defaults to 2, so a request without that extra is handled as
                    // advanced.
                    int connLevel = ((Integer) info.getExtra(2, "connLevel")).intValue();
                    if (connLevel == 1) {
                        Logger2.info("LevelAppBypassWorkflow", "handleRequestConnection for basic");
                        if (workflow.basicChannel == null || workflow.basicState != 1) {
                            Logger2.info("LevelAppBypassWorkflow", "basic request connection, but basic state is illegal");
                        } else if (!workflow.applySettings(info)) {
                            Logger2.info("LevelAppBypassWorkflow", "!storeRemoteSettings, return");
                        } else {
                            workflow.setBasicState(5, 1);
                        }
                    } else if (connLevel == 2) {
                        Logger2.info("LevelAppBypassWorkflow", "handleRequestConnection for advanced");
                        // A missing channelType yields -1, which aborts before any channel is
                        // created or replaced.
                        int channelType = ((Integer) info.getExtra(-1, "channelType")).intValue();
                        if (channelType == -1) {
                            Logger2.error("LevelAppBypassWorkflow", "advanced request connection, but no channel type");
                            return;
                        }
                        if (workflow.advancedChannel == null) {
                            Logger2.debug("LevelAppBypassWorkflow", "advancedChannel == null");
                            workflow.advancedChannel = workflow.createChannel(channelType);
                        } else if (workflow.advancedChannel.getPriority() != channelType && !workflow.destroyed) {
                            Logger2.debug("LevelAppBypassWorkflow", "advancedChannel.getChannelType() != channelType");
                            if (workflow.advancedState != 3) {
                                Logger2.error("LevelAppBypassWorkflow", "client want to start a new type advanced channel, but the former is not closed");
                                return;
                            }
                            Logger2.debug("LevelAppBypassWorkflow", "advancedState == AdvancedConnServerState.CLOSED");
                            workflow.advancedChannel.destroy();
                            workflow.advancedChannel = workflow.createChannel(channelType);
                        }
                        // Both destroyed flags are cleared before applySettings, so they stay
                        // cleared even if that call fails and the branch returns.
                        workflow.destroyed = false;
                        workflow.advancedChannel.destroyed = false;
                        if (!workflow.applySettings(info)) {
                            Logger2.info("LevelAppBypassWorkflow", "!storeRemoteSettings, return");
                            return;
                        }
                        // The listener is set only after applySettings succeeds, from the setting
                        // the context reports at that point.
                        workflow.advancedChannel.setListener(workflow.context.fetchCurrSetting());
                        Logger2.info("LevelAppBypassWorkflow", "preStartAdvancedConnection");
                        AppDiscTypeHelper.setAppDiscType(AppDiscTypeEnum.IP_SOFTAP);
                        Logger2.debug("LevelAppBypassWorkflow", "!USER_FAST_CONNECT:handleRequestConnection");
                        // The discovery type is switched to IP_SOFTAP before the advanced state
                        // moves, so any code reacting to state 4 sees the new type.
                        workflow.setAdvancedState(4, 3);
                    }
                } else if (type == 4) {
                    Logger2.info("LevelAppBypassWorkflow", "handle client accepted");
                    // Client accept passes (false, true) to the accept handlers, while local
                    // accept (type 7) passes (true, false); connLevel again defaults to 2.
                    int connLevel = ((Integer) info.getExtra(2, "connLevel")).intValue();
                    if (connLevel == 2) {
                        workflow.handleAdvancedAccept(false, true);
                    } else if (connLevel == 1) {
                        workflow.handleBasicAccept(false, true);
                    } else {
                        Logger2.error("LevelAppBypassWorkflow", "illegal accept level");
                    }
                } else if (type == 7) {
                    Logger2.info("LevelAppBypassWorkflow", "handle local accepted");
                    int connLevel = ((Integer) info.getExtra(2, "connLevel")).intValue();
                    if (connLevel == 2) {
                        // onLocalAccept fires only while the advanced channel's connectState is 2,
                        // and before handleAdvancedAccept runs.
                        if (workflow.advancedChannel != null && workflow.advancedChannel.connectState.get() == 2) {
                            workflow.context.onLocalAccept();
                        }
                        workflow.handleAdvancedAccept(true, false);
                    } else if (connLevel == 1) {
                        workflow.handleBasicAccept(true, false);
                    } else {
                        Logger2.error("LevelAppBypassWorkflow", "illegal accept level");
                    }
                } else if (type == 8) {
                    Logger2.info("LevelAppBypassWorkflow", "handleReject enter");
                    int connLevel = ((Integer) info.getExtra(2, "connLevel")).intValue();
                    if (connLevel == 2) {
                        Logger2.info("LevelAppBypassWorkflow", "handleAdvancedReject enter");
                        // Local reject acts only in advanced states 6 or 4; it sends message 5
                        // with the level and -1 to the peer, closes a channel in connectState 2
                        // and ends in state 9.
                        if (workflow.advancedState == 6 || workflow.advancedState == 4) {
                            Logger2.info("LevelAppBypassWorkflow", "handleAdvancedReject: current is accepted or initiated, send reject msg");
                            workflow.context.registerService(EndPointGovernor.getMessageName(5), LevelAppBypassWorkflow.buildInfoJson(2, -1));
                            if (workflow.advancedChannel != null && workflow.advancedChannel.connectState.get() == 2) {
                                Logger2.info("LevelAppBypassWorkflow", "handleAdvancedReject: close advanced");
                                // ADVANCED_CONNECT_LOST is raised only when disconnect reports
                                // true; the basic branch below ignores the disconnect result and
                                // raises no event.
                                if (workflow.advancedChannel.disconnect()) {
                                    workflow.notifyEvent(new Link.LinkEvent("ADVANCED_CONNECT_LOST"));
                                }
                            }
                            workflow.setAdvancedState(9, 0);
                        }
                    } else if (connLevel == 1) {
                        Logger2.info("LevelAppBypassWorkflow", "handleBasicReject enter");
                        // Basic reject checks states 7 or 5, unlike the advanced pair 6 or 4.
                        if (workflow.basicState == 7 || workflow.basicState == 5) {
                            Logger2.info("LevelAppBypassWorkflow", "handleBasicReject: current is accepted or initiated, send reject msg");
                            workflow.context.registerService(EndPointGovernor.getMessageName(5), LevelAppBypassWorkflow.buildInfoJson(1, -1));
                            if (workflow.basicChannel != null && workflow.basicChannel.connectState.get() == 2) {
                                Logger2.info("LevelAppBypassWorkflow", "handleBasicReject: close basic");
                                workflow.basicChannel.disconnect();
                            }
                            workflow.setBasicState(9, 0);
                        }
                    } else {
                        Logger2.error("LevelAppBypassWorkflow", "illegal level");
                    }
                } else if (type == 9) {
                    // Unlike the other types, connLevel here is a string defaulting to "Basic",
                    // compared without case, so a missing extra closes the basic level.
                    String connLevel = (String) info.getExtra("Basic", "connLevel");
                    Logger2.debugFormat("LevelAppBypassWorkflow", "handleRemoteDisconnect, level: %s", connLevel);
                    if (connLevel.equalsIgnoreCase("Basic")) {
                        workflow.doCloseBasic(-1, false);
                    } else if (connLevel.equalsIgnoreCase("Advanced")) {
                        workflow.doCloseAdvanced(-1, false);
                    } else {
                        Logger2.warn("LevelAppBypassWorkflow", "handleRemoteDisconnect: unsupported connLevel");
                    }
                } else if (type == 10) {
                    Logger2.info("LevelAppBypassWorkflow", "handleRemoteReject enter");
                    int connLevel = ((Integer) info.getExtra(2, "connLevel")).intValue();
                    if (connLevel == 2) {
                        Logger2.info("LevelAppBypassWorkflow", "handleAdvancedRemoteReject enter");
                        // Remote reject mirrors type 8 but sends no reject message back; it acts
                        // in advanced states 5 or 4 and basic states 6 or 5.
                        if (workflow.advancedState == 5 || workflow.advancedState == 4) {
                            Logger2.info("LevelAppBypassWorkflow", "handleAdvancedRemoteReject: current is accepted or initiated");
                            if (workflow.advancedChannel != null && workflow.advancedChannel.connectState.get() == 2) {
                                Logger2.info("LevelAppBypassWorkflow", "handleAdvancedRemoteReject close advanced");
                                if (workflow.advancedChannel.disconnect()) {
                                    workflow.notifyEvent(new Link.LinkEvent("ADVANCED_CONNECT_LOST"));
                                }
                            }
                            workflow.setAdvancedState(9, 0);
                        }
                    } else if (connLevel == 1) {
                        Logger2.info("LevelAppBypassWorkflow", "handleBasicRemoteReject enter");
                        if (workflow.basicState == 6 || workflow.basicState == 5) {
                            Logger2.info("LevelAppBypassWorkflow", "handleBasicRemoteReject: current is accepted or initiated");
                            if (workflow.basicChannel != null && workflow.basicChannel.connectState.get() == 2) {
                                Logger2.info("LevelAppBypassWorkflow", "handleBasicReject: close basic");
                                workflow.basicChannel.disconnect();
                            }
                            workflow.setBasicState(9, 0);
                        }
                    } else {
                        Logger2.error("LevelAppBypassWorkflow", "illegal level");
                    }
                } else if (type == 17) {
                    Logger2.info("LevelAppBypassWorkflow", "handleSwitchBasicChannel");
                    // The switch is posted to the workflow's handler as SwitchBasicChannelTask
                    // kind 5, so it runs later on that handler's thread instead of inline, and
                    // only from basic state 2.
                    if (workflow.basicState != 2) {
                        Logger2.error("LevelAppBypassWorkflow", "abort! basic channel is not created");
                    } else {
                        workflow.handler.post(new SwitchBasicChannelTask(workflow, info, 5));
                    }
                }
                // Any type not tested above is ignored after the endpoint check.
                return;
        }
    }
}
