/*
 * Keeps the remote app servers found for one local app id and reports them to the app through its
 * ConnectionCallback. Discovery results enter through addFoundAppServer, which finds or creates
 * one RemoteAppServer per service id and endpoint, merges advertising data and settings, and calls
 * onSend when the server is new, changed or offline and passes the communication and verification
 * checks; onEndPointFound repeats that report once verification succeeds. requestConnection picks
 * a server by request id and hands a connect message to its state machine, while stopDiscovery,
 * stopAllServers, clearServers and onHeartBeatClosed tear servers and sessions down. Local
 * communication settings are built from the deviceType bit mask by initCurrSetting and
 * initSuppSetting.
 */
package app.remote;

import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AbilityInfoNegotiator;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.AppSettings;
import com.xiaomi.mi_connect_service.DistanceCalculator;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointStore;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.ScanResultListener;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.AppRangingTypeEnum;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.constant.PriorityTableInit;
import com.xiaomi.mi_connect_service.nfc.MiConnectAdvDataNfc;
import com.xiaomi.mi_connect_service.wifi.PasswordGenerator;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import com.xiaomi.miconnect.report.reporter.BaseReporter;
import com.xiaomi.miconnect.report.reporter.impl.IdmDiscDurationReporter;

import app.callback2.ConnectionCallback;
import app.endpoint2.EndPointEntity;
import app.remote2.RemoteAppServer;
import app.ble3.ByteUtils;
import app.ble3.Logger2;
import app.ble3.NetCommonApi;
import app.ble3.StateMachine2;
import app.ble3.SystemPropertyUtil;
import app.invite.EndPointIds;
import text.StringFormatter;
import identity.BaseSession;
import identity.DiscoverySession2;
import trace.session.TraceManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Relies on members inherited from AppInfo2, namely callback, deviceType, discSetting, getPolicy
 * and the two setting setters, alongside the fields declared here.
 */
public final class LocalAppClient extends AppInfo2 {
   /**
    * Cast to MiConnectService wherever the identity, discovery or Wi-Fi managers are needed, so
    * any other ScanResultListener passed in would fail those casts at run time.
    */
   public final ScanResultListener service;
   /**
    * Passed to every app callback and compared against serviceType in requestConnection, so only
    * servers found under this same id can be connected.
    */
   public final int appId;
   /**
    * Always contains appId itself, because the constructor adds it; isClientRequested answers from
    * this set.
    */
   public final HashSet<Integer> requestedAppIds;

   /**
    * A copy-on-write list, so the many iterator loops below see a snapshot and never fail while
    * another thread adds or removes a server.
    */
   public final CopyOnWriteArrayList<RemoteAppServer> remoteServers;

   /**
    * Filled lazily by getRandomKey and then kept for the life of this client.
    */
   public byte[] randomKey = null;
   /**
    * One-shot flag read by addFoundAppServer: it lets IP_P2P discoveries reach the notify step,
    * counts as an update, and is reset there.
    */
   public boolean forceUpdate = false;
   /**
    * Cached local address; the first init of current or supported settings fetches it, and later
    * calls reuse it even if the network changes.
    */
   public volatile String localIpv4 = null;

   /**
    * Identity session used for device verification; getDiscSession clears it when the session is
    * gone or of the wrong type, and stopDiscovery destroys it.
    */
   public UUID sessionId = null;
   /**
    * When set, addFoundAppServer waits on it for at most 100 ms before each report, then reports
    * whether or not it was counted down.
    */
   public CountDownLatch notifyLatch;

   /**
    * The caller's set is copied, never kept, and null counts as empty; for example appId 3 with
    * {7} gives {3, 7}, and appId 3 with null gives {3}.
    */
   public LocalAppClient(int appId, ScanResultListener service, HashSet<Integer> requestedAppIds) {
      this.remoteServers = new CopyOnWriteArrayList();
      this.discovering = false;
      this.pendingCount = 0;
      this.discoveryStarted = false;
      new AtomicInteger(0);
      this.service = service;
      this.appId = appId;
      if (requestedAppIds == null) {
         this.requestedAppIds = new HashSet();
         this.requestedAppIds.add(appId);
      } else {
         this.requestedAppIds = new HashSet(requestedAppIds);
         this.requestedAppIds.add(appId);
      }

   }

   /**
    * When PriorityTableInit.isValidType accepts this value, addFoundAppServer reports a server
    * only after it is VERIFIED_SUCCEED, except for app id 5.
    */
   public int securityType = 0;

   /**
    * Checked by stopDiscovery to choose between NOT_IN_DISCOVERY and STOP_DISCOVERY_SUCCESS;
    * discoveryStarted is cleared together with it.
    */
   public volatile boolean discovering = false;
   public int pendingCount;
   public volatile boolean discoveryStarted;





    /**
     * Clearing connected makes the next sighting of each server count as offline, so
     * addFoundAppServer reports it again even with nothing changed.
     */
    public final void setAllServersOffline() {
        Logger2.info("LocalAppClient", "set all server to offline");
        Iterator iterator = remoteServers.iterator();

        while(iterator.hasNext()) {
            ((RemoteAppServer)iterator.next()).connected = false;
        }

    }




