/*
 * Reacts to the events that can arrive after the remote side has accepted but before this side
 * confirms. Handlers send connection messages through sendConnectMsg, which needs
 * workflow.channel.endPoint and maps sendMessage's code to a boolean. They report to the
 * ConnectionCallback from getSecurityInfo and replace this state via workflow.updateState.
 * localAccept is the only handler that can leave the state unchanged, which it does when its
 * accept message fails to send. Every callback passes the constant 2, and closePhysicalLink and
 * generateConnLevelPayload are inherited from WorkflowState.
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
 * 远端已接受连接、等待本侧确认的状态。
 * 入口事件包括本侧确认、本侧主动拒绝连接、本侧主动断开连接、远端断开连接、物理链路断开。
 * 本侧确认连接且验号成功会将状态流转至已连接状态，其余事件会将状态流转至已关闭状态。
 */
public final class RemoteAcceptedState extends WorkflowState {

    @Override
    public void enter() {
        Logger2.e("AdvancedDirectWorkflow", "StateRemoteAccepted[enter]");
    }

    /**
     * 本侧接受连接事件
     */
    @Override
    public void localAccept() {
        Logger2.e("AdvancedDirectWorkflow", "StateRemoteAccepted[localAccept]");

        //1、发送接受消息给远端
        String messageName = EndPointGovernor.getMessageName(4);
        String connLevelPayload = generateConnLevelPayload();
        // False when there is no endpoint or sendMessage returns nonzero. In that case localAccept
        // returns after logging, with no callback, no link close and no state change, so this
        // state stays current and the handler can run again.
        boolean flag = sendConnectMsg(messageName, connLevelPayload);
        //2、判断是否发送成功，失败直接返回
        if (!flag) {
            Logger2.d("AdvancedDirectWorkflow", "StateRemoteAccepted" + "send accept msg failed");
            return;
        }
        AdvancedDirectWorkflow advancedDirectWorkflow = workflow;
        // Reached only after the accept message was sent, so the channel is never prepared for an
        // accept the remote side did not receive.
        advancedDirectWorkflow.channel.prepare();
        Logger2.e("AdvancedDirectWorkflow", "StateRemoteAccepted" + " ready to account verify...");

        //开始验号(类型为5的端点不需要验号)
        EndPoint endPoint = advancedDirectWorkflow.channel.endPoint;
        // Example: deviceType 5 skips verifyIdentity and always succeeds. Any other type uses the
        // code verifyIdentity returns for workflow.verifyType.
        ResultCode resultCode = 5 != endPoint.deviceType ? advancedDirectWorkflow.connectionManager.verifyIdentity(endPoint, advancedDirectWorkflow.verifyType) : ResultCode.GENERAL_SUCCESS;

        //如果验号成功，流转到已连接状态
        if (resultCode == ResultCode.GENERAL_SUCCESS) {
            //流转到 已连接 状态
            advancedDirectWorkflow.updateState(this, new ConnectedState(advancedDirectWorkflow));
            // Runs after ConnectedState is installed and before the app is notified, on the
            // endpoint that was just verified.
            advancedDirectWorkflow.connectionManager.disconnect(advancedDirectWorkflow.channel.endPoint);
            Logger2.info("AdvancedDirectWorkflow", "StateRemoteAccepted" + "[callbackSuc]");
            //通知应用连接成功，回调连接信息
            String encryptedDeviceInfo = advancedDirectWorkflow.connectionManager.buildRequest(advancedDirectWorkflow.channel.getInfoJson(), null);
            ConnectionCallback connectionCallback = advancedDirectWorkflow.connectionManager.getSecurityInfo();
            // A null callback only logs; the state has already moved to ConnectedState.
            if (connectionCallback != null) {
                int mode = advancedDirectWorkflow.connectionManager.getMode();
                int retryCount = advancedDirectWorkflow.connectionManager.getRetryCount();
                Logger2.e("AdvancedDirectWorkflow", "[getConnInfo]");
                connectionCallback.onResult(mode, retryCount,
                        encryptedDeviceInfo, 2, advancedDirectWorkflow.channel.complementConnInfo(new AppConnInfo()), resultCode.getCode());
            } else {
                Logger2.d("AdvancedDirectWorkflow", "StateRemoteAccepted" + "callback is null");
            }
        } else {
            //验号失败，物理链路断开，回调失败结果
            Logger2.e("AdvancedDirectWorkflow", " account verify fail");
            // Failure order: the link is closed, ClosedState is installed, and then onResult
            // reports empty info, a null AppConnInfo and the verifier's own code.
            closePhysicalLink();
            advancedDirectWorkflow.updateState(this, new ClosedState(advancedDirectWorkflow));
            int code = resultCode.getCode();
            Logger2.info("AdvancedDirectWorkflow", String.format("StateRemoteAccepted[callbackFail] resultCode:%s", code));
            advancedDirectWorkflow.connectionManager.getSecurityInfo().onResult(advancedDirectWorkflow.connectionManager.getMode(), advancedDirectWorkflow.connectionManager.getRetryCount(),
                    "", 2, null, code);
        }
    }

