package com.xiaomi.wearable.core.server;

import app.ble3.Logger2;
import app.callback3.StateInfo;
import app.channel.LevelAppBypassWorkflow;

/**
 * Work that ConnectionMessageHandler posts to a LevelAppBypassWorkflow's handler. Kind 5
 * (handleSwitchBasicChannel): the basic channel is replaced by one of the type the message names
 * and connected; a message without a channel type is dropped, as for the advanced request.
 */
public final class SwitchBasicChannelTask implements Runnable {
    private final LevelAppBypassWorkflow workflow;
    private final StateInfo info;
    private final int kind;

    public SwitchBasicChannelTask(LevelAppBypassWorkflow workflow, StateInfo info, int kind) {
        this.workflow = workflow;
        this.info = info;
        this.kind = kind;
    }

    @Override
    public void run() {
        int channelType = ((Integer) info.getExtra(-1, "channelType")).intValue();
        if (kind != 5 || channelType == -1 || workflow.basicChannel == null) {
            Logger2.error("LevelAppBypassWorkflow", "switch basic channel: no channel type");
            return;
        }
        workflow.basicChannel.destroy();
        workflow.basicChannel = workflow.createChannel(channelType);
        workflow.basicChannel.connect();
    }
}
