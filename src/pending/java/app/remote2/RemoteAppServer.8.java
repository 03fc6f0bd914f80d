package app.remote2;

import android.util.Base64;

import account.cert.AccountModule2;
import account.cert.AccountTracker;

import app.ble3.ByteUtils;
import app.ble3.CryptoUtil;
import app.ble3.Logger2;
import app.callback3.ExtendedTransport;
import app.remote.LocalAppClient;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.ScanResultListener;
import com.xiaomi.mi_connect_service.proto.HandShakeProto;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import identity.BaseSession;
import identity.ByteArrays;
import identity.HandShakeSession;
import identity.MiIdentityManager;
import identity.SaveDataTask;
import identity.SessionKeys;
import identity.VerifiedDeviceManager;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.SecretKey;
import trace.session.TraceManager;

/**
 * Connection and authentication state for one remote endpoint. The handshake in pairAndAuth2 runs
 * the client side: it sends ClientHello and then checks the peer's reply.
 */
public final class RemoteAppServer extends com.xiaomi.mi_connect_service.AppInfo2 implements ExtendedTransport {

    /**
     * Replaced as a whole after a successful account handshake. Only label and verified can change
     * in place.
     */
    public volatile CommonInfo commonInfo;

    public volatile String traceId;

    public LocalAppClient connection2;

    public ClientStateMachine clientStateMachine;

    public volatile long lastActiveTime = -1;
    public volatile boolean connected2 = false;
    public int connectResult = -0x80;

    public boolean authenticated = false;

    public final ServerNameHelper deviceHolder;

    public final ScanResultListener service;

    public final int serviceType;

    /**
     * Id of the handshake session in progress, or null. It is cleared through destroySession on
     * every exit path of the handshake.
     */
    public UUID sessionUuid;

    /**
     * Key and identity data kept for an endpoint after it is paired. The arrays are cloned, so
     * later changes by the caller do not reach this object.
     */
    public static final class CommonInfo {
        public String label;
        public boolean verified = false;
        public final byte[] idHash;
        public final String name;
        public final byte[] ltk;
        public final String address;
        public final int pairingType;
        public final byte[] extraData;

        public CommonInfo(byte[] idHash, byte[] ltk, String name, String address, int pairingType, byte[] extraData) {
            if (idHash != null) {
                this.idHash = (byte[]) idHash.clone();
            } else {
                this.idHash = null;
            }
            if (name != null) {
                this.name = name;
            } else {
                this.name = null;
            }
            // Only the first 32 bytes of the key are kept
            if (ltk != null && ltk.length >= 32) {
                byte[] ltkCopy = new byte[32];
                System.arraycopy(ltk, 0, ltkCopy, 0, 32);
                this.ltk = ltkCopy;
            } else {
                this.ltk = null;
            }
            this.address = address;
            this.pairingType = pairingType;
            if (extraData != null) {
                this.extraData = (byte[]) extraData.clone();
            } else {
                this.extraData = null;
            }
        }
    }

