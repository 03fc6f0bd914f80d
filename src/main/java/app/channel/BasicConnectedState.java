/*
 * Drives the stage of a bypass connection workflow in which a basic channel to a peer is up, and
 * upgrades it on request to an advanced channel. startAdvanced checks the requested communication
 * and data types, creates or reuses the workflow's advanced channel, and sends the connect request
 * by one of three routes. It then reports the outcome to the security callback and, on success,
 * moves the workflow to state 6. release, onConnected and onTimeout each tear down the basic
 * channel and return the workflow to state 1. All state is shared through the workflow (its basic
 * and advanced channels and its transport callback), while advanceCallback, when non-null,
 * switches the type checks and the channel choice to the advance link path.
 */
package app.channel;

import androidx.annotation.NonNull;

import app.callback2.ConnectionCallback;
import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.mi_connect_service.constant.AppLinkRole;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import transport2.ChannelFactory;
import text.StringFormatter;
import app.callback3.Transport;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.ble3.MacUtils2;

import java.util.EnumMap;

import org.json.JSONObject;

public final class BasicConnectedState extends ClientBypassState {
    /**
     * Owning workflow; every channel, transport call and state transition here goes through it.
     */
    public final ConnectWorkflow workflow;
    /**
     * A non-null value is the only thing that makes supportsAdvanceLink return true, so it selects
     * channel type 10 and the client request route in startAdvanced.
     */
    public ConnectCallback advanceCallback = null;

    public BasicConnectedState(ConnectWorkflow workflow) {
        this.workflow = workflow;
    }

    @Override // ClientBypassState
    public final ConnectWorkflow.WorkflowState reset() {
        // Clearing it puts a reused state instance back on the non-advance path until someone sets
        // it again.
        advanceCallback = null;
        return this;
    }

    @Override // ClientBypassState
    public final ClientBypassState self() {
        advanceCallback = null;
        return this;
    }

    @Override
    public void enter() {
        Logger2.info("LevelAppBypassWorkflow", "StateBasicConnected enter");
        // Without a basic channel there is no endpoint to act on, so entry only logs and returns.
        AbstractChannel basicChannel = workflow.basicChannel;
        if (basicChannel == null) {
            Logger2.error("LevelAppBypassWorkflow", "StateBasicConnected basic channel is null");
            return;
        }
        EndPoint endPoint = basicChannel.endPoint;
        if (endPoint == null) {
            Logger2.error("LevelAppBypassWorkflow", "StateBasicConnected basic channel endPoint is null");
        } else {
            // Runs the transport's disconnect, flush and stopAll in that order, all keyed on the
            // basic channel's endpoint.
            workflow.callback.disconnect(endPoint);
            workflow.callback.flush();
            workflow.callback.stopAll();
        }
    }

