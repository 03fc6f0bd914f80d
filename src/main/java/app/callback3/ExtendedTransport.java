/*
 * Extends the Transport contract with calls to connect, authenticate, verify identity, track
 * connected endpoints and tear down. Implementations supply every method except
 * connectWithDefaults.
 */
package app.callback3;

import com.xiaomi.mi_connect_service.AppServerStatusEnum;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum.VerifyType;

import java.util.HashSet;

public interface ExtendedTransport extends Transport{

    int connectWithParams(EndPoint endPoint, int timeout, int retries, int delay, int backoff);

    /**
     * Forwards to connectWithParams with -1 as its fourth argument and the caller's delay as the
     * fifth; for example connectWithDefaults(ep, 5000, 3, 200) calls connectWithParams(ep, 5000,
     * 3, -1, 200).
     */
    default int connectWithDefaults(EndPoint endPoint, int timeout, int retries, int delay) {
        return connectWithParams(endPoint, timeout, retries, -1, delay);
    }

    int authenticate(EndPoint endPoint, String token);

    int physicalConnect(EndPoint endPoint);

    int setNotifications(EndPoint endPoint);

    void addEndPoint(EndPoint endPoint);

    void endPointConnected(EndPoint endPoint);

    void forgetEndPoint(EndPoint endPoint);

    ResultCode verifyIdentity(EndPoint endPoint, VerifyType type);

    void setServerStatus(AppServerStatusEnum status);

    HashSet getConnectedEndPoints();

    int getSignalStrength(EndPoint endPoint);

    int getRetryCount();

    void flush();

    void release();

    void stopAll();

    void onLinkChanged(int i, int rssi, EndPoint endPoint);

    byte[] getSessionKey();

}
