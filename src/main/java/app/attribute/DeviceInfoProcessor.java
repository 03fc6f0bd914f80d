/*
 * Applies a device-info update that a remote peer writes to the client. Operation 2 parses the
 * written bytes as a JSON object and updates the client key by key: TV-Go channel frequency,
 * stored device name and type, the endpoint map entry for the optimal discovery type, encryption
 * flag, trace session, protocol version, private app setting data, Bluetooth address and
 * connection workflow. Keys are applied in order, so a JSONException partway through leaves
 * earlier updates in place. Other operations are only logged.
 */
package app.attribute;

import android.text.TextUtils;

import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.ConnLevel;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.wearable.wear.api.DataParser;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.remote.RemoteAppClient;
import trace.session.TraceManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoProcessor extends AttributeProcessor {


    public int operation;
    public EndPoint endPoint;

    public RemoteAppClient client;
    public ConnectionInfo2 channel;

    @Override
    public void process() {
        switch (operation) {
            case 2: {
                byte[] value = extractValue(channel);
                EndPoint endPoint = this.endPoint;
                RemoteAppClient client = this.client;

                Logger2.verbose("RemoteAppClient", "onUpdateDeviceInfo: " + endPoint);
                if (value != null) {
                    try {
                        // Bytes are decoded with the platform default charset, and a null value
                        // skips the update entirely.
                        JSONObject deviceInfo = new JSONObject(new String(value));
                        Logger2.verbose("RemoteAppClient", "deviceInfo: " + deviceInfo);
                        if (deviceInfo.has("changeTVGOFreq")) {
                            int freq = deviceInfo.getInt("changeTVGOFreq");
                            Logger2.info("RemoteAppClient", "change TVGO freq: " + freq);
                            // The channel is switched only for a positive frequency, and only when
                            // this device is type 2 with TV-Go support.
                            if (freq > 0 && DeviceConstants.deviceType == 2 && DeviceConstants.tvGoSupported) {
                                ((MiConnectService) client.connService).wifiGovernor.switchTvGoChannel(freq);
                            }
                        }
                        // "name" is required: getString throws when it is absent, which jumps to
                        // the catch and skips every step below.
                        String deviceName = deviceInfo.getString("name");
                        // The endpoint's own type is the default when the JSON has no "type".
                        int deviceType = endPoint.deviceType;
                        if (deviceInfo.has("type")) {
                            deviceType = deviceInfo.getInt("type");
                        }
                        RemoteAppClient.DeviceInfo2 info = client.endPointInfo;
                        if (info != null) {
                            // DeviceInfo2 is rebuilt rather than edited. It keeps the id, extra,
                            // hash, pairing and flags but takes the new name, the new type and a
                            // refreshed key. With no prior info, nothing is created.
                            info = new RemoteAppClient.DeviceInfo2(info.clientId, deviceName, client.refreshLtk(info.ltk), info.extra, info.idHash, info.isPaired, info.flags, deviceType);
                            client.endPointInfo = info;
                        }

                        // The map key starts as the discovery type's enum and is replaced by the
                        // physical type whenever that is not NONE.
                        AppDiscTypeEnum optimalKey = AppDiscTypeEnum.valueOf(endPoint.discType.getId());
                        AppDiscTypeEnum physicalKey = endPoint.physicalType;
                        if (AppDiscTypeEnum.NONE != physicalKey) {
                            optimalKey = physicalKey;
                            Logger2.info("RemoteAppClient", "onUpdateDeviceInfo使用physicalType：" + optimalKey + "当key");
                        }
                        // A copy is stored so later version edits touch the map entry, not the
                        // caller's endpoint.
                        EndPoint copyEndPoint = endPoint.copy();

                        Object oId = client.endPointMap.get(optimalKey);
                        client.endPointMap.put(optimalKey, copyEndPoint);
                        client.updateMcVersion(copyEndPoint);
                        if (deviceInfo.has("tes")) {
                            client.encryptEnabled = deviceInfo.optBoolean("tes");
                        }
                        if (deviceInfo.has("sId")) {
                            client.traceSessionId = deviceInfo.optString("sId");
                            TraceManager traceManager = TraceManager.Holder.INSTANCE;
                            String sessionId = client.traceSessionId;
                            int appId = client.appId;
                            // A pending trace session is posted to the trace handler only for a
                            // non-empty id, while the state is recorded either way.
                            if (!TextUtils.isEmpty(sessionId)) {
                                TraceManager.PendingSession sessionInfo = new TraceManager.PendingSession(sessionId);
                                sessionInfo.appId = appId;
                                sessionInfo.reportType = 1;
                                traceManager.handler.obtainMessage(10001, sessionInfo).sendToTarget();
                            }
                            traceManager.recordState(client.traceSessionId, TraceStateEnum.TRACE_STATE_SERVER_UPDATE_DEVICE_INFO);
                        }

                        if (deviceInfo.has("ver")) {
                            // The version packs the major number in the high bits and the minor
                            // number in the low byte: 3330 (0x0D02) gives major 13, minor 2.
                            int version = (int) deviceInfo.get("ver");
                            // This is the copy put into the map above, so the version lands on the
                            // stored endpoint and the MC version is refreshed from it.
                            EndPoint optimalEndPoint = (EndPoint) client.endPointMap.get(optimalKey);
                            optimalEndPoint.versionMajor = version >> 8;
                            optimalEndPoint.versionMinor = version & 0xFF;
                            client.updateMcVersion(optimalEndPoint);
                            Logger2.verbose("RemoteAppClient", "deviceInfo version:" + version);
                        }
                        if (deviceInfo.has("prvData")) {
                            String priData = deviceInfo.getString("prvData");
                            byte[] prvData = priData.getBytes();
                            Logger2.debug("RemoteAppClient", "Has prvData %s", priData);
                            AppSettingRecord record = client.getPolicy();
                            // Without a current setting record, a fresh one is created and
                            // installed before the private data is attached.
                            if (record == null) {
                                record = new AppSettingRecord();
                                client.setCurrSetting(record);
                            }
                            record.appPrivSetting = prvData;
                        }
                        client.optimalDiscType = optimalKey;
                        // The connect latch is released only when the chosen discovery type is
                        // IP_P2P.
                        if (client.connectLatch != null && client.optimalDiscType == AppDiscTypeEnum.IP_P2P) {
                            client.connectLatch.countDown();
                        }

                        Logger2.info("RemoteAppClient", "onUpdateDeviceInfo channel optimal value : " + client.optimalDiscType);
                        if (deviceInfo.has("btAddr")) {
                            String btAddr = deviceInfo.getString("btAddr");
                            // The address is set on whichever DeviceInfo2 is current, including
                            // the one rebuilt above.
                            if (null != client.endPointInfo) {
                                client.endPointInfo.btAddress = btAddr;
                                Logger2.debug("RemoteAppClient", "info set btaddr:" + DataParser.lastSixChars(btAddr));
                            } else {
                                Logger2.error("RemoteAppClient", "info is null set btaddr error");
                            }
                        }
                        String connLevelToStart = deviceInfo.optString("connLevel", null);
                        if(!TextUtils.isEmpty(connLevelToStart)) {
                            int levelId = ConnLevel.fromName(connLevelToStart);
                            // Only levels 1 and 2 start a workflow; other level values are ignored
                            // here.
                            boolean shouldStartNewWorkflow = levelId == 2 || levelId == 1;
                            if (shouldStartNewWorkflow) {
                                if (client.getOrCreateWorkflow() == null) {
                                    Logger2.error("RemoteAppClient", "can not create basic connection session, log it");
                                } else {
                                    int innerLevelId = ConnLevel.fromName(deviceInfo.optString("connLevel"));
                                    if(innerLevelId == 1) {
                                        client.startBasicWorkflow(endPoint, deviceInfo);
                                    } else if(innerLevelId == 2) {
                                        // An advanced start uses "linkType" as the preferred link,
                                        // defaulting to 1, and passes the original endpoint, not
                                        // the stored copy.
                                        int prefer = deviceInfo.optInt("linkType", 1);
                                        client.startAdvancedWorkflow(prefer, endPoint, false);
                                    } else {
                                        Logger2.warn("RemoteAppClient", "unsupported level");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            default: {
                Logger2.error("AttributeProcessor", "%s : operation not supported", "DEVICE_INFO");
            }
            break;
        }
    }
}
