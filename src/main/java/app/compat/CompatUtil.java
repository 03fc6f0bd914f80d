/*
 * Tells callers whether a connect status code is one of the two RPC channel codes, up or down;
 * either logs and returns true, any other code returns false.
 */
package app.compat;

import com.xiaomi.idm.constant.ResponseCode;

import app.ble3.Logger2;

public final class CompatUtil
{
    public static final boolean isRpcChannelBlocked(int code) {
        int rpcChannelUpCode = ResponseCode.ConnectCode.CONN_STAT_SERVICE_RPC_CHANNEL_UP.getCode();
        
        // Check if the received code is RPC channel up
        boolean isRpcChannelUp = (code == rpcChannelUpCode);
        
        if (isRpcChannelUp) {
            Logger2.info("CompatUtil", "blockRpcChannelCode: ConnectCode.CONN_STAT_SERVICE_RPC_CHANNEL_UP");
            return true;
        }
        
        // Reached only for codes other than channel-up; the down code is blocked as well.
        int rpcChannelDownCode = ResponseCode.ConnectCode.CONN_STAT_ERR_SERVICE_RPC_CHANNEL_DOWN.getCode();
        if (code == rpcChannelDownCode) {
            Logger2.info("CompatUtil", "blockRpcChannelCode: ConnectCode.CONN_STAT_ERR_SERVICE_RPC_CHANNEL_DOWN");
            return true;
        }
        
        return false;
    }
}