    //查找或添加远程APP服务对象，并通知APP端点发现
    public final void addFoundAppServer(EndPoint endPoint,MiConnectAdvData miConnectAdvData,int serviceId) {
        // A set md flag with no extra hash starts device verification through the discovery
        // session. An endpoint without an id hash is dropped there; otherwise the server is still
        // added or updated below regardless of whether verification starts.
        if(miConnectAdvData.mdFlagSet())
        {
            //认证发现，额外哈希为空时发起设备认证
            if( endPoint.getExtraHash()==null || endPoint.getExtraHash().length<=0)
            {
                // Only reached for a set md flag with an empty extra hash; a missing session just
                // logs and the server update still goes ahead.
                DiscoverySession2 discoverySession = this.getDiscSession();//获取发现流程会话
                if (discoverySession != null) {
                    if (endPoint.getIdHash() == null) {
                        Logger2.error("DiscoverySession", "verifyDevice, endpoint invalid.");
                        return;
                    }
                    //非离线认证，发送消息进行认证
                    if (discoverySession.verifyType != MiIdentityEnum.VerifyType.VERIFY_ACCOUNT_OFFLINE) {
                        // The endpoint travels as msg.obj to the session handler; for offline
                        // account verification nothing is sent from here.
                        Message msg = discoverySession.handler.obtainMessage(5);
                        msg.obj = endPoint;
                        discoverySession.handler.sendMessage(msg);
                    }
                }
                else {
                    Logger2.debug("LocalAppClient", "can not get disc session");
                }
            }

        }

        Logger2.verbose("LocalAppClient","-addFoundAppServer-, md Flag set %s did "+new String(endPoint.getIdHash())+" uid "
                +(endPoint.getExtraHash()!=null?PrivacyUtils2.bytesToHexString(endPoint.getExtraHash()):" null ")
                ,String.valueOf(miConnectAdvData.mdFlagSet()));

        // Matching needs both the service id and endpoint ownership, so the same device seen under
        // another service id gets a separate server entry.
        RemoteAppServer remoteAppServer = this.getRemoteAppServer(serviceId,endPoint);//通过应用服务Id与端点信息获取远程应用服务对象
        boolean isUpdate = false;

        Logger2.debug("LocalAppClient",StringFormatter.concat(serviceId, "updateOrAddServerById for "));

        // Runs before the endpoint is copied into a server, so the stored copy carries the
        // version, device type, security mode and distance from this advertisement.
        enrichEndPoint(endPoint,miConnectAdvData);
        //服务不存在，则创建它
        if (remoteAppServer == null) {
            ConnectionCallback appConnection = this.callback;
            // The persistent id comes from the endpoint's id hash and is given to the new server
            // together with the service id.
            int persistId = EndPointIds.fromIdHash(endPoint.getIdHash());//获取对端持久化ID
            //为持久化ID创建服务对象
            RemoteAppServer appServer = new RemoteAppServer(this.service, serviceId, persistId);
            appServer.onUpdateEndPoint(endPoint.copy());//更新端点信息
            appServer.connection2 = this;
            appServer.callback = appConnection;
            appServer.advData = miConnectAdvData.getAdvData(serviceId);

           appServer.name = miConnectAdvData.getName();//设置名称

            // A newly created server always counts as an update, so its first sighting is reported
            // as long as the later checks pass.
            isUpdate=true;

            // NFC advertising data holds settings per app; both are looked up by this service id
            // and may be null when the id is not listed.
            if(miConnectAdvData instanceof MiConnectAdvDataNfc)
            {
                MiConnectAdvDataNfc miConnectAdvDataNfc= (MiConnectAdvDataNfc) miConnectAdvData;

                appServer.setSuppSetting(getSuppSettingByAppId(serviceId,miConnectAdvDataNfc));

                appServer.setCurrSetting(getCurSettingByAppId(serviceId,miConnectAdvDataNfc));

            }


            // The server joins the list before the device holder learns its name, and
            // remoteAppServer then points at it for the shared steps below.
            this.remoteServers.add(appServer);//加入到远程服务列表中

            //管理该服务的端点信息
            appServer.deviceHolder.nameFounded(endPoint.name, endPoint.valid,endPoint.getIdHash());
            remoteAppServer = appServer;
        } else {

            //服务有效，更新端点信息
            isUpdate = remoteAppServer.onEndPointFound2(endPoint.copy());

           if(miConnectAdvData instanceof MiConnectAdvDataNfc)
           {
               MiConnectAdvDataNfc miConnectAdvDataNfc= (MiConnectAdvDataNfc) miConnectAdvData;

               // Settings already held by the server are kept; NFC data only fills ones that are
               // still missing.
               if(remoteAppServer.getSettings()==null)
               {
                   remoteAppServer.setSuppSetting(getSuppSettingByAppId(serviceId,miConnectAdvDataNfc));
               }
               if(remoteAppServer.getPolicy()==null)
               {
                   remoteAppServer.setCurrSetting(getCurSettingByAppId(serviceId,miConnectAdvDataNfc));
               }


           }


            // Stored {1,2,3,4} with new {1,2} is a matching prefix, so isUpdate becomes false; new
            // {1,9} or the longer {1,2,3,4,5} makes it true. Equal bytes, or null or empty new
            // data, leave the value from onEndPointFound2.
            byte[] userAdvData = miConnectAdvData.getAdvData(serviceId);

            if (userAdvData!=null && userAdvData.length > 0) {

                //广播包不一样，更新
                if ((remoteAppServer.advData == null)  ) {
                    isUpdate = true;
                }
                else if (!Arrays.equals(userAdvData, remoteAppServer.advData)) {

                    if(userAdvData.length<remoteAppServer.advData.length)
                    {
                       //截取
                        byte newStr []=new byte[userAdvData.length];

                        System.arraycopy(remoteAppServer.advData , 0,  newStr, 0, userAdvData.length);
                        isUpdate =!Arrays.equals(userAdvData, newStr) ;

                    }
                    else
                    {
                        isUpdate = true;
                    }

                }
            }

            // Same rule as above, applied to what is stored: a new array that is a prefix of the
            // stored one keeps the longer stored bytes, and any other difference replaces them.
            byte[] newAdvData = miConnectAdvData.getAdvData(serviceId);

            if (newAdvData!=null && newAdvData.length > 0) {

                //广播包不一样，保存新的广播包
                if ((remoteAppServer.advData == null)  ) {
                    remoteAppServer.advData = newAdvData;
                }
                else if (!Arrays.equals(newAdvData, remoteAppServer.advData)) {

                    if(newAdvData.length<remoteAppServer.advData.length)
                    {
                       //截取
                        byte newStr []=new byte[newAdvData.length];

                        System.arraycopy(remoteAppServer.advData , 0,  newStr, 0, newAdvData.length);
                        if (!Arrays.equals(newAdvData, newStr)) {
                            remoteAppServer.advData = newAdvData;
                        }

                    }
                    else
                    {
                        remoteAppServer.advData = newAdvData;
                    }

                }
            }
        }

        // Bit 0 of the second flag byte sets or clears hasLyra; bit 1 of the first byte can only
        // set hasHeaderByte, never clear it, and at least one flag byte is assumed.
        byte[] flags = miConnectAdvData.getFlags();
        if (flags.length > 1) {//判断Flag1是否有置位
            remoteAppServer.hasLyra = (flags[1] & 1) != 0;//判断对端APP是否带灵境能力
        }
        if((flags[0]&2)!=0)//判断Flag0是否有置位
        {
            remoteAppServer.hasHeaderByte=true;
        }

        //更新服务P2P通道
        int p2pChannel = miConnectAdvData.getCommonData();
        // Zero or negative channel values are ignored, and a positive one is turned into a
        // frequency only for a server that already has a connection.
        if (p2pChannel > 0) {
            //存在希望的P2P通道
            if (remoteAppServer.connection != null) {
                //更新P2P通道
                Logger2.verbose("RemoteAppServer","updateP2PChannel: update ");
                remoteAppServer.connection.setFrequency(WifiGovernorCommon.getFrequencyOfChannel(p2pChannel));
            }
        }

        // Endpoints discovered over IP_P2P skip the whole notify step unless forceUpdate was set,
        // so they update the server silently.
        if (this.forceUpdate || AppDiscTypeEnum.IP_P2P!=AppDiscTypeEnum.valueOf(endPoint.discType.getId()) ) {

            boolean isCommReady = false;
            // isCommReady becomes true as soon as any discovery type recorded on this server
            // supports communication; the loop is a plain find-first.
            Iterator<AppDiscTypeEnum> it = remoteAppServer.endPoints.keySet().iterator();

            //判断是否支持类型
            do {
                if (!it.hasNext()) {
                    break;
                }

                AppDiscTypeEnum discType = it.next();
                if (discType.isSupportComm()) {
                    isCommReady = true;
                    break;
                }
            }
            while(true);

            // The flag is consumed by the first found server that reaches this point.
            if (this.forceUpdate) {
                this.forceUpdate = false;
                isUpdate = true;
            }

            boolean isServerOnline = remoteAppServer.connected;
            MiIdentityEnum.VerifyStatus verifyStatus = remoteAppServer.getVerifyStatus();
            Logger2.debug("LocalAppClient"
                    , "-notifyEndPointFound-,app: %d ,isUpdate: %s ,isCommReady: %s ,isServerOnline:%s"
                    , new Object[]{remoteAppServer.serviceType, isUpdate, isCommReady, isServerOnline});

            ConnectionCallback appConnection = remoteAppServer.callback;

            boolean isVerifyedAndNeedNotify = false;
            // Despite its name, this flag is true when security applies and the server is not yet
            // verified; a true flag blocks the report unless appId is 5, leaving onEndPointFound
            // to report after verification.
            if (PriorityTableInit.isValidType(this.securityType)) {
                //启用安全机制情况下，未验证通过则不上报
                isVerifyedAndNeedNotify = verifyStatus.getCode()
                        != MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED.getCode();
            }


            // For example, a server that is already online with nothing changed is skipped and
            // only logged, while an offline one is reported again even if unchanged.
            if (appConnection != null && (isUpdate || !isServerOnline) && isCommReady && (!isVerifyedAndNeedNotify
                    || this.appId == 5)) {

               //等待通知许可
                if (this.notifyLatch != null) {
                    try {
                        Logger2.verbose("LocalAppClient", "prepare notify and await");
                        // The return value is ignored, so a timeout also goes on to report; an
                        // interrupt is printed and the report still goes ahead.
                        this.notifyLatch.await(100L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


                JSONObject obj = remoteAppServer.buildEndPointInfo();//构建端点信息
                // For app id 8 with discovery type id 64, the wifiMac field is overwritten with a
                // zero address; if that put fails, the error is logged and the report is still
                // sent.
                if(appId==8&&endPoint.discType.getId()== 64)
                {
                    //mac替换
                    try{
                        obj.put("wifiMac", "00:00:00:00:00:00") ;
                    } catch (Exception e){Logger2.error("LocalAppClient", "replace wifimac error：" + e.getMessage());}
                }


               Logger2.info("LocalAppClient", "-notifyEndPointFound- ready to callback app");
                // connected is set after the callback, so the next unchanged sighting of this
                // server is not reported again.
                appConnection.onSend(this.appId,remoteAppServer.requestId, obj.toString(), remoteAppServer.advData);//通知APP
                remoteAppServer.connected = true;//标记端点服务在线
            } else {
                Logger2.info("LocalAppClient", "-notifyEndPointFound- cannot...cb:" + appConnection + "isUpdate:" + isUpdate + "serverState:" + isServerOnline + "VerifyStatus:" + verifyStatus + "SecurityType:" + this.securityType);
            }
        }

    }



    //销毁并清空所有远程服务
    public final synchronized void clearServers() {
      // Each server is destroyed before the list is emptied; synchronized only guards against
      // concurrent calls of this same method.
      Iterator iterator = this.remoteServers.iterator();

      while(iterator.hasNext()) {
         RemoteAppServer appServer = (RemoteAppServer)iterator.next();
         appServer.destroy();
      }

      this.remoteServers.clear();
   }


   //状态回调APP
   public final void reportStatus(int requestId, int status) {
      // Does nothing without a callback, and always sends an empty message string.
      ConnectionCallback cb = this.callback;
      if (cb != null) {
         cb.onStatus(this.appId,requestId, status, "");
      }

   }

   //停止所有服务
   public final void stopAllServers() {
      // Disconnects each server and then levels 2 and 1 in that order, but leaves every server in
      // the list.
      Iterator iterator = this.remoteServers.iterator();

      while(iterator.hasNext()) {
         RemoteAppServer appServer = (RemoteAppServer)iterator.next();
         appServer.disconnect();
         appServer.disconnectLevel(2);
         appServer.disconnectLevel(1);
      }
   }

   //获取发现会话
   public final DiscoverySession2 getDiscSession() {
      // A missing session or one of another type clears sessionId, so later calls return null
      // without asking the session manager again.
      if (this.sessionId != null) {
        BaseSession session = ((MiConnectService)this.service).identityManager.sessionManager.getSession(this.sessionId);
         if (!(session instanceof DiscoverySession2)) {
            Logger2.error("LocalAppClient", "Not in a valid session");
            this.sessionId = null;
            return null;
         } else {
            return (DiscoverySession2)session;
         }
      } else {
         return null;
      }
   }

   /**
    * Sixteen bytes from SecureRandom on the first call; every later call returns the same array
    * instance, so changes made by a caller change the key.
    */
   public final byte[] getRandomKey() {
      if (this.randomKey == null) {
         this.randomKey = new byte[16];
         SecureRandom random = new SecureRandom();
         random.nextBytes(this.randomKey);
      }

      return this.randomKey;
   }



    /**
     * Returns the first server whose serviceType equals serviceId and which owns the endpoint, or
     * null when none does.
     */
    public final RemoteAppServer getRemoteAppServer(int serviceId, EndPoint endpointId) {
        Object[] logArgs = new Object[]{this.remoteServers.size()};

        Logger2.verbose("LocalAppClient","-getRemoteAppServer- size %s", logArgs);
        Iterator iterator = this.remoteServers.iterator();

        RemoteAppServer appServer;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            appServer = (RemoteAppServer)iterator.next();
        } while(appServer.serviceType != serviceId || !appServer.belongsToMe(endpointId));

        return appServer;
    }

   //通过端点信息查找远程APP服务
   public final RemoteAppServer findRemoteAppServer(EndPoint endPoint) {
      // Unlike getRemoteAppServer, this ignores the service id and returns the first server that
      // owns the endpoint.
      Iterator iterator = this.remoteServers.iterator();

      RemoteAppServer remoteAppServer;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         remoteAppServer = (RemoteAppServer)iterator.next();
      } while(!remoteAppServer.belongsToMe(endPoint));

      return remoteAppServer;
   }

   //设备认证完成后，已认证的远程服务补报给APP
   public final void onEndPointFound(EndPoint endPoint) {
      // Reports only that first matching server, and only once it is VERIFIED_SUCCEED; the update
      // and communication checks of addFoundAppServer are not repeated here.
      RemoteAppServer remoteAppServer = this.findRemoteAppServer(endPoint);
      ConnectionCallback appConnection = remoteAppServer == null ? null : remoteAppServer.callback;
      if (appConnection != null && remoteAppServer.getVerifyStatus() == MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED) {
         appConnection.onSend(this.appId, remoteAppServer.requestId, remoteAppServer.buildEndPointInfo().toString(), remoteAppServer.advData);
         remoteAppServer.connected = true;
      }
   }

   //心跳通道丢失
   public final void onHeartBeatClosed( EndPoint endPoint) {
      Logger2.debug("LocalAppClient", "heartBeatClosed enter: " +endPoint.getIdHash() );
         // Iterates over a copy because matching servers may be removed from remoteServers inside
         // the loop.
         Iterator iterator = (new ArrayList( this.remoteServers )).iterator();

         while(iterator.hasNext()) {
            RemoteAppServer appServer = (RemoteAppServer)iterator.next();
            // Only busy servers owning the endpoint are touched; busy is cleared before
            // handleConnectionLost, and the server is destroyed and removed only if it is idle
            // afterwards.
            if (appServer.busy  && appServer.belongsToMe(endPoint)) {
               appServer.busy = false;
               appServer.handleConnectionLost(endPoint);
               if (appServer.isIdle()) {
                  StringBuilder msgBuilder = new StringBuilder("contact lost with server[");
                  Logger2.debug("LocalAppClient",msgBuilder.append(appServer.requestId).append("]").toString());
                  appServer.connected = false;
                  appServer.destroy();
                  this.remoteServers.remove(appServer);
               }
            }
         }
      Logger2.debug("LocalAppClient", "heartBeatClosed exit" );
   }

   //初始化当前通信设置
    public final void initCurrSetting(byte[] chipAbility) {
        // Exactly one record is built, from the lowest set bit tested in the order 1, 2, 4, 8:
        // deviceType 6 gives IP only, 0 gives COMM_TYPE_NONE, and a mask such as 16 sets nothing.
        Logger2.debug("LocalAppClient","initCurrSetting: commSetting = " + this.deviceType);
        EnumMap<AppCommSubTypeEnum, Object> optionual = new EnumMap(AppCommSubTypeEnum.class);
        // Fetched once and cached in localIpv4 for both settings builders.
        String ipv4 = this.localIpv4;
        if (ipv4 == null) {
            ipv4 = NetCommonApi.getLocalIpAddress();
            this.localIpv4 = ipv4;
        }

        if ((this.deviceType & 1) != 0) {
            optionual.put(AppCommSubTypeEnum.TYPE_BT_BDADDR, "");
            AppSettingRecord recode = new AppSettingRecord(chipAbility, AppCommTypeEnum.COMM_TYPE_BT, optionual);
            this.setCurrSetting(recode);
        } else if ((this.deviceType & 2) != 0) {
            optionual.put(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR, "");
            Logger2.verbose("LocalAppClient","initCurrSetting, ipv4:" + ipv4);
            optionual.put(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR, ipv4);
            optionual.put(AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR, "");
            optionual.put(AppCommSubTypeEnum.TYPE_IP_AP_MAC_ADDR, "");
            optionual.put(AppCommSubTypeEnum.TYPE_IP_AP_SSID, "");
            optionual.put(AppCommSubTypeEnum.TYPE_IP_AP_PWD, "");
            optionual.put(AppCommSubTypeEnum.TYPE_IP_TDLS, false);
            AppSettingRecord newSetting = new AppSettingRecord(chipAbility, AppCommTypeEnum.COMM_TYPE_IP, optionual);
            this.setCurrSetting(newSetting);
        } else if ((this.deviceType & 4) != 0) {
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G, false);
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR, WifiGovernorCommon.getP2pValidMac());
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR, ipv4);
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR, "");
            // Current P2P settings fix channel 11, disable 5G and DBS, and create a fresh DIRECT-
            // SSID and password on every call.
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL, 11);
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR, "");
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS, false);
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID, "DIRECT-" + PasswordGenerator.generateMixedId());
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD, PasswordGenerator.generatePassword());
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO, WifiGovernorCommon.staticIpSupport);
            AppSettingRecord p2pSetting = new AppSettingRecord(chipAbility, AppCommTypeEnum.COMM_TYPE_WIFI_P2P, optionual);
            this.setCurrSetting(p2pSetting);
        } else if ((this.deviceType & 8) != 0) {
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, false);
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR, "");
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR, ipv4);
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR, "");
            // Current soft AP settings fix channel 1, while the supported settings below offer 1,
            // 6 and 11.
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, 1);
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID, PasswordGenerator.generateMixedId());
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD, PasswordGenerator.generatePassword());
            optionual.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS, false);
            AppSettingRecord softApSetting = new AppSettingRecord(chipAbility, AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP, optionual);
            this.setCurrSetting(softApSetting);
        } else if (this.deviceType == 0) {
            AppSettingRecord recode = new AppSettingRecord(chipAbility, AppCommTypeEnum.COMM_TYPE_NONE, optionual);
            this.setCurrSetting(recode);
        }

    }


   //设置可选通信参数
   public final void initSuppSetting(byte[] reserved) {
        // Unlike initCurrSetting, every set bit adds its own entry; deviceType 6 yields both IP
        // and P2P options, and 0 yields an empty map.
        Logger2.debug("LocalAppClient", "initSuppSetting: commSetting = " + this.deviceType);
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> options = new EnumMap(AppCommTypeEnum.class);
        EnumMap<AppCommSubTypeEnum, Object> subMap;
        if ((this.deviceType & 1) != 0) {
            subMap = new EnumMap(AppCommSubTypeEnum.class);
            subMap.put(AppCommSubTypeEnum.TYPE_BT_BDADDR, "");
            options.put(AppCommTypeEnum.COMM_TYPE_BT, subMap);
        }


        //IP支持选项
        String ipv4 = this.localIpv4;
        //本地IP不存在时重新获取
        if (ipv4 == null) {
            ipv4 = NetCommonApi.getLocalIpAddress();
            this.localIpv4 = ipv4;
        }

        if ((this.deviceType & 2) != 0) {
            subMap = new EnumMap(AppCommSubTypeEnum.class);
            subMap.put(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR, "");
            subMap.put(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR, ipv4);
            subMap.put(AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR, "");
            subMap.put(AppCommSubTypeEnum.TYPE_IP_AP_MAC_ADDR, "");
            subMap.put(AppCommSubTypeEnum.TYPE_IP_AP_SSID, "");
            subMap.put(AppCommSubTypeEnum.TYPE_IP_AP_PWD, "");
            subMap.put(AppCommSubTypeEnum.TYPE_IP_TDLS, false);
            options.put(AppCommTypeEnum.COMM_TYPE_IP, subMap);
        }

        //P2P选项
        if ((this.deviceType & 4) != 0) {
            subMap = new EnumMap(AppCommSubTypeEnum.class);
            // 5G support is only asked of WifiGovernorCommon when the service has a Wi-Fi
            // governor; otherwise it is reported as false.
            if (((MiConnectService) this.service).wifiGovernor != null) {
                //判断是否支持5G
                subMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G, WifiGovernorCommon.support5gBand());
            } else {
                subMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G, false);
            }

            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR, WifiGovernorCommon.getP2pValidMac());
            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR, ipv4);
            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR, "");
            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL, 11);
            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS, false);
            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR, "");
            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID, "DIRECT-" + PasswordGenerator.generateMixedId());
            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD, PasswordGenerator.generatePassword());
            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO, WifiGovernorCommon.staticIpSupport);
            options.put(AppCommTypeEnum.COMM_TYPE_WIFI_P2P, subMap);
        }

        //SOFTAP选项
        if ((this.deviceType & 8) != 0) {
            subMap = new EnumMap(AppCommSubTypeEnum.class);
            if (((MiConnectService) this.service).wifiGovernor != null) {
                subMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, WifiGovernorCommon.support5gBand());
            } else {
                subMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, false);
            }

            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR, "");
            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR, ipv4);
            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR, "");
            // The soft AP channel value here is an int array of candidate channels, not a single
            // channel as in the current settings.
            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, new int[]{1, 6, 11});
            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID, PasswordGenerator.generateMixedId());
            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD, PasswordGenerator.generatePassword());
            subMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS, false);
            options.put(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP, subMap);
        }

        // The reserved bytes are passed through unchanged with the option map built above.
        AppSettings setting = new AppSettings(reserved, options);
        this.setSuppSetting(setting);

   }

   //判断该应用ID是否被请求
   public final boolean isClientRequested(int requestedId) {
      // Logs only when the id is found; a false result is returned without logging.
      boolean isRequested = this.requestedAppIds.contains(requestedId);
      if (isRequested) {
          StringBuilder log = new StringBuilder("client ");
          log.append(this.appId).append(" request ").append(requestedId).append(" ? ");
          Logger2.debug("LocalAppClient", log.append(isRequested).toString());
      }

      return isRequested;
   }

   /**
    * A non-null workmode overwrites the policy's appPrivSetting before any server lookup, even
    * when no server matches.
    */
   public final void requestConnection( byte[] workmode, int requestId, int[] rpcChannelType,int verifyType) {
      RemoteAppServer remoteAppServer;

      if (workmode != null) {
         this.getPolicy().appPrivSetting = workmode;
      }

      // Looks for the first server with this request id under this client's own app id; when none
      // matches, the app gets ENDPOINT_ID_INVALID through reportStatus.
      Iterator iterator = this.remoteServers.iterator();

      do {
         if (!iterator.hasNext()) {
            this.reportStatus(requestId, ResultCode.ENDPOINT_ID_INVALID.getCode());
            return;
         }

         remoteAppServer = (RemoteAppServer)iterator.next();
      } while(remoteAppServer.requestId != requestId || remoteAppServer.serviceType != this.appId);

      EndPoint remoteEndPoint = remoteAppServer.electEndPoint();
      if(remoteEndPoint!=null)
      {
          Logger2.debug("LocalAppClient", "request connection of " + remoteAppServer.requestId + ": " + remoteEndPoint.name);
          if(remoteEndPoint.bonjourService!=null)
          {
              Logger2.verbose("LocalAppClient", "Endpoint ip is "+remoteEndPoint.bonjourService.ip);
          }

          // The stored endpoint entity is looked up only to log by its kind; none of these
          // branches changes the connection path.
          EndPointEntity endPoint=  EndPointStore.InstanceHolder.instance.getEndPoint(remoteEndPoint.getIdHash());
          //按设备类型判断对端是否支持邀请
          if(endPoint!=null)
          {
              switch (endPoint.kind) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 7:
                  case 8:
                      Logger2.error("e", "At present, the peer device does not support invitation.");
                      break;
                  default:
                      Logger2.error("e","not support devcieTyp.");
                      break;
              }
          }

          Logger2.error("LocalAppClient", "peer device is support invitation : false");

          Logger2.info("LocalAppClient", "requestConnection > Endpoint Governor is " + remoteEndPoint.governor);
      }
      else {
          Logger2.info("LocalAppClient", "requestConnection > remoteEndPoint is null");
      }

      // The endpoint is elected again here, and this second result is the one used for the
      // connection.
      remoteEndPoint = remoteAppServer.electEndPoint();

      RemoteAppServer.CommonInfo info = remoteAppServer.commonInfo;
     if (remoteEndPoint != null) {
        if (info != null) {
           Logger2.verbose("RemoteAppServer","requestConnection " + remoteAppServer + " " + remoteEndPoint.toString()
                   + " " + SystemPropertyUtil.bytesToHex(info.idHash));
        }

        MiConnectService miConnectService = (MiConnectService)remoteAppServer.service;
        // The public key is fetched once from the identity manager and cached on the service for
        // later requests.
        if (miConnectService.publicKeyCache == null) {
           miConnectService.publicKeyCache = miConnectService.identityManager.getPublicKey();
        }
        byte[] publicKey = miConnectService.publicKeyCache;
        byte[] idHash = info != null ? info.idHash : null;
        long currentTimeMillis = System.currentTimeMillis();
        // Trace id is the hex public key, then the hex id hash, then the current time in
        // milliseconds, concatenated without separators.
        remoteAppServer.traceId = PrivacyUtils2.toHexString(publicKey) + PrivacyUtils2.toHexString(idHash) + currentTimeMillis;

        //记录客户端连接开始的追踪信息
        TraceManager traceManager = TraceManager.Holder.INSTANCE;
        String traceId = remoteAppServer.traceId;
        int serviceType = remoteAppServer.serviceType;
        // With a non-empty trace id, a pending trace session for this service with report type 2
        // is queued on the trace handler before the begin state is recorded.
        if (!TextUtils.isEmpty(traceId)) {
           TraceManager.PendingSession traceInfo = new TraceManager.PendingSession(traceId);
           traceInfo.appId = serviceType;
           traceInfo.reportType = 2;
           traceManager.handler.obtainMessage(10001, traceInfo).sendToTarget();
        }
        traceManager.recordState(remoteAppServer.traceId, TraceStateEnum.TRACE_STATE_CLIENT_CONNECTION_BEGIN);

        StateMachine2 stateMachine = remoteAppServer.stateMachine;
        if (stateMachine != null) {
           Message message = Message.obtain(stateMachine.handler);
           message.what = 1;
           // The connect message carries the verify code converted from the caller's verifyType in
           // arg1.
           message.arg1 = MiIdentityEnum.VerifyType.transToVerifyType(verifyType).getCode();

           //创建Abbility协商对象
           if (remoteAppServer.abilityListener == null && rpcChannelType != null) {
              remoteAppServer.abilityListener = new AbilityInfoNegotiator(false);
           }

           if (rpcChannelType != null) {
              //协商期望RPC的通道
              remoteAppServer.abilityListener.putChannelList(RemoteAppServer.getConnTypeFlag(remoteEndPoint.governor), rpcChannelType);
           } else {
              Logger2.error("RemoteAppServer", "rpcChannelType = " + Arrays.toString(rpcChannelType) + ", EndPoint = " + (remoteEndPoint == null ? "null" : "Not null"));
           }

           // Sent only after the channel list, if any, has been stored on abilityListener.
           stateMachine.sendMessage(message);
        } else {
           Logger2.error("RemoteAppServer", "RemoteAppServer is destroyed");
           // A server without a state machine is reported as failed with ENDPOINT_ID_INVALID, as
           // is a missing endpoint below.
           remoteAppServer.reportConnectionState(-1, ResultCode.ENDPOINT_ID_INVALID.getCode());
        }
     } else {
        Logger2.error("RemoteAppServer", "-requestConnection- endPoint is null");
        remoteAppServer.reportConnectionState(-1, ResultCode.ENDPOINT_ID_INVALID.getCode());
     }
   }

   public final void stopDiscovery() {

         if (this.sessionId != null) {
            // The identity session is destroyed before the discovery flags are checked, so it is
            // dropped even when discovery was not running.
            Logger2.info("LocalAppClient", "Session %s exists, destroy it");
            ((MiConnectService)this.service).identityManager.destroySession(this.sessionId);
            this.sessionId = null;
         }

         ConnectionCallback cb = this.callback;

         //取消发现时长埋点
         BaseReporter reporter = IdmDiscDurationReporter.lazyInstance.getValue();
         int appId = this.appId;
         Logger2.verbose("DiscDurationReporter", "cancel track appId[" + appId + "]");
         // The duration event is keyed by the reporter name plus this app id and recycled only if
         // one exists.
         BaseReporter.Event DiscDurationHelper = reporter.getEvent("DiscDurationReporter"+ appId);
         if(DiscDurationHelper != null){
             DiscDurationHelper.recycle();
         }

         // When not discovering, the app gets NOT_IN_DISCOVERY through onConnected and the
         // discovery manager is left untouched.
         if (!this.discovering) {
            if (cb != null) {
               cb.onConnected(this.appId, ResultCode.NOT_IN_DISCOVERY.getCode());
            }

         } else {
            // The flags are cleared before the manager stops, so the scan it starts again for the
            // other clients leaves this one out.
            this.discovering = false;
            this.discoveryStarted = false;
            ((MiConnectService)this.service).discoveryManager.updateDiscovery(this.discSetting);

            if (cb != null) {
               cb.onConnected(this.appId, ResultCode.STOP_DISCOVERY_SUCCESS.getCode());
            }

         }
   }

    /**
     * Copies version, device type and security mode from the advertisement; distance is recomputed
     * from rawDistance only when the ranging priority is at or below BLE's.
     */
    public static void enrichEndPoint(EndPoint endpoint, MiConnectAdvData advData) {
        Logger2.verbose("LocalAppClient","--enrichValueForEndPoint--");
        endpoint.versionMajor=advData.getVersionMajor();
        endpoint.versionMinor=advData.getVersionMinor();
        endpoint.deviceType=advData.getDeviceType();
        endpoint.securityMode=advData.getSecurityMode();
        //距离衰减
        if(endpoint.rangingType.getPriority()<= AppRangingTypeEnum.BLE.getPriority())
        {
            endpoint.distance = DistanceCalculator.rssiToDistance(endpoint.rawDistance);
        }
    }

    /**
     * The position of appId in getApps indexes the current-settings list; apps [3, 7, 9] with
     * appId 7 read entry 1, while an id not listed or an empty list gives null.
     */
    public  static AppSettingRecord getCurSettingByAppId(int appId, MiConnectAdvDataNfc miConnectAdvDataNfc)
    {
        Logger2.debug("LocalAppClient", StringFormatter.concat(appId, "--getCurSettingByAppId--appId:"));
        AppSettingRecord curSettingRecord=null;

        if(miConnectAdvDataNfc.getCurSettingCopy().size()>0)
        {
            int index=0;

            boolean find=false;

            for (int id : miConnectAdvDataNfc.getApps()) {

                if(appId==id)
                {
                    find=true;
                    break;
                }
                index++;
            }

            //匹配ID
            if(find==false)
            {
                return null;
            }

            curSettingRecord=  AppSettingRecord.fromBytes(miConnectAdvDataNfc.getCurSettingCopy().get(index),false);

        }

        return curSettingRecord;

    }

    /**
     * Same index lookup as getCurSettingByAppId, but over the supported-settings list and parsed
     * with AppSettings.parse.
     */
    public static AppSettings getSuppSettingByAppId (int appId, MiConnectAdvDataNfc miConnectAdvDataNfc)
    {
        Logger2.debug("LocalAppClient", StringFormatter.concat(appId, "--getSuppSettingByAppId--appId:"));
        AppSettings suppSetting=null;

        if(miConnectAdvDataNfc.getSupportSettingCopy().size()>0)
        {
            int index=0;

            boolean find=false;

            for (int id : miConnectAdvDataNfc.getApps()) {

                if(appId==id)
                {
                    find=true;
                    break;
                }
                index++;
            }

            //匹配ID
            if(find==false)
            {
                return null;
            }

            suppSetting=  AppSettings.parse(miConnectAdvDataNfc.getSupportSettingCopy().get(index),false);

        }

        return suppSetting;
    }

}