    @Override
    public boolean startAdvanced(int appIdentityType, int appCommType, int appCommDataType, AppLinkRole linkRole) {
        Logger2.info("LevelAppBypassWorkflow", "StateBasicConnected handle connectAdvanced");
        // A missing callback gives an early false with nothing reported, since there is no one to
        // report to.
        ConnectionCallback callback = workflow.callback.getSecurityInfo();
        if (callback == null) {
            return false;
        }
        // The accepted bit depends on the mode: without advanceCallback, bit 4 of appCommType is
        // required, and with it, bit 8. For example, 12 passes in both modes, while 4 passes only
        // when advanceCallback is null.
        if (!supportsAdvanceLink()) {
            if ((appCommType & 4) == 0) {
                Logger2.warn("LevelAppBypassWorkflow", StringFormatter.appendInt(appCommType, "StateBasicConnected appCommType not support : "));
                callback.onResult(workflow.callback.getMode(), workflow.callback.getRetryCount(), "", 2, new AppConnInfo().setLinkRole(linkRole.getValue()), ResultCode.ERROR_CODE_COMMTYPE_NOT_SUPPORTED.getCode());
                return false;
            }
        }else{
           if ((appCommType & 8) != 8) {
                Logger2.debug("LevelHotspot", StringFormatter.appendInt(appCommType, "not support appCommType value :"));
                callback.onResult(workflow.callback.getMode(), workflow.callback.getRetryCount(), "", 2, new AppConnInfo().setLinkRole(linkRole.getValue()), ResultCode.ERROR_CODE_COMMTYPE_NOT_SUPPORTED.getCode());
                return  false;
           }else{
               Logger2.debug("LevelHotspot", StringFormatter.appendInt(appCommType, " support appCommType value : "));
           }
        }
        // Only data types 1, 2 and 4 are accepted; a combined value such as 3 is rejected with the
        // data-type error.
        boolean dataTypeMatch = appCommDataType == 1 ||
                appCommDataType == 2 ||
                appCommDataType == 4;
        if (!dataTypeMatch) {
            Logger2.warn("LevelAppBypassWorkflow", StringFormatter.appendInt(appCommDataType, "StateBasicConnected appCommDataType not support : "));
            callback.onResult(workflow.callback.getMode(), workflow.callback.getRetryCount(), "", 1, new AppConnInfo().setLinkRole(linkRole.getValue()), ResultCode.ERROR_CODE_COMM_DATA_TYPE_NOT_SUPPORTED.getCode());
            return false;
        }
        // connectState decides the route. At 0 (or with no channel yet) a new advanced channel is
        // built and bound, at 2 success is reported at once, and any other value is treated as
        // busy.
        if (workflow.advancedChannel == null || workflow.advancedChannel.connectState.get()  == 0) {
            if (supportsAdvanceLink()) {
                // Factory type 10 is used in advance mode; otherwise type 1 for the initiator role
                // and type 9 for the other roles. Each new channel is bound to the workflow with
                // argument 2.
                workflow.bindChannel(createChannel(10), 2);
            } else {
                if (linkRole.getValue() == AppLinkRole.MC_LINK_ROLE_INITIATOR.getValue()) {
                    workflow.bindChannel(createChannel(1), 2);
                } else {
                    workflow.bindChannel(createChannel(9), 2);
                }
            }
            workflow.advancedChannel.transport = workflow.callback;
            workflow.advancedChannel.attachChannel(workflow.basicChannel);
        } else if (workflow.advancedChannel.connectState.get() == 2) {
            Logger2.info("LevelAppBypassWorkflow", "StateBasicConnected advance channel already connected");
            Logger2.debug("LevelAppBypassWorkflow", "StateBasicConnected callbackAdvanceConnected");
            String identity = workflow.callback.buildRequest(workflow.advancedChannel.getInfoJson(), null);
            callback = workflow.callback.getSecurityInfo();
            if (callback != null) {
                callback.onResult(workflow.callback.getMode(), workflow.callback.getRetryCount(), identity, 2, new AppConnInfo(), ResultCode.GENERAL_SUCCESS.getCode());
            } else {
                Logger2.error("LevelAppBypassWorkflow", "StateBasicConnected callback is null");
            }
            return true;
        } else {
            Logger2.info("LevelAppBypassWorkflow", "StateBasicConnected advance channel is busy");
            // advancedChannel is non-null on this branch, which callbackFailure needs for
            // complementConnInfo.
            callbackFailure(ResultCode.CONNECTION_BUSY.getCode());
            return false;
        }
        workflow.advancedChannel.verifyType = MiIdentityEnum.VerifyType.transToVerifyType(appIdentityType);
        // Only the connect() branch overwrites this default. A failure in the P2pGoClientChannel
        // branch is therefore reported as COMMUNICATION_ERROR.
        int resultCode = ResultCode.COMMUNICATION_ERROR.getCode();
        boolean success = true;
        // isMcLink picks the failure report: false means the advance route, reported inline, and
        // true means callbackFailure with resultCode.
        boolean isMcLink = false;
        if (supportsAdvanceLink()) {
            success = sendRequestConnectByClient(workflow.basicChannel);
        } else if (linkRole == AppLinkRole.MC_LINK_ROLE_INITIATOR && workflow.advancedChannel instanceof P2pGoClientChannel) {
            isMcLink = true;
            P2pGoClientChannel channel = (P2pGoClientChannel) workflow.advancedChannel;
            Logger2.info("LevelAppBypassWorkflow:WifiP2PGcChannel",
                    "LevelAppBypassWorkflow:WifiP2PGcChannelsendRequestConnectMsg");
            AbstractChannel basicChannel = channel.channelBinding;
            // Stays -1 when the basic channel or its setting record is missing, so success becomes
            // false.
            int status = -1;
            if (basicChannel == null) {
                Logger2.error("LevelAppBypassWorkflow:WifiP2PGcChannel",
                        "LevelAppBypassWorkflow:WifiP2PGcChannelbasic channel is null");
            } else {
                AppSettingRecord targetSetting = channel.transport.getChannel(basicChannel.endPoint);
                if (targetSetting == null) {
                    Logger2.error("LevelAppBypassWorkflow:WifiP2PGcChannel", "sendRequestMsg > target setting is null");
                } else {
                    Transport transport = channel.transport;
                    EndPoint endPoint = channel.channelBinding.endPoint;
                    // The setting record is serialized in the format chosen by the endpoint
                    // version check, then wrapped by the transport with the channel's serial
                    // number before being sent under message name code 1.
                    byte[] payload = transport.sendData(endPoint, targetSetting.toBytes(EndPointVersionUtils.isVersionAfter13(endPoint)), 2, channel.generateSerialNumber());
                    status = channel.transport.sendMessage(channel.channelBinding.endPoint, EndPointGovernor.getMessageName(1), payload);
                }
            }
            success = status == 0;
        } else {
            isMcLink = true;
            resultCode = workflow.advancedChannel.connect();
            success = resultCode == ResultCode.GENERAL_SUCCESS.getCode();
        }
        if (success) {
            Logger2.debug("LevelAppBypassWorkflow", "StateBasicConnected callbackAdvanceInitiated");
            String identity = workflow.callback.buildRequest(workflow.advancedChannel.getInfoJson(), null);
            callback = workflow.callback.getSecurityInfo();
            if (callback != null) {
                AppConnInfo connInfo = workflow.advancedChannel.complementConnInfo(new AppConnInfo());
                callback.onConnInfo(workflow.callback.getMode(), workflow.callback.getRetryCount(), identity, 2, connInfo, workflow.callback.getDeviceId().getBytes(), workflow.callback.fetchCurrSetting() == null ? new byte[0] : workflow.callback.fetchCurrSetting().appPrivSetting);
            } else {
                Logger2.error("LevelAppBypassWorkflow", "StateBasicConnected callback is null");
            }
            // Slot 6 of the workflow is assumed to hold an AdvancedInitiatedState; the cast fails
            // otherwise.
            AdvancedInitiatedState instance = (AdvancedInitiatedState) workflow.getOrCreateState(6);
            if (supportsAdvanceLink()) {
                // In advance mode the next state is given a ConnectedStateCallback before the
                // transition.
                instance.callback = new ConnectedStateCallback();
            }
            workflow.updateState(this, instance);
        } else if (!isMcLink) {
            Logger2.debug("LevelAppBypassWorkflow", "StateBasicConnected callbackFail");
            callback = workflow.callback.getSecurityInfo();
            if (callback != null) {
                JSONObject identity = new JSONObject();
                callback.onResult(workflow.callback.getMode(), workflow.callback.getRetryCount(), identity.toString(), 2, workflow.advancedChannel.complementConnInfo(new AppConnInfo()), ResultCode.COMMUNICATION_ERROR.getCode());
            } else {
                Logger2.error("LevelAppBypassWorkflow", "StateBasicConnected callback is null");
            }
        } else {
            callbackFailure(resultCode);
        }
        Logger2.info("LevelAppBypassWorkflow", StringAppendHelper.appendBoolean("StateBasicConnected connect suc ? ", success));
        return success;
    }

