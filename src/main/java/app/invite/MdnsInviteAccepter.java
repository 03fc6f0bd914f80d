/*
 * Accepts an invite over mDNS by changing the advertising of the local app server registered for
 * connType. setListener loads the invite letter, result callback and remote client, and open swaps
 * the server's advData for the one-byte invite key, refreshes governors and advertising, and arms
 * a 15-second TimeoutHandler message. When that message fires, a remote client that has not
 * reached its connected state is disconnected and reported, while for a connected one the original
 * advData is restored and advertising stops. readValue cancels the timer and does the same restore
 * early.
 */
package app.invite;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.ble3.Logger2;
import app.ble3.StateMachine2;
import app.callback2.ConnectionCallback;
import app.remote.RemoteAppClient;
import app.remote2.LocalAppServer;

import channel.Channel;

import com.ixleria.wifi.aware.StringAppendHelper;

import com.xiaomi.mi_connect_service.AdvertisingManager;
import com.xiaomi.mi_connect_service.LocalAppServerHolder;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.ServiceUuids;
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto;

import devicestore.InviteManager;
import devicestore.InviteTarget;

import java.util.List;

import statemachine.State2;

public final class MdnsInviteAccepter implements Channel {

    private static final String TAG = "Invite-MdnsAccepterCreater";
    /**
     * Message code for the 15-second check; open posts it using the literal 888.
     */
    private static final int TIME_OUT_DETECTION = 888;
    private static final int TIME_OUT_CLEAR = 60000 / 4; // 15s
    public TimeoutHandler timeoutHandler;
    public RemoteAppClient remoteClient;
    public InviteManager.InviteQueryAccessor connector;
    public ConnectionCallback resultCallback;
    /**
     * Holds the server's advData from before open replaced it; it is restored at the end or on
     * timeout only if non-null.
     */
    public byte[] savedDiscSetting;
    public boolean accepting;
    public DeviceInfoProto.InviteLetter inviteLetter;
    /**
     * Chooses the local app server through ServiceUuids and is the first argument of the timeout
     * report; the shown code never assigns it.
     */
    public int connType;

    @Override
    public final void open() {
        Logger2.error(TAG, "acceptStart");
        if (inviteLetter == null) {
            Logger2.warn(TAG, "acceptStart arCodeInfo is null.");
            return;
        }
        // accepting is set even when no server is found, and only the timeout handler clears it.
        accepting = true;
        LocalAppServer localAppServer = this.findServer();
        if (localAppServer != null) {
            savedDiscSetting = localAppServer.advData;
            // The invite key is narrowed to its low 8 bits, so 0x1A3 is advertised as 0xA3.
            localAppServer.advData = new byte[]{(byte) inviteLetter.getInviteKey()};
            MiConnectService miService = MiConnectService.instance;
            if (miService != null) {
                int discSetting = localAppServer.discSetting;
                Logger2.debug(TAG, "LocalAppServer getDiscSetting value { " + discSetting + " }.");
                miService.attributeManager.updateGovernors(discSetting);
                AdvertisingManager advmanager = miService.advertisingManager;
                if (advmanager != null) {
                    // needDelayOnUpdate is raised only around this one updateAdvertising call and
                    // lowered right after.
                    advmanager.needDelayOnUpdate = true;
                    advmanager.updateAdvertising(discSetting);
                    advmanager.needDelayOnUpdate = false;
                    // The timeout is armed only when both the service and its advertising manager
                    // exist; otherwise only readValue restores the advertising.
                    timeoutHandler.sendEmptyMessageDelayed(888, TIME_OUT_CLEAR);
                }
            }
        }
    }

    @Override
    public final void setListener(InviteTarget inviteTarget) {
        Logger2.error(TAG, "registerReceiverObserver.");
        connector = inviteTarget.manager.new InviteQueryAccessor(inviteTarget.queryKey);
        DeviceInfoProto.InviteLetter code = connector.getInviteLetter();
        if (code != null) {
            inviteLetter = code;
        }
        resultCallback = connector.getCallback();
        InviteManager.InviteQueryAccessor accessor = connector;
        Object lock = inviteTarget.manager;
        InviteManager.InviteQueryForm queryForm = inviteTarget.manager.getAccessor(accessor.appId);
        remoteClient = queryForm != null ? queryForm.clientInfo : null;
    }

    @Override
    public final int readValue(int type) {
        Logger2.debug(TAG, "acceptEnd");
        if (timeoutHandler != null) {
            // Cancels a pending timeout first, so no disconnect report follows this end.
            timeoutHandler.removeMessages(TIME_OUT_DETECTION);
        }
        LocalAppServer localAppServer = findServer();
        if (localAppServer != null) {
            if (savedDiscSetting != null) {
                localAppServer.advData = savedDiscSetting;
            }

            localAppServer.stopAdvertising();
        }

        return 0;
    }

