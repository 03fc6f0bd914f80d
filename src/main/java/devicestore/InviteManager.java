/*
 * Tracks pending connection invitations per app, each driven on its own handler thread.
 * registerInvite stores an InviteQueryForm in the shared inviteQueries map, starts a HandlerThread
 * and posts message 1000, whose handler picks an mDNS, soft-AP, Bluetooth or do-nothing accepter
 * by the letter's types and opens it. Entries leave the map through removeInviteByAppId, which
 * also quits the entry's looper; abortInvitation, result codes 1 and 2, peer error notices and
 * client disconnects all lead there. The static handleInviteRequest serves the receiving side: it
 * fills an EndPoint from a peer's CommonInfo, then either reports a missing account to the peer or
 * passes the peer to the matching local app.
 */
package devicestore;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.ConnUuids;
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto;
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto.InviteLetter;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;

import text.StringFormatter;

import app.ble3.BtAddressProvider;
import app.ble3.Logger2;
import app.ble3.MacAddressUtil;
import app.callback2.ConnectionCallback;
import app.invite.BluetoothInviteAccepter;
import app.invite.EndPointIds;
import app.invite.MdnsInviteAccepter;
import app.invite.SoftApInviteAcceptor;
import app.invite.SoftApNotifierListener;
import app.remote.LocalAppClient;
import app.remote.RemoteAppClient;
import app.remote2.RemoteAppServer;
import account.cert.AccountModule2;
import account.cert.AccountTracker;
import channel.Channel;
import invite.InviteListener;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; all invite state lives in inviteQueries, whose keys are app ids, with
 * bit 16 (0x10000) added for invites discovered over disc type 4, so the same app id can appear
 * under both key forms.
 */
public final class InviteManager {
    /**
     * Set once by getInstance; volatile so the double-checked read sees a fully built object.
     */
    public static volatile InviteManager instance;
    /**
     * Pending invites by key; concurrent because handler threads, listeners and registering
     * callers read and remove entries from different threads.
     */
    public final ConcurrentHashMap<Integer, InviteQueryForm> inviteQueries;
    /**
     * When set, the next registerInvite for a letter not of disc type 4 reports CONNECTION_INVITED
     * and checks Wi-Fi, then clears it; it is public and only ever cleared in this class.
     */
    public boolean bleInvite;
    /**
     * Remembers that Wi-Fi was off at the last BLE invite; while true, the next BLE invite skips
     * the CONNECTION_INVITED report before Wi-Fi is checked again.
     */
    public boolean wifiDisabled;

    public final ResultCallback resultCodeListener;

    /** Told the result code of an invite's accepter; codes 1 and 2 end the invite. */
    public interface ResultCallback {
        void onResult(int appId, int resultCode);
    }
    /**
     * Installed as inviteCallback on each RemoteAppClient given to registerInvite; aborts the
     * invite when the disconnect matches the client recorded in its form.
     */
    public final InviteListener rejectListener;

    /**
     * Runs on one invite's own HandlerThread; only message code 1000 is handled, any other code is
     * dropped after the debug log.
     */
    public final class InviteEventHandler extends Handler {
        public InviteEventHandler(Looper looper) {
            super(looper);
        }

        /**
         * Expects obj to be the InviteLetter and arg1 the map key set by registerInvite; anything
         * else ends with an error log and no accepter is created.
         */
        @Override
        public final void handleMessage(@NonNull Message msg) {
            if (msg == null) {
                Logger2.error("c", "handleMessage msg is null.");
                return;
            }

            Logger2.debug("c", "InviteEventHandler revice msg code :" + msg.what);
            if (msg.what == 1000) {
                if (msg.obj != null && msg.obj instanceof InviteLetter) {
                    DeviceInfoProto.InviteLetter inviteLetter = (DeviceInfoProto.InviteLetter) msg.obj;
                    int appId = msg.arg1;
                    InviteManager.this.handleAcceptInviteConnectEvent(inviteLetter, appId);
                    return;
                } else {
                    Logger2.error("c", "msg.obj format is error, not ConnectionQRCode Object.");
                    return;
                }
            }
        }
    }

    /**
     * View of one key in inviteQueries; it holds just the key, so each call sees the map's current
     * entry rather than a snapshot.
     */
    public final class InviteQueryAccessor {
        public final int appId;

        public InviteQueryAccessor(int appId) {
            this.appId = appId;
        }