    @Override
    public void release() {
        Logger2.debug("LevelAppBypassWorkflow", "StateBasicConnected localDisconnectBasic");
        // The notification goes out before releaseBasicChannel, which cleans up the channel and
        // removes its endpoint from the transport.
        String msgName = EndPointGovernor.getMessageName(0x07);
        byte[] payloads = ClientBypassState.toJson(1).getBytes();
        AbstractChannel channel = workflow.basicChannel;
        if (channel == null) {
            Logger2.warn("LevelAppBypassWorkflow", "StateBasicConnected sendConnectMsg channel is null");
        } else {
            workflow.callback.sendMessage(channel.endPoint, msgName, payloads);
        }
        releaseBasicChannel();
        // Returns the workflow to state 1 and then reports progress value 1, the same value used
        // by onConnected and onTimeout.
        workflow.updateState(this, workflow.getOrCreateState(1));
        workflow.callback.getSecurityInfo().onProgress(workflow.callback.getMode(), workflow.callback.getRetryCount(), 1);
    }

    @Override
    public void onError() {
        Logger2.info("LevelHotspot", "Not Imp : LevelAppBypassWorkflow");
    }

    @Override
    public void onConnected() {
        Logger2.debug("LevelAppBypassWorkflow", "StateBasicConnected remoteDisconnectBasic");
        // Progress is reported before the channel is released here, which is the reverse of the
        // order in release.
        workflow.callback.getSecurityInfo().onProgress(workflow.callback.getMode(), workflow.callback.getRetryCount(), 1);
        releaseBasicChannel();
        workflow.updateState(this, workflow.getOrCreateState(1));
    }

