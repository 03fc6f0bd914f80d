/*
 * Checks peer identity hashes for one discovery session and handles found-endpoint messages
 * delivered through a Handler. verifyIdHash does an offline first-byte comparison for
 * VERIFY_ACCOUNT_OFFLINE and otherwise asks identity.verifyDevice without waiting. handleMessage
 * acts only on what 0x5 with an EndPoint payload. It verifies the peer with the BLOCKING strategy
 * and forwards the endpoint to the listener's LocalAppClient when the result is pending. identity
 * must be set before either method runs, because both dereference it.
 */
package identity;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import account.cert.AccountModule2;
import account.cert.AccountTracker;
import app.remote.LocalAppClient;
import app.ble3.Logger2;

import com.xiaomi.continuity.identity.device.DeviceNameChangeTask;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;

import java.util.UUID;

public final class DiscoverySession2 extends BaseSession implements Handler.Callback {

    public volatile Handler handler;

    /**
     * Its listener field is cast to LocalAppClient when an endpoint is forwarded.
     */
    public volatile DeviceNameChangeTask listener;

    public MiIdentityManager identity;

    public DiscoverySession2(UUID sessionId, MiIdentityEnum.VerifyType verifyType) {
        super(sessionId, verifyType);
    }

    /**
     * 验证对端身份信息
     *
     * @param idHash 对端身份信息
     * @return 验证状态
     */
    public MiIdentityEnum.VerifyStatus verifyIdHash(byte[] idHash) {
        MiIdentityEnum.VerifyType verifyType = this.verifyType;
        if (verifyType == MiIdentityEnum.VerifyType.VERIFY_ACCOUNT_OFFLINE) {
            // At least 3 bytes are required, though only the first is compared below.
            if (idHash == null || idHash.length < 3) {
                Logger2.error("DiscoverySession", "idHash invalid!");
                return MiIdentityEnum.VerifyStatus.NOT_VERIFIED;
            }

            AccountTracker accountMgr = AccountModule2.getInstance(MyApplication.getContext());
            // Without a logged-in account the result is NOT_VERIFIED, and the local hash is never
            // read.
            if (!accountMgr.hasAccount()) {
                Logger2.info("DiscoverySession", "current device is not login");
                return MiIdentityEnum.VerifyStatus.NOT_VERIFIED;
            }

            byte[] bytes = this.identity.getShortIdHash2();
            // For example, a peer hash starting 0x2A against a local short hash starting 0x2A
            // gives VERIFIED_SUCCEED; any other first byte gives VERIFIED_FAILED.
            if (idHash[0] == bytes[0]) {
                return MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED;
            }

            return MiIdentityEnum.VerifyStatus.VERIFIED_FAILED;
        }

        // All other verify types go through verifyDevice with NO_WAIT and return its status as is.
        VerifiedDeviceManager.VerifyResult verifyResult = this.identity.verifyDevice(idHash, MiIdentityEnum.VerifyStrategy.NO_WAIT);
        return verifyResult.status;
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        if (message.what == 0x5) {
            // A missing listener is only logged; verification still runs, and forwarding is
            // skipped by the check below.
            if (listener == null) {
                Logger2.error("DiscoverySession", "This session %s does not have a listener.", sessionId);
            }
            Object obj = message.obj;
            if (obj instanceof EndPoint) {
                EndPoint endPointInfo = (EndPoint) obj;
                byte[] idHash = endPointInfo.getIdHash();
                // BLOCKING runs on the thread that handles this Handler's messages.
                VerifiedDeviceManager.VerifyResult result = this.identity.verifyDevice(idHash, MiIdentityEnum.VerifyStrategy.BLOCKING);
                if (result.pending && listener != null) {
                    // Throws ClassCastException if the task's listener is not a LocalAppClient.
                    LocalAppClient localAppClientListener = (LocalAppClient) listener.listener;
                    localAppClientListener.onEndPointFound(endPointInfo);
                }
            }
        }
        // Returning false lets the Handler also run its own handleMessage for every message.
        return false;
    }
}
