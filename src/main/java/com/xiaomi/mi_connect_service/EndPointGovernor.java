/*
 * Routes attribute traffic between the transport governors (BLE, classic BT, BT, Bonjour, Wi-Fi,
 * NFC) and the local app servers and clients. Each attribute is addressed by a UUID whose first
 * short is an app id and whose second short is an attribute id. Payloads are framed as a 2-byte
 * little-endian length followed by the value, and a fixed set of attribute ids is encrypted inside
 * that frame. Incoming reads and requests go through AttributeListener to handleOperation or
 * handleOperationResult: app id 0 serves host-level attributes, and any other app id reaches a
 * per-attribute processor in dispatchMessage. Outgoing helpers frame values and hand them to the
 * endpoint's governor, and updateGovernors feeds cached per-app attribute tables to the active
 * governors. connectService must be set and initGovernors called before updateGovernors can reach
 * any governor.
 */
package com.xiaomi.mi_connect_service;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.idm.IDMRMINative;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.bonjour.v3.BonjourGovernor;
import com.xiaomi.mi_connect_service.bt.BleGovernor;
import com.xiaomi.mi_connect_service.bt.BtClassicGovernor;
import com.xiaomi.mi_connect_service.bt.BtGovernor;
import com.xiaomi.mi_connect_service.constant.AppConnectTypeMap;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.ConnFlags;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.constant.RmiControllerType;
import com.xiaomi.mi_connect_service.constant.ServiceUuids;
import com.xiaomi.mi_connect_service.constant.ConnUuids;
import com.xiaomi.mi_connect_service.constant.SupportedAppIds;
import com.xiaomi.mi_connect_service.nfc.NfcGovernor;
import com.xiaomi.mi_connect_service.proto.ConnectionProto;
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto;
import com.xiaomi.mi_connect_service.util.IDMException;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import com.xiaomi.wearable.wear.api.DataParser;

import app.attribute.AppAdvDataProcessor;
import app.attribute.AppAuthProcessor;
import app.attribute.AppClientSettingProcessor;
import app.attribute.AppConnectOperation;
import app.attribute.AppCurrentSettingOperation;
import app.attribute.AppDataOperation;
import app.attribute.AppNameOperation;
import app.attribute.AppSuppSettingProcessor;
import app.attribute.AppUuidProcessor;
import app.attribute.AttributeProcessor;
import app.attribute.DeviceInfoProcessor;
import app.attribute.DeviceSettingProcessor;
import app.attribute.IllegalAttributeProcessor;
import app.attribute.PairAttributeProcessor;
import app.attribute.StatusAttributeProcessor;
import app.attribute.SupportCurrentSettingProcessor;
import app.attribute.SwitchBasicChannelProcessor;
import app.ble3.BleUuidUtils;
import app.ble3.BtAddressProvider;
import app.ble3.CryptoUtil2;
import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.MacAddressUtil;
import app.comm.CommPortHolder;
import app.config2.AppStaticConfig;
import app.config2.AppStaticConfigManager;
import app.config2.MiConnectNotifier;
import app.crypto2.Encryptor;
import decrypt.Decryptor;
import app.remote.LocalAppClient;
import app.remote.RemoteAppClient;
import app.remote2.LocalAppServer;
import app.remote2.RemoteAppServer;
import devicestore.InviteManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the mutable per-app attribute cache and the governor references. Most helpers
 * are static and take the instance as an explicit argument where they need its state or its lock.
 */
public final class EndPointGovernor {

    /**
     * Attribute handle counter shared by every instance. getAttributeList adds 16 each time it
     * builds a table for a new app id. It starts at Java's default of 0, so the first table gets
     * handles 0–15 and the second gets 16–31. Nothing in this class resets it.
     */
    public static int nextAttrId;

    /**
     * Cache of attribute tables keyed by app id. An entry is built once by getAttributeList and
     * the same list object is returned on every later call. Unsupported app ids are never stored.
     */
    public HashMap<Integer, List<ConnectionInfo2>> attributesByAppId = new HashMap<>();
    /**
     * Attributes that updateGovernors passes to every active governor's getScore before any
     * per-app table.
     */
    public ArrayList<ConnectionInfo2> notifyAttributes = new ArrayList<>();

    /**
     * Its serverListView is cast to List<LocalAppServer> and searched for serverId == appId by
     * handleOperation, handleOperationResult, buildDeviceInfo and updateGovernors.
     */
    public LocalAppServerHolder localAppServers;

    /**
     * Governor references are copied from MiConnectService in initGovernors and stay null until
     * then. updateGovernors checks each one for null before use.
     */
    public IGovernor bonjourGovernor;
    public IGovernor btGovernor;
    public IGovernor btClassicGovernor;
    public IGovernor bleGovernor;
    /**
     * Held as the concrete WifiGovernor type. updateGovernors only tests it for null and never
     * calls it.
     */
    public WifiGovernor wifiGovernor;
    public IGovernor nfcGovernor;

    /**
     * Created lazily by initGovernors. The same instance is registered with every governor, so all
     * transports share one callback path.
     */
    public AttributeListener attributeListener;

    /**
     * Must actually be a MiConnectService. It is cast to that type in initGovernors,
     * buildDeviceInfo, the host-level branches, the verifyStatus update and onNotification, and
     * any other type throws ClassCastException there.
     */
    public ScanResultListener connectService;

    /**
     * Only stores the server holder. connectService still has to be assigned and initGovernors
     * called before any attribute traffic arrives.
     */
    EndPointGovernor(LocalAppServerHolder appServerHolder) {
        localAppServers = appServerHolder;
    }

    /**
     * Single callback object shared by all governors. Attributes with the RMI attribute id go to
     * the native interceptor, notifications go to the matching local client, and reads and
     * requests go to handleAttributeRequest with operation 1 or 2.
     */
    public final class AttributeListener implements AttrListener {
        public final EndPointGovernor outer = EndPointGovernor.this;

        @Override
        public final void onNotification(ConnectionInfo2 attr, EndPoint endPoint) {
            EndPointGovernor owner = EndPointGovernor.this;
            // The RMI test runs first, so RMI messages never reach the length parsing or
            // decryption below.
            if (isRmiAttribute(owner, attr)) {
                handleRmiIntercept(owner, attr, endPoint);
                return;
            }
            Logger2.debug("AttributeManager", "handleAttributeNotification: ");

            if (attr != null) {
                // The notification is routed by the app id half; the attribute id half later
                // decides whether decryption is needed.
                int appId = BleUuidUtils.getFirstShort(attr.uuid);
                int attrId = BleUuidUtils.getSecondShort(attr.uuid);
                LocalAppClient localAppClient = null;
                // Linear search over the service's client apps; the first client whose appId
                // matches wins. If none matches, the notification is dropped without any log line.
                Iterator<LocalAppClient> iterator = ((MiConnectService) owner.connectService).clientApps.iterator();
                while (iterator.hasNext()) {
                    LocalAppClient tmp = iterator.next();
                    if (tmp.appId == appId) {
                        localAppClient = tmp;
                        break;
                    }
                }

                if (localAppClient != null) {
                    // The remote server is looked up per endpoint. A client may know several
                    // servers, and only the one tied to this endpoint owns the cipher state.
                    RemoteAppServer remoteAppServer = localAppClient.findRemoteAppServer(endPoint);
                    if (remoteAppServer == null) {
                        Logger2.error("AttributeManager", "handleAttributeRequest: server is null!!");
                        return;
                    }
                    // The decryptor is built from the major and minor version numbers held in the
                    // remote server's cipher holder, so both sides must agree on that version
                    // before encrypted notifications can be read.
                    McVersion cipher = remoteAppServer.cipherHolder.get();
                    Decryptor decryptor = remoteAppServer.createDecryptor(cipher.major, cipher.minor);
                    // Strips the 2-byte length prefix and decrypts only when
                    // needsEncryption(attrId) is true. Returns null if the frame is shorter than 2
                    // bytes or its length field exceeds the bytes present.
                    byte[] value = getDecryptedValue(attr, attrId, decryptor);
                    // The payload is overwritten with the plain value without its length prefix,
                    // so attrNotification receives raw bytes. When decoding failed, it receives
                    // null.
                    attr.setPayload(value);
                    Logger2.debug("LocalAppClient", "attrNotification: ");
                    // Looked up a second time; if the server has disappeared in the meantime,
                    // nothing is delivered.
                    RemoteAppServer server = localAppClient.findRemoteAppServer(endPoint);
                    if (server != null) {
                        server.attrNotification(attr);
                    }
                }
            } else {
                Logger2.error("AttributeManager", "handleAttributeRequest: attr is null!!");
            }
        }

        @Override
        public final void onRead(ConnectionInfo2 attr, EndPoint endPoint) {
            // Reads use operation 1, which is the branch that fills attr's payload for the peer.
            // No RMI check is made here, and the return code is discarded.
            handleAttributeRequest(EndPointGovernor.this, attr, 1, endPoint);
        }

        @Override
        public final int onRequest(ConnectionInfo2 attr, EndPoint endPoint) {
            EndPointGovernor owner = EndPointGovernor.this;
            // An RMI request returns 0 or -1 from the interceptor; any other request returns
            // handleOperation's result code.
            if (isRmiAttribute(owner, attr)) {
                return handleRmiIntercept(owner, attr, endPoint);
            }

            return handleAttributeRequest(owner, attr, 2, endPoint);
        }
    }

    /**
     * Holds the manager's monitor for the whole operation, including the processor run in
     * dispatchMessage, so only one attribute request per manager runs at a time. A null attr or
     * endpoint returns GENERAL_ERROR without taking any other step.
     */
    public static int handleAttributeRequest(EndPointGovernor attributeManager, ConnectionInfo2 attr, int operation,
                                             EndPoint endPoint) {
        int ret;
        synchronized (attributeManager) {
            if (attr != null && endPoint != null) {
                BonjourService service = endPoint.bonjourService;
                Logger2.sensitive("AttributeManager", "handleAttributeRequest: endpoint ip: "
                        + (service == null ? "" : service.ip) + ", idhash: "
                        + PrivacyUtils2.bytesToHexString(endPoint.getIdHash()));
                // For example, a UUID built by BleUuidUtils.buildUuid(0x0101, 12) splits back into
                // appId 0x0101 and attrId 12 here.
                int appId = BleUuidUtils.getFirstShort(attr.uuid);
                int attrId = BleUuidUtils.getSecondShort(attr.uuid);
                Logger2.debug("AttributeManager",
                        "handleAttributeRequest: uuid: " + attr.uuid.toString() + " operation: " + operation);
                ret = attributeManager.handleOperation(attr, operation, appId, attrId, endPoint);
            } else {
                Logger2.error("AttributeManager", "handleAttributeRequest: attr or endPoint is null!!");
                ret = ResultCode.GENERAL_ERROR.getCode();
            }
        }
        return ret;
    }

    /**
     * Same flow as handleAttributeRequest under the same lock, but it returns an AttrOutcome.
     * There is no null check, so a null attr or endPoint throws NullPointerException inside the
     * lock.
     */
    public static AttrListener.AttrOutcome handleAttributeRequestForResult(EndPointGovernor attributeManager,
                                                                         ConnectionInfo2 attr, int operation,
                                                                         EndPoint endPoint) {
        AttrListener.AttrOutcome outcome;
        synchronized (attributeManager) {
            BonjourService service = endPoint.bonjourService;
            Logger2.sensitive("AttributeManager", "handleAttributeRequest: endpoint ip: "
                    + (service == null ? "" : service.ip) + ", idhash: "
                    + PrivacyUtils2.bytesToHexString(endPoint.getIdHash()));
            int appId = BleUuidUtils.getFirstShort(attr.uuid);
            int attrId = BleUuidUtils.getSecondShort(attr.uuid);
            Logger2.debug("AttributeManager",
                    "handleAttributeRequest: uuid: " + attr.uuid.toString() + " operation: " + operation);
            outcome = attributeManager.handleOperationResult(attr, operation, appId, attrId, endPoint);
        }
        return outcome;
    }

