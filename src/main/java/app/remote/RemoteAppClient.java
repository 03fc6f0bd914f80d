/*
 * Tracks one remote client of a local app server and drives its connection through a handler-based
 * state machine. A request message carries the peer's settings and endpoint into
 * DisconnectedState, which may join a Wi-Fi P2P group and block for the result, then asks the app
 * through onAuth and moves through the initiated, accepted and connected states as accept, reject
 * and disconnect messages arrive. Endpoints found over different discovery types are kept per type
 * in endPointMap. electOptimalEndPoint picks the one under optimalDiscType and overlays the peer
 * details held in endPointInfo. Outgoing connection messages are encoded as protobuf or JSON
 * according to the endpoint version, and encrypted by a cipher chosen from encryptEnabled and the
 * major version. When a bypass workflow is attached, disconnect and shouldDestroyMe close it
 * through runWorkflowCommand instead of posting to the state machine, and rejectConnection offers
 * it a non-zero level first.
 */
package app.remote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.google.protobuf.ByteString;
import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.continuity.proxy.ProxyWorkflowRunnable;
import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AbilityInfoNegotiator;
import com.xiaomi.mi_connect_service.AppClientStatusEnum;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointStore;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.LocalAppServerHolder;
import com.xiaomi.mi_connect_service.McVersion;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.ScanResultListener;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.ChannelType;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.ConnLevel;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.constant.PriorityTableInit;
import com.xiaomi.mi_connect_service.proto.ConnectionProto;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvHelper;
import com.xiaomi.mi_connect_service.wifi.CompatWifiEventCallback;
import com.xiaomi.mi_connect_service.wifi.ConnectLostConsumer;
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant.WifiLinkRole;
import com.xiaomi.wearable.wear.api.DataParser;

import devicestore.InviteManager;
import invite.InviteListener;

import text.StringFormatter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import app.ble3.ByteUtils;
import app.ble3.DeviceConstants;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.ble3.MapValueUtils;
import app.ble3.NetCommonApi;
import app.ble3.StateMachine2;