        /**
         * Returns null, after a verbose log, when the key is absent, its form is null or the form
         * has no letter.
         */
        public final InviteLetter getInviteLetter() {
            if (InviteManager.this.inviteQueries.containsKey(this.appId)) {
                InviteQueryForm form = InviteManager.this.inviteQueries.get(this.appId);
                if (form != null) {
                    InviteLetter letter = form.letter;
                    if (letter != null) {
                        return letter;
                    }
                }
            }

            Logger2.verbose("c", "notifyAcceptData is null, check it.");
            return null;
        }

        /**
         * Unlike getInviteLetter, skips containsKey and relies on get returning null for an absent
         * key.
         */
        public final ConnectionCallback getCallback() {
            InviteQueryForm form = InviteManager.this.inviteQueries.get(this.appId);
            if (form != null) {
                return form.callback;
            }
            Logger2.verbose("c", "IAppManagerCallback is null, check it.");
            return null;
        }
    }

    /**
     * Per-invite state; registerInvite fills callback, accepted, letter, endPoint, clientId and
     * clientInfo, the handler is added right after insertion, and accepter only once message 1000
     * is processed on that handler.
     */
    public final class InviteQueryForm {
        public boolean accepted;
        public ConnectionCallback callback;
        /**
         * Stays null until handleAcceptInviteConnectEvent runs, so abortInvitation and
         * notifyAcceptChanged may find no accepter on a fresh entry.
         */
        public Channel accepter;
        public RemoteAppClient clientInfo;
        public InviteLetter letter;
        /**
         * The plain app id without bit 16, even when the map key carries it; this is the value
         * handed to the accepter.
         */
        public int clientId;
        public EndPoint endPoint;
        public InviteManager.InviteEventHandler handler;

    }

    /**
     * Builds the two listeners once per manager; both act on this instance's inviteQueries.
     */
    public InviteManager() {
        this.inviteQueries = new ConcurrentHashMap();

        this.resultCodeListener = new ResultCallback() {
            @Override
            public final synchronized void onResult(int appId, int resultCode) {
                boolean isInvite = false;
                // Example: onResult(5, 3) only logs; onResult(5, 1) removes key 5 and quits its
                // looper. Keys of disc-type-4 invites must be passed with bit 16 already set.
                if (resultCode != 1 && resultCode != 2) {
                    Logger2.info("c", "ignore this code value {" + resultCode + "}");
                    return;
                }

                if (inviteQueries.containsKey(appId)) {
                    isInvite = true;
                }
                if (isInvite) {
                    removeInviteByAppId(appId);
                }
            }
        };

        this.rejectListener = new InviteListener() {
            @Override
            public final void onClientDisconnected(int clientId, int selfClientId) {
                Logger2.info("c", "current clientId : " + selfClientId);
                boolean isSameClient = false;

                // clientId here is the map key; selfClientId is compared with the remoteId of the
                // client stored on that form, so a disconnect from an unrelated client leaves the
                // invite alone.
                if (inviteQueries.containsKey(clientId)) {
                    InviteQueryForm form = inviteQueries.get(clientId);
                    if (form != null) {
                        int rmtId = form.clientInfo.remoteId;
                        Logger2.info("c", StringFormatter.format(rmtId, "invite clientId : "));
                        if (rmtId == selfClientId) {
                            isSameClient = true;
                        }
                    }
                }

                Logger2.info("c", StringAppendHelper
                        .appendBoolean("receive reject event, isSameClient:", isSameClient));
                if (isSameClient) {
                    // Error code 0 is forwarded to the accepter's readValue before the entry is
                    // removed.
                    abortInvitation(clientId, 0);
                }

            }
        };
        this.bleInvite = false;
        this.wifiDisabled = false;
    }

    /**
     * Both the method lock and the class lock guard creation; the instance is created lazily on
     * first call and never replaced.
     */
    public static synchronized InviteManager getInstance() {
        if (instance == null) {
            synchronized (InviteManager.class) {
                if (instance == null) {
                    instance = new InviteManager();
                }
            }
        }
        return instance;
    }

