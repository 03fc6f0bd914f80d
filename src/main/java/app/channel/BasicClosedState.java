/*
 * Handles connection requests while no basic link exists. startBasic checks the comm data type and
 * position, checks that the local end point supports conn levels, and picks a connected end point
 * that matches the discovery type. If the owner has no basic channel yet, it creates one through
 * ChannelFactory and wires it up, then opens the channel. When insertPosition is 2 it also sends a
 * connect request and moves the owner to state 2; otherwise it moves to state 5. On failure it
 * cleans up the channel and reports the error through the callback from
 * owner.callback.getSecurityInfo(). startAdvanced is always refused in this state.
 */
package app.channel;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.callback2.ConnectionCallback;
import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.mi_connect_service.AppServerStatusEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.mi_connect_service.constant.AppConnectTypeMap;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.AppLinkRole;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;

import java.util.HashSet;

import org.json.JSONObject;

import text.StringFormatter;
import transport2.ChannelFactory;

/**
 * The "BasicClosed" state of the level-app bypass workflow.
 */
public final class BasicClosedState extends ClientBypassState {

    private static final String TAG = "LevelAppBypassWorkflow:StateBasicClosed";

    /**
     * Workflow whose callback, channels and state table this state reads and updates;
     * owner.callback is dereferenced without null checks in most methods.
     */
    public final ConnectWorkflow owner;

    public BasicClosedState(ConnectWorkflow owner) {
        this.owner = owner;
    }

    @NonNull
    @Override
    public final String toString() { return "BasicClosed"; }

