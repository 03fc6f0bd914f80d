/*
 * Accepts an invite over a Wi-Fi soft access point and records the host as a stored endpoint once
 * the link comes up. setListener must run first, because it pulls the invite letter, callback,
 * remote client and result listener out of the InviteManager for the target. open then copies the
 * letter's SSID, password, channel and MAC into the remote client's current setting, switches that
 * setting to SoftAP, starts the advanced workflow and registers the listener on it. The listener
 * turns workflow events into messages for SoftApHandler, which saves the endpoint on connect, or
 * reports resultCode and unregisters on loss or failure.
 */
package app.invite;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.endpoint2.EndPointEntity;
import app.ble3.CryptoUtil2;
import app.ble3.Logger2;
import app.ble3.MapValueUtils;
import app.callback2.ConnectionCallback;
import app.remote.RemoteAppClient;

import channel.Channel;

import com.wrapper.nfc.StringConcatUtils;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointStore;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto;

import devicestore.InviteManager;
import devicestore.InviteTarget;

import java.util.EnumMap;
import java.util.HashMap;

public final class SoftApInviteAcceptor implements Channel {
    public ConnectionCallback helper;
    public RemoteAppClient remoteClient;
    public SoftApHandler handler;

    public SoftApNotifierListener listener;
    public DeviceInfoProto.InviteLetter inviteLetter;
    public InviteManager.InviteQueryAccessor connector;
    public InviteManager.ResultCallback result;
    /**
     * Passed as the first argument of result.onResult when the link is lost, with 2 as the second,
     * or fails, with 1.
     */
    public int resultCode;

    @Override
    public final void setName4(String value) {
        Logger2.verbose("Invite-SoftApAcceptCreater", "onInviteClientConnected is not imp. ");
    }

    @Override
    public final int readValue(int mc_version) {
        Logger2.error("Invite-SoftApAcceptCreater", "acceptEnd not need to imp.");
        return 0;
    }