    /**
     * Receiving side of an invite, independent of inviteQueries: rewrites the given endPoint from
     * the peer's CommonInfo, using only the first app entry, then either answers the peer with an
     * account error or notifies the local app whose appId matches. Returns early, leaving endPoint
     * untouched, when the info is null or lists no apps.
     */
    public static void handleInviteRequest(DeviceInfoProto.CommonInfo peerDeviceInfo, EndPoint endPoint) {
        Logger2.info("c", "receiveInviteRequestByCommonInfo");
        String bdAddrStr;
        if (peerDeviceInfo == null || peerDeviceInfo.getAppsCount() == 0) {
            Logger2.error("c", "getPeerDeviceByCommonInfo peerDeviceCommpnInfo null");
            return;
        }
        endPoint.setIdHash(peerDeviceInfo.getIdHash().toByteArray());
        endPoint.id = peerDeviceInfo.getApps(0).getAppId();
        endPoint.name = peerDeviceInfo.getName();
        endPoint.deviceType = peerDeviceInfo.getDeviceType();
        // Flags 4 and security mode 3 are fixed for every endpoint built here.
        endPoint.flags = 4;
        // The packed version holds major in the high 16 bits and minor in the low 16; for example
        // 0x00020005 gives major 2 and minor 5. The arithmetic shift keeps the sign, so a negative
        // value yields a negative major.
        int raw = peerDeviceInfo.getMcVersion();
        endPoint.versionMajor = raw >> 16;
        endPoint.versionMinor = raw & 0xffff;
        endPoint.securityMode = 3;
        if (peerDeviceInfo.getBtAddr() != null) {
            bdAddrStr = MacAddressUtil.formatMacAddress(peerDeviceInfo.getBtAddr().toByteArray());
            // The address is applied only if BluetoothAdapter accepts its formatted form;
            // otherwise the endpoint keeps its previous Bluetooth fields.
            if (BluetoothAdapter.checkBluetoothAddress(bdAddrStr)) {
                endPoint.physicalBtAddr = bdAddrStr;
                endPoint.bleDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bdAddrStr);
            } else {
                Logger2.error("c", "Set bt address error, check it");
            }
        }
        // The governor set here is the one that sends the account-error payload below.
        endPoint.setGovernor(MiConnectService.instance.btGovernor);
        boolean isSameAccount = false;
        LocalAppClient localAppClient = null;
        int appId = peerDeviceInfo.getApps(0).getAppId();

        JSONObject notifyObj;
        ConnectionInfo2 payloadCI;

        // Only whether an account exists locally is checked; nothing from the peer is compared.
        isSameAccount = AccountModule2.getInstance(MyApplication.getContext()).hasAccount();
        if (!isSameAccount) {
            Logger2.info("c", "Need same account，error ：isLogin value { " + isSameAccount + " }");
            notifyObj = new JSONObject();

            try {
                // Cause 1 is the value handleInviteNotify acts on, where it aborts the invite
                // under the app id with bit 16 set.
                notifyObj.put("invite_error_cause", 1);
                notifyObj.put("app_id", appId);
            } catch (JSONException ex) {
                Logger2.debug("c", "notifyInviteSituation exception : " + ex.getMessage());
            }

            String notifyStr = notifyObj.toString();
            if (TextUtils.isEmpty(notifyStr)) {
                Logger2.error("c", "notifyInviteSituation notifyStr null");
                return;
            }

            byte[] bytes = notifyStr.getBytes(StandardCharsets.UTF_8);
            payloadCI = new ConnectionInfo2(ConnUuids.uuidConst0B);
            // two-byte little-endian length prefix followed by the JSON bytes
            byte[] supplement = new byte[bytes.length + 2];
            // Example: a 40-byte JSON gives prefix bytes 40 and 0; a length above 65535 keeps only
            // its low 16 bits.
            supplement[0] = (byte) (bytes.length & 255);
            supplement[1] = (byte) (bytes.length >> 8 & 255);
            System.arraycopy(bytes, 0, supplement, 2, bytes.length);
            payloadCI.setPayload(supplement);
            // A return value of 0 from handleConnect counts as sent; either way the method returns
            // without looking for a local app.
            if (endPoint.governor.handleConnect(payloadCI, endPoint) == 0) {
                Logger2.debug("c", "notifyInviteSituation success");
            } else {
                Logger2.error("c", "notifyInviteSituation failed");
            }

            return;
        }

        Logger2.info("c", "process continue ：isLogin value { " + isSameAccount + " }");
        // Linear scan of the service's registered apps; the first one whose appId equals the
        // peer's first app id is used.
        Iterator iterator = MiConnectService.instance.clientApps.iterator();

        LocalAppClient candidate;
        while (iterator.hasNext()) {
            candidate = (LocalAppClient) iterator.next();
            Logger2.debug("c", "clientid: " + candidate.appId + " appid: " + appId);
            if (candidate.appId == appId) {
                Logger2.info("c", "find LocalAppClient by peer device info");
                localAppClient = candidate;
                break;
            }
        }