    /**
     * Hands the raw payload to the native RMI layer, tagging it with a controller type chosen from
     * the governor's mode bits. Returns 0 once handed over and -1 when attr, endpoint or governor
     * is missing.
     */
    public static int handleRmiIntercept(EndPointGovernor attributeManager, ConnectionInfo2 attr, EndPoint endPoint) {
        Logger2.info("AttributeManager", "handleRmiMsgIntercept");
        if (attr != null && endPoint != null) {
            IGovernor governor = endPoint.governor;
            if (governor != null) {
                // Stays NONE when neither mode test below matches. The message is still forwarded
                // with that type, and the method still returns 0.
                int controllerType = RmiControllerType.RMI_CONTROLLER_TYPE_NONE.getCode();
                // Any of bits 0x40 or 0x01 selects BT before the 0x02 test. A mode of 0x42 is
                // therefore treated as BT, 0x02 alone as CoAP, and 0x04 alone stays NONE.
                if ((governor.getMode() & 0x41) != 0) {
                    controllerType = RmiControllerType.RMI_CONTROLLER_TYPE_BT.getCode();
                } else if ((governor.getMode() & 2) != 0) {
                    controllerType = RmiControllerType.RMI_CONTROLLER_TYPE_COAP.getCode();
                } else {
                    Logger2.warn("AttributeManager", "unRecognized endpoint, not supported yet.");
                }
                byte[] payload = attr.getPayload();
                // The payload is passed as received; it is not unwrapped by getAttributeValue
                // first.
                IDMRMINative.getInstance().rmiIntercept(controllerType, 0, payload);
                return 0;
            }
            Logger2.error("AttributeManager", "governor is not set");
        } else {
            Logger2.error("AttributeManager", "attr or endpoint is invalid");
        }
        return -1;
    }

    // RMI messages are carried on the attribute id 0xBEEF
    public static boolean isRmiAttribute(EndPointGovernor attributeManager, ConnectionInfo2 attr) {
        // Only the attribute-id half is compared, so the app-id half can be anything. Because this
        // id is outside 1..15, isValidAttrId rejects it in the read and write helpers.
        return attr != null && BleUuidUtils.getSecondShort(attr.uuid) == 48879;
    }

    /**
     * Maps a message code to its name for logging. Codes without a case, such as 11 or 21, produce
     * "unknown message = 11" and so on instead of throwing.
     */
    public static String getMessageName(int msg) {
        String name;
        switch (msg) {
            case 1:
                name = "MSG_CON_REQUEST_CONNECTION";
                break;
            case 2:
                name = "MSG_CON_LOCAL_ACCEPT_CONNECTION";
                break;
            case 3:
                name = "MSG_CON_LOCAL_REJECT_CONNECTION";
                break;
            case 4:
                name = "MSG_CON_REMOTE_ACCEPT_CONNECTION";
                break;
            case 5:
                name = "MSG_CON_REMOTE_REJECT_CONNECTION";
                break;
            case 6:
                name = "MSG_CON_LOCAL_DISCONNECT";
                break;
            case 7:
                name = "MSG_CON_REMOTE_DISCONNECT";
                break;
            case 8:
                name = "MSG_CON_UPDATE_CURRENT_SETTING";
                break;
            case 9:
                name = "MSG_APP_DATA_RECEIVED";
                break;
            case 10:
                name = "MSG_CON_CONNECT_GOVERNOR_CHANGED";
                break;
            case 20:
                name = "MSG_DATA_SOFTAP_SERVER_START_SUCCESS";
                break;
            case 22:
                name = "MSG_DATA_REMOTE_SOFTAP_SERVER_START_SUCCESS";
                break;
            case 24:
                name = "MSG_DATA_SOFTAP_CONNECTION_SUCCESS";
                break;
            case 26:
                name = "MSG_DATA_SOFTAP_SERVER_START_FAILURE";
                break;
            case 28:
                name = "MSG_DATA_REMOTE_SOFTAP_SERVER_START_FAILURE";
                break;
            case 30:
                name = "MSG_DATA_SOFTAP_CONNECTION_FAILURE";
                break;
            case 32:
                name = "MSG_DATA_SOFTAP_REMOTE_CONNECTION_FAILURE";
                break;
            case 34:
                name = "MSG_DATA_CONNECTION_LOST";
                break;
            case 35:
                name = "MSG_DATA_SOFTAP_SERVER_STOPPED";
                break;
            case 36:
                name = "MSG_SM_CONNECT_TIME_OUT";
                break;
            case 37:
                name = "MSG_LOCAL_P2P_CREATE_GO_SUCCESS";
                break;
            case 38:
                name = "MSG_REMOTE_P2P_CREATE_GO_SUCCESS";
                break;
            case 39:
                name = "MSG_LOCAL_P2P_CREATE_GO_FAIL";
                break;
            case 40:
                name = "MSG_LOCAL_P2P_GO_REMOVE";
                break;
            case 41:
                name = "MSG_LOCAL_P2P_CREATE_SUCCESS";
                break;
            case 42:
                name = "MSG_LOCAL_P2P_CREATE_GC_FAIL";
                break;
            case 43:
                name = "MSG_LOCAL_P2P_LOST";
                break;
            case 44:
                name = "MSG_LOCAL_P2P_CREATE_GO";
                break;
            case 45:
                name = "MSG_LOCAL_P2P_GC_CONNECT";
                break;
            default:
                name = "unknown message = " + msg;
                break;
        }

        return name;
    }

    /**
     * Partial inverse of getMessageName with exact, case-sensitive matching. Any name without a
     * case returns -1. This includes names getMessageName produces for 36, 37 and 39 to 45, so
     * "MSG_LOCAL_P2P_LOST" gives -1. A null name throws NullPointerException from the string
     * switch.
     */
    public static int getMessageId(final String name) {
        switch (name) {
            case "MSG_APP_DATA_RECEIVED":
                return 9;
            case "MSG_CON_CONNECT_GOVERNOR_CHANGED":
                return 10;
            case "MSG_CON_LOCAL_ACCEPT_CONNECTION":
                return 2;
            case "MSG_CON_LOCAL_DISCONNECT":
                return 6;
            case "MSG_CON_LOCAL_REJECT_CONNECTION":
                return 3;
            case "MSG_CON_REMOTE_ACCEPT_CONNECTION":
                return 4;
            case "MSG_CON_REMOTE_DISCONNECT":
                return 7;
            case "MSG_CON_REMOTE_REJECT_CONNECTION":
                return 5;
            case "MSG_CON_REQUEST_CONNECTION":
                return 1;
            case "MSG_CON_UPDATE_CURRENT_SETTING":
                return 8;
            case "MSG_DATA_CONNECTION_LOST":
                return 34;
            case "MSG_DATA_REMOTE_SOFTAP_SERVER_START_FAILURE":
                return 28;
            case "MSG_DATA_REMOTE_SOFTAP_SERVER_START_SUCCESS":
                return 22;
            case "MSG_DATA_SOFTAP_CONNECTION_FAILURE":
                return 30;
            case "MSG_DATA_SOFTAP_CONNECTION_SUCCESS":
                return 24;
            case "MSG_DATA_SOFTAP_REMOTE_CONNECTION_FAILURE":
                return 32;
            case "MSG_DATA_SOFTAP_SERVER_STOPPED":
                return 35;
            case "MSG_DATA_SOFTAP_SERVER_START_FAILURE":
                return 26;
            case "MSG_DATA_SOFTAP_SERVER_START_SUCCESS":
                return 20;
            case "MSG_REMOTE_P2P_CREATE_GO_SUCCESS":
                return 38;
            default:
                return -1;
        }
    }

    /**
     * Delegates to the endpoint's governor with no null check on governor. A nonzero result is
     * logged and returned unchanged.
     */
    public static int disconnectService(EndPoint endPoint) {
        Logger2.debug("AttributeManager", "disconnectService: ");
        if (endPoint == null) {
            Logger2.error("AttributeManager", "disconnectService: endPoint is null!!");
            return -1;
        }
        int ret = endPoint.governor.estimateDistance(endPoint);
        if (ret != 0) {
            Logger2.error("AttributeManager", "disconnectService with ret = " + ret);
        }
        return ret;
    }

