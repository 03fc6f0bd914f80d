/*
 * Handles the connected state: entering it calls connectWithDefaults with the channel's endpoint,
 * comm type and serial number, and each way out ends in ClosedState followed by an onProgress
 * report at level 2. A local disconnect first sends the peer a disconnect message with the
 * conn-level payload before tearing down; remote disconnect and connection loss only close the
 * physical link.
 */
package app.workflow;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointGovernor;

import app.ble3.Logger2;

public final class ConnectedState extends WorkflowState {
    public ConnectedState(AdvancedDirectWorkflow workflow) {
        super(workflow);
    }

    @Override
    public final void enter() {
        Logger2.info("AdvancedDirectWorkflow", "StateConnected[enter]");
        AdvancedDirectWorkflow advancedDirectWorkflow = this.workflow;
        advancedDirectWorkflow.connectionManager.connectWithDefaults(advancedDirectWorkflow.channel.endPoint, 2, this.workflow.channel.getCommType(), this.workflow.channel.serialNumber);
    }

    @Override
    public final void localDisconnect() {
        Logger2.info("AdvancedDirectWorkflow", "StateConnected[localDisconnect]");
        String messageName = EndPointGovernor.getMessageName(7);
        String generateConnLevelPayload = generateConnLevelPayload();
        EndPoint endPoint = this.workflow.channel.endPoint;
        // Without an endpoint the disconnect message is skipped, but teardown still goes ahead.
        if (endPoint != null) {
            this.workflow.connectionManager.sendMessage(endPoint, messageName, generateConnLevelPayload == null ? new byte[0] : generateConnLevelPayload.getBytes());
        } else {
            Logger2.error("AdvancedDirectWorkflow", "StateConnectedsendConnectMsg fail > endPoint is null");
        }
        Logger2.info("AdvancedDirectWorkflow", "[closePhysicalLinkSync]");
        // Captured before cleanup, so removeEndPoint receives the endpoint the channel held
        // beforehand.
        EndPoint closingEndPoint = this.workflow.channel.endPoint;
        if (this.workflow.channel != null) {
            this.workflow.channel.cleanup();
        }
        if (this.workflow.connectionManager != null) {
            this.workflow.connectionManager.removeEndPoint(closingEndPoint);
        }
        AdvancedDirectWorkflow advancedDirectWorkflow = this.workflow;
        advancedDirectWorkflow.updateState(this, new ClosedState(advancedDirectWorkflow));
        advancedDirectWorkflow.connectionManager.getSecurityInfo().onProgress(advancedDirectWorkflow.connectionManager.getMode(), advancedDirectWorkflow.connectionManager.getRetryCount(), 2);
    }

    @Override
    public final void remoteDisconnect() {
        Logger2.info("AdvancedDirectWorkflow", "StateConnected[remoteDisconnect]");
        closePhysicalLink();
        AdvancedDirectWorkflow advancedDirectWorkflow = this.workflow;
        advancedDirectWorkflow.updateState(this, new ClosedState(advancedDirectWorkflow));
        AdvancedDirectWorkflow progressWorkflow = this.workflow;
        progressWorkflow.connectionManager.getSecurityInfo().onProgress(progressWorkflow.connectionManager.getMode(), progressWorkflow.connectionManager.getRetryCount(), 2);
    }

    /**
     * Takes the same path as remoteDisconnect, differing only in its log line.
     */
    @Override
    public final void connectionLost() {
        Logger2.info("AdvancedDirectWorkflow", "StateConnected[connectionLost]");
        closePhysicalLink();
        AdvancedDirectWorkflow advancedDirectWorkflow = this.workflow;
        advancedDirectWorkflow.updateState(this, new ClosedState(advancedDirectWorkflow));
        AdvancedDirectWorkflow progressWorkflow = this.workflow;
        progressWorkflow.connectionManager.getSecurityInfo().onProgress(progressWorkflow.connectionManager.getMode(), progressWorkflow.connectionManager.getRetryCount(), 2);
    }
}
