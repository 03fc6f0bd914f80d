/*
 * Runs the outgoing connect sequence from the closed state: wait for the channel's physical link,
 * send device info, enable notifications, verify identity, then send the connection message. Each
 * step must succeed before the next; the first failure drops to a shared tail that closes the
 * physical link and reports onResult with a result code. Success reports onConnInfo through the
 * security callback and moves the workflow to InitiatedState. It depends on setParams having
 * created the workflow's channel, and with none it fails at once.
 */
package app.workflow;

import androidx.annotation.NonNull;

import app.callback2.ConnectionCallback;

import com.xiaomi.mi_connect_service.AppServerStatusEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.mi_connect_service.constant.AppLinkRole;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum.VerifyType;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;

public final class ClosedState extends WorkflowState {
    public ClosedState(AdvancedDirectWorkflow workflow) {
        super(workflow);
    }

    @Override
    public final void enter() {
        Logger2.info("AdvancedDirectWorkflow", "StateClosed[enter]");
    }

    @Override
    @NonNull
    public final String toString() {
        return "StateClosed";
    }

    @Override
    public final void connect(int verifyTypeValue, AppLinkRole appLinkRole) {
        Logger2.info("AdvancedDirectWorkflow", "[connect]");
        // Default code for failures that set no code of their own, such as a failed device-info
        // send, notification setup or connection message.
        int resultCode = ResultCode.COMMUNICATION_ERROR.getCode();
        boolean linkFailed = false;
        try {
            if (this.workflow.channel == null) {
                Logger2.error("AdvancedDirectWorkflow", "error, workflow.getChannel() is null ");
                linkFailed = true;
            } else if (this.workflow.channel.awaitResult(TimeUnit.SECONDS) != ResultCode.GENERAL_SUCCESS.getCode()) {
                linkFailed = true;
            }
            // A null channel or bad link result replaces the default with
            // DISCONNECT_FROM_END_POINT_SUCCESS's code; an interrupt instead sets linkFailed in
            // the catch and keeps COMMUNICATION_ERROR.
            if (linkFailed) {
                resultCode = ResultCode.DISCONNECT_FROM_END_POINT_SUCCESS.getCode();
                Logger2.error("AdvancedDirectWorkflow", "physicalLink fail");
            }
        } catch (InterruptedException e) {
            // an interrupted wait is treated as a link failure
            Thread.currentThread().interrupt();
            linkFailed = true;
            e.printStackTrace();
        }
        if (!linkFailed) {
            EndPoint endPoint = this.workflow.channel.endPoint;
            int commType = this.workflow.channel.getCommType();
            int peerChannelType = this.workflow.channel.getState();
            Logger2.info("AdvancedDirectWorkflow", "[sendDeviceInfo] commType:" + commType + ",peerChannelType:" + peerChannelType);
            Logger2.verbose("AdvancedDirectWorkflow", "[sendDeviceInfo] endPoint:" + endPoint);
            // A non-zero result from connectWithParams means the device-info send failed.
            if (this.workflow.connectionManager.connectWithParams(endPoint, 2, commType, peerChannelType, 0) != 0) {
                Logger2.error("AdvancedDirectWorkflow", "sendDeviceInfo fail");
            } else {
                Logger2.info("AdvancedDirectWorkflow", "[setNotifications]");
                EndPoint notifyEndPoint = this.workflow.channel.endPoint;
                // Endpoints of device type 5 skip setNotifications; for others a non-zero result
                // fails the sequence.
                if (5 == notifyEndPoint.deviceType || this.workflow.connectionManager.setNotifications(notifyEndPoint) == 0) {
                    Logger2.info("AdvancedDirectWorkflow", "[readIdHash]");
                    Logger2.info("AdvancedDirectWorkflow", "[pairAndAuth]");
                    VerifyType verifyType = VerifyType.transToVerifyType(verifyTypeValue);
                    ResultCode verifyIdentity = this.workflow.connectionManager.verifyIdentity(this.workflow.channel.endPoint, verifyType);
                    // A verification failure reports verifyIdentity's own code rather than the
                    // default.
                    if (verifyIdentity != ResultCode.GENERAL_SUCCESS) {
                        resultCode = verifyIdentity.getCode();
                        Logger2.error("AdvancedDirectWorkflow", "pairAndAuth fail " + resultCode);
                    } else {
                        Logger2.info("AdvancedDirectWorkflow", "[sendConnMsg]");
                        EndPoint connEndPoint = this.workflow.channel.endPoint;
                        AppSettingRecord activeChannel = this.workflow.connectionManager.getActiveChannel();
                        if (activeChannel == null) {
                            Logger2.error("AdvancedDirectWorkflow", "fetchTargetSetting is null !");
                        } else {
                            // The settings bytes depend on whether the endpoint's version passes
                            // isVersionAfter13.
                            boolean supported = EndPointVersionUtils.isVersionAfter13(connEndPoint);
                            byte[] bytes = activeChannel.toBytes(supported);
                            Logger2.verbose("AdvancedDirectWorkflow", "fetchTargetSetting :" + new String(bytes));
                            // Stays 0 without a channel; the generated number travels with the
                            // connection data.
                            int serialNumber = 0;
                            if (this.workflow.channel != null) {
                                serialNumber = this.workflow.channel.generateSerialNumber();
                            }
                            Logger2.info("AdvancedDirectWorkflow", "Channel serialnumber:" + serialNumber);
                            byte[] connData = this.workflow.connectionManager.sendData(connEndPoint, activeChannel.toBytes(supported), 2, serialNumber);
                            // Only a zero result counts as sent; any other result falls through to
                            // the failure tail.
                            if (this.workflow.connectionManager.sendMessage(connEndPoint, EndPointGovernor.getMessageName(1), connData) == 0) {
                                Logger2.debug("AdvancedDirectWorkflow", "StateClosedcallbackAdvanceInitiated");
                                String buildRequest = this.workflow.connectionManager.buildRequest(this.workflow.channel.getInfoJson(), null);
                                ConnectionCallback securityInfo = this.workflow.connectionManager.getSecurityInfo();
                                if (securityInfo != null) {
                                    // Server status is set to INIT_CONNECTION only when a callback
                                    // exists to receive onConnInfo.
                                    this.workflow.connectionManager.setServerStatus(AppServerStatusEnum.INIT_CONNECTION);
                                    securityInfo.onConnInfo(this.workflow.connectionManager.getMode(), this.workflow.connectionManager.getRetryCount(), buildRequest, 2, this.workflow.channel.complementConnInfo(new AppConnInfo()), this.workflow.connectionManager.getDeviceId().getBytes(), this.workflow.connectionManager.getSessionKey());
                                } else {
                                    Logger2.error("AdvancedDirectWorkflow", "StateClosedcallback is null");
                                }
                                // The transition happens even when the callback is missing, and
                                // the return skips the failure tail.
                                this.workflow.updateState(this, new InitiatedState(this.workflow));
                                return;
                            }
                        }
                        Logger2.error("AdvancedDirectWorkflow", "sendConnMsg fail");
                    }
                } else {
                    Logger2.error("AdvancedDirectWorkflow", "setNotifications fail");
                }
            }
        }
        // Failure tail: the link is torn down first, then onResult gets an empty JSON object and
        // the link role, with channel details added when a channel exists.
        closePhysicalLink();
        Logger2.debug("AdvancedDirectWorkflow", "StateClosedcallbackFail");
        ConnectionCallback callback = this.workflow.connectionManager.getSecurityInfo();
        if (callback != null) {
            AppConnInfo failConnInfo = new AppConnInfo().setLinkRole(appLinkRole.getValue());
            callback.onResult(this.workflow.connectionManager.getMode(), this.workflow.connectionManager.getRetryCount(), new JSONObject().toString(), 2, this.workflow.channel != null ? this.workflow.channel.complementConnInfo(failConnInfo) : failConnInfo, resultCode);
        } else {
            Logger2.error("AdvancedDirectWorkflow", "StateClosedcallback is null");
        }
    }
}
