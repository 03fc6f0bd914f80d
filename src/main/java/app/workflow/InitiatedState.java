/*
 * Handles the period after the connect message was sent, while waiting for an accept or reject
 * from either side. Remote accept moves to RemoteAcceptedState and a successful local accept to
 * LocalAcceptedState; reject, disconnect and connection loss close the physical link and return to
 * ClosedState. Local decisions go to the peer through sendConnectMsg with the conn-level payload,
 * and rejections are reported to the security callback with REJECTED.
 */
package app.workflow;

import androidx.annotation.NonNull;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;

import app.ble3.Logger2;

public final class InitiatedState extends WorkflowState {
    public InitiatedState(AdvancedDirectWorkflow workflow) {
        super(workflow);
    }

    @Override
    public final void enter() {
        Logger2.info("AdvancedDirectWorkflow", "StateInitiated[enter]");
    }

    @Override
    @NonNull
    public final String toString() {
        return "StateInitiated";
    }

    @Override
    public final void remoteAccept() {
        Logger2.info("AdvancedDirectWorkflow", "StateInitiated[remoteAccept]");
        AdvancedDirectWorkflow advancedDirectWorkflow = this.workflow;
        advancedDirectWorkflow.updateState(this, new RemoteAcceptedState(advancedDirectWorkflow));
    }

    @Override
    public final void remoteDisconnect() {
        // Progress is reported before teardown here, the reverse of ConnectedState; connectionLost
        // takes the same path.
        Logger2.info("AdvancedDirectWorkflow", "StateInitiated[remoteDisconnect]");
        AdvancedDirectWorkflow advancedDirectWorkflow = this.workflow;
        advancedDirectWorkflow.connectionManager.getSecurityInfo().onProgress(advancedDirectWorkflow.connectionManager.getMode(), advancedDirectWorkflow.connectionManager.getRetryCount(), 2);
        closePhysicalLink();
        AdvancedDirectWorkflow closingWorkflow = this.workflow;
        closingWorkflow.updateState(this, new ClosedState(closingWorkflow));
    }

    @Override
    public final void remoteReject() {
        Logger2.info("AdvancedDirectWorkflow", "StateInitiated[remoteReject]");
        // A remote reject sends nothing back to the peer; it only reports REJECTED and tears down.
        sendRejectNotification();
        closePhysicalLink();
        AdvancedDirectWorkflow advancedDirectWorkflow = this.workflow;
        advancedDirectWorkflow.updateState(this, new ClosedState(advancedDirectWorkflow));
    }

    @Override
    public final void connectionLost() {
        Logger2.info("AdvancedDirectWorkflow", "StateInitiated[connectionLost]");
        AdvancedDirectWorkflow advancedDirectWorkflow = this.workflow;
        advancedDirectWorkflow.connectionManager.getSecurityInfo().onProgress(advancedDirectWorkflow.connectionManager.getMode(), advancedDirectWorkflow.connectionManager.getRetryCount(), 2);
        closePhysicalLink();
        AdvancedDirectWorkflow closingWorkflow = this.workflow;
        closingWorkflow.updateState(this, new ClosedState(closingWorkflow));
    }

    @Override
    public final void localReject() {
        Logger2.info("AdvancedDirectWorkflow", "StateInitiated[localReject]");
        // The send result is ignored: the reject is reported and the link closed either way.
        sendConnectMsg(EndPointGovernor.getMessageName(5), generateConnLevelPayload());
        sendRejectNotification();
        closePhysicalLink();
        AdvancedDirectWorkflow advancedDirectWorkflow = this.workflow;
        advancedDirectWorkflow.updateState(this, new ClosedState(advancedDirectWorkflow));
    }

    @Override
    public final void localAccept() {
        Logger2.info("AdvancedDirectWorkflow", "StateInitiated[localAccept]");
        // Only a successful send moves on; on failure the workflow stays in InitiatedState, so a
        // later accept, reject or disconnect is still handled here.
        if (sendConnectMsg(EndPointGovernor.getMessageName(4), generateConnLevelPayload())) {
            AdvancedDirectWorkflow advancedDirectWorkflow = this.workflow;
            advancedDirectWorkflow.updateState(this, new LocalAcceptedState(advancedDirectWorkflow));
            return;
        }
        Logger2.error("AdvancedDirectWorkflow", "send accept fail");
    }

    @Override
    public final void localDisconnect() {
        Logger2.info("AdvancedDirectWorkflow", "StateInitiated[localDisconnect]");
        // The result of the disconnect message is ignored; the local side closes regardless.
        sendConnectMsg(EndPointGovernor.getMessageName(7), generateConnLevelPayload());
        closePhysicalLink();
        AdvancedDirectWorkflow advancedDirectWorkflow = this.workflow;
        advancedDirectWorkflow.connectionManager.getSecurityInfo().onProgress(advancedDirectWorkflow.connectionManager.getMode(), advancedDirectWorkflow.connectionManager.getRetryCount(), 2);
        advancedDirectWorkflow.updateState(this, new ClosedState(advancedDirectWorkflow));
    }

    public final void sendRejectNotification() {
        AdvancedDirectWorkflow advancedDirectWorkflow = this.workflow;
        // Reports with an empty request string and a blank AppConnInfo, whereas ClosedState's
        // failure path fills in the link role.
        advancedDirectWorkflow.connectionManager.getSecurityInfo().onResult(advancedDirectWorkflow.connectionManager.getMode(), advancedDirectWorkflow.connectionManager.getRetryCount(), "", 2, new AppConnInfo(), ResultCode.REJECTED.getCode());
    }

    /**
     * Returns true only when an endpoint exists and sendMessage returns 0; a null payload is sent
     * as zero bytes.
     */
    public final boolean sendConnectMsg(String msgName, String payload) {
        EndPoint endPoint = this.workflow.channel.endPoint;
        if (endPoint != null) {
            return this.workflow.connectionManager.sendMessage(endPoint, msgName, payload == null ? new byte[0] : payload.getBytes()) == 0;
        }
        Logger2.error("AdvancedDirectWorkflow", "StateInitiatedsendConnectMsg fail > endPoint is null");
        return false;
    }
}
