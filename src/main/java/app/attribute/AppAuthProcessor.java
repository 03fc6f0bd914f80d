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
        McVersion mcv = this.client.getMcVersion();
        byte[] ret2;
        if (this.operation == 2) {
            Logger2.i("server_trans", "auth write version:" + mcv);
            RemoteAppClient remoteAppClient = this.client;
            byte[] authData = AttributeProcessor.readDecryptedValue(this.connection, this.attributeType, remoteAppClient.createDecryptor(mcv.major, mcv.minor));
            RemoteAppClient remoteAppClient2 = this.client;
            if (remoteAppClient2.clientStatus != AppClientStatusEnum.DESTROYED) {
                StateInfo stateInfo;
                remoteAppClient2.random = null;
                if (authData == null) {
                    Logger2.e("RemoteAppClient", "auth w failed 001");
                    stateInfo = StateInfo.create(1);
                    Object obj = Boolean.FALSE;
                    stateInfo.putExtra(obj, "ret");
                    remoteAppClient2.dispatchToBypassWorkflow(stateInfo);
                } else {
                    int securityType;
                    bizToken = null;
                    try {
                        if (EndPointVersionUtils.isVersionAfter13(remoteAppClient2.electOptimalEndPoint())) {
                            if (authData.length > 0) {
                                com.xiaomi.mi_connect_service.proto.ConnectionProto.AppAuthWrite appAuthWrite = com.xiaomi.mi_connect_service.proto.ConnectionProto.AppAuthWrite.parseFrom(authData);
                                ret = appAuthWrite.getIdHash().toByteArray();
                                if (ret == null || ret.length == 0 || RemoteAppClient.sameIdHashPrefix(ret, ((MiConnectService) remoteAppClient2.connService).identityManager.getIdHash())) {
                                    int securityType2 = appAuthWrite.getAccountType();
                                    boolean securityOk = false;
                                    if (securityType2 == 0) {
                                        securityOk = true;
                                    } else {
                                        // Map the account type to the security type checked against the endpoint flags.
                                        if (securityType2 != 1) {
                                            if (securityType2 != 2) {
                                                if (securityType2 != 3) {
                                                    securityType = -1;
                                                }
                                                else securityType = 2;
                                            }
                                            else securityType = 1;
                                        }
                                        else securityType = 0;
                                        securityOk = PriorityTableInit.PRIORITY_TABLE.isPriorityAtLeast(remoteAppClient2.endPointInfo.flags, securityType);
                                    }
                                    if (securityOk) {
                                        remoteAppClient2.accountType = securityType2;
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
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    if (TextUtils.isEmpty(bizToken)) {
                        Logger2.e("RemoteAppClient", "auth w failed 002");
                        stateInfo = StateInfo.create(1);
                        stateInfo.putExtra(Boolean.FALSE, "ret");
                        remoteAppClient2.dispatchToBypassWorkflow(stateInfo);
                    } else {
                        Logger2.e("RemoteAppClient", "data" + bizToken);
                        try {
                            ret = Base64.decode(bizToken, Base64.DEFAULT);
                        } catch (IllegalArgumentException e) {
                            Logger2.e("RemoteAppClient", "auth w failed : data is not valid base64");
                            stateInfo = StateInfo.create(1);
                            stateInfo.putExtra(Boolean.FALSE, "ret");
                            remoteAppClient2.dispatchToBypassWorkflow(stateInfo);
                            return;
                        }
                        Decryptor decryptor;
                        RemoteAppClient.DeviceInfo2 info = remoteAppClient2.endPointInfo;
                        if (info != null && info.ltk != null) {
                            decryptor = new LtkDecryptor(info.ltk.clone());
                        } else {
                            decryptor = new EmptyDecryptor();
                        }
                        remoteAppClient2.random = decryptor.decrypt(ret);
                        if (remoteAppClient2.random == null) {
                            stateInfo = StateInfo.create(1);
                            stateInfo.putExtra(Boolean.FALSE, "ret");
                            remoteAppClient2.dispatchToBypassWorkflow(stateInfo);
                            Logger2.e("RemoteAppClient", "auth w failed : random is null");
                        } else if (remoteAppClient2.random.length != 15) {
                            stateInfo = StateInfo.create(1);
                            stateInfo.putExtra(Boolean.FALSE, "ret");
                            remoteAppClient2.dispatchToBypassWorkflow(stateInfo);
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("auth w failed :random length is:").append(remoteAppClient2.random.length);
                            stringBuilder.append(",excepted length is 15");
                            Logger2.e("RemoteAppClient", stringBuilder.toString());
                        } else {
                            RemoteAppClient remoteAppClient3 = this.client;
                            if (remoteAppClient3.clientStatus == AppClientStatusEnum.DESTROYED) {
                                Logger2.w("RemoteAppClient", "auth w failed > i am destryoed");
                            } else {
                                StateInfo stateInfo2 = StateInfo.create(1);
                                Object obj2 = Boolean.TRUE;
                                stateInfo2.putExtra(obj2, "ret");
                                remoteAppClient3.dispatchToBypassWorkflow(stateInfo2);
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
            RemoteAppClient remoteAppClient4 = this.client;
            int i = mcv.major;
            if (remoteAppClient4.random == null) {
                Logger2.e("RemoteAppClient", "auth r failed ,random is null");
                StateInfo stateInfo = StateInfo.create(2);
                Object obj3 = Boolean.FALSE;
                stateInfo.putExtra(obj3, "ret");
                remoteAppClient4.dispatchToBypassWorkflow(stateInfo);
                ret = null;
            } else if (remoteAppClient4.random.length != 15) {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("auth r failed ,random length is ").append(remoteAppClient4.random.length);
                stringBuilder2.append(",expected is 15");
                Logger2.e("RemoteAppClient", stringBuilder2.toString());
                StateInfo stateInfo = StateInfo.create(2);
                stateInfo.putExtra(Boolean.FALSE, "ret");
                remoteAppClient4.dispatchToBypassWorkflow(stateInfo);
                ret = null;
            } else {
                byte[] random = new byte[remoteAppClient4.random.length];
                System.arraycopy(remoteAppClient4.random, 0, random, 0, random.length);
                random[0] = (byte) ((random[0] + 1) & 255);
                McVersion mcv2 = remoteAppClient4.mcVersion.get();
                Logger2.i("server_trans", "encryptBeforeEnabled with ltkEncryptor");
                if (EndPointVersionUtils.supportsLevel3(mcv2)) {
                    ret2 = remoteAppClient4.createLtkEncryptor().encrypt(random);
                } else {
                    Logger2.i("server_trans", "encryptBeforeEnabled with ltkEncryptorCompat");
                    ret2 = remoteAppClient4.createCompatEncryptor().encrypt(random);
                }
                if (ret2 == null) {
                    Logger2.e("RemoteAppClient", "auth r failed 002");
                    StateInfo stateInfo = StateInfo.create(2);
                    stateInfo.putExtra(Boolean.FALSE, "ret");
                    remoteAppClient4.dispatchToBypassWorkflow(stateInfo);
                    ret = null;
                } else {
                    String res = null;
                    try {
                        res = Base64.encodeToString(ret2, Base64.DEFAULT);
                        if (EndPointVersionUtils.isVersionAfter13(remoteAppClient4.electOptimalEndPoint())) {
                            ret = com.xiaomi.mi_connect_service.proto.ConnectionProto.AppAuthRead.newBuilder().setResponse(res).build().toByteArray();
                        } else {
                            JSONObject json = new JSONObject();
                            json.put("res", res);
                            ret2 = json.toString().getBytes();
                            ret = ret2;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        ret = null;
                    }
                    if (ret == null) {
                        Logger2.e("RemoteAppClient", "auth r failed 003");
                        StateInfo stateInfo3 = StateInfo.create(2);
                        stateInfo3.putExtra(Boolean.FALSE, "ret");
                        remoteAppClient4.dispatchToBypassWorkflow(stateInfo3);
                    } else {
                        remoteAppClient4.encryptEnabled = true;
                        Logger2.i("RemoteAppClient", "auth r success");
                        StateInfo stateInfo4 = StateInfo.create(2);
                        stateInfo4.putExtra(Boolean.TRUE, "ret");
                        remoteAppClient4.dispatchToBypassWorkflow(stateInfo4);
                    }
                }
            }
            ret2 = ret;
            if (ret2 == null) {
                ret2 = new byte[0];
            }
            if (this.encrypted) {
                if (EndPointVersionUtils.supportsLevel3(mcv)) {
                    Logger2.i("server_trans", "read auth with LtkEncryptor");
                    AttributeProcessor.writeEncryptedValue(this.connection, this.attributeType, ret2, new com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvHelper(this.client.copyLtk()));
                } else {
                    Logger2.i("server_trans", "read auth with LtkEncryptorCompat");
                    AttributeProcessor.writeEncryptedValue(this.connection, this.attributeType, ret2, new AesEncryptor(this.client.copyLtk()));
                }
            } else {
                byte[] resp = new byte[(ret2.length + 2)];
                resp[0] = (byte) (ret2.length & 255);
                resp[1] = (byte) ((ret2.length >> 8) & 255);
                System.arraycopy(ret2, 0, resp, 2, ret2.length);
                this.connection.setPayload(resp);
            }
        } else {
            Logger2.e("AttributeProcessor", "%s : operation not supported : %d", "APP_AUTH", 13);
        }
    }
}
