/*
 * Handles a peer's request to switch its basic channel. Operation 2 parses the written bytes as a
 * SwitchBasicMsg protobuf and wraps the from and to connection types in a ChannelSwitchParam. It
 * then hands the param, together with the endpoint, to the client's bypass workflow as state 17.
 * Parse failures are printed and dropped, and other operations are only logged as a warning.
 */
package app.attribute;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.proto.ConnectionProto;

import app.ble3.Logger2;
import app.callback3.StateInfo;
import app.channel.ChannelSwitchParam;
import app.remote.RemoteAppClient;

public final class SwitchBasicChannelProcessor extends AttributeProcessor {

    public int operation;
    public ConnectionInfo2 channel;
    public EndPoint endPoint;
    public RemoteAppClient client;

    @Override
    public void process() {
        switch (operation) {
            case 2: {
                byte[] value = extractValue(channel);
                EndPoint endPoint = this.endPoint;
                RemoteAppClient client = this.client;

                try {
                    ConnectionProto.SwitchBasicMsg switchBasicMsg = ConnectionProto.SwitchBasicMsg.parseFrom(value);
                    if (switchBasicMsg == null) {
                        Logger2.error("RemoteAppClient", "switchBasicMsg is null");
                    } else {
                        ChannelSwitchParam param = new ChannelSwitchParam(switchBasicMsg.getFromConnType(), switchBasicMsg.getToConnType());
                        // State 17 carries the switch request, and the param and endpoint ride
                        // along as named extras.
                        StateInfo info = StateInfo.create(17);
                        info.putExtra(param, "channel_switch_param");
                        info.putExtra(endPoint, "endPoint");
                        client.dispatchToBypassWorkflow(info);
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
            break;

            default: {
                Logger2.warn("AttributeProcessor", "SwitchBasicChannel read operation not supported");
            }
        }
    }
}
