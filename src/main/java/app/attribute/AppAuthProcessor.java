/*
 * Runs the two-step auth handshake on one attribute of a remote app client. A write (operation 2)
 * unframes and decrypts the peer's auth data and extracts a token, as protobuf on newer endpoints
 * and JSON on older ones. It checks the id hash and account security, then decrypts the token with
 * the endpoint's LTK into a 15-byte random kept on the client. A later read (operation 1) proves
 * knowledge of that random by incrementing its first byte, encrypting it and sending it back.
 * Write must come before read, because read only succeeds with the random that write stored; each
 * step reports its outcome by dispatching a StateInfo (1 for write, 2 for read) carrying a boolean
 * "ret".
 */
package app.attribute;

import android.text.TextUtils;
import android.util.Base64;

import app.callback3.StateInfo;
import cipher.EmptyDecryptor;
import com.xiaomi.mi_connect_service.AppClientStatusEnum;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.McVersion;
import com.xiaomi.mi_connect_service.constant.PriorityTableInit;
import app.crypto2.AesEncryptor;
import decrypt.Decryptor;
import decrypt.LtkDecryptor;
import app.remote.RemoteAppClient;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;

import org.json.JSONObject;

public final class AppAuthProcessor extends AttributeProcessor {
    public int attributeType;
    public RemoteAppClient client;
    public ConnectionInfo2 connection;
    public boolean encrypted;
    public int operation;