    /**
     * 本侧拒绝连接事件
     */
    @Override
    public void localReject() {
        // The reject message's send result is ignored. The rejection is reported with REJECTED's
        // code, the link is closed and ClosedState is entered even if nothing reached the remote
        // side.
        Logger2.e("AdvancedDirectWorkflow", "StateRemoteAccepted[localReject]");

        //1、发送拒绝消息给远端
        sendConnectMsg(EndPointGovernor.getMessageName(5), generateConnLevelPayload());
        //2、回调拒绝结果
        workflow.connectionManager.getSecurityInfo().onResult(
                workflow.connectionManager.getMode(),
                workflow.connectionManager.getRetryCount(),
                "", 2, new AppConnInfo(), ResultCode.REJECTED.getCode());
        //3、物理链路断开
        closePhysicalLink();
        //流转到已关闭状态
        workflow.updateState(this, new ClosedState(workflow));
    }

    /**
     * 本侧主动断开链接事件
     */
    @Override
    public void localDisconnect() {
        Logger2.e("AdvancedDirectWorkflow", "StateRemoteAccepted" + "localDisconnectAdvanced");
        //1、发送断开连接消息给远端
        String messageName = EndPointGovernor.getMessageName(7);
        String connLevelPayload = generateConnLevelPayload();
        // The result is ignored here as well, so teardown runs whether or not the disconnect
        // message was sent.
        sendConnectMsg(messageName, connLevelPayload);
        //2、物理链路断开，回调断开信息
        closePhysicalLink();
        // onProgress follows the link close, and the state change is the last step.
        workflow.connectionManager.getSecurityInfo().onProgress(workflow.connectionManager.getMode(), workflow.connectionManager.getRetryCount(), 2);
        //流转到已关闭状态
        workflow.updateState(this, new ClosedState(workflow));
    }

    /**
     * 远端主动断开事件
     */
    @Override
    public void remoteDisconnect() {
        Logger2.e("AdvancedDirectWorkflow", "StateRemoteAccepted[remoteDisconnect]");

        //1、物理链路断开，回调断开信息
        closePhysicalLink();
        // Same teardown as localDisconnect, but nothing is sent, since the remote side started the
        // disconnect.
        workflow.connectionManager.getSecurityInfo().onProgress(workflow.connectionManager.getMode(), workflow.connectionManager.getRetryCount(), 2);
        //流转到已关闭状态
        workflow.updateState(this, new ClosedState(workflow));
    }

    /**
     * 物理链路断开事件，直接流转到已关闭状态
     */
    @Override
    public void connectionLost() {
        Logger2.e("AdvancedDirectWorkflow", "StateRemoteAccepted[connectionLost]");

        //1、物理链路断开，回调断开信息
        closePhysicalLink();
        // Same order as remoteDisconnect: the link is closed first, then progress is reported,
        // then ClosedState is entered.
        workflow.connectionManager.getSecurityInfo().onProgress(workflow.connectionManager.getMode(), workflow.connectionManager.getRetryCount(), 2);
        //流转到已关闭状态
        workflow.updateState(this, new ClosedState(workflow));
    }

    /**
     * Encodes the payload with String.getBytes, which uses the platform default charset, and a
     * null payload sends an empty array. Only a send code of 0 counts as success, so a code of 3,
     * for example, yields false. A null endpoint returns false without calling sendMessage.
     */
    public boolean sendConnectMsg(String messageName, String payload) {
        EndPoint endPoint = workflow.channel.endPoint;
        if (endPoint != null) {
            byte[] bytes = null == payload ? new byte[0] : payload.getBytes();
            int sendCode = workflow.connectionManager.sendMessage(endPoint, messageName, bytes);
            return sendCode == 0;
        } else {
            Logger2.d("AdvancedDirectWorkflow", "StateRemoteAccepted" + "sendConnectMsg fail > endPoint is null");
            return false;
        }
    }

    /**
     * The handlers use this workflow and pass it to each state they create.
     */
    public RemoteAcceptedState(AdvancedDirectWorkflow workflow) {
        super(workflow);
    }

    @NonNull
    @Override
    public String toString() {
        // Matches the prefix used in this state's log lines.
        return "StateRemoteAccepted";
    }
}
