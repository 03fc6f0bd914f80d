/*
 * Handles an app payload written by a remote client. The value is decrypted and parsed as protobuf
 * or JSON according to the elected end point's version. The Base64 payload inside is decoded, and
 * a message whose time stamp repeats the previous one is dropped. The raw payload is then
 * forwarded to the client's state machine.
 */
package app.attribute;

import decrypt.Decryptor;
import android.util.Base64;

import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.McVersion;
import com.xiaomi.mi_connect_service.proto.ConnectionProto;

import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.ble3.SystemPropertyUtil;
import app.remote.RemoteAppClient;

import org.json.JSONObject;

import trace.session.TraceManager;

public final class AppDataOperation extends AttributeProcessor {
    public int opType;
    public ConnectionInfo2 connection;
    public int channelId;
    public RemoteAppClient client;

    @Override
    public final void process() {
        // only write operations are handled
        if (opType != 2) {
            Logger2.warn("AttributeProcessor", "%s : operation not supported", "APP_DATA");
            return;
        }
        TraceManager.Holder.INSTANCE.recordState(client.traceSessionId, TraceStateEnum.TRACE_STATE_SERVER_APP_DATA_RECEIVED);
        McVersion mcVersion = client.getMcVersion();
        // The decryptor is built from the client's negotiated major and minor version, as in the
        // other attribute processors.
        Decryptor bytes = client.createDecryptor(mcVersion.major, mcVersion.minor);
        byte[] value = readDecryptedValue(connection, channelId, bytes);

        byte[] payload = null;
        if (value == null) {
            Logger2.warn("RemoteAppClient", "onPayloadReceived: value is null.");
        } else {
            boolean afterMc13 = false;
            try {
                afterMc13 = EndPointVersionUtils.isVersionAfter13(client.electOptimalEndPoint());

                // Payload messages use lastSnapshot, separate from the snapshot used by connection
                // messages, so the two kinds do not suppress each other.
                RemoteAppClient.Snapshot snapshot = client.lastSnapshot;
                long timeMillis = 0;
                if (afterMc13) {
                    ConnectionProto.AppPayloadMsg appPayloadMsg = ConnectionProto.AppPayloadMsg.parseFrom(value);
                    // In both formats the payload is Base64 text and is decoded to bytes here.
                    payload = Base64.decode(appPayloadMsg.getPayload(), Base64.DEFAULT);
                    timeMillis = appPayloadMsg.getTimeMillis();
                    int version = appPayloadMsg.getVer();
                } else {
                    JSONObject jsonObject = new JSONObject(new String(value));
                    if (jsonObject.has("payload")) {
                        payload = Base64.decode(jsonObject.getString("payload"), Base64.DEFAULT);
                    } else {
                        Logger2.info("RemoteAppClient", "parsePayloadMsg: jsonObject has not payload!");
                        // A JSON message without a payload clears the snapshot, so the next
                        // message is not compared with an older time stamp.
                        snapshot.text = "";
                        snapshot.timeMillis = 0;
                        return;
                    }

                    if (jsonObject.has("ver")) {
                        int version = (int) jsonObject.get("ver");
                    }
                    if (jsonObject.has("ts")) {
                        // Without a "ts" key timeMillis stays 0 and is compared as 0.
                        timeMillis = jsonObject.optLong("ts");
                    }
                }
                if (payload == null) Logger2.warn("RemoteAppClient", "parsePayloadMsg: payload is null!");
                // Only the time stamp decides duplication; the text stays empty. For example, two
                // payloads with ts 5000 lead to the second being dropped.
                if (timeMillis == snapshot.timeMillis) {
                    Logger2.info("RemoteAppClient", "Receive the same payload message retransmitted, not handle");
                    return;
                }
                snapshot.text = "";
                snapshot.timeMillis = timeMillis;
            } catch (Exception exception) {
                exception.printStackTrace();
                return;
            }

            Logger2.verbose("RemoteAppClient", "onPayloadReceived: payload: " + SystemPropertyUtil.toHex(payload));
            if (client.stateMachine != null) {
                client.stateMachine.sendMessage(9, payload);
            } else {
                Logger2.verbose("RemoteAppClient", "remoteAppClientStateMachine is null");
            }
        }
    }
}