import app.callback2.ConnectionCallback;
import app.callback3.Link;
import app.callback3.ReconnectManager;
import app.callback3.StateInfo;
import app.callback3.Transport;
import app.channel.AdvancedConnectTask;
import app.channel.BasicConnectTask;
import app.channel.LevelAppBypassWorkflow;
import app.crypto2.AesEncryptor;
import app.crypto2.Encryptor;
import app.endpoint2.EndPointEntity;
import app.remote2.LocalAppServer;
import app.remote2.P2pUpgradeManager;
import app.coap.CoroutineUtils;
import decrypt.Decryptor;
import decrypt.LtkDecryptor;
import cipher.EmptyDecryptor;
import identity.BaseSession;
import identity.HandShakeSession;
import identity.MiIdentityManager;
import connect.dispatch.IdentityCipher;
import plaincrypto.PlainDecryptor;
import statemachine.State2;
import tasks.ClientTask;
import textutil.Concat;
import threading.ThreadPools;
import trace.session.TraceManager;
import transmitter.PubSubLog;
import util.collections.StringBuilders;
import wifi.governor.WifiApConfig;
import wifi.p2p.governor.P2pConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteAppClient extends AppInfo2 implements Transport {
   /**
    * Non-null only while DisconnectedState waits on connectLock for a P2P join result; the finally
    * block there sets it back to null.
    */
   public CountDownLatch connectLatch;
   /**
    * Key under which TraceManager records connection states; reportConnectionResult,
    * notifyConnectionResult and ConnectedState's exit finish that trace session.
    */
   public volatile String traceSessionId;
   /**
    * Identifies this client's session in the identity manager. getHandshakeSession looks it up,
    * and clearHandshakeSession destroys the session and sets this to null.
    */
   public UUID sessionUuid;
   /**
    * Created lazily by DisconnectedState once a policy exists. When it is set, both endpoint-info
    * builders add its abilityFlags and let it fill channel fields into the JSON.
    */
   public AbilityInfoNegotiator commAbility;
   /**
    * Receives the peer's target setting and backs setChannel, getDefaultChannel and getStatus,
    * which dereference it without a null check.
    */
   public LocalAppServer localSession;
   /**
    * Written only through setClientStatus, which also publishes the value to statusQueue; the
    * state enter methods and destroy set it.
    */
   public volatile AppClientStatusEnum clientStatus;
   /**
    * Set to null by destroy. postDisconnect, disconnect, requestConnection and rejectConnection
    * check for null before posting to it, so calls after destroy only log.
    */
   public RemoteStateMachine stateMachine;
   /**
    * Created by ConnectedState for the soft AP STATION path and passed again to deinitSoftap or
    * deinitStation when that state exits.
    */
   public CompatWifiEventCallback p2pListener;
   /**
    * Peer details that electOptimalEndPoint writes onto endpoints. The object is replaced as a
    * whole rather than edited, except btAddress, and it is cleared when endPointMap becomes empty.
    */
   public volatile DeviceInfo2 endPointInfo;
   /**
    * Selects the encrypting and decrypting ciphers. getDeviceHashHex turns it on, and
    * DisconnectedState turns it off when no workflow is attached.
    */
   public volatile boolean encryptEnabled;
   /**
    * Bypass workflow. While it is non-null, disconnect and shouldDestroyMe close it instead of
    * posting to the state machine. It is read without a lock, except during creation in
    * getOrCreateWorkflow.
    */
   public volatile LevelAppBypassWorkflow workflow;
   /**
    * Together with tracked, decides whether storeEndPoint persists the peer; either this flag or a
    * valid flags value in endPointInfo is needed.
    */
   public volatile boolean stateReady = false;
   /**
    * One endpoint per AppDiscTypeEnum key, so putting another endpoint of the same type replaces
    * the earlier one. electOptimalEndPoint chooses from these entries.
    */
   public final ConcurrentHashMap endPointMap = new ConcurrentHashMap<>();
   /**
    * Starts at (-1, -1) so getMcVersion returns a value. updateMcVersion replaces it only with a
    * major above 0 and a minor of 0 or more.
    */
   public final AtomicReference<McVersion> mcVersion = new AtomicReference<>();
   /**
    * Preferred key into endPointMap, set by setEndPoint, onEndPointLost and the P2P paths. If
    * nothing is stored under it, electOptimalEndPoint falls back to another entry.
    */
   public volatile AppDiscTypeEnum optimalDiscType = AppDiscTypeEnum.NONE;
   /**
    * Guards the lazy creation of workflow in getOrCreateWorkflow.
    */
   public final Object stateLock = new Object();
   /**
    * Monitor for connectResult and connectReported. DisconnectedState waits on it, and the P2P
    * listener's onResult notifies it.
    */
   public final Object connectLock = new Object();
   /**
    * Result of the latest P2P join: 0 is success, and -128 is both the reset value and what the
    * failure callbacks write.
    */
   public int connectResult = -128;
   /** Guarded by connectLock. Set by onResult so the waiter knows a result arrived. */
   private boolean connectReported = false;
   /**
    * Returned by getState; nothing in this class writes it after the initial 0.
    */
   public volatile int accountType = 0;
   /**
    * Taken from the fullBasic flag of the info passed to startBasicWorkflow, and returned by
    * isConnected.
    */
   public volatile boolean fullBasic = false;
   /**
    * Cleared on entering DisconnectedState and by onEndPointFound; requestPairing sets it from the
    * governor's isValidResult.
    */
   public volatile boolean connectSucceeded = false;
   /**
    * Bit flags read by truncateIdHash: 0 drops the hash, bit value 2 strips its first byte, and
    * other non-zero values shorten a 3-byte hash to 2 bytes.
    */
   public int payloadFlags = 0;
   /**
    * Present while a P2P upgrade can run. A non-null manager with upgradeSupported makes
    * isUpgradeP2pProcessSucceeded true; entering DisconnectedState deinitializes the manager and
    * clears this field.
    */
   public P2pUpgradeManager upgradeState = null;
   public byte[] pa = null;
   public byte[] na = null;
   /**
    * Used once by getDeviceHashHex when it is longer than 3 bytes. That read turns encryption on
    * and sets this field to null.
    */
   public byte[] idHashPrefix = null;
   public byte[] random = null;
   /**
    * Second condition, beside stateReady or valid flags, that storeEndPoint needs before
    * persisting the peer.
    */
   public volatile boolean tracked = false;
   /** Set when a ClientHello fails, so the next pair read reports that failure once. */
   public volatile boolean authFailed = false;
   public volatile boolean requestConnectionDone;
   /**
    * Bundle keys of the request message. requestConnection writes the same text as string
    * literals, so a change here must be matched there.
    */
   public final String keyCurrSetting = "MsgRequestConnection.CurrSetting";
   public final String keyTargetSetting = "MsgRequestConnection.TargetSetting";
   public final String keyEndpoint = "MsgRequestConnection.Endpoint";
   public final String keyRpcChannel = "MsgRequestConnection.RpcChannel";
   /**
    * IP of the IP_BONJOUR endpoint, saved on entering ConnectedState and written back on exit.
    * This undoes IP updates made while connected.
    */
   public String bonjourIp;
   /**
    * Set from the inverted TYPE_WIFI_IS_AP value on the soft AP STATION path; ConnectedState's
    * exit chooses deinitSoftap or deinitStation by it. It is not reset between connections, so a
    * setting without that key keeps the previous value.
    */
   public boolean isSoftAp;
   public volatile boolean stopped;
   public boolean pendingUpgrade;
   public final Snapshot lastSnapshot;
   public final Snapshot pendingSnapshot;
   /**
    * When set, it is told about a rejection or a disconnect through onClientDisconnected with this
    * client's app and remote ids.
    */
   public InviteListener inviteCallback;
   /**
    * Capacity 1, so it holds just the latest status; setClientStatus clears it before each put.
    */
   public final ArrayBlockingQueue<AppClientStatusEnum> statusQueue;
   public final Object statusLock;
   /**
    * Set when specialP2pCallback joins a group and cleared when ConnectedState exits.
    * shouldDestroyMe and the result-103 handling in DisconnectedState treat it like an upgrade in
    * progress.
    */
   public boolean upgradeP2pConnected;
   public final WifiEventListener wifiCallback;
   /**
    * Listener for the GC_STATION soft AP path: ConnectedState passes it to initP2P on enter and to
    * deinitP2P on exit.
    */
   public final WifiEventListener specialP2pCallback;
   /**
    * Cast to MiConnectService wherever the attribute manager, identity manager or wifi governor is
    * needed, so it must be of that type.
    */
   public final ScanResultListener connService;
   /**
    * Identifies the app. selectSoftApConnectType and shouldDestroyMe branch on specific values,
    * and it goes with every callback and attribute send.
    */
   public final int appId;
   /**
    * Identifies this client to callbacks; getPort returns it.
    */
   public final int remoteId;

   /**
    * Sets defaults and builds the two Wi-Fi listeners. The state machine, workflow and endpoints
    * are attached later by other calls.
    */
   public RemoteAppClient(ScanResultListener serivce, int appId, int clientId) {
      this.bonjourIp = null;
      this.isSoftAp = false;
      this.stopped = false;
      this.pendingUpgrade = false;
      this.lastSnapshot = new Snapshot();
      this.pendingSnapshot = new Snapshot();
      this.inviteCallback = null;
      this.statusQueue = new ArrayBlockingQueue<>(1);
      this.statusLock = new Object();
      this.upgradeP2pConnected = false;
      // Listener for the P2P join started in DisconnectedState. Teardown callbacks write -128
      // through onResult so the waiting thread wakes. Success is handed to
      // ConnectLostConsumer on a new thread.
      this.wifiCallback = new P2pConnectCallback() {
         @Override
         public final void onP2pDeviceChanged(WifiP2pDevice disconnectResult) {
            // A lost P2P device only unregisters. Unlike onScanStart and onScanStop, it writes no
            // result and does not wake a thread waiting in DisconnectedState.
            this.unregister("onP2PConnectLost");
         }

         @Override
         public final void onClientJoined(P2pConfig connectResult) {
            Logger2.debug("RemoteAppClient", "onP2PConnectSucc");
            (new Thread(new ConnectLostConsumer(this, 2))).start();
         }

         @Override
         public final void onScanStart() {
            // Unregisters first, then writes -128 and wakes the waiter, which then treats the join
            // as failed.
            this.unregister("onP2PManagerDeinited");
            this.onResult(-128);
         }

         @Override
         public final void onScanStop() {
            Logger2.error("RemoteAppClient", "onP2PConnectFail.");
            this.onResult(-128);
         }

         // Both fields change under connectLock. The waiter loops on connectReported, so a
         // notifyAll without the flag would not end its wait, and a wake-up before the flag is set
         // counts as spurious.
         public final void onResult(int result) {
            synchronized(RemoteAppClient.this.connectLock) {
               RemoteAppClient.this.connectResult = result;
               RemoteAppClient.this.connectReported = true;
               RemoteAppClient.this.connectLock.notifyAll();
            }
         }

         // Reports the optimal endpoint as lost only when its discovery type id is 16, then
         // removes this listener from the dispatcher.
         public final void unregister(String reason) {
            Logger2.info("RemoteAppClient", StringBuilders.startBuilder(reason, ": unregister ").append(this.hashCode()).toString());
            EndPoint endPoint = RemoteAppClient.this.electOptimalEndPoint();
            if (endPoint != null && endPoint.discType.getId() == 16) {
               CompatWifiEventCallback.notifyEndPointLost(RemoteAppClient.this.appId, 1, endPoint);
            }

            WifiEventDispatcher.getInstance().unregisterWifiEventCallback(this);
         }
      };
      // Unlike wifiCallback it has no onResult: a successful join updates the endpoints and posts
      // message 24, and a scan stop is ignored.
      this.specialP2pCallback = new WifiEventListener() {
         @Override
         public final void onP2pDeviceChanged(WifiP2pDevice device) {
            this.unregister("special onP2PConnectLost");
         }

         @Override
         public final void onClientJoined(P2pConfig param) {
            Logger2.debug("RemoteAppClient", "special onP2PConnectSucc");
            // Dereferenced without a check, so endPointMap must hold at least one endpoint when
            // the group is joined.
            EndPoint endPoint = RemoteAppClient.this.electOptimalEndPoint();
            Logger2.debug("RemoteAppClient", "connectP2P: found endpoint of discType" + endPoint.discType.getId());
            // A new endpoint of type 32 is filled from the optimal one through copyTo and then
            // given the peer IP reported by the join.
            AppDiscTypeEnum discType = AppDiscTypeEnum.valueOf(32);
            EndPoint ipEndPoint = new EndPoint(discType);
            endPoint.copyTo(ipEndPoint);
            if (ipEndPoint.bonjourService != null) {
               Logger2.debug("RemoteAppClient", "connect suc replace ip " + param.remoteIp);
               ipEndPoint.bonjourService.ip = param.remoteIp;
            } else {
               // Without a Bonjour service, the endpoint gets a new one with the resolved port and
               // the service's wifi governor.
               BonjourService bs = new BonjourService();
               bs.ip = param.remoteIp;
               bs.port = CoroutineUtils.INSTANCE.resolvePort(ipEndPoint);
               ipEndPoint.bonjourService = bs;
               ipEndPoint.setGovernor(MiConnectService.instance.wifiGovernor);
            }

            // Stored under type 32 and made optimal, so later elections and sends use this P2P IP
            // endpoint.
            RemoteAppClient.this.endPointMap.put(discType, ipEndPoint);
            RemoteAppClient.this.optimalDiscType = discType;
            RemoteAppClient.this.upgradeP2pConnected = true;
            Logger2.debug("RemoteAppClient", "IsUpgradeP2pConnected set true");
            // ConnectedState handles message 24 by updating the Bonjour IP and reporting success
            // with the new address passed as ipv4.
            Message ipUpdate = Message.obtain(RemoteAppClient.this.stateMachine.handler);
            ipUpdate.what = 24;
            ipUpdate.getData().putString("ip_update", param.remoteIp);
            RemoteAppClient.this.stateMachine.sendMessage(ipUpdate);
         }

         @Override
         public final void onScanStart() {
            this.unregister("special onP2PManagerDeinited");
         }

         @Override
         public final void onScanStop() {
         }

         // Unlike wifiCallback's version, this reports the optimal endpoint as lost whatever its
         // discovery type is.
         public final void unregister(String action) {
            Logger2.info("RemoteAppClient", StringBuilders.startBuilder(action, ": unregister ").append(this.hashCode()).toString());
            EndPoint endPoint = RemoteAppClient.this.electOptimalEndPoint();
            if (endPoint != null) {
               CompatWifiEventCallback.notifyEndPointLost(RemoteAppClient.this.appId, 1, endPoint);
            }

            WifiEventDispatcher.getInstance().unregisterWifiEventCallback(this);
         }
      };
      this.connService = serivce;
      this.appId = appId;
      this.remoteId = clientId;
      this.mcVersion.set(new McVersion(-1, -1));
   }

   /**
    * Compares the first three bytes only; a null array or one shorter than 3 gives false. For
    * example {1,2,3,9} against {1,2,3} gives true, and {1,2,4} against {1,2,3} gives false.
    */
   public static boolean sameIdHashPrefix(byte[] source, byte[] target) {
      if (source != null && target != null && source.length >= 3 && target.length >= 3) {
         for (int i = 0; i < 3; i++) {
            if (source[i] != target[i]) {
               return false;
            }
         }

         return true;
      }

      return false;
   }

   /**
    * Records a trace state derived from the result code, finishes the trace session and reports
    * the result with an empty name. Unlike notifyConnectionResult, it does not trigger
    * requestPairing.
    */
   public static void reportConnectionResult(RemoteAppClient client, int clientId, int result) {
      TraceManager trace = TraceManager.Holder.INSTANCE;
      trace.recordState(client.traceSessionId, TraceStateEnum.getServerConnectionStateFromResultCode(result));
      trace.finishSession(client.traceSessionId);
      ConnectionCallback callback = client.callback;
      if (callback != null) {
         callback.onStatus(client.appId, clientId, result, "");
      }
   }

   /**
    * Uses the endpoint attached as message.obj, which postDisconnect sets, or otherwise the
    * optimal one. If both are null, sendConnMsg returns -1 and nothing is sent.
    */
   public static void disconnectInStateMachine(RemoteAppClient client, Message message) {
      EndPoint endPoint = (EndPoint) message.obj;
      if (endPoint == null) {
         endPoint = client.electOptimalEndPoint();
      }

      Logger2.debug("RemoteAppClient", "disConnectInStateMachine by: " + endPoint);
      client.sendConnMsg(endPoint, EndPointGovernor.getMessageName(7), null);
   }

   public static void reportDisconnection(RemoteAppClient client) {
      Logger2.debug("RemoteAppClient", "report onDisconnection.");
      ConnectionCallback callback = client.callback;
      if (callback != null) {
         callback.onDisconnected(client.appId, client.remoteId);
      }
   }

   /**
    * Reduced form of sendConnMsg, used to reply to endpoints that are not this client's. The
    * message carries only its name, with no version, timestamp or payload. endPoint must be
    * non-null because its version fields choose the encryptor. A null msgName records the trace
    * state and sends nothing.
    */
   public static void sendConnectionMessage(RemoteAppClient client, String msgName, EndPoint endPoint) {
      TraceManager.Holder.INSTANCE.recordState(client.traceSessionId, TraceStateEnum.getServerSendConnectionStateFromMsg(msgName));
      if (msgName != null) {
         byte[] data = null;

         try {
            if (EndPointVersionUtils.isVersionAfter13(endPoint)) {
               data = ConnectionProto.ConnectionMsg.newBuilder().setMsg(msgName).build().toByteArray();
            } else {
               JSONObject json = new JSONObject();
               json.put("msg", msgName);
               data = json.toString().getBytes();
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }

         Logger2.debug("RemoteAppClient", "encrypt: " + client.encryptEnabled);
         Encryptor encryptor = client.createEncryptor(endPoint.versionMajor, endPoint.versionMinor);
         int ret = ((MiConnectService) client.connService).attributeManager.notifyAttribute(client.appId, 9, data, endPoint, encryptor);
         if (ret != 0) {
            Logger2.error("RemoteAppClient", StringFormatter.format(ret, "sendConnMsg: FAILED!! ret = "));
         }
      }
   }

   /**
    * Reads the connLevel name from the payload's JSON. A missing key gives the name of level 2,
    * and a null payload or any parse failure leaves level 2. The bytes are decoded with the
    * platform default charset.
    */
   public static int parseConnLevel(byte[] payload) {
      int level = 2;
      if (payload != null) {
         try {
            int parsed = ConnLevel.fromName(new JSONObject(new String(payload)).optString("connLevel", ConnLevel.toName(2)));
            Logger2.verbose("RemoteAppClient", "getConnLevelFromRemotePayloadJson:".concat(ConnLevel.toName(parsed)));
            level = parsed;
         } catch (Exception e) {
            Logger2.error("RemoteAppClient", e.getMessage());
         }
      }

      return level;
   }

   /**
    * Asks the identity manager with the NO_WAIT strategy. Returns NOT_VERIFIED when the service or
    * its identity manager is null; args exists only for the log call.
    */
   public final MiIdentityEnum.VerifyStatus getVerifyStatus(byte[] idHash) {
      MiIdentityEnum.VerifyStatus status = MiIdentityEnum.VerifyStatus.NOT_VERIFIED;
      ScanResultListener service = this.connService;
      if (service != null) {
         MiIdentityManager identityManager = ((MiConnectService) service).identityManager;
         if (identityManager != null) {
            Object[] args = new Object[2];
            args[0] = idHash;
            status = identityManager.verifyDevice(idHash, MiIdentityEnum.VerifyStrategy.NO_WAIT).status;
            args[1] = status;
            Logger2.debugArgs("RemoteAppClient", "Get device %s status %s", args);
         }
      }

      return status;
   }

   @Override
   public final String getDeviceName() {
      return null;
   }

   /**
    * Sends key as the message name and the default-charset bytes of value as the payload to the
    * optimal endpoint. Returns the result of sendConnMsg, which is -1 when there is no endpoint or
    * key is null.
    */
   @Override
   public final int registerService(String key, String value) {
      byte[] val = value == null ? null : value.getBytes();
      return this.sendConnMsg(this.electOptimalEndPoint(), key, val);
   }

   /**
    * Returns false when no workflow is attached, so callers fall back to the state machine.
    */
   public final boolean dispatchToBypassWorkflow(StateInfo info) {
      if (this.workflow != null) {
         return this.workflow.dispatch(info);
      }

      return false;
   }

   @Override
   public final void disconnect(EndPoint endPoint) {
      if (endPoint == null) {
         return;
      }

      ((EndPoint) this.endPointMap.get(AppDiscTypeEnum.valueOf(endPoint.discType.getId()))).connected = true;
   }

   /**
    * Reports whether an upgrade manager exists with upgradeSupported set. The state machine uses
    * it to choose ConnectedBothAcceptState and to skip the P2P join.
    */
   public final boolean isUpgradeP2pProcessSucceeded() {
      P2pUpgradeManager manager = this.upgradeState;
      if (manager != null && manager.upgradeSupported) {
         Logger2.debug("RemoteAppClient", "intercept upgrade p2p process success");
         return true;
      }

      return false;
   }

   @Override
   public final byte[] sendData(EndPoint endPoint, byte[] data, int dataType, int commitType) {
      return new byte[0];
   }

   /**
    * Keeps keyBytes when it holds at least 32 bytes; a null or shorter key is replaced by the
    * current endPointInfo key. If endPointInfo is null, the input comes back unchanged. For
    * example, a 16-byte key returns the key held in endPointInfo, and a 32-byte key is returned as
    * given.
    */
   public final byte[] refreshLtk(byte[] keyBytes) {
      if (keyBytes == null || keyBytes.length < 32) {
         DeviceInfo2 info = this.endPointInfo;
         if (info != null) {
            return info.ltk;
         }
      }

      Logger2.error("RemoteAppClient", "-refreshLtk- return null");
      return keyBytes;
   }

   @Override
   public final int sendMessage(EndPoint endPoint, String key, byte[] data) {
      return 0;
   }

   /**
    * Returns a clone so callers cannot change the key held in endPointInfo; null when the info or
    * its key is missing.
    */
   public final byte[] copyLtk() {
      DeviceInfo2 info = this.endPointInfo;
      if (info != null) {
         byte[] ltk = info.ltk;
         if (ltk != null) {
            return ltk.clone();
         }
      }

      return null;
   }

   /**
    * Wraps a clone of the long-term key in UwbBleAdvHelper. Without a key it logs and returns
    * PubSubLog, so callers get an Encryptor in both cases.
    */
   public final Encryptor createLtkEncryptor() {
      DeviceInfo2 info = this.endPointInfo;
      if (info != null) {
         byte[] ltk = info.ltk;
         if (ltk != null) {
            return new UwbBleAdvHelper(ltk.clone());
         }
      }

      Logger2.error("RemoteAppClient", "-ltkEncryptor- ltk is null !");
      return new PubSubLog();
   }

   /**
    * Same fallback as createLtkEncryptor, but the key goes into AesEncryptor; createEncryptor
    * picks this for major versions below 3.
    */
   public final Encryptor createCompatEncryptor() {
      DeviceInfo2 info = this.endPointInfo;
      if (info != null) {
         byte[] ltk = info.ltk;
         if (ltk != null) {
            return new AesEncryptor(ltk.clone());
         }
      }

      Logger2.error("RemoteAppClient", "-ltkEncryptor- ltk is null !");
      return new PubSubLog();
   }

   @Override
   public final int getState() {
      StringBuilder builder = new StringBuilder("fetchAccountType value : {");
      Logger2.debug("RemoteAppClient", builder.append(this.accountType).append("}").toString());
      return this.accountType;
   }

   /**
    * A non-zero level is first offered to the workflow as StateInfo 8, with the level under
    * connLevel; if the workflow handles it, nothing else happens. Otherwise the invite listener is
    * told and message 3 is posted, which the initiated and accepted states answer by sending the
    * reject message and reporting REJECTED.
    */
   public final void rejectConnection(int level) {
      if (level != 0) {
         StateInfo info = StateInfo.create(8);
         info.putExtra(level, "connLevel");
         if (this.dispatchToBypassWorkflow(info)) {
            Logger2.info("RemoteAppClient", "rejectConnection call is handled by bypass workflow");
            return;
         }
      }

      if (this.inviteCallback != null) {
         Logger2.info("invite", "reject, notify to invite to disconnect.");
         this.inviteCallback.onClientDisconnected(this.appId, this.remoteId);
      }

      StateMachine2 machine = this.stateMachine;
      if (machine != null) {
         machine.sendMessage(3);
      }
   }

   /**
    * Packs the settings, endpoint and channel value into message 1. In DisconnectedState this
    * starts the flow. The initiated, accepted and connected states return to DisconnectedState and
    * call this again when the endpoint belongs to this client, so the request is handled from the
    * start.
    */
   public final void requestConnection(byte[] currentSetting, byte[] targetSetting, int channelMessage, EndPoint endPoint) {
      if (this.stateMachine != null) {
         Logger2.info("RemoteAppClient", "requestConnection");
         Message message = Message.obtain(this.stateMachine.handler);
         message.what = 1;
         message.getData().putByteArray("MsgRequestConnection.CurrSetting", currentSetting);
         message.getData().putByteArray("MsgRequestConnection.TargetSetting", targetSetting);
         message.getData().putParcelable("MsgRequestConnection.Endpoint", endPoint);
         message.getData().putInt("MsgRequestConnection.RpcChannel", channelMessage);
         this.stateMachine.sendMessage(message);
      } else {
         Logger2.error("RemoteAppClient", "requestConnection remoteAppClientStateMachine null, check it");
      }
   }

   /**
    * Clears workflow only when the given listener is the attached workflow, so a stale workflow
    * cannot clear a newer one. On dashboot devices, the reconnect receiver is unregistered too.
    */
   @Override
   public final void setLinkListener(Link connectionListener) {
      if (this.workflow == connectionListener) {
         Logger2.debug("RemoteAppClient", "clear app work flow");
         this.workflow = null;
         if (DeviceConstants.isDashboot()) {
            ReconnectManager.getInstance().unregisterReceiver();
         }
      }
   }

   /**
    * Ignores a null endpoint, a major of 0 or less and a negative minor. For example 1.3 is
    * stored, while 0.5 or a minor of -1 leave the previous value.
    */
   public final void updateMcVersion(EndPoint endPoint) {
      if (endPoint == null) {
         return;
      }

      int major = endPoint.versionMajor;
      if (major > 0) {
         int minor = endPoint.versionMinor;
         if (minor >= 0) {
            McVersion mcVer = new McVersion(major, minor);
            this.mcVersion.set(mcVer);
         }
      }
   }

   /**
    * Removes the endpoint for the given type. Once the map is empty the peer details are dropped
    * too, so electOptimalEndPoint returns null and the info builders fall back to defaults.
    */
   @Override
   public final void setDiscoveryType(AppDiscTypeEnum discoveryType) {
      Logger2.debug("RemoteAppClient", "removeEndPointInfo from endPointMap for " + discoveryType);
      this.endPointMap.remove(discoveryType);
      if (this.endPointMap.size() <= 0) {
         this.endPointInfo = null;
      }
   }

   /**
    * appId 2 gives GC_STATION when linkMode is 2, the device supports it and the peer's deviceType
    * is 3, else STATION. appId 16374 gives STATION. Other apps and a null endpoint give UNKNOWN.
    */
   public final WifiGovernorConstant.WifiLinkRole selectSoftApConnectType(EndPoint endPoint) {
      WifiGovernorConstant.WifiLinkRole role = WifiGovernorConstant.WifiLinkRole.UNKNOWN;
      if (endPoint == null) {
         Logger2.error("RemoteAppClient", "endpoint is null, return " + role.name());
         return role;
      } else {
         if (this.appId == 2) {
            if (DeviceConstants.linkMode == 2 && DeviceConstants.isSupportGcStation() && endPoint.deviceType == 3) {
               Logger2.info("RemoteAppClient", "selectSoftApConnectType return GC_STATION");
               role = WifiGovernorConstant.WifiLinkRole.GC_STATION;
            } else {
               role = WifiGovernorConstant.WifiLinkRole.STATION;
            }
         } else if (this.appId == 16374) {
            Logger2.debug("RemoteAppClient", "selectSoftApConnectType return STATION");
            role = WifiGovernorConstant.WifiLinkRole.STATION;
         }

         Logger2.info("RemoteAppClient", "selectSoftApConnectType return " + role.name());
         return role;
      }
   }

   @Override
   public final byte[] getLocalKey() {
      Logger2.warn("RemoteAppClient", "fetchIdHash not support now");
      return new byte[0];
   }

   /**
    * Builds a connection message named value, with an optional payload: protobuf when
    * isVersionAfter13 is true for the endpoint, JSON otherwise, both with version 768 and the
    * current time. It goes out as attribute 9 through the attribute manager, encrypted according
    * to the endpoint's major version. Returns -1 for a null name or endpoint, otherwise the notify
    * result, where 0 is success.
    */
   public final int sendConnMsg(EndPoint endPoint, String value, byte[] dataStr) {
      TraceManager.Holder.INSTANCE.recordState(this.traceSessionId, TraceStateEnum.getServerSendConnectionStateFromMsg(value));
      if (value != null && endPoint != null) {
         byte[] data = null;

         try {
            if (EndPointVersionUtils.isVersionAfter13(endPoint)) {
               ConnectionProto.ConnectionMsg.Builder builder = ConnectionProto.ConnectionMsg.newBuilder().setVer(768).setMsg(value).setTimeMillis(System.currentTimeMillis());
               if (dataStr != null) {
                  builder.setPayload(ByteString.copyFrom(dataStr));
               }

               data = builder.build().toByteArray();
            } else {
               JSONObject json = new JSONObject();
               json.put("ver", 768);
               json.put("ts", System.currentTimeMillis());
               json.put("msg", value);
               if (dataStr != null) {
                  // The JSON form carries the payload as text decoded with the platform default
                  // charset; the protobuf form copies the bytes unchanged.
                  json.put("payload", new String(dataStr));
               }

               data = json.toString().getBytes();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         int ret = ((MiConnectService) this.connService).attributeManager.notifyAttribute(this.appId, 9, data, endPoint, this.createEncryptor(endPoint.versionMajor, endPoint.versionMinor));
         if (ret != 0) {
            Logger2.error("RemoteAppClient", StringFormatter.format(ret, "sendConnMsg: FAILED!! ret = "));
         }

         return ret;
      } else {
         return -1;
      }
   }

   /**
    * Posts message 6 with the endpoint as obj, so disconnectInStateMachine addresses that
    * endpoint. Only logs if the machine is null or not initialized.
    */
   public final void postDisconnect(EndPoint endPoint) {
      StateMachine2 machine = this.stateMachine;
      if (machine != null && machine.isInitialized()) {
         Message message = Message.obtain(machine.handler, 6);
         message.obj = endPoint;
         machine.sendMessage(message);
      } else {
         Logger2.error("RemoteAppClient", "remoteAppClientStateMachine has not been init completely.");
      }
   }

   @Override
   public final AppSettingRecord getChannel(EndPoint endPoint) {
      return null;
   }

   /**
    * Stores a copy under the endpoint's type, makes that type optimal and records the version,
    * then rebuilds endPointInfo from the endpoint without a key. If EndPointStore holds a record
    * for the id hash, endPointInfo is replaced again from that record; without a record the method
    * returns early.
    */
   public final void setEndPoint(EndPoint endPoint) {
      Logger2.verbose("RemoteAppClient", "setEndPoint: " + endPoint);
      if (endPoint == null) {
         Logger2.error("RemoteAppClient", "-setEndPoint- endPoint is null !");
         return;
      }

      this.endPointMap.put(AppDiscTypeEnum.valueOf(endPoint.discType.getId()), endPoint.copy());
      this.updateMcVersion(endPoint);
      this.optimalDiscType = AppDiscTypeEnum.valueOf(endPoint.discType.getId());
      // Built without a key or extra; btAddress is added only when the physical address passes the
      // Bluetooth address check.
      this.endPointInfo = new DeviceInfo2(endPoint.id, endPoint.name, null, null, endPoint.getIdHash(), endPoint.pairing, endPoint.state, endPoint.deviceType);
      String physicalBtAddr = endPoint.physicalBtAddr;
      if (physicalBtAddr != null && BluetoothAdapter.checkBluetoothAddress(physicalBtAddr)) {
         this.endPointInfo.btAddress = physicalBtAddr;
      }

      DeviceInfo2 current = this.endPointInfo;
      if (current != null) {
         byte[] hashBytes = current.idHash;
         if (hashBytes != null) {
            EndPointEntity info = EndPointStore.InstanceHolder.instance.getEndPoint(hashBytes);
            if (info == null) {
               Logger2.debug("RemoteAppClient", "update endpoint failed");
               return;
            }

            // The stored record supplies the fields in the order of the DeviceInfo2 constructor.
            // The key passes through refreshLtk, and deviceType is kept from the current info. The
            // replacement has no btAddress, so an address set just above does not carry over.
            DeviceInfo2 latest = this.endPointInfo;
            String name = info.name;
            DeviceInfo2 updated = new DeviceInfo2(info.protocol, name, this.refreshLtk(info.extra), info.tag, info.publicKey, info.active, info.version, latest == null ? info.kind : latest.deviceType);
            Logger2.verbose("RemoteAppClient", "-onUpdateEndPoint- " + name + " id-hash " + Arrays.toString(updated.idHash) + ",deviceType:" + updated.deviceType);
            this.endPointInfo = updated;
            return;
         }
      }

      Logger2.debug("RemoteAppClient", "updateEndPointFromDB ".concat(current == null ? "endPoint null" : (current.idHash == null ? "id-hash null" : "not null")));
   }

   @Override
   public final AppSettingRecord getActiveChannel() {
      return null;
   }

   /**
    * Clearing and putting happen under the queue's lock, and no other put exists in this class. So
    * a second setClientStatus cannot fill the single slot in between, and put does not block.
    */
   public final void setClientStatus(AppClientStatusEnum status) {
      this.clientStatus = status;
      synchronized(this.statusQueue) {
         this.statusQueue.clear();

         try {
            this.statusQueue.put(status);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Passes the channel type, the auto-create flag and the endpoint to the START_ADVANCED handling
    * in runWorkflowCommand.
    */
   public final void startAdvancedWorkflow(int channelType, EndPoint endPoint, boolean isCreate) {
      Logger2.info("RemoteAppClient", "startAdvancedWorkflow:" + ChannelType.toName(channelType) + ", auto:" + isCreate);
      HashMap params = new HashMap<>();
      params.put("AUTO_CREATE", isCreate);
      params.put("ADVANCED_TYPE", channelType);
      params.put("ENDPOINT", endPoint);
      this.runWorkflowCommand("START_ADVANCED", params);
   }

   /**
    * Goes through getDeviceHashHex, so the first call may turn encryption on and later calls
    * return an empty id.
    */
   @Override
   public final String getDeviceId() {
      String numberString = this.getDeviceHashHex();
      Logger2.verbose("RemoteAppClient", "getDeviceId:".concat(numberString));
      return numberString;
   }

   /**
    * The basic type comes from physicalType unless it is NONE, else from discType, and maps 1 to
    * 3, 2 to 4 and 64 to 6. Other values give -1, which runWorkflowCommand rejects. For example,
    * discType 2 with physicalType NONE gives BASIC_TYPE 4. workflowInfo must be non-null.
    */
   public final void startBasicWorkflow(EndPoint endPoint, JSONObject workflowInfo) {
      Logger2.info("RemoteAppClient", "startBasicWorkflow with endpoint:" + endPoint.toString());
      HashMap params = new HashMap<>();
      params.put("ENDPOINT", endPoint);
      AppDiscTypeEnum physicalType = AppDiscTypeEnum.NONE;
      physicalType.getId();
      int baseType;
      if (endPoint.physicalType != physicalType) {
         baseType = endPoint.physicalType.getId();
      } else {
         baseType = endPoint.discType.getId();
      }

      int instanceType;
      switch (baseType) {
         case 1:
            instanceType = 3;
            break;
         case 2:
            instanceType = 4;
            break;
         case 64:
            instanceType = 6;
            break;
         default:
            instanceType = -1;
      }

      params.put("BASIC_TYPE", instanceType);
      this.fullBasic = workflowInfo.optBoolean("fullBasic", false);
      params.put("FULL", this.fullBasic);
      params.put("SERIAL_NUMBER", workflowInfo.optInt("serialNumber"));
      // basicSupportPair true gives BASIC_MODE 2; otherwise the mode is 0.
      boolean supportPair = workflowInfo.optBoolean("basicSupportPair", false);
      int basicMode;
      if (supportPair) {
         basicMode = 2;
      } else {
         basicMode = 0;
      }

      String supportPairStr = supportPair ? "Support Pair" : "Full";
      Logger2.info("RemoteAppClient", "startBasic with: mode:".concat(basicMode != 0 ? supportPairStr : "Default"));
      params.put("BASIC_MODE", basicMode);
      this.runWorkflowCommand("START_BASIC", params);
   }

   @Override
   public final void setCallback(P2pConfig callback) {
   }

   /**
    * Persists the peer as an invitation only when endPointInfo has an id hash, an optimal endpoint
    * exists, tracked is set, and either stateReady or valid flags hold. The copy takes name, id
    * hash, state and pairing from endPointInfo, and the key and extra go to the store alongside
    * it.
    */
   public final void storeEndPoint(boolean endPointExists) {
      DeviceInfo2 endPointInfoTemp = this.endPointInfo;
      EndPoint endPoint = this.electOptimalEndPoint();
      if (endPointInfoTemp != null && endPointInfoTemp.idHash != null && endPoint != null) {
         if ((this.stateReady || PriorityTableInit.isValidType(endPointInfoTemp.flags)) && this.tracked) {
            EndPoint ep = endPoint.copy();
            ep.name = endPointInfoTemp.name;
            ep.setIdHash(endPointInfoTemp.idHash);
            ep.state = endPointInfoTemp.flags;
            ep.pairing = endPointInfoTemp.isPaired;
            EndPointStore.InstanceHolder.instance.storeInvitation(MyApplication.getContext(), ep, endPointInfoTemp.ltk, endPointInfoTemp.extra, endPointExists);
            ep.deviceType = endPointInfoTemp.deviceType;
            Logger2.verbose("RemoteAppClient", "storeEndPoint " + ep.name + " id-hash " + Arrays.toString(ep.getIdHash()));
         } else {
            Logger2.debug("RemoteAppClient", "storeEndPoint exit on " + this.stateReady + " " + this.tracked);
         }
      } else {
         Logger2.debug("RemoteAppClient", "storeEndPoint ".concat(endPointInfoTemp == null ? "endPoint null" : (endPointInfoTemp.idHash == null ? "id-hash null" : "not null")));
      }
   }

   @Override
   public final void removeEndPoint(EndPoint endPoint) {
      if (endPoint == null) {
         return;
      }

      ((EndPoint) this.endPointMap.get(AppDiscTypeEnum.valueOf(endPoint.discType.getId()))).connected = false;
   }

   /**
    * Null or empty input is returned unchanged, and payloadFlags 0 gives null. With bit value 2
    * set, the first byte is dropped; otherwise a 3-byte hash keeps its first two bytes and other
    * lengths are copied whole. For example, flags 2 and {a,b,c} give {b,c}; flags 1 and {a,b,c}
    * give {a,b}; flags 1 and {a,b,c,d} keep all four.
    */
   public final byte[] truncateIdHash(byte[] source) {
      if (source != null && source.length != 0) {
         int flags = this.payloadFlags;
         if (flags == 0) {
            return null;
         }

         if ((flags & 2) != 0) {
            return Arrays.copyOfRange(source, 1, source.length);
         }

         source = Arrays.copyOfRange(source, 0, source.length != 3 ? source.length : 2);
      }

      return source;
   }

   /**
    * Reports the fullBasic flag from the last startBasicWorkflow, not the state of the state
    * machine.
    */
   @Override
   public final boolean isConnected() {
      return this.fullBasic;
   }

   /**
    * Only a prefix longer than 3 bytes is used. Its first three bytes become six hex digits, with
    * negative bytes printed unsigned; encryption is turned on and the prefix is cleared, so the
    * next call returns an empty string. For example {0x0a, 0x1b, 0x2c, 0x3d} gives 0a1b2c.
    */
   public final String getDeviceHashHex() {
      byte[] prefix = this.idHashPrefix;
      String hex;
      if (prefix != null && prefix.length > 3) {
         Logger2.error("RemoteAppClient", "in vb");
         hex = String.format("%02x%02x%02x", Byte.valueOf(this.idHashPrefix[0]), Byte.valueOf(this.idHashPrefix[1]), Byte.valueOf(this.idHashPrefix[2]));
         this.encryptEnabled = true;
         this.idHashPrefix = null;
      } else {
         hex = "";
      }

      return hex;
   }

   /**
    * Stores the channel as the current setting of localSession, which must already be set.
    */
   @Override
   public final void setChannel(AppSettingRecord channel) {
      this.localSession.setCurrSetting(channel);
   }

   /**
    * Runs a workflow command inline on the calling thread, but only while the workflow's looper is
    * alive; the connection work itself is posted to the workflow's handler. An unknown command, a
    * dead looper or a failed precondition marks the command unhandled, which is only logged.
    */
   public final void runWorkflowCommand(String command, HashMap params) {
      Logger2.info("RemoteAppClient", "run workflowExecuteCommand:".concat(command));
      if (this.workflow == null) {
         Logger2.warn("RemoteAppClient", "workflow is null, check your logic");
         return;
      }

      LevelAppBypassWorkflow workflow = this.workflow;
      Logger2.info("LevelAppBypassWorkflow", "execute command:".concat(command));
      boolean handled;
      if (workflow.isLooperAlive()) {
         handled = true;
         if (command.equals("START_BASIC")) {
            Logger2.info("LevelAppBypassWorkflow", "handleStartBasic");
            try {
               // A basic start needs a known type, no basic channel or one whose priority equals
               // that type, and basicState 4. For example, an existing channel of priority 4
               // accepts BASIC_TYPE 4 and rejects 3.
               int basicType = MapValueUtils.getIntegerOrDefault(params, "BASIC_TYPE", -1);
               if (basicType != -1 && (workflow.basicChannel == null || workflow.basicChannel.getPriority() == basicType)) {
                  if (workflow.basicState == 4) {
                     // Arms message 2 after SHORT_TIMEOUT_MS on the workflow handler, then marks
                     // the start as in progress and posts the connect task to the same handler.
                     workflow.handler.sendEmptyMessageDelayed(2, LevelAppBypassWorkflow.SHORT_TIMEOUT_MS);
                     workflow.basicStarting.set(true);
                     workflow.handler.post(new BasicConnectTask(workflow, basicType, params));
                  } else {
                     Logger2.warn("LevelAppBypassWorkflow", "basic connection is not closed");
                     handled = false;
                  }
               } else {
                  Logger2.warn("LevelAppBypassWorkflow", "illegal basic channel type");
                  handled = false;
               }
            } catch (Exception e) {
               Logger2.error("LevelAppBypassWorkflow", "handleStartBasic failed with " + e.getMessage());
               handled = false;
            }
         } else if (command.equals("CLOSE_LEVEL")) {
            Logger2.info("LevelAppBypassWorkflow", "handleCloseLevel");
            // Defaults to LEVEL 1 and MODE -1 when they are absent; closeInternal's result becomes
            // the handled flag.
            handled = workflow.closeInternal(MapValueUtils.getIntegerOrDefault(params, "LEVEL", 1), MapValueUtils.getIntegerOrDefault(params, "MODE", -1), true);
         } else if (command.equals("SYNC_CLOSE_LEVEL")) {
            // LEVEL 255 closes level 2 and then level 1; a missing LEVEL is unhandled. The outcome
            // of syncCloseInner does not change handled.
            Logger2.info("LevelAppBypassWorkflow", "handleSyncCloseLevel");
            Integer none = -1;
            int level = MapValueUtils.getIntegerOrDefault(params, "LEVEL", none);
            if (level != -1) {
               Logger2.info("LevelAppBypassWorkflow", "handleSyncCloseLevel for:".concat(ConnLevel.toName(level)));
               int mode = MapValueUtils.getIntegerOrDefault(params, "MODE", none);
               if (level == 255) {
                  workflow.syncCloseInner(2, mode, true);
                  workflow.syncCloseInner(1, mode, true);
               } else {
                  workflow.syncCloseInner(level, mode, true);
               }
            } else {
               Logger2.warn("LevelAppBypassWorkflow", "handleSyncCloseLevel, but level is none");
               handled = false;
            }
         } else if (command.equals("SYNC_CLOSE_ENDPOINT")) {
            // Closes by the endpoint's discovery type id, with MODE defaulting to -1.
            Logger2.info("LevelAppBypassWorkflow", "handleSyncCloseEndPoint");
            EndPoint endPoint = (EndPoint) params.get("ENDPOINT");
            if (endPoint != null) {
               Logger2.verbose("LevelAppBypassWorkflow", "syncClose for endPoint:" + endPoint);
               handled = workflow.closeWithDiscType(endPoint.discType.getId(), MapValueUtils.getIntegerOrDefault(params, "MODE", -1));
            } else {
               Logger2.warn("LevelAppBypassWorkflow", "handleSyncCloseEndPoint, but endpoint is null");
               handled = false;
            }
         } else if (command.equals("SYNC_CLOSE_GOVERNOR")) {
            // Same as the endpoint case, but the type comes from the governor's getType.
            Logger2.info("LevelAppBypassWorkflow", "handleSyncCloseGovernor");
            IGovernor governor = (IGovernor) params.get("GOVERNOR");
            if (governor != null) {
               Logger2.verbose("LevelAppBypassWorkflow", "syncClose for governor:" + governor.toString());
               handled = workflow.closeWithDiscType(governor.getType(), MapValueUtils.getIntegerOrDefault(params, "MODE", -1));
            } else {
               Logger2.warn("LevelAppBypassWorkflow", "handleSyncCloseGovernor, but no governor");
               handled = false;
            }
         } else if (command.equals("START_ADVANCED")) {
            Logger2.debug("LevelAppBypassWorkflow", "handleStartAdvanced current advancedState = " + workflow.advancedState);
            // A pending reconnect forces the advanced channel closed and resets advancedState to 3
            // with no channel, so the start below proceeds as if the channel were closed; the
            // pending flag is then cleared.
            if (ReconnectManager.getInstance().reconnectPending) {
               Logger2.debug("LevelAppBypassWorkflow", "reset andvace state");
               workflow.doCloseAdvanced(2, false);
               workflow.advancedState = 3;
               workflow.advancedChannel = null;
               ReconnectManager.getInstance().reconnectPending = false;
            }

            // State 3 starts a new advanced connection when the type is known and matches the
            // priority of an existing channel, if there is one. State 1 posts
            // ProxyWorkflowRunnable with 2 instead. Other states are unhandled.
            if (workflow.advancedState == 3) {
               int advancedType = MapValueUtils.getIntegerOrDefault(params, "ADVANCED_TYPE", -1);
               if (advancedType != -1 && (workflow.advancedChannel == null || workflow.advancedChannel.getPriority() == advancedType)) {
                  workflow.advancedStarting.set(true);
                  workflow.handler.post(new AdvancedConnectTask(workflow, advancedType, params));
               } else {
                  Logger2.warn("LevelAppBypassWorkflow", "illegal advanced channel type");
                  handled = false;
               }
            } else if (workflow.advancedState == 1) {
               workflow.advancedStarting.set(true);
               workflow.handler.post(new ProxyWorkflowRunnable(workflow, 2));
            } else {
               Logger2.warn("LevelAppBypassWorkflow", "advanced connection is not closed");
               handled = false;
            }
         } else {
            handled = false;
         }
      } else {
         handled = false;
      }

      if (!handled) {
         Logger2.warn("RemoteAppClient", Concat.join("bypass workflow execute command ", command, " failed"));
      }
   }

   @Override
   public final int getVersion() {
      throw null;
   }

   /**
    * Stores the current endpoint and tells the store that it already exists.
    */
   @Override
   public final void reset() {
      Logger2.info("RemoteAppClient", "storeCurrEndPoint");
      this.storeEndPoint(true);
   }

   /**
    * Delegates to generateAppEndPointInfo, passing key as the channel info.
    */
   @Override
   public final String buildRequest(String key, HashMap extra) {
      return this.generateAppEndPointInfo(key, extra);
   }

   /**
    * Matches by the first three id-hash bytes when the endpoint carries a hash. Without a hash it
    * needs a governor: a non-BT endpoint must equal the stored endpoint of its type, and a BT
    * endpoint must equal a stored endpoint of the same type. A null endpoint or missing
    * endPointInfo gives false.
    */
   public final boolean belongsToMe(EndPoint endPoint) {
      if (endPoint == null) {
         Logger2.error("RemoteAppClient", "-belongsToMe- endPoint is null");
         return false;
      }

      DeviceInfo2 endPointInfo = this.endPointInfo;
      if (endPointInfo == null) {
         Logger2.error("RemoteAppClient", "-belongsToMe- endPointCommonInfo is null");
         return false;
      }

      byte[] idHash = endPoint.getIdHash();
      if (idHash != null && idHash.length > 0) {
         Logger2.verbose("RemoteAppClient", "-belongsToMe- compare by idHash");
         return sameIdHashPrefix(endPoint.getIdHash(), endPointInfo.idHash);
      }

      if (endPoint.governor == null) {
         Logger2.error("RemoteAppClient", "-belongsToMe- endPoint.getGovernor() is null");
         return false;
      }

      if (endPoint.discType.getId() != AppDiscTypeEnum.BT.getId()) {
         EndPoint ep = (EndPoint) this.endPointMap.get(AppDiscTypeEnum.valueOf(endPoint.discType.getId()));
         if (ep == null) {
            return false;
         }

         Logger2.debug("RemoteAppClient", "-belongsToMe- compare by brother endPoint");
         return ep.equals(endPoint);
      }

      Iterator iterator = this.endPointMap.entrySet().iterator();

      while (iterator.hasNext()) {
         Map.Entry endPointEntry = (Map.Entry) iterator.next();
         EndPoint brother = (EndPoint) endPointEntry.getValue();
         if (brother.discType.getId() == endPoint.discType.getId() && brother.equals(endPoint)) {
            Logger2.debug("RemoteAppClient", "belongsToMe- match my brother,connType is " + brother.physicalType);
            return true;
         }
      }

      return false;
   }

   @Override
   public final AppSettingRecord getDefaultChannel() {
      return this.localSession.getPolicy();
   }

   /**
    * Returns whether the client may be destroyed for this lost endpoint. Without a workflow it
    * posts a disconnect and returns true, except in linkMode 2 for types other than 32 and 16
    * while a P2P upgrade is connected or supported. With a workflow it closes by endpoint and
    * returns true only if workflow is null afterwards, which setLinkListener can cause.
    */
   public final boolean shouldDestroyMe(EndPoint endPoint) {
      Logger2.verbose("RemoteAppClient", "shouldDestroyMe: " + endPoint);
      if (endPoint == null) {
         Logger2.debug("RemoteAppClient", "shouldDestroyMe: endpoint is null");
         return false;
      }

      // appId 3 keeps the client when an endpoint with flags 8 is lost.
      if (endPoint.flags == 8 && this.appId == 3) {
         Logger2.debug("RemoteAppClient", "shouldDestroyMe: BT type is ignored for mirror app");
         return false;
      }

      LevelAppBypassWorkflow workflow = this.workflow;
      boolean allClosed = true;
      if (workflow == null) {
         Logger2.debug("RemoteAppClient", "appid: " + this.appId + " distype:" + endPoint.discType.getId());
         if (DeviceConstants.linkMode == 2 && endPoint.discType.getId() != 32 && endPoint.discType.getId() != 16) {
            if (this.upgradeP2pConnected) {
               Logger2.info("RemoteAppClient", "in UpgradeP2pProcess, ignored");
               return false;
            }

            P2pUpgradeManager manager = this.upgradeState;
            if (manager != null && manager.upgradeSupported) {
               Logger2.info("RemoteAppClient", "in UpgradeP2pProcess, ignored");
               return false;
            }
         }

         this.postDisconnect(endPoint);
         return true;
      }

      Logger2.verbose("RemoteAppClient", "closeWorkflow for endpoint:" + endPoint.toString());
      HashMap params = new HashMap<>();
      params.put("ENDPOINT", endPoint);
      params.put("MODE", 2);
      this.runWorkflowCommand("SYNC_CLOSE_ENDPOINT", params);
      if (this.workflow != null) {
         allClosed = false;
      }

      Logger2.info("RemoteAppClient", StringAppendHelper.appendBoolean(", all closed:", allClosed));
      return allClosed;
   }

   /**
    * Synchronously closes the given level with MODE 1; level 255 closes level 2 and then level 1.
    */
   public final void closeWorkflowForLevel(int level) {
      Logger2.info("RemoteAppClient", StringFormatter.format(level, "closeWorkflow for level:"));
      HashMap params = new HashMap<>();
      params.put("LEVEL", level);
      params.put("MODE", 1);
      this.runWorkflowCommand("SYNC_CLOSE_LEVEL", params);
   }

   /**
    * Finishes the trace with the result and reports it to the callback. It then asks for pairing
    * when the result is GENERAL_SUCCESS, the client is CONNECTED, an endpoint exists and the
    * policy is COMM_TYPE_IP. The endpoint is elected before the callback runs.
    */
   public final void notifyConnectionResult(int typeId, int value, String name) {
      TraceManager trace = TraceManager.Holder.INSTANCE;
      trace.recordState(this.traceSessionId, TraceStateEnum.getServerConnectionStateFromResultCode(value));
      trace.finishSession(this.traceSessionId);
      EndPoint endPoint = this.electOptimalEndPoint();
      ConnectionCallback callback = this.callback;
      if (callback != null) {
         callback.onStatus(this.appId, typeId, value, name);
      }

      AppSettingRecord channel = this.getPolicy();
      if (ResultCode.GENERAL_SUCCESS.getCode() == value && endPoint != null && this.clientStatus == AppClientStatusEnum.CONNECTED && channel != null && channel.commType == AppCommTypeEnum.COMM_TYPE_IP) {
         this.requestPairing(endPoint);
      }
   }

   @Override
   public final int getPort() {
      return this.remoteId;
   }

   /**
    * Creates the workflow at most once, with double-checked locking on stateLock and the state
    * machine's looper, so a state machine must exist; a construction error leaves workflow null.
    * On dashboot devices it then registers the reconnect receiver for P2P connection state
    * changes, once.
    */
   public final Link getOrCreateWorkflow() {
      if (this.workflow == null) {
         synchronized(this.stateLock) {
            if (this.workflow == null && this.stateMachine != null) {
               HashMap config = new HashMap<>();
               config.put("host", this);
               config.put("looper", this.stateMachine.handler.getLooper());
               LevelAppBypassWorkflow created;
               try {
                  Looper looper = (Looper) config.get("looper");
                  Transport host = (Transport) config.get("host");
                  created = new LevelAppBypassWorkflow(looper, host);
               } catch (Exception e) {
                  Logger2.errorException("AppBypassWorkflowFactory", e.getMessage(), e);
                  created = null;
               }

               this.workflow = created;
            }
         }
      }

      if (this.workflow != null && DeviceConstants.isDashboot()) {
         Logger2.debug("RemoteAppClient", "register p2p reconnect broadcast by dasboot");
         ReconnectManager manager = ReconnectManager.getInstance();
         synchronized(manager) {
            Context context = MyApplication.getContext();
            if (context != null) {
               if (!manager.registered) {
                  IntentFilter filter = new IntentFilter();
                  filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
                  // From UPSIDE_DOWN_CAKE on, registerReceiver gets an explicit export flag;
                  // earlier versions use the two-argument form.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                     context.registerReceiver(manager.receiver, filter, Context.RECEIVER_EXPORTED);
                  } else {
                     context.registerReceiver(manager.receiver, filter);
                  }

                  manager.registered = true;
               } else {
                  Logger2.debug("c", "not need register reconnect broadcast.");
               }
            } else {
               Logger2.error("c", "registerWifiReconnectBroadcast context null");
            }
         }
      }

      return this.workflow;
   }

   @Override
   public final void onEndPointFound(EndPoint endPoint) {
      // Sets the endpoint's status to 1 through its governor, which must be non-null, and clears
      // the pairing result.
      endPoint.governor.updateStatus(1, endPoint);
      this.connectSucceeded = false;
   }

   /**
    * Picks a decryptor by version, as createDecryptor does, and applies it to the payload.
    */
   public final byte[] decryptPayload(byte[] payload, int version, int mcMinorVersion) {
      Logger2.debug("RemoteAppClient", "decrypt: " + this.encryptEnabled);
      return this.createDecryptor(version, mcMinorVersion).decrypt(payload);
   }

   @Override
   public final void onEndPointLost(EndPoint endPoint) {
      // Makes the given endpoint's type optimal when endPointMap has an entry for it; otherwise
      // nothing changes.
      AppDiscTypeEnum discType = AppDiscTypeEnum.valueOf(endPoint.discType.getId());
      if (!this.endPointMap.containsKey(discType)) {
         return;
      }

      Logger2.info("RemoteAppClient", "selectEndPoint change optimal to : " + endPoint.discType.getId());
      this.optimalDiscType = discType;
   }

   /**
    * With encryption on, both version branches return an LtkDecryptor over a clone of the
    * long-term key, or EmptyDecryptor when there is no key. With it off, the result is
    * PlainDecryptor. The two branches differ only in their log line.
    */
   public final Decryptor createDecryptor(int version, int mcMinorVersion) {
      if (this.encryptEnabled) {
         if (version >= 3) {
            Logger2.debug("server_trans", "decryptor: ltk");
            DeviceInfo2 info = this.endPointInfo;
            if (info != null) {
               byte[] ltk = info.ltk;
               if (ltk != null) {
                  return new LtkDecryptor(ltk.clone());
               }
            }

            return new EmptyDecryptor();
         }

         Logger2.debug("server_trans", "decryptor: compat");
         DeviceInfo2 info = this.endPointInfo;
         if (info != null) {
            byte[] ltk = info.ltk;
            if (ltk != null) {
               return new LtkDecryptor(ltk.clone());
            }
         }

         return new EmptyDecryptor();
      }

      return new PlainDecryptor();
   }

   @Override
   public final ConnectionCallback getSecurityInfo() {
      return this.callback;
   }

   /**
    * Marks the client DESTROYED, closes and drops the workflow, unregisters the reconnect receiver
    * on dashboot devices, and posts the quit token to the state machine's handler before dropping
    * the reference. Later posts are refused by the null checks. It is synchronized, like
    * disconnect, so the two do not interleave.
    */
   public final synchronized void destroy() {
      Logger2.debug("RemoteAppClient", "destroy: " + this);
      this.setClientStatus(AppClientStatusEnum.DESTROYED);
      if (this.workflow != null) {
         this.workflow.close();
         this.workflow = null;
      }

      if (this.workflow == null && DeviceConstants.isDashboot()) {
         ReconnectManager.getInstance().unregisterReceiver();
      }

      StateMachine2 machine = this.stateMachine;
      if (machine != null) {
         Handler handler = machine.handler;
         if (handler != null) {
            handler.sendMessage(handler.obtainMessage(-1, StateMachine2.SmHandler.QUIT_TOKEN));
         }

         this.stateMachine = null;
      }
   }

   public final void clearHandshakeSession() {
      ((MiConnectService) this.connService).identityManager.destroySession(this.sessionUuid);
      this.sessionUuid = null;
   }

   @Override
   public final void requestPairing(EndPoint endPoint) {
      // Sets connectSucceeded from the governor's isValidResult for status 1; the endpoint's
      // governor must be non-null.
      this.connectSucceeded = endPoint.governor.isValidResult(1, endPoint);
   }

   /**
    * Tells the invite listener first. With a workflow, both levels are closed through
    * SYNC_CLOSE_LEVEL 255; otherwise message 6 goes to the state machine with no endpoint, so
    * disconnectInStateMachine falls back to the optimal endpoint.
    */
   public final synchronized void disconnect() {
      Logger2.debug("RemoteAppClient", "disconnect");
      if (this.inviteCallback != null) {
         Logger2.info("RemoteAppClient", "notify disconnect event to invite.");
         InviteListener callback = this.inviteCallback;
         callback.onClientDisconnected(this.appId, this.remoteId);
      }

      if (this.workflow != null) {
         this.closeWorkflowForLevel(255);
      } else {
         StateMachine2 machine = this.stateMachine;
         if (machine != null && machine.isInitialized()) {
            this.stateMachine.sendMessage(6);
         } else {
            Logger2.error("RemoteAppClient", "remoteAppClientStateMachine has not been init completely.");
         }
      }
   }

   /**
    * Looks up optimalDiscType and otherwise takes whichever entry the map's iterator yields first,
    * an order ConcurrentHashMap does not define. The returned endpoint is the map's own object:
    * endPointInfo's name, id hash, flags, device type and a non-empty btAddress are written into
    * it. Returns null when the map is empty.
    */
   public final EndPoint electOptimalEndPoint() {
      Logger2.info("RemoteAppClient", "elect optimal value : " + this.optimalDiscType);
      EndPoint optimal = (EndPoint) this.endPointMap.get(this.optimalDiscType);
      if (optimal == null) {
         Logger2.debug("RemoteAppClient", "elect get optimal value is null");
         Iterator iterator = this.endPointMap.entrySet().iterator();
         if (iterator.hasNext()) {
            optimal = (EndPoint) ((Map.Entry) iterator.next()).getValue();
         }
      }

      if (optimal != null) {
         DeviceInfo2 info = this.endPointInfo;
         if (info != null) {
            optimal.name = info.name;
            optimal.setIdHash(info.idHash);
            optimal.state = info.flags;
            optimal.deviceType = info.deviceType;
            if (!TextUtils.isEmpty(info.btAddress)) {
               Logger2.info("RemoteAppClient", "elect info have PhysicalBtAddr: " + DataParser.lastSixChars(info.btAddress));
               optimal.physicalBtAddr = info.btAddress;
            }
         }
      }

      Logger2.verbose("RemoteAppClient", "elect returns: " + optimal);
      return optimal;
   }

   @Override
   public final EndPoint getLocalEndPoint() {
      return this.electOptimalEndPoint();
   }

   /**
    * version is the endpoint's major version. With encryption on, 3 and above use the
    * long-term-key encryptor and lower versions the AES one; with it off the result is
    * IdentityCipher. For example, a 2.x peer with encryption on gets AesEncryptor, or PubSubLog if
    * there is no key.
    */
   public final Encryptor createEncryptor(int version, int mcMinorVersion) {
      if (this.encryptEnabled) {
         if (version >= 3) {
            Logger2.debug("server_trans", "encryptor: ltk");
            return this.createLtkEncryptor();
         }

         Logger2.debug("server_trans", "encryptor: compat");
         return this.createCompatEncryptor();
      }

      return new IdentityCipher();
   }

   /**
    * Builds the JSON handed to the app about this peer. Entries left in extra are copied last and
    * can override earlier keys. ipv4 and ipv6 are removed from the caller's map instead and feed
    * the ip field.
    */
   public final String generateAppEndPointInfo(String channelInfo, HashMap extra) {
      Logger2.debugArgs("RemoteAppClient", "remote client %d generateAppEndPointInfo", this.remoteId);
      Map info;
      if (extra == null) {
         info = new HashMap<>();
      } else {
         info = extra;
      }

      EndPoint clientPoint = this.electOptimalEndPoint();
      String address;
      // Bluetooth address order: a valid address in endPointInfo, then the optimal endpoint's
      // physicalBtAddr, then the device address of the BLE entry, then that of the BT entry. With
      // no endpoint at all, the zero address is used. If no source yields one, the value read from
      // physicalBtAddr remains, possibly null or empty.
      if (this.endPointInfo != null && !TextUtils.isEmpty(this.endPointInfo.btAddress) && BluetoothAdapter.checkBluetoothAddress(this.endPointInfo.btAddress)) {
         address = this.endPointInfo.btAddress;
         Logger2.debug("RemoteAppClient", "get physical bt addr by info.");
      } else if (clientPoint != null) {
         address = clientPoint.physicalBtAddr;
         if (!TextUtils.isEmpty(address)) {
            Logger2.debug("RemoteAppClient", "get physical bt addr by current endpoint.");
         } else {
            EndPoint bleEndPoint = (EndPoint) this.endPointMap.get(AppDiscTypeEnum.BLE);
            BluetoothDevice bleDevice;
            if (bleEndPoint != null && (bleDevice = bleEndPoint.bleDevice) != null) {
               address = bleDevice.getAddress();
            } else {
               EndPoint btEndPoint = (EndPoint) this.endPointMap.get(AppDiscTypeEnum.BT);
               if (btEndPoint != null) {
                  BluetoothDevice btDevice = btEndPoint.bleDevice;
                  if (btDevice != null) {
                     address = btDevice.getAddress();
                  }
               }
            }
         }
      } else {
         address = "00:00:00:00:00:00";
      }

      InviteManager.getInstance().updateBtAddress(this.appId, address);
      Logger2.debug("RemoteAppClient", "bdAddr value : {" + DataParser.lastSixChars(address) + "}");
      String emptyName = "";
      String wifiMac;
      if (clientPoint != null) {
         wifiMac = clientPoint.wifiMac;
      } else {
         Logger2.error("RemoteAppClient", "-generateAppEndPointInfo- endpoint is null");
         wifiMac = "";
      }

      EndPoint bonjourEndPoint = (EndPoint) this.endPointMap.get(AppDiscTypeEnum.IP_BONJOUR);
      String ipv4 = (String) info.remove("ipv4");
      String ipv6 = (String) info.remove("ipv6");
      BonjourService bonjour;
      String ip;
      // The Bonjour IP is used only when extra supplied neither ipv4 nor ipv6. The soft AP and P2P
      // endpoints are tried next, and only after them the extra addresses, ipv4 before ipv6.
      if (ipv4 == null && ipv6 == null && bonjourEndPoint != null && (bonjour = bonjourEndPoint.bonjourService) != null) {
         ip = bonjour.ip;
      } else {
         ip = null;
      }

      if (ip == null) {
         EndPoint softEp = (EndPoint) this.endPointMap.get(AppDiscTypeEnum.IP_SOFTAP);
         if (softEp != null) {
            BonjourService softBonjour = softEp.bonjourService;
            if (softBonjour != null) {
               ip = softBonjour.ip;
            }
         }
      }

      if (ip == null) {
         EndPoint p2pEp = (EndPoint) this.endPointMap.get(AppDiscTypeEnum.IP_P2P);
         if (p2pEp != null) {
            BonjourService p2pBonjour = p2pEp.bonjourService;
            if (p2pBonjour != null) {
               ip = p2pBonjour.ip;
            }
         }
      }

      MiIdentityEnum.VerifyStatus verifyStatus = MiIdentityEnum.VerifyStatus.NOT_VERIFIED;
      if (clientPoint != null) {
         verifyStatus = this.getVerifyStatus(clientPoint.getIdHash());
      }

      JSONObject object = new JSONObject();

      try {
         DeviceInfo2 deviceInfo = this.endPointInfo;
         object.put("name", deviceInfo != null ? deviceInfo.name : emptyName);
         if (clientPoint != null) {
            int major = clientPoint.versionMajor;
            int minor;
            // mc_version packs the major version in the high 16 bits
            if (major >= 0 && (minor = clientPoint.versionMinor) >= 0) {
               // For example, major 1 and minor 3 give 65539. Without valid endpoint versions the
               // stored mcVersion is packed the same way, which gives -1 for the initial (-1, -1).
               object.put("mc_version", minor | major << 16);
            } else {
               McVersion mcVer = this.mcVersion.get();
               if (mcVer != null) {
                  object.put("mc_version", mcVer.minor | mcVer.major << 16);
               } else {
                  Logger2.error("RemoteAppClient", "generate mcVersion fail");
               }
            }
         } else {
            Logger2.error("RemoteAppClient", "generate info error,endPoint is null");
         }

         if (ip != null) {
            object.put("ip", ip);
         } else if (ipv4 != null || ipv6 != null) {
            object.put("ip", ipv4 == null ? ipv6 : ipv4);
         }

         object.put("wifiMac", wifiMac == null ? "00:00:00:00:00:00" : wifiMac);
         object.put("bdAddr", address);
         object.put("verifyStatus", verifyStatus.getCode());
         object.put("deviceType", deviceInfo == null ? 0 : deviceInfo.deviceType);
         byte[] ltk;
         if (deviceInfo != null) {
            ltk = deviceInfo.ltk;
         } else {
            ltk = null;
         }

         // Base64.DEFAULT output ends with a newline, and put with a null value leaves the ltk key
         // out.
         object.put("ltk", ltk == null ? null : Base64.encodeToString(ltk, Base64.DEFAULT));

         // A null clientPoint throws here. The catch leaves idhash and deviceIdHash out, and the
         // rest of the JSON is still built.
         try {
            byte[] hashBytes = new byte[0];
            byte[] idHash = clientPoint.getIdHash();
            if (idHash != null && idHash.length > 0) {
               hashBytes = ByteUtils.ensureThreeBytes(idHash);
            } else {
               Logger2.errorArgs("RemoteAppClient", "remote client %d client id hash is null", this.remoteId);
            }

            // The three id-hash bytes are stored as a UTF-8 decoded string. deviceIdHash is the
            // form shortened by payloadFlags and is omitted when that is null.
            object.put("idhash", new String(hashBytes, StandardCharsets.UTF_8));
            byte[] deviceHash = this.truncateIdHash(idHash);
            object.put("deviceIdHash", deviceHash == null ? null : new String(deviceHash, StandardCharsets.UTF_8));
         } catch (Exception e) {
            Logger2.error("RemoteAppClient", "generateAppEndPointInfo error:" + e.getMessage());
         }

         Iterator keyIt = info.entrySet().iterator();

         while (keyIt.hasNext()) {
            Map.Entry entry = (Map.Entry) keyIt.next();
            object.put((String) entry.getKey(), entry.getValue());
         }

         // The endpoint is elected again; when channelInfo is null, its governor name or the soft
         // AP JSON becomes commChannelInfo.
         EndPoint ep = this.electOptimalEndPoint();
         String channel;
         if (channelInfo == null) {
            channel = this.getCommChannelInfo(ep);
         } else {
            channel = channelInfo;
         }

         if (channel != null) {
            // With an upgrade supported, the channel text is parsed as a JSON object and gets
            // upgradable set to true. Text that is not a JSON object throws, and the outer catch
            // then leaves commChannelInfo and abilityFlags out.
            if (this.isUpgradeP2pProcessSucceeded()) {
               Logger2.debug("RemoteAppClient", "Support upgrade p2p process add upgradable");
               JSONObject channelObject = new JSONObject(channel);
               channelObject.put("upgradable", true);
               channel = channelObject.toString();
            }

            object.put("commChannelInfo", channel);
         }

         AbilityInfoNegotiator ability = this.commAbility;
         if (ability != null) {
            object.put("abilityFlags", ability.getSupportedChannelsJson());
            this.commAbility.fillChannelInfo(channel, object);
         }
      } catch (JSONException e) {
         e.printStackTrace();
         Logger2.error("RemoteAppClient", "generateAppEndPointInfo " + e.getMessage());
      }

      return object.toString();
   }

   /**
    * Builds the same kind of JSON as generateAppEndPointInfo, but from the given endpoint's own
    * fields: its BLE device address or the zero address, its Bonjour IP or an empty string, and
    * its id hash widened by ensureThreeBytes. The key and device type still come from
    * endPointInfo.
    */
   public final String generateEndPointInfo(EndPoint endPoint) {
      BluetoothDevice device = endPoint.bleDevice;
      String noLtk = null;
      String address;
      if (device != null) {
         address = device.getAddress();
      } else {
         address = null;
      }

      BonjourService bonjour = endPoint.bonjourService;
      String ip = bonjour != null ? bonjour.ip : "";
      String wifiMac = endPoint.wifiMac;
      byte[] idHash = ByteUtils.ensureThreeBytes(endPoint.getIdHash());
      byte[] deviceHash = this.truncateIdHash(idHash);
      MiIdentityEnum.VerifyStatus verifyStatus = this.getVerifyStatus(idHash);
      JSONObject object = new JSONObject();

      try {
         object.put("name", endPoint.name);
         object.put("ip", ip);
         object.put("wifiMac", wifiMac == null ? "00:00:00:00:00:00" : wifiMac);
         object.put("bdAddr", address == null ? "00:00:00:00:00:00" : address);
         object.put("idhash", new String(idHash, StandardCharsets.UTF_8));
         object.put("deviceIdHash", deviceHash == null ? null : new String(deviceHash, StandardCharsets.UTF_8));
         byte[] ltk;
         if (this.endPointInfo != null) {
            ltk = this.endPointInfo.ltk;
         } else {
            ltk = null;
         }

         object.put("ltk", ltk != null ? Base64.encodeToString(ltk, Base64.DEFAULT) : noLtk);
         object.put("verifyStatus", verifyStatus.getCode());
         object.put("deviceType", this.endPointInfo == null ? 0 : this.endPointInfo.deviceType);
         // getCommChannelInfoForEndPoint dereferences the policy, so a policy must be set before
         // this runs.
         String channel = this.getCommChannelInfoForEndPoint(endPoint);
         if (channel != null) {
            if (this.isUpgradeP2pProcessSucceeded()) {
               Logger2.debug("RemoteAppClient", "Support upgrade p2p process");
               JSONObject channelObject = new JSONObject(channel);
               channelObject.put("upgradable", true);
               channel = channelObject.toString();
            }

            object.put("commChannelInfo", channel);
         }

         AbilityInfoNegotiator ability = this.commAbility;
         if (ability != null) {
            object.put("abilityFlags", ability.getSupportedChannelsJson());
            this.commAbility.fillChannelInfo(channel, object);
         }
      } catch (JSONException e) {
         e.printStackTrace();
         Logger2.error("RemoteAppClient", "generateAppEndPointInfo " + e.getMessage());
      }

      return object.toString();
   }

   /**
    * Sends the local policy to the optimal endpoint as attribute 6, encoded according to
    * isVersionAfter13. For P2P, the current WLAN channel is written into the policy first. Returns
    * -1 without a policy or endpoint, else the notify result.
    */
   @Override
   public final int getStatus() {
      EndPoint clientEndPoint = this.electOptimalEndPoint();
      AppSettingRecord currSetting = this.localSession.getPolicy();
      int ret;
      if (currSetting != null && clientEndPoint != null) {
         if (AppCommTypeEnum.COMM_TYPE_WIFI_P2P.equals(currSetting.commType)) {
            currSetting.subTypeValues.put(AppCommSubTypeEnum.TYPE_WLAN_CHANNEL, Integer.valueOf(WifiGovernorCommon.getCurrentChannel()));
            Logger2.debug("RemoteAppClient", "add wlan channel value : " + WifiGovernorCommon.getCurrentChannel());
         }

         byte[] data = currSetting.toBytes(EndPointVersionUtils.isVersionAfter13(clientEndPoint));
         ret = ((MiConnectService) this.connService).attributeManager.notifyAttribute(this.appId, 6, data, clientEndPoint, this.createEncryptor(clientEndPoint.versionMajor, clientEndPoint.versionMinor));
         if (ret != 0) {
            Logger2.error("RemoteAppClient", StringFormatter.format(ret, "sendTargetSetting: fail , error ret : "));
         }
      } else {
         ret = -1;
      }

      return ret;
   }

   /**
    * A soft AP policy yields a JSON object holding only commType. Otherwise the result is the name
    * of the endpoint's governor when it is enabled, else null.
    */
   public final String getCommChannelInfo(EndPoint endPoint) {
      String none = null;
      if (endPoint == null) {
         Logger2.error("RemoteAppClient", "-getCommChannelInfo- endpoint is null");
         return null;
      }

      if (this.getPolicy() != null) {
         AppCommTypeEnum commType = this.getPolicy().commType;
         AppCommTypeEnum softAp = AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP;
         if (commType == softAp) {
            JSONObject object = new JSONObject();

            try {
               object.put("commType", softAp.toString());
            } catch (JSONException e) {
               e.printStackTrace();
            }

            return object.toString();
         }
      }

      IGovernor governor = endPoint.governor;
      return governor != null && governor.isEnabled() ? endPoint.governor.getGovernorName() : none;
   }

   @Override
   public final int getMode() {
      return 0;
   }

   /**
    * Returns null when there is no session id or the stored session is not a HandShakeSession.
    */
   public final HandShakeSession getHandshakeSession() {
      MiIdentityManager identityManager = ((MiConnectService) this.connService).identityManager;
      UUID uuid = this.sessionUuid;
      BaseSession session;
      if (uuid == null) {
         Logger2.error("e", "createSession: sessionId is null");
         session = null;
      } else {
         session = identityManager.sessionManager.getSession(uuid);
      }

      if (!(session instanceof HandShakeSession)) {
         Logger2.error("RemoteAppClient", "handShakeSession does not exists");
         return null;
      }

      return (HandShakeSession) session;
   }

   /**
    * Acts as a channel switch: the entry for the old type is removed, and the given endpoint
    * itself, not a copy, is stored under its own type. optimalDiscType is left unchanged.
    */
   @Override
   public final void startDiscovery(AppDiscTypeEnum discoveryType, EndPoint endPoint) {
      this.endPointMap.remove(discoveryType);
      this.endPointMap.put(AppDiscTypeEnum.valueOf(endPoint.discType.getId()), endPoint);
      Logger2.info("RemoteAppClient", "onChannelSwitched,from is " + discoveryType + ",to is " + AppDiscTypeEnum.valueOf(endPoint.discType.getId()));
   }

   /**
    * A P2P policy with the service's wifi governor enabled yields that governor's name, and a soft
    * AP policy yields the commType JSON. Otherwise the result is the endpoint governor's name, so
    * the policy and that governor must be non-null.
    */
   public final String getCommChannelInfoForEndPoint(EndPoint endPoint) {
      if (this.getPolicy().commType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P && ((MiConnectService) this.connService).wifiGovernor.isEnabled()) {
         return ((MiConnectService) this.connService).wifiGovernor.getGovernorName();
      }

      AppCommTypeEnum commType = this.getPolicy().commType;
      AppCommTypeEnum softAp = AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP;
      if (commType == softAp) {
         try {
            JSONObject object = new JSONObject();
            object.put("commType", softAp.toString());
            return object.toString();
         } catch (JSONException e) {
            e.printStackTrace();
            return null;
         }
      }

      return endPoint.governor.getGovernorName();
   }

   @Override
   public final int getFlags() {
      // Returns the peer's device type, or 0 without endPointInfo.
      return this.endPointInfo == null ? 0 : this.endPointInfo.deviceType;
   }

   public final int getTypeId() {
      return this.appId;
   }

   public final McVersion getMcVersion() {
      return this.mcVersion.get();
   }

   /** The P2P join listener; ConnectLostConsumer waits for the IP_P2P endpoint and hands its result to onResult. */
   public abstract class P2pConnectCallback implements WifiEventListener {
      public final RemoteAppClient client = RemoteAppClient.this;

      public abstract void onResult(int result);
   }

   public final class Snapshot {
      public String text = "";
      public long timeMillis = 0L;
   }

   /**
    * The six states are added without parents, so each state handles its messages alone, and the
    * machine starts in DisconnectedState as soon as it is constructed. Message 2 moves an
    * initiated connection to local acceptance and 4 to remote acceptance. Receiving the other
    * message completes the pair and leads to ConnectedState, or to ConnectedBothAcceptState when a
    * P2P upgrade is supported.
    */
   public final class RemoteStateMachine extends StateMachine2 {
      public final DisconnectedState disconnectedState = new DisconnectedState();
      public final ConnectionInitiatedState connectionInitiatedState = new ConnectionInitiatedState();
      public final LocalAcceptedState localAcceptedState = new LocalAcceptedState();
      public final RemoteAcceptedState remoteAcceptedState = new RemoteAcceptedState();
      public final ConnectedBothAcceptState connectedBothAcceptState = new ConnectedBothAcceptState();
      public final ConnectedState connectedState = new ConnectedState();

      public RemoteStateMachine(String name) {
         super(name);
         this.addState(this.disconnectedState);
         this.addState(this.connectionInitiatedState);
         this.addState(this.localAcceptedState);
         this.addState(this.remoteAcceptedState);
         this.addState(this.connectedBothAcceptState);
         this.addState(this.connectedState);
         this.handler.initialState = this.disconnectedState;
         this.start();
      }

      public final class DisconnectedState extends State2 {
         @Override
         public final void enter() {
            // Resets per-connection state on entry: status, encryption unless a workflow is
            // attached, the upgrade manager and the pairing result.
            Logger2.debug("RemoteAppClient", "DisconnectedState enter");
            RemoteAppClient.this.setClientStatus(AppClientStatusEnum.DISCONNECTED);
            if (RemoteAppClient.this.workflow == null) {
               RemoteAppClient.this.encryptEnabled = false;
            }

            P2pUpgradeManager manager = RemoteAppClient.this.upgradeState;
            if (manager != null) {
               manager.deInitUpgrade();
               RemoteAppClient.this.upgradeState = null;
            }

            RemoteAppClient.this.connectSucceeded = false;
         }

         @Override
         public final void exit() {
            Logger2.debug("RemoteAppClient", "DisconnectedState exit");
         }

         @Override
         public final String getName() {
            return super.getName();
         }

         @Override
         public final boolean processMessage(Message message) {
            Logger2.debug("RemoteAppClient", "Disconnected State, message = " + EndPointGovernor.getMessageName(message.what));
            switch (message.what) {
               case 1: {
                  // Handles a new connection request. endPointInfo must already be set, since its
                  // fields are read directly. It is rebuilt with the requesting endpoint's name
                  // and id hash, keeping the key, extra, pairing, flags and type.
                  Logger2.debug("RemoteAppClient", "Receive remote request connection");
                  Logger2.verbose("RemoteAppClient", "remote client name: " + RemoteAppClient.this.endPointInfo.name + " and id: " + RemoteAppClient.this.remoteId);
                  EndPoint brotherEndPoint = (EndPoint) message.getData().getParcelable(RemoteAppClient.this.keyEndpoint);
                  DeviceInfo2 previous = RemoteAppClient.this.endPointInfo;
                  RemoteAppClient.this.endPointInfo = new DeviceInfo2(previous.clientId, brotherEndPoint.name, RemoteAppClient.this.refreshLtk(RemoteAppClient.this.endPointInfo.ltk), RemoteAppClient.this.endPointInfo.extra, brotherEndPoint.getIdHash(), RemoteAppClient.this.endPointInfo.isPaired, RemoteAppClient.this.endPointInfo.flags, RemoteAppClient.this.endPointInfo.deviceType);
                  RemoteAppClient.this.endPointMap.put(AppDiscTypeEnum.valueOf(brotherEndPoint.discType.getId()), brotherEndPoint);
                  byte[] clientCurrSetting = message.getData().getByteArray(RemoteAppClient.this.keyCurrSetting);
                  byte[] clientTargetSetting = message.getData().getByteArray(RemoteAppClient.this.keyTargetSetting);
                  int channelMessage = message.getData().getInt(RemoteAppClient.this.keyRpcChannel, 0);
                  // The current setting becomes this app's policy, read by getPolicy below. The
                  // target setting goes to localSession and, when an upgrade is supported, to the
                  // upgrade manager.
                  if (clientCurrSetting != null) {
                     Logger2.debug("RemoteAppClient", "clientCurrSetting is not null");
                     AppSettingRecord currSetting = AppSettingRecord.fromBytes(clientCurrSetting, EndPointVersionUtils.isVersionAfter13(brotherEndPoint));
                     RemoteAppClient.this.setCurrSetting(currSetting);
                  }

                  if (clientTargetSetting != null) {
                     Logger2.debug("RemoteAppClient", "targetSetting is not null");
                     AppSettingRecord targetSetting = AppSettingRecord.fromBytes(clientTargetSetting, EndPointVersionUtils.isVersionAfter13(brotherEndPoint));
                     RemoteAppClient.this.localSession.setCurrSetting(targetSetting);
                     if (RemoteAppClient.this.isUpgradeP2pProcessSucceeded()) {
                        RemoteAppClient.this.upgradeState.targetSetting = targetSetting;
                     }
                  }

                  EndPoint clientEndPoint = RemoteAppClient.this.electOptimalEndPoint();
                  Logger2.verbose("RemoteAppClient", "clientEndPoint value:" + clientEndPoint.toString());
                  // The labelled block holds the optional P2P join. Breaking out skips the rest of
                  // the block, but the auth step after it still runs.
                  connect: {
                     if (!RemoteAppClient.this.isUpgradeP2pProcessSucceeded()) {
                        AppSettingRecord policy = RemoteAppClient.this.getPolicy();
                        AppCommTypeEnum commChannel;
                        if (policy != null) {
                           commChannel = policy.commType;
                        } else {
                           commChannel = AppCommTypeEnum.COMM_TYPE_NONE;
                        }

                        Logger2.info("RemoteAppClient", "Comm channel to connect: " + commChannel);
                        // A policy other than P2P removes a local P2P group owner first. A P2P
                        // policy joins the peer's group only when it marks the peer as group
                        // owner.
                        if (commChannel != AppCommTypeEnum.COMM_TYPE_WIFI_P2P) {
                           RemoteAppClient.this.localSession.removeP2pGo("other");
                        } else {
                           Logger2.verbose("RemoteAppClient", "commChannelConnect: confirmedCurrSetting received");
                           EnumMap subTypeMap = policy.subTypeValues;
                           if (subTypeMap != null) {
                              AppCommSubTypeEnum isGo = AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO;
                              if (subTypeMap.get(isGo) != null && (Boolean) subTypeMap.get(isGo)) {
                                 RemoteAppClient.this.localSession.removeP2pGo("other");
                                 P2pConfig config;
                                 try {
                                    // SSID, password, band, owner MAC, channel and IPv4 address
                                    // come from the policy. An empty SSID or password, or a
                                    // negative channel, ends the join attempt. This side joins as
                                    // GC with a 20-second timeout.
                                    String ssid = subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID).toString();
                                    if (TextUtils.isEmpty(ssid)) {
                                       throw new IllegalArgumentException("ssid empty");
                                    }

                                    String password = subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD).toString();
                                    if (TextUtils.isEmpty(password)) {
                                       throw new IllegalArgumentException("pwd empty");
                                    }

                                    boolean use5G = (Boolean) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G);
                                    String macAddress = subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR).toString();
                                    int channel = (Integer) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL);
                                    if (channel < 0) {
                                       throw new IllegalArgumentException("freq less than zero");
                                    }

                                    String ip = subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR).toString();
                                    WifiGovernorConstant.WifiLinkRole role = WifiGovernorConstant.WifiLinkRole.GC;
                                    config = new P2pConfig();
                                    config.ssid = ssid;
                                    config.password = password;
                                    config.use5GBand = use5G;
                                    config.frequency = channel;
                                    config.macAddress = macAddress;
                                    config.linkRole = role;
                                    config.goAlwaysOn = false;
                                    config.localIp = null;
                                    config.remoteIp = ip;
                                    config.connectTimeout = 20000L;
                                 } catch (IllegalArgumentException e) {
                                    Logger2.errorException("RemoteAppClient", e.getMessage(), e);
                                    break connect;
                                 }

                                 if (DeviceConstants.linkMode == 2) {
                                    Logger2.error("RemoteAppClient", "p2p connecting is delayed for 20ms because of coap respose lag.");

                                    try {
                                       Thread.sleep(20L);
                                    } catch (InterruptedException e) {
                                       e.printStackTrace();
                                    }
                                 }

                                 TraceManager.Holder.INSTANCE.recordState(RemoteAppClient.this.traceSessionId, TraceStateEnum.TRACE_STATE_SERVER_START_CONNECT_P2P);
                                 Logger2.debug("RemoteAppClient", "connectP2P");
                                 DeviceInfo2 temp = RemoteAppClient.this.endPointInfo;
                                 // The temporary IP_P2P endpoint carries the peer's id hash and
                                 // name, the optimal endpoint's validity, version and device type,
                                 // and the group config as JSON in alias.
                                 EndPoint ep = new EndPoint(AppDiscTypeEnum.IP_P2P);
                                 ep.setIdHash(temp.idHash);
                                 ep.name = temp.name;
                                 EndPoint brotherEp = RemoteAppClient.this.electOptimalEndPoint();
                                 if (brotherEp != null) {
                                    ep.valid = brotherEp.valid;
                                    ep.versionMajor = brotherEp.versionMajor;
                                    ep.versionMinor = brotherEp.versionMinor;
                                    ep.deviceType = brotherEp.deviceType;
                                 } else {
                                    Logger2.error("RemoteAppClient", "generateP2PEndPoint > endPoint is null");
                                 }

                                 ep.alias = config.toJson();
                                 WifiGovernor wifiGovernor = ((MiConnectService) RemoteAppClient.this.connService).wifiGovernor;
                                 synchronized(RemoteAppClient.this.connectLock) {
                                    // Reset before the join starts so the value read after waking
                                    // belongs to this attempt. The failure callbacks also write
                                    // -128, so any value other than 0 afterwards counts as
                                    // failure; an interrupt leaves -128 too.
                                    RemoteAppClient.this.connectResult = -128;
                                    RemoteAppClient.this.connectReported = false;
                                 }

                                 // A non-zero return means the join did not start, and the wait
                                 // below is skipped.
                                 int result = wifiGovernor.connectService(RemoteAppClient.this.appId, ep, RemoteAppClient.this.wifiCallback);
                                 if (result == 0) {
                                    // wait for the P2P callback to report the connect result
                                    synchronized(RemoteAppClient.this.connectLock) {
                                       RemoteAppClient.this.connectLatch = new CountDownLatch(1);

                                       try {
                                          long startTime = System.currentTimeMillis();
                                          // wait() has no timeout. The thread handling this
                                          // message stays blocked until something calls notifyAll
                                          // on connectLock, as wifiCallback's onResult
                                          // does. Every other message queued on this state
                                          // machine's handler waits until then.
                                          while (!RemoteAppClient.this.connectReported) {
                                             RemoteAppClient.this.connectLock.wait();
                                          }
                                          // On success, the Bonjour endpoint is pointed at the
                                          // group's remote IP.
                                          if (RemoteAppClient.this.connectResult == 0) {
                                             Logger2.debug("RemoteAppClient", "DURATION-STAT: connectP2P success, duration(ms) = " + (System.currentTimeMillis() - startTime));
                                             String remoteIp = config.remoteIp;
                                             EndPoint ipEndPoint = (EndPoint) RemoteAppClient.this.endPointMap.get(AppDiscTypeEnum.IP_BONJOUR);
                                             if (ipEndPoint != null) {
                                                BonjourService bonjour = ipEndPoint.bonjourService;
                                                if (bonjour != null) {
                                                   bonjour.ip = remoteIp;
                                                }
                                             }
                                          }
                                       } catch (InterruptedException e) {
                                          Logger2.error("RemoteAppClient", "connectP2P: " + e);
                                       } finally {
                                          RemoteAppClient.this.connectLatch = null;
                                       }

                                       // Read under the lock, so the failure handling below sees
                                       // the value the callback wrote.
                                       result = RemoteAppClient.this.connectResult;
                                    }
                                 }

                                 if (result != 0) {
                                    WifiEventDispatcher.getInstance().unregisterWifiEventCallback(RemoteAppClient.this.wifiCallback);
                                    // Result 103 with no upgrade here searches the server with id
                                    // 2 for a client whose P2P upgrade is connected or supported.
                                    // If one is found, this request is rejected.
                                    if (result == 103 && !RemoteAppClient.this.isUpgradeP2pProcessSucceeded()) {
                                       List serverList = (List) LocalAppServerHolder.getInstance().serverList;
                                       if (serverList != null) {
                                          LocalAppServer server = null;
                                          Iterator iter = serverList.iterator();

                                          while (iter.hasNext()) {
                                             LocalAppServer candidate = (LocalAppServer) iter.next();
                                             if (candidate.serverId == 2) {
                                                server = candidate;
                                                break;
                                             }
                                          }

                                          if (server != null) {
                                             boolean upgradeConnected = false;
                                             List<RemoteAppClient> clients = server.remoteClients;
                                             synchronized(clients) {
                                                for (RemoteAppClient client : server.remoteClients) {
                                                   if (!client.upgradeP2pConnected) {
                                                      P2pUpgradeManager manager = client.upgradeState;
                                                      if (manager == null || !manager.upgradeSupported) {
                                                         continue;
                                                      }
                                                   }

                                                   Logger2.info("LocalAppServer", "isUpgradeP2pClientConnected return true");
                                                   upgradeConnected = true;
                                                   break;
                                                }
                                             }

                                             if (upgradeConnected) {
                                                Logger2.info("RemoteAppClient", "upgrade P2P_IN_USED reject connect");
                                                // Level 0 skips the workflow, so the invite listener
                                                // is told and message 3 is queued. The flow then
                                                // leaves the labelled block without estimating
                                                // distance and still reaches the auth step.
                                                RemoteAppClient.this.rejectConnection(0);
                                                break connect;
                                             }

                                             Logger2.debug("LocalAppServer", "isUpgradeP2pClientConnected return false");
                                          }
                                       }
                                    }

                                    // Reached after a failed join that was not rejected above.
                                    wifiGovernor.estimateDistance(ep);
                                 }

                                 Logger2.info("RemoteAppClient", StringFormatter.format(result, "connectP2P: result="));
                              }
                           }
                        }
                     }
                  }

                  // Called before onAuth. A long enough idHashPrefix turns encryption on here, and
                  // its hex digits become the channel info passed to onAuth; otherwise an empty
                  // string is passed.
                  String channelInfo = RemoteAppClient.this.getDeviceHashHex();
                  AppSettingRecord currentSetting = RemoteAppClient.this.getPolicy();
                  // Without a policy, the peer is sent the disconnect message name 7 and
                  // GENERAL_ERROR is reported; the machine stays in DisconnectedState.
                  if (currentSetting == null) {
                     Logger2.debug("RemoteAppClient", "currSetting is null");
                     String msgName = EndPointGovernor.getMessageName(7);
                     RemoteAppClient.this.sendConnMsg(RemoteAppClient.this.electOptimalEndPoint(), msgName, null);
                     RemoteAppClient.reportConnectionResult(RemoteAppClient.this, RemoteAppClient.this.remoteId, ResultCode.GENERAL_ERROR.getCode());
                  } else {
                     if (RemoteAppClient.this.commAbility == null) {
                        RemoteAppClient.this.commAbility = new AbilityInfoNegotiator(true);
                     }

                     AbilityInfoNegotiator ability = RemoteAppClient.this.commAbility;
                     // Records the selected comm type and the request's channel value for later
                     // ability negotiation.
                     ability.putClientSelectType(AbilityInfoNegotiator.getCommTypeCode(currentSetting.commType), channelMessage);
                     byte[] IdHash = clientEndPoint.getIdHash();
                     // onAuth goes out and the state advances only for an id hash of at least
                     // three bytes. A shorter hash is logged and the request dropped, still in
                     // DisconnectedState. clientEndPoint must be non-null here.
                     if (IdHash != null && IdHash.length >= 3) {
                        ConnectionCallback callback = RemoteAppClient.this.callback;
                        if (callback != null) {
                           callback.onAuth(RemoteAppClient.this.appId, RemoteAppClient.this.remoteId, RemoteAppClient.this.generateEndPointInfo(clientEndPoint), channelInfo.getBytes(), currentSetting.appPrivSetting);
                        }

                        RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.connectionInitiatedState);
                     } else {
                        Logger2.error("RemoteAppClient", "IdHash is null");
                     }
                  }
                  break;
               }
               case 6:
               // Disconnect messages while already disconnected only finish the trace; nothing is
               // sent and no callback runs.
               case 7: {
                  if (RemoteAppClient.this.workflow == null) {
                     RemoteAppClient.this.encryptEnabled = false;
                  }

                  TraceManager trace = TraceManager.Holder.INSTANCE;
                  trace.recordState(RemoteAppClient.this.traceSessionId, TraceStateEnum.getServerConnectionStateFromMsg(message.what));
                  trace.finishSession(RemoteAppClient.this.traceSessionId);
                  Logger2.debug("RemoteAppClient", "disconnect handled");
                  break;
               }
               default:
                  Logger2.error("RemoteAppClient", "Disconnected State, Unknown Msg=" + message.what);
                  return false;
            }

            return true;
         }
      }

      /**
       * Waits for the local or remote decision after onAuth.
       */
      public final class ConnectionInitiatedState extends State2 {
         @Override
         public final void enter() {
            Logger2.debug("RemoteAppClient", "ConnectionInitiatedState enter");
            RemoteAppClient.this.setClientStatus(AppClientStatusEnum.CONNECTION_INITIATED);
         }

         @Override
         public final void exit() {
            Logger2.debug("RemoteAppClient", "ConnectionInitiatedState exit");
         }

         @Override
         public final String getName() {
            return super.getName();
         }

         @Override
         public final boolean processMessage(Message message) {
            Logger2.debug("RemoteAppClient", "Connection Initiated State, message = " + EndPointGovernor.getMessageName(message.what));
            switch (message.what) {
               // A repeated request from this peer restarts the flow. A request from another
               // endpoint gets the reject message name 5 sent to that endpoint, and a null
               // endpoint is ignored.
               case 1: {
                  byte[] clientCurrSetting = message.getData().getByteArray(RemoteAppClient.this.keyCurrSetting);
                  byte[] clientTargetSetting = message.getData().getByteArray(RemoteAppClient.this.keyTargetSetting);
                  int channelMessage = message.getData().getInt(RemoteAppClient.this.keyRpcChannel, 0);
                  EndPoint brotherEndPoint = (EndPoint) message.getData().getParcelable(RemoteAppClient.this.keyEndpoint);
                  if (brotherEndPoint != null) {
                     if (RemoteAppClient.this.belongsToMe(brotherEndPoint)) {
                        RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                        RemoteAppClient.this.requestConnection(clientCurrSetting, clientTargetSetting, channelMessage, brotherEndPoint);
                        break;
                     }

                     RemoteAppClient.sendConnectionMessage(RemoteAppClient.this, EndPointGovernor.getMessageName(5), brotherEndPoint);
                  }
                  break;
               }
               case 2:
                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.localAcceptedState);
                  break;
               // Message 3 is a local reject: it sends the reject message and falls through to 5,
               // which only reports REJECTED and returns to DisconnectedState.
               case 3:
                  Logger2.info("RemoteAppClient", "reject handled");
                  RemoteAppClient.this.sendConnMsg(RemoteAppClient.this.electOptimalEndPoint(), EndPointGovernor.getMessageName(5), null);
               case 5:
                  RemoteAppClient.reportConnectionResult(RemoteAppClient.this, RemoteAppClient.this.remoteId, ResultCode.REJECTED.getCode());
                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                  break;
               case 4:
                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.remoteAcceptedState);
                  break;
               // Message 6 first tells the peer to disconnect, then falls through to the shared
               // handling of 7.
               case 6:
                  RemoteAppClient.disconnectInStateMachine(RemoteAppClient.this, message);
               case 7: {
                  ConnectionCallback callback = RemoteAppClient.this.callback;
                  if (callback != null) {
                     callback.onDisconnected(RemoteAppClient.this.appId, RemoteAppClient.this.remoteId);
                  }

                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                  break;
               }
               // Message 9 forwards the byte array in obj to the app without a state change.
               case 9: {
                  byte[] data = (byte[]) message.obj;
                  ConnectionCallback callback = RemoteAppClient.this.callback;
                  if (callback != null) {
                     callback.onData(RemoteAppClient.this.appId, RemoteAppClient.this.remoteId, data);
                  }
                  break;
               }
               default:
                  Logger2.error("RemoteAppClient", "Connection Initiated State, Unknown Msg=" + message.what);
                  return false;
            }

            return true;
         }
      }

      /**
       * Entered after the local accept; waits for the remote accept.
       */
      public final class LocalAcceptedState extends State2 {
         @Override
         public final void enter() {
            Logger2.debug("RemoteAppClient", "ConnectionLocalAcceptedState enter");
            RemoteAppClient.this.setClientStatus(AppClientStatusEnum.LOCAL_ACCEPTED);
            // Starts ClientTask with code 2 on the shared executor, off the state machine's
            // thread.
            ThreadPools.ExecutorHolder.executor.execute(new ClientTask(RemoteAppClient.this, 2));
         }

         @Override
         public final void exit() {
            Logger2.debug("RemoteAppClient", "ConnectionLocalAcceptedState exit");
         }

         @Override
         public final String getName() {
            return super.getName();
         }

         @Override
         public final boolean processMessage(Message message) {
            Logger2.debug("RemoteAppClient", "Connection Local Accepted State, message = " + EndPointGovernor.getMessageName(message.what));
            switch (message.what) {
               case 1: {
                  byte[] clientCurrSetting = message.getData().getByteArray(RemoteAppClient.this.keyCurrSetting);
                  byte[] clientTargetSetting = message.getData().getByteArray(RemoteAppClient.this.keyTargetSetting);
                  int channelMessage = message.getData().getInt(RemoteAppClient.this.keyRpcChannel, 0);
                  EndPoint brotherEndPoint = (EndPoint) message.getData().getParcelable(RemoteAppClient.this.keyEndpoint);
                  if (RemoteAppClient.this.belongsToMe(brotherEndPoint)) {
                     RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                     RemoteAppClient.this.requestConnection(clientCurrSetting, clientTargetSetting, channelMessage, brotherEndPoint);
                  } else {
                     RemoteAppClient.sendConnectionMessage(RemoteAppClient.this, EndPointGovernor.getMessageName(5), brotherEndPoint);
                  }
                  break;
               }
               case 3:
                  RemoteAppClient.this.sendConnMsg(RemoteAppClient.this.electOptimalEndPoint(), EndPointGovernor.getMessageName(5), null);
               case 5:
                  RemoteAppClient.reportConnectionResult(RemoteAppClient.this, RemoteAppClient.this.remoteId, ResultCode.REJECTED.getCode());
                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                  break;
               case 4:
                  // The remote accept completes the pair; a client with a supported upgrade goes
                  // through ConnectedBothAcceptState first.
                  if (RemoteAppClient.this.isUpgradeP2pProcessSucceeded()) {
                     RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.connectedBothAcceptState);
                  } else {
                     RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.connectedState);
                  }
                  break;
               case 6:
                  RemoteAppClient.disconnectInStateMachine(RemoteAppClient.this, message);
               case 7: {
                  ConnectionCallback callback = RemoteAppClient.this.callback;
                  if (callback != null) {
                     callback.onDisconnected(RemoteAppClient.this.appId, RemoteAppClient.this.remoteId);
                  }

                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                  break;
               }
               case 9: {
                  byte[] data = (byte[]) message.obj;
                  ConnectionCallback callback = RemoteAppClient.this.callback;
                  if (callback != null) {
                     callback.onData(RemoteAppClient.this.appId, RemoteAppClient.this.remoteId, data);
                  }
                  break;
               }
               default:
                  Logger2.error("RemoteAppClient", "Connection Local Accepted State, Unknown Msg=" + message.what);
                  return false;
            }

            return true;
         }
      }

      /**
       * Entered after the remote accept; the local accept still has to be sent.
       */
      public final class RemoteAcceptedState extends State2 {
         @Override
         public final void enter() {
            Logger2.debug("RemoteAppClient", "ConnectionRemoteAcceptState enter");
            RemoteAppClient.this.setClientStatus(AppClientStatusEnum.REMOTE_ACCEPTED);
         }

         @Override
         public final void exit() {
            Logger2.debug("RemoteAppClient", "ConnectionRemoteAcceptState exit");
         }

         @Override
         public final String getName() {
            return super.getName();
         }

         @Override
         public final boolean processMessage(Message message) {
            Logger2.debug("RemoteAppClient", "Connection Remote Accepted State, message = " + EndPointGovernor.getMessageName(message.what));
            switch (message.what) {
               case 1: {
                  byte[] clientCurrSetting = message.getData().getByteArray(RemoteAppClient.this.keyCurrSetting);
                  byte[] clientTargetSetting = message.getData().getByteArray(RemoteAppClient.this.keyTargetSetting);
                  int channelMessage = message.getData().getInt(RemoteAppClient.this.keyRpcChannel, 0);
                  EndPoint brotherEndPoint = (EndPoint) message.getData().getParcelable(RemoteAppClient.this.keyEndpoint);
                  if (RemoteAppClient.this.belongsToMe(brotherEndPoint)) {
                     RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                     RemoteAppClient.this.requestConnection(clientCurrSetting, clientTargetSetting, channelMessage, brotherEndPoint);
                  } else {
                     RemoteAppClient.sendConnectionMessage(RemoteAppClient.this, EndPointGovernor.getMessageName(5), brotherEndPoint);
                  }
                  break;
               }
               // The local accept goes out as message name 4. If sending fails, message 6 is
               // queued, so the peer is told to disconnect and the app sees a disconnection.
               case 2: {
                  String msgName = EndPointGovernor.getMessageName(4);
                  int sendResult = RemoteAppClient.this.sendConnMsg(RemoteAppClient.this.electOptimalEndPoint(), msgName, null);
                  Logger2.verbose("RemoteAppClient", "send local connect message when IP is " + NetCommonApi.getLocalIpAddress());
                  if (sendResult != 0) {
                     Logger2.error("RemoteAppClient", "sendMessage failed, notify remote device.");
                     RemoteStateMachine.this.sendMessage(6);
                  } else if (RemoteAppClient.this.isUpgradeP2pProcessSucceeded()) {
                     RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.connectedBothAcceptState);
                  } else {
                     RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.connectedState);
                  }
                  break;
               }
               case 3:
                  RemoteAppClient.this.sendConnMsg(RemoteAppClient.this.electOptimalEndPoint(), EndPointGovernor.getMessageName(5), null);
               case 5:
                  RemoteAppClient.reportConnectionResult(RemoteAppClient.this, RemoteAppClient.this.remoteId, ResultCode.REJECTED.getCode());
                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                  break;
               case 6:
                  RemoteAppClient.disconnectInStateMachine(RemoteAppClient.this, message);
               case 7:
                  RemoteAppClient.reportDisconnection(RemoteAppClient.this);
                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                  break;
               case 9: {
                  byte[] data = (byte[]) message.obj;
                  ConnectionCallback callback = RemoteAppClient.this.callback;
                  if (callback != null) {
                     callback.onData(RemoteAppClient.this.appId, RemoteAppClient.this.remoteId, data);
                  }
                  break;
               }
               default:
                  Logger2.error("RemoteAppClient", "Connection Remote Accepted State, Unknown Msg=" + message.what);
                  return false;
            }

            return true;
         }
      }

      /**
       * Holds a connection accepted on both sides while a P2P upgrade runs; entering does not
       * change clientStatus. Message 44, queued on entry, asks the upgrade manager to create the
       * upgraded group as GO, and message 41 finishes the upgrade and moves to ConnectedState.
       */
      public final class ConnectedBothAcceptState extends State2 {
         @Override
         public final void enter() {
            RemoteStateMachine.this.sendMessage(44);
         }

         @Override
         public final void exit() {
         }

         @Override
         public final boolean processMessage(Message message) {
            Logger2.debug("RemoteAppClient", "ConnectedBothAcceptState receive message: " + EndPointGovernor.getMessageName(message.what));
            switch (message.what) {
               // Messages 6, 39 and 40 send a disconnect to the peer, report the disconnection and
               // return to DisconnectedState.
               case 6:
               case 39:
               case 40:
                  RemoteAppClient.disconnectInStateMachine(RemoteAppClient.this, message);
                  RemoteAppClient.reportDisconnection(RemoteAppClient.this);
                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                  return true;
               case 7: {
                  ConnectionCallback callback = RemoteAppClient.this.callback;
                  if (callback != null) {
                     callback.onDisconnected(RemoteAppClient.this.appId, RemoteAppClient.this.remoteId);
                  }

                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                  return true;
               }
               // Forwards the group owner config string as the payload of message name 38; a
               // failed send is not reported.
               case 37: {
                  String goInfoConfig = message.getData().getString("wifi_p2p_config");
                  String msgName = EndPointGovernor.getMessageName(38);
                  byte[] bytes = goInfoConfig.getBytes(StandardCharsets.UTF_8);
                  if (RemoteAppClient.this.sendConnMsg(RemoteAppClient.this.electOptimalEndPoint(), msgName, bytes) == 0) {
                     Logger2.debug("RemoteAppClient", "Send Go info to peer device success");
                  }

                  return true;
               }
               case 41: {
                  // Adds a new IP_P2P endpoint on the wifi governor and makes it optimal;
                  // electOptimalEndPoint later writes the peer's name and id hash into it. The
                  // stored mcVersion is copied when its major is above 0 and its minor is 0 or
                  // more.
                  AppDiscTypeEnum discType = AppDiscTypeEnum.IP_P2P;
                  EndPoint ipEndPoint = new EndPoint(discType);
                  ipEndPoint.setGovernor(((MiConnectService) RemoteAppClient.this.connService).wifiGovernor);
                  RemoteAppClient.this.endPointMap.put(discType, ipEndPoint);
                  RemoteAppClient.this.optimalDiscType = discType;
                  McVersion currentMcVer = RemoteAppClient.this.mcVersion.get();
                  int major = currentMcVer.major;
                  int minor;
                  if (major > 0 && (minor = currentMcVer.minor) >= 0) {
                     ipEndPoint.versionMajor = major;
                     ipEndPoint.versionMinor = minor;
                  } else {
                     Logger2.warn("RemoteAppClient", "generate p2pEndPoint without mc_version");
                  }

                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.connectedState);
                  return true;
               }
               case 44:
                  if (RemoteAppClient.this.upgradeState != null) {
                     // clientEndPoint is dereferenced, so an endpoint must exist; the Optional
                     // passed on is empty.
                     EndPoint clientEndPoint = RemoteAppClient.this.electOptimalEndPoint();
                     RemoteAppClient.this.upgradeState.createUpgradedP2p(clientEndPoint.deviceType, WifiGovernorConstant.WifiLinkRole.GO, Optional.empty());
                  }

                  return true;
               default:
                  return false;
            }
         }
      }

      /**
       * Connected: stores the peer, then either sets up the soft AP link or reports success with
       * the IP, and afterwards handles data, IP updates and disconnects.
       */
      public final class ConnectedState extends State2 {
         @Override
         public final void enter() {
            Logger2.debug("RemoteAppClient", "ConnectedState enter");
            RemoteAppClient.this.setClientStatus(AppClientStatusEnum.CONNECTED);
            RemoteAppClient.this.storeEndPoint(false);
            // Saves the Bonjour IP so exit can restore it after IP updates; getPolicy must be
            // non-null here.
            EndPoint ipEndPoint = (EndPoint) RemoteAppClient.this.endPointMap.get(AppDiscTypeEnum.IP_BONJOUR);
            EndPoint endPoint = RemoteAppClient.this.electOptimalEndPoint();
            if (ipEndPoint != null) {
               BonjourService bonjour = ipEndPoint.bonjourService;
               if (bonjour != null) {
                  RemoteAppClient.this.bonjourIp = bonjour.ip;
               }
            }

            AppCommTypeEnum commType = RemoteAppClient.this.getPolicy().commType;
            AppCommTypeEnum softAp = AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP;
            if (commType == softAp) {
               Logger2.debug("RemoteAppClient", "inSoftAp :");
               // For a soft AP policy, the role decides the link: GC_STATION joins through initP2P
               // with the special listener, and STATION sets up a soft AP or station link. The
               // branch returns without reporting success; for GC_STATION that comes with message
               // 24.
               WifiGovernorConstant.WifiLinkRole wifiLinkRole = RemoteAppClient.this.selectSoftApConnectType(endPoint);
               WifiGovernorConstant.WifiLinkRole gcStation = WifiGovernorConstant.WifiLinkRole.GC_STATION;
               if (wifiLinkRole == gcStation) {
                  Logger2.debug("RemoteAppClient", "inSoftAp new  :");
                  AppSettingRecord setting = RemoteAppClient.this.getPolicy();
                  Logger2.debug("RemoteAppClient", "connectUseGcSta enter");
                  if (!setting.commType.equals(softAp)) {
                     Logger2.debug("RemoteAppClient", "commType is not or gc-sta");
                  } else {
                     Logger2.verbose("RemoteAppClient", "connectUseGcSta: confirmedCurrSetting received");
                     EnumMap subTypeMap = setting.subTypeValues;
                     if (subTypeMap == null) {
                        Logger2.debug("RemoteAppClient", "connSetting == null");
                     } else {
                        String ssid = null;
                        String password = null;
                        boolean use5G = false;
                        int channel = 0;
                        String macAddress = null;
                        String remoteIp = null;

                        // A failed read is logged and leaves the remaining fields at their
                        // defaults, and initP2P still runs with that partial config.
                        try {
                           String ssidValue = subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID).toString();
                           if (TextUtils.isEmpty(ssidValue)) {
                              throw new IllegalArgumentException("ssid empty");
                           }

                           ssid = ssidValue;
                           String passwordValue = subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD).toString();
                           if (TextUtils.isEmpty(passwordValue)) {
                              throw new IllegalArgumentException("pwd empty");
                           }

                           password = passwordValue;
                           use5G = (Boolean) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G);
                           int channelValue = (Integer) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL);
                           if (channelValue < 0) {
                              throw new IllegalArgumentException("freq less than zero");
                           }

                           channel = channelValue;
                           macAddress = subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR).toString();
                           AppCommSubTypeEnum ipv4Key = AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR;
                           if (subTypeMap.containsKey(ipv4Key)) {
                              remoteIp = (String) subTypeMap.get(ipv4Key);
                           }
                        } catch (Exception e) {
                           Logger2.error("RemoteAppClient", e.getMessage());
                        }

                        WifiGovernor governor = MiConnectService.instance.wifiGovernor;
                        int deviceType = RemoteAppClient.this.electOptimalEndPoint().deviceType;
                        P2pConfig config = new P2pConfig();
                        config.ssid = ssid;
                        config.password = password;
                        config.use5GBand = use5G;
                        config.frequency = channel;
                        config.macAddress = macAddress;
                        config.linkRole = gcStation;
                        config.goAlwaysOn = false;
                        config.localIp = null;
                        config.remoteIp = remoteIp;
                        config.connectTimeout = 20000L;
                        WifiEventListener listener = RemoteAppClient.this.specialP2pCallback;
                        int ret = governor.initP2P(deviceType, config, listener);
                        Logger2.debug("RemoteAppClient", StringFormatter.format(ret, "connectUseGcSta initP2P ret "));
                        // A non-zero result deinitializes P2P for the same listener.
                        if (ret != 0) {
                           Logger2.debug("RemoteAppClient", "init p2p fail, deinit");
                           MiConnectService.instance.wifiGovernor.deinitP2P(listener);
                        }
                     }
                  }
               } else if (wifiLinkRole == WifiGovernorConstant.WifiLinkRole.STATION) {
                  EnumMap subTypeMap = RemoteAppClient.this.getPolicy().subTypeValues;
                  WifiApConfig wifiConfig = new WifiApConfig();
                  wifiConfig.ssid = subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID).toString();
                  wifiConfig.pwd = subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD).toString();
                  wifiConfig.channel = (Integer) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL);
                  wifiConfig.use5GBand = (Boolean) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G);
                  AppCommSubTypeEnum subType = AppCommSubTypeEnum.TYPE_WIFI_IS_AP;
                  if (subTypeMap.containsKey(subType)) {
                     // The flag is inverted: a true TYPE_WIFI_IS_AP makes isSoftAp false, and then
                     // the AP MAC address is read.
                     RemoteAppClient.this.isSoftAp = !(Boolean) subTypeMap.get(subType);
                     Logger2.debug("RemoteAppClient", "is softap: " + RemoteAppClient.this.isSoftAp);
                  }

                  wifiConfig.isAp = RemoteAppClient.this.isSoftAp;

                  if (!RemoteAppClient.this.isSoftAp) {
                     wifiConfig.apMacAddress = subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR).toString();
                  }

                  EndPoint clientEndPoint = RemoteAppClient.this.electOptimalEndPoint();
                  if (clientEndPoint == null) {
                     Logger2.error("RemoteAppClient", "ConnectedState > endPoint == null !");
                  } else {
                     // The listener gets this state machine and is stored, so exit can tear down
                     // the same link.
                     CompatWifiEventCallback listener = RemoteAppClient.this.p2pListener = new CompatWifiEventCallback(RemoteAppClient.this.stateMachine, null);
                     ((MiConnectService) RemoteAppClient.this.connService).wifiGovernor.initSoftAp(clientEndPoint.deviceType, wifiConfig, listener);
                  }
               }

               return;
            }

            // For an IP policy, the saved Bonjour IP is written into the policy as its IPv4
            // address. The IPv4 and IPv6 values then reach generateAppEndPointInfo through extra.
            if (RemoteAppClient.this.getPolicy().commType == AppCommTypeEnum.COMM_TYPE_IP && RemoteAppClient.this.bonjourIp != null) {
               RemoteAppClient.this.getPolicy().subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR, RemoteAppClient.this.bonjourIp);
            }

            HashMap extra = new HashMap<>();
            AppSettingRecord currSetting = RemoteAppClient.this.getPolicy();
            if (currSetting == null) {
               Logger2.error("RemoteAppClient", "currSetting is null");
            } else {
               EnumMap<AppCommSubTypeEnum, Object> subTypeValues = currSetting.subTypeValues;
               AppCommSubTypeEnum ipv4Key = AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR;
               if (subTypeValues.get(ipv4Key) != null) {
                  extra.put("ipv4", RemoteAppClient.this.getPolicy().subTypeValues.get(ipv4Key).toString());
               } else {
                  Logger2.error("RemoteAppClient", "ipv4 is null");
               }

               EnumMap<AppCommSubTypeEnum, Object> currentValues = RemoteAppClient.this.getPolicy().subTypeValues;
               AppCommSubTypeEnum ipv6Key = AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR;
               if (currentValues.get(ipv6Key) != null) {
                  extra.put("ipv6", RemoteAppClient.this.getPolicy().subTypeValues.get(ipv6Key).toString());
               } else {
                  Logger2.error("RemoteAppClient", "ipv6 is null");
               }
            }

            String endPointInfo = RemoteAppClient.this.generateAppEndPointInfo(null, extra);
            // Reporting success can also trigger requestPairing, because the status is already
            // CONNECTED.
            RemoteAppClient.this.notifyConnectionResult(RemoteAppClient.this.remoteId, ResultCode.GENERAL_SUCCESS.getCode(), endPointInfo);
         }

         @Override
         public final void exit() {
            Logger2.debug("RemoteAppClient", "ConnectedState exit");
            TraceManager trace = TraceManager.Holder.INSTANCE;
            trace.recordState(RemoteAppClient.this.traceSessionId, TraceStateEnum.TRACE_STATE_SERVER_CONNECTION_END);
            trace.finishSession(RemoteAppClient.this.traceSessionId);
            EndPoint endPoint = RemoteAppClient.this.electOptimalEndPoint();
            AppSettingRecord setting = RemoteAppClient.this.getPolicy();
            if (setting != null) {
               if (setting.commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
                  if (RemoteAppClient.this.selectSoftApConnectType(endPoint) == WifiGovernorConstant.WifiLinkRole.GC_STATION) {
                     Logger2.debug("RemoteAppClient", "new Screen Copy ConnectedState exit");
                     ((MiConnectService) RemoteAppClient.this.connService).wifiGovernor.deinitP2P(RemoteAppClient.this.specialP2pCallback);
                  } else if (RemoteAppClient.this.isSoftAp) {
                     ((MiConnectService) RemoteAppClient.this.connService).wifiGovernor.deinitSoftap(RemoteAppClient.this.p2pListener);
                  } else {
                     ((MiConnectService) RemoteAppClient.this.connService).wifiGovernor.deinitStation(RemoteAppClient.this.p2pListener);
                  }
               }
            } else {
               Logger2.info("RemoteAppClient", "ConnectedState exit appCurrSetting is null.");
            }

            EndPoint ipEndPoint = (EndPoint) RemoteAppClient.this.endPointMap.get(AppDiscTypeEnum.IP_BONJOUR);
            if (ipEndPoint != null) {
               BonjourService bonjour = ipEndPoint.bonjourService;
               if (bonjour != null) {
                  String savedIp = RemoteAppClient.this.bonjourIp;
                  if (savedIp != null) {
                     bonjour.ip = savedIp;
                  }
               }
            }

            if (endPoint != null) {
               IGovernor governor = endPoint.governor;
               if (governor != null) {
                  governor.updateStatus(1, endPoint);
               }
            }

            RemoteAppClient.this.upgradeP2pConnected = false;
            Logger2.debug("RemoteAppClient", "IsUpgradeP2pConnected set false");
            Logger2.debug("RemoteAppClient", "ConnectedState Exit");
         }

         @Override
         public final String getName() {
            return super.getName();
         }

         @Override
         public final boolean processMessage(Message message) {
            Logger2.debug("RemoteAppClient", "Connected State, message = " + EndPointGovernor.getMessageName(message.what));
            switch (message.what) {
               // A repeated request from this peer reports the disconnection before restarting the
               // flow; other endpoints get the reject reply.
               case 1: {
                  byte[] clientCurrSetting = message.getData().getByteArray(RemoteAppClient.this.keyCurrSetting);
                  byte[] clientTargetSetting = message.getData().getByteArray(RemoteAppClient.this.keyTargetSetting);
                  int channelMessage = message.getData().getInt(RemoteAppClient.this.keyRpcChannel, 0);
                  EndPoint brotherEndPoint = (EndPoint) message.getData().getParcelable(RemoteAppClient.this.keyEndpoint);
                  if (RemoteAppClient.this.belongsToMe(brotherEndPoint)) {
                     RemoteAppClient.reportDisconnection(RemoteAppClient.this);
                     RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                     RemoteAppClient.this.requestConnection(clientCurrSetting, clientTargetSetting, channelMessage, brotherEndPoint);
                     return true;
                  }

                  RemoteAppClient.sendConnectionMessage(RemoteAppClient.this, EndPointGovernor.getMessageName(5), brotherEndPoint);
                  return true;
               }
               // 6 and 34 notify the peer first, then fall through with 7 and 43 to report the
               // disconnection and return to DisconnectedState.
               case 6:
               case 34:
                  RemoteAppClient.disconnectInStateMachine(RemoteAppClient.this, message);
               case 7:
               case 43:
                  RemoteAppClient.reportDisconnection(RemoteAppClient.this);
                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                  return true;
               case 9: {
                  byte[] data = (byte[]) message.obj;
                  ConnectionCallback callback = RemoteAppClient.this.callback;
                  if (callback != null) {
                     callback.onData(RemoteAppClient.this.appId, RemoteAppClient.this.remoteId, data);
                  }
                  return true;
               }
               // New soft AP details replace the IPv4 address, MAC and channel in the policy, with
               // null strings stored as empty. The updated policy goes to the peer as message name
               // 22; an incoming 22 is accepted and ignored.
               case 20: {
                  String newIp = message.getData().getString("ap_ip_ad");
                  String newMac = message.getData().getString("ap_mac_address");
                  int newChannel = message.getData().getInt("ap_chan");
                  EnumMap<AppCommSubTypeEnum, Object> subTypeMap = RemoteAppClient.this.getPolicy().subTypeValues;
                  subTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR, newIp == null ? "" : newIp);
                  subTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR, newMac == null ? "" : newMac);
                  subTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, Integer.valueOf(newChannel));
                  EndPoint clientEndPoint = RemoteAppClient.this.electOptimalEndPoint();
                  RemoteAppClient.this.sendConnMsg(clientEndPoint, EndPointGovernor.getMessageName(22), RemoteAppClient.this.getPolicy().toBytes(EndPointVersionUtils.isVersionAfter13(clientEndPoint)));
                  return true;
               }
               case 22:
                  return true;
               // Handles the IP from specialP2pCallback: points the Bonjour endpoint at it, pings
               // it unless the role is GC_STATION, and reports success with it passed as ipv4.
               case 24: {
                  String ipUpdate = message.getData().getString("ip_update");
                  Logger2.verbose("RemoteAppClient", "newIp: " + ipUpdate);
                  EndPoint ipEndPoint = (EndPoint) RemoteAppClient.this.endPointMap.get(AppDiscTypeEnum.IP_BONJOUR);
                  if (ipEndPoint != null) {
                     BonjourService bonjour = ipEndPoint.bonjourService;
                     if (bonjour != null) {
                        bonjour.ip = ipUpdate;
                     }
                  }

                  if (RemoteAppClient.this.selectSoftApConnectType(RemoteAppClient.this.electOptimalEndPoint()) != WifiGovernorConstant.WifiLinkRole.GC_STATION) {
                     WifiGovernorCommon.pingIp(ipUpdate);
                  }

                  HashMap extra = new HashMap<>();
                  extra.put("ipv4", ipUpdate);
                  String endPointInfoIp = RemoteAppClient.this.generateAppEndPointInfo(null, extra);
                  int notifyResult = ResultCode.GENERAL_SUCCESS.getCode();
                  RemoteAppClient.this.notifyConnectionResult(RemoteAppClient.this.remoteId, notifyResult, endPointInfoIp);
                  return true;
               }
               // 26 and 30 send message names 28 and 32 to the peer before reporting GENERAL_ERROR
               // and returning to DisconnectedState; receiving 28 or 32 does the same without
               // sending anything.
               case 26:
                  RemoteAppClient.this.sendConnMsg(RemoteAppClient.this.electOptimalEndPoint(), EndPointGovernor.getMessageName(28), null);
                  RemoteAppClient.reportConnectionResult(RemoteAppClient.this, RemoteAppClient.this.remoteId, ResultCode.GENERAL_ERROR.getCode());
                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                  return true;
               case 28:
                  RemoteAppClient.reportConnectionResult(RemoteAppClient.this, RemoteAppClient.this.remoteId, ResultCode.GENERAL_ERROR.getCode());
                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                  return true;
               case 30:
                  RemoteAppClient.this.sendConnMsg(RemoteAppClient.this.electOptimalEndPoint(), EndPointGovernor.getMessageName(32), null);
                  RemoteAppClient.reportConnectionResult(RemoteAppClient.this, RemoteAppClient.this.remoteId, ResultCode.GENERAL_ERROR.getCode());
                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                  return true;
               case 32:
                  RemoteAppClient.reportConnectionResult(RemoteAppClient.this, RemoteAppClient.this.remoteId, ResultCode.GENERAL_ERROR.getCode());
                  RemoteStateMachine.this.transitionTo(RemoteStateMachine.this.disconnectedState);
                  return true;
               default:
                  Logger2.error("RemoteAppClient", "Connected State, Unknown Msg=" + message.what);
                  return false;
            }
         }
      }
   }

   /**
    * Peer details that cannot change after construction, except btAddress.
    */
   public static final class DeviceInfo2 {
      public String btAddress;
      public final int clientId;
      public final String name;
      public final byte[] ltk;
      public final String extra;
      public final byte[] idHash;
      public final boolean isPaired;
      public final int flags;
      public final int deviceType;

      public DeviceInfo2(int clientId, String name, byte[] ltk, String extra, byte[] idHash, boolean isPaired, int flags, int deviceType) {
         this.clientId = clientId;
         this.name = name;
         // Keeps the first 32 bytes of a key of at least 32 bytes and drops shorter keys: a
         // 48-byte key keeps 32 bytes, and a 16-byte key becomes null. The copy means later
         // changes to the caller's array do not reach it.
         if (ltk != null && ltk.length >= 32) {
            this.ltk = new byte[32];
            System.arraycopy(ltk, 0, this.ltk, 0, 32);
         } else {
            this.ltk = null;
         }

         this.extra = extra;
         // idHash is kept by reference, unlike the key.
         this.idHash = idHash;
         this.isPaired = isPaired;
         this.flags = flags;
         // Device types outside 1 to 254 are stored as 0.
         if (deviceType > 0 && deviceType < 255) {
            this.deviceType = deviceType;
         } else {
            this.deviceType = 0;
         }
      }
   }
}
