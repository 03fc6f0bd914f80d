package app.remote2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppServerStatusEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.AppSettings;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.ScanResultListener;
import com.xiaomi.mi_connect_service.app_interceptor.FlowFlag;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.ConnUuids;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant$WifiLinkRole;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.ble3.StateMachine2;
import app.callback2.ConnectionCallback;
import app.callback3.AbstractLink;
import app.callback3.ExtendedTransport;
import app.remote.LocalAppClient;
import trace.session.TraceManager;
import wifi.p2p.governor.P2pConfig;
import text.StringFormatter;
import statemachine.State2;
import java.util.EnumMap;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;

public final class RemoteAppServer extends AppInfo2 implements ExtendedTransport {

   public volatile CommonInfo commonInfo;

   public volatile String traceId;

   public LocalAppClient connection2;

   /**
    * Set once a P2P link is up. A later join attempt then reuses the link.
    */
   public volatile boolean p2pConnected;

   public ClientStateMachine stateMachine;

   public volatile P2pConfig connection = null;

   /**
    * 0 means no comm config is saved. Reopening a saved P2P link requires 4.
    */
   public volatile int state = 0;

   public volatile long lastActiveTime = -1L;

   public volatile boolean connected2 = false;

   public final Object lock = new Object();

   /**
    * -128 marks that no connect result has arrived yet.
    */
   public int connectResult = -128;

   /**
    * Only read in security modes 2 and 3, and set to null once its verify code is taken.
    */
   public byte[] pendingData = null;

   public byte[] payload = null;

   public final ConcurrentHashMap connectedEndPoints = new ConcurrentHashMap<>();

   /**
    * Set together with pendingEndPoint to the same elected endpoint.
    */
   public final AtomicReference<EndPoint> connectedEndPoint = new AtomicReference<>();

   public final AtomicReference<EndPoint> pendingEndPoint = new AtomicReference<>();

   public final AttemptInfo commInfo;

   public P2pUpgradeManager dataSource;

   public FlowFlag flowFlag;

   public final ArrayBlockingQueue<AppServerStatusEnum> statusQueue;

   public final P2pEventListener p2pEventListener;

   public final ScanResultListener service;

   public final int serviceType;

   public final int requestId;

   public UUID sessionUuid;

   public final ConcurrentHashMap<FlowFlag, AbstractLink> flowHandlers;

   public final class AttemptInfo {
      public String address = "";
      public long timestamp = 0L;
   }

   public final class CountDownHandler extends Handler {
      public CountDownHandler(Looper looper) {
         super(looper);
      }

      @Override
      public final void handleMessage(Message message) {
         Logger2.debug("RemoteAppServer", "CountDownHandler receive msg :" + message.what);
         // Only message 18 is acted on, and it is forwarded as 36. All others are just logged.
         // With no state machine the request is dropped.
         if(message.what == 18) {
            StateMachine2 machine = RemoteAppServer.this.stateMachine;
            if(machine != null) {
               Logger2.debug("RemoteAppServer", "CountDownHandler send LOCAL_DISCONNECT to state matchine");
               machine.sendMessage(36);
            } else {
               Logger2.debug("RemoteAppServer", "CountDownHandler state matchine is null");
            }
         }

      }
   }

   public static final class CommonInfo {
      public String alias;
      public boolean verified = false;
      public final byte[] idHash;
      public final String name;
      public final byte[] ltk;
      public final String address;
      public final int flags;
      public final byte[] extraData;

      /**
       * The byte arrays are cloned, so later changes to the caller's arrays do not reach this
       * record.
       */
      public CommonInfo(byte[] idHash, byte[] ltk, String name, String address, int flags, byte[] extraData) {
         if(idHash != null) {
            this.idHash = (byte[])idHash.clone();
         } else {
            this.idHash = null;
         }

         if(name != null) {
            this.name = name;
         } else {
            this.name = null;
         }

         // only the first 32 bytes of the key are kept
         if(ltk != null && ltk.length >= 32) {
            this.ltk = new byte[32];
            System.arraycopy(ltk, 0, this.ltk, 0, 32);
         } else {
            // A key shorter than 32 bytes, or no key, leaves ltk null; it is not padded. For
            // example, a 40-byte key keeps bytes 0 to 31, and a 16-byte key gives null.
            this.ltk = null;
         }

         this.address = address;
         this.flags = flags;
         if(extraData != null) {
            this.extraData = (byte[])extraData.clone();
         } else {
            this.extraData = null;
         }
      }
   }

