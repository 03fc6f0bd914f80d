package app.channel;

import com.xiaomi.mi_connect_service.EndPoint;

import app.ble3.Logger2;

import java.util.HashMap;

/**
 * START_ADVANCED on the workflow's handler while the advanced level is closed (3): the advanced
 * channel of the asked type is bound to the peer's endpoint and connected, as onAdvancedStateUpdate
 * does for an accepted level, under the same connect timeout (what 1).
 */
public final class AdvancedConnectTask implements Runnable {
    public final LevelAppBypassWorkflow workflow;
    public final int advancedType;
    public final HashMap params;

    public AdvancedConnectTask(LevelAppBypassWorkflow workflow, int advancedType, HashMap params) {
        this.workflow = workflow;
        this.advancedType = advancedType;
        this.params = params;
    }

    @Override
    public final void run() {
        workflow.advancedStarting.set(false);
        Logger2.info("LevelAppBypassWorkflow", "doCreateAdvancedSEH");
        if (workflow.advancedChannel == null) {
            workflow.advancedChannel = workflow.createChannel(advancedType);
        }
        workflow.advancedChannel.setEndPoint((EndPoint) params.get("ENDPOINT"));
        workflow.handler.sendEmptyMessageDelayed(1, LevelAppBypassWorkflow.CHANNEL_CONNECT_TIMEOUT_MS);
        workflow.setAdvancedState(1, 3);
        workflow.advancedChannel.connect();
    }
}
