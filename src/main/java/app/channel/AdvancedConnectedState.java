/*
 * Handles workflow events while the advanced channel is up. enter calls connectWithDefaults with
 * the advanced channel's endpoint, comm type and serial number. startBasic creates or reuses a
 * basic channel on a BLE endpoint and reports the outcome through the security-info callback; the
 * stop, release and loss handlers take channels down. The handlers share the ConnectWorkflow: its
 * basicChannel and advancedChannel fields, its callback for messages, endpoint bookkeeping and
 * progress, and updateState for transitions. Events that end the advanced link leave for state 5
 * when the basic channel's connectState is 2, otherwise for state 1, while basic-side events keep
 * this state.
 */
package app.channel;

import androidx.annotation.NonNull;

import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.callback2.ConnectionCallback;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.AppLinkRole;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import java.util.Iterator;
import org.json.JSONObject;
import transport2.ChannelFactory;

public final class AdvancedConnectedState extends ClientBypassState {
    private static final String TAG = "LevelAppBypassWorkflow";

    /**
     * Shared workflow whose channels, callback and state table every handler here works through;
     * set once by the constructor.
     */
    public final ConnectWorkflow workflow;

    public AdvancedConnectedState(ConnectWorkflow advancedWorkflow) {
        this.workflow = advancedWorkflow;
    }

    /**
     * Uses the value 2, which this class passes for advanced-channel calls, while basic-channel
     * calls pass 1.
     */
    @Override
    public void enter() {
        Logger2.info(TAG, "StateAdvancedConnected bypass client > AdvancedConnected entered");
        this.workflow.callback.connectWithDefaults(this.workflow.advancedChannel.endPoint, 2,
                this.workflow.advancedChannel.getCommType(),
                this.workflow.advancedChannel.serialNumber);
    }

