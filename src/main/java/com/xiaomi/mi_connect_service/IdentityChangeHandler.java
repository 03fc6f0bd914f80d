/*
 * Responds to account and identity changes by tearing down connections and, on logout, wiping
 * stored data. onAccountChange acts only when the ids differ. It disconnects each remote server of
 * each client app, resets links, and disconnects every local server's clients. If the new id is
 * empty, it also clears the endpoint store, the UWB key preferences and the saved endpoint names.
 * onIdentityChange pushes the new id hash into the native layer. It then broadcasts the hash and
 * clears the client servers and links without the per-server disconnect sequence.
 */
package com.xiaomi.mi_connect_service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.xiaomi.idm.IDMNative;
import com.xiaomi.mi_connect_service.proto.onMiIdentityChangeProto;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import app.remote.LocalAppClient;
import app.remote2.LocalAppServer;
import app.remote2.RemoteAppServer;
import identity.IdentityChangeListener;
import identity.MiIdentityManager;
import app.uwb.prefs.PrefsStore;
import app.uwb.prefs.UwbKeyStore;
import app.ble3.Logger2;
import app.ble3.PrefsStorage;
import app.ble3.StateMachine2;
import app.ble3.DeviceConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public final class IdentityChangeHandler implements IdentityChangeListener {

    public final MiConnectService service;
    public final IDMNative idmNative;

    public IdentityChangeHandler(MiConnectService service, IDMNative idmNative) {
        this.service = service;
        this.idmNative = idmNative;
    }

    @Override
    public final void onAccountChange(String previousId, String currentId) {
        MiConnectService service = this.service;
        if (!TextUtils.equals(previousId, currentId)) {
            Logger2.info("MiConnectService", "ready to disconnect all connection");
            // Each server gets disconnectLevel(2) and then disconnectLevel(1) before the
            // synchronous wait. This loop blocks up to 3 seconds for every server that is not
            // already DISCONNECTED.
            for (LocalAppClient client : (CopyOnWriteArrayList<LocalAppClient>) service.clientApps) {
                for (RemoteAppServer server : client.remoteServers) {
                    server.disconnectLevel(2);
                    server.disconnectLevel(1);
                    TimeUnit unit = TimeUnit.SECONDS;
                    Logger2.debug("RemoteAppServer", "disconnectSync");
                    // Servers that are already disconnected skip the state-machine message and the
                    // wait.
                    if (server.status == AppServerStatusEnum.DISCONNECTED) {
                        continue;
                    }
                    // The queue is cleared first so that the later poll only sees a status posted
                    // after this disconnect request.
                    server.statusQueue.clear();
                    StateMachine2 stateMachine = server.stateMachine;
                    if (stateMachine != null && stateMachine.isInitialized()) {
                        // Message 6 is sent only once the state machine is initialised. Otherwise
                        // the wait below simply runs out.
                        stateMachine.sendMessage(6);
                    } else {
                        Logger2.error("RemoteAppServer", "remoteAppClientStateMachine has not been init completely.");
                    }
                    // Wait up to 3 seconds for the disconnect to be confirmed
                    try {
                        // A timeout makes poll return null without throwing. The catch runs only
                        // on interruption, and in both cases the loop moves on to the next server.
                        server.statusQueue.poll(3L, unit);
                        Logger2.debug("RemoteAppServer", "disconnectSync done -> status:");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger2.debug("RemoteAppServer", "disconnectSync done -> time out");
                    }
                }
                // Servers are cleared only after every one of them has been through the disconnect
                // sequence.
                client.clearServers();
            }
            service.linkManager.resetLinks();
            for (LocalAppServer server : (List<LocalAppServer>) service.governorRegistry.serverListView) {
                server.disconnectAllClientsSync();
            }
            // An empty new id means the account was logged out
            if (TextUtils.isEmpty(currentId)) {
                Logger2.debug("MiConnectService", "logout > clear data");
                EndPointStore endPointStore = EndPointStore.InstanceHolder.instance;
                Context applicationContext = service.getApplicationContext();
                Logger2.verbose("StoreManager", "clearAll invoked");
                // Clearing runs on the store's executor, so it may finish after this method
                // returns.
                endPointStore.executor.execute(new StoreClearTask(endPointStore, applicationContext));
                PrefsStore prefsStore = UwbKeyStore.getStore();
                (prefsStore.editor = prefsStore.preferences.edit()).clear();
                prefsStore.editor.commit();
                PrefsStorage nameCache = PrefsStorage.SingletonHolder.instance;
                Context context = MyApplication.getContext();
                // commit() writes synchronously, so the names are gone before the method returns.
                context.getSharedPreferences("endPoint_name_saving", Context.MODE_PRIVATE).edit().clear().commit();
            }
        }
    }


    @Override
    public final void onIdentityChange(onMiIdentityChangeProto.onMiIdentityChangeResult result) {
        Logger2.debug("MiConnectService", "onMiIdentityChange");
        // Results without an account-change message are ignored.
        if (result.hasOnAccountChangeMessage()) {
            ByteString idHash = result.getOnAccountChangeMessage().getIdHash();
            if (idHash.toByteArray() == null) {
                Logger2.error("MiConnectService", "getOnAccountChangeMessage, idHash null");
            }
            MiConnectService service = this.service;
            EventTracker tracker = service.eventTracker;
            // Force tracking on for this event except on device type 5, then restore the previous state
            boolean enabled = tracker.enabled;
            if (5 != DeviceConstants.deviceType) {
                tracker.enabled = true;
            }
            tracker.track(471);
            tracker.enabled = enabled;
            byte[] idHashBytes = idHash.toByteArray();
            String deviceId = service.deviceName;
            IDMNative idmNative = this.idmNative;
            // The native identity is set from the message's hash and this service's device name
            // before the raw message is passed on.
            idmNative.setIdentity(idHashBytes, deviceId);
            idmNative.accountChanged(result.getOnAccountChangeMessage().toByteArray());
            Intent intent = new Intent("com.xiaomi.mi_connect_service.id_hash_changed");
            // The broadcast carries the hash currently held by MiIdentityManager, not the bytes
            // taken from the message.
            byte[] currentIdHash = MiIdentityManager.SingletonHolder.instance.getIdHash();
            intent.putExtra("idhash", currentIdHash);
            // These flags let background receivers get the broadcast and give it foreground
            // priority.
            intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            MyApplication.getContext().sendBroadcast(intent);
            Logger2.debug("IntentDispatcher", "dispatch id hash changed " + PrivacyUtils2.bytesToHexString(currentIdHash));
            for (LocalAppClient client : (CopyOnWriteArrayList<LocalAppClient>) service.clientApps) {
                client.clearServers();
            }
            service.linkManager.resetLinks();
        }
    }
}