   public final class ClientStateMachine extends StateMachine2 {

      public final DisconnectedState disconnectedState = new DisconnectedState();
      public final ConnectionInitiatedState connectingState = new ConnectionInitiatedState();
      public final ConnectionLocalAcceptedState connectionLocalAcceptedState = new ConnectionLocalAcceptedState();
      public final ConnectionRemoteAcceptedState connectionRemoteAcceptedState = new ConnectionRemoteAcceptedState();
      public final ConnectedState connectedState = new ConnectedState();

      public final class DisconnectedState extends State2 {

         @Override
         public final boolean processMessage(Message message) {
            Logger2.info("client_sm", "Disconnected State, message = " + EndPointGovernor.getMessageName(message.what));
            // Election happens once before the switch. A null endpoint only logs, and each branch
            // handles null itself.
            EndPoint endPoint = RemoteAppServer.this.electEndPoint();
            if(endPoint == null) {
               Logger2.warn("client_sm", "Disconnected State: endPoint is null");
            }

            switch(message.what) {
            case 1:
               RemoteAppServer.this.setServerStatus(AppServerStatusEnum.CONNECTING);
               RemoteAppServer.this.connectedEndPoint.set(endPoint);
               RemoteAppServer.this.pendingEndPoint.set(endPoint);
               // A removed server reports SERVER_NOT_EXIST and stops here. The status has already
               // been set to CONNECTING, and the machine stays in Disconnected.
               if(RemoteAppServer.isCurrentRemoteAppServerRemoved(RemoteAppServer.this)) {
                  RemoteAppServer.this.reportConnectionState(RemoteAppServer.this.requestId, ResultCode.SERVER_NOT_EXIST.getCode());
                  if(endPoint != null) {
                     endPoint.governor.estimateDistance(endPoint);
                  }
                  break;
               }

               // Without an invite flag this path runs the full connect sequence. Invited
               // endpoints skip to the invite path below.
               if(endPoint == null || !endPoint.invite) {
                  RemoteAppServer server = RemoteAppServer.this;
                  Logger2.info("RemoteAppServer", "savedCommNegotiation");
                  // State 0 means no comm config was saved. A saved P2P link is reopened only when
                  // state is 4, the client supports comm type bit 4, and connectP2p returns 0.
                  if(server.state == 0) {
                     Logger2.warn("RemoteAppServer", "no comm config is saved.");
                  } else if((server.connection2.commTypes & 4) != 0 && server.state == 4 && server.connectP2p(server.connection) == 0) {
                     server.p2pConnected = true;
                  } else {
                     Logger2.info("RemoteAppServer", "savedCommNegotiation, comm error");
                  }

                  Object[] logArgs = new Object[1];
                  // The endpoint is elected again after the negotiation, and both references are
                  // updated to that choice.
                  EndPoint current = RemoteAppServer.this.electEndPoint();
                  logArgs[0] = current;
                  RemoteAppServer.this.connectedEndPoint.set(current);
                  RemoteAppServer.this.pendingEndPoint.set(current);
                  // verifyType is taken from arg1 up front because the failure report below
                  // depends on it.
                  MiIdentityEnum.VerifyType verifyType = MiIdentityEnum.VerifyType.getVerifyTypeByCode(message.arg1);
                  Logger2.verbose("client_sm", "after savedCommNegotiation ,endPoint is :%s", logArgs);
                  RemoteAppServer connector = RemoteAppServer.this;
                  int code;
                  // Every step must return 0 before the next one runs: connectService, device
                  // info, four attribute notifications, enableNotifications, the id hash and
                  // pairing. Any failure falls out of this block and yields COMMUNICATION_ERROR.
                  // Only the pairing paths set code by breaking out with a result.
                  setupConnect: {
                     if(current == null) {
                        Logger2.warn("RemoteAppServer", "setupConnect endPoint is null");
                     } else {
                        int connectServiceType = connector.serviceType;
                        Logger2.info("AttributeManager", "connectService: ");
                        int ret = current.governor.connectService(connectServiceType, current);
                        if(ret != 0) {
                           Logger2.warn("AttributeManager", StringFormatter.concat(ret, "connectService with ret = "));
                        }

                        if(ret != 0) {
                           Logger2.warn("RemoteAppServer", "connect attr failed");
                        } else {
                           TraceManager trace = TraceManager.Holder.INSTANCE;
                           trace.recordState(connector.traceId, TraceStateEnum.getConnectionStateFromGovernor(current.governor));
                           connector.onEndPointConnected(current);
                           if(connector.sendDeviceInfoMessage(0, RemoteAppServer.getLinkType(current.governor), current) != 0) {
                              Logger2.warn("RemoteAppServer", "Send device info failed");
                           } else {
                              trace.recordState(connector.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_SET_ATTRIBUTE_NOTIFICATION);
                              int notifyServiceType = connector.serviceType;
                              // Notifications are enabled for attributes 6, 10, 11 and 9 in that
                              // order. The first non-zero result stops the chain.
                              if(EndPointGovernor.setAttributeNotification(notifyServiceType, 6, current) == 0) {
                                 if(EndPointGovernor.setAttributeNotification(notifyServiceType, 10, current) == 0) {
                                    if(EndPointGovernor.setAttributeNotification(notifyServiceType, 11, current) == 0) {
                                       if(EndPointGovernor.setAttributeNotification(notifyServiceType, 9, current) == 0
                                             && RemoteAppServer.enableNotifications(notifyServiceType, current, true) == 0) {
                                          CommonInfo info = connector.commonInfo;
                                          byte[] idHash;
                                          if(info == null) {
                                             Logger2.warn("RemoteAppServer", "-getOrReadIdHash- info is null");
                                             idHash = null;
                                          } else {
                                             trace.recordState(connector.traceId, TraceStateEnum.TRACE_STATE_CLIENT_GET_OR_READ_ID_HASH);
                                             byte[] cachedIdHash = info.idHash;
                                             // A cached hash is used only when it has at least 20
                                             // bytes. A shorter or null one is read from the
                                             // currently elected endpoint, which need not be
                                             // current.
                                             if(cachedIdHash != null && cachedIdHash.length >= 20) {
                                                Logger2.info("RemoteAppServer", "\u76f4\u63a5\u8fd4\u56deserver\u957fhash");
                                                idHash = info.idHash;
                                             } else {
                                                UUID idHashUuid = ConnUuids.ID_HASH;
                                                EndPoint target = connector.electEndPoint();
                                                idHash = EndPointGovernor.readAttribute(idHashUuid, target);
                                                if(idHash != null) {
                                                   // CommonInfo fields are final, so the read hash
                                                   // means building a new instance. The copy carries
                                                   // over idHash, ltk, name, address, flags and
                                                   // extraData. It does not carry over alias or
                                                   // verified, so verified goes back to false.
                                                   connector.commonInfo = new CommonInfo(idHash, info.ltk, info.name, info.address, info.flags, info.extraData);
                                                   StringBuilder builder = new StringBuilder("endPointCommonInfo 6 id ")
                                                         .append(new String(idHash)).append(" uid ");
                                                   byte[] uid = info.extraData;
                                                   Logger2.verbose("RemoteAppServer", builder.append(uid == null ? "null" : PrivacyUtils2.toHexString(uid)).toString());
                                                } else {
                                                   idHash = null;
                                                }
                                             }
                                          }

                                          if(idHash != null) {
                                             // Peers at version 1.0 or 1.1 go through pairLegacy,
                                             // which can only give GENERAL_SUCCESS or
                                             // COMMUNICATION_ERROR. Newer peers get pair's own
                                             // result code, which is passed through unchanged.
                                             if(current.versionMajor == 1 && current.versionMinor <= 1) {
                                                if(connector.pairLegacy(current) == 0) {
                                                   Logger2.info("RemoteAppServer", "pair for <= 1.1");
                                                   code = ResultCode.GENERAL_SUCCESS.getCode();
                                                   break setupConnect;
                                                }

                                                Logger2.info("RemoteAppServer", "pair for <= 1.1 failed");
                                                code = ResultCode.COMMUNICATION_ERROR.getCode();
                                                break setupConnect;
                                             }

                                             code = connector.pair(current, verifyType).getCode();
                                             break setupConnect;
                                          }

                                          Logger2.warn("RemoteAppServer", "getIdHash failed");
                                       } else {
                                          Logger2.debug("RemoteAppServer", "setAttributeNotifications fail");
                                       }
                                    } else {
                                       Logger2.debug("RemoteAppServer", "setAttributeNotifications fail");
                                    }
                                 } else {
                                    Logger2.debug("RemoteAppServer", "setAttributeNotifications fail");
                                 }
                              } else {
                                 Logger2.debug("RemoteAppServer", "setAttributeNotifications fail");
                              }
                           }
                        }
                     }

                     Logger2.warn("RemoteAppServer", "Setup connect failed");
                     code = ResultCode.COMMUNICATION_ERROR.getCode();
                  }

                  if(code != ResultCode.GENERAL_SUCCESS.getCode()) {
                     Logger2.warn("client_sm", "processMessage: connect service failed!!");
                     if(current != null) {
                        // Account verification types report the real failure code. All other
                        // verify types report COMMUNICATION_ERROR. With no endpoint nothing is
                        // reported, but the status still becomes DISCONNECTED and
                        // disconnectService is still called.
                        if(verifyType != MiIdentityEnum.VerifyType.VERIFY_ACCOUNT && verifyType != MiIdentityEnum.VerifyType.VERIFY_ACCOUNT_OFFLINE) {
                           RemoteAppServer owner = RemoteAppServer.this;
                           int ownerRequestId = owner.requestId;
                           String endPointInfo = owner.generateAppEndPointInfo(current);
                           owner.onConnectionStateChanged(ownerRequestId, ResultCode.COMMUNICATION_ERROR.getCode(), endPointInfo);
                        } else {
                           RemoteAppServer owner = RemoteAppServer.this;
                           owner.onConnectionStateChanged(owner.requestId, code, owner.generateAppEndPointInfo(current));
                        }
                     }

                     RemoteAppServer.this.setServerStatus(AppServerStatusEnum.DISCONNECTED);
                     RemoteAppServer.disconnectService(RemoteAppServer.this, current);
                     break;
                  }

                  AppSettings settings = RemoteAppServer.this.getSettings();
                  AppSettingRecord policy = RemoteAppServer.this.getPolicy();
                  AppInfo2 client = RemoteAppServer.this.connection2;
                  AppSettings suppSetting = client.suppSetting;
                  AppSettingRecord clientPolicy = client.getPolicy();
                  // selected may be null. Then nothing is recorded, and the attempt ends in
                  // connectFailed.
                  AppSettingRecord selected = RemoteAppServer.this.selectComm(settings, policy, suppSetting, clientPolicy);
                  RemoteAppServer preparer = RemoteAppServer.this;
                  Optional settingsOptional = Optional.ofNullable(settings);
                  Optional selectedOptional = Optional.ofNullable(selected);
                  selectedOptional.ifPresent(new CommSettingConsumer(preparer, settingsOptional));
                  if(selected != null) {
                     AppDiscTypeEnum discType = AppDiscTypeEnum.valueOf(current.discType.getId());
                     // connectedEndPoints is keyed by discovery type, so a later endpoint of the
                     // same type replaces the earlier one.
                     RemoteAppServer.this.connectedEndPoints.put(discType, current);
                     Logger2.info("client_sm", "addConnectingType:" + discType);
                     // While an upgrade is intercepted, no channel is connected here. The selected
                     // setting is handed to dataSource instead.
                     if(RemoteAppServer.this.isUpgradeIntercepted()) {
                        RemoteAppServer.this.dataSource.targetSetting = selected;
                     } else {
                        RemoteAppServer channelOwner = RemoteAppServer.this;
                        AppCommTypeEnum commType = selected.commType;
                        Logger2.debug("RemoteAppServer", "Comm channel to connect: " + commType);
                        boolean channelConnected;
                        commChannelConnect: {
                           // Comm types other than Wi-Fi P2P need no channel setup and count as
                           // connected.
                           if(commType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P) {
                              EnumMap commSettings = selected.commSettings;
                              p2pSetup: {
                                 if(commSettings == null) {
                                    Logger2.warn("RemoteAppServer", "commChannelConnect: targetCurrCommSetting error!");
                                 } else {
                                    AppCommSubTypeEnum isGoKey = AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO;
                                    // IS_GO true makes this side join the group described by
                                    // commSettings as a client. Otherwise this side creates the
                                    // group as GO. That happens only if the peer passes the same
                                    // version check that waitingConnection treats as 1.4 or later,
                                    // and the client supports comm type bit 4.
                                    if(commSettings.get(isGoKey) != null && (Boolean)commSettings.get(isGoKey)) {
                                       WifiGovernor governor = ((MiConnectService)channelOwner.service).wifiGovernor;
                                       P2pConfig currentConfig;
                                       if(governor == null) {
                                          Logger2.warn("RemoteAppServer", "Service is not init'ed");
                                          currentConfig = null;
                                       } else {
                                          currentConfig = governor.getCurrentP2pConfig();
                                       }

                                       int p2pState = ((MiConnectService)channelOwner.service).wifiGovernor.getP2pState();
                                       // If this device currently owns a P2P group, that group is
                                       // released before joining the remote one.
                                       if(p2pState != -1 && currentConfig != null && currentConfig.isGroupOwner()) {
                                          ((MiConnectService)channelOwner.service).wifiGovernor.release(channelOwner.buildLinkRequest(null));
                                       }

                                       // A link already brought up by savedCommNegotiation is
                                       // reused, and no second join is attempted.
                                       if(channelOwner.p2pConnected) {
                                          Logger2.warn("RemoteAppServer", "current process has P2P connection.");
                                          channelConnected = true;
                                          break commChannelConnect;
                                       }

                                       // When p2pState is 3, no join is attempted and the block
                                       // ends with channelConnected false.
                                       if(p2pState == 3) {
                                          Logger2.warn("RemoteAppServer", "P2P was connected.");
                                       } else {
                                          P2pConfig config;
                                          try {
                                             // Each builder setter may throw
                                             // IllegalArgumentException, which drops to the
                                             // failure result. The join timeout is 5 s (5000 ms).
                                             P2pConfig.Builder builder = new P2pConfig.Builder();
                                             builder.setSsid(commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID).toString());
                                             builder.setPassword(commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD).toString());
                                             builder.is5g = (Boolean)commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G);
                                             builder.goMacAddress = commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR).toString();
                                             builder.setChannel((Integer)commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL));
                                             builder.ipv4Address = commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR).toString();
                                             builder.setTimeout(TimeUnit.SECONDS.toMillis(5L));
                                             config = builder.build();
                                          } catch (IllegalArgumentException e) {
                                             Logger2.error("RemoteAppServer", e.getMessage(), e);
                                             break p2pSetup;
                                          }

                                          // After a successful join the endpoint is elected again.
                                          // Device info is then sent over the new link before
                                          // onP2pConnected is called.
                                          if(channelOwner.connectP2p(config) == 0) {
                                             channelOwner.p2pConnected = true;
                                             channelOwner.onEndPointConnected(channelOwner.electEndPoint());
                                             EndPoint infoTarget = channelOwner.electEndPoint();
                                             if(infoTarget == null) {
                                                Logger2.warn("RemoteAppServer", "-sendDeviceInfoMessage- endPoint is null");
                                             } else {
                                                channelOwner.sendDeviceInfoMessage(0, RemoteAppServer.getLinkType(infoTarget.governor), infoTarget);
                                             }

                                             channelOwner.onP2pConnected();
                                             channelConnected = true;
                                             break commChannelConnect;
                                          }

                                          // A failed join resets both the selected setting and the
                                          // client's policy to COMM_TYPE_NONE with empty settings,
                                          // so neither one keeps the failed P2P parameters.
                                          AppCommTypeEnum noneType = selected.commType = AppCommTypeEnum.COMM_TYPE_NONE;
                                          selected.commSettings = new EnumMap<>(AppCommSubTypeEnum.class);
                                          AppSettingRecord localSetting = channelOwner.connection2.getPolicy();
                                          if(localSetting != null) {
                                             localSetting.commType = noneType;
                                             localSetting.commSettings = new EnumMap<>(AppCommSubTypeEnum.class);
                                          }
                                       }
                                    } else if(channelOwner.compareEndPointVersion(4) > 1 && (channelOwner.connection2.commTypes & 4) != 0) {
                                       try {
                                          P2pConfig.Builder builder = new P2pConfig.Builder();
                                          builder.role = WifiGovernorConstant$WifiLinkRole.GO;
                                          builder.setSsid(commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID).toString());
                                          builder.setPassword(commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD).toString());
                                          builder.is5g = (Boolean)commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G);
                                          builder.goMacAddress = commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR).toString();
                                          builder.setChannel((Integer)commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL));
                                          builder.setTimeout(TimeUnit.SECONDS.toMillis(5L));
                                          channelConnected = channelOwner.createP2pGroup(builder.build());
                                          break commChannelConnect;
                                       } catch (IllegalArgumentException e) {
                                          Logger2.error("RemoteAppServer", e.getMessage(), e);
                                       }
                                    }
                                 }
                              }

                              // Every P2P path that does not break out with a result ends here as
                              // a failure.
                              channelConnected = false;
                           } else {
                              channelConnected = true;
                           }
                        }

                        // Returning true keeps the machine in Disconnected, with the message
                        // counted as handled.
                        if(!channelConnected) {
                           RemoteAppServer.this.connectFailed(current);
                           return true;
                        }
                     }

                     Object[] channelLogArgs = new Object[1];
                     EndPoint target = RemoteAppServer.this.electEndPoint();
                     channelLogArgs[0] = target;
                     RemoteAppServer.this.connectedEndPoint.set(target);
                     RemoteAppServer.this.pendingEndPoint.set(target);
                     Logger2.verbose("client_sm", "after commChannelConnect ,endPoint is :%s", channelLogArgs);
                     // The settings use the newer byte format only when the target's version is
                     // after 1.3.
                     byte[] connectMsg = RemoteAppServer.this.buildSettingsJson(target, selected.toBytes(EndPointVersionUtils.isVersionAfter13(target)), 0, 0);
                     Logger2.info("client_sm", "before  sendConnectMsg");
                     // The connect message goes out only if this server is still registered.
                     // setCurrSetting runs only after the send returned 0.
                     if(!RemoteAppServer.isCurrentRemoteAppServerRemoved(RemoteAppServer.this) && RemoteAppServer.this.sendConnectMsgToCurrent(EndPointGovernor.getMessageName(1), connectMsg) == 0) {
                        RemoteAppServer.this.setCurrSetting(selected);
                        if(!RemoteAppServer.this.isUpgradeIntercepted()) {
                           RemoteAppServer waiter = RemoteAppServer.this;
                           TraceManager.Holder.INSTANCE.recordState(waiter.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_WAITING_CONNECTION);
                           EndPoint waitPoint = waiter.electEndPoint();
                           boolean connected;
                           // The wait happens only when the peer is at least 1.4 and the local
                           // policy is P2P with IS_GO true. Every other case falls through and
                           // counts as connected. A null endpoint also falls through.
                           waitingConnection: {
                              if(waitPoint == null) {
                                 Logger2.warn("RemoteAppServer", "-waitingConnection- endPoint is null");
                              } else if(waiter.compareEndPointVersion(4) < 2) {
                                 Logger2.warn("RemoteAppServer", "waitingConnection: version lower than 1.4 = " + waitPoint.versionMajor + "." + waitPoint.versionMinor);
                              } else {
                                 AppSettingRecord localSetting = waiter.connection2.getPolicy();
                                 if(localSetting == null) {
                                    Logger2.warn("RemoteAppServer", "waitingConnection: localCurrSetting is null.");
                                 } else {
                                    Logger2.verbose("RemoteAppServer", "waitingConnection: localCurrSetting = ".concat(new String(localSetting.toBytes(false))));
                                    if(AppCommTypeEnum.COMM_TYPE_WIFI_P2P.equals(localSetting.commType)) {
                                       EnumMap<AppCommSubTypeEnum, Object> localCommSettings = localSetting.commSettings;
                                       if(localCommSettings != null) {
                                          AppCommSubTypeEnum isGoKey = AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO;
                                          if(localCommSettings.get(isGoKey) != null && (Boolean)localCommSettings.get(isGoKey)) {
                                             // connectResult is reset to -128 under the lock
                                             // before waiting, so a result left from an earlier
                                             // attempt is never read as this one's. Only a value
                                             // of 0 present when the wait ends counts as
                                             // connected. If it is still -128 after the 20 s
                                             // timeout (20000 ms), the attempt fails.
                                             synchronized(waiter.lock) {
                                                waiter.connectResult = -128;
                                                // waits for the remote side to report the connection result
                                                try {
                                                   long currentTimeMillis = System.currentTimeMillis();
                                                   waiter.lock.wait(TimeUnit.SECONDS.toMillis(20L));
                                                   Logger2.info("RemoteAppServer", "DURATION-STAT: waitingConnection: duration(ms) = " + (System.currentTimeMillis() - currentTimeMillis));
                                                } catch (InterruptedException e) {
                                                   Logger2.warn("RemoteAppServer", "waitingConnection: " + e.toString());
                                                }

                                                connected = waiter.connectResult == 0;
                                                // On failure the P2P listener is unregistered and
                                                // the Wi-Fi link is released before connectFailed
                                                // runs, so no half-built group outlives the attempt.
                                                if(!connected) {
                                                   WifiEventDispatcher.getInstance();
                                                   WifiEventListener listener = waiter.p2pEventListener;
                                                   WifiEventDispatcher.removeListener(listener);
                                                   ((MiConnectService)waiter.service).wifiGovernor.release(waiter.buildLinkRequest(null));
                                                }

                                                break waitingConnection;
                                             }
                                          }
                                       }

                                       Logger2.warn("RemoteAppServer", "waitingConnection: is not p2p go. ");
                                    } else {
                                       Logger2.warn("RemoteAppServer", "waitingConnection: is not p2p comm. ");
                                    }
                                 }
                              }

                              connected = true;
                           }

                           if(!connected) {
                              RemoteAppServer.this.connectFailed(target);
                              return true;
                           }
                        }

                        Logger2.info("client_sm", "after  sendConnectMsg");
                        String verifyCode = "";
                        byte securityMode = target.securityMode;
                        // In security modes 2 and 3 the first three bytes of pendingData become a
                        // six-digit hex verify code. pendingData needs at least 4 bytes for this.
                        // For example, bytes 0x0a, 0xff, 0x01 give "0aff01"; Formatter prints
                        // negative bytes unsigned. pendingData is then cleared, so each code is
                        // used once. Otherwise the code stays empty and onAuth gets an empty
                        // array.
                        if(securityMode == 2 || securityMode == 3) {
                           Logger2.warn("client_sm", "before check vb");
                           byte[] data = RemoteAppServer.this.pendingData;
                           if(data != null && data.length > 3) {
                              Logger2.warn("client_sm", "in vb");
                              verifyCode = String.format("%02x%02x%02x", Byte.valueOf(RemoteAppServer.this.pendingData[0]), Byte.valueOf(RemoteAppServer.this.pendingData[1]), Byte.valueOf(RemoteAppServer.this.pendingData[2]));
                              RemoteAppServer.this.pendingData = null;
                              RemoteAppServer.this.connected2 = true;
                           }
                        }

                        RemoteAppServer reporter = RemoteAppServer.this;
                        ConnectionCallback callback = reporter.callback;
                        if(callback != null) {
                           callback.onAuth(reporter.serviceType, reporter.requestId, reporter.generateAppEndPointInfo(target), verifyCode.getBytes(), policy.appPrivSetting);
                        }

                        Logger2.info("client_sm", "after  onConnectionInitiated");
                        ClientStateMachine machine = ClientStateMachine.this;
                        // The machine moves to connectingState only after onAuth has been
                        // reported.
                        machine.transitionTo(machine.connectingState);
                        break;
                     }

                     RemoteAppServer.this.connectFailed(target);
                     break;
                  }

                  RemoteAppServer.this.connectFailed(current);
                  break;
               }

               Logger2.debug("client_sm", "init connectService enter.");
               RemoteAppServer inviter = RemoteAppServer.this;
               TraceManager.Holder.INSTANCE.recordState(inviter.traceId, TraceStateEnum.TRACE_STATE_CLIENT_INVITE_CONNECTION);
               // The invite payload carries this device's name and id hash with isInvite true. It
               // is sent as message type 1. Any send result other than -1 counts as sent.
               inviteConnectService: {
                  if(inviter.invitePairOrAuth(endPoint) == 0) {
                     JSONObject object = new JSONObject();
                     try {
                        object.put("name", ((MiConnectService)inviter.service).deviceName);
                        object.put("idHash", new String(((MiConnectService)inviter.service).identityManager.getIdHash()));
                        object.put("isInvite", true);
                     } catch (Exception e) {
                        Logger2.warn("RemoteAppServer", com.google.android.material.internal.v_2.a(e, new StringBuilder("inviteConnectService Exception:")));
                        break inviteConnectService;
                     }

                     if(inviter.sendConnectMsgToCurrent(EndPointGovernor.getMessageName(1), object.toString().getBytes()) != -1) {
                        ConnectionCallback callback = inviter.callback;
                        if(callback != null) {
                           Logger2.debug("RemoteAppServer", "report connection initiate.");
                           callback.onAuth(inviter.serviceType, inviter.requestId, inviter.generateAppEndPointInfo(endPoint), new byte[0], null);
                        }
                     }
                  } else {
                     inviter.reportConnectionState(inviter.requestId, ResultCode.COMMUNICATION_ERROR.getCode());
                     Logger2.warn("RemoteAppServer", "invite pair or auth error.");
                  }
               }

               // The machine moves to connectingState and posts message 2 whether or not the
               // invite succeeded.
               ClientStateMachine machine = ClientStateMachine.this;
               machine.transitionTo(machine.connectingState);
               ClientStateMachine.this.sendMessage(2);
               break;
            case 6:
            case 7:
               // Messages 6 and 7 both clear connected2 and finish the trace session. Only 6
               // records the local-disconnect trace state.
               RemoteAppServer.this.connected2 = false;
               if(message.what == 6) {
                  TraceManager.Holder.INSTANCE.recordState(RemoteAppServer.this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_LOCAL_DISCONNECT);
               }

               TraceManager.Holder.INSTANCE.finishSession(RemoteAppServer.this.traceId);
               Logger2.info("client_sm", "disconnect handled");
               break;
            default:
               Logger2.warn("client_sm", "Disconnected State, Unknown Msg=" + message.what);
               // Unknown messages return false, so they are not counted as handled.
               return false;
            }

            return true;
         }
      }
   }
}