    /**
     * Checks run in order: comm type mask, data type, then connLevel support. The first two report
     * an error code through the security-info callback, the third only logs, and each returns
     * false. After that the basic channel is created if missing and connected unless it is already
     * connecting or in state 2. The outcome is reported once with the value 1.
     */
    @Override
    public boolean startBasic(int seq, int appCommType, int appCommDataType, AppLinkRole appLinkRole, int mode) {
        Logger2.debug(TAG, "StateAdvancedConnected handle connectBasic");
        // A comm type passes only with bit 0 or bit 6 set (65 = 1 + 64), so 1 and 64 pass, while 2
        // gives 2 & 65 = 0 and is rejected.
        if ((appCommType & 65) == 0) {
            Logger2.error(TAG, "appCommType not support : " + appCommType);
            ConnectionCallback callback = this.workflow.callback.getSecurityInfo();
            if (callback != null) {
                callback.onResult(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), "", 1, null, ResultCode.ERROR_CODE_COMMTYPE_NOT_SUPPORTED.getCode());
            }
            return false;
        }
        boolean result = true;
        // Only 1, 2 and 4 are accepted, so 3 is rejected even though it combines 1 and 2.
        if (appCommDataType != 1 && appCommDataType != 2 && appCommDataType != 4) {
            Logger2.error(TAG, "StateAdvancedConnected appCommDataType not support : " + appCommDataType);
            ConnectionCallback callback = this.workflow.callback.getSecurityInfo();
            if (callback != null) {
                callback.onResult(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), "", 1, null, ResultCode.ERROR_CODE_COMM_DATA_TYPE_NOT_SUPPORTED.getCode());
            }
            return false;
        } else if (!EndPointVersionUtils.supportsConnLevel(this.workflow.callback.getLocalEndPoint())) {
            Logger2.error(TAG, "StateAdvancedConnected remote not support connLevel");
            return false;
        } else {
            // The channel is built lazily from ChannelFactory type 6. It gets the workflow's
            // callback as transport and presenter and the workflow as authenticator. The next line
            // reads it back through basicChannel, so bindChannel with 1 must fill that field.
            if (this.workflow.basicChannel == null) {
                Logger2.info(TAG, "StateAdvancedConnected create channel");
                AbstractChannel channel = ChannelFactory.create(6, null);
                channel.context = MyApplication.getContext();
                channel.transport = this.workflow.callback;
                channel.authenticator = this.workflow;
                this.workflow.bindChannel(channel, 1);
                this.workflow.basicChannel.presenter = this.workflow.callback;
            }
            // connectState 1, logged as connecting, returns true at once and skips the result
            // callback below.
            if (this.workflow.basicChannel.connectState.get() == 1) {
                Logger2.error(TAG, "StateAdvancedConnected basic channle is connecting,ignore this opration");
                return true;
            } else if (this.workflow.basicChannel.connectState.get() != 2) {
                AbstractChannel basicChannel = this.workflow.basicChannel;
                // The first connected endpoint whose discovery type maps to BLE wins. If none
                // matches, endPoint stays null, which is logged and still passed to setEndPoint.
                Iterator it = this.workflow.callback.getConnectedEndPoints().iterator();
                EndPoint endPoint = null;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    EndPoint next = (EndPoint) it.next();
                    if (AppDiscTypeEnum.valueOf(next.discType.getId()) == AppDiscTypeEnum.BLE) {
                        endPoint = next;
                        break;
                    }
                }
                if (endPoint == null) {
                    Logger2.error(TAG, "StateAdvancedConnected elect return null");
                }
                basicChannel.setEndPoint(endPoint);
                // The verify type is derived from seq before connect, so this attempt uses it.
                this.workflow.basicChannel.verifyType = MiIdentityEnum.VerifyType.transToVerifyType(seq);
                // Any return code other than GENERAL_SUCCESS marks the attempt failed.
                if (this.workflow.basicChannel.connect() != ResultCode.GENERAL_SUCCESS.getCode()) {
                    result = false;
                }
            }
            // On success, the basic endpoint, if set, goes to callback.disconnect. The channel
            // info is then built into a request string and reported with GENERAL_SUCCESS and the
            // caller's link role.
            if (result) {
                EndPoint basicEndPoint = this.workflow.basicChannel.endPoint;
                if (basicEndPoint == null) {
                    Logger2.warn(TAG, "StateAdvancedConnected basic channel endPoint is null");
                } else {
                    this.workflow.callback.disconnect(basicEndPoint);
                }
                Logger2.debug(TAG, "StateAdvancedConnected callbackSuc");
                String request = this.workflow.callback.buildRequest(this.workflow.basicChannel.getInfoJson(), null);
                ConnectionCallback callback = this.workflow.callback.getSecurityInfo();
                if (callback != null) {
                    callback.onResult(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), request, 1, this.workflow.basicChannel.complementConnInfo(new AppConnInfo().setLinkRole(appLinkRole.getValue())), ResultCode.GENERAL_SUCCESS.getCode());
                } else {
                    Logger2.warn(TAG, "StateAdvancedConnected callback is null");
                }
            } else {
                // On failure the basic channel is cleaned up first. The result then carries an
                // empty JSON object string "{}" and COMMUNICATION_ERROR.
                releaseBasicChannel();
                Logger2.debug(TAG, "StateAdvancedConnected callbackFail");
                ConnectionCallback callback = this.workflow.callback.getSecurityInfo();
                if (callback != null) {
                    callback.onResult(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), new JSONObject().toString(), 1, this.workflow.basicChannel.complementConnInfo(new AppConnInfo().setLinkRole(appLinkRole.getValue())), ResultCode.COMMUNICATION_ERROR.getCode());
                } else {
                    Logger2.warn(TAG, "StateAdvancedConnected callback is null");
                }
            }
            Logger2.info(TAG, "StateAdvancedConnected connectBasic suc ? " + result);
            return result;
        }
    }

    /**
     * The advanced channel is already connected, so no new connect starts. The existing channel's
     * info is reported with REQUEST_CONNECTION_REPEATED, and true is returned whatever the
     * arguments.
     */
    @Override
    public boolean startAdvanced(int seq, int appCommType, int appCommDataType, AppLinkRole appLinkRole) {
        Logger2.info(TAG, "StateAdvancedConnected connectAdvanced");
        Logger2.debug(TAG, "StateAdvancedConnected callbackSuc");
        String result = this.workflow.callback.buildRequest(this.workflow.advancedChannel.getInfoJson(), null);
        ConnectionCallback callback = this.workflow.callback.getSecurityInfo();
        if (callback != null) {
            callback.onResult(this.workflow.callback.getMode(),
                    this.workflow.callback.getRetryCount(),
                    result,
                    2,
                    this.workflow.advancedChannel.complementConnInfo(new AppConnInfo()),
                    ResultCode.REQUEST_CONNECTION_REPEATED.getCode());
        } else {
            Logger2.warn(TAG, "StateAdvancedConnected callback is null");
        }
        return true;
    }

    /**
     * The disconnect notice goes out before releaseAdvancedChannel(true). That is the only call in
     * this class passing true, so only a local stop explicitly disconnects a type 5 device.
     */
    @Override
    public void stop() {
        Logger2.info(TAG, "StateAdvancedConnected localDisconnectAdvanced");
        sendConnectMessage(2, EndPointGovernor.getMessageName(7), ClientBypassState.toJson(2));
        releaseAdvancedChannel(true);
        this.workflow.callback.getSecurityInfo().onProgress(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), 2);
        // The workflow moves to state 5 when the basic channel exists with connectState 2,
        // otherwise to state 1.
        if (!(this.workflow.basicChannel == null || this.workflow.basicChannel.connectState.get() != 2)) {
            this.workflow.updateState(this, this.workflow.getOrCreateState(5));
            return;
        }
        this.workflow.updateState(this, this.workflow.getOrCreateState(1));
    }

    /**
     * The basic disconnect notice travels over the advanced channel's endpoint, and the workflow
     * keeps this state.
     */
    @Override
    public void release() {
        Logger2.info(TAG, "StateAdvancedConnected localDisconnectBasic");
        sendConnectMessage(1, EndPointGovernor.getMessageName(7), ClientBypassState.toJson(1));
        releaseBasicChannel();
        this.workflow.callback.getSecurityInfo().onProgress(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), 1);
    }

    /**
     * The notice is sent before the check, so it goes out even when the basic channel is missing
     * or in connectState 0; in that case nothing is released and no progress is reported.
     */
    @Override
    public void onTimeout() {
        Logger2.info(TAG, "StateAdvancedConnected bypass client basicConnectionLost");
        sendConnectMessage(1, EndPointGovernor.getMessageName(7), ClientBypassState.toJson(1));
        if (this.workflow.basicChannel == null || this.workflow.basicChannel.connectState.get() == 0) {
            Logger2.info(TAG, "StateAdvancedConnected bypass client basic not connected , ignore");
            return;
        }
        releaseBasicChannel();
        this.workflow.callback.getSecurityInfo().onProgress(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), 1);
    }

    /**
     * Progress is reported before the release, and false is passed so even a type 5 device is only
     * cleaned up.
     */
    @Override
    public void onStart() {
        Logger2.info(TAG, "StateAdvancedConnected advancedConnectionLost");
        this.workflow.callback.getSecurityInfo().onProgress(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), 2);
        releaseAdvancedChannel(false);
        if (this.workflow.basicChannel != null && this.workflow.basicChannel.connectState.get() == 2) {
            this.workflow.updateState(this, this.workflow.getOrCreateState(5));
        } else {
            this.workflow.updateState(this, this.workflow.getOrCreateState(1));
        }
    }

    @Override
    public void onError() {
        Logger2.info("LevelHotspot", "Not Imp ：LevelAppBypassWorkflow");
    }

    /**
     * The message text is not read. Unlike onStart, this handler moves the state before the
     * progress report.
     */
    @Override
    public void onMessage(String message) {
        Logger2.info(TAG, "StateAdvancedConnected remoteDisconnectAdvanced");
        releaseAdvancedChannel(false);
        if (this.workflow.basicChannel == null || this.workflow.basicChannel.connectState.get() != 2) {
            this.workflow.updateState(this, this.workflow.getOrCreateState(1));
        } else {
            this.workflow.updateState(this, this.workflow.getOrCreateState(5));
        }
        this.workflow.callback.getSecurityInfo().onProgress(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), 2);
    }

    /**
     * Only the basic channel is released and the state does not change.
     */
    @Override
    public void onConnected() {
        Logger2.info(TAG, "StateAdvancedConnected remoteDisconnectBasic");
        releaseBasicChannel();
        this.workflow.callback.getSecurityInfo().onProgress(this.workflow.callback.getMode(), this.workflow.callback.getRetryCount(), 1);
    }

    @Override
    @NonNull
    public String toString() {
        return "AdvanceConnected";
    }

    /**
     * Does nothing without an advanced channel. Otherwise it ends the channel and, in both
     * branches, removes its endpoint from the callback.
     */
    public void releaseAdvancedChannel(boolean isDisconnect) {
        AbstractChannel channel = this.workflow.advancedChannel;
        if (channel != null) {
            // device type 5 is disconnected explicitly on a local disconnect
            if (channel.endPoint != null && isDisconnect && channel.endPoint.deviceType == 5) {
                channel.disconnect();
            } else {
                channel.cleanup();
            }
            this.workflow.callback.removeEndPoint(channel.endPoint);
        }
    }

    /**
     * Like releaseAdvancedChannel but for the basic channel, and with cleanup only.
     */
    public void releaseBasicChannel() {
        AbstractChannel channel = this.workflow.basicChannel;
        if (channel != null) {
            channel.cleanup();
            this.workflow.callback.removeEndPoint(channel.endPoint);
        }
    }

    /**
     * Messages go over the advanced channel's endpoint. A null payload becomes an empty byte
     * array, and other payloads are encoded with the platform default charset. The send result is
     * ignored; with no advanced channel only a warning is logged.
     */
    public void sendConnectMessage(int type, String messageName, String payload) {
        AbstractChannel channel = this.workflow.advancedChannel;
        if (channel != null) {
            this.workflow.callback.sendMessage(channel.endPoint, messageName, ((payload == null) ? new byte[0] : payload.getBytes()));
            return;
        }
        Logger2.warn(TAG, "StateAdvancedConnected sendConnectMsg fail > advanceChannel is null");
    }
}
