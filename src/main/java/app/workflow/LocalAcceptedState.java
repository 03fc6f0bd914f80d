/*
 * Reacts to the events that can arrive after this side has accepted but before the remote side
 * confirms. Each handler logs, works through workflow.channel and workflow.connectionManager, and
 * reports to the ConnectionCallback returned by getSecurityInfo. It then replaces itself via
 * workflow.updateState with a new ConnectedState or ClosedState built on the same workflow. Every
 * callback passes the constant 2, after the retry count in onProgress and after the info string in
 * onResult. closePhysicalLink and generateConnLevelPayload are inherited from WorkflowState.
 */
package app.workflow;

import androidx.annotation.NonNull;

import app.ble3.Logger2;
import app.callback2.ConnectionCallback;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;

/**
 * 本地已接受连接、等待远端确认的状态。
 * 入口事件包括远端确认连接、远端拒绝连接、本侧断开连接、远端断开连接、物理链路断开。
 * 远端确认连接且验号成功会将状态流转至已连接状态，其余事件会将状态流转至已关闭状态。
 */
public final class LocalAcceptedState extends WorkflowState {

    @Override
    public void enter() {
        Logger2.e("AdvancedDirectWorkflow", "StateLocalAccepted[enter]");
    }

    /**
     * 远端接受连接事件
     */
    @Override
    public void remoteAccept() {
        Logger2.e("AdvancedDirectWorkflow", "StateLocalAccepted[remoteAccept]");

        AdvancedDirectWorkflow advancedDirectWorkflow = workflow;
        // The channel is prepared before the identity check, so this happens even when
        // verification then fails.
        advancedDirectWorkflow.channel.prepare();
        Logger2.e("AdvancedDirectWorkflow", "StateLocalAccepted ready to account verify...");

        //本侧 开始验号(类型为5的端点不需要验号)
        EndPoint endPoint = advancedDirectWorkflow.channel.endPoint;
        // Example: deviceType 5 never calls verifyIdentity and always takes the success branch.
        // Any other type uses whatever code verifyIdentity returns for workflow.verifyType.
        ResultCode resultCode = 5 != endPoint.deviceType ? advancedDirectWorkflow.connectionManager.verifyIdentity(endPoint, advancedDirectWorkflow.verifyType) : ResultCode.GENERAL_SUCCESS;
        //如果验号成功，流转到已连接状态
        if (resultCode == ResultCode.GENERAL_SUCCESS) {
            //流转到 已连接 状态
            advancedDirectWorkflow.updateState(this, new ConnectedState(advancedDirectWorkflow));
            // Called only after ConnectedState is installed and before the app is notified, on the
            // same endpoint that was just verified.
            advancedDirectWorkflow.connectionManager.disconnect(advancedDirectWorkflow.channel.endPoint);
            Logger2.info("AdvancedDirectWorkflow", "StateLocalAccepted" + "callbackSuc");
            //本侧 通知应用，连接成功, 回调连接信息
            String encryptedDeviceInfo = advancedDirectWorkflow.connectionManager.buildRequest(advancedDirectWorkflow.channel.getInfoJson(), null);
            ConnectionCallback connectionCallback = advancedDirectWorkflow.connectionManager.getSecurityInfo();
            // A missing callback only logs; the move to ConnectedState has already happened either
            // way.
            if (connectionCallback != null) {
                int mode = advancedDirectWorkflow.connectionManager.getMode();
                int retryCount = advancedDirectWorkflow.connectionManager.getRetryCount();
                Logger2.e("AdvancedDirectWorkflow", "[getConnInfo]");
                // Passes mode, retry count, the built string, 2, the AppConnInfo filled by the
                // channel, and GENERAL_SUCCESS's code.
                connectionCallback.onResult(mode, retryCount,
                        encryptedDeviceInfo, 2, advancedDirectWorkflow.channel.complementConnInfo(new AppConnInfo()), resultCode.getCode());
            } else {
                Logger2.d("AdvancedDirectWorkflow", "StateLocalAccepted" + "callback is null");
            }
        } else {
            //验号失败，物理链路断开，回调失败结果
            Logger2.e("AdvancedDirectWorkflow", " account verify fail");
            // Failure order: the link is closed, ClosedState is installed, and then onResult
            // reports empty info, a null AppConnInfo and the verifier's own code.
            closePhysicalLink();
            advancedDirectWorkflow.updateState(this, new ClosedState(advancedDirectWorkflow));
            int code = resultCode.getCode();
            Logger2.info("AdvancedDirectWorkflow", String.format("StateLocalAccepted[callbackFail] resultCode:%s", code));
            advancedDirectWorkflow.connectionManager.getSecurityInfo().onResult(advancedDirectWorkflow.connectionManager.getMode(), advancedDirectWorkflow.connectionManager.getRetryCount(),
                    "", 2, null, code);

        }
    }

