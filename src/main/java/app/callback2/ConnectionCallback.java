/*
 * Callback contract for connection events of an app: every method takes the app id first, and
 * several also carry a request id or a remote party string. Payloads arrive as raw byte arrays,
 * and connection details arrive as AppConnInfo. Every method except onInviteConnection is
 * abstract; that one has an empty default body, so implementers may leave it out.
 */
package app.callback2;

import com.xiaomi.mi_connect_service.constant.AppConnInfo;

public interface ConnectionCallback {

    void onConnected(int appId, int conHandleStatus);

    void onDisconnected(int appId, int conHandleStatus);

    void onData(int appId, int errCode, byte[] data);

    void onMessage(int appId, int requestId, String remoteParty, byte[] data);

    void onAck(int appId, int requestId, String remoteParty);

    void onSend(int appId, int requestId, String remoteParty, byte[] data);

    void onAuth(int appId, int requestId, String remoteParty, byte[] video, byte[] options);

    void onState(int appId, int channelModeStatus, int channelStatus);

    void onConnInfo(int appId, int errCode, String remoteParty, int videoWidth, AppConnInfo connInfo, byte[] options, byte[] video);

    void onError(int appId, int descId);

    void onStatus(int appId, int requestId, int resultCode, String payload);

    void onProgress(int appId, int requestId, int progress);

    void onResult(int appId, int requestId, String resultId, int alphaHigh, AppConnInfo payload, int alphaLow);

    void onPairing(int appId, int requestId, String pairingInfo);

    /** The app's invitation letter, built for its inviteConnection; only the native runtime's callback takes it. */
    default void onInviteConnection(int appId, int requestId, String invitation) {
    }
}
