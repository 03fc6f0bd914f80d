/*
 * Turns batches of incoming CoAP messages into attribute listener calls and replies.
 * CoapMessageAdapter, which AttributeCallbackTask registers on the CoAP client, handles each
 * message in turn. It builds a UUID from the target id and an EndPoint for the sender, then
 * dispatches by type: heartbeat reads refresh the governor's server heartbeat timestamp, while
 * other reads, writes and notifications go to attributeCallback. One reply per message is
 * returned, in input order. For non-heartbeat messages attributeCallback must be set and must be
 * an AttributeListener.
 */
package app.bonjour;

import com.xiaomi.mi_connect_service.AttrListener;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointGovernor.AttributeListener;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.bonjour.CountedValue;
import com.xiaomi.mi_connect_service.bonjour.TimestampedCloseable;
import com.xiaomi.mi_connect_service.bonjour.v3.BonjourGovernor;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.ConnUuids;
import com.xiaomi.mi_connect_service.proto.CoapMessageProto;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.ble3.BleUuidUtils;
import app.ble3.Logger2;
import transmitter.CoapClient;

public final class CoapMessageHandler {
    public final BonjourGovernor governor;
    /**
     * Holds the CoAP client set by AttributeCallbackTask and stays empty until that task runs with
     * a listener set.
     */
    public final AtomicReference<CoapClient<CoapMessageProto.CoapMessages>> pendingHandler = new AtomicReference<>();
    public final CoapMessageAdapter messageAdapter = new CoapMessageAdapter();
    public AttrListener attributeCallback;
    /**
     * Handle from the endpoint registration, shared by all instances and -1 until the first
     * registration.
     */
    public static int attributeHandle = -1;

    public CoapMessageHandler(BonjourGovernor bonjourGovernor) {
        this.governor = bonjourGovernor;
    }

    public final class CoapMessageAdapter implements CoapClient.MessageParser<CoapMessageProto.CoapMessages> {

        @Override
        public final ArrayList convert(CoapMessageProto.CoapMessages coapMessages, Object[] objects) {
            CoapMessageProto.CoapMessageType type;
            ArrayList arrayList = new ArrayList<>();

            for(CoapMessageProto.CoapMessage coapMessage : coapMessages.getMessagesList()) {
                Logger2.debug("BonjourGovernor-v3", "onReceive message %s", coapMessage.toByteString());
                // The upper 16 bits are the app. The shift is arithmetic, so a negative target id
                // gives a negative app.
                int app = coapMessage.getTargetId() >> 16;
                // Shifting left and then arithmetically right sign-extends the low 16 bits:
                // 0x00030005 gives attribute 5, and 0x0003FFFF gives app 3 and attribute -1.
                int attribute = coapMessage.getTargetId() << 16 >> 16;

                ConnectionInfo2 connection = new ConnectionInfo2(BleUuidUtils.buildUuid(app, attribute));
                connection.setPayload(coapMessage.getValue().toByteArray());

                BonjourService service = new BonjourService();
                service.ip = (String) objects[0];
                // The port is taken from the message itself, not from the transport.
                service.port = coapMessage.getPort();

                EndPoint endPoint = new EndPoint(AppDiscTypeEnum.IP_BONJOUR);
                endPoint.bonjourService = service;
                endPoint.setGovernor(governor);

                // The idHash is set only when the message carries a non-empty one.
                if (coapMessage.getIdHash() != null && !coapMessage.getIdHash().isEmpty()) {
                    endPoint.setIdHash(coapMessage.getIdHash().toByteArray());
                }

                type = coapMessage.getType();

                switch (type) {
                    case READ: {
                        // Reads of uuidConst0FFF are treated as heartbeats and never reach the
                        // listener.
                        if (connection.uuid.equals(ConnUuids.uuidConst0FFF)) {  //心跳包
                            BonjourGovernor bonjourGovernor = CoapMessageHandler.this.governor;
                            String serverIp = service.ip;
                            HeartbeatManager heartBeatManager = bonjourGovernor.heartBeat;
                            // Without a heartbeat manager no timestamp is refreshed, but the
                            // reply is still added.
                            heartbeatUpdate:
                            if (heartBeatManager != null) synchronized (heartBeatManager) {
                                Logger2.debug("BonjourGovernor-v3", "updateServerTimeStamp");
                                // The sender IP is mapped to a server idHash, and an unknown IP
                                // just ends the update.
                                final String serverIdHash = (String) heartBeatManager.clientIds.get(serverIp);
                                if (serverIdHash == null) {
                                    break heartbeatUpdate;
                                }
                                // Holding the manager's lock makes this lookup and refresh atomic
                                // with HeartbeatLostListener's removal, which locks the same
                                // object.
                                CountedValue countedValue =
                                        (CountedValue) heartBeatManager.serverHeartbeats.get(serverIdHash);
                                if (countedValue == null) {
                                    break heartbeatUpdate;
                                }
                                TimestampedCloseable timestampedCloseable =
                                        (TimestampedCloseable) countedValue.value;
                                timestampedCloseable.updateTimestamp();
                                Logger2.verbose("BonjourGovernor-v3", "updateServerTimeStamp, success, ip = " + serverIp + " idHash = " + serverIdHash);
                            }
                        } else {
                            ((AttributeListener) CoapMessageHandler.this.attributeCallback).onRead(
                                    connection, endPoint);
                        }
                        CoapClient.Reply reply;
                        // The payload is read after the listener call, so anything onRead stores
                        // is what gets replied; otherwise the request's own value is echoed.
                        byte[] payload = connection.getPayload();
                        reply = new CoapClient.Reply();
                        reply.value = payload;
                        // Only reads mark the reply as carrying a value.
                        reply.hasValue = true;
                        arrayList.add(reply);
                        break;
                    }
                    case WRITE: {
                        ((AttributeListener) CoapMessageHandler.this.attributeCallback).onRequest(
                                connection, endPoint);
                        CoapClient.Reply reply;
                        // Writes and notifications get a reply with default fields.
                        reply = new CoapClient.Reply();
                        arrayList.add(reply);
                        break;
                    }
                    case NOTIFY: {
                        ((AttributeListener) CoapMessageHandler.this.attributeCallback).onNotification(
                                connection, endPoint);
                        CoapClient.Reply reply = new CoapClient.Reply();
                        arrayList.add(reply);
                        break;
                    }
                    default: {
                        Logger2.error("BonjourGovernor-v3", "Unknown message type");
                        CoapClient.Reply reply;
                        reply = new CoapClient.Reply();
                        // Unknown types still get a reply, marked as failed, so replies stay
                        // one-to-one with messages.
                        reply.success = false;
                        arrayList.add(reply);
                    }
                }
            }

            return arrayList;
        }
    }

}