    /**
     * 本侧主动断开连接事件
     */
    @Override
    public void localDisconnect() {
        Logger2.e("AdvancedDirectWorkflow", "StateLocalAccepted[localDisconnect]");

        //发送断开连接消息给远端
        String messageName = EndPointGovernor.getMessageName(7);
        // The message named by 7 carries this payload's bytes, or an empty array when the payload
        // is null. With no endpoint the send is skipped, but the teardown below still runs.
        String connLevelPayload = generateConnLevelPayload();
        EndPoint endPoint = workflow.channel.endPoint;
        if (null != endPoint) {
            workflow.connectionManager.sendMessage(endPoint, messageName, connLevelPayload == null ? new byte[0] : connLevelPayload.getBytes());
        } else {
            Logger2.d("AdvancedDirectWorkflow", "StateLocalAccepted" + "sendConnectMsg fail > endPoint is null");
        }
        //物理链路断开，回调断开信息
        closePhysicalLink();
        // onProgress follows the link close, and the state change comes last.
        workflow.connectionManager.getSecurityInfo().onProgress(workflow.connectionManager.getMode(), workflow.connectionManager.getRetryCount(), 2);
        //流转到已关闭状态
        workflow.updateState(this, new ClosedState(workflow));
    }

    /**
     * 远端断开连接事件
     */
    @Override
    public void remoteDisconnect() {
        // Same teardown as localDisconnect, without any message to the remote side.
        Logger2.e("AdvancedDirectWorkflow", "StateLocalAccepted[remoteDisconnect]");

        //1、物理链路断开，回调断开信息
        closePhysicalLink();
        workflow.connectionManager.getSecurityInfo().onProgress(workflow.connectionManager.getMode(), workflow.connectionManager.getRetryCount(), 2);
        //2、流转到已关闭状态
        workflow.updateState(this, new ClosedState(workflow));
    }

    /**
     * 远端拒绝连接事件
     */
    @Override
    public void remoteReject() {
        // Unlike the disconnect events, a rejection is reported through onResult with REJECTED's
        // code and an empty AppConnInfo, and this happens before the link is closed.
        Logger2.e("AdvancedDirectWorkflow", "StateLocalAccepted[remoteReject]");

        //1、回调拒绝结果
        workflow.connectionManager.getSecurityInfo().onResult(workflow.connectionManager.getMode(), workflow.connectionManager.getRetryCount(),
                "", 2, new AppConnInfo(), ResultCode.REJECTED.getCode());
        //2、物理链路断开
        closePhysicalLink();
        //流转到已关闭状态
        workflow.updateState(this, new ClosedState(workflow));
    }

    /**
     * 物理链路断开事件，直接流转到已关闭状态
     */
    @Override
    public void connectionLost() {
        // Here onProgress is called before the link is closed, the reverse of remoteDisconnect's
        // order.
        Logger2.e("AdvancedDirectWorkflow", "StateLocalAccepted[connectionLost]");

        //1、回调断开信息
        workflow.connectionManager.getSecurityInfo().onProgress(workflow.connectionManager.getMode(), workflow.connectionManager.getRetryCount(), 2);
        //2、物理链路断开
        closePhysicalLink();
        //流转到已关闭状态
        workflow.updateState(this, new ClosedState(workflow));
    }

    /**
     * The handlers use the workflow passed here and hand it to each state they create.
     */
    public LocalAcceptedState(AdvancedDirectWorkflow workflow) {
        super(workflow);
    }

    @NonNull
    @Override
    public String toString() {
        // Matches the prefix that the handlers' log lines use.
        return "StateLocalAccepted";
    }
}
