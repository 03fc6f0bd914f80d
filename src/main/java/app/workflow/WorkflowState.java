/*
 * Base for the workflow's states: each event method defaults to logging "not support", so a state
 * overrides only the events it reacts to, and any other event arriving in that state is logged and
 * ignored. It also holds the shared helpers states use to tear down the physical link and to build
 * the conn-level JSON payload sent with accept, reject and disconnect messages.
 */
package app.workflow;

import app.channel.AbstractChannel;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.ConnLevel;
import com.xiaomi.mi_connect_service.constant.AppLinkRole;

import org.json.JSONException;
import org.json.JSONObject;

import app.ble3.Logger2;

public abstract class WorkflowState {
    public final AdvancedDirectWorkflow workflow;

    public WorkflowState(AdvancedDirectWorkflow workflow) {
        this.workflow = workflow;
    }

    /**
     * Tolerates a missing channel: cleanup is skipped and removeEndPoint is then called with a
     * null endpoint.
     */
    public final void closePhysicalLink() {
        Logger2.info("AdvancedDirectWorkflow", "[closePhysicalLink]");
        EndPoint endPoint = this.workflow.channel != null ? this.workflow.channel.endPoint : null;
        if (this.workflow.channel != null) {
            this.workflow.channel.cleanup();
        }
        if (this.workflow.connectionManager != null) {
            this.workflow.connectionManager.removeEndPoint(endPoint);
        }
    }

    public void connect(int verifyTypeValue, AppLinkRole appLinkRole) {
        Logger2.warn("AdvancedDirectWorkflow", "[connect] not support");
    }

    public void connectionLost() {
        Logger2.warn("AdvancedDirectWorkflow", "[connectionLost] not support");
    }

    /**
     * Called by updateState right after this state becomes current.
     */
    public abstract void enter();

    /**
     * Always returns a JSON string, never null: with a channel whose serial number is 3 it holds
     * the connLevel name for level 2 and serialNumber 3; without a channel only connLevel; after a
     * JSONException, whatever was put before it.
     */
    public final String generateConnLevelPayload() {
        Logger2.info("AdvancedDirectWorkflow", "[generateConnLevelPayload]");
        JSONObject jSONObject = new JSONObject();
        try {
            AbstractChannel abstractChannel = this.workflow.channel;
            jSONObject.put("connLevel", ConnLevel.toName(2));
            if (abstractChannel != null) {
                jSONObject.put("serialNumber", abstractChannel.serialNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    public void localAccept() {
        Logger2.warn("AdvancedDirectWorkflow", "[localAccept] not support");
    }

    public void localDisconnect() {
        Logger2.warn("AdvancedDirectWorkflow", "[localDisconnect] not support");
    }

    public void localReject() {
        Logger2.warn("AdvancedDirectWorkflow", "[localReject] not support");
    }

    public void remoteAccept() {
        Logger2.warn("AdvancedDirectWorkflow", "[remoteAccept] not support");
    }

    public void remoteDisconnect() {
        Logger2.warn("AdvancedDirectWorkflow", "[remoteDisconnect] not support");
    }

    public void remoteReject() {
        Logger2.warn("AdvancedDirectWorkflow", "[remoteReject] not support");
    }
}
