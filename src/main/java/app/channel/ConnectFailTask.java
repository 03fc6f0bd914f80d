/*
 * Runs a deferred connect-failure report: the internal error code is turned into a ResultCode,
 * which goes to the channel through callConnectionResult with 2 as the second argument.
 */
package app.channel;

import app.ble3.Logger2;

import com.xiaomi.mi_connect_service.ResultCode;

public final class ConnectFailTask implements Runnable {
    public final LevelAppBypassWorkflow channel;
    public final int errorCode;

    public ConnectFailTask(LevelAppBypassWorkflow channel, int errorCode) {
        this.channel = channel;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        Logger2.info("LevelAppBypassWorkflow", "handleAdvancedChannelConnectFailedWithoutConnectState");
        int code = ResultCode.COMMUNICATION_ERROR.getCode();
        // Maps -5 to DISCONNECT_FROM_END_POINT_SUCCESS, -1 to WLAN_CHANNEL_OCCUPIED and -6 to
        // LOCAL_ONLY_HOTSPOT_NOT_READY; any other code, such as -2, reports COMMUNICATION_ERROR.
        if (this.errorCode == -5) {
            code = ResultCode.DISCONNECT_FROM_END_POINT_SUCCESS.getCode();
        } else if (this.errorCode == -1) {
            code = ResultCode.WLAN_CHANNEL_OCCUPIED.getCode();
        } else if (this.errorCode == -6) {
            code = ResultCode.LOCAL_ONLY_HOTSPOT_NOT_READY.getCode();
        }
        channel.callConnectionResult(code, 2);
    }
}
