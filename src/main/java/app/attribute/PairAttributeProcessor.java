/*
 * Handles the pairing attribute for one remote app client. Operation 2 decrypts an incoming value
 * and treats it in one of two ways. If it parses as a handshake message with a UUID session id, it
 * runs that handshake step; otherwise it reads the peer's Pa and Na from a protobuf or JSON
 * pairing write. Operation 1 builds a reply and writes it to the connection: either a handshake
 * message from the client's handshake session or, when none applies, a Pb/Nb/Cb pairing response.
 * Both operations share state held on the RemoteAppClient: sessionUuid and the handshake session,
 * authFailed, pa, na, endPointInfo and tracked. What a read returns therefore depends on what the
 * preceding write stored, and process reads the public fields, so they must be set before it runs.
 */
package app.attribute;

import android.text.TextUtils;
import android.util.Base64;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AppClientStatusEnum;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.McVersion;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.proto.ConnectionProto;
import com.xiaomi.mi_connect_service.proto.HandShakeProto;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.SecretKey;

import app.ble3.CryptoUtil;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.remote.RemoteAppClient;
import identity.ByteArrays;
import identity.HandShakeSession;
import identity.MiIdentityManager;
import identity.SessionKeys;
import trace.session.TraceManager;

import org.json.JSONObject;

public final class PairAttributeProcessor extends AttributeProcessor {
    /**
     * Selects the branch in process: 2 consumes a decrypted incoming value, 1 builds and writes a
     * reply, and any other value only logs an error.
     */
    public int operation;
    /**
     * Source of the incoming value for operation 2 and target of the reply for operation 1.
     */
    public ConnectionInfo2 connection;
    public int requestId;
    /**
     * Holds every piece of state the two operations pass between each other; process changes its
     * fields directly.
     */
    public RemoteAppClient appClient;

