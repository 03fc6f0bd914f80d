/*
 * Holds one handshake session's key material in params and builds its Auth message. prepareSession
 * fills params from the certificate bundle held by certManager. If validateCerts rejects that
 * bundle, it tries once to fetch a new one over the network. It takes the local public key from
 * keyHelper, which must be a MiIdentityManager, so certManager and keyHelper must be set first.
 * buildAuthMessage also needs sharedKey, nonce and salt in params, which prepareSession does not
 * set, and it returns null until isSessionValid accepts them.
 */
package identity;

import android.text.TextUtils;

import account.cert.AccountModule2;
import account.cert.AccountTracker;
import account.cert.CertSavingManager;
import app.ble3.CryptoUtil;
import app.ble3.Logger2;

import com.google.protobuf.ByteString;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ScanStateListener;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.proto.HandShakeProto;

import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.UUID;

public final class HandShakeSession extends BaseSession {

    /**
     * Session parameters
     */
    public SessionKeys params;

    public CertSavingManager certManager;

    public ScanStateListener keyHelper;

    public HandShakeSession(UUID sessionId, MiIdentityEnum.VerifyType verifyType) {
        super(sessionId, verifyType);
    }

    /**
     * Checks in order, stopping at the first failure: the bundle is present and complete, the
     * third certificate parses, it carries a non-empty UID equal to the current account UID, it is
     * valid at the current time, and it matches the stored key pair.
     */
    public static boolean validateCerts(CertSavingManager.CertSaving saving) {
        if (saving == null || saving.isIncomplete()) {
            Logger2.error("HandShakeSession", "saving is empty");
            return false;
        }

        String thirdCertContent = saving.thirdCert.getCertContent();
        X509Certificate thirdCert = CryptoUtil.parseCertificate(thirdCertContent);
        if (thirdCert == null) {
            Logger2.error("HandShakeSession", "thirdCert is invalid");
            return false;
        }

        String pin = CryptoUtil.getPublicUid(thirdCert);
        if (TextUtils.isEmpty(pin)) {
            Logger2.warn("HandShakeSession", "CertUid is null");
            return false;
        }

        AccountTracker accountMgr = AccountModule2.getInstance(MyApplication.getContext());
        String uid = accountMgr.getUid();
        // For example, a cert UID of 100 against an account UID of 200, or against a null account
        // UID, fails here.
        if (!pin.equals(uid)) {
            Logger2.warn("HandShakeSession", "CertUid %s does not match current uid %s", pin, uid);
            return false;
        }

        if (!CryptoUtil.isCertValid(thirdCert, new Date())) {
            Logger2.warn("HandShakeSession", "Third Cert is expired");
            return false;
        }

        KeyPair keyPair = saving.keyPair.getKeyPair();

        if (!CertSavingManager.checkKeyPairMatch(thirdCert, keyPair)) {
            Logger2.warn("HandShakeSession", "Third cert and keypair is not matched");
            return false;
        }

        return true;
    }

    public HandShakeProto.HandShakeMessage buildAuthMessage() {
        Logger2.info("HandShakeSession", "onAuth enter");
        // Callers get null rather than an exception when the session lacks its shared key, nonce
        // or salt.
        if (!isSessionValid()) {
            return null;
        }

        // Field mapping: cert carries the third certificate text from peerId, publicKey the
        // encoded temporary local key, encryptedSign the nonce and hashData the salt.
        HandShakeProto.HandShakeMessage message = HandShakeProto.HandShakeMessage.newBuilder()
                .setSessionId(sessionId.toString())
                .setType(HandShakeProto.MessageType.Auth)
                .setCert(params.peerId)
                .setPublicKey(ByteString.copyFrom(params.localPublicKey.getEncoded()))
                .setEncryptedSign(ByteString.copyFrom(params.nonce))
                .setHashData(ByteString.copyFrom(params.salt)).build();
        Logger2.info("HandShakeSession", "onAuth exit success");
        Logger2.warn("HandShakeSession", "onAuth  message %s", message.toString());
        return message;
    }

    public boolean prepareSession() {
        Logger2.info("HandShakeSession", "prepareSession enter.");
        // params is created only on first use; an existing one keeps its other fields, and only
        // the six below are overwritten.
        if (params == null) {
            Logger2.info("HandShakeSession", "This session does not have params");
            params = new SessionKeys();
        }

        AccountTracker accountMgr = AccountModule2.getInstance(MyApplication.getContext());
        String accountName = accountMgr.getUid();

        // A null or empty UID stops the process before any certificate work.
        if (TextUtils.isEmpty(accountName)) {
            Logger2.error("HandShakeSession", "Account is not logged");
            return false;
        }

        CertSavingManager.CertSaving saving = certManager.cloneSaving();

        if (!HandShakeSession.validateCerts(saving)) {
            MiIdentityManager helper = (MiIdentityManager) this.keyHelper;

            Logger2.info("HandShakeSession", "Cannot get valid certs and keypair local, try to get from net");

            // The hardware hashes are turned into strings with the platform default charset before
            // being sent to fetchNewCerts.
            String hardwareHash = new String(helper.identityStore.getIdentityInfo().getHardwareHash());
            String shortHash = new String(helper.identityStore.getIdentityInfo().getShortHardwareHash());
            CertSavingManager.CertSaving savingNet = CertSavingManager.fetchNewCerts(hardwareHash, shortHash);
            // A fetched bundle is saved only if isSavingValid accepts it. Either way the bundle is
            // read again from certManager and validated, so a rejected fetch leaves the old bundle
            // in place and returns false.
            if (CertSavingManager.isSavingValid(savingNet)) {
                Logger2.debug("CertSavingManager", "get certs from Net succeed, begin update...");
                certManager.saveCerts(savingNet);
            }
            saving = certManager.cloneSaving();
            if (!HandShakeSession.validateCerts(saving)) {
                Logger2.error("HandShakeSession", "Cannot get valid certs and keypair from net");
                return false;
            }
        }

        // This cast also requires keyHelper to be a MiIdentityManager, or it throws
        // ClassCastException.
        PublicKey temporaryPublicKey = ((MiIdentityManager) this.keyHelper).getPublicKeyInWrapper();
        if (temporaryPublicKey == null) {
            Logger2.error("HandShakeSession", "temporaryPublicKey does not exist");
            return false;
        }

        params.peerName = saving.secondCert.getCertContent();
        params.peerId = saving.thirdCert.getCertContent();
        // Both halves of the stored key pair are taken from the same bundle, while localPublicKey
        // below is the temporary wrapper key, not the stored public key.
        params.peerPublicKey = saving.keyPair.getKeyPair().getPublic();
        params.localPrivateKey = saving.keyPair.getKeyPair().getPrivate();
        params.localPublicKey = temporaryPublicKey;
        // pin holds the account UID that validateCerts matched against the third certificate.
        params.pin = accountName;
        Logger2.info("HandShakeSession", "prepareSession success");
        return true;
    }

    /**
     * Checks sharedKey, nonce and salt in that order and logs only the first one missing; params
     * must not be null here.
     */
    public boolean isSessionValid() {
        if (params.sharedKey == null) {
            Logger2.error("HandShakeSession", "This session does not have a shared key");
            return false;
        }
        if (params.nonce == null) {
            Logger2.error("HandShakeSession", "This session does not prepare encrypted signature");
            return false;
        }
        if (params.salt == null) {
            Logger2.error("HandShakeSession", "This session does not prepare signed data");
            return false;
        }
        Logger2.info("HandShakeSession", "Handshake session is valid");
        return true;
    }
}