    @Override
    public final boolean startBasic(int connType, int appCommDataType,
                                    int position, AppLinkRole appLinkRole, int insertPosition) {
        // True when an advanced channel exists and its connectState is 2. In that case the server
        // status is left unchanged everywhere in this method, both on entry and on every failure
        // exit.
        boolean manualDisconnectWiFi = (owner.advancedChannel != null
                && owner.advancedChannel.connectState.get() == 2);
        if (!manualDisconnectWiFi) {
            owner.callback.setServerStatus(AppServerStatusEnum.CONNECTING);
        }

        Logger2.debug(TAG, "handle connectBasic");
        // There are two gates: AppConnectTypeMap must support the comm data type, and position
        // must be 1, 2 or 4. Each failure reports its own result code with detail type 1 and
        // returns false before any channel is touched.
        if (!AppConnectTypeMap.isSupported(appCommDataType)) {
            Logger2.warn(TAG, StringFormatter.concat(appCommDataType, "appCommType not support : "));
            ConnectionCallback callback = owner.callback.getSecurityInfo();
            if (callback != null) {
                AppConnInfo appConnInfo = new AppConnInfo().setLinkRole(appLinkRole.getValue());
                callback.onResult(owner.callback.getMode(), owner.callback.getRetryCount(), "",
                        1, appConnInfo, ResultCode.ERROR_CODE_COMMTYPE_NOT_SUPPORTED.getCode());
            }
            if (!manualDisconnectWiFi) {
                owner.callback.setServerStatus(AppServerStatusEnum.DISCONNECTED);
            }
            return false;
        } else if (position == 1
                || position == 2
                || position == 4) {
            // supported data type
        } else {
            Logger2.warn(TAG, StringFormatter.concat(position, "appCommDataType not support : "));
            ConnectionCallback callback = owner.callback.getSecurityInfo();
            if (callback != null) {
                AppConnInfo appConnInfo = new AppConnInfo().setLinkRole(appLinkRole.getValue());
                callback.onResult(owner.callback.getMode(), owner.callback.getRetryCount(), "",
                        1, appConnInfo, ResultCode.ERROR_CODE_COMM_DATA_TYPE_NOT_SUPPORTED.getCode());
            }
            if (!manualDisconnectWiFi) {
                owner.callback.setServerStatus(AppServerStatusEnum.DISCONNECTED);
            }
            return false;
        }
        // succeeded starts false, so when no end point is found and no channel is opened, the call
        // falls through to the failure branch.
        boolean succeeded = false;
        // The conn-level check runs on the local end point from the callback. When it fails, the
        // method returns false without calling any result callback.
        if (!EndPointVersionUtils.supportsConnLevel(owner.callback.getLocalEndPoint())) {
            Logger2.warn(TAG, "remote not support connLevel");
            if (!manualDisconnectWiFi) {
                owner.callback.setServerStatus(AppServerStatusEnum.DISCONNECTED);
            }
            return false;
        } else {
            Logger2.info(TAG, "remote  support connLevel");
            // For BT types the lookup falls back to BLE. For example, appCommDataType 1 maps to
            // BT, so a peer that is connected only over BLE is still selected.
            AppDiscTypeEnum discType = toDiscType(appCommDataType);
            EndPoint channelEndPoint = selectEndPoint(discType);
            if (channelEndPoint == null && toDiscType(appCommDataType) == AppDiscTypeEnum.BT) {
                channelEndPoint = selectEndPoint(AppDiscTypeEnum.BLE);
            }
            if (channelEndPoint == null && toDiscType(appCommDataType) == AppDiscTypeEnum.IP_BONJOUR) {
                channelEndPoint = selectEndPoint(AppDiscTypeEnum.IP_BONJOUR);
            }

            AbstractChannel basic;
            // error keeps COMMUNICATION_ERROR unless createChannel runs, so this is the code
            // reported when no end point matched.
            int error = ResultCode.COMMUNICATION_ERROR.getCode();
            AbstractChannel channel = owner.basicChannel;

            if (channelEndPoint != null) {
                // An existing basicChannel is reused as is. Only a newly created channel gets its
                // type, context, transport, authenticator, presenter and end point set.
                if (channel == null) {
                    // Pick the basic channel type from the comm type and the comm data type
                    int basicCommType;
                    // Data type 2 gives channel type 4 and 64 gives 6. Types 1 and 128 give 8 when
                    // position is 4 and 3 otherwise, and any other type gives 3. For example, data
                    // type 128 with position 2 yields 3.
                    if (appCommDataType == 2) {
                        basicCommType = 4;
                    } else if (appCommDataType == 64) {
                        basicCommType = 6;
                    } else if (appCommDataType == 1 || appCommDataType == 128) {
                        basicCommType = position == 4 ? 8 : 3;
                    } else {
                        basicCommType = 3;
                    }
                    // Type 3 becomes 11 when the end point is version 13 or later and has no
                    // physical BT address. For example, data type 1, position 1 and such a peer
                    // create a type 11 channel.
                    if (3 == basicCommType
                            && EndPointVersionUtils.isVersionAtLeast(13, channelEndPoint)
                            && TextUtils.isEmpty(channelEndPoint.physicalBtAddr)) {
                        basicCommType = 11;
                    }
                    Logger2.info(TAG, "create channel");
                    channel = ChannelFactory.create(basicCommType, null);
                    channel.context = MyApplication.getContext();
                    channel.transport = owner.callback;
                    channel.authenticator = owner;
                    owner.bindChannel(channel, 1);
                    channel.presenter = owner.callback;
                    Logger2.info(TAG, "set endPoint to basicChannel,discType is "
                            + AppDiscTypeEnum.valueOf(channelEndPoint.discType.getId()));
                    channel.setEndPoint(channelEndPoint);
                }

                // The verify type is refreshed from connType on every attempt, including for a
                // reused channel. Only GENERAL_SUCCESS from createChannel counts as success.
                channel.verifyType = MiIdentityEnum.VerifyType.transToVerifyType(connType);
                error = channel.createChannel(insertPosition);
                succeeded = error == ResultCode.GENERAL_SUCCESS.getCode();
            }
            basic = channel;
            // With insertPosition 2, a connect request follows the opened channel. The end point's
            // app setting is serialized, using the newer layout for peers after version 13, and
            // passed through sendData. The resulting payload is sent as message 1. A null setting,
            // a null payload or a non-zero send result each turn success into failure.
            if (succeeded && insertPosition == 2) {
                Logger2.debug(TAG, "sendRequestConnect");
                if (owner.callback != null && basic != null) {
                    AppSettingRecord appSetting = owner.callback.getChannel(basic.endPoint);
                    if (appSetting == null) {
                        Logger2.error(TAG, "preOperationBeforeConnection appCurrSetting error");
                        Logger2.error(TAG, "sendRequestConnect failed!");
                        succeeded = false;
                    } else {
                        int linkType = basic.getConnType();
                        EndPoint requestEndPoint = basic.endPoint;
                        byte[] payload = owner.callback.sendData(requestEndPoint,
                                appSetting.toBytes(EndPointVersionUtils.isVersionAfter13(requestEndPoint)), 1, linkType);
                        if (payload == null) {
                            Logger2.error(TAG, "preOperationBeforeConnection  payload is null ");
                            Logger2.error(TAG, "sendRequestConnect failed!");
                            succeeded = false;
                        } else if (owner.callback.sendMessage(basic.endPoint,
                                EndPointGovernor.getMessageName(1), payload) == 0) {
                            Logger2.debug(TAG, "request connect success.");
                        } else {
                            Logger2.error(TAG, "request connect fail.");
                            Logger2.error(TAG, "sendRequestConnect failed!");
                            succeeded = false;
                        }
                    }
                } else {
                    Logger2.error(TAG, "error : the basic conditions error");
                    Logger2.error(TAG, "sendRequestConnect failed!");
                    succeeded = false;
                }
            }
            // On success a physical BT address is copied onto the selected end point. If the
            // channel's end point is a different BLE device, the address comes from its
            // physicalBtAddr, or from its BLE address when it was not discovered over BLE. If it
            // is the same device, the selected end point's own BLE address is used, but only when
            // the end point has no address yet and was not discovered over BLE.
            if (succeeded) {
                try {
                    EndPoint basicEndPoint = basic.endPoint;
                    if (basicEndPoint != null) {
                        boolean sameDevice;
                        if (channelEndPoint == null || channelEndPoint.bleDevice == null || basicEndPoint.bleDevice == null) {
                            sameDevice = false;
                        } else {
                            sameDevice = channelEndPoint.bleDevice.getAddress().equals(basicEndPoint.bleDevice.getAddress());
                        }
                        if (!sameDevice) {
                            if (!TextUtils.isEmpty(basicEndPoint.physicalBtAddr)) {
                                channelEndPoint.physicalBtAddr = basicEndPoint.physicalBtAddr;
                            } else if (basicEndPoint.discType.getId() != AppDiscTypeEnum.BLE.getId()) {
                                BluetoothDevice bluetoothDevice = basicEndPoint.bleDevice;
                                if (bluetoothDevice != null) {
                                    channelEndPoint.physicalBtAddr = bluetoothDevice.getAddress();
                                }
                            }
                        } else if (basicEndPoint.discType.getId() != AppDiscTypeEnum.BLE.getId()
                                && TextUtils.isEmpty(channelEndPoint.physicalBtAddr)) {
                            channelEndPoint.physicalBtAddr = channelEndPoint.bleDevice.getAddress();
                        }
                        // owner.callback.reset() is called only once an address is known.
                        if (!TextUtils.isEmpty(channelEndPoint.physicalBtAddr)) {
                            owner.callback.reset();
                            Logger2.info(TAG, "Save current endPoint");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.error(TAG, "throw an error when call connected success");
                } finally {
                    // Because this sits in finally, an exception while copying the address is only
                    // logged. The state still advances: to state 2 with an initiated notification
                    // when a request was sent, otherwise to state 5 with a final success result.
                    if (insertPosition == 2) {
                        owner.updateState(this, owner.getOrCreateState(2));
                        callbackBasicInitiated();
                    } else {
                        owner.updateState(this, owner.getOrCreateState(5));
                        callbackSuccess(appLinkRole);
                    }
                }
            } else {
                // The failure path cleans up the owner's basic channel, if there is one, and
                // removes its end point. It then reports the saved error code, adding the
                // channel's conn info when a channel still exists.
                AbstractChannel currentChannel = owner.basicChannel;
                if (currentChannel != null) {
                    currentChannel.cleanup();
                    owner.callback.removeEndPoint(currentChannel.endPoint);
                }
                Logger2.debug(TAG, "callbackFail");
                ConnectionCallback connectionCallback = owner.callback.getSecurityInfo();
                if (connectionCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    AbstractChannel failedChannel = owner.basicChannel;
                    AppLinkRole linkRole = appLinkRole;
                    int state = owner.callback.getState();
                    AppConnInfo appConnInfo = new AppConnInfo().setLinkRole(
                            linkRole.getValue()).setAccountType(state);
                    if (failedChannel != null) {
                        connectionCallback.onResult(owner.callback.getMode(), owner.callback.getRetryCount(),
                                jsonObject.toString(), 1,
                                failedChannel.complementConnInfo(appConnInfo),
                                error);
                    } else {
                        connectionCallback.onResult(owner.callback.getMode(), owner.callback.getRetryCount(),
                                jsonObject.toString(), 1, appConnInfo, error);
                    }
                } else {
                    Logger2.error(TAG, "callback is null");
                }
            }
        }
        Logger2.info(TAG, StringAppendHelper.appendBoolean("connect suc ? ", succeeded));
        return succeeded;
    }

    @Override
    public final boolean startAdvanced(int insertPosition, int bleConnectionState, int securityType,
                                     AppLinkRole appLinkRole) {
        // This path always fails: when a callback exists it reports
        // IDM_CONN_STAT_NO_ADVANCED_WO_BASIC with detail type 2, and it returns false either way.
        Logger2.warn(TAG, "handleStartAdvance abort !");
        ConnectionCallback callback = owner.callback.getSecurityInfo();
        if (callback == null) {
            Logger2.error(TAG, "callback is null");
            return false;
        }
        AppConnInfo appConnInfo = new AppConnInfo().setLinkRole(appLinkRole.getValue());
        callback.onResult(owner.callback.getMode(), owner.callback.getRetryCount(), "", 2,
                appConnInfo,
                ResultCode.IDM_CONN_STAT_NO_ADVANCED_WO_BASIC.getCode());
        return false;
    }

    @Override
    public final void onError() {
        Logger2.info(TAG, "Not imp : " + TAG);
    }

    @Override
    public final void enter() {
        Logger2.info(TAG, "enter");
        // Every entry into this state resets the owner's callback.
        owner.callback.reset();
    }

    /**
     * Returns the first connected end point whose discovery type id maps to the given enum, or
     * null if none does. The set is a HashSet, so when several end points match, which one is
     * returned does not follow insertion order.
     */
    public final EndPoint selectEndPoint(AppDiscTypeEnum appDiscTypeEnum) {
        Logger2.info(TAG, "select discType : " + appDiscTypeEnum);
        for (EndPoint endPoint : (HashSet<EndPoint>) owner.callback.getConnectedEndPoints()) {
            Logger2.info(TAG, "alread discType value: " + endPoint.discType.getId());
            if (AppDiscTypeEnum.valueOf(endPoint.discType.getId()) == appDiscTypeEnum) {
                return endPoint;
            }
        }
        Logger2.warn(TAG, "elect return null");
        return null;
    }

    /**
     * Maps the comm data type to a discovery type: 2 to IP_BONJOUR, 64 to BLE, 128 to BT_CLASSIC,
     * and every other value, including 1, to BT.
     */
    public static AppDiscTypeEnum toDiscType(int connType) {
        if (connType == 2) {
            return AppDiscTypeEnum.IP_BONJOUR;
        } else if (connType == 64) {
            return AppDiscTypeEnum.BLE;
        } else if (connType != 128) {
            return AppDiscTypeEnum.BT;
        } else {
            return AppDiscTypeEnum.BT_CLASSIC;
        }
    }

    /**
     * Reports the initiated basic link through onConnInfo with the channel name as the request,
     * the device id bytes, and the current private setting, or an empty array when none is
     * fetched. owner.basicChannel must be non-null here, which holds after a successful
     * startBasic.
     */
    public final void callbackBasicInitiated() {
        Logger2.debug(TAG, "callbackBasicInitiated");
        String buildRequestString = owner.callback.buildRequest(owner.basicChannel.getName(), null);
        ConnectionCallback callback = owner.callback.getSecurityInfo();
        if (callback != null) {
            callback.onConnInfo(owner.callback.getMode(), owner.callback.getRetryCount(),
                    buildRequestString, 1,
                    owner.basicChannel.complementConnInfo(new AppConnInfo()),
                    owner.callback.getDeviceId().getBytes(), owner.callback.fetchCurrSetting() == null ? new byte[0] : owner.callback.fetchCurrSetting().appPrivSetting);
        } else {
            Logger2.error(TAG, "callback is null");
        }
    }

    /**
     * Reports final success. With no basic channel, the request is built from an empty feature
     * string and the conn info carries only link role and account type.
     */
    public final void callbackSuccess(AppLinkRole appLinkRole) {
        Logger2.debug(TAG, "callbackSuc");
        AbstractChannel channel = owner.basicChannel;
        AppLinkRole linkRole = appLinkRole;
        String localFeatures = "";
        int state = owner.callback.getState();
        AppConnInfo appConnInfo = new AppConnInfo()
                .setLinkRole(linkRole.getValue())
                .setAccountType(state);
        if (channel != null) {
            localFeatures = channel.getName();
            appConnInfo = channel.complementConnInfo(appConnInfo);
        }
        String buildRequestString = owner.callback.buildRequest(localFeatures, null);
        int result = ResultCode.GENERAL_SUCCESS.getCode();
        ConnectionCallback callback = owner.callback.getSecurityInfo();
        if (callback != null) {
            callback.onResult(owner.callback.getMode(), owner.callback.getRetryCount(),
                    buildRequestString, 1,
                    appConnInfo, result);
        } else {
            Logger2.error(TAG, "callback is null");
        }
    }

}