    /**
     * Returns after logging when setListener has not supplied both the remote client and the
     * invite letter, since the credentials come from the letter and the workflow runs on the
     * client.
     */
    @Override
    public final void open() {
        if (this.remoteClient == null || this.inviteLetter == null) {
            Logger2.error("Invite-SoftApAcceptCreater", "acceptStart parameter error.");
            return;
        }
        // The letter's values pass through a map and are read back below. use5G is put as true, so
        // getBoolean finds a non-null value and use5G ends up true; the false default applies only
        // when that value is null.
        HashMap map = new HashMap();
        map.put("ssid", this.inviteLetter.getSsid());
        map.put("password", this.inviteLetter.getPwd());
        map.put("use5G", true);
        map.put("channel", this.inviteLetter.getChannel());
        map.put("macAddr", this.inviteLetter.getMacAddr());
        RemoteAppClient remoteAppClient = this.remoteClient;
        if (remoteAppClient != null) {
            Logger2.info("RemoteAppClient", "startAdvancedWorkflow with args");
            AppSettingRecord curSetting = remoteAppClient.localSession.getPolicy();
            // With no current setting, setCurrSetting(null) is called and the policy is read
            // again; if it is still null, the workflow is never started.
            if (curSetting == null) {
                Logger2.warn("RemoteAppClient", "curSetting is null, use target setting");
                remoteAppClient.localSession.setCurrSetting(null);
                curSetting = remoteAppClient.localSession.getPolicy();
                if (curSetting == null) {
                    Logger2.error("RemoteAppClient", "startAdvancedWorkflow, no setting available");
                    return;
                }
            }
            // Created on demand so the SoftAP entries below have a map to be written into.
            if (curSetting.subTypeValues == null) {
                Logger2.info("RemoteAppClient", "startAdvancedWorkflow connSetting is null, create one");
                curSetting.subTypeValues = new EnumMap(AppCommSubTypeEnum.class);
            }
            EnumMap<AppCommSubTypeEnum, Object> connSettings = curSetting.subTypeValues;
            String ssid = (String) map.get("ssid");
            String pwd = (String) map.get("password");
            String macAddr = (String) map.get("macAddr");
            Integer channel = MapValueUtils.getIntegerOrDefault(map, "channel", 0);
            boolean use5G = false;
            Boolean use5GValue = MapValueUtils.getBoolean(map, "use5G");
            if (use5GValue != null) {
                use5G = use5GValue;
            }
            // This only logs a warning: the workflow still starts with the empty SSID or password.
            if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(pwd)) {
                Logger2.warn("RemoteAppClient", "startAdvancedWorkflow, ssid or pwd is null");
            }
            // These entries replace any earlier SoftAP values in the client's setting, and both
            // IPv4 address entries are cleared to empty strings before commType is switched to
            // SoftAP.
            connSettings.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR, macAddr);
            connSettings.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, use5G);
            connSettings.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID, ssid);
            connSettings.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD, pwd);
            connSettings.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR, "");
            connSettings.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR, "");
            connSettings.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, channel);
            curSetting.commType = AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP;
            // the password is masked so that it never reaches the log
            Logger2.debug("RemoteAppClient", StringConcatUtils.concat("ssid:", ssid, ", pwd:", "******", ", user5G:").append(use5G).toString());
            // Makes sure a workflow object exists before the start call, so the notifier can be
            // attached to it afterwards.
            if (remoteAppClient.workflow == null) {
                remoteAppClient.getOrCreateWorkflow();
            }
            remoteAppClient.startAdvancedWorkflow(1, new EndPoint(AppDiscTypeEnum.NONE), true);
            RemoteAppClient currentClient = this.remoteClient;
            SoftApNotifierListener softApNotifierListener = this.listener;
            // Registering the listener is what lets SoftApHandler receive 1000, 1001 or 1002; with
            // no workflow, no events reach this acceptor.
            if (currentClient.workflow != null) {
                currentClient.workflow.addNotifier(softApNotifierListener);
                return;
            }
            return;
        }
        Logger2.warn("Invite-SoftApAcceptCreater", "remote app client is null");
    }

    /**
     * Resolves everything open needs from the target's InviteManager. A null letter from the
     * accessor keeps any letter already held. remoteClient becomes null when the manager has no
     * query form for the accessor's appId, and open then logs and returns.
     */
    @Override
    public final void setListener(InviteTarget inviteTarget) {
        Logger2.info("Invite-SoftApAcceptCreater", "registerReceiverObserver.");
        // Inner-class creation: the accessor is bound to inviteTarget.manager and queries by
        // inviteTarget.queryKey.
        InviteManager.InviteQueryAccessor inviteQueryAccessor = inviteTarget.manager.new InviteQueryAccessor(inviteTarget.queryKey);
        this.connector = inviteQueryAccessor;
        InviteManager.InviteQueryAccessor connector = inviteQueryAccessor;
        DeviceInfoProto.InviteLetter inviteLetter = connector.getInviteLetter();
        if (inviteLetter != null) {
            this.inviteLetter = inviteLetter;
        }
        this.helper = this.connector.getCallback();
        InviteManager.InviteQueryAccessor currentConnector = this.connector;
        InviteManager.InviteQueryForm inviteQueryForm = inviteTarget.manager.getAccessor(currentConnector.appId);
        this.remoteClient = inviteQueryForm != null ? inviteQueryForm.clientInfo : null;
        this.result = inviteTarget.manager.resultCodeListener;
    }

    /**
     * Handles the codes posted by SoftApNotifierListener on the looper passed in: 1000 for
     * connected, 1001 for lost and 1002 for failed.
     */
    public final class SoftApHandler extends Handler {

        public SoftApHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1000:
                    SoftApInviteAcceptor.saveSoftApInfo(SoftApInviteAcceptor.this);
                    return;
                // Lost: reports resultCode with 2, then removes the listener from the workflow so
                // no further events are posted for this acceptor.
                case 1001:
                    if (SoftApInviteAcceptor.this.result != null) {
                        SoftApInviteAcceptor.this.result.onResult(SoftApInviteAcceptor.this.resultCode, 2);
                    } else {
                        Logger2.error("Invite-SoftApAcceptCreater", "handleAdvancedLost mIIviteResult is null");
                    }
                    RemoteAppClient remoteAppClient = SoftApInviteAcceptor.this.remoteClient;
                    if (remoteAppClient != null) {
                        SoftApNotifierListener softApNotifierListener = SoftApInviteAcceptor.this.listener;
                        if (remoteAppClient.workflow != null) {
                            remoteAppClient.workflow.removeNotifier(softApNotifierListener);
                            return;
                        }
                        return;
                    }
                    return;
                // Failed: does the same as lost, but reports 1 as the second argument.
                case 1002:
                    if (SoftApInviteAcceptor.this.result != null) {
                        SoftApInviteAcceptor.this.result.onResult(SoftApInviteAcceptor.this.resultCode, 1);
                    } else {
                        Logger2.error("Invite-SoftApAcceptCreater", "handleAdvancedLost handleAdvancedFailed is null");
                    }
                    RemoteAppClient clientToDetach = SoftApInviteAcceptor.this.remoteClient;
                    if (clientToDetach != null) {
                        SoftApNotifierListener listenerToDetach = SoftApInviteAcceptor.this.listener;
                        if (clientToDetach.workflow != null) {
                            clientToDetach.workflow.removeNotifier(listenerToDetach);
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Stores the host from the invite letter in EndPointStore, keyed by the bytes of the first
     * three characters of the letter's idHash. A known endpoint is updated only when its saved
     * address or model no longer matches the letter's MAC or SSID. An unknown one is stored as a
     * new SoftAP endpoint.
     */
    private static void saveSoftApInfo(SoftApInviteAcceptor softApConnector) {
        Logger2.info("Invite-SoftApAcceptCreater", "saveSoftApInfo");
        if (softApConnector.inviteLetter == null) {
            Logger2.error("Invite-SoftApAcceptCreater", "saveSoftApInfo error.");
            return;
        }
        DeviceInfoProto.InviteLetter accessoryMsg = softApConnector.inviteLetter;
        String mEpId = accessoryMsg.getIdHash();
        // Shorter hashes are rejected because the store key comes from substring(0, 3), which
        // would throw on a two-character value such as "ab".
        if (mEpId.length() < 3) {
            Logger2.error("Invite-SoftApAcceptCreater", "illeagal idHash length " + mEpId.length());
            return;
        }
        EndPoint softEndPoint = new EndPoint(AppDiscTypeEnum.IP_SOFTAP);
        EndPointStore manager = EndPointStore.InstanceHolder.instance;
        EndPointEntity endPointEntity = manager.getEndPoint(mEpId.substring(0, 3).getBytes());
        if (endPointEntity != null) {
            Logger2.info("Invite-SoftApAcceptCreater", "non-first-time connected");
            // The entity keeps the MAC in address and the SSID in model. When either has changed,
            // deviceId is regenerated from the new MAC and the entity is saved asynchronously;
            // otherwise nothing is written.
            if (!softApConnector.inviteLetter.getMacAddr().equals(endPointEntity.address) || !softApConnector.inviteLetter.getSsid().equals(endPointEntity.model)) {
                Logger2.error("Invite-SoftApAcceptCreater", "MacAddr or ssid are changed from last saved endpoint!");
                endPointEntity.address = softApConnector.inviteLetter.getMacAddr();
                endPointEntity.deviceId = CryptoUtil2.generateInitPassword(softApConnector.inviteLetter.getMacAddr());
                endPointEntity.model = softApConnector.inviteLetter.getSsid();
                manager.storeEndPointAsync(MyApplication.getContext(), endPointEntity);
                return;
            }
            return;
        }
        int mcVersion = softApConnector.inviteLetter.getMcVersion();
        String macAddr = softApConnector.inviteLetter.getMacAddr();
        softEndPoint.setIdHash(mEpId.substring(0, 3).getBytes());
        // The version packs major in the high 16 bits and minor in the low 16, so 0x00020005 gives
        // major 2 and minor 5.
        softEndPoint.versionMajor = mcVersion >> 16;
        softEndPoint.versionMinor = mcVersion & 0xffff;
        softEndPoint.wifiMac = macAddr;
        DeviceInfoProto.SecurityMode securityMode = softApConnector.inviteLetter.getSecurityMode();
        // UNRECOGNIZED is stored as -1 because protobuf's getNumber throws for it; other modes are
        // narrowed to a byte.
        softEndPoint.securityMode = (byte) (securityMode == DeviceInfoProto.SecurityMode.UNRECOGNIZED ? -1 : securityMode.getNumber());
        // The new endpoint is stored with the letter's connection type, its SSID and a password
        // generated from the MAC, using the same generator as when a known endpoint's MAC changes.
        manager.storeEndPoint(MyApplication.getContext(), softEndPoint, softApConnector.inviteLetter.getConnType(), softApConnector.inviteLetter.getSsid(), CryptoUtil2.generateInitPassword(macAddr));
    }
}