    @Override
    public final void process() {
        String bizToken;
        byte[] ret;
        // The version is read once and used twice: to pick the decryptor on write, and to pick the
        // payload encryptor on read.
        McVersion mcv = this.client.getMcVersion();
        byte[] ret2;
        if (this.operation == 2) {
            Logger2.i("server_trans", "auth write version:" + mcv);
            RemoteAppClient remoteAppClient = this.client;
            // Returns null if the payload is shorter than 2 bytes or its length header overstates
            // the data; the decryptor is applied only if attributeType is one of the encrypted
            // types.
            byte[] authData = AttributeProcessor.readDecryptedValue(this.connection, this.attributeType, remoteAppClient.createDecryptor(mcv.major, mcv.minor));
            RemoteAppClient authClient = this.client;
            // A destroyed client gets only a warning: nothing is dispatched and its random is left
            // untouched.
            if (authClient.clientStatus != AppClientStatusEnum.DESTROYED) {
                StateInfo stateInfo;
                // Cleared first, so every failure before a successful decrypt leaves random null
                // and a later read fails with "random is null".
                authClient.random = null;
                if (authData == null) {
                    Logger2.e("RemoteAppClient", "auth w failed 001");
                    stateInfo = StateInfo.create(1);
                    Object obj = Boolean.FALSE;
                    stateInfo.putExtra(obj, "ret");
                    authClient.dispatchToBypassWorkflow(stateInfo);
                } else {
                    int securityType;
                    bizToken = null;
                    try {
                        // Newer endpoints send a protobuf AppAuthWrite; older ones send JSON whose
                        // "data" field holds the token.
                        if (EndPointVersionUtils.isVersionAfter13(authClient.electOptimalEndPoint())) {
                            // Empty auth data leaves bizToken null, which falls through to failure
                            // 002.
                            if (authData.length > 0) {
                                com.xiaomi.mi_connect_service.proto.ConnectionProto.AppAuthWrite appAuthWrite = com.xiaomi.mi_connect_service.proto.ConnectionProto.AppAuthWrite.parseFrom(authData);
                                ret = appAuthWrite.getIdHash().toByteArray();
                                // An absent or empty id hash skips the check; otherwise its prefix
                                // must match this device's own identity id hash.
                                if (ret == null || ret.length == 0 || RemoteAppClient.sameIdHashPrefix(ret, ((MiConnectService) authClient.connService).identityManager.getIdHash())) {
                                    int accountType = appAuthWrite.getAccountType();
                                    boolean securityOk = false;
                                    // Account type 0 passes with no check. Types 1, 2 and 3 map to
                                    // security types 0, 1 and 2, and any other type maps to -1;
                                    // the result must be allowed by the endpoint's flags in the
                                    // priority table. For example, account type 2 checks security
                                    // type 1.
                                    if (accountType == 0) {
                                        securityOk = true;
                                    } else {
                                        // Map the account type to the security type checked against the endpoint flags.
                                        if (accountType != 1) {
                                            if (accountType != 2) {
                                                if (accountType != 3) {
                                                    securityType = -1;
                                                }
                                                else securityType = 2;
                                            }
                                            else securityType = 1;
                                        }
                                        else securityType = 0;
                                        securityOk = PriorityTableInit.PRIORITY_TABLE.isPriorityAtLeast(authClient.endPointInfo.flags, securityType);
                                    }
                                    if (securityOk) {
                                        // The account type is recorded on the client only when the
                                        // security check passes.
                                        authClient.accountType = accountType;
                                        bizToken = appAuthWrite.getData();
                                    } else {
                                        Logger2.e("RemoteAppClient", "securityType of ltk can not support this connection");
                                    }
                                } else {
                                    Logger2.e("RemoteAppClient", "auth failed, idHash not equal");
                                }
                            }
                        } else {
                            bizToken = new JSONObject(new String(authData)).optString("data");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(bizToken)) {
                        Logger2.e("RemoteAppClient", "auth w failed 002");
                        stateInfo = StateInfo.create(1);
                        stateInfo.putExtra(Boolean.FALSE, "ret");
                        authClient.dispatchToBypassWorkflow(stateInfo);
                    } else {
                        Logger2.e("RemoteAppClient", "data" + bizToken);
                        try {
                            // The token is the base64 text of the encrypted random; text that is
                            // not valid base64 fails the write at once.
                            ret = Base64.decode(bizToken, Base64.DEFAULT);
                        } catch (IllegalArgumentException e) {
                            Logger2.e("RemoteAppClient", "auth w failed : data is not valid base64");
                            stateInfo = StateInfo.create(1);
                            stateInfo.putExtra(Boolean.FALSE, "ret");
                            authClient.dispatchToBypassWorkflow(stateInfo);
                            return;
                        }
                        Decryptor decryptor;
                        RemoteAppClient.DeviceInfo2 info = authClient.endPointInfo;
                        // With an LTK known for the endpoint, a clone of it is used for
                        // decryption; without one, an EmptyDecryptor is used instead.
                        if (info != null && info.ltk != null) {
                            decryptor = new LtkDecryptor(info.ltk.clone());
                        } else {
                            decryptor = new EmptyDecryptor();
                        }
                        // The decrypted value is stored on the client even when it fails the
                        // length check below. The read step then rejects it again because of its
                        // length.
                        authClient.random = decryptor.decrypt(ret);
                        if (authClient.random == null) {
                            stateInfo = StateInfo.create(1);
                            stateInfo.putExtra(Boolean.FALSE, "ret");
                            authClient.dispatchToBypassWorkflow(stateInfo);
                            Logger2.e("RemoteAppClient", "auth w failed : random is null");
                        } else if (authClient.random.length != 15) {
                            stateInfo = StateInfo.create(1);
                            stateInfo.putExtra(Boolean.FALSE, "ret");
                            authClient.dispatchToBypassWorkflow(stateInfo);
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("auth w failed :random length is:").append(authClient.random.length);
                            stringBuilder.append(",excepted length is 15");
                            Logger2.e("RemoteAppClient", stringBuilder.toString());
                        } else {
                            RemoteAppClient currentClient = this.client;
                            // Status is checked again before success is reported. If the client is
                            // destroyed, only a warning is logged and the stored random remains.
                            if (currentClient.clientStatus == AppClientStatusEnum.DESTROYED) {
                                Logger2.w("RemoteAppClient", "auth w failed > i am destryoed");
                            } else {
                                StateInfo successInfo = StateInfo.create(1);
                                Object retExtra = Boolean.TRUE;
                                successInfo.putExtra(retExtra, "ret");
                                currentClient.dispatchToBypassWorkflow(successInfo);
                                Logger2.i("RemoteAppClient", "auth w success");
                            }
                        }
                    }

                }
            } else {
                Logger2.w("RemoteAppClient", "auth w failed > i am destryoed");
            }
        } else if (operation == 1) {
            Logger2.i("server_trans", "auth read version:" + mcv);
            RemoteAppClient authClient = this.client;
            int i = mcv.major;
            // A null random means no write has succeeded, or the last one failed before
            // decryption; the read fails and an empty response is framed below.
            if (authClient.random == null) {
                Logger2.e("RemoteAppClient", "auth r failed ,random is null");
                StateInfo stateInfo = StateInfo.create(2);
                Object retExtra = Boolean.FALSE;
                stateInfo.putExtra(retExtra, "ret");
                authClient.dispatchToBypassWorkflow(stateInfo);
                ret = null;
            } else if (authClient.random.length != 15) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("auth r failed ,random length is ").append(authClient.random.length);
                errorMessage.append(",expected is 15");
                Logger2.e("RemoteAppClient", errorMessage.toString());
                StateInfo stateInfo = StateInfo.create(2);
                stateInfo.putExtra(Boolean.FALSE, "ret");
                authClient.dispatchToBypassWorkflow(stateInfo);
                ret = null;
            } else {
                // Working on a copy keeps the stored random unchanged. Only byte 0 is incremented,
                // wrapping modulo 256: for example 0x41 becomes 0x42 and 0xFF becomes 0x00.
                byte[] random = new byte[authClient.random.length];
                System.arraycopy(authClient.random, 0, random, 0, random.length);
                random[0] = (byte) ((random[0] + 1) & 255);
                // The response encryptor follows the client's own stored version: a level-3 LTK
                // encryptor, or else the compat encryptor.
                McVersion clientMcv = authClient.mcVersion.get();
                Logger2.i("server_trans", "encryptBeforeEnabled with ltkEncryptor");
                if (EndPointVersionUtils.supportsLevel3(clientMcv)) {
                    ret2 = authClient.createLtkEncryptor().encrypt(random);
                } else {
                    Logger2.i("server_trans", "encryptBeforeEnabled with ltkEncryptorCompat");
                    ret2 = authClient.createCompatEncryptor().encrypt(random);
                }
                // A null encryption result fails the read with code 002 and sends an empty
                // response.
                if (ret2 == null) {
                    Logger2.e("RemoteAppClient", "auth r failed 002");
                    StateInfo stateInfo = StateInfo.create(2);
                    stateInfo.putExtra(Boolean.FALSE, "ret");
                    authClient.dispatchToBypassWorkflow(stateInfo);
                    ret = null;
                } else {
                    String res = null;
                    try {
                        res = Base64.encodeToString(ret2, Base64.DEFAULT);
                        // The envelope matches the write format: a protobuf AppAuthRead carrying
                        // the response on newer endpoints, or else JSON {"res": base64} as bytes.
                        if (EndPointVersionUtils.isVersionAfter13(authClient.electOptimalEndPoint())) {
                            ret = com.xiaomi.mi_connect_service.proto.ConnectionProto.AppAuthRead.newBuilder().setResponse(res).build().toByteArray();
                        } else {
                            JSONObject json = new JSONObject();
                            json.put("res", res);
                            ret2 = json.toString().getBytes();
                            ret = ret2;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = null;
                    }
                    if (ret == null) {
                        Logger2.e("RemoteAppClient", "auth r failed 003");
                        StateInfo failureInfo = StateInfo.create(2);
                        failureInfo.putExtra(Boolean.FALSE, "ret");
                        authClient.dispatchToBypassWorkflow(failureInfo);
                    } else {
                        // Encryption is switched on for the client only after a complete response
                        // exists, so a failed read leaves it unchanged.
                        authClient.encryptEnabled = true;
                        Logger2.i("RemoteAppClient", "auth r success");
                        StateInfo successInfo = StateInfo.create(2);
                        successInfo.putExtra(Boolean.TRUE, "ret");
                        authClient.dispatchToBypassWorkflow(successInfo);
                    }
                }
            }
            // Every failure path still writes a payload: a null result becomes an empty array, so
            // the peer always receives a framed reply.
            ret2 = ret;
            if (ret2 == null) {
                ret2 = new byte[0];
            }
            // When encrypted, the reply goes through writeEncryptedValue, which encrypts only if
            // attributeType is an encrypted type. The level-3 check on the earlier-read version
            // picks between a UwbBleAdvHelper and an AesEncryptor, each built from a copy of the
            // LTK.
            if (this.encrypted) {
                if (EndPointVersionUtils.supportsLevel3(mcv)) {
                    Logger2.i("server_trans", "read auth with LtkEncryptor");
                    AttributeProcessor.writeEncryptedValue(this.connection, this.attributeType, ret2, new com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvHelper(this.client.copyLtk()));
                } else {
                    Logger2.i("server_trans", "read auth with LtkEncryptorCompat");
                    AttributeProcessor.writeEncryptedValue(this.connection, this.attributeType, ret2, new AesEncryptor(this.client.copyLtk()));
                }
            } else {
                // Plain framing: a 2-byte little-endian length, then the data. For example, 20
                // bytes give the header 14 00, and an empty reply gives just 00 00.
                byte[] resp = new byte[(ret2.length + 2)];
                resp[0] = (byte) (ret2.length & 255);
                resp[1] = (byte) ((ret2.length >> 8) & 255);
                System.arraycopy(ret2, 0, resp, 2, ret2.length);
                this.connection.setPayload(resp);
            }
        } else {
            // Operations other than 1 and 2 are only logged; the payload and client state are left
            // unchanged.
            Logger2.e("AttributeProcessor", "%s : operation not supported : %d", "APP_AUTH", 13);
        }
    }
}