    @Override
    public final void setName4(String result) {
        Logger2.debug(TAG, "onInviteClientConnected is not imp. ");
    }

    /**
     * Returns the first server whose uuid equals the one ServiceUuids maps connType to, or null
     * when the holder is missing, connType is unsupported or no server matches.
     */
    public final LocalAppServer findServer() {
        LocalAppServerHolder localAppServerHolder = LocalAppServerHolder.getInstance();
        if (localAppServerHolder == null) {
            Logger2.warn(TAG, "LocalAppServer findServer is null.");
            return null;
        } else {
            if (!ServiceUuids.isSupportedUuid(connType)) {
                return null;
            }

            LocalAppServer localAppServer = null;

            for (LocalAppServer server : (List<LocalAppServer>) localAppServerHolder.serverListView) {
                if (server.uuid.equals(ServiceUuids.getUuid(connType))) {
                    localAppServer = server;
                    break;
                }
            }
            return localAppServer;
        }
    }

    /**
     * True only when the remote client's state machine has a non-empty state stack whose top entry
     * is its connectedState; a null client, machine or handler, or a top index below 0, gives
     * false.
     */
    public final boolean isMdnsConnected() {
        if (remoteClient == null) {
            Logger2.error(TAG, "isJudgeMdnsConnected mRemoteAppClient null");
            return false;
        }
        boolean status;
        StateMachine2 stateMachine = remoteClient.stateMachine;
        if (stateMachine != null) {
            StateMachine2.SmHandler smHandler = stateMachine.handler;
            State2 currentState = null;
            if (smHandler != null) {
                int topIndex = smHandler.stateStackTopIndex;
                if (topIndex >= 0) {
                    currentState = smHandler.stateStack[topIndex].state;
                }
            }
            Logger2.error("RemoteAppClient", "getConnectedState :" + (currentState != null ? currentState.getName() : null));
            if (currentState == remoteClient.stateMachine.connectedState) {
                status = true;
            } else {
                Logger2.warn("RemoteAppClient", "getConnectedState remoteAppClientStateMachine null");
                status = false;
            }
        } else {
            Logger2.warn("RemoteAppClient", "getConnectedState remoteAppClientStateMachine null");
            status = false;
        }
        Logger2.debug(TAG, StringAppendHelper.appendBoolean("isJudgeMdnsConnected isMdnsConnected : ", status));
        return status;
    }

    public final class TimeoutHandler extends Handler {

        public TimeoutHandler(Looper looper) {
            super(looper);

        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            int what = msg.what;
            //noinspection SwitchStatementWithTooFewBranches
            switch (what) {
                case TIME_OUT_DETECTION:
                    Logger2.error(TAG, "TIME_OUT_CLEAR to clear mdns resoures.");
                    // The timeout clears accepting whichever branch follows.
                    accepting = false;
                    boolean mdnsConnected = isMdnsConnected();
                    // Not connected after 15 seconds: the remote client is disconnected, and a
                    // DISCONNECT_FROM_END_POINT_SUCCESS result is reported with 0 and no JSON.
                    if (!mdnsConnected) {
                        Logger2.error(TAG, "notify remoteAppClient disconnect");
                        if (remoteClient != null) {
                            remoteClient.disconnect();
                        }
                        if (resultCallback == null) {
                            Logger2.error(TAG, "acceptStart callback is null.");
                        } else if (inviteLetter == null) {
                            Logger2.error(TAG, "acceptStart arCodeInfo is null.");
                        } else {
                            // The id hash bytes use the platform default charset, and an empty
                            // string is passed on as empty bytes rather than mapped to 0.
                            int idHashHex = EndPointIds.fromIdHash(inviteLetter.getIdHash() != null ? inviteLetter.getIdHash().getBytes() : null);
                            resultCallback.onResult(connType, idHashHex, null, 0, null, ResultCode.DISCONNECT_FROM_END_POINT_SUCCESS.getCode());
                        }
                    } else {
                        // Connected: the saved advData is restored and advertising stops, as in
                        // readValue.
                        Logger2.error(TAG, "stop mdns.");
                        LocalAppServer localAppServer = findServer();
                        if (localAppServer != null) {
                            if (savedDiscSetting != null) {
                                localAppServer.advData = savedDiscSetting;
                            }
                            localAppServer.stopAdvertising();
                        }
                    }
            }

        }
    }
}