        if (localAppClient != null) {
            // The peer's advertised data is stored on the server and also passed to the app
            // callback below.
            byte[] advData = peerDeviceInfo.getApps(0).getAdvData().toByteArray();
            if (advData != null) {
                String hexStr = PrivacyUtils2.hexDump(advData.length, advData);
                Logger2.info("LocalAppClient", "privateData Hex String :" + hexStr);
            } else {
                Logger2.info("LocalAppClient", "updateCommonInfoToRemoteAppClient privateData null");
            }
            Logger2.debug("LocalAppClient", "updateCommonInfoToRemoteAppClient");
            // An existing server for this appId and endpoint is updated in place; otherwise a new
            // one is created with an id derived from the endpoint's id hash, wired to the local
            // app's callback and added to its server list.
            RemoteAppServer server = localAppClient.getRemoteAppServer(appId, endPoint);
            if (server == null) {
                Logger2.info("LocalAppClient", "create remoteAppServer by peer deviceInfo");
                int createId = EndPointIds.fromIdHash(endPoint.getIdHash());
                server = new RemoteAppServer(localAppClient.service, appId, createId);
                server.onUpdateEndPoint(endPoint.copy());
                server.connection2 = localAppClient;
                server.callback = localAppClient.callback;
                server.advData = advData;
                server.name = endPoint.name;
                localAppClient.remoteServers.add(server);
            } else {
                Logger2.info("LocalAppClient", "already find remoteAppServer by peer deviceInfo");
                if (server.name == null || !server.name.equals(endPoint.name)) {
                    Logger2.debug("LocalAppClient", "update peer name");
                    server.name = endPoint.name;
                }

                server.advData = advData;
                server.commonInfo = new RemoteAppServer.CommonInfo(endPoint.getIdHash(), server.fallbackKey(null),
                        server.resolveName(null), endPoint.wifiMac, endPoint.state, endPoint.getExtraHash());
                server.setEndPointKey(endPoint);
                String id = endPoint.getIdHash() == null ? "null" : new String(endPoint.getIdHash());
                String uid = endPoint.getExtraHash() != null ? PrivacyUtils2.bytesToHexString(endPoint.getExtraHash()) : "null";
                Logger2.verbose("RemoteAppServer", "endPointCommonInfo 2 id " + id + " uid " + uid);
                server.onEndPointFound2(endPoint);
            }

            // Both branches meet here: the app is told only when the server has a callback, which
            // a new server takes from the LocalAppClient.
            ConnectionCallback callback = server.callback;
            if (callback != null) {
                Logger2.info("LocalAppClient", "-notifyInvitationAccepted- ready to callback app");
                JSONObject json = server.buildEndPointInfo();
                bdAddrStr = endPoint.physicalBtAddr;
                if (!TextUtils.isEmpty(bdAddrStr)) {
                    try {
                        // Only an existing bdAddr key is corrected to the peer's physical address;
                        // if buildEndPointInfo left the key out, none is added.
                        if (json.has("bdAddr") && !json.get("bdAddr").equals(bdAddrStr)) {
                            Logger2.debug("LocalAppClient", "set bdaddr right");
                            json.put("bdAddr", endPoint.physicalBtAddr);
                        }
                    } catch (JSONException ex) {
                        Logger2.error("LocalAppClient", "JSONException error : " + ex.getMessage());
                    }
                }

                Logger2.verbose("LocalAppClient", "onInvitationAccepted value：" + json.toString());
                // The JSON endpoint description and the raw advertised data go to the app under
                // the server's requestId.
                callback.onMessage(appId, server.requestId, json.toString(), advData);
            }
        } else {
            Logger2.error("c", "Not find localAppClient.");
        }

    }

    /**
     * Returns -1 when no entry exists for the key and 0 otherwise. Callers must pass the map key,
     * with bit 16 set for disc-type-4 invites, as handleInviteNotify does.
     */
    public final synchronized int abortInvitation(int appId, int errCode) {
        if (this.inviteQueries.containsKey(appId)) {
            InviteQueryForm inviteQueryForm = this.inviteQueries.get(appId);
            if (inviteQueryForm == null) {
                Logger2.error("c", "abortInvitation inviteQueryForm is null");
                return 0;
            }

            if (inviteQueryForm.accepter != null) {
                // errCode reaches the accepter before teardown; an entry whose message 1000 has
                // not been handled yet has no accepter and is removed without one being told.
                inviteQueryForm.accepter.readValue(errCode);
            }

            try {
                // Holds this manager's lock for 300 ms between signalling the accepter and
                // removal; the finally block removes the entry and quits its looper even if the
                // sleep is interrupted.
                Thread.sleep(300L);
            } catch (Exception e) {
                Logger2.error("c", "abortInvitation : " + e.getMessage());
            } finally {
                this.removeInviteByAppId(appId);

            }
        } else {
            Logger2.error("c", "iAccepter is null.");
            return -1;
        }

        return 0;
    }

    /**
     * Registers or re-registers an invite and starts its accepter asynchronously. A null letter is
     * only logged. An existing entry under the same key is replaced, kept with a rejection sent,
     * or dropped, depending on its accepter's state; a BLE-origin invite while Wi-Fi is off is not
     * registered at all.
     */
    public final void registerInvite(int appId, InviteLetter inviteLetter, ConnectionCallback callback,
                               RemoteAppClient remoteAppClient, EndPoint endPoint) {
        int uniqueId;
        if (inviteLetter == null) {
            Logger2.error("c", "error:message is illegal.");
        } else {
            boolean isLanLan;
            int inviteMode;
            // invites found over disc type 4 are keyed with bit 16 set
            if (inviteLetter.getDiscType() == 4) {
                uniqueId = appId | 0x10000;
                isLanLan = true;
            } else {
                uniqueId = appId;
                isLanLan = false;
            }

            // inviteMode only sets the mode value passed to the onResult callbacks below: 0 for
            // invite type 1 over conn 32 and disc 2, 1 for invite type 1 over conn 8 and disc 4, 2
            // for anything else. handleAcceptInviteConnectEvent makes its own choice from the
            // letter.
            if (inviteLetter.getInviteType() == 1 && inviteLetter.getConnType() == 32 && inviteLetter.getDiscType() == 2) {
                inviteMode = 0;
            } else if (inviteLetter.getInviteType() == 1 && inviteLetter.getConnType() == 8 && inviteLetter.getDiscType() == 4) {
                inviteMode = 1;
            } else {
                inviteMode = 2;
            }

            if (this.inviteQueries.containsKey(uniqueId)) {
                boolean unique = false;

                InviteQueryForm query = this.inviteQueries.get(uniqueId);
                // The existing form takes the new callback before deciding, so a rejection below
                // reaches the new caller rather than the earlier one.
                query.callback = callback;
                if (this.inviteQueries.containsKey(uniqueId)) {
                    InviteQueryForm inviteQueryForm = this.inviteQueries.get(uniqueId);
                    if (inviteQueryForm == null) {
                        unique = false;
                    } else if (inviteQueryForm.accepter instanceof MdnsInviteAccepter) {
                        MdnsInviteAccepter mdnsAccepter = (MdnsInviteAccepter) inviteQueryForm.accepter;
                        if (!mdnsAccepter.accepting && !mdnsAccepter.isMdnsConnected()) {
                            Logger2.debug("Invite-MdnsAccepterCreater", "forece reset.");
                            unique = true;
                        } else {
                            unique = false;
                        }
                    } else if (inviteQueryForm.accepter instanceof SoftApInviteAcceptor) {
                        // A soft-AP accepter may be replaced only when hasMultipleP2pConnections
                        // is false and locationReady is set.
                        WifiGovernor wifiGovernor = MiConnectService.instance.wifiGovernor;
                        unique = !wifiGovernor.hasMultipleP2pConnections() && wifiGovernor.locationReady.get();
                        Logger2.info("c", StringAppendHelper.appendBoolean("ignoreLimit = ", unique));
                    } else if (inviteQueryForm.accepter instanceof BluetoothInviteAccepter) {
                        unique = true;
                    }
                }

                // Replacement goes through removeInviteByAppId, which also quits the old looper;
                // the later inviteQueries.remove drops only the map entry without touching its
                // handler.
                if (unique) {
                    Logger2.info("c", "remove it.");
                    this.removeInviteByAppId(uniqueId);
                } else {
                    // Every form this method creates is marked accepted, so an existing entry that
                    // cannot be replaced normally leads to a REJECTED report and an early return,
                    // leaving the old invite in place.
                    if (query != null && query.accepted) {
                        Logger2.error("c", "this appId :{ " + uniqueId + " } is accepted,ignore it.");
                        // No REJECTED report is sent while bleInvite is set, but the call still
                        // returns without registering.
                        if (!this.bleInvite) {
                            int rejectedCode = ResultCode.REJECTED.getCode();
                            InviteQueryForm rejectForm = getAccessor(uniqueId);
                            if (rejectForm == null) {
                                Logger2.error("c", "rejectInviteNotify inviteQueryForm is null");
                            } else {
                                ConnectionCallback rejectCallback = rejectForm.callback;
                                if (rejectCallback == null) {
                                    Logger2.error("c", "rejectInviteNotify callback is null");
                                } else {
                                    RemoteAppClient client = rejectForm.clientInfo;
                                    // The remote id comes from the stored form's client, or 0 when
                                    // it has none.
                                    rejectCallback.onResult(uniqueId, client != null ? client.remoteId : 0, null, inviteMode, null, rejectedCode);
                                }
                            }
                        }

                        return;
                    }

                    Logger2.info("c", "remove it.");
                    this.inviteQueries.remove(uniqueId);
                }
            }

            // BLE path, skipped for disc type 4: report CONNECTION_INVITED unless Wi-Fi was found
            // off last time, clear bleInvite, then refuse to register while Wi-Fi is off. Example:
            // with Wi-Fi off, the first call reports and sets wifiDisabled; a later call with
            // bleInvite set again skips the report and, if Wi-Fi is now on, clears the flag and
            // continues.
            if (this.bleInvite && !isLanLan) {
                Logger2.debug("c", "report ble invite event.");
                boolean isWifiEnabled = false;
                if (!this.wifiDisabled) {
                    callback.onResult(uniqueId, remoteAppClient != null ? remoteAppClient.remoteId : 0, null, inviteMode, null,
                            ResultCode.CONNECTION_INVITED.getCode());
                }

                this.bleInvite = false;
                isWifiEnabled = checkWifiIsEnable(BtAddressProvider.context);

                if (!isWifiEnabled) {
                    this.wifiDisabled = true;
                    Logger2.info("c", "error: wifi switch is not open.");
                    return;
                }

                this.wifiDisabled = false;
            }

            // The new form is keyed by uniqueId but records the plain appId as clientId.
            InviteQueryForm inviteQueryForm = new InviteQueryForm();
            inviteQueryForm.callback = callback;
            inviteQueryForm.accepted = true;
            inviteQueryForm.letter = inviteLetter;
            inviteQueryForm.endPoint = endPoint;
            inviteQueryForm.clientId = appId;
            InviteManager invManager = this;
            // The reject listener is attached under the client's own lock, so a later disconnect
            // of this client can abort the invite.
            if (remoteAppClient != null) {
                inviteQueryForm.clientInfo = remoteAppClient;
                InviteListener listener = this.rejectListener;
                synchronized (remoteAppClient) {
                    if (listener != null) {
                        remoteAppClient.inviteCallback = listener;
                    } else {
                        Logger2.error("RemoteAppClient", "setIAffectInivteEvent iAffectInivteEvent null");
                    }
                }
            }

            this.inviteQueries.put(uniqueId, inviteQueryForm);
            Logger2.debug("c", "registerThreadHandlerForEachInvite");

            // Each invite gets its own HandlerThread; its name joins a fixed prefix with a random
            // number from 0 to 99, so names can repeat across invites.
            if (invManager.inviteQueries.containsKey(uniqueId)) {
                InviteQueryForm  invQueryForm = invManager.inviteQueries.get(uniqueId);
                if (invQueryForm == null) {
                    Logger2.error("c", "Get inviteQueryForm null.");
                } else {
                    SecureRandom random = new SecureRandom();
                    int seed = random.nextInt(100);
                    HandlerThread mInviteHandlerThread = null;
                    String threadName = StringFormatter.format(seed, "invite_thread_");
                    mInviteHandlerThread = new HandlerThread(threadName);
                    mInviteHandlerThread.start();
                    mInviteHandlerThread.setUncaughtExceptionHandler(new InviteExceptionHandler());
                    Looper invHdLooper = mInviteHandlerThread.getLooper();
                    invQueryForm.handler = invManager.new InviteEventHandler(invHdLooper);
                }
            } else {
                Logger2.error("c", "error:InviteQueryForm is null");
            }

            // Re-reads the entry so the message is posted only if it still has a handler; message
            // 1000 carries the letter and the map key, and the handler thread builds the accepter.
            inviteQueryForm = getAccessor(uniqueId);
            if (inviteQueryForm != null && inviteQueryForm.handler != null) {
                Message msg = Message.obtain();
                msg.what = 1000;
                msg.obj = inviteLetter;
                msg.arg1 = uniqueId;
                msg.arg2 = 0;
                msg.setData(null);
                // A zero delay still moves the accepter's creation onto the invite thread, so it
                // can run after this method returns or alongside it.
                inviteQueryForm.handler.sendMessageDelayed(msg, 0L);
            } else {
                Logger2.debug("c", StringFormatter.format(uniqueId, "sendInviteMessage mInviteHandler is null:"));
            }
        }
    }

    /**
     * Runs on the invite's thread. Normalises the letter first: conn type 2 turns disc 0 into 32
     * and invite type 0 into 1. Then chooses by invite type 1 plus conn 32 and disc 2 for mDNS,
     * conn 2 for soft AP, or conn 4 for Bluetooth; everything else gets a do-nothing Channel.
     * Example: type 0, conn 2, disc 0 becomes type 1, disc 32 and gets the soft-AP accepter.
     */
    private void handleAcceptInviteConnectEvent(InviteLetter letter, int appId) {
        Logger2.info("c", "handleAcceptInviteConnectEvent");
        InviteQueryForm form = this.getAccessor(appId);
        if (form == null) {
            Logger2.error("c", "inviteQueryForm is null.");
        } else {
            int connType = letter.getConnType();
            int discType = letter.getDiscType();
            if (discType == 0 && connType == 2) {
                discType = 32;
            }

            int inviteMode = letter.getInviteType();
            if (inviteMode == 0 && connType == 2) {
                inviteMode = 1;
            }

            // Accepters build their own handlers on the invite thread's looper; without a looper
            // they get none.
            Looper looper = form.handler != null ? form.handler.getLooper() : null;
            int cId = form.clientId;
            Channel accepter = null;
            if (inviteMode == 1 && connType == 32 && discType == 2) {
                MdnsInviteAccepter mdnsAccepter = new MdnsInviteAccepter();
                mdnsAccepter.remoteClient = null;
                mdnsAccepter.connector = null;
                mdnsAccepter.resultCallback = null;
                mdnsAccepter.savedDiscSetting = null;
                mdnsAccepter.inviteLetter = null;
                mdnsAccepter.timeoutHandler = null;
                mdnsAccepter.accepting = false;
                // The accepter receives the plain appId from clientId, while the InviteTarget
                // below gets the map key, which may carry bit 16.
                mdnsAccepter.connType = cId;
                if (looper != null) {
                    mdnsAccepter.timeoutHandler = mdnsAccepter.new TimeoutHandler(looper);
                }

                accepter = mdnsAccepter;
            } else if (inviteMode == 1 && connType == 2) {
                SoftApInviteAcceptor softapAccepter = new SoftApInviteAcceptor();
                softapAccepter.helper = null;
                softapAccepter.remoteClient = null;
                softapAccepter.inviteLetter = null;
                softapAccepter.connector = null;
                softapAccepter.handler = null;
                softapAccepter.listener = new SoftApNotifierListener(softapAccepter);
                softapAccepter.resultCode = cId;
                if (looper != null) {
                    softapAccepter.handler = softapAccepter.new SoftApHandler(looper);
                }

                accepter = softapAccepter;
            } else if (inviteMode == 1 && connType == 4) {
                BluetoothInviteAccepter btAccepter = new BluetoothInviteAccepter();
                btAccepter.resultCallback = null;
                btAccepter.endPoint = null;
                btAccepter.connector = null;
                btAccepter.connectStatus = -1;
                btAccepter.inviting = false;
                btAccepter.inviteType = cId;
                if (looper != null) {
                    btAccepter.timeoutHandler = btAccepter.new InviteHandler(cId, looper);
                }

                btAccepter.connectService = MiConnectService.instance;
                accepter = btAccepter;
            } else {
                // Other invite types get an accepter that does nothing.
                accepter = new Channel() {
                    public void open() {}
                    public void setListener(InviteTarget inviteTarget) {}
                    public int readValue(int i) { return 0; }
                    public void setName4(String str) {}
                };
            }

            Logger2.info("c", "invite accept.");
            // Stored before setListener and open, so abortInvitation and notifyAcceptChanged can
            // reach the accepter as soon as it starts.
            form.accepter = accepter;
            accepter.setListener(new InviteTarget(this, appId));
            accepter.open();
        }
    }

    /**
     * Tears down every invite: drops pending messages, quits each looper safely, then empties the
     * map; unlike abortInvitation, no accepter is told.
     */
    public final void releaseHandlers() {
        Iterator iterator = this.inviteQueries.keySet().iterator();

        while (iterator.hasNext()) {
            Integer key = (Integer) iterator.next();
            InviteQueryForm form = this.inviteQueries.get(key);
            if (form == null) {
                continue;
            }

            if (form.handler != null) {
                form.handler.removeCallbacksAndMessages(null);
                Looper looper = form.handler.getLooper();
                if (looper != null) {
                    looper.quitSafely();
                }
            }
        }

        this.inviteQueries.clear();
    }

    /**
     * Returns a new set of the current keys, with bit 16 still set for disc-type-4 invites; an
     * empty map yields an empty set.
     */
    public final synchronized HashSet<Integer> getInviteAppIds() {
        HashSet<Integer> appIds = new HashSet();
        if (this.inviteQueries.size() == 0) {
            return appIds;
        } else {
            try {
                for (Iterator iterator = this.inviteQueries.keySet().iterator(); iterator.hasNext(); ) {
                    Integer key = (Integer) iterator.next();
                    appIds.add(key);
                }
            } catch (Exception ex) {
                Logger2.error("c", "getInviteAppId Exception:" + ex.getMessage());
            }

            return appIds;
        }
    }

    /**
     * False when the context is null, no WifiManager is returned, or the lookup throws.
     */
    private boolean checkWifiIsEnable(Context context) {
        boolean isWifiEnabled = false;

        try {
            if (context != null) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
                isWifiEnabled = wifiManager == null ? false : wifiManager.isWifiEnabled();
            }
        } catch (Exception ex) {
            Logger2.error("h", "error: checkWifiIsEnable exception:" + ex.getMessage());
        }

        return isWifiEnabled;
    }

    /**
     * Returns the stored form itself, or null with an error log when the key is absent.
     */
    public final InviteQueryForm getAccessor(int appId) {
        if (this.inviteQueries.containsKey(appId)) {
            return this.inviteQueries.get(appId);
        } else {
            Logger2.error("c", "appid is illegal parameter.");
            return null;
        }
    }

    /**
     * Handles a peer's JSON notice such as the one handleInviteRequest builds. Only
     * invite_error_cause 1 acts, aborting with error 1 under app_id with bit 16 set. Example:
     * app_id 7 aborts key 65543; if app_id is missing or parsing fails, -1 | 65536 stays -1 and
     * abortInvitation finds no entry.
     */
    public final void handleInviteNotify(String notifyConntentStr) {
        if (TextUtils.isEmpty(notifyConntentStr)) {
            Logger2.error("c", "handleNotifyByClient notifyConntentStr null");
            return;
        }

        int appId = -1;
        int inviteErrorCause = -1;

        try {
            JSONObject notifyObj = new JSONObject(notifyConntentStr);
            if (notifyObj.has("invite_error_cause")) {
                inviteErrorCause = notifyObj.getInt("invite_error_cause");
            }

            if (notifyObj.has("app_id")) {
                appId = notifyObj.getInt("app_id");
            }
        } catch (JSONException ex) {
            Logger2.error("c", "handleNotifyByClient exception : " + ex.getMessage());
        }

        Logger2.info("c", "handleNotifyByClient : appid value { " + appId + " }, invite error value { " + inviteErrorCause + " }.");
        if (inviteErrorCause == 1) {
            this.abortInvitation(appId | 65536, 1);
        } else {
            Logger2.error("c", "Not support to handle, check it.");
        }

    }

    /**
     * Forwards a state string to the accepter of the disc-type-4 invite for clientId; the bit-16
     * key is built here, so callers pass the plain id.
     */
    public final void notifyAcceptChanged(int clientId, String state) {
        clientId |= 0x10000;
        if (!this.inviteQueries.containsKey(clientId)) {
            Logger2.info("c", StringFormatter.format(clientId, "Not call onAcceptChanged: not invite process : "));
            return;
        }

        InviteQueryForm form = this.inviteQueries.get(clientId);
        if (form == null) {
            Logger2.error("c", "abortInvitation inviteQueryForm is null");
            return;
        }

        if (form.accepter != null) {
            // An entry whose accepter has not been created yet drops the state with an error log.
            form.accepter.setName4(state);
        } else {
            Logger2.error("c", "error, iAccepter is null");
        }

    }

    /** Records the peer's Bluetooth address on the app's pending invitation, when there is one. */
    public final void updateBtAddress(int appId, String address) {
        // Unlike notifyAcceptChanged, the key is used as given, so a disc-type-4 invite needs bit
        // 16 already set.
        InviteQueryForm form = this.inviteQueries.get(appId);
        if (form != null && form.endPoint != null) {
            form.endPoint.physicalBtAddr = address;
        }
    }

    /**
     * Does nothing for an absent key. Otherwise discards the entry's queued messages, including a
     * pending 1000, quits its looper so the invite thread ends, and removes the entry; the
     * accepter itself is not told.
     */
    public final void removeInviteByAppId(int appId) {
        if (this.inviteQueries.containsKey(appId)) {
            Logger2.debug("c", StringFormatter.format(appId, "removeInviteMapDataByAppId success : "));
            InviteQueryForm form = this.inviteQueries.get(appId);
            if (form != null && form.handler != null) {
                form.handler.removeCallbacksAndMessages(null);
                Looper looper = form.handler.getLooper();
                if (looper != null) {
                    looper.quitSafely();
                }
            }

            this.inviteQueries.remove(appId);

        }
    }
}