    /**
     * Builds an outgoing attribute: it encrypts the value if the id requires it, then frames it
     * with a 2-byte length. The encryptor is only touched for ids in needsEncryption, so callers
     * writing other ids never use it.
     */
    public static ConnectionInfo2 buildAttribute(int appId, int attrId, byte[] value, Encryptor encryptor) {
        byte[] encryptedData = value;
        if (needsEncryption(attrId)) {
            encryptedData = encryptor.encrypt(value);
        }

        // The UUID packs appId and attrId back together, the inverse of getFirstShort and
        // getSecondShort on the receiving side.
        ConnectionInfo2 attr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, attrId));
        // If the encryptor returns null, the attribute is returned with no payload set at all, not
        // an empty frame.
        if (encryptedData != null) {
            byte[] buf = new byte[2 + encryptedData.length];
            // Little-endian 16-bit length. A 300-byte value gives buf[0]=0x2C and buf[1]=0x01,
            // followed by the 300 bytes. Only the low 16 bits are stored, so a 65536-byte value
            // would be framed with length 0.
            buf[0] = (byte) (encryptedData.length & 0xff);
            buf[1] = (byte) ((encryptedData.length >> 8) & 0xff);
            System.arraycopy(encryptedData, 0, buf, 2, encryptedData.length);
            attr.setPayload(buf);
        }
        return attr;
    }

    // payload layout: 2 bytes little-endian length, then the value
    public static byte[] getAttributeValue(ConnectionInfo2 attr) {
        attr.getPayload();
        // The payload must be non-null, because its length is read directly. A frame shorter than
        // the 2-byte header yields null.
        if (attr.getPayload().length < 2) {
            Logger2.error("AttributeManager", "attr.getValue().length < 2 !!");
            return null;
        }

        // Rebuilds the length from byte 1 as the high byte and byte 0 as the low byte. For
        // example, {0x03, 0x00, a, b, c, d} gives 3.
        int value = (attr.getPayload()[1] & 0xff) << 8;
        value += attr.getPayload()[0] & 0xff;
        // A length larger than the bytes after the header returns null. Extra trailing bytes are
        // ignored, so the example above returns {a, b, c} and drops d.
        if (value > (attr.getPayload().length - 2)) {
            Logger2.error("AttributeManager", "getAttributeValue: length error!!");
            return null;
        }

        // A length field of 0 yields an empty array, not null.
        byte[] out = new byte[value];
        System.arraycopy(attr.getPayload(), 2, out, 0, value);

        return out;
    }

    /**
     * Same framing checks as getAttributeValue, followed by decryption for the ids listed in
     * needsEncryption. The decryptor is only used for those ids, and its own null result is passed
     * straight through.
     */
    public static byte[] getDecryptedValue(ConnectionInfo2 attr, int attrId, Decryptor decryptor) {
        attr.getPayload();
        if (attr.getPayload().length < 2) {
            Logger2.error("AttributeManager", "attr.getValue().length < 2 !");
            return null;
        }

        int value = (attr.getPayload()[1] & 0xff) << 8;
        value += attr.getPayload()[0] & 0xff;
        if (value > attr.getPayload().length - 2) {
            Logger2.error("AttributeManager", "getAttributeValue: length error!!");
            return null;
        }

        byte[] out = new byte[value];
        System.arraycopy(attr.getPayload(), 2, out, 0, value);
        if (needsEncryption(attrId)) {
            return decryptor.decrypt(out);
        }

        return out;
    }

    /**
     * Ids 5, 6, 7, 10, 11 and 14 are encrypted on both sides: buildAttribute encrypts them and
     * getDecryptedValue decrypts them. Every other id, including 12 (device info JSON) and 15
     * (switch message), travels as plain bytes.
     */
    public static boolean needsEncryption(int attrId) {
        return attrId == 0x0005 || attrId == 0x0006 || attrId == 0x0007 || attrId == 0x000A || attrId == 0x000B || attrId == 0x000E;
    }

    public static boolean isValidAttrId(int attrId) {
        // Accepts 1 through 15 inclusive; 0, 16 and anything larger are rejected.
        return !(attrId < 1 || attrId > 15);
    }

    /**
     * Validates the endpoint, app id and attribute id, then sends the framed (and possibly
     * encrypted) attribute through the governor's handlePairing. Validation failures return -1
     * without contacting the governor; otherwise the governor's code is returned.
     */
    public static int notifyAttribute(int appId, int attrId, byte[] value, EndPoint endPoint, Encryptor encryptor) {
        Logger2.debug("AttributeManager", "notifyAttribute: ");
        if (endPoint != null && endPoint.governor != null) {
            Logger2.sensitive("AttributeManager", "notifyAttribute: endpoint: " + endPoint.toString());
            if (!SupportedAppIds.isSupported(appId)) {
                Logger2.error("AttributeManager", "notifyAttribute: appId is not valid!!: " + appId);
                return -1;
            }
            if (!isValidAttrId(attrId)) {
                Logger2.error("AttributeManager", "notifyAttribute: attrId is not valid!!");
                return -1;
            }
            int ret = endPoint.governor.handlePairing(buildAttribute(appId, attrId, value, encryptor), endPoint);
            if (ret != 0) {
                Logger2.error("AttributeManager",
                        "notifyAttribute with ret = " + ret + " disc " + endPoint.governor.getMode());
            }
            return ret;
        }
        Logger2.error("AttributeManager", "notifyAttribute: endPoint or governor is null!!");
        return -1;
    }

    /**
     * Creates the processor for the attribute id and runs it.
     */
    public static void dispatchMessage(int attrId, int operation, ConnectionInfo2 attr,
                                       LocalAppServer localAppServer,
                                       boolean encryption, EndPoint endPoint,
                                       RemoteAppClient remoteAppClient) {
        // Creates one processor per request; nothing is reused between calls, so processors hold
        // no state across requests.
        AttributeProcessor processor;
        // Processors get different inputs. The localAppServer goes to ids 1 to 6 and 14, the
        // encryption flag to 5, 6, 10, 13 and 14, the endpoint to 9, 12 and 15, and the remote
        // client to 5 to 15. Cases 5, 6 and 14 take everything through their constructors.
        switch (attrId) {
            case 1:
                processor = new AppNameOperation();
                ((AppNameOperation) processor).opType = operation;
                ((AppNameOperation) processor).connection = attr;
                ((AppNameOperation) processor).appServer = localAppServer;
                break;
            case 2:
                processor = new AppUuidProcessor();
                ((AppUuidProcessor) processor).operation = operation;
                ((AppUuidProcessor) processor).session = localAppServer;
                ((AppUuidProcessor) processor).channel = attr;
                break;
            case 3:
                processor = new DeviceSettingProcessor();
                ((DeviceSettingProcessor) processor).operation = operation;
                ((DeviceSettingProcessor) processor).deviceInfo = localAppServer;
                ((DeviceSettingProcessor) processor).connection = attr;
                break;
            case 4:
                processor = new AppAdvDataProcessor();
                ((AppAdvDataProcessor) processor).operation = operation;
                ((AppAdvDataProcessor) processor).deviceInfo = localAppServer;
                ((AppAdvDataProcessor) processor).connection = attr;
                break;
            case 5:
                processor = new AppSuppSettingProcessor(attrId, operation, attr, localAppServer,
                        encryption, remoteAppClient);
                break;
            case 6:
                processor = new AppCurrentSettingOperation(attrId, operation, attr, localAppServer,
                        encryption, remoteAppClient);
                break;
            case 7:
                processor = new AppClientSettingProcessor();
                ((AppClientSettingProcessor) processor).operation = operation;
                ((AppClientSettingProcessor) processor).connection = attr;
                ((AppClientSettingProcessor) processor).attributeType = attrId;
                ((AppClientSettingProcessor) processor).client = remoteAppClient;
                break;
            case 8:
                processor = new PairAttributeProcessor();
                ((PairAttributeProcessor) processor).operation = operation;
                ((PairAttributeProcessor) processor).connection = attr;
                ((PairAttributeProcessor) processor).requestId = attrId;
                ((PairAttributeProcessor) processor).appClient = remoteAppClient;
                break;
            case 9:
                processor = new AppConnectOperation();
                ((AppConnectOperation) processor).opType = operation;
                ((AppConnectOperation) processor).connection = attr;
                ((AppConnectOperation) processor).channelId = attrId;
                ((AppConnectOperation) processor).endPoint = endPoint;
                ((AppConnectOperation) processor).client = remoteAppClient;
                break;
            case 10:
                processor = new StatusAttributeProcessor();
                ((StatusAttributeProcessor) processor).operation = operation;
                ((StatusAttributeProcessor) processor).connection = attr;
                ((StatusAttributeProcessor) processor).encrypted = encryption;
                ((StatusAttributeProcessor) processor).requestId = attrId;
                ((StatusAttributeProcessor) processor).appClient = remoteAppClient;
                break;
            case 11:
                processor = new AppDataOperation();
                ((AppDataOperation) processor).opType = operation;
                ((AppDataOperation) processor).connection = attr;
                ((AppDataOperation) processor).channelId = attrId;
                ((AppDataOperation) processor).client = remoteAppClient;
                break;
            case 12:
                processor = new DeviceInfoProcessor();
                ((DeviceInfoProcessor) processor).operation = operation;
                ((DeviceInfoProcessor) processor).channel = attr;
                ((DeviceInfoProcessor) processor).endPoint = endPoint;
                ((DeviceInfoProcessor) processor).client = remoteAppClient;
                break;
            case 13:
                processor = new AppAuthProcessor();
                ((AppAuthProcessor) processor).operation = operation;
                ((AppAuthProcessor) processor).connection = attr;
                ((AppAuthProcessor) processor).encrypted = encryption;
                ((AppAuthProcessor) processor).attributeType = attrId;
                ((AppAuthProcessor) processor).client = remoteAppClient;
                break;
            case 14:
                processor = new SupportCurrentSettingProcessor(attrId, operation, attr, localAppServer,
                        encryption, remoteAppClient);
                break;
            case 15:
                processor = new SwitchBasicChannelProcessor();
                ((SwitchBasicChannelProcessor) processor).operation = operation;
                ((SwitchBasicChannelProcessor) processor).channel = attr;
                ((SwitchBasicChannelProcessor) processor).endPoint = endPoint;
                ((SwitchBasicChannelProcessor) processor).client = remoteAppClient;
                break;
            default:
                // Ids outside 1..15, such as 0 arriving from a peer's request, end up here instead
                // of throwing.
                processor = new IllegalAttributeProcessor(attrId);
                break;
        }

        // Runs synchronously on the caller's thread. When called from handleAttributeRequest, this
        // is still inside the manager lock.
        processor.process();
    }

    /**
     * Reads one app attribute from the peer. The governor's handleRequest is expected to fill the
     * payload on a 0 result, which is then unframed and decrypted if needed. Every failure returns
     * null, and endPoint.governor is used without a null check.
     */
    public static byte[] readAttribute(int appId, int attrId, EndPoint endPoint, Decryptor decryptor) {
        Logger2.debug("AttributeManager", "readAttribute: " + attrId);
        if (endPoint == null) {
            Logger2.error("AttributeManager", "readAttribute: endPoint is null!!");
            return null;
        }
        if (!SupportedAppIds.isSupported(appId)) {
            Logger2.error("AttributeManager", "readAttribute: appId is not valid!!: " + appId);
            return null;
        }
        if (!isValidAttrId(attrId)) {
            Logger2.error("AttributeManager", "readAttribute: attrId is not valid!!");
            return null;
        }
        // A fresh attribute carrying only the UUID; its payload comes back from the governor.
        ConnectionInfo2 attr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, attrId));
        int ret = endPoint.governor.handleRequest(attr, endPoint);
        if (ret == 0) {
            return getDecryptedValue(attr, attrId, decryptor);
        }
        Logger2.error("AttributeManager",
                "readAttribute with ret = " + ret + " disc " + endPoint.governor.getMode());
        return null;
    }

    /**
     * Reads a host-level attribute by full UUID. Only the listed constants are accepted, which
     * leaves out uuidConst02 and uuidConst09. uuidConst0A gets extra AES decryption keyed from the
     * peer's id hash, and any other accepted UUID is simply unframed.
     */
    public static byte[] readAttribute(UUID uuid, EndPoint endPoint) {
        Logger2.debug("AttributeManager", "readAttribute: " + uuid);
        if (endPoint == null) {
            Logger2.error("AttributeManager", "readAttribute: endPoint is null!!");
            return null;
        }
        // A null uuid throws here, because equals is called on it.
        if (!uuid.equals(ConnUuids.uuidConst00)
                && !uuid.equals(ConnUuids.uuidConst01)
                && !uuid.equals(ConnUuids.uuidConst03)
                && !uuid.equals(ConnUuids.uuidConst04)
                && !uuid.equals(ConnUuids.uuidConst05)
                && !uuid.equals(ConnUuids.uuidConst06)
                && !uuid.equals(ConnUuids.uuidConst07)
                && !uuid.equals(ConnUuids.uuidConst08)
                && !uuid.equals(ConnUuids.uuidConst0A)
                && !uuid.equals(ConnUuids.uuidConst0B)) {
            Logger2.error("AttributeManager", "readAttribute: attrId is not valid!!");
            return null;
        }
        ConnectionInfo2 attr = new ConnectionInfo2(uuid);
        int ret = endPoint.governor.handleRequest(attr, endPoint);
        if (ret == 0) {
            UUID encryptedInfoUuid = ConnUuids.uuidConst0A;
            // The device-info branch returns an empty array rather than null on every failure
            // inside it, so callers cannot tell a decode failure from an empty value by a null
            // check.
            if (encryptedInfoUuid.equals(attr.uuid)) {
                byte[] idHash = endPoint.getIdHash();
                byte[] value = new byte[0];
                // At least 3 bytes of id hash are required, because only its first 3 bytes seed
                // the key below.
                if (idHash != null && idHash.length >= 3) {
                    attr.getPayload();
                    if (attr.getPayload().length < 2) {
                        Logger2.error("AttributeManager", "attr.getValue().length < 2 !!");
                    } else {
                        int length = ((attr.getPayload()[1] & 0xff) << 8) + (attr.getPayload()[0] & 0xff);
                        // Unlike getAttributeValue, a zero length is rejected too, since at least
                        // the checksum byte must be present.
                        if (length < 1 || length > attr.getPayload().length - 2) {
                            Logger2.error("AttributeManager", "getAttributeValue: length error!!");
                        } else {
                            value = new byte[length];
                            System.arraycopy(attr.getPayload(), 2, value, 0, length);
                            if (encryptedInfoUuid.equals(attr.uuid)) {
                                // Only the first 3 bytes of the id hash are used. For example, an
                                // id hash of {0x11, 0x22, 0x33, 0x44} contributes {0x11, 0x22,
                                // 0x33}.
                                byte[] shortIdHash = Arrays.copyOf(idHash, 3);
                                if (shortIdHash != null && shortIdHash.length >= 1) {
                                    // The AES key is the SHA-256 digest of those 3 bytes, so both
                                    // sides derive the same key from the peer's short id hash
                                    // alone.
                                    byte[] key = CryptoUtil2.sha256(shortIdHash);
                                    byte[] iv = new byte[16];
                                    // the last byte is an XOR checksum of the plain text
                                    int dataLength = length - 1;
                                    // For a 17-byte value, bytes 0 to 15 are the ciphertext and
                                    // byte 16 is the expected checksum.
                                    byte checksum = value[dataLength];
                                    byte[] cipherText = Arrays.copyOf(value, dataLength);
                                    try {
                                        SecretKeySpec spec = new SecretKeySpec(key, "AES");
                                        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                                        cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv));
                                        // Any cipher failure, such as a bad padding block, is
                                        // caught, and the value becomes empty.
                                        value = cipher.doFinal(cipherText);
                                    } catch (Exception e) {
                                        Logger2.logException("m", e.getMessage(), e);
                                        value = new byte[0];
                                    }
                                    if (value.length < 1) {
                                        Logger2.error("m", "decrypt device info fail,return a empty array");
                                        value = new byte[0];
                                    } else {
                                        // XOR of every plaintext byte. For example, {0x01, 0x02,
                                        // 0x04} gives 0x07, which must equal the trailing checksum
                                        // byte or the result is discarded.
                                        byte xor = 0;
                                        for (int i = 0; i < value.length; i++) {
                                            xor ^= value[i];
                                        }
                                        if (checksum != xor) {
                                            Logger2.error("m", "check device info fail,return a empty array");
                                            value = new byte[0];
                                        }
                                    }
                                } else {
                                    Logger2.error("m",
                                            "decryptDeviceInfo illegal argument,the shortIdHash must not be empty");
                                    value = new byte[0];
                                }
                            }
                        }
                    }
                } else {
                    Logger2.error("AttributeManager", "decryptDeviceInfo fail, illegal idHash size");
                }
                return value;
            }
            // All other accepted UUIDs are only unframed here, with no decryption.
            return getAttributeValue(attr);
        }
        Logger2.error("AttributeManager",
                "readAttribute with ret = " + ret + " disc2 " + endPoint.governor.getMode());
        return null;
    }

    /**
     * Asks the governor to enable notifications for one app attribute through checkConnectable. It
     * returns -1 on validation failure; otherwise it returns the governor's code, logging any
     * nonzero value.
     */
    public static int setAttributeNotification(int appId, int attrId, EndPoint endPoint) {
        Logger2.debug("AttributeManager", "setAttributeNotification: " + attrId);
        if (endPoint == null) {
            Logger2.error("AttributeManager", "setAttributeNotification: endPoint is null!!");
            return -1;
        }
        if (!SupportedAppIds.isSupported(appId)) {
            Logger2.error("AttributeManager", "setAttributeNotification: appId is not valid!!");
            return -1;
        }
        if (!isValidAttrId(attrId)) {
            Logger2.error("AttributeManager", "setAttributeNotification: attrId is not valid!!");
            return -1;
        }
        ConnectionInfo2 attr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, attrId));
        int ret = endPoint.governor.checkConnectable(attr, endPoint);
        if (ret != 0) {
            Logger2.error("AttributeManager", "setAttributeNotification with ret = " + ret);
        }
        return ret;
    }

    public static void setAttributeValue(ConnectionInfo2 attr, byte[] value) {
        // A null value leaves the attribute's existing payload untouched.
        if (value == null) {
            return;
        }
        // Same 2-byte little-endian framing as buildAttribute, but never encrypted. For example,
        // {0, 3} becomes {0x02, 0x00, 0x00, 0x03}.
        byte[] out = new byte[2 + value.length];
        out[0] = (byte) (value.length & 0xff);
        out[1] = (byte) ((value.length >> 8) & 0xff);
        System.arraycopy(value, 0, out, 2, value.length);
        attr.setPayload(out);
    }

    /**
     * Mirror of setAttributeNotification using handleSecurity. The governor's result is only
     * logged, because this method returns nothing.
     */
    public static void unsetAttributeNotification(int appId, int attrId, EndPoint endPoint) {
        Logger2.debug("AttributeManager", "unsetAttributeNotification: " + attrId);
        if (endPoint == null) {
            Logger2.error("AttributeManager", "unsetAttributeNotification: endPoint is null!!");
            return;
        }
        if (!SupportedAppIds.isSupported(appId)) {
            Logger2.error("AttributeManager", "unsetAttributeNotification: appId is not valid!!");
            return;
        }
        if (!isValidAttrId(attrId)) {
            Logger2.error("AttributeManager", "unsetAttributeNotification: attrId is not valid!!");
            return;
        }
        ConnectionInfo2 attr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, attrId));
        int ret = endPoint.governor.handleSecurity(attr, endPoint);
        if (ret != 0) {
            Logger2.error("AttributeManager", "unsetAttributeNotification with ret = " + ret);
        }
    }

    /**
     * Sends a framed, possibly encrypted value through the governor's handleConnect. A null value
     * is rejected here with -1 before buildAttribute runs, unlike notifyAttribute, which passes
     * the value straight through.
     */
    public static int writeAttribute(int appId, int attrId, byte[] value, EndPoint endPoint, Encryptor encryptor) {
        Logger2.debug("AttributeManager", "writeAttribute: " + attrId);
        if (endPoint == null) {
            Logger2.error("AttributeManager", "writeAttribute: endPoint is null!!");
            return -1;
        }
        if (value == null) {
            Logger2.error("AttributeManager", "writeAttribute: value is null!!");
            return -1;
        }
        if (!SupportedAppIds.isSupported(appId)) {
            Logger2.error("AttributeManager", "writeAttribute: appId is not valid!!");
            return -1;
        }
        if (!isValidAttrId(attrId)) {
            Logger2.error("AttributeManager", "writeAttribute: attrId is not valid!!");
            return -1;
        }
        int ret = endPoint.governor.handleConnect(buildAttribute(appId, attrId, value, encryptor), endPoint);
        if (ret != 0) {
            Logger2.error("AttributeManager",
                    "writeAttribute with ret = " + ret + " disc " + endPoint.governor.getMode());
        }
        return ret;
    }

    /**
     * Builds the serialized CommonInfo protobuf describing this host. It holds one App entry per
     * invited app id, with that app's advertising data when a local server for it exists, plus the
     * service name, id hash, BT address and port fields.
     */
    public final byte[] buildDeviceInfo() {
        HashSet<Integer> allInviteAppIds = InviteManager.getInstance().getInviteAppIds();
        List<DeviceInfoProto.App> apps = new ArrayList<>();
        for (Integer appId : allInviteAppIds) {
            int id = appId;
            List<LocalAppServer> appServers = (List<LocalAppServer>) localAppServers.serverListView;
            LocalAppServer localServerData = null;
            // With an empty or null server list, each invited app still gets an entry, carrying
            // only its app id and no adv data.
            if (appServers != null && appServers.size() != 0) {
                // The first server whose serverId equals the invited app id supplies the adv data.
                for (LocalAppServer server : appServers) {
                    if (server.serverId == id) {
                        Logger2.debug("LocalAppServerHolder", "getLocalAppServerData by appId { %d }", appId);
                        localServerData = server;
                        break;
                    }
                }
            } else {
                Logger2.error("LocalAppServerHolder", "getLocalAppServerData appServerList is null.");
            }
            DeviceInfoProto.App.Builder builder = DeviceInfoProto.App.newBuilder();
            builder.setAppId(appId);
            if (localServerData != null && localServerData.advData != null) {
                Logger2.debug("AttributeManager", "invite localAppServer getAdvData success.");
                builder.setAdvData(ByteString.copyFrom(localServerData.advData));
            }
            DeviceInfoProto.App app = builder.build();
            apps.add(app);
        }
        String btMac = BtAddressProvider.getBtMacAddress();
        byte[] btMacByte;
        try {
            // If the BT address cannot be parsed, the protobuf gets an empty address instead of
            // the build failing.
            btMacByte = MacAddressUtil.parseMacAddress(btMac);
        } catch (IDMException e) {
            Logger2.error("AttributeManager", "IDMException error, default btMac value.");
            btMacByte = new byte[0];
        }

        List<Integer> abilities = new ArrayList<>();
        abilities.add(0x10);
        abilities.add(0x4);
        MiConnectService service = (MiConnectService) connectService;
        // The name and id hash come from the MiConnectService cast, and the ability flags and
        // ports come from static holders, so those holders must be populated before this is
        // called.
        DeviceInfoProto.CommonInfo commonInfo = DeviceInfoProto.CommonInfo.newBuilder()
                .setPbVersion(1)
                .setSwVersion(ByteString.copyFrom(new byte[]{0x00,0x00,0x05,0x00}))
                .setMcVersion(196608)
                .setSecurityMode(DeviceInfoProto.SecurityMode.MC_MI_SEC_TRANS)
                .setName(service.deviceName)
                .setDeviceType(DeviceConstants.deviceType)
                .setIdHash(ByteString.copyFrom(service.identityManager.getIdHash()))
                .setBtAddr(ByteString.copyFrom(btMacByte))
                .addAllApps(apps)
                .addAllAbilityFlags((List<Integer>) RpcPortHolder.eventMask.getValue())
                .setRpcPort(RpcPortHolder.rpcPortBuilder.getValue())
                .addAllSwitchbasic(abilities)
                .setCommPort(CommPortHolder.commPort).build();
        // The result is used in plain form for uuidConst08 and encrypted for uuidConst0A in the
        // host branches.
        byte[]  deviceInfo = commonInfo.toByteArray();
        return deviceInfo;
    }

    /**
     * Returns the cached 16-entry attribute table for an app, building it on first use. An
     * unsupported app id returns null without touching the cache or the counter.
     */
    public final List<ConnectionInfo2> getAttributeList(int appId) {

        if (!SupportedAppIds.isSupported(appId)) {
            return null;
        }

        if (!attributesByAppId.containsKey(appId)) {

            // Each entry takes the next handle from the shared counter in creation order. If
            // nextAttrId is 32 on entry, attribute 1 gets 32, attribute 2 gets 33, and so on up to
            // 47.
            ConnectionInfo2 reservedAttr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, 1), nextAttrId++, 2, 1);
            ConnectionInfo2 cloudAttr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, 2), nextAttrId++, 2, 1);
            ConnectionInfo2 subServiceListAttribute = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, 3), nextAttrId++, 2, 1);
            ConnectionInfo2 subServicePropAttr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, 4), nextAttrId++, 2, 1);
            ConnectionInfo2 devSecurityAttr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, 5), nextAttrId++, 2, 1);
            ConnectionInfo2 devSecurityChAttr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, 6), nextAttrId++, 26, 17);
            ConnectionInfo2 secureChDataAttr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, 7), nextAttrId++, 8, 16);
            ConnectionInfo2 secureChReadChAttr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, 8), nextAttrId++, 10, 17);
            ConnectionInfo2 p2pDevConfigAttr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, 9), nextAttrId++, 24, 16);
            ConnectionInfo2 p2pSecurityChAttr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, 10), nextAttrId++, 18, 1);
            ConnectionInfo2 p2pChannelDataAttr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, 11), nextAttrId++, 24, 16);
            ConnectionInfo2 nfcChannelDataAttr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, 12), nextAttrId++, 8, 16);
            ConnectionInfo2 nfcChannelReadChAttr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, 13), nextAttrId++, 10, 17);
            // This entry uses a suffix-based UUID rather than buildUuid(appId, id), so it does not
            // decode to an attribute id in 1..15 like the others.
            ConnectionInfo2 cloudCtrlAttr = new ConnectionInfo2(BleUuidUtils.buildUuidWithSuffix(appId), nextAttrId++, 24, 16);
            ConnectionInfo2 switchBasicChannelAttr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, 15), nextAttrId++, 10, 0x0011);
            // Attribute 14 is created after attribute 15, so its handle is one higher than 15's
            // even though its id is lower.
            ConnectionInfo2 readAttr = new ConnectionInfo2(BleUuidUtils.buildUuid(appId, 14), nextAttrId++, 2, 1);
            // List order differs from creation order: attributes 1 to 13, then the suffix entry,
            // then 14, then 15. Governors receive them in this order through getScore.
            ArrayList<ConnectionInfo2> list = new ArrayList<>();
            list.add(reservedAttr);
            list.add(cloudAttr);
            list.add(subServiceListAttribute);
            list.add(subServicePropAttr);
            list.add(devSecurityAttr);
            list.add(devSecurityChAttr);
            list.add(secureChDataAttr);
            list.add(secureChReadChAttr);
            list.add(p2pDevConfigAttr);
            list.add(p2pSecurityChAttr);
            list.add(p2pChannelDataAttr);
            list.add(nfcChannelDataAttr);
            list.add(nfcChannelReadChAttr);
            list.add(cloudCtrlAttr);
            list.add(readAttr);
            list.add(switchBasicChannelAttr);

            // Stored only on the first build. Later calls return this same list object, so changes
            // made to it by callers are visible to all of them.
            attributesByAppId.put(appId, list);
        }

        return attributesByAppId.get(appId);
    }

    /**
     * Wires the shared listener into every governor the service provides and copies each governor
     * into this object's fields. It must run after connectService is set and before
     * updateGovernors.
     */
    public final void initGovernors() {
        Logger2.info("AttributeManager", "AttributeManager init begin");

        // The listener is created once; calling this again re-registers the same instance.
        if (attributeListener == null) {
            attributeListener = new AttributeListener();
        }

        MiConnectService service = (MiConnectService) connectService;
        BleGovernor ble = service.bleGovernor;
        bleGovernor = ble;
        if (ble != null) {
            ble.setAttributeCallback(attributeListener);
        }

        BtClassicGovernor btClassic = service.btClassicGovernor;
        btClassicGovernor = btClassic;
        if (btClassic != null) {
            btClassic.setAttributeCallback(attributeListener);
        }

        BtGovernor bt = service.btGovernor;
        btGovernor = bt;
        if (bt != null) {
            bt.setAttributeCallback(attributeListener);
        }

        BonjourGovernor bonjour = service.bonjourGovernor;
        bonjourGovernor = bonjour;
        // The Bonjour governor has no null check here, so the service must already hold one, or
        // this throws NullPointerException.
        bonjour.runAttributeTask(attributeListener);

        WifiGovernor wifi = service.wifiGovernor;
        wifiGovernor = wifi;
        if (wifi != null) {
            wifi.setAttributeCallback(attributeListener);
        }

        NfcGovernor nfc = service.nfcGovernor;
        nfcGovernor = nfc;
        if (nfc != null) {
            // The NFC governor takes the listener through a field on its attribute manager instead
            // of a setter.
            nfc.attributeManager.connector = attributeListener;
        }

        Logger2.info("AttributeManager", "AttributeManager init end");
    }

    // loginFlag: 3 = logged in, 1 = not logged in, 0 = unknown
    public final int handleOperation(ConnectionInfo2 attr, int operation, int appId, int attrId, EndPoint endPoint) {
        // May be replaced by a copy below when the peer reports another transport type, so the
        // caller's endpoint keeps its original disc type.
        EndPoint targetEndPoint = endPoint;
        // The flag is only stored on the client for attribute 12. It stays 3 there only when the
        // JSON has isLogin set to true.
        int loginFlag = 3;
        // App id 0 selects the host-level UUID branch near the end of this method; any other id is
        // routed to that app's server.
        if (appId != 0) {
            int discTypeId = endPoint.discType.getId();
            AppDiscTypeEnum physicalType = AppDiscTypeEnum.NONE;
            LocalAppServer localAppServer = null;
            ArrayList<Integer> abilityFlags = null;
            boolean encryption;

            // Attribute 12 is not in needsEncryption, so its payload is parsed directly as a JSON
            // string once the length prefix is removed.
            if (attrId == 12) {
                byte[] value = getAttributeValue(attr);
                encryption = false;
                if (value != null) {
                    String deviceInfoStr = new String(value);
                    try {
                        JSONObject deviceInfo = new JSONObject(deviceInfoStr);
                        Logger2.sensitive("AttributeManager", "deviceInfo: " + deviceInfo.toString());
                        if (deviceInfo.has("ver")) {
                            int ver = deviceInfo.getInt("ver");
                            // The version packs major and minor into one int. For example, 0x0302
                            // (770) gives major 3 and minor 2.
                            endPoint.versionMajor = (ver >> 8) & 0xff;
                            endPoint.versionMinor = ver & 0xff;
                        }

                        // idHash and name are required: a missing key makes getString throw
                        // JSONException. The catch then sets loginFlag to 0 and skips the later
                        // keys, while the fields already written to the endpoint stay written.
                        byte[] idHash = deviceInfo.getString("idHash").getBytes();
                        endPoint.name = deviceInfo.getString("name");
                        if (idHash != null) {
                            endPoint.setIdHash(idHash);
                        }

                        // This flag is the only source of the encryption setting for attribute 12;
                        // later code does not overwrite it from the client.
                        if (deviceInfo.has("tes")) {
                            encryption = deviceInfo.optBoolean("tes");
                        } else {
                            encryption = false;
                        }

                        String wifiAddress = deviceInfo.optString("wifiAddress");
                        if (!TextUtils.isEmpty(wifiAddress)) {
                            endPoint.wifiMac = wifiAddress;
                        }

                        // Only a value of 1 marks the peer's id hash as verified. Missing or other
                        // values leave the identity record unchanged.
                        int verifyStatus = deviceInfo.optInt("verifyStatus");
                        if (verifyStatus == 1 && idHash != null) {
                            ((MiConnectService) connectService).identityManager
                                    .updateVerifyStatus(idHash, MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED);
                        }

                        // commType overrides the endpoint's own disc type. If it differs and is
                        // not NONE, this can cause the endpoint to be copied below.
                        if (deviceInfo.has("commType")) {
                            int commType = deviceInfo.getInt("commType");
                            Logger2.info("AttributeManager", "commType:" + commType);
                            discTypeId = AppConnectTypeMap.fromCommType(commType).getId();
                        }

                        // connType becomes the endpoint's physical type, which is applied
                        // separately from the disc type.
                        if (deviceInfo.has("connType")) {
                            int connType = deviceInfo.getInt("connType");
                            physicalType = AppDiscTypeEnum.valueOf(connType);
                            Logger2.info("AttributeManager", "connType:" + connType + ",discType:" + discTypeId);
                        }

                        // An empty array leaves abilityFlags null, so the client's existing
                        // ability list is kept. A non-integer element becomes 0 through optInt.
                        if (deviceInfo.has("abilityFlags")) {
                            String abilityFlagsString = deviceInfo.getJSONArray("abilityFlags").toString();
                            JSONArray abilityFlagsArray = new JSONArray(abilityFlagsString);
                            if (abilityFlagsArray.length() != 0) {
                                abilityFlags = new ArrayList<>();
                                for (int i = 0; i < abilityFlagsArray.length(); i++) {
                                    int abilityFlag = abilityFlagsArray.optInt(i);
                                    abilityFlags.add(abilityFlag);
                                }
                            }
                        }

                        if (deviceInfo.has("btAddr")) {
                            String phyBtAddr = deviceInfo.getString("btAddr");
                            Logger2.debug("AttributeManager", "receive info have btAddr:"+DataParser.lastSixChars(phyBtAddr));
                            endPoint.physicalBtAddr = phyBtAddr;
                        }

                        // A missing isLogin key gives 0, an explicit false gives 1, and true keeps
                        // the default of 3.
                        if (deviceInfo.has("isLogin")) {
                            if (!deviceInfo.optBoolean("isLogin")) {
                                loginFlag = 1;
                            }
                        } else {
                            loginFlag = 0;
                        }
                    } catch (JSONException e) {
                        loginFlag = 0;
                        Logger2.logException("AttributeManager", "deviceInfo json error!!!", e);
                    }
                } else {
                    loginFlag = 0;
                }

                // The accept notice is sent even when the JSON failed to parse. It uses the JSON
                // btAddr if one was stored on the endpoint, otherwise the BLE device's address,
                // and it is skipped when neither exists.
                if (!TextUtils.isEmpty(endPoint.physicalBtAddr)) {
                    InviteManager.getInstance().notifyAcceptChanged(appId, endPoint.physicalBtAddr);
                } else {
                    BluetoothDevice bleDevice = endPoint.bleDevice;
                    if (bleDevice != null && !TextUtils.isEmpty(bleDevice.getAddress())) {
                        String bleAddress = endPoint.bleDevice.getAddress();
                        Logger2.debug("AttributeManager", "get btaddress from bleDevice:"+DataParser.lastSixChars(bleAddress));
                        InviteManager.getInstance().notifyAcceptChanged(appId, bleAddress);
                    }
                }
            } else {
                // Attribute 15 carries a protobuf switch message that updates the version and id
                // hash, and moves the disc type to the target connection type. A parse error is
                // only printed, and the disc type stays as it was.
                if (attrId == 15) {
                    Logger2.info("AttributeManager", "SWITCH_BASIC_CHANNEL");
                    byte[] value = getAttributeValue(attr);
                    if (value != null) {
                        try {
                            ConnectionProto.SwitchBasicMsg switchBasicMsg = ConnectionProto.SwitchBasicMsg.parseFrom(value);
                            if (switchBasicMsg != null) {
                                int ver = switchBasicMsg.getVer();
                                // The same packing as the JSON version: 0x0201 gives major 2 and
                                // minor 1.
                                int majorVer = (ver >> 8) & 0xff;
                                int minorVer = ver & 0xff;
                                Logger2.info("AttributeManager", "switchBasicMsg endPoint majorVer:" + majorVer + ",minorVer:" + minorVer);
                                endPoint.versionMajor = majorVer;
                                endPoint.versionMinor = minorVer;
                                endPoint.setIdHash(switchBasicMsg.getIdhash().toByteArray());
                                int fromConnType = switchBasicMsg.getFromConnType();
                                int toConnType = switchBasicMsg.getToConnType();
                                Logger2.debug("AttributeManager", "channel from is " + fromConnType + ",channel to is " + toConnType);
                                discTypeId = AppDiscTypeEnum.valueOf(toConnType).getId();
                            }
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // These are provisional values for every non-12 attribute; encryption is replaced
                // by the client's setting once an optimal endpoint is found.
                encryption = false;
                loginFlag = 0;
            }

            AppDiscTypeEnum none = AppDiscTypeEnum.NONE;
            // For example, if the endpoint was discovered as BLE but commType maps to another
            // type, a new endpoint of that type is made and filled by copyTo. The copy is what the
            // lookup and processor see.
            if (discTypeId != none.getId() && discTypeId != endPoint.discType.getId()) {
                Logger2.info("AttributeManager", "change endPoint discType to " + AppDiscTypeEnum.valueOf(discTypeId));
                targetEndPoint = new EndPoint(AppDiscTypeEnum.valueOf(discTypeId));
                endPoint.copyTo(targetEndPoint);
            }

            if (physicalType != none) {
                targetEndPoint.physicalType = physicalType;
            }

            Logger2.sensitive("AttributeManager", "endPoint: " + targetEndPoint.toString());
            List<LocalAppServer> appServers = (List<LocalAppServer>) localAppServers.serverListView;
            if (appServers != null && appServers.size() != 0) {
                RemoteAppClient remoteAppClient = null;
                // Only the first server with a matching serverId is used, and the loop stops there
                // whether or not a client was found.
                for (LocalAppServer server : appServers) {
                    if (server.serverId != appId) {
                        continue;
                    }

                    Logger2.error("AttributeManager", "endpoint security mode " + (int) targetEndPoint.securityMode);
                    remoteAppClient = server.getRemoteAppClient(targetEndPoint);
                    // A missing client is created only for attribute 12 (device info); other
                    // attributes from an unknown peer fail with REMOTE_CLIENT_NOT_EXIST. Creation
                    // takes the server's lock against concurrent additions.
                    if (remoteAppClient == null && attrId == 12) {
                        Logger2.error("AttributeManager", "remoteAppClient not found and add it now");
                        synchronized (server) {
                            remoteAppClient = server.addRemoteAppClient(targetEndPoint);
                        }
                    }
                    localAppServer = server;
                    break;
                }

                if (localAppServer == null) {
                    Logger2.error("AttributeManager", "appServer was not found.");
                    return ResultCode.SERVER_NOT_EXIST.getCode();
                }

                if (remoteAppClient == null) {
                    Logger2.error("AttributeManager", "remote client was not created.");
                    return ResultCode.REMOTE_CLIENT_NOT_EXIST.getCode();
                }

                Logger2.debug("AttributeManager", "remoteAppClient object: " + remoteAppClient);
                // The client's preferred endpoint supplies the security mode whenever it is a
                // different object from the endpoint used for this request.
                EndPoint optimalEndPoint = remoteAppClient.electOptimalEndPoint();
                if (optimalEndPoint == null) {
                    Logger2.error("AttributeManager", "remoteAppClient.getEndPoint == NULL !");
                } else {
                    if (targetEndPoint != optimalEndPoint) {
                        Logger2.debug("AttributeManager", "sync security mode.");
                        targetEndPoint.securityMode = optimalEndPoint.securityMode;
                    }

                    // For any attribute other than 12, encryption follows the client's stored
                    // setting. If no optimal endpoint exists, it stays false.
                    if (attrId != 12) {
                        encryption = remoteAppClient.encryptEnabled;
                    }
                }

                if (attrId == 12) {
                    remoteAppClient.accountType = loginFlag;
                }

                // Only attribute 12 can fill abilityFlags. The negotiator is created on first use,
                // and its channel list is replaced outright, not merged.
                if (abilityFlags != null && !abilityFlags.isEmpty()) {
                    if (remoteAppClient.commAbility == null) {
                        remoteAppClient.commAbility = new AbilityInfoNegotiator(true);
                    }

                    remoteAppClient.commAbility.supportedChannels = abilityFlags;
                }

                // Always returns 0 after dispatching; the processor's own outcome is not reflected
                // in the return code.
                dispatchMessage(attrId, operation, attr, localAppServer, encryption, targetEndPoint, remoteAppClient);
                return 0;
            }

            // An empty or null server list returns SERVER_NOT_EXIST without dispatching.
            return ResultCode.SERVER_NOT_EXIST.getCode();
        }

        // Host-level attributes are matched by full UUID. Operation 1 (read) fills the payload for
        // the peer, and only uuidConst08 and uuidConst0B accept operation 2.
        if (attr.uuid.equals(ConnUuids.uuidConst00)) {
            if (operation == 1) {
                // The framed payload becomes {0x02, 0x00, 0x00, 0x03}.
                setAttributeValue(attr, new byte[]{0, 3});
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }
        } else if (attr.uuid.equals(ConnUuids.uuidConst01)) {
            //appIds for the host
            if (operation == 1) {
                byte[] appIdsData = ((MiConnectService) connectService).buildAppIdsData();
                setAttributeValue(attr, appIdsData);
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }
        } else if (attr.uuid.equals(ConnUuids.uuidConst03)) {
            //name from the host
            if (operation == 1) {
                byte[] value = ((MiConnectService) connectService).deviceName.getBytes();
                setAttributeValue(attr, value);
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }
        } else if (attr.uuid.equals(ConnUuids.uuidConst04)) {
            //device id hash for the host
            if (operation == 1) {
                byte[] value = ((MiConnectService) connectService).identityManager.getIdHash();
                setAttributeValue(attr, value);
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }
        } else if (attr.uuid.equals(ConnUuids.uuidConst05)) {
            //device type
            if (operation == 1) {
                // Little-endian, 4 bytes. For example, device type 0x00010203 becomes {0x03, 0x02,
                // 0x01, 0x00}.
                int deviceType = DeviceConstants.deviceType;
                byte[] value = new byte[4];
                value[0] = (byte) deviceType;
                value[1] = (byte) (deviceType >> 8);
                value[2] = (byte) (deviceType >> 16);
                value[3] = (byte) (deviceType >> 24);
                setAttributeValue(attr, value);
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }
        } else if (attr.uuid.equals(ConnUuids.uuidConst06)) {
            if (operation == 1) {
                byte[] value = new byte[1];
                value[0] = 0x02;
                setAttributeValue(attr, value);
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }
        } else if (attr.uuid.equals(ConnUuids.uuidConst08)) {
            if (operation == 1) {
                Logger2.debug("AttributeManager", "handle local basic datas request.");
                InviteManager.getInstance().getInviteAppIds();
                byte[] deviceInfo = buildDeviceInfo();
                setAttributeValue(attr, deviceInfo);
            } else if (operation == 2) {
                // Runs on a new thread, so the write returns 0 before the invite is handled, and
                // this work happens outside the manager lock. It reads attr's payload at that
                // later time.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (attr != null) {
                            attr.getPayload();
                            byte[] value = getAttributeValue(attr);
                            if (value == null) {
                                return;
                            }
                            Logger2.info("AttributeManager", "HexString value : " + PrivacyUtils2.hexDump(value.length, value));
                            DeviceInfoProto.CommonInfo info;
                            try {
                                info = DeviceInfoProto.CommonInfo.parseFrom(value);
                            } catch (InvalidProtocolBufferException e) {
                                Logger2.error("AttributeManager", "getPeerDeviceByCommonInfo error : " + e.getMessage());
                                return;
                            }
                            // Only common info whose source is 1 starts invite handling; any other
                            // source is only logged.
                            if (info.getCommonInfoSource() == 1) {
                                InviteManager.getInstance().handleInviteRequest(info, endPoint);
                            } else {
                                Logger2.info("AttributeManager", "Other Scenarios by common info");
                            }
                        } else {
                            Logger2.error("AttributeManager", "getPeerDeviceByCommonInfo value error");
                        }
                    }
                }).start();
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }

        } else if (attr.uuid.equals(ConnUuids.uuidConst0A)) {
            if (operation == 1) {
                Logger2.debug("AttributeManager", "handle local basic datas request.");
                InviteManager.getInstance().getInviteAppIds();
                byte[] deviceInfo = buildDeviceInfo();
                // A peer reading this UUID through readAttribute(UUID) decodes it as AES-CBC
                // ciphertext keyed from this host's short id hash, followed by one XOR checksum
                // byte.
                byte[] data = CryptoUtil2.aesEncryptWithXorTail(deviceInfo);
                setAttributeValue(attr, data);
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }
        } else if (attr.uuid.equals(ConnUuids.uuidConst0B)) {
            // Only writes are accepted; the value is unframed and decoded as UTF-8 text before
            // being passed on.
            if (operation == 2) {
                Logger2.info("AttributeManager", "Notify invite attr value by client.");
                byte[] data = getAttributeValue(attr);
                if (data != null) {
                    String content = new String(data, StandardCharsets.UTF_8);
                    InviteManager.getInstance().handleInviteNotify(content);
                }
            } else {
                Logger2.error("AttributeManager", "Not support this operation.");
            }
        }
        // Returns 0 for every host-level case, including unsupported operations and UUIDs that
        // match no branch.
        return 0;
    }

    /**
     * Same routing as handleOperation, but the result is an AttrOutcome. When no server exists it
     * wakes the app through MiConnectNotifier instead of just failing, and uuidConst08 writes are
     * parsed synchronously so the outcome can report an app that has no local client yet.
     */
    public final AttrListener.AttrOutcome handleOperationResult(ConnectionInfo2 attr, int operation, int appId, int attrId,
                                                              EndPoint endPoint) {
        EndPoint targetEndPoint = endPoint;
        int loginFlag = 3;
        if (appId != 0) {
            int discTypeId = endPoint.discType.getId();
            AppDiscTypeEnum physicalType = AppDiscTypeEnum.NONE;
            List<Integer> abilityFlags = null;
            boolean encryption;

            if (attrId == 12) {
                byte[] value = getAttributeValue(attr);
                encryption = false;
                if (value != null) {
                    String deviceInfoStr = new String(value);
                    try {
                        JSONObject deviceInfo = new JSONObject(deviceInfoStr);
                        Logger2.sensitive("AttributeManager", "deviceInfo: " + deviceInfo.toString());
                        if (deviceInfo.has("ver")) {
                            int ver = deviceInfo.getInt("ver");
                            endPoint.versionMajor = (ver >> 8) & 0xff;
                            endPoint.versionMinor = ver & 0xff;
                        }

                        byte[] idHash = deviceInfo.getString("idHash").getBytes();
                        endPoint.name = deviceInfo.getString("name");
                        if (idHash != null) {
                            endPoint.setIdHash(idHash);
                        }

                        if (deviceInfo.has("tes")) {
                            encryption = deviceInfo.optBoolean("tes");
                        } else {
                            encryption = false;
                        }

                        String wifiAddress = deviceInfo.optString("wifiAddress");
                        if (!TextUtils.isEmpty(wifiAddress)) {
                            endPoint.wifiMac = wifiAddress;
                        }

                        int verifyStatus = deviceInfo.optInt("verifyStatus");
                        if (verifyStatus == 1 && idHash != null) {
                            ((MiConnectService) connectService).identityManager
                                    .updateVerifyStatus(idHash, MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED);
                        }

                        if (deviceInfo.has("commType")) {
                            int commType = deviceInfo.getInt("commType");
                            Logger2.info("AttributeManager", "commType:" + commType);
                            discTypeId = AppConnectTypeMap.fromCommType(commType).getId();
                        }

                        if (deviceInfo.has("connType")) {
                            int connType = deviceInfo.getInt("connType");
                            physicalType = AppDiscTypeEnum.valueOf(connType);
                            Logger2.info("AttributeManager", "connType:" + connType + ",discType:" + discTypeId);
                        }

                        if (deviceInfo.has("abilityFlags")) {
                            String abilityFlagsString = deviceInfo.getJSONArray("abilityFlags").toString();
                            JSONArray abilityFlagsArray = new JSONArray(abilityFlagsString);
                            if (abilityFlagsArray.length() != 0) {
                                abilityFlags = new ArrayList<>();
                                for (int i = 0; i < abilityFlagsArray.length(); i++) {
                                    int abilityFlag = abilityFlagsArray.optInt(i);
                                    abilityFlags.add(abilityFlag);
                                }
                            }
                        }

                        if (deviceInfo.has("btAddr")) {
                            String phyBtAddr = deviceInfo.getString("btAddr");
                            Logger2.debug("AttributeManager", "receive info have btAddr:"+DataParser.lastSixChars(phyBtAddr));
                            endPoint.physicalBtAddr = phyBtAddr;
                        }

                        if (deviceInfo.has("isLogin")) {
                            if (!deviceInfo.optBoolean("isLogin")) {
                                loginFlag = 1;
                            }
                        } else {
                            loginFlag = 0;
                        }
                    } catch (JSONException e) {
                        loginFlag = 0;
                        Logger2.logException("AttributeManager", "deviceInfo json error!!!", e);
                    }
                } else {
                    loginFlag = 0;
                }

                if (!TextUtils.isEmpty(endPoint.physicalBtAddr)) {
                    InviteManager.getInstance().notifyAcceptChanged(appId, endPoint.physicalBtAddr);
                } else {
                    BluetoothDevice bleDevice = endPoint.bleDevice;
                    if (bleDevice != null && !TextUtils.isEmpty(bleDevice.getAddress())) {
                        String bleAddress = endPoint.bleDevice.getAddress();
                        Logger2.debug("AttributeManager", "get btaddress from bleDevice:"+DataParser.lastSixChars(bleAddress));
                        InviteManager.getInstance().notifyAcceptChanged(appId, bleAddress);
                    }
                }
            } else {
                if (attrId == 15) {
                    Logger2.info("AttributeManager", "SWITCH_BASIC_CHANNEL");
                    byte[] value = getAttributeValue(attr);
                    if (value != null) {
                        try {
                            ConnectionProto.SwitchBasicMsg switchBasicMsg = ConnectionProto.SwitchBasicMsg.parseFrom(value);
                            if (switchBasicMsg != null) {
                                int ver = switchBasicMsg.getVer();
                                int majorVer = (ver >> 8) & 0xff;
                                int minorVer = ver & 0xff;
                                Logger2.info("AttributeManager", "switchBasicMsg endPoint majorVer:" + majorVer + ",minorVer:" + minorVer);
                                endPoint.versionMajor = majorVer;
                                endPoint.versionMinor = minorVer;
                                endPoint.setIdHash(switchBasicMsg.getIdhash().toByteArray());
                                int fromConnType = switchBasicMsg.getFromConnType();
                                int toConnType = switchBasicMsg.getToConnType();
                                Logger2.debug("AttributeManager", "channel from is " + fromConnType + ",channel to is " + toConnType);
                                discTypeId = AppDiscTypeEnum.valueOf(toConnType).getId();
                            }
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                        }
                    }
                }
                encryption = false;
                loginFlag = 0;
            }

            AppDiscTypeEnum none = AppDiscTypeEnum.NONE;
            if (discTypeId != none.getId() && discTypeId != endPoint.discType.getId()) {
                Logger2.info("AttributeManager", "change endPoint discType to " + AppDiscTypeEnum.valueOf(discTypeId));
                targetEndPoint = new EndPoint(AppDiscTypeEnum.valueOf(discTypeId));
                endPoint.copyTo(targetEndPoint);
            }

            if (physicalType != none) {
                targetEndPoint.physicalType = physicalType;
            }

            Logger2.sensitive("AttributeManager", "endPoint: " + targetEndPoint.toString());
            List<LocalAppServer> appServers = (List<LocalAppServer>) localAppServers.serverListView;
            // Unlike handleOperation, an empty list notifies the app's static config and returns
            // an outcome whose first field is 2 and whose last field is the app id.
            if (appServers == null || appServers.size() == 0) {
                Logger2.error("AttributeManager", "appServer is empty. ready to call app");
                Logger2.debug("wake_up_app", "server list is empty,ready to wakeup " + appId);
                MiConnectNotifier.notifyEndpointConnected(AppStaticConfigManager.getConfig(appId));
                return new AttrListener.AttrOutcome(2, ResultCode.SERVER_NOT_EXIST.getCode(), appId);
            }

            LocalAppServer localAppServer = null;
            RemoteAppClient remoteAppClient = null;
            for (LocalAppServer server : appServers) {
                if (server.serverId != appId) {
                    continue;
                }

                Logger2.error("AttributeManager", "endpoint security mode " + (int) targetEndPoint.securityMode);
                remoteAppClient = server.getRemoteAppClient(targetEndPoint);
                if (remoteAppClient == null && attrId == 12) {
                    Logger2.error("AttributeManager", "remoteAppClient not found and add it now");
                    synchronized (server) {
                        remoteAppClient = server.addRemoteAppClient(targetEndPoint);
                    }
                }
                localAppServer = server;
                break;
            }

            // A non-empty list with no matching server takes the same wake-up path and outcome as
            // an empty list.
            if (localAppServer == null) {
                Logger2.info("AttributeManager", "appServer was not found. ready to call app");
                Logger2.debug("wake_up_app", "appServer was not found,ready to wakeup " + appId);
                MiConnectNotifier.notifyEndpointConnected(AppStaticConfigManager.getConfig(appId));
                return new AttrListener.AttrOutcome(2, ResultCode.SERVER_NOT_EXIST.getCode(), appId);
            }

            if (remoteAppClient == null) {
                Logger2.error("AttributeManager", "remote client was not created.");
                // A missing client gives an outcome whose first field is 1, carrying
                // REMOTE_CLIENT_NOT_EXIST with 0 in the last field.
                return new AttrListener.AttrOutcome(1, ResultCode.REMOTE_CLIENT_NOT_EXIST.getCode(), 0);
            }

            Logger2.debug("AttributeManager", "remoteAppClient object: " + remoteAppClient);
            EndPoint optimalEndPoint = remoteAppClient.electOptimalEndPoint();
            if (optimalEndPoint == null) {
                Logger2.error("AttributeManager", "remoteAppClient.getEndPoint == NULL !");
            } else {
                if (targetEndPoint != optimalEndPoint) {
                    Logger2.debug("AttributeManager", "sync security mode.");
                    targetEndPoint.securityMode = optimalEndPoint.securityMode;
                }

                if (attrId != 12) {
                    encryption = remoteAppClient.encryptEnabled;
                }
            }

            if (attrId == 12) {
                remoteAppClient.accountType = loginFlag;
            }

            if (abilityFlags != null && !abilityFlags.isEmpty()) {
                if (remoteAppClient.commAbility == null) {
                    remoteAppClient.commAbility = new AbilityInfoNegotiator(true);
                }

                remoteAppClient.commAbility.supportedChannels = abilityFlags;
            }

            // Control then falls through to the final outcome (1, 0, 0); the processor's result is
            // not reported.
            dispatchMessage(attrId, operation, attr, localAppServer, encryption, targetEndPoint, remoteAppClient);
        } else if (attr.uuid.equals(ConnUuids.uuidConst00)) {
            if (operation == 1) {
                setAttributeValue(attr, new byte[]{0, 3});
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }
        } else if (attr.uuid.equals(ConnUuids.uuidConst01)) {
            //appIds for the host
            if (operation == 1) {
                byte[] appIdsData = ((MiConnectService) connectService).buildAppIdsData();
                setAttributeValue(attr, appIdsData);
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }
        } else if (attr.uuid.equals(ConnUuids.uuidConst03)) {
            //name from the host
            if (operation == 1) {
                byte[] value = ((MiConnectService) connectService).deviceName.getBytes();
                setAttributeValue(attr, value);
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }
        } else if (attr.uuid.equals(ConnUuids.uuidConst04)) {
            //device id hash for the host
            if (operation == 1) {
                byte[] value = ((MiConnectService) connectService).identityManager.getIdHash();
                setAttributeValue(attr, value);
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }
        } else if (attr.uuid.equals(ConnUuids.uuidConst05)) {
            //device type
            if (operation == 1) {
                int deviceType = DeviceConstants.deviceType;
                byte[] value = new byte[4];
                value[0] = (byte) deviceType;
                value[1] = (byte) (deviceType >> 8);
                value[2] = (byte) (deviceType >> 16);
                value[3] = (byte) (deviceType >> 24);
                setAttributeValue(attr, value);
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }
        } else if (attr.uuid.equals(ConnUuids.uuidConst06)) {
            if (operation == 1) {
                byte[] value = new byte[1];
                value[0] = 0x02;
                setAttributeValue(attr, value);
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }
        } else if (attr.uuid.equals(ConnUuids.uuidConst08)) {
            if (operation == 1) {
                Logger2.debug("AttributeManager", "handle local basic datas request.");
                InviteManager.getInstance().getInviteAppIds();
                byte[] deviceInfo = buildDeviceInfo();
                setAttributeValue(attr, deviceInfo);
            } else if (operation == 2) {
                // Parsed on the caller's thread, unlike handleOperation, so the outcome can depend
                // on whether a local client exists.
                attr.getPayload();
                byte[] value = getAttributeValue(attr);
                if (value == null) {
                    return new AttrListener.AttrOutcome(1, 0, 0);
                }
                Logger2.info("AttributeManager", "HexString value : " + PrivacyUtils2.hexDump(value.length, value));
                DeviceInfoProto.CommonInfo info;
                try {
                    info = DeviceInfoProto.CommonInfo.parseFrom(value);
                    // Info from any source other than 1, or info that fails to parse, is treated
                    // as absent, and the method ends with outcome (1, 0, 0).
                    if (info.getCommonInfoSource() != 1) {
                        Logger2.info("AttributeManager", "Other Scenarios by common info");
                        info = null;
                    }
                } catch (InvalidProtocolBufferException e) {
                    Logger2.error("AttributeManager", "generateDeviceByCommonInfo error : " + e.getMessage());
                    info = null;
                }

                // Only the first app entry decides which local client is looked for. Info with no
                // app entries ends with outcome (1, 0, 0) without starting an invite.
                if (info != null && info.getAppsCount() > 0) {
                    int peerAppId = info.getApps(0).getAppId();

                    LocalAppClient localAppClient = null;
                    // Reads the static service instance rather than connectService, so that
                    // instance must be set.
                    Iterator<LocalAppClient> iterator = MiConnectService.instance.clientApps.iterator();
                    while (iterator.hasNext()) {
                        LocalAppClient tmp = iterator.next();
                        Logger2.debug("c", "clientid: " + tmp.appId + " appid: " + peerAppId);
                        if (tmp.appId == peerAppId) {
                            Logger2.info("c", "find LocalAppClient by peer device info");
                            localAppClient = tmp;
                            break;
                        }
                    }

                    // With no local client, the app is notified only if its config marks it as a
                    // resident BT invite. Either way, the outcome names the app id so the caller
                    // can react.
                    if (localAppClient == null) {
                        Logger2.info("AttributeManager", "Not find localAppClient，need cache this message");
                        int id = info.getApps(0).getAppId();
                        AppStaticConfig config = AppStaticConfigManager.getConfig(id);
                        if (config == null) {
                            Logger2.error("MiConnectNotifyManager: ", "notifyBtInviteAccepted config is null");
                        } else {
                            Logger2.debug("MiConnectNotifyManager: ", "notifyBtInviteAccepted");
                            if (!config.residentBtInvite) {
                                Logger2.debug("MiConnectNotifyManager: ", "isResidentBtInvite false");
                            } else {
                                MiConnectNotifier.notifyApp("bt_invite_accepted", config, null);
                            }
                        }

                        return new AttrListener.AttrOutcome(2, ResultCode.SERVER_NOT_EXIST.getCode(), id);
                    }
                    final DeviceInfoProto.CommonInfo commonInfo = info;
                    // Invite handling still runs on its own thread, after the outcome has been
                    // built.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            InviteManager.getInstance().handleInviteRequest(commonInfo, endPoint);
                        }
                    }).start();
                }
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }
        } else if (attr.uuid.equals(ConnUuids.uuidConst0A)) {
            if (operation == 1) {
                Logger2.debug("AttributeManager", "handle local basic datas request.");
                InviteManager.getInstance().getInviteAppIds();
                byte[] deviceInfo = buildDeviceInfo();
                byte[] data = CryptoUtil2.aesEncryptWithXorTail(deviceInfo);
                setAttributeValue(attr, data);
            } else {
                Logger2.error("AttributeManager", "operation not supported");
            }
        } else if (attr.uuid.equals(ConnUuids.uuidConst0B)) {
            if (operation == 2) {
                Logger2.info("AttributeManager", "Notify invite attr value by client.");
                byte[] data = getAttributeValue(attr);
                if (data != null) {
                    String content = new String(data, StandardCharsets.UTF_8);
                    InviteManager.getInstance().handleInviteNotify(content);
                }
            } else {
                Logger2.error("AttributeManager", "Not support this operation.");
            }
        }
        // This is the default outcome for every completed path that has not already returned.
        return new AttrListener.AttrOutcome(1, 0, 0);
    }

    /**
     * Two passes over the server list select, per transport, the servers whose disc settings
     * intersect reason. The first pass over all servers triggers getStatus on running BT-family
     * governors. The second, over advertising servers only, feeds notifyAttributes and each
     * server's cached attribute table to the matching governor's getScore, and then calls getType.
     */
    public final void updateGovernors(int reason) {
        Logger2.info("AttributeManager", "update " + reason);

        // The list is iterated without a null check, so serverListView must be non-null here.
        List<LocalAppServer> appServers = (List<LocalAppServer>) localAppServers.serverListView;
        List<LocalAppServer> bleServers = null;
        List<LocalAppServer> btClassicServers = null;
        List<LocalAppServer> btServers = null;
        List<LocalAppServer> bonjourServers = null;
        List<LocalAppServer> nfcServers = null;

        for (LocalAppServer server : appServers) {
            // Only bits 0x80, 0x40 and 0x01 survive the mask. For example, discSetting 0x43 with
            // reason 0xFF gives 0x41. Whatever 0x40, 0x80 and 1 bits remain after normalizeFlags
            // choose the BLE, classic and plain BT lists, and a server can land in several.
            int setting = server.discSetting & reason & 0xc1;
            setting = ConnFlags.normalizeFlags(setting);

            if (setting != 0) {
                if ((setting & 0x40) == 0x40) {
                    if (bleServers == null) {
                        bleServers = new ArrayList<>();
                    }
                    bleServers.add(server);
                }

                if ((setting & 0x80) == 0x80) {
                    if (btClassicServers == null) {
                        btClassicServers = new ArrayList<>();
                    }
                    btClassicServers.add(server);
                }

                if ((setting & 1) == 1) {
                    if (btServers == null) {
                        btServers = new ArrayList<>();
                    }
                    btServers.add(server);
                }
            }

            // Bonjour and NFC are chosen through hasCommonFlag with bits 2 and 4 rather than
            // through the masked setting above.
            if (ConnFlags.hasCommonFlag(server.discSetting, reason, 2)) {
                if (bonjourServers == null) {
                    bonjourServers = new ArrayList<>();
                }
                bonjourServers.add(server);
            }

            if (ConnFlags.hasCommonFlag(server.discSetting, reason, 4)) {
                if (nfcServers == null) {
                    nfcServers = new ArrayList<>();
                }
                nfcServers.add(server);
            }
        }

        // getStatus is only called when at least one server matched and the governor exists and
        // reports running.
        if (bleServers != null && bleGovernor != null && bleGovernor.isRunning()) {
            bleGovernor.getStatus();
        }

        if (btClassicServers != null && btClassicGovernor != null && btClassicGovernor.isRunning()) {
            btClassicGovernor.getStatus();
        }

        if (btServers != null && btGovernor != null && btGovernor.isRunning()) {
            btGovernor.getStatus();
        }

        List<LocalAppServer> activeBtServers = null;
        List<LocalAppServer> activeBleServers = null;
        List<LocalAppServer> activeBonjourServers = null;
        List<LocalAppServer> activeNfcServers = null;
        List<LocalAppServer> activeWifiServers = null;
        List<LocalAppServer> activeBtClassicServers = null;
        for (LocalAppServer server : appServers) {
            // Servers that are not advertising are skipped entirely in this pass.
            if (!server.advertising) {
                continue;
            }
            int setting = ConnFlags.normalizeFlags(server.discSetting & reason & 0xc1);
            if (setting != 0) {
                if ((setting & 0x40) == 0x40) {
                    if (activeBleServers == null) {
                        activeBleServers = new ArrayList<>();
                    }
                    activeBleServers.add(server);
                }
                if ((setting & 0x80) == 0x80) {
                    if (activeBtClassicServers == null) {
                        activeBtClassicServers = new ArrayList<>();
                    }
                    activeBtClassicServers.add(server);
                }
                if ((setting & 1) == 1) {
                    if (activeBtServers == null) {
                        activeBtServers = new ArrayList<>();
                    }
                    activeBtServers.add(server);
                }
            }
            // Besides the disc-setting test, a deviceType with bit 2, 4 or 8 also puts the server
            // on the Bonjour list, so Bonjour can be fed even when reason has no Bonjour bit.
            int commSetting = server.deviceType;
            if (ConnFlags.hasCommonFlag(server.discSetting, reason, 2) || (commSetting & 2) == 2
                    || (commSetting & 8) == 8 || (commSetting & 4) == 4) {
                if (activeBonjourServers == null) {
                    activeBonjourServers = new ArrayList<>();
                }
                activeBonjourServers.add(server);
            }
            if (ConnFlags.hasCommonFlag(server.discSetting, reason, 4)) {
                if (activeNfcServers == null) {
                    activeNfcServers = new ArrayList<>();
                }
                activeNfcServers.add(server);
            }
            commSetting = server.deviceType;
            // The Wi-Fi list takes only servers whose deviceType has bit 4 or 8.
            if ((commSetting & 4) != 4 && (commSetting & 8) != 8) {
                continue;
            }
            if (activeWifiServers == null) {
                activeWifiServers = new ArrayList<>();
            }
            activeWifiServers.add(server);
        }

        // One scratch list is reused for every governor and cleared before each one, so no
        // governor sees another transport's tables.
        ArrayList<List<ConnectionInfo2>> lists = new ArrayList<>();
        if (activeBleServers != null && bleGovernor != null && bleGovernor.isRunning()) {
            // notifyAttributes are scored before any per-app table, and in the same order for
            // every governor.
            for (ConnectionInfo2 attr : notifyAttributes) {
                bleGovernor.getScore(attr);
            }
            lists.clear();
            for (LocalAppServer server : activeBleServers) {
                // Fetching the table also creates and caches it on first use, advancing the shared
                // handle counter by 16 for a new app id.
                List<ConnectionInfo2> attributeList = getAttributeList(server.serverId);
                if (attributeList != null) {
                    lists.add(attributeList);
                }
            }

            Iterator<List<ConnectionInfo2>> iter = lists.iterator();
            while (iter.hasNext()) {
                for (ConnectionInfo2 attr : iter.next()) {
                    bleGovernor.getScore(attr);
                }
            }
            // getType is called after all attributes have been scored, for each governor that had
            // active servers.
            bleGovernor.getType();
        }

        if (activeBtClassicServers != null && btClassicGovernor != null && btClassicGovernor.isRunning()) {
            for (ConnectionInfo2 attr : notifyAttributes) {
                btClassicGovernor.getScore(attr);
            }
            lists.clear();
            for (LocalAppServer server : activeBtClassicServers) {
                List<ConnectionInfo2> attributeList = getAttributeList(server.serverId);
                if (attributeList != null) {
                    lists.add(attributeList);
                }
            }

            Iterator<List<ConnectionInfo2>> iter = lists.iterator();
            while (iter.hasNext()) {
                for (ConnectionInfo2 attr : iter.next()) {
                    btClassicGovernor.getScore(attr);
                }
            }
            btClassicGovernor.getType();
        }

        if (activeBtServers != null && btGovernor != null && btGovernor.isRunning()) {
            for (ConnectionInfo2 attr : notifyAttributes) {
                btGovernor.getScore(attr);
            }
            lists.clear();
            for (LocalAppServer server : activeBtServers) {
                List<ConnectionInfo2> attributeList = getAttributeList(server.serverId);
                if (attributeList != null) {
                    lists.add(attributeList);
                }
            }

            Iterator<List<ConnectionInfo2>> iter = lists.iterator();
            while (iter.hasNext()) {
                for (ConnectionInfo2 attr : iter.next()) {
                    btGovernor.getScore(attr);
                }
            }
            btGovernor.getType();
        }

        // Bonjour and NFC are fed without an isRunning check, unlike the three BT-family governors
        // above.
        if (activeBonjourServers != null && bonjourGovernor != null) {
            for (ConnectionInfo2 attr : notifyAttributes) {
                bonjourGovernor.getScore(attr);
            }
            lists.clear();
            for (LocalAppServer server : activeBonjourServers) {
                List<ConnectionInfo2> attributeList = getAttributeList(server.serverId);
                if (attributeList != null) {
                    lists.add(attributeList);
                }
            }

            Iterator<List<ConnectionInfo2>> iter = lists.iterator();
            while (iter.hasNext()) {
                for (ConnectionInfo2 attr : iter.next()) {
                    bonjourGovernor.getScore(attr);
                }
            }
            bonjourGovernor.getType();
        }

        // The same sequence as Bonjour: notify attributes first, then each active server's table,
        // then getType.
        if (activeNfcServers != null && nfcGovernor != null) {
            for (ConnectionInfo2 attr : notifyAttributes) {
                nfcGovernor.getScore(attr);
            }
            lists.clear();
            for (LocalAppServer server : activeNfcServers) {
                List<ConnectionInfo2> attributeList = getAttributeList(server.serverId);
                if (attributeList != null) {
                    lists.add(attributeList);
                }
            }

            Iterator<List<ConnectionInfo2>> iter = lists.iterator();
            while (iter.hasNext()) {
                for (ConnectionInfo2 attr : iter.next()) {
                    nfcGovernor.getScore(attr);
                }
            }
            nfcGovernor.getType();
        }

        if (activeWifiServers != null && wifiGovernor != null) {
            // only creates the attribute lists; the wifi governor takes no attributes
            lists.clear();
            // Each Wi-Fi-active server's table is still fetched, so it is built and cached here
            // even if no other transport touched it.
            for (LocalAppServer server : activeWifiServers) {
                List<ConnectionInfo2> attributeList = getAttributeList(server.serverId);
                if (attributeList != null) {
                    lists.add(attributeList);
                }
            }
        }
    }
}