    @Override // app.attribute.AttributeProcessor
    public final void process() {
        int operation = this.operation;
        if (operation == 2) {
            // The decryptor is built from the client's major and minor version; a null result from
            // readDecryptedValue skips all processing for this write.
            McVersion mcVersion = appClient.getMcVersion();
            RemoteAppClient remoteAppClient = appClient;
            byte[] decryptedValue = readDecryptedValue(connection, requestId, remoteAppClient.createDecryptor(mcVersion.major, mcVersion.minor));
            // A destroyed client or a null value makes the write a no-op. Otherwise authFailed is
            // reset first, so a read after this write can only see a ClientHello failure raised by
            // this write.
            if (remoteAppClient.clientStatus != AppClientStatusEnum.DESTROYED && decryptedValue != null) {
                remoteAppClient.authFailed = false;
                HandShakeProto.HandShakeMessage message;
                try {
                    // The same bytes may be a handshake protobuf or a pairing payload, so a parse
                    // failure is not fatal: it sets message to null, which selects the pairing
                    // path below.
                    message = HandShakeProto.HandShakeMessage.parseFrom(decryptedValue);
                } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                    Logger2.error("RemoteAppClient", "Not a valid handshake message");
                    message = null;
                }
                if (message == null) {
                    Logger2.error("RemoteAppClient", "Invalid message received, try origin branch");
                } else {
                    UUID fromString;
                    try {
                        // A message that parses but carries no valid UUID session id is also sent
                        // down the pairing path, since protobuf parsing can succeed on bytes that
                        // were never a handshake message.
                        fromString = UUID.fromString(message.getSessionId());
                    } catch (IllegalArgumentException e) {
                        Logger2.error("RemoteAppClient", "Not a valid sessionId");
                        fromString = null;
                    }
                    if (fromString == null) {
                        Logger2.error("RemoteAppClient", "Invalid sessionId received, try origin branch");
                        message = null;
                    }
                }
                if (message == null) {
                    // Pairing path: any leftover handshake session is dropped first. With
                    // authFailed already false, the next operation 1 read then falls through to
                    // the pairing response instead of a handshake reply.
                    if (remoteAppClient.sessionUuid != null) {
                        remoteAppClient.clearHandshakeSession();
                    }
                    TraceManager.Holder.INSTANCE.recordState(remoteAppClient.traceSessionId, TraceStateEnum.TRACE_STATE_SERVER_PAIR_WRITTEN);
                    Logger2.debug("RemoteAppClient", "onPairMsgWritten:");
                    try {
                        // Endpoints for which isVersionAfter13 holds send a protobuf AppPairWrite;
                        // others send JSON with "Pa" and "Na" keys holding Base64 strings.
                        if (EndPointVersionUtils.isVersionAfter13(remoteAppClient.electOptimalEndPoint())) {
                            ConnectionProto.AppPairWrite appPairWriteParseFrom = ConnectionProto.AppPairWrite.parseFrom(decryptedValue);
                            byte[] byteArray = appPairWriteParseFrom.getIdHash().toByteArray();
                            // An empty or missing idHash skips the check. A non-empty one that
                            // fails sameIdHashPrefix against the local short id hash returns at
                            // once, before Pa or Na are stored.
                            if (byteArray != null && byteArray.length != 0 && !RemoteAppClient.sameIdHashPrefix(byteArray, ((MiConnectService) remoteAppClient.connService).identityManager.getShortIdHash2())) {
                                Logger2.error("RemoteAppClient", "pair failed, idHash not equal");
                                return;
                            }
                            // Empty fields leave any Pa or Na already on the client untouched
                            // rather than clearing them.
                            if (!TextUtils.isEmpty(appPairWriteParseFrom.getPa())) {
                                remoteAppClient.pa = Base64.decode(appPairWriteParseFrom.getPa(), Base64.DEFAULT);
                            }
                            if (!TextUtils.isEmpty(appPairWriteParseFrom.getNa())) {
                                remoteAppClient.na = Base64.decode(appPairWriteParseFrom.getNa(), Base64.DEFAULT);
                            }
                        } else {
                            // The JSON form is decoded from the bytes with the platform default
                            // charset.
                            JSONObject jSONObject = new JSONObject(new String(decryptedValue));
                            if (jSONObject.has("Pa")) {
                                remoteAppClient.pa = Base64.decode(jSONObject.getString("Pa"), Base64.DEFAULT);
                            }
                            byte[] pa = remoteAppClient.pa;
                            if (pa != null) {
                                Logger2.sensitive("RemoteAppClient", "Pa : " + PrivacyUtils2.hexDump(pa.length, pa));
                            }
                            if (jSONObject.has("Na")) {
                                remoteAppClient.na = Base64.decode(jSONObject.getString("Na"), Base64.DEFAULT);
                            }
                        }
                        // Runs for both formats. Any exception thrown anywhere in this block is
                        // printed and swallowed, so the write ends with pa and na as far as they
                        // had been set.
                        byte[] pa = remoteAppClient.pa;
                        Logger2.sensitive("RemoteAppClient", "Pa : " + PrivacyUtils2.hexDump(pa.length, pa));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Handshake path: the message type selects the step, and the message text is
                    // logged in full before dispatch.
                    Object[] logArgs = new Object[2];
                    HandShakeProto.MessageType type = message.getType();
                    logArgs[0] = type.name();
                    logArgs[1] = message.toString();
                    Logger2.error("RemoteAppClient", "Receive auth message write %s: %s", logArgs);
                    switch (type) {
                        case ClientHello: {
                            // ClientHello opens a handshake session under the peer's session id
                            // and derives a shared secret from the peer's public key. It signs the
                            // local public key followed by the peer's, then encrypts the signature
                            // under that secret. Key, salt and encrypted signature are left in the
                            // session params.
                            TraceManager.Holder.INSTANCE.recordState(remoteAppClient.traceSessionId, TraceStateEnum.TRACE_STATE_SERVER_ACCOUNT_CLIENT_HELLO);
                            if (remoteAppClient.clientStatus == AppClientStatusEnum.DESTROYED) {
                                Logger2.warn("RemoteAppClient", "onClientHello failed > i am destryoed");
                                break;
                            }
                            if (remoteAppClient.sessionUuid != null) {
                                // An existing session is only logged; createSession below supplies
                                // the sessionUuid that replaces it.
                                Logger2.error("RemoteAppClient", "Has previous Session here");
                            }
                            // Cannot throw here, because the same session id already passed
                            // UUID.fromString before the switch.
                            UUID uuidFromString = UUID.fromString(message.getSessionId());
                            MiIdentityEnum.VerifyType verifyTypeByCode = MiIdentityEnum.VerifyType.getVerifyTypeByCode(message.getVerifyType());
                            // A peer that asks for no verification is still put through account
                            // verification.
                            if (verifyTypeByCode == MiIdentityEnum.VerifyType.NO_VERIFY) {
                                verifyTypeByCode = MiIdentityEnum.VerifyType.VERIFY_ACCOUNT;
                            }
                            remoteAppClient.sessionUuid = ((MiConnectService) remoteAppClient.connService).identityManager.createSession(uuidFromString, MiIdentityEnum.SessionType.HANDSHAKE, verifyTypeByCode).sessionId;
                            HandShakeSession handshakeSession = remoteAppClient.getHandshakeSession();
                            if (handshakeSession == null) {
                                Logger2.error("RemoteAppClient", "Not in handshake session");
                                break;
                            }
                            // From here on, failures clear the session and set authFailed. The
                            // destroyed checks are the exception: they break and leave the session
                            // in place.
                            if (!handshakeSession.prepareSession()) {
                                Logger2.error("RemoteAppClient", "Not all session parameter is ready,prepare session failed");
                                remoteAppClient.clearHandshakeSession();
                                remoteAppClient.authFailed = true;
                                break;
                            }
                            // The destroyed state is checked a second time after prepareSession;
                            // this exit keeps the new session.
                            if (remoteAppClient.clientStatus == AppClientStatusEnum.DESTROYED) {
                                Logger2.warn("RemoteAppClient", "onClientHello failed > i am destryoed");
                                break;
                            }
                            Logger2.info("HandShakeSession", "onClientHello enter");
                            Logger2.sensitive("HandShakeSession", "onClientHello message %s", message.toString());
                            if (handshakeSession.isSessionValid()) {
                                Logger2.error("HandShakeSession", "onClientHello exit, invalid session");
                            } else {
                                byte[] remotePublicKeyBytes = message.getPublicKey().toByteArray();
                                // A public key that CryptoUtil cannot decode ends the hello
                                // through the shared failure cleanup at the end of this case.
                                PublicKey publicKeyDecodePublicKey = CryptoUtil.decodePublicKey(remotePublicKeyBytes);
                                if (publicKeyDecodePublicKey == null) {
                                    Logger2.error("HandShakeSession", "onClientHello exit, pat is wrong");
                                } else {
                                    handshakeSession.params.remotePublicKey = publicKeyDecodePublicKey;
                                    SecretKey secretKeyDeriveSharedSecret = ((MiIdentityManager) handshakeSession.keyHelper).deriveSharedSecret(publicKeyDecodePublicKey);
                                    if (secretKeyDeriveSharedSecret == null) {
                                        Logger2.error("HandShakeSession", "onClientHello exit, shared key generated failed");
                                    } else {
                                        Logger2.sensitive("HandShakeSession", "createSharedKey");
                                        byte[] encoded = handshakeSession.params.localPublicKey.getEncoded();
                                        PrivateKey localPrivateKey = handshakeSession.params.localPrivateKey;
                                        // Signed data is the local encoded public key followed by
                                        // the peer's raw key bytes, each turned into a String with
                                        // the default charset; its bytes become the session salt.
                                        String signedData = new String(encoded) + new String(remotePublicKeyBytes);
                                        byte[] signature = CryptoUtil.ecdsaSign(localPrivateKey, signedData);
                                        if (signature == null) {
                                            Logger2.error("HandShakeSession", "onClientHello exit, sign failed");
                                        } else {
                                            // On success, the shared key, salt and encrypted
                                            // signature are stored in the session params, and the
                                            // break skips the failure cleanup below.
                                            byte[] encryptedSignature = CryptoUtil.aesEncrypt(secretKeyDeriveSharedSecret, signature);
                                            if (encryptedSignature != null) {
                                                SessionKeys keys = handshakeSession.params;
                                                keys.sharedKey = secretKeyDeriveSharedSecret;
                                                keys.salt = signedData.getBytes();
                                                handshakeSession.params.nonce = encryptedSignature;
                                                Logger2.info("HandShakeSession", "onClientHello exit success");
                                                break;
                                            }
                                            Logger2.error("HandShakeSession", "onClientHello exit, encrypt failed");
                                        }
                                    }
                                }
                            }
                            // Reached by every key, signing or encryption failure above.
                            // authFailed together with no handshake session makes the next
                            // operation 1 read reply with ON_CLIENT_HELLO_ERROR and then reset the
                            // flag.
                            remoteAppClient.clearHandshakeSession();
                            remoteAppClient.authFailed = true;
                            Logger2.error("RemoteAppClient", "authClient fail");
                            break;
                        }
                        case Auth: {
                            // Auth first checks that the client certificate is signed by the
                            // certificate held in peerName. It then decrypts the peer's signature
                            // with the ClientHello shared key and verifies it with the client
                            // certificate's key. Finally, the certificate's UID must equal the
                            // session pin. Failures clear the session but leave authFailed false,
                            // so the next read falls back to the pairing response.
                            TraceManager.Holder.INSTANCE.recordState(remoteAppClient.traceSessionId, TraceStateEnum.TRACE_STATE_SERVER_ACCOUNT_CLIENT_AUTH);
                            HandShakeSession handshakeSession = remoteAppClient.getHandshakeSession();
                            if (handshakeSession == null) {
                                Logger2.error("RemoteAppClient", "Not in handshake session");
                                break;
                            }
                            Logger2.info("HandShakeSession", "authClient enter");
                            Logger2.sensitive("HandShakeSession", "authClient message %s", message.toString());
                            if (handshakeSession.isSessionValid()) {
                                X509Certificate x509CertificateParseCertificate = CryptoUtil.parseCertificate(message.getCert());
                                byte[] remotePublicKeyBytes = handshakeSession.params.remotePublicKey.getEncoded();
                                byte[] localPublicKeyBytes = handshakeSession.params.localPublicKey.getEncoded();
                                // Order is the peer's key first, then the local one, the mirror of
                                // what ClientHello signs; this byte form is used only when it
                                // equals the peer's hashData.
                                byte[] signedData = ByteArrays.concat(new byte[][]{remotePublicKeyBytes, localPublicKeyBytes});
                                // fall back to the plain concatenation of both keys
                                if (!Arrays.equals(signedData, message.getHashData().toByteArray())) {
                                    signedData = (new String(remotePublicKeyBytes) + new String(localPublicKeyBytes)).getBytes();
                                }
                                byte[] encryptedSign = message.getEncryptedSign().toByteArray();
                                // Both certificates must parse; if either one fails, publicKey
                                // stays null and the client certificate counts as unverified.
                                Certificate certificateParseCertificate = CryptoUtil.parseCertificate(handshakeSession.params.peerName);
                                PublicKey publicKey = certificateParseCertificate != null && x509CertificateParseCertificate != null
                                        ? certificateParseCertificate.getPublicKey() : null;
                                boolean verified = false;
                                if (publicKey != null) {
                                    try {
                                        // Any exception from verify, including a signature
                                        // mismatch, leaves verified false.
                                        x509CertificateParseCertificate.verify(publicKey);
                                        verified = true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!verified) {
                                    Logger2.error("HandShakeSession", "authClient exit, cannot verify cert");
                                } else {
                                    // The signature itself is checked with the key inside the
                                    // client certificate, not the key of the certificate it was
                                    // verified against.
                                    PublicKey clientCertKey = CryptoUtil.getPublicKey(x509CertificateParseCertificate);
                                    if (clientCertKey == null) {
                                        Logger2.error("HandShakeSession", "authClient exit, cannot parse pbS");
                                    } else {
                                        Logger2.sensitive("HandShakeSession", "auth client paS from client cert: " + PrivacyUtils2.bytesToHexString(clientCertKey.getEncoded()));
                                        String publicUid = CryptoUtil.getPublicUid(x509CertificateParseCertificate);
                                        if (publicUid == null) {
                                            Logger2.error("HandShakeSession", "authClient exit,  Received UID NULL");
                                        } else {
                                            // The signature arrives encrypted under the shared key
                                            // from ClientHello. It is decrypted first, then
                                            // verified against signedData.
                                            byte[] signature = CryptoUtil.aesDecrypt(handshakeSession.params.sharedKey, encryptedSign);
                                            if (signature == null) {
                                                Logger2.error("HandShakeSession", "authClient exit, Signature info is empty");
                                            } else if (!CryptoUtil.ecdsaVerify(clientCertKey, signedData, signature)) {
                                                Logger2.error("HandShakeSession", "authClient exit, ecdsaVerify failed");
                                            } else {
                                                String pin = handshakeSession.params.pin;
                                                // A null pin fails this check as well, because
                                                // equals returns false for null.
                                                if (!publicUid.equals(pin)) {
                                                    Logger2.sensitive("HandShakeSession", "authClient exit, CertUID %s, current UID %s", publicUid, pin);
                                                    Logger2.error("HandShakeSession", "authClient exit, CertUID does not match current UID");
                                                } else {
                                                    Logger2.info("HandShakeSession", "authClient exit success");
                                                    Key sharedKey = handshakeSession.params.sharedKey;
                                                    byte[] sharedKeyBytes;
                                                    // A null shared key gives refreshLtk an empty array
                                                    // and, below, a null session token.
                                                    if (sharedKey == null) {
                                                        Logger2.error("HandShakeSession", "Verify end, shared key is null");
                                                        sharedKeyBytes = new byte[0];
                                                    } else {
                                                        sharedKeyBytes = sharedKey.getEncoded();
                                                    }
                                                    // Without an elected endpoint this exits early: it
                                                    // leaves the session in place, endPointInfo
                                                    // unchanged and encryption off.
                                                    if (remoteAppClient.electOptimalEndPoint() == null) {
                                                        Logger2.error("RemoteAppClient", "Internal endpoint is null");
                                                        break;
                                                    }
                                                    // The verify type chosen at ClientHello becomes the
                                                    // security type stored with the device info.
                                                    int securityType = MiIdentityEnum.VerifyType.transToSecurityType(handshakeSession.verifyType);
                                                    SessionKeys keys = handshakeSession.params;
                                                    String sessionToken;
                                                    if (keys.sharedKey == null) {
                                                        Logger2.error("HandShakeSession", "sharedKey is null");
                                                        sessionToken = null;
                                                    } else {
                                                        sessionToken = keys.sessionToken;
                                                    }
                                                    RemoteAppClient.DeviceInfo2 deviceInfo = remoteAppClient.endPointInfo;
                                                    // Existing device info is replaced by a copy that
                                                    // keeps client id, name, idHash, pairing flag and
                                                    // device type. The copy takes the refreshLtk result,
                                                    // the session token and the security type; with no
                                                    // prior info, a placeholder with client id -1 and an
                                                    // empty name is built.
                                                    if (deviceInfo != null) {
                                                        remoteAppClient.endPointInfo = new RemoteAppClient.DeviceInfo2(deviceInfo.clientId, deviceInfo.name, remoteAppClient.refreshLtk(sharedKeyBytes), sessionToken, deviceInfo.idHash, deviceInfo.isPaired, securityType, deviceInfo.deviceType);
                                                    } else {
                                                        remoteAppClient.endPointInfo = new RemoteAppClient.DeviceInfo2(-1, "", remoteAppClient.refreshLtk(sharedKeyBytes), sessionToken, null, false, securityType, 0);
                                                    }
                                                    remoteAppClient.tracked = true;
                                                    remoteAppClient.encryptEnabled = true;
                                                    MiIdentityManager identityManager = ((MiConnectService) remoteAppClient.connService).identityManager;
                                                    // Verify status is updated only when device info
                                                    // existed before this step, since its idHash is the
                                                    // key.
                                                    if (identityManager != null && deviceInfo != null) {
                                                        identityManager.updateVerifyStatus(deviceInfo.idHash, MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED);
                                                    }
                                                    // Success also clears the session, and the break
                                                    // skips the failure cleanup below.
                                                    remoteAppClient.clearHandshakeSession();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            remoteAppClient.clearHandshakeSession();
                            Logger2.error("RemoteAppClient", "authClient fail");
                            break;
                        }
                        case Alert:
                            // Alert drops the session and reports SA_ERROR_CONNECTION_FAILED for
                            // the elected endpoint. electOptimalEndPoint is called again for both
                            // the id and the endpoint info.
                            remoteAppClient.clearHandshakeSession();
                            if (remoteAppClient.electOptimalEndPoint() != null) {
                                int endPointId = remoteAppClient.electOptimalEndPoint().id;
                                String strGenerateEndPointInfo = remoteAppClient.generateEndPointInfo(remoteAppClient.electOptimalEndPoint());
                                remoteAppClient.notifyConnectionResult(endPointId, ResultCode.SA_ERROR_CONNECTION_FAILED.getCode(), strGenerateEndPointInfo);
                                break;
                            }
                            Logger2.error("RemoteAppClient", "get endpoint is null , can't callback");
                            break;
                        default:
                            Logger2.error("RemoteAppClient", "UNRECOGNIZED type %s", message.getType().name());
                            break;
                    }
                }
            }
        } else if (operation == 1) {
            // Operation 1 always ends in writeValue with a non-null array; every failure, and a
            // destroyed client, yields an empty one.
            ConnectionInfo2 connection = this.connection;
            RemoteAppClient remoteAppClient = this.appClient;
            AppClientStatusEnum clientStatus = remoteAppClient.clientStatus;
            AppClientStatusEnum appClientStatusEnum = AppClientStatusEnum.DESTROYED;
            byte[] appPair;
            if (clientStatus == appClientStatusEnum) {
                Logger2.warn("RemoteAppClient", "onPairMsgRead fail > i am destroyed");
                appPair = new byte[0];
            } else {
                HandShakeSession handshakeSession = remoteAppClient.getHandshakeSession();
                AbstractMessageLite message;
                // Reply selection has three outcomes. A ClientHello failure with no session yields
                // ON_CLIENT_HELLO_ERROR once, because authFailed is reset here. A live session
                // yields its auth message, or ON_AUTH_ERROR if it cannot build one. No session
                // yields null, which selects the pairing response.
                if (remoteAppClient.authFailed && handshakeSession == null) {
                    Logger2.info("RemoteAppClient", "auth client already failed at onClientHello stage");
                    remoteAppClient.authFailed = false;
                    message = HandShakeProto.HandShakeMessage.newBuilder().setAuthStatus(MiIdentityEnum.HandShakeAuthStatus.ON_CLIENT_HELLO_ERROR.getCode()).build();
                } else if (handshakeSession == null) {
                    Logger2.error("RemoteAppClient", "Not in handshake session");
                    message = null;
                } else {
                    message = handshakeSession.buildAuthMessage();
                    if (message == null) {
                        remoteAppClient.clearHandshakeSession();
                        Logger2.error("RemoteAppClient", "onAuth fail, but in handshake session");
                        message = HandShakeProto.HandShakeMessage.newBuilder().setAuthStatus(MiIdentityEnum.HandShakeAuthStatus.ON_AUTH_ERROR.getCode()).build();
                    }
                }
                if (message == null) {
                    Logger2.debug("RemoteAppClient", "Not handshake session, do normal operation");
                    TraceManager.Holder.INSTANCE.recordState(remoteAppClient.traceSessionId, TraceStateEnum.TRACE_STATE_SERVER_PAIR_READ);
                    Logger2.debug("RemoteAppClient", "onPairMsgRead:");
                    // The pairing response needs both Pa and Na from an earlier pairing write;
                    // without them the reply is empty.
                    if (remoteAppClient.pa != null && remoteAppClient.na != null) {
                        byte[] publicKeyBytes = ((MiConnectService) remoteAppClient.connService).getPublicKeyBytes();
                        if (publicKeyBytes == null) {
                            Logger2.error("RemoteAppClient", "buildAppPairRead pubKey is null!");
                            appPair = null;
                        } else {
                            try {
                                // Pb is the local public key, Nb the local session's random token,
                                // and Cb a verify hash over token, Pa and Pb without Na. All three
                                // are Base64 with flag 0, which equals DEFAULT, so they include
                                // line breaks every 76 characters and a trailing newline.
                                String pb = Base64.encodeToString(publicKeyBytes, Base64.DEFAULT);
                                String nb = Base64.encodeToString(remoteAppClient.localSession.getRandomToken(), Base64.DEFAULT);
                                String cb = Base64.encodeToString(((MiConnectService) remoteAppClient.connService).identityManager
                                        .buildVerifyHash(false, null, remoteAppClient.localSession.getRandomToken(), remoteAppClient.pa, publicKeyBytes), 0);
                                Logger2.sensitive("RemoteAppClient", "Pb : " + PrivacyUtils2.hexDump(publicKeyBytes.length, publicKeyBytes));
                                // The version switch matches the write path: endpoints past
                                // version 13 get a protobuf AppPairRead with ver 0, others get
                                // JSON with keys Pb, Nb and Cb.
                                if (EndPointVersionUtils.isVersionAfter13(remoteAppClient.electOptimalEndPoint())) {
                                    appPair = ConnectionProto.AppPairRead.newBuilder().setVer(0).setPb(pb).setNb(nb).setCb(cb)
                                            .build().toByteArray();
                                } else {
                                    JSONObject jSONObject = new JSONObject();
                                    jSONObject.put("Pb", pb);
                                    jSONObject.put("Nb", nb);
                                    jSONObject.put("Cb", cb);
                                    appPair = jSONObject.toString().getBytes();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                appPair = null;
                            }
                        }
                        if (appPair == null) {
                            Logger2.error("RemoteAppClient", "buildAppPairRead: error!");
                            appPair = new byte[0];
                        } else {
                            // The public key is fetched again after the reply is built; a null now
                            // empties the reply even though building succeeded.
                            byte[] refetchedPublicKeyBytes = ((MiConnectService) remoteAppClient.connService).getPublicKeyBytes();
                            if (refetchedPublicKeyBytes == null) {
                                Logger2.error("RemoteAppClient", "onPairMsgRead pubKey is null!");
                                appPair = new byte[0];
                            } else {
                                // idHashPrefix and the account MAC include na, unlike the
                                // Cb sent to the peer.
                                remoteAppClient.idHashPrefix = ((MiConnectService) remoteAppClient.connService).identityManager.buildVerifyHash(false, remoteAppClient.na, remoteAppClient.localSession.getRandomToken(), remoteAppClient.pa, refetchedPublicKeyBytes);
                                // The account MAC over the same inputs, now including Na, goes
                                // through refreshLtk and the result is stored in endPointInfo.
                                byte[] bArrBuildAccountMac = ((MiConnectService) remoteAppClient.connService).identityManager.buildAccountMac(false, remoteAppClient.na, remoteAppClient.localSession.getRandomToken(), remoteAppClient.pa, refetchedPublicKeyBytes);
                                if (bArrBuildAccountMac == null) {
                                    Logger2.error("RemoteAppClient", "ltk is null!");
                                    appPair = new byte[0];
                                } else {
                                    RemoteAppClient.DeviceInfo2 deviceInfo = remoteAppClient.endPointInfo;
                                    if (deviceInfo != null) {
                                        // Unlike the Auth path, the rebuilt device info carries no
                                        // session token and security type 0.
                                        remoteAppClient.endPointInfo = new RemoteAppClient.DeviceInfo2(deviceInfo.clientId, deviceInfo.name, remoteAppClient.refreshLtk(bArrBuildAccountMac), null, deviceInfo.idHash, deviceInfo.isPaired, 0, deviceInfo.deviceType);
                                    } else {
                                        remoteAppClient.endPointInfo = new RemoteAppClient.DeviceInfo2(-1, "", remoteAppClient.refreshLtk(bArrBuildAccountMac), null, null, false, 0, 0);
                                    }
                                    remoteAppClient.tracked = true;
                                    // A client destroyed while this ran gets an empty reply,
                                    // although endPointInfo and tracked have already been updated.
                                    if (remoteAppClient.clientStatus == AppClientStatusEnum.DESTROYED) {
                                        Logger2.warn("RemoteAppClient", "onPairMsgRead fail > i am destroyed");
                                        appPair = new byte[0];
                                    }
                                }
                            }
                        }
                    } else {
                        Logger2.error("RemoteAppClient", "onPairMsgRead: error!");
                        appPair = new byte[0];
                    }
                } else {
                    // Handshake replies go out as raw protobuf bytes, whether the built auth
                    // message or an error status, unless the client has been destroyed.
                    TraceManager.Holder.INSTANCE.recordState(remoteAppClient.traceSessionId, TraceStateEnum.TRACE_STATE_SERVER_ACCOUNT_ON_AUTH);
                    if (remoteAppClient.clientStatus == appClientStatusEnum) {
                        Logger2.warn("RemoteAppClient", "");
                        appPair = new byte[0];
                    } else {
                        appPair = message.toByteArray();
                    }
                }
            }
            writeValue(connection, appPair);
        } else {
            Logger2.error("AttributeProcessor", "%s : operation not supported", "APP_PAIR");
        }
    }
}
