package app.remote2;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Base64;
import app.ble3.BtAddressProvider;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.callback2.ConnectionCallback;
import app.callback3.ExtendedTransport;
import app.crypto.Decryptor;
import app.crypto2.Encryptor;
import app.remote.LocalAppClient;
import app.text.StringFormatter;
import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AbilityInfoNegotiator;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppServerStatusEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointKey;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.RpcPortHolder;
import com.xiaomi.mi_connect_service.ScanResultListener;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.ConnLevel;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.proto.ConnectionProto;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import trace.session.TraceManager;
import wifi.p2p.governor.P2pConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteAppServer extends AppInfo2 implements ExtendedTransport {
  public volatile CommonInfo commonInfo;
  public volatile String traceId;
  public AbilityInfoNegotiator abilityListener;
  public LocalAppClient connection2;
  public CountDownLatch connectLatch;
  public volatile boolean p2pConnected;
  public ClientStateMachine stateMachine;
  public volatile long lastActiveTime = -1L;
  public volatile boolean connected2 = false;
  public String address = null;
  public final Object lock = new Object();
  public int connectResult = -128;
  public volatile boolean busy = false;
  public boolean hasHeaderByte = false;
  public volatile AppServerStatusEnum status = AppServerStatusEnum.DISCONNECTED;
  public byte[] pendingData = null;
  public byte[] payload = null;
  public byte[] nbData = null;
  public byte[] cbData = null;
  public boolean authenticated = false;
  public final ConcurrentHashMap endPoints = new ConcurrentHashMap<>();
  public final ConcurrentHashMap connectedEndPoints = new ConcurrentHashMap<>();
  public final AtomicReference<EndPointKey> cipherHolder = new AtomicReference<>();
  public final AtomicReference<EndPoint> connectedEndPoint = new AtomicReference<>();
  public final ServerNameHelper deviceHolder;
  public volatile String serverName;
  public final WifiStateListener eventHandler;
  public final ScanResultListener service;
  public final int serviceType;
  public UUID sessionUuid;

  @Override
  public final EndPoint getLocalEndPoint() {
    return electEndPoint();
  }

  public static final class CommonInfo {
    public final String address;
    public final byte[] extraData;
    public final String name;
    public boolean verified = false;
    public String alias;
    public final int flags;
    public final byte[] idHash;
    public final byte[] ltk;

    public CommonInfo(
        byte[] idHash, byte[] ltk, String name, String address, int flags, byte[] extraData) {
      if (idHash != null) {
        byte[] clonedIdHash = idHash.clone();
        this.idHash = clonedIdHash;
      } else {
        this.idHash = null;
      }
      if (name != null) {
        this.name = name;
      } else {
        this.name = null;
      }
      // Only the first 32 bytes of the key are kept
      if (ltk != null && ltk.length >= 32) {
        byte[] truncatedLtk = new byte[32];
        System.arraycopy(ltk, 0, truncatedLtk, 0, 32);
        this.ltk = truncatedLtk;
      } else {
        this.ltk = null;
      }
      this.address = address;
      this.flags = flags;
      if (extraData != null) {
        byte[] clonedExtraData = extraData.clone();
        this.extraData = clonedExtraData;
      } else {
        this.extraData = null;
      }
    }
  }

  public final byte[] buildSettingsJson(
      EndPoint endPoint, byte[] randomKey, int groupId, int timestamp) {
    MiConnectService service = (MiConnectService) this.service;
    String deviceName = service.deviceName;
    String idHashStr = new String(service.identityManager.getLocalIdHash());
    AppSettingRecord policy = connection2.getPolicy();
    boolean isVersionAfter13 = EndPointVersionUtils.isVersionAfter13(endPoint);
    byte[] policyBytes = policy.toBytes(isVersionAfter13);
    int versionMajor = endPoint.versionMajor;
    byte[] encryptedPolicy = encrypt2(policyBytes, versionMajor, versionMajor);
    String encryptedPolicyB64 = Base64.encodeToString(encryptedPolicy, 0);
    int versionMajor2 = endPoint.versionMajor;
    byte[] encryptedRandom = encrypt2(randomKey, versionMajor2, versionMajor2);
    String encryptedRandomB64 = Base64.encodeToString(encryptedRandom, 0);
    // Version 1.0 and 1.1 peers get the settings unencrypted
    if (endPoint.versionMajor == 1 && endPoint.versionMinor <= 1) {
      AppSettingRecord policy2 = connection2.getPolicy();
      boolean isVersionAfter132 = EndPointVersionUtils.isVersionAfter13(endPoint);
      byte[] policyBytes2 = policy2.toBytes(isVersionAfter132);
      encryptedPolicyB64 = new String(policyBytes2);
      encryptedRandomB64 = new String(randomKey);
    }
    byte[] result = null;
    try {
      JSONObject json = new JSONObject();
      json.put("name", deviceName);
      json.put("idHash", idHashStr);
      json.put("currSetting", encryptedPolicyB64);
      json.put("targetSetting", encryptedRandomB64);
      int wlanChannel = WifiGovernorCommon.getRecommendedHostChannel();
      json.put("wlan_channel", wlanChannel);
      boolean upgradeIntercepted = isUpgradeIntercepted();
      json.put("support_p2p_upgrade", upgradeIntercepted);
      String connLevel = ConnLevel.toName(groupId);
      json.put("connLevel", connLevel);
      byte securityMode = endPoint.securityMode;
      json.put("security", securityMode);
      AbilityInfoNegotiator abilityListener = this.abilityListener;
      if (abilityListener != null) {
        AppInfo2 connection = this.connection2;
        if (connection != null) {
          AppSettingRecord policy3 = connection.getPolicy();
          if (policy3 != null) {
            AbilityInfoNegotiator negotiator = this.abilityListener;
            AppSettingRecord policy4 = this.connection2.getPolicy();
            AppCommTypeEnum commType = policy4.commType;
            negotiator.getClass();
            int commTypeCode = AbilityInfoNegotiator.getCommTypeCode(commType);
            int rpcChannel = negotiator.selectChannel(commTypeCode);
            json.put("rpcChannelType", rpcChannel);
          }
        }
      }
      String btMac = BtAddressProvider.getBtMacAddress();
      json.put("bdAddr", btMac);
      json.put("serialNumber", timestamp);
      String jsonStr = json.toString();
      result = jsonStr.getBytes();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public final int pairEndPoint(EndPoint endPoint) {
    byte singleSecurity = 0;
    authenticated = false;
    Logger2.info("RemoteAppServer", "[pairEndPoint] SecurityMode:" + (int) endPoint.securityMode);
    byte securityMode = endPoint.securityMode;
    if (securityMode != singleSecurity && securityMode != 2) {
      if (securityMode == 3) {
        int result = pairEndPointOnTrans(endPoint);
        return result;
      } else {
        return -1;
      }
    } else {
      int result = pairEndPointOnTrans(endPoint);
      return result;
    }
  }

  @Override
  public final void flush() {
    Logger2.debug("RemoteAppServer", "bypass generateCompNum");
    EndPoint endPoint = electEndPoint();
    if (endPoint == null) {
      Logger2.error("RemoteAppServer", "endPoint == null");
      return;
    }
    String nameBytes = "";
    if ((endPoint.securityMode & 2) == 2) {
      Logger2.error("RemoteAppServer", "before check vb");
      byte[] data = pendingData;
      if (data != null && data.length > 3) {
        Logger2.error("RemoteAppServer", "in vb");
        String hex = String.format("%02x%02x%02x", pendingData[0], data[1], pendingData[2]);
        nameBytes = hex;
      }
    }
    serverName = nameBytes;
  }

  public final void putChannelInfo(int mode, JSONObject json) throws JSONException {
    AbilityInfoNegotiator negotiator = abilityListener;
    if (negotiator == null) {
      return;
    }
    int channel = negotiator.selectChannel(mode);
    json.put("rpcChannelType", channel);
    abilityListener.getClass();
    List<Integer> portList = (List<Integer>) RpcPortHolder.eventMask.getValue();
    JSONArray array = new JSONArray();
    for (Integer port : portList) {
      int flag = port.intValue();
      array.put(flag);
    }
    json.put("abilityFlags", array);
  }

  public final int pairEndPointOnTrans(EndPoint endPoint) {
    Logger2.debug("RemoteAppServer", "pairEndPointOnTrans mode:2");
    Logger2.debug("RemoteAppServer", "pairEndPointOnTrans start");
    int ret = -1;
    try {
      TraceStateEnum clientPairStart = TraceStateEnum.TRACE_STATE_CLIENT_START_PAIR;
      TraceManager traceManager = TraceManager.Holder.INSTANCE;
      traceManager.recordState(traceId, clientPairStart);
      byte[] pairData = buildAppPairWrite();
      if (pairData == null) {
        Logger2.error("RemoteAppServer", "buildAppPairWrite ret null");
        return ret;
      } else {
        EndPointGovernor attrMgr = ((MiConnectService) service).attributeManager;
        int svcType = serviceType;
        Encryptor encryptor = getEncryptor(endPoint.versionMajor);
        attrMgr.getClass();
        int writeResult = EndPointGovernor.writeAttribute(svcType, 8, pairData, endPoint, encryptor);
        if (writeResult != 0) {
          Logger2.error("RemoteAppServer", "pairEndPoint: FAILED!! ret = " + writeResult);
          return writeResult;
        }
      }
    } catch (Exception e) {
      Logger2.error("RemoteAppServer",
          com.google.android.material.internal.v_2.a(e, new StringBuilder("pairEndPointOnTrans error:")));
    }
    EndPointGovernor attrMgr = ((MiConnectService) service).attributeManager;
    int svcType = serviceType;
    Decryptor decryptor = createDecryptor(endPoint.versionMajor, endPoint.versionMinor);
    attrMgr.getClass();
    byte[] readData = EndPointGovernor.readAttribute(svcType, 8, endPoint, decryptor);
    if (readData == null) {
      Logger2.error("RemoteAppServer", "pairEndPointOnTrans > readAttribute > null");
      return ret;
    } else {
      cbData = null;
      nbData = null;
      payload = null;
      try {
        boolean isVersionAfter13 = EndPointVersionUtils.isVersionAfter13(electEndPoint());
        if (isVersionAfter13) {
          ConnectionProto.AppPairRead pairRead = ConnectionProto.AppPairRead.parseFrom(readData);
          String pb = pairRead.getPb();
          if (!TextUtils.isEmpty(pb)) {
            String pbStr = pairRead.getPb();
            payload = Base64.decode(pbStr, 0);
          }
          String nb = pairRead.getNb();
          if (!TextUtils.isEmpty(nb)) {
            String nbStr = pairRead.getNb();
            nbData = Base64.decode(nbStr, 0);
          }
          String cb = pairRead.getCb();
          if (!TextUtils.isEmpty(cb)) {
            String cbStr = pairRead.getCb();
            cbData = Base64.decode(cbStr, 0);
          }
        } else {
          JSONObject json = new JSONObject(new String(readData));
          boolean hasPb = json.has("Pb");
          if (hasPb) {
            String pbStr = json.getString("Pb");
            payload = Base64.decode(pbStr, 0);
          }
          boolean hasNb = json.has("Nb");
          if (hasNb) {
            String nbStr = json.getString("Nb");
            nbData = Base64.decode(nbStr, 0);
          }
          boolean hasCb = json.has("Cb");
          if (hasCb) {
            String cbStr = json.getString("Cb");
            cbData = Base64.decode(cbStr, 0);
          }
        }
        byte[] pb = payload;
        String pbDump = PrivacyUtils2.hexDump(pb.length, pb);
        Logger2.verbose("RemoteAppServer", "Pb : " + pbDump);
        byte[] cb = cbData;
        String cbDump = PrivacyUtils2.hexDump(cb.length, cb);
        Logger2.verbose("RemoteAppServer", "Cb : " + cbDump);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (payload == null || nbData == null || cbData == null) {
        Logger2.error("RemoteAppServer", "pb or nb or cb is null");
        return ret;
      } else {
        MiConnectService service = (MiConnectService) this.service;
        byte[] pubKeyBytes = service.getPublicKeyBytes();
        if (pubKeyBytes == null) {
          Logger2.error("RemoteAppServer", "pairEndPointOnTrans pubKey is null!");
          return ret;
        } else {
          MiConnectService service2 = (MiConnectService) this.service;
          byte[] remoteKey = payload;
          byte[] remoteNonce = nbData;
          byte[] derivedKey = service2.identityManager.deriveKey(true, null, remoteNonce, pubKeyBytes, remoteKey);
          // The confirm value sent by the peer must match the locally derived one
          boolean matches = Arrays.equals(derivedKey, cbData);
          if (!matches) {
            Logger2.error("RemoteAppServer", "cb check failed!!! ");
            return ret;
          } else {
            Logger2.error("RemoteAppServer", "cb check success!!! ");
            MiConnectService service3 = (MiConnectService) this.service;
            byte[] localKey = this.connection2.getRandomKey();
            byte[] remoteNonce2 = nbData;
            byte[] derivedKey2 = service3.identityManager.deriveKey(true, localKey, remoteNonce2, pubKeyBytes, payload);
            pendingData = derivedKey2;
            MiConnectService service4 = (MiConnectService) this.service;
            byte[] localKey2 = this.connection2.getRandomKey();
            byte[] remoteNonce3 = nbData;
            byte[] ltk = service4.identityManager.deriveLtk(true, localKey2, remoteNonce3, pubKeyBytes, payload);
            if (ltk == null) {
              Logger2.error("RemoteAppServer", "ltk is null!");
              return ret;
            } else {
              ServerNameHelper helper = deviceHolder;
              String name = endPoint.name;
              boolean valid = endPoint.valid;
              byte[] idHash = endPoint.getIdHash();
              helper.onNameFound(name, valid, idHash);
              CommonInfo info = commonInfo;
              byte[] idHash2 = endPoint.getIdHash();
              String wifiMac = endPoint.wifiMac;
              int flags = 0;
              String name2 = resolveName(null);
              byte[] pairKey = fallbackKey(ltk);
              CommonInfo newInfo = new CommonInfo(idHash2, pairKey, name2, wifiMac, flags, info.extraData);
              commonInfo = newInfo;
              setEndPointKey(endPoint);
              String idHashStr = "null";
              byte[] idHash3 = endPoint.getIdHash();
              if (idHash3 != null) {
                idHashStr = new String(idHash3);
              }
              String uidStr = "null";
              byte[] extraData = commonInfo.extraData;
              if (extraData != null) {
                uidStr = PrivacyUtils2.bytesToHexString(extraData);
              }
              String msg = "endPointCommonInfo 4 id " + idHashStr + " uid " + uidStr;
              Logger2.verbose("RemoteAppServer", msg);
              authenticated = true;
              ret = 0;
              return ret;
            }
          }
        }
      }
    }
  }

  @Override
  public final void forgetEndPoint(EndPoint endPoint) {
    Logger2.debug("RemoteAppServer", "bypass unsetNotifications");
    MiConnectService service = (MiConnectService) this.service;
    EndPointGovernor attrMgr = service.attributeManager;
    attrMgr.getClass();
    int svcType = serviceType;
    EndPointGovernor.unsetAttributeNotification(svcType, 9, endPoint);
    attrMgr = service.attributeManager;
    attrMgr.getClass();
    EndPointGovernor.unsetAttributeNotification(svcType, 11, endPoint);
    attrMgr = service.attributeManager;
    attrMgr.getClass();
    EndPointGovernor.unsetAttributeNotification(svcType, 6, endPoint);
    boolean unsetFlag = false;
    sendRequest(svcType, endPoint, unsetFlag);
  }

  public final boolean hasEndPoint(EndPoint target) {
    if (target == null) {
      return false;
    }
    if (endPoints.containsKey(AppDiscTypeEnum.valueOf(target.discType.getId()))) {
      return true;
    }
    if (connectedEndPoints.containsKey(AppDiscTypeEnum.valueOf(target.discType.getId()))) {
      return true;
    }
    return false;
  }

  public final byte[] fallbackKey(byte[] ltk) {
    if (ltk == null || ltk.length < 32) {
      CommonInfo info = commonInfo;
      if (info != null) {
        return info.ltk;
      }
    }
    return ltk;
  }

  @Override
  public final int getStatus() {
    return 0;
  }

  public final EndPoint buildFullEndPoint() {
    EndPoint local = electEndPoint();
    if (local == null) {
      return null;
    }
    EndPoint endPoint = local.copy();
    ServerNameHelper helper = deviceHolder;
    String helperName = helper.nameToReport.name;

    boolean isEmpty = TextUtils.isEmpty(helperName);
    if (!isEmpty) {
      endPoint.name = helperName;
    }

    ConcurrentHashMap discovered = endPoints;

    AppDiscTypeEnum btType = AppDiscTypeEnum.BT;
    EndPoint btEndPoint = (EndPoint) discovered.get(btType);
    if (btEndPoint != null) {
      BluetoothDevice btDevice = btEndPoint.bleDevice;
      if (btDevice != null) {
        endPoint.bleDevice = btDevice;
      }
    }

    AppDiscTypeEnum bleType = AppDiscTypeEnum.BLE;
    EndPoint bleEndPoint = (EndPoint) discovered.get(bleType);
    if (bleEndPoint != null) {
      BluetoothDevice bleDevice = bleEndPoint.bleDevice;
      if (bleDevice != null) {
        endPoint.bleDevice = bleDevice;
      }
    }

    return endPoint;
  }

  public final String resolveName(String name) {
    if (name == null) {
      CommonInfo info = commonInfo;
      if (info != null) {
        return info.name;
      }
    }
    return name;
  }

  @Override
  public final HashSet getConnectedEndPoints() {
    ConcurrentHashMap discovered = endPoints;
    ConcurrentHashMap connected = connectedEndPoints;
    HashSet set = new HashSet<>();
    set.addAll(discovered.values());
    set.addAll(connected.values());
    return set;
  }

  public final int connectP2P(P2pConfig config) {
    int ret = -1;
    Logger2.info("RemoteAppServer", "connectP2P");
    if (config == null) {
      Logger2.error("RemoteAppServer", "connectP2P: p2pConfig == null");
      return ret;
    }
    TraceManager traceManager = TraceManager.Holder.INSTANCE;
    TraceStateEnum startConnect2 = TraceStateEnum.TRACE_STATE_CLIENT_START_CONNECT_P2P;
    traceManager.recordState(traceId, startConnect2);
    int freq = config.frequency;
    boolean canConnect = WifiGovernorCommon.isP2PGOFreqConnectable(freq);
    if (!canConnect) {
      String errMsg = "connectP2P: can not connect to GO with the freq: " + config.frequency;
      Logger2.error("RemoteAppServer", errMsg);
      return ret;
    } else {
      EndPoint endPoint = getP2PEndPoint(config);
      MiConnectService service = (MiConnectService) this.service;
      WifiGovernor governor = service.wifiGovernor;
      int svcType = serviceType;
      WifiStateListener eventHandler = this.eventHandler;
      int flags = governor.connectService(svcType, endPoint, eventHandler);
      int result = flags;
      if (result == 0) {
        synchronized (lock) {
          connectLatch = new CountDownLatch(1);
          connectResult = -128;
          try {
            long now = System.currentTimeMillis();
            // Woken once the P2P connection attempt reports its result
            lock.wait();
            int cr = connectResult;
            if (cr == 0) {
              long elapsed = System.currentTimeMillis() - now;
              Logger2.info("RemoteAppServer", "DURATION-STAT: p2p connect success duration(ms) = " + elapsed);
            }
          } catch (InterruptedException e) {
            Logger2.error("RemoteAppServer", "connectP2P: " + e);
          } finally {
            connectLatch = null;
          }
          result = connectResult;
        }
      }
      if (result != 0) {
        WifiEventDispatcher dispatcher = WifiEventDispatcher.getInstance();
        WifiEventListener handler = this.eventHandler;
        dispatcher.getClass();
        WifiEventDispatcher.unregisterWifiEventCallback(handler);
        governor.estimateDistance(endPoint);
      }
      String resultMsg = StringFormatter.format(result, "connectP2P: result=");
      Logger2.debug("RemoteAppServer", resultMsg);
      return result;
    }
  }

  public final void setEndPointKey(EndPoint endPoint) {
    if (endPoint == null) {
      return;
    }
    int major = endPoint.versionMajor;
    if (major <= 0) {
      return;
    }
    int minor = endPoint.versionMinor;
    if (minor < 0) {
      return;
    }
    EndPointKey key = new EndPointKey(major, minor);
    cipherHolder.set(key);
  }

  @Override
  public final int getFlags() {
    int ret = 0;
    EndPoint endPoint = electEndPoint();
    if (endPoint != null) {
      ret = endPoint.deviceType;
    } else {
      Logger2.error("RemoteAppServer", "bypass fetchDeviceType endPoint is null");
    }
    Logger2.debug("RemoteAppServer", StringFormatter.format(ret, "bypass fetchDeviceType return "));
    return ret;
  }

  public final void onConnectionStateChanged(int clientId, int connectionResult, String alias) {
    connectedEndPoint.set(null);
    TraceStateEnum state = TraceStateEnum.getClientConnectionStateFromResultCode(connectionResult);
    TraceManager traceManager = TraceManager.Holder.INSTANCE;
    traceManager.recordState(traceId, state);
    traceManager.finishSession(traceId);
    EndPoint endPoint = electEndPoint();
    ConnectionCallback callback1 = callback;
    if (callback1 != null) {
      int svcType = serviceType;
      callback1.onStatus(svcType, clientId, connectionResult, alias);
    }
    if (ResultCode.GENERAL_SUCCESS.getCode() == connectionResult && endPoint != null) {
      AppServerStatusEnum status2 = status;
      if (status2 == AppServerStatusEnum.CONNECTED) {
        AppSettingRecord policy2 = super.getPolicy();
        if (policy2 != null) {
          AppCommTypeEnum commType = policy2.commType;
          AppCommTypeEnum ipType = AppCommTypeEnum.COMM_TYPE_IP;
          if (commType == ipType) {
            requestPairing(endPoint);
          }
        }
      }
    }
  }
}
