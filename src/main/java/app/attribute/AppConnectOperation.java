/*
 * Handles a write of the app-connect attribute from a remote client: it reads and decrypts the
 * value, parses it as protobuf or JSON according to the elected end point's version, and drops a
 * retransmitted message. It then records a trace state and routes the message by its text. A
 * connection request fills the shared EndPoint and builds a StateInfo. Accept, reject and
 * disconnect messages are offered to the bypass workflow first. Only when that workflow declines
 * does the code fall back to the client's own request path or its state machine.
 */
package app.attribute;

import decrypt.Decryptor;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.callback3.StateInfo;
import app.remote.RemoteAppClient;
import app.remote2.P2pUpgradeManager;

import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AbilityInfoNegotiator;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.McVersion;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.ChannelType;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.ConnLevel;
import com.xiaomi.mi_connect_service.proto.ConnectionProto;


import java.util.EnumMap;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

import trace.session.TraceManager;

/**
 * Per-call processor; the caller fills the public fields before process() runs, and process()
 * reads all of them without null checks on client or endPoint.
 */
public final class AppConnectOperation extends AttributeProcessor {
    /**
     * Operation code; only 2 (write) is handled, anything else is logged and ignored.
     */
    public int opType;
    public ConnectionInfo2 connection;
    public int channelId;
    /**
     * Peer end point that a connection request updates in place and a disconnect passes to the
     * state machine.
     */
    public EndPoint endPoint;
    /**
     * Remote client that supplies the version, decryptor, dedup snapshot, state machine and bypass
     * workflow used throughout.
     */
    public RemoteAppClient client;