    @Override
    public void onTimeout() {
        Logger2.info("LevelAppBypassWorkflow", "StateBasicConnected basicConnectionLost");
        ConnectionCallback callback = workflow.callback.getSecurityInfo();
        if (callback != null) {
            callback.onProgress(workflow.callback.getMode(), workflow.callback.getRetryCount(), 1);
        } else {
            Logger2.error("LevelAppBypassWorkflow", "StateBasicConnected callback is null");
        }
        releaseBasicChannel();
        workflow.updateState(this, workflow.getOrCreateState(1));
    }

    @Override
    @NonNull
    public String toString() {
        return "BasicConnected";
    }


    /**
     * 是否支持高级站点连接
     */
    public final boolean supportsAdvanceLink() {
        if (advanceCallback != null) {
            Logger2.debug("LevelHotspot", "support advance station link, return true.");
            return  true;
        }
        return  false;
    }

    public final AbstractChannel  createChannel(int advStation) {
        Logger2.info("LevelAppBypassWorkflow", "StateBasicConnected create channel");
        // The factory receives the type code and null; the caller is then given a channel wired to
        // the app context, to the workflow's transport, and to the workflow as its authenticator.
        AbstractChannel channel = ChannelFactory.create(advStation, null);
        channel.context = MyApplication.getContext();
        channel.transport = workflow.callback;
        channel.authenticator = workflow;
        return  channel;
    }

    /**
     * Does nothing when there is no basic channel; otherwise it cleans up the channel and drops
     * its endpoint from the transport.
     */
    public final void releaseBasicChannel() {
        AbstractChannel channel = workflow.basicChannel;
        if (channel != null) {
            channel.cleanup();
            workflow.callback.removeEndPoint(channel.endPoint);
        }
    }

