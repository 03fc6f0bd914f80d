/*
 * Routes an endpoint found by BLE or NFC discovery to the apps named in its advertisement, one app
 * ID at a time. Apps without a resident background-scan config, or any app seen over NFC, get
 * Android broadcasts built from cloud intent configs; app ID 2 becomes a screen-casting broadcast.
 * For those apps, cloud package configs are then checked against discovery filters. Resident
 * background-scan apps seen over BLE are reported through the notifier instead, after an optional
 * same-account check and a device-type match. getVerifyStatus supplies the identity status that
 * both paths attach.
 */
package com.xiaomi.mi_connect_service;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import account.cert.AccountModule2;
import account.cert.AccountTracker;
import app.config2.AppStaticConfig;
import app.config2.AppStaticConfigManager;
import app.config2.MiConnectNotifier;
import app.config2.StaticConfigServiceConnector2;
import app.discovery.config.DiscoveryFilter;
import app.discovery.config.IdmCloudManager;
import com.xiaomi.idm.bean.NotifyBean;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.nfc.MiConnectAdvDataNfc;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.smarthome.frame.server_compact.ServerBean;
import text.StringFormatter;
import identity.MiIdentityManager;
import app.ble3.Logger2;
import app.model2.Preference;
import app.model2.ServiceProfile;
import server.ServerBeanProvider;
import serverconfig.ServerConfigHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class EndpointIntentDispatcher {

  /**
   * Nothing is dispatched when the endpoint, the advertisement or its app list is null. getFlags
   * must return at least one byte, because flags[0] is read without a length check.
   */
  public static void dispatch(EndPoint endPoint, MiConnectAdvData advData) {
    if (endPoint == null || advData == null || advData.getApps() == null) {
      Logger2.debug("IntentDispatcher", "cannot dispatch");
      return;
    }

    int discType = endPoint.discType.getId();
    // Any discovery type other than NFC or BLE returns before a single app is looked at.
    if (discType != AppDiscTypeEnum.NFC.getId() && discType != AppDiscTypeEnum.BLE.getId()) {
      Logger2.verbose("IntentDispatcher", StringFormatter.concat(discType, "only dispatch BLE + NFC,current discType:"));
      return;
    }
    boolean privacyFlag = false;
    byte[] flags = advData.getFlags();
    // Bit 0x02 of the first flag byte marks privacy and bit 0x01 of the optional second byte marks
    // Lyra. For example, flags {0x03} give privacy true and Lyra false, and {0x02, 0x01} set both.
    if ((flags[0] & 2) != 0) {
      privacyFlag = true;
    }
    boolean lyraFlag = false;
    if (flags.length > 1 && (flags[1] & 1) != 0) {
      lyraFlag = true;
    }
    // The account check runs once and is reused for every app in the loop.
    boolean hasAccount = AccountModule2.getInstance(MyApplication.getContext()).hasAccount();

    // The label lets a failed identity check for app 3 or 8 jump to the next app ID. That jump
    // also skips the package-config step for the failing app.
    apps:
    for (int appId : advData.getApps()) {
      AppStaticConfig appConfig = AppStaticConfigManager.getConfig(appId);
      // Apps with resident background scan found over BLE go through the notifier, all others get broadcasts.
      if (appConfig == null || !appConfig.residentBgScan || endPoint.discType.getId() != AppDiscTypeEnum.BLE.getId()) {
        Logger2.debug("IntentDispatcher", StringFormatter.concat(appId, "dispatchByBroadcast appId = "));

        // App ID 2 is handled only for NFC discoveries; over BLE it is skipped entirely.
        if (appId == 2 && AppDiscTypeEnum.valueOf(endPoint.discType.getId()) != AppDiscTypeEnum.NFC) {
          continue;
        }

        Collection configs;
        // The intent configs are read while holding the cloud manager's monitor, so the lookup
        // does not interleave with other code that synchronizes on that instance.
        synchronized(IdmCloudManager.Holder.INSTANCE) {
          Logger2.debug("ConfigMgr", "getAppIntentConfig appid = " + appId);
          configs = IdmCloudManager.Holder.INSTANCE.cloudConfig.getAppIntentConfigs(appId);
        }

        if (configs != null && !configs.isEmpty()) {
          Iterator iter = configs.iterator();

          Intent intent;
          while (iter.hasNext()) {
            ServiceProfile profile = (ServiceProfile) iter.next();
            // For app 2, each profile produces a screen-casting broadcast built from the NFC data
            // instead of a profile intent. The cast to MiConnectAdvDataNfc depends on app 2
            // reaching this point only for NFC discoveries.
            if (appId == 2) {
              MiConnectAdvDataNfc nfcAdvData = (MiConnectAdvDataNfc) advData;
              String mac = endPoint.wifiMac;
              int dt = endPoint.discType.getId();
              int rawRssi = endPoint.rawDistance;
              String complete = endPoint.name;
              byte[] idhash = endPoint.getIdHash();
              String wiredMac = nfcAdvData.getWiredMac();
              String btMac = nfcAdvData.getBtMac();
              EndpointIntentDispatcher.ScreenCastingData data = new EndpointIntentDispatcher.ScreenCastingData(mac, dt, rawRssi, complete, idhash, wiredMac, btMac);
              dispatchScreenCasting(data);
              continue;
            }

            // This is the app's own slice of the advertisement; it is attached only when the
            // profile lists the adv tag.
            byte[] adv = advData.getAdvData(appId);
            intent = null;
            Set tags;
            // A profile with no action name leaves intent null and is passed over by the null
            // check further down.
            if (profile != null && !TextUtils.isEmpty(profile.name)) {
              intent = new Intent(profile.name);
              tags = profile.tags;
              if (tags != null && tags.size() > 0) {
                Iterator tagIter = tags.iterator();

                // Walks the profile's tags until the iterator is exhausted. The tags mac, disctype
                // and adv add the matching extra, and any other tag is ignored.
                tagLoop:
                while (true) {
                  while (true) {
                    if (!tagIter.hasNext()) {
                      break tagLoop;
                    }

                    String tag = (String) tagIter.next();

                    switch (tag) {
                      case "mac":
                        intent.putExtra("mac", endPoint.wifiMac);
                        break;
                      case "disctype":
                        intent.putExtra("disctype", endPoint.discType.getId());
                        break;
                      case "adv":
                        intent.putExtra("adv", adv);
                    }
                  }
                }
              }

              // These extras are added whatever the tags say; verifystatus carries the code from
              // getVerifyStatus.
              intent.putExtra("rssi", endPoint.rawDistance);
              intent.putExtra("name", endPoint.name);
              intent.putExtra("idhash", endPoint.getIdHash());
              intent.putExtra("verifystatus", getVerifyStatus(endPoint.getExtraHash(), endPoint.getIdHash()).getCode());
              // The flags let receivers in background or stopped packages get the broadcast,
              // delivered at foreground priority.
              intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
              intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
              intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            }

            if (intent != null) {
              // For apps 62 and 63 the broadcast is made explicit to a fixed receiver, but only
              // when the server bean's country code is CN, ignoring case.
              if (appId == 62 || appId == 63) {
                ServerBean serverBean = ServerBeanProvider.getServerBean(MyApplication.getContext());
                ServerBean cachedBean = ServerConfigHolder.serverBean;
                if (serverBean != null && "CN".equalsIgnoreCase(serverBean.countryCode)) {
                  Logger2.debug("IntentDispatcher", "huanji need set setComponent to alive.");
                  intent.setComponent(new ComponentName("com.miui.huanji", "com.miui.huanji.ble.MiConnectBleReceiver"));
                }
              }

              // App 8 is dispatched only when the device status is VERIFIED_SUCCEED, and is then
              // sent explicitly to a fixed receiver. Any other status moves on to the next app ID.
              if (appId == 8) {
                MiIdentityEnum.VerifyStatus status = getVerifyStatus(endPoint.getExtraHash(), endPoint.getIdHash());
                if (status.getCode() != MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED.getCode()) {
                  Logger2.verbose("IntentDispatcher", StringFormatter.concat(appId, "verify fail, not dispatch for "));
                  continue apps;
                }

                intent.setComponent(new ComponentName("com.xiaomi.mis", "com.xiaomi.mis.service.IDMReceiver"));
              }

              // App 3 needs the same verification as app 8 but keeps the implicit broadcast.
              if (appId == 3) {
                MiIdentityEnum.VerifyStatus status = getVerifyStatus(endPoint.getExtraHash(), endPoint.getIdHash());
                if (status.getCode() != MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED.getCode()) {
                  Logger2.verbose("IntentDispatcher", StringFormatter.concat(appId, "verify fail, not dispatch for "));
                  continue apps;
                }
              }

              // Only receivers holding the RECEIVE_ENDPOINT permission get the broadcast.
              MyApplication.getContext().sendBroadcast(intent, "com.xiaomi.mi_connect_service.permission.RECEIVE_ENDPOINT");

              Logger2.debug("IntentDispatcher", "dispatch intent for " + appId);
            }
          }
        }

        List configList;
        // Package configs are read under the same monitor as the intent configs.
        synchronized(IdmCloudManager.Holder.INSTANCE) {
          configList = IdmCloudManager.Holder.INSTANCE.cloudConfig.getAppPackageConfigs(appId);
        }
        if (configList != null && !configList.isEmpty()) {
          Iterator iter = configList.iterator();

          while (iter.hasNext()) {
            Preference preference = (Preference) iter.next();
            // Only enabled preferences with a package name count. When the app's discovery filter
            // accepts this endpoint, that package is removed from the filter.
            if (preference != null && preference.enabled && !TextUtils.isEmpty(preference.value)) {
              DiscoveryFilter filter = IdmCloudManager.Holder.INSTANCE.filters.get(appId);
              if (filter != null && filter.accept(endPoint)) {
                filter.removeApp(preference.value);
                Logger2.debug("IntentDispatcher", "do action for " + appId + " with pkg: " + preference.value);
              }
            }
          }
        }
      } else {
        // A Lyra-flagged endpoint for an app that filters by account ends the whole dispatch with
        // return. App IDs later in the list therefore get nothing either.
        if (appConfig.bgScanFilterSA && lyraFlag) {
          Logger2.debug("IntentDispatcher", "endpoint hasLyra, not dispatch, appid:" + appId + " idhash = " + (new String(endPoint.getIdHash())));
          return;
        }

        Logger2.debug("IntentDispatcher", StringFormatter.concat(appId, "dispatchByNotifyManager appId = "));

        MiIdentityEnum.VerifyStatus verifyStatus = MiIdentityEnum.VerifyStatus.NOT_VERIFIED;

        // The status stays NOT_VERIFIED unless three things all hold: the app filters by account,
        // the endpoint sets the privacy flag, and a local account exists.
        if (appConfig.bgScanFilterSA && privacyFlag && hasAccount) {
          byte[] extraHash = endPoint.getExtraHash();
          byte[] idhash;
          // A non-empty extra hash is checked by the identity manager. Without one, the id hash is
          // compared byte by byte with the local hash, giving VERIFIED_SUCCEED on a match and
          // VERIFIED_UNKNOWN on a mismatch. If either hash is null or empty, the status stays
          // NOT_VERIFIED.
          if (extraHash != null && extraHash.length > 0) {
            Logger2.debug("IntentDispatcher", "contain uidHash");

            verifyStatus = MiIdentityManager.SingletonHolder.instance.getVerifyStatus(extraHash);
          } else {
            Logger2.debug("IntentDispatcher", "compare idHash");
            idhash = endPoint.getIdHash();
            byte[] localHash = MiIdentityManager.SingletonHolder.instance.getIdHash2();

            if (idhash != null && localHash != null && idhash.length > 0 && localHash.length > 0) {
              if (Arrays.equals(idhash, localHash)) {
                verifyStatus = MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED;
              } else {
                verifyStatus = MiIdentityEnum.VerifyStatus.VERIFIED_UNKNOWN;
              }
            }
          }
        }

        int deviceType = endPoint.deviceType;
        ConcurrentHashMap<Integer, StaticConfigServiceConnector2> connectors = MiConnectNotifier.connectors;
        boolean residentBgScan = appConfig.residentBgScan;
        int configAppId = appConfig.appId;
        if (!residentBgScan) {
          Logger2.verbose("MiConnectNotifyManager: ", StringFormatter.concat(configAppId, "isResidentBgScan is false appId: "));
        } else {
          ArrayList<Integer> reportDeviceTypes = appConfig.bgScanDeviceTypeList;
          // An empty device-type list reports nothing. Apps that do not filter by account go on to
          // the type match, while those that do also need VERIFIED_SUCCEED.
          if (reportDeviceTypes.size() == 0) {
            Logger2.warn("MiConnectNotifyManager: ", "this device don't need report");
          } else if (!appConfig.bgScanFilterSA || verifyStatus == MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED) {
            Logger2.verbose("MiConnectNotifyManager: ", StringFormatter.concat(deviceType, "remote deviceType: "));
            // Only device types listed in the app config are reported.
            boolean needReport = false;
            // For example, with a list {2, 5}, an endpoint of type 5 is reported and one of type 3
            // is not.
            for (Integer reportType : reportDeviceTypes) {
              if (reportType.intValue() == deviceType) {
                needReport = true;
                break;
              }
            }
            if (!needReport) {
              Logger2.warn("MiConnectNotifyManager: ", "endpoint deviceType don't need report");
            } else {
              // The advertisement slice is looked up by the config's own app ID.
              NotifyBean notifyBean = buildNotifyBean(endPoint, advData.getAdvData(configAppId));
              Logger2.debug("MiConnectNotifyManager: ", "notifyEndpointFound");
              MiConnectNotifier.notifyApp("endpoint_found", appConfig, notifyBean);
            }
          } else {
            Logger2.notice("MiConnectNotifyManager: ", "shouldEndpointFoundReport return false: not same account");
          }
        }
      }
    }
  }

  /**
   * Packs the same endpoint fields that the broadcast path puts into intent extras. A null
   * endpoint returns null rather than a bean.
   */
  public static NotifyBean buildNotifyBean(EndPoint endPoint, byte[] advData) {
    NotifyBean notifyBean = new NotifyBean();
    if (endPoint == null) {
      return null;
    }

    notifyBean.setMac(endPoint.wifiMac);
    notifyBean.setDiscType(endPoint.discType.getId());
    notifyBean.setAdv(advData);
    notifyBean.setRssi(endPoint.rawDistance);
    notifyBean.setName(endPoint.name);
    notifyBean.setIdhash(endPoint.getIdHash());
    notifyBean.setVerifyStatus(getVerifyStatus(endPoint.getExtraHash(), endPoint.getIdHash()).getCode());

    return notifyBean;
  }

  /**
   * A uid hash of two or more bytes is checked by the identity manager singleton. A shorter or
   * null uid hash falls back to verifyDevice on the id hash with NO_WAIT, through the running
   * service's identity manager. If the service or its manager is null, the result is NOT_VERIFIED.
   */
  public static MiIdentityEnum.VerifyStatus getVerifyStatus(byte[] uidHash, byte[] idHash) {
    MiIdentityEnum.VerifyStatus status = MiIdentityEnum.VerifyStatus.NOT_VERIFIED;
    if (uidHash != null && uidHash.length >= 2) {
      status = MiIdentityManager.SingletonHolder.instance.getVerifyStatus(uidHash);
      if (MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED == status) {
        Logger2.debug("IntentDispatcher",
            "Verify device " + (new String(idHash)) + " uidHash " + PrivacyUtils2.bytesToHexString(uidHash) + " status " + status);
      } else {
        Logger2.verbose("IntentDispatcher",
            "Verify device " + (new String(idHash)) + " uidHash " + PrivacyUtils2.bytesToHexString(uidHash) + " status " + status);
      }
    } else {
      MiConnectService service = MiConnectService.instance;
      if (service != null) {
        MiIdentityManager identityManager = service.identityManager;
        if (identityManager != null) {
          status = identityManager.verifyDevice(idHash, MiIdentityEnum.VerifyStrategy.NO_WAIT).status;
          Logger2.debug("IntentDispatcher", "Get device %s status %s", PrivacyUtils2.bytesToHexString(idHash), status);
        }
      }
    }
    return status;
  }

  /**
   * Builds an intent with the action stored in the data, copies all fields into extras and
   * broadcasts it under the RECEIVE_ENDPOINT permission.
   */
  public static void dispatchScreenCasting(EndpointIntentDispatcher.ScreenCastingData data) {
    String action = data.action;
    Logger2.verbose("IntentDispatcher", "dispatch data:" + data);
    Intent intent = new Intent(action);

    intent.putExtra("mac", data.mac);
    intent.putExtra("disctype", data.discType);
    intent.putExtra("rssi", data.rssi);
    intent.putExtra("name", data.name);
    byte[] idHash;
    // For the com.milink.service.CMD action the id hash is sent as a String made from its bytes.
    // Every other action, including the default mi_play action used by dispatch, gets a byte array
    // copy.
    if (action.equals("com.milink.service.CMD")) {
      idHash = data.idHash;
      intent.putExtra("idhash", new String(Arrays.copyOf(idHash, idHash.length)));
    } else {
      idHash = data.idHash;
      intent.putExtra("idhash", Arrays.copyOf(idHash, idHash.length));
    }
    intent.putExtra("cmd", data.cmd);
    intent.putExtra("wired_mac", data.ethMac);
    intent.putExtra("bt_mac", data.btMac);
    intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);

    MyApplication.getContext().sendBroadcast(intent, "com.xiaomi.mi_connect_service.permission.RECEIVE_ENDPOINT");

    Logger2.debug("IntentDispatcher", "dispatchScreenCastingEvent ");
  }

  /**
   * Snapshot of an endpoint for screen casting. The id hash is copied on construction, so it must
   * not be null. Null Ethernet or Bluetooth MACs become empty strings.
   */
  public static final class ScreenCastingData {
    public final String mac;
    public final int discType;
    public final int rssi;
    public final String name;
    public final byte[] idHash;
    public final int cmd;
    public final String action;
    public final String ethMac;
    public final String btMac;

    public ScreenCastingData(String mac, int discType, int rssi, String name, byte[] idHash, int cmd, String action, String ethMac, String btMac) {
      this.mac = mac;
      this.discType = discType;
      this.rssi = rssi;
      this.name = name;
      this.idHash = Arrays.copyOf(idHash, idHash.length);
      this.cmd = cmd;
      this.action = action;
      if (ethMac != null) {
        this.ethMac = ethMac;
      } else {
        this.ethMac = "";
      }
      if (btMac != null) {
        this.btMac = btMac;
      } else {
        this.btMac = "";
      }
    }

    /**
     * Used by dispatch: fills in cmd 1 and the mi_play_endpoint_found action.
     */
    public ScreenCastingData(String mac, int discType, int rssi, String name, byte[] idHash, String ethMac, String btMac) {
      this(mac, discType, rssi, name, idHash, 1, "com.xiaomi.mi_connect_service.mi_play_endpoint_found", ethMac, btMac);
    }

    @Override
    public final String toString() {
      return "ScreenCastingData{wifiMac='" + this.mac + "', discType=" + this.discType + ", rssi=" + this.rssi + ", name='" + this.name + "', idHash=" + Arrays.toString(this.idHash) + ", cmd=" + this.cmd + ", action='" + this.action + "', ethMac='" + this.ethMac + "', btMac='" + this.btMac + "'}";
    }
  }
}
