package transport2;

import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;

import app.channel.AbstractChannel;
import app.channel.BleSwitchBtChannel;
import app.channel.BtRfChannel;
import app.channel.BypassWifiApSta;
import app.channel.ConnectState;
import app.channel.HotspotWifiApSta;
import app.channel.IpChannel;
import app.channel.P2pGoChannel;
import app.channel.P2pGoClientChannel;
import app.channel.SpecialBtRfChannel;
import app.channel.WifiSoftApChannelWorkflow;

/**
 * Builds a channel by its type, which is the priority the channel reports: 2 soft-AP station
 * (bypass), 3 BT RFCOMM, 4 IP, 5 soft AP, 6 BLE then BT, 7 TV P2P group owner, 9 P2P group client,
 * 10 soft-AP station, 11 BT RFCOMM that first looks up the BT address; 1 is the P2P group client
 * an MC initiator brings up. Other types get a plain BT RFCOMM channel. The state is the workflow
 * a soft AP reports to.
 */
public final class ChannelFactory {
    public static AbstractChannel create(int type, ConnectState state) {
        WifiGovernor governor = MiConnectService.instance.wifiGovernor;
        switch (type) {
            case 1:
            case 9:
                return new P2pGoClientChannel(governor);
            case 2:
                return new BypassWifiApSta(governor);
            case 4:
                return new IpChannel();
            case 5:
                return new WifiSoftApChannelWorkflow(state);
            case 6:
                return new BleSwitchBtChannel();
            case 7:
                return new P2pGoChannel();
            case 10:
                return new HotspotWifiApSta(governor);
            case 11:
                return new SpecialBtRfChannel();
            default:
                return new BtRfChannel();
        }
    }
}