    /**
     * 升级连接失败时回调结果码
     */
    public final void callbackFailure(int resultCode) {
        Logger2.debug("LevelAppBypassWorkflow", StringFormatter.appendInt(resultCode, "StateBasicConnected callbackFail resultCode:"));
        ConnectionCallback callback = workflow.callback.getSecurityInfo();
        if (callback != null) {
            JSONObject json = new JSONObject();
            // Reports with an empty JSON object as identity, type 2, and the advanced channel's
            // connection info. Every caller in this class reaches it only after advancedChannel is
            // non-null.
            callback.onResult(workflow.callback.getMode(), workflow.callback.getRetryCount(), json.toString(), 2,
                    workflow.advancedChannel.complementConnInfo(new AppConnInfo()), resultCode);
        } else {
            Logger2.error("LevelAppBypassWorkflow", "StateBasicConnected callback is null");
        }
    }


    /**
     * 发送消息给对方，请求建立连接
     */
    private boolean sendRequestConnectByClient(AbstractChannel channel) {
        Logger2.debug("LevelHotspot", "sendRequestConnectByClient");
        Transport transport = workflow.callback;
        boolean result = true;
        // Both the transport and the channel are required; either missing yields false without
        // sending anything.
        if (transport != null && channel != null) {
            AppSettingRecord appSetting = transport.getChannel(channel.endPoint);
            if (appSetting == null) {
                Logger2.error("LevelHotspot","preOperationBeforeConnection appCurrSetting error");
                return false;
            }
            int version = transport.getVersion();
            // Bit 8 of the transport version gates the request. For example, 8 or 12 proceeds,
            // while 7 returns false.
            if ((version & 8) == 0) {
                Logger2.info("LevelHotspot", StringFormatter.appendInt(version, "not support for :"));
                result = false ;
            } else {
                Logger2.info("LevelHotspot", StringFormatter.appendInt(version, "support for :"));
                EnumMap<AppCommSubTypeEnum, Object> connectEnumMap = appSetting.subTypeValues ;
                if (connectEnumMap == null) {
                    Logger2.error("LevelHotspot","connectEnumMap is null.");
                    result = false;
                } else {
                    // Every path leaves TYPE_WIFI_IS_AP false: a true value is overwritten, a
                    // missing key is added as false, and an existing false is left unchanged. The
                    // record returned by getChannel is changed in place.
                    if (connectEnumMap.containsKey(AppCommSubTypeEnum.TYPE_WIFI_IS_AP)) {
                        Logger2.info("LevelHotspot","connectEnumMap contain this key.");
                        if (((Boolean) connectEnumMap.get(AppCommSubTypeEnum.TYPE_WIFI_IS_AP)) .booleanValue()) {
                            appSetting.subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_IS_AP, false) ;
                        }
                    } else {
                        connectEnumMap.put(AppCommSubTypeEnum.TYPE_WIFI_IS_AP, false) ;
                    }
                    // The soft AP MAC entry is always replaced with the factory MAC address before
                    // serializing.
                    connectEnumMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR, MacUtils2.getFactoryMacAddress());

                    // The serial number falls back to 0 when no advanced channel exists yet.
                    int keyMgmt = 0;
                    if (workflow.advancedChannel  != null) {
                        keyMgmt = workflow.advancedChannel.generateSerialNumber();
                    }
                    EndPoint endPoint = channel.endPoint;
                    byte[] payload = transport.sendData(endPoint, appSetting.toBytes(EndPointVersionUtils.isVersionAfter13(endPoint)), 2, keyMgmt);
                    if (payload == null) {
                        Logger2.error("LevelHotspot","preOperationBeforeConnection  payload is null ");
                        result = false;
                    } else {
                        // A status of 0 from sendMessage counts as success; any other value, or a
                        // null wrapped payload, returns false.
                        int status = transport.sendMessage(channel.endPoint, EndPointGovernor.getMessageName(1), payload);
                        if (status == 0) {
                            Logger2.debug("LevelHotspot", "request connect success.");
                        } else {
                            Logger2.error("LevelHotspot", "request connect fail.");
                            result = false;
                        }
                    }
                }
            }
        } else {
            Logger2.error("LevelHotspot", "error : the basic conditions error");
            result = false;
        }
        return  result;
    }

    public static final class ConnectedStateCallback implements ConnectCallback {

    }
}