    @Override
    public final void process() {
        // only write operations are handled
        if (opType != 2) {
            Logger2.warn("AttributeProcessor", "%s : operation not supported", "APP_CONNECT");
            return;
        }
        // The decryptor must match the client's negotiated major/minor version, or
        // readDecryptedValue cannot recover the plaintext.
        McVersion endPointKey = client.getMcVersion();
        Decryptor decryptor = client.createDecryptor(endPointKey.major, endPointKey.minor);
        byte[] value = AttributeProcessor.readDecryptedValue(connection, channelId, decryptor);
        // Defaults used when a JSON message omits a field: version 0, time stamp 0, empty text and
        // no payload.
        int ver = 0;
        long timeMillis = 0;
        String msg = "";
        byte[] payload = null;
        EndPoint peer = endPoint;
        {
            // A missing or undecryptable value ends processing before any dedup state or trace is
            // touched.
            if (value == null) {
                Logger2.warn("RemoteAppClient", "onConnectMsgReceived: error!");
                return;
            }

            // Newer end points send a protobuf ConnectionMsg; older ones send a JSON object, so
            // the parse format follows the elected end point's version.
            boolean afterMc13 = EndPointVersionUtils.isVersionAfter13(client.electOptimalEndPoint());
            // a time stamp in an unknown format disables the retransmission check
            boolean badTimestamp = false;
            try {
                if (afterMc13) {
                    ConnectionProto.ConnectionMsg parsedMsg = ConnectionProto.ConnectionMsg.parseFrom(value);
                    msg = parsedMsg.getMsg();
                    timeMillis = parsedMsg.getTimeMillis();
                    ver = parsedMsg.getVer();
                    // In protobuf the payload is raw bytes, whereas the JSON branch takes the
                    // string's bytes as they are, without Base64 decoding.
                    payload = parsedMsg.getPayload().toByteArray();
                } else {
                    JSONObject jsonObject = new JSONObject(new String(value));
                    // The other keys are read only when "msg" is present; without it msg stays
                    // empty and reaches the default branch of the switch below.
                    if (jsonObject.has("msg")) {
                        msg = (String) jsonObject.get("msg");
                        if (jsonObject.has("payload")) {
                            payload = ((String) jsonObject.get("payload")).getBytes();
                        }
                        if (jsonObject.has("ver")) {
                            // A "ver" that is not an Integer makes the cast throw, which the catch
                            // below turns into dropping the whole message.
                            ver = (int) jsonObject.get("ver");
                        }
                        if (jsonObject.has("ts")) {
                            Object tsObject = jsonObject.get("ts");
                            // JSON numbers arrive as Integer or Long depending on their size, so
                            // both are widened to a long millisecond value.
                            if (tsObject instanceof Integer) {
                                timeMillis = (int) tsObject;
                            } else if (tsObject instanceof Long) {
                                timeMillis = (long) tsObject;
                            } else {
                                Logger2.warn("RemoteAppClient", "Wrong time stamp format, cannot parse");
                                badTimestamp = true;
                            }
                        }
                    }
                }
                Logger2.debug("RemoteAppClient", "onConnectMsgReceived: msg:" + msg);
                // A message is treated as a retransmission only when both its text and its time
                // stamp equal the last accepted ones. For example, two
                // MSG_CON_REMOTE_ACCEPT_CONNECTION messages with ts 1000 lead to the second being
                // dropped, while the same text with ts 1001 passes.
                if (!badTimestamp && (TextUtils.equals(msg, client.pendingSnapshot.text) && timeMillis == client.pendingSnapshot.timeMillis)) {
                    Logger2.info("RemoteAppClient", "Receive the same message retransmitted, not handle");
                    return;
                }
                // The snapshot is updated before the message is handled, so a retransmission is
                // still dropped even if handling fails below.
                client.pendingSnapshot.text = msg;
                client.pendingSnapshot.timeMillis = timeMillis;
            } catch (Exception e) {
                Logger2.error("RemoteAppClient", "onConnectMsgReceived", e);
                return;
            }
            // The trace state is derived from the message text and recorded before dispatch,
            // whichever branch runs.
            TraceManager.Holder.INSTANCE.recordState(client.traceSessionId, TraceStateEnum.getServerConnectionStateFromMsg(msg));
            Logger2.info("RemoteAppClient", "remote client %d onConnectMsgReceived msg: %s", client.remoteId, msg);
            // Unrecognised text, including the empty string from a JSON object without "msg",
            // falls through to the default branch and goes to the state machine.
            switch (msg) {
                case "MSG_CON_REQUEST_CONNECTION": {
                    // The version packs major in the high byte and minor in the low byte, e.g. ver
                    // 0x0102 (258) gives major 1 and minor 2.
                    int versionMajor = (ver >> 8);
                    int versionMinor = (ver & 0xff);
                    // A connection request without a payload is ignored, leaving the peer
                    // unchanged.
                    if (payload == null || payload.length <= 0) {
                        Logger2.warn("RemoteAppClient", "handleRequestConnection, payload is null");
                        break;
                    }

                    String name = null;
                    int securityMode = 0;
                    boolean invite = false;
                    byte[] idHash = null;
                    // Level 2 is the default both here and in the optString fallback, so a payload
                    // without "connLevel" resolves to level 2.
                    int connLevel = 2;
                    byte[] clientSetting = null;
                    byte[] targetSetting = null;
                    int rpcChannelType = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(new String(payload));
                        connLevel = ConnLevel.fromName(jsonObject.optString(
                                "connLevel", ConnLevel.toName(2)));
                        Logger2.verbose("RemoteAppClient", "getConnLevelFromRemotePayloadJson:"
                                + ConnLevel.toName(connLevel));
                        if (jsonObject.has("isInvite")) {
                            invite = jsonObject.getBoolean("isInvite");
                        }
                        if (jsonObject.has("name")) {
                            name = jsonObject.getString("name");
                        }
                        // A new upgrade manager replaces any earlier one each time the peer
                        // advertises P2P upgrade support.
                        if (jsonObject.has("support_p2p_upgrade") && jsonObject.getBoolean("support_p2p_upgrade")) {
                            Logger2.info("RemoteAppClient", "support upgrade p2p link process");
                            Optional<Boolean> ret = Optional.ofNullable(true);
                            client.upgradeState = new P2pUpgradeManager(ret , client.stateMachine);
                        }
                        if (jsonObject.has("idHash")) {
                            idHash = jsonObject.getString("idHash").getBytes();
                        }
                        if (jsonObject.has("currSetting")) {
                            // Versions 1.0 and 1.1 send the setting as a plain string: decryption
                            // is tried on its bytes, and the raw bytes are kept if decryption
                            // returns null. Later versions send Base64 that must be decoded before
                            // decryption, with no fallback.
                            if (versionMajor == 1 && versionMinor <= 1) {
                                clientSetting = client.decryptPayload(jsonObject.getString("currSetting").getBytes(), versionMajor, versionMinor);
                                if (clientSetting == null) {
                                    clientSetting = jsonObject.getString("currSetting").getBytes();
                                }
                            } else {
                                clientSetting = client.decryptPayload(Base64.decode(jsonObject.getString("currSetting"), Base64.DEFAULT), versionMajor, versionMinor);
                            }
                        }
                        if (jsonObject.has("targetSetting")) {
                            // Follows the same version rule as the current setting above.
                            if (versionMajor == 1 && versionMinor <= 1) {
                                targetSetting = client.decryptPayload(jsonObject.getString("targetSetting").getBytes(), versionMajor, versionMinor);
                                if (targetSetting == null) {
                                    targetSetting = jsonObject.getString("targetSetting").getBytes();
                                }
                            } else {
                                targetSetting = client.decryptPayload(Base64.decode(jsonObject.getString("targetSetting"), Base64.DEFAULT), versionMajor, versionMinor);
                            }
                        }
                        if (jsonObject.has("security")) {
                            securityMode = jsonObject.getInt("security");
                        }
                        if (jsonObject.has("rpcChannelType")) {
                            rpcChannelType = jsonObject.optInt("rpcChannelType");
                        }
                        // The physical Bluetooth address goes to the peer and, when present, also
                        // to the client's end point info.
                        if (jsonObject.has("bdAddr")) {
                            String bdAddrValue = jsonObject.getString("bdAddr");
                            if (client.endPointInfo != null) {
                                client.endPointInfo.btAddress = bdAddrValue;
                            }
                            peer.physicalBtAddr = bdAddrValue;
                        }
                        // This check comes after the support_p2p_upgrade check, so a payload
                        // carrying both keys stores the channel on the manager just created;
                        // without any manager the channel is discarded.
                        if (jsonObject.has("wlan_channel") && null != client.upgradeState) {
                            int channelValue = jsonObject.getInt("wlan_channel");
                            Logger2.info("RemoteAppClient", "peer wlan channel value : { " + channelValue + " }");
                            client.upgradeState.channel = channelValue;
                        }
                    } catch (Exception e) {
                        Logger2.error("RemoteAppClient", "handleRequestConnection", e);
                        break;
                    }
                    peer.versionMajor = versionMajor;
                    peer.versionMinor = versionMinor;
                    peer.name = name;
                    peer.setIdHash(idHash);
                    if (idHash == null) {
                        Logger2.warn("RemoteAppClient", "remote client %d client id hash is null", client.remoteId);
                    }
                    // The security mode is narrowed to a byte, keeping only its low 8 bits.
                    peer.securityMode = (byte) securityMode;
                    peer.invite = invite;

                    // The StateInfo carries the settings, channel type and level to the bypass
                    // workflow so that it can handle the request instead of the client.
                    StateInfo stateInfo = StateInfo.create(3);
                    stateInfo.putExtra(clientSetting, "client_setting");
                    Logger2.debug("RemoteAppClient", "getChannelTypeFromSetting");
                    int channelType;
                    // The channel type is 5 (logged as SOFT_AP_AP) only when the target setting
                    // has TYPE_WIFI_IS_AP set to false. A true flag, a missing key, a null or
                    // unparsable setting, or any exception leaves it at 1.
                    channelTypeCheck:
                    {
                        try {
                            AppSettingRecord target = AppSettingRecord.fromBytes(targetSetting, EndPointVersionUtils.isVersionAfter13(peer));
                            EnumMap<AppCommSubTypeEnum, Object> subTypes = target.subTypeValues;
                            if (subTypes.containsKey(AppCommSubTypeEnum.TYPE_WIFI_IS_AP)
                                    && !(Boolean) target.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_IS_AP)) {
                                Logger2.info("RemoteAppClient", "getChannelTypeFromSetting SOFT_AP_AP");
                                channelType = 5;
                                break channelTypeCheck;
                            }
                        } catch (Exception e) {
                            Logger2.warn("RemoteAppClient", e.toString());
                        }
                        Logger2.debug("RemoteAppClient", "getChannelTypeFromSetting:result:" + ChannelType.toName(1));
                        channelType = 1;
                    }
                    stateInfo.putExtra(channelType, "channelType");
                    stateInfo.putExtra(connLevel, "connLevel");
                    stateInfo.putExtra(targetSetting, "target_setting");
                    // The bypass workflow returns true when it takes over; otherwise the client's
                    // normal connection path runs with the same settings and peer.
                    boolean result = client.dispatchToBypassWorkflow(stateInfo);
                    if (!result) {
                        client.requestConnection(clientSetting, targetSetting, rpcChannelType, peer);
                    } else {
                        Logger2.debug("RemoteAppClient", "MSG_CON_REQUEST_CONNECTION is handled by bypass workflow");
                        // When the bypass workflow handles the request, the negotiator is created
                        // lazily and told the client's chosen comm type and RPC channel type,
                        // taken from the current setting.
                        if (client.commAbility == null) {
                            client.commAbility = new AbilityInfoNegotiator(true);
                        }
                        AppSettingRecord setting = AppSettingRecord.fromBytes(clientSetting, EndPointVersionUtils.isVersionAfter13(peer));
                        // An unparsable client setting stops the negotiator update, but the bypass
                        // workflow has already accepted the request.
                        if (setting == null) {
                            Logger2.warn("RemoteAppClient", "Current setting is null!");
                            break;
                        }
                        client.commAbility.putClientSelectType(AbilityInfoNegotiator.getCommTypeCode(setting.commType), rpcChannelType);
                    }

                    break;
                }
                case "MSG_CON_REMOTE_ACCEPT_CONNECTION": {
                    // Accept and reject take their level from RemoteAppClient.parseConnLevel,
                    // unlike the request, which reads the payload itself.
                    int connLevel = RemoteAppClient.parseConnLevel(payload);

                    StateInfo stateInfo = StateInfo.create(4);
                    stateInfo.putExtra(connLevel, "connLevel");
                    boolean result = client.dispatchToBypassWorkflow(stateInfo);
                    if (!result) {
                        Logger2.info("RemoteAppClient", "send MSG_CON_REMOTE_ACCEPT_CONNECTION.");
                        // The message text is mapped to a state machine event id; without a state
                        // machine the accept is dropped silently, whereas reject logs a warning.
                        if (client.stateMachine != null) client.stateMachine.sendMessage(EndPointGovernor.getMessageId(msg));
                    } else {
                        Logger2.debug("RemoteAppClient", "MSG_CON_REMOTE_ACCEPT_CONNECTION is handled by bypass workflow");
                    }

                    break;
                }
                case "MSG_CON_REMOTE_REJECT_CONNECTION": {
                    int connLevel = RemoteAppClient.parseConnLevel(payload);

                    StateInfo stateInfo = StateInfo.create(10);
                    stateInfo.putExtra(connLevel, "connLevel");
                    boolean result = client.dispatchToBypassWorkflow(stateInfo);
                    if (!result) {
                        if (client.stateMachine != null) {
                            client.stateMachine.sendMessage(EndPointGovernor.getMessageId(msg));
                        } else {
                            Logger2.warn("RemoteAppClient", "State machine is empty, abort send");
                        }
                    } else {
                        Logger2.debug("RemoteAppClient", "MSG_CON_REMOTE_REJECT_CONNECTION is handled by bypass workflow");
                    }
                    break;
                }
                case "MSG_CON_REMOTE_DISCONNECT": {
                    // Disconnect defaults to the name of level 1 and stores the level as its name
                    // string, not as the integer used by the other cases. A payload that is not
                    // valid JSON keeps that default.
                    String connLevel = ConnLevel.toName(1);
                    if (payload != null && payload.length > 0){
                        try {
                            JSONObject jsonObject = new JSONObject(new String(payload));
                            connLevel = jsonObject.optString("connLevel", connLevel);

                        } catch (JSONException e) {
                            Logger2.warn("RemoteAppClient", e.getMessage());
                        }
                    }
                    StateInfo aliveInfo = StateInfo.create(9);
                    aliveInfo.putExtra(connLevel, "connLevel");
                    boolean aliveResult = client.dispatchToBypassWorkflow(aliveInfo);
                    if (!aliveResult) {
                        Logger2.info("RemoteAppClient", "send MSG_CON_REMOTE_DISCONNECT to SM");
                        // The invite callback is notified before the state machine so that it can
                        // release its resources for this app and remote id.
                        if (client.inviteCallback != null) {
                            Logger2.debug("RemoteAppClient", "receive disconnect from peer, notify invite to release resource.");
                            client.inviteCallback.onClientDisconnected(client.appId, client.remoteId);
                        }
                        if (null != client.stateMachine) {
                            int redirectEventId = EndPointGovernor.getMessageId(msg);
                            // The disconnect is sent as a Message targeting the state machine's
                            // handler, with the peer end point attached as obj so that the handler
                            // knows which end point disconnected.
                            Message message = Message.obtain(client.stateMachine.handler, redirectEventId);
                            message.obj = peer;
                            client.stateMachine.sendMessage(message);
                        }
                    } else {
                        Logger2.info("RemoteAppClient", "MSG_CON_REMOTE_DISCONNECT is handled by bypass workflow");
                    }

                    break;
                }
                case "MSG_DATA_REMOTE_P2P_GO_START_SUCCESS":
                case "MSG_DATA_REMOTE_SOFTAP_SERVER_START_SUCCESS": {
                    // Both start-success messages carry the peer's setting in the payload, parsed
                    // with the same version format as the message itself; the channel is set from
                    // it before the state machine sees the event.
                    AppSettingRecord currentSetting = AppSettingRecord.fromBytes(payload, afterMc13);
                    client.setChannel(currentSetting);

                    if (client.stateMachine != null) client.stateMachine.sendMessage(EndPointGovernor.getMessageId(msg));
                    else Logger2.warn("RemoteAppClient", "State machine is empty, abort send");
                    break;
                }
                // A governor-changed message is deliberately consumed here and never reaches the
                // state machine.
                case "MSG_CON_CONNECT_GOVERNOR_CHANGED":
                    break;
                default:
                    if (client.stateMachine != null) client.stateMachine.sendMessage(EndPointGovernor.getMessageId(msg));
                    else Logger2.warn("RemoteAppClient", "State machine is empty, abort send");
            }
        }
    }
}