    /**
     * Connects to and authenticates the endpoint in the way the verify type requires. NO_VERIFY
     * returns success without any connection. Key-pair verification only connects. The account
     * types run a handshake unless the stored key still works. connected2 is set only when the
     * endpoint authenticates.
     */
    public final ResultCode pairAndAuth2(EndPoint endPoint, MiIdentityEnum.VerifyType verifyType) {
        int writeRet;
        Logger2.info("RemoteAppServer", "pairAndAuthInner: verify type %s", verifyType.getDescription());
        switch (verifyType) {
            // An unknown type is logged and then falls through to the key-pair path.
            default:
                Logger2.error("RemoteAppServer", "Unknown verify type %s", verifyType.getDescription());
            case VERIFY_KEYPAIR:
                return (connectService(endPoint) == 0) ? ResultCode.GENERAL_SUCCESS : ResultCode.COMMUNICATION_ERROR;
            case VERIFY_ACCOUNT:
            case VERIFY_ACCOUNT_OFFLINE:
                ResultCode resultCode;
                // Both account types need a signed-in account before any key or handshake work
                // starts.
                if (!((AccountTracker) AccountModule2.getInstance(MyApplication.getContext()))
                        .hasAccount()) {
                    resultCode = ResultCode.SA_ERROR_NOT_LOGGED;
                } else {
                    // A stored key that is still valid for this security type lets the handshake
                    // be skipped. If authenticating with it fails, control continues into the full
                    // handshake below.
                    if (isLtkValid(MiIdentityEnum.VerifyType.transToSecurityType(verifyType))) {
                        Logger2.info("RemoteAppServer", "Ltk is valid now");
                        int authRet = authEndPoint(endPoint);
                        if (authRet == 0) {
                            Logger2.info("RemoteAppServer", "Auth endpoint successful");
                            this.connected2 = true;
                            return ResultCode.GENERAL_SUCCESS;
                        }
                    }
                    TraceManager.Holder.INSTANCE.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_ACCOUNT_VERIFY);
                    Logger2.info("RemoteAppServer", "Auth endpoint with ltk failed, do normal procedure");
                    // authenticated stays false for the whole handshake. It becomes true only once
                    // the new key info is stored.
                    this.authenticated = false;
                    Logger2.debug("RemoteAppServer", "connectServiceWithAccountVerify start");
                    // An earlier session is destroyed first, so only one sessionUuid is tracked at
                    // a time.
                    if (this.sessionUuid != null) {
                        Logger2.info("RemoteAppServer", "There was a previous session existing");
                        destroySession();
                    }
                    MiIdentityManager miIdentityManager1 = ((MiConnectService) this.service).identityManager;
                    MiIdentityEnum.SessionType sessionType = MiIdentityEnum.SessionType.HANDSHAKE;
                    BaseSession session = miIdentityManager1.createSession(UUID.randomUUID(), sessionType, verifyType);
                    // Any other session type counts as a collision. sessionUuid is cleared and the
                    // call fails.
                    if (session instanceof HandShakeSession) {
                        this.sessionUuid = session.sessionId;
                        HandShakeSession handShakeSession = (HandShakeSession) session;
                        if (handShakeSession.prepareSession()) {
                            Logger2.debug("HandShakeSession", "clientHello enter");
                            ByteString publicKeyBytes = ByteString.copyFrom(handShakeSession.keys.publicKey.getEncoded());
                            HandShakeProto.HandShakeMessage helloMessage = HandShakeProto.HandShakeMessage.newBuilder()
                                    .setSessionId(handShakeSession.sessionId.toString())
                                    .setType(HandShakeProto.MessageType.ClientHello).setPublicKey(publicKeyBytes)
                                    .setVerifyType(handShakeSession.verifyType.getCode()).build();
                            Logger2.debug("HandShakeSession", "clientHello exit success");
                            Logger2.sensitive("HandShakeSession", "clientHello message %s.", helloMessage.toString());
                            // Every handshake message uses attribute 8. Writes are encrypted by
                            // major version only, and reads are decrypted by major and minor
                            // version.
                            writeRet = ((MiConnectService) this.service).attributeManager.writeAttribute(this.serviceType, 8, helloMessage.toByteArray(), endPoint, getEncryptor(endPoint.versionMajor));
                            if (writeRet < 0) {
                                Logger2.error("RemoteAppServer", "Send client hello message failed with ret = %d", writeRet);
                                destroySession();
                                resultCode = ResultCode.COMMUNICATION_ERROR;
                            } else {
                                byte[] bytes = ((MiConnectService) this.service).attributeManager.readAttribute(this.serviceType, 8, endPoint, createDecryptor(endPoint.versionMajor, endPoint.versionMinor));
                                // The log reports the earlier write result, because the read
                                // returns no code.
                                if (bytes == null) {
                                    Logger2.error("RemoteAppServer", "read client auth message failed with ret = %d", writeRet);
                                    destroySession();
                                    resultCode = ResultCode.COMMUNICATION_ERROR;
                                } else {
                                    HandShakeProto.HandShakeMessage handShakeMessage;
                                    try {
                                        handShakeMessage = HandShakeProto.HandShakeMessage.parseFrom(bytes);
                                    } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
                                        Logger2.error("RemoteAppServer", "InvalidProtocolBufferException");
                                        invalidProtocolBufferException.printStackTrace();
                                        resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                        handShakeMessage = null;
                                    }
                                    if (handShakeMessage != null) {
                                        Logger2.debug("HandShakeSession", "authServer enter, status %d of the message", handShakeMessage.getAuthStatus());
                                        Logger2.sensitive("HandShakeSession", "authServer message %s", handShakeMessage.toString());
                                        authServer: {
                                            // An aborted session or a negative auth status from
                                            // the peer fails at once, with no certificate checks.
                                            if (!handShakeSession.isAborted() && handShakeMessage.getAuthStatus() >= 0) {
                                                byte[] peerPublicKey = handShakeMessage.getPublicKey().toByteArray();
                                                // Either certificate may fail to parse. A null one
                                                // leaves validPeriod null here and fails level 1 or
                                                // level 2 below.
                                                X509Certificate peerCert = CryptoUtil.parseCertificate(handShakeMessage.getCert());
                                                X509Certificate ownCert = CryptoUtil.parseCertificate(handShakeSession.keys.deviceCert);
                                                String validPeriod;
                                                // The valid period is the overlap of both certificates' validity
                                                if (peerCert != null && ownCert != null) {
                                                    long peerNotBefore = peerCert.getNotBefore().getTime();
                                                    long ownNotBefore = ownCert.getNotBefore().getTime();
                                                    long start = peerNotBefore > ownNotBefore ? peerNotBefore : ownNotBefore;
                                                    long peerNotAfter = peerCert.getNotAfter().getTime();
                                                    long ownNotAfter = ownCert.getNotAfter().getTime();
                                                    // The format is "start|end" in epoch milliseconds.
                                                    // For example, a peer valid from 1000 to 5000 and an
                                                    // own certificate valid from 2000 to 4000 give
                                                    // "2000|4000".
                                                    validPeriod = start + "|" + (peerNotAfter < ownNotAfter ? peerNotAfter : ownNotAfter);
                                                } else {
                                                    Logger2.error("HandShakeSession", "cert is null, can not compute validPeriod");
                                                    validPeriod = null;
                                                }
                                                byte[][] hashInput = new byte[2][];
                                                hashInput[0] = peerPublicKey;
                                                byte[] ownPublicKey = hashInput[1] = handShakeSession.keys.publicKey.getEncoded();
                                                // The data to verify is the hash of the peer key
                                                // followed by the own key, but only when it equals
                                                // the hash the peer sent. Otherwise it is the two
                                                // keys joined as strings in the same order.
                                                byte[] signData = ByteArrays.hash(hashInput);
                                                if (!Arrays.equals(signData, handShakeMessage.getHashData().toByteArray())) {
                                                    signData = new String(peerPublicKey).concat(new String(ownPublicKey)).getBytes();
                                                }
                                                byte[] encryptedSign = handShakeMessage.getEncryptedSign().toByteArray();
                                                // The raw public key in the message is used only for
                                                // the shared key and the signed data. The signature
                                                // itself is checked against the key inside the peer
                                                // certificate.
                                                PublicKey peerKey = CryptoUtil.decodePublicKey(peerPublicKey);
                                                if (peerKey == null) {
                                                    Logger2.error("HandShakeSession", "authServer exit, pat is wrong");
                                                    resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                } else {
                                                    // The shared key decrypts the peer's signature and
                                                    // encrypts this side's signature. It is stored only
                                                    // if every check below passes.
                                                    SecretKey sharedKey = ((MiIdentityManager) handShakeSession.manager).generateSharedKey(peerKey);
                                                    if (sharedKey == null) {
                                                        Logger2.error("HandShakeSession", "authServer exit, shared key generated failed");
                                                        resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                    } else {
                                                        Certificate intermediateCert = CryptoUtil.parseCertificate(handShakeSession.keys.intermediateCert);
                                                        byte[] rootKeyBytes;
                                                        try {
                                                            // Built-in root key, decoded as X.509-encoded EC key
                                                            // bytes. If decoding or key parsing fails, rootKey
                                                            // is null and level 1 fails.
                                                            rootKeyBytes = Base64.decode("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEvvWLAtrj//hUGqBEj7rETbfGmi+o\n8LG2/3rZUdtmKPrX8CDqOaLuhn/deD/cL7CGCVzChQQTooAsYn29xxX0+Q==\n",
                                                                    0);
                                                        } catch (Exception exception) {
                                                            Logger2.error("k",
                                                                    com.google.android.material.internal.v_2.a(exception,
                                                                    new StringBuilder("getPublicKey error, getBytes fail:")));
                                                            rootKeyBytes = null;
                                                        }
                                                        PublicKey rootKey;
                                                        if (rootKeyBytes == null) {
                                                            Logger2.error("k", "getPublicKey error, base64 decode fail");
                                                            rootKey = null;
                                                        } else {
                                                            X509EncodedKeySpec spec = new X509EncodedKeySpec(rootKeyBytes);
                                                            try {
                                                                rootKey = KeyFactory.getInstance("EC").generatePublic(spec);
                                                            } catch (InvalidKeySpecException exception) {
                                                                Logger2.error("k", "getPublicKey InvalidKeySpecException:" + exception.getMessage());
                                                                rootKey = null;
                                                            } catch (NoSuchAlgorithmException exception) {
                                                                Logger2.error("k", "getPublicKey NoSuchAlgorithmException:" + exception.getMessage());
                                                                rootKey = null;
                                                            }
                                                        }
                                                        // Level 1: the intermediate certificate is signed by the built-in root key;
                                                        // level 2: the peer certificate is signed by the intermediate certificate
                                                        levelOne: {
                                                            // Any exception from verify ends level 1. So does a
                                                            // missing root key.
                                                            if (rootKey != null) {
                                                                try {
                                                                    intermediateCert.verify(rootKey);
                                                                } catch (Exception exception) {
                                                                    exception.printStackTrace();
                                                                    break levelOne;
                                                                }
                                                                levelTwo: {
                                                                    // A null peer certificate or a null intermediate key
                                                                    // falls out of levelTwo and reports a level 2
                                                                    // failure.
                                                                    if (peerCert != null) {
                                                                        PublicKey intermediateKey = intermediateCert.getPublicKey();
                                                                        if (intermediateKey != null) {
                                                                            try {
                                                                                peerCert.verify(intermediateKey);
                                                                            } catch (Exception exception) {
                                                                                exception.printStackTrace();
                                                                                break levelTwo;
                                                                            }
                                                                            // Each later check breaks out of authServer with its
                                                                            // own error, so the level 2 message is logged only
                                                                            // for certificate-chain failures.
                                                                            PublicKey serverKey = CryptoUtil.getCertPublicKey(peerCert);
                                                                            if (serverKey == null) {
                                                                                Logger2.error("HandShakeSession", "authServer exit, cannot parse pbS");
                                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                                break authServer;
                                                                            }
                                                                            Logger2.sensitive("HandShakeSession", "auth server pbS from server cert: %s",
                                                                                    PrivacyUtils2.bytesToHexString(serverKey.getEncoded()));
                                                                            String certUid = CryptoUtil.getCertUid(peerCert);
                                                                            if (certUid == null) {
                                                                                Logger2.error("HandShakeSession", "authServer exit, cannot parse UID");
                                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                                break authServer;
                                                                            }
                                                                            // The peer's signature arrives encrypted under the
                                                                            // shared key. If decryption yields null, the
                                                                            // handshake fails before any signature check.
                                                                            byte[] signature = CryptoUtil.decrypt(sharedKey, encryptedSign);
                                                                            if (signature == null) {
                                                                                Logger2.error("HandShakeSession", "authServer exit, signature info is empty");
                                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                                break authServer;
                                                                            }
                                                                            if (!CryptoUtil.ecdsaVerify(serverKey, signData, signature)) {
                                                                                Logger2.error("HandShakeSession", "authServer exit, ecdsaVerify failed");
                                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                                break authServer;
                                                                            }
                                                                            // The UID named in the peer certificate must equal
                                                                            // this device's UID from the session keys.
                                                                            String currentUid = handShakeSession.keys.uid;
                                                                            if (!certUid.equals(currentUid)) {
                                                                                Logger2.sensitive("HandShakeSession", "authServer exit, CertUID %s, current UID %s",
                                                                                        certUid, currentUid);
                                                                                Logger2.error("HandShakeSession", "authServer exit, CertUID does not match current UID");
                                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                                break authServer;
                                                                            }
                                                                            byte[] encoded = handShakeSession.keys.publicKey.getEncoded();
                                                                            PrivateKey privateKey = handShakeSession.keys.privateKey;
                                                                            // This side signs its own key followed by the peer
                                                                            // key, the reverse of the order checked above. For
                                                                            // example, own key A and peer key B give A+B here,
                                                                            // while the peer's data was B+A or its hash.
                                                                            String keyData = new String(encoded).concat(new String(peerPublicKey));
                                                                            byte[] ownSignature = CryptoUtil.sign(privateKey, keyData);
                                                                            if (ownSignature == null) {
                                                                                Logger2.error("HandShakeSession", "authServer exit, sign failed");
                                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                                break authServer;
                                                                            }
                                                                            byte[] ownEncryptedSign = CryptoUtil.encrypt(sharedKey, ownSignature);
                                                                            if (ownEncryptedSign == null) {
                                                                                Logger2.error("HandShakeSession", "authServer exit, encrypt failed");
                                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                                break authServer;
                                                                            }
                                                                            // The session keys are written only after all checks
                                                                            // pass. On any failure they keep their earlier
                                                                            // values.
                                                                            SessionKeys sessionKeys = handShakeSession.keys;
                                                                            sessionKeys.sharedKey = sharedKey;
                                                                            sessionKeys.signedData = keyData.getBytes();
                                                                            SessionKeys updatedKeys = handShakeSession.keys;
                                                                            updatedKeys.encryptedSign = ownEncryptedSign;
                                                                            updatedKeys.validPeriod = validPeriod;
                                                                            Logger2.debug("HandShakeSession", "authServer exit successful");
                                                                            resultCode = ResultCode.GENERAL_SUCCESS;
                                                                            break authServer;
                                                                        }
                                                                    }
                                                                }
                                                                Logger2.error("HandShakeSession", "Level 2 cert verify failed");
                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                break authServer;
                                                            }
                                                        }
                                                        Logger2.error("HandShakeSession", "Level 1 cert verify failed");
                                                        resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                    }
                                                }
                                            } else {
                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                            }
                                        }
                                        // Only SA_ERROR_CONNECTION_FAILED marks the device
                                        // NOT_VERIFIED. Communication errors leave its stored
                                        // status unchanged.
                                        if (resultCode.getCode() < 0) {
                                            int failCode = resultCode.getCode();
                                            ResultCode connectionFailed = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                            if (failCode == connectionFailed.getCode()) {
                                                ((MiConnectService) this.service).identityManager.updateVerifyStatus(endPoint.getIdHash(), MiIdentityEnum.VerifyStatus.NOT_VERIFIED);
                                            }
                                            Logger2.error("RemoteAppServer", "onClientAuth with ret = %d", writeRet);
                                            int type = this.serviceType;
                                            // Only service types 3 and 8 send an Alert to the
                                            // peer. Every branch here destroys the session and
                                            // keeps a failure result.
                                            if (type == 3 || type == 8) {
                                                Logger2.info("RemoteAppServer", "auth fail,notify server");
                                                int versionMajor = endPoint.versionMajor;
                                                HandShakeProto.HandShakeMessage alertMessage;
                                                // Peers older than 1.13 do not understand the alert message
                                                if (versionMajor <= 1 && (versionMajor != 1 || endPoint.versionMinor < 13)) {
                                                    alertMessage = null;
                                                } else {
                                                    Logger2.debug("HandShakeSession", "onAlert enter");
                                                    alertMessage = HandShakeProto.HandShakeMessage.newBuilder()
                                                            .setSessionId(handShakeSession.sessionId.toString())
                                                            .setType(HandShakeProto.MessageType.Alert).build();
                                                    Logger2.debug("HandShakeSession", "onAlert exit success");
                                                    Logger2.sensitive("HandShakeSession", "onAlert  message %s", alertMessage.toString());
                                                }
                                                // An old peer gets no Alert. The result stays
                                                // SA_ERROR_CONNECTION_FAILED, whatever the original
                                                // failure code was.
                                                if (alertMessage == null) {
                                                    Logger2.error("RemoteAppServer", "Server Alert message generated failed");
                                                    destroySession();
                                                    resultCode = connectionFailed;
                                                } else {
                                                    int alertRet = ((MiConnectService) this.service).attributeManager.writeAttribute(this.serviceType, 8, alertMessage.toByteArray(), endPoint, getEncryptor(endPoint.versionMajor));
                                                    if (alertRet < 0) {
                                                        Logger2.error("RemoteAppServer", "Send Alert message failed with ret = %d", alertRet);
                                                        destroySession();
                                                        resultCode = ResultCode.COMMUNICATION_ERROR;
                                                    } else {
                                                        destroySession();
                                                    }
                                                }
                                            } else {
                                                destroySession();
                                            }
                                        } else {
                                            // The server was accepted. The session now builds this
                                            // side's auth message and sends it on the same
                                            // attribute.
                                            AbstractMessageLite abstractMessageLite = handShakeSession.authClient();
                                            if (abstractMessageLite == null) {
                                                Logger2.error("RemoteAppServer", "Server auth message generated failed");
                                                destroySession();
                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                            } else {
                                                int authWriteRet = ((MiConnectService) this.service).attributeManager.writeAttribute(this.serviceType, 8, abstractMessageLite.toByteArray(), endPoint, getEncryptor(endPoint.versionMajor));
                                                if (authWriteRet < 0) {
                                                    Logger2.error("RemoteAppServer", "Send auth message failed with ret = %d", authWriteRet);
                                                    destroySession();
                                                    resultCode = ResultCode.COMMUNICATION_ERROR;
                                                } else {
                                                    Logger2.debug("RemoteAppServer", "Verify Finished, update Info");
                                                    Key sharedKey = handShakeSession.keys.sharedKey;
                                                    byte[] bArr;
                                                    if (sharedKey == null) {
                                                        Logger2.error("HandShakeSession", "Verify end, shared key is null");
                                                        // An empty array instead of null keeps the length
                                                        // log below from failing.
                                                        bArr = new byte[0];
                                                    } else {
                                                        bArr = sharedKey.getEncoded();
                                                    }
                                                    // An empty key is only logged. The info is still
                                                    // built and the result is still success.
                                                    if (bArr == null || bArr.length == 0) {
                                                        Logger2.error("RemoteAppServer", "Get LTK failed");
                                                    }
                                                    SessionKeys sessionKeys = handShakeSession.keys;
                                                    String validPeriod;
                                                    if (sessionKeys.sharedKey == null) {
                                                        Logger2.error("HandShakeSession", "sharedKey is null");
                                                        validPeriod = null;
                                                    } else {
                                                        validPeriod = sessionKeys.validPeriod;
                                                    }
                                                    // Reports the endpoint name before commonInfo is
                                                    // replaced.
                                                    this.deviceHolder.onNameFound(endPoint.name, endPoint.valid, endPoint.getIdHash());
                                                    // Reads extraData from the current commonInfo, so
                                                    // commonInfo must already be set when a handshake
                                                    // completes. The new key comes from the shared key.
                                                    this.commonInfo = new CommonInfo(endPoint.getIdHash(), fallbackKey(bArr), resolveName(validPeriod), endPoint.wifiMac, MiIdentityEnum.VerifyType.transToSecurityType(handShakeSession.verifyType), this.commonInfo.extraData);
                                                    setEndPointKey(endPoint);
                                                    StringBuilder stringBuilder = new StringBuilder("endPointCommonInfo 5 id ");
                                                    String str1 = (endPoint.getIdHash() == null) ? "null" : new String(endPoint.getIdHash());
                                                    stringBuilder = stringBuilder.append(str1);
                                                    stringBuilder = stringBuilder.append(" uid ");
                                                    String str2 = (this.commonInfo.extraData != null) ? PrivacyUtils2.bytesToHexString(this.commonInfo.extraData) : "null";
                                                    Logger2.sensitive("RemoteAppServer", stringBuilder.append(str2).toString());
                                                    this.authenticated = true;
                                                    MiIdentityManager miIdentityManager = ((MiConnectService) this.service).identityManager;
                                                    if (miIdentityManager != null)
                                                        miIdentityManager.updateVerifyStatus(endPoint.getIdHash(), MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED);
                                                    Logger2.sensitive("RemoteAppServer", "Generate %d long LTK", bArr.length);
                                                    // The session is destroyed only after its key
                                                    // material has been copied into commonInfo.
                                                    destroySession();
                                                    resultCode = ResultCode.GENERAL_SUCCESS;
                                                }
                                            }
                                        }
                                    } else {
                                        resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                    }
                                }
                            }
                        } else {
                            Logger2.error("RemoteAppServer", "Not all session parameter is ready, prepare session failed");
                            destroySession();
                            resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                        }
                    } else {
                        // The message names the old sessionUuid, which is cleared next.
                        Logger2.error("RemoteAppServer", "Session %s collision", this.sessionUuid);
                        this.sessionUuid = null;
                        resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                    }
                    // A successful handshake is followed by one more authentication with the new
                    // key. If that fails, the result is GENERAL_ERROR and connected2 stays false,
                    // even though the handshake passed.
                    ResultCode success = ResultCode.GENERAL_SUCCESS;
                    if (resultCode == success) {
                        if (authEndPoint(endPoint) != 0) {
                            Logger2.error("RemoteAppServer", "Auth endpoint with new ltk failed");
                            resultCode = ResultCode.GENERAL_ERROR;
                        } else {
                            this.connected2 = true;
                            MiIdentityManager miIdentityManager = ((MiConnectService) this.service).identityManager;
                            if (miIdentityManager != null) {
                                byte[] idHash = endPoint.getIdHash();
                                MiIdentityEnum.VerifyStatus status = MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED;
                                Logger2.sensitive("e", "updateVerifiedDeviceDB: idHash %s, status %s.", new String(idHash), status.getDescription());
                                VerifiedDeviceManager verifiedDeviceManager = miIdentityManager.verifiedDeviceManager;
                                // An idHash shorter than 3 bytes is rejected. A longer one is
                                // reduced with toShortHash, and one of exactly 3 bytes is stored
                                // as it is.
                                if (idHash != null && idHash.length >= 3) {
                                    byte[] shortHash = idHash.length > 3 ? ByteUtils.toShortHash(idHash) : idHash;
                                    MiIdentityManager owner = (MiIdentityManager) verifiedDeviceManager.identityManager;
                                    byte[] accountId = owner.getAccountId();
                                    byte[] deviceId = owner.getDeviceId();
                                    // An empty account id means no signed-in account, and nothing
                                    // is saved.
                                    if (accountId.length == 0) {
                                        Logger2.error("VerifiedDeviceManager", "current device is not login");
                                    } else {
                                        SaveDataTask saveDataTask = new SaveDataTask(verifiedDeviceManager, accountId, deviceId, shortHash, status);
                                        // The save runs on its own thread, so this method returns
                                        // before the record is written.
                                        new Thread(saveDataTask, "SavingThread").start();
                                    }
                                } else {
                                    Logger2.error("VerifiedDeviceManager", "invalid endpoint idHash");
                                }
                            }
                            resultCode = success;
                        }
                    }
                }
                // Only the account branches reach here. Every other path returns above or after
                // the switch.
                return resultCode;
            case NO_VERIFY:
                break;
        }
        return ResultCode.GENERAL_SUCCESS;
    }

}
