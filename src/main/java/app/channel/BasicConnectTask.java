package app.channel;

import com.xiaomi.mi_connect_service.EndPoint;

import app.ble3.Logger2;
import app.ble3.MapValueUtils;

import java.util.HashMap;

/**
 * START_BASIC on the workflow's handler: the basic channel of the asked type is bound to the peer's
 * endpoint and the basic level moves from closed (4) to created (1), where it waits for the peer's
 * auth (or, in full mode, its request connection). The caller has already armed the timeout (what 2).
 */
public final class BasicConnectTask implements Runnable {
    public final LevelAppBypassWorkflow workflow;
    public final int basicType;
    public final HashMap params;

    public BasicConnectTask(LevelAppBypassWorkflow workflow, int basicType, HashMap params) {
        this.workflow = workflow;
        this.basicType = basicType;
        this.params = params;
    }

    @Override
    public final void run() {
        workflow.basicStarting.set(false);
        Logger2.info("LevelAppBypassWorkflow", "doCreateBasicSEH");
        if (workflow.basicChannel == null) {
            workflow.basicChannel = workflow.createChannel(basicType);
        }
        workflow.basicChannel.setEndPoint((EndPoint) params.get("ENDPOINT"));
        // Full mode (1) waits for the peer's request connection after auth; otherwise the mode given.
        workflow.basicMode = Boolean.TRUE.equals(MapValueUtils.getBoolean(params, "FULL")) ? 1 : MapValueUtils.getIntegerOrDefault(params, "BASIC_MODE", 0);
        workflow.setBasicState(1, 4);
    }
}
