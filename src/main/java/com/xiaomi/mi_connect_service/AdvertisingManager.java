/*
 * Decides which registered local app servers advertise on which transport (BLE, BT classic, BT,
 * Bonjour, NFC, UWB), builds a payload for each transport and passes it to the governors taken
 * from the service. initGovernors must run first: it binds the governors and installs one shared
 * result listener. startAdvertising groups the advertising servers by the bits of the requested
 * mask, builds each payload, and then either configures the governor or reports a result code
 * through that listener. The listener maps codes back to each server's callback, and btAdvertising
 * carries BT state from startAdvertising to stopAdvertising.
 */
package com.xiaomi.mi_connect_service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import account.cert.AccountModule2;
import app.callback2.ConnectionCallback;
import com.xiaomi.mi_connect_service.bonjour.BonjourMiConnectAdvData;
import com.xiaomi.mi_connect_service.bonjour.v3.BonjourGovernor;
import com.xiaomi.mi_connect_service.bt.BleGovernor;
import com.xiaomi.mi_connect_service.bt.BtClassicGovernor;
import com.xiaomi.mi_connect_service.bt.BtGovernor;
import com.xiaomi.mi_connect_service.constant.SupportedAppIds;
import com.xiaomi.mi_connect_service.constant.ConnFlags;
import com.xiaomi.mi_connect_service.identity.MiIdentityInfo;
import com.xiaomi.mi_connect_service.nfc.MiConnectAdvDataNfc;
import com.xiaomi.mi_connect_service.nfc.NfcGovernor;
import com.xiaomi.mi_connect_service.wifi.WifiP2pUtils;
import com.xiaomi.miconnect.report.reporter.impl.ApiDurationReporter;
import com.xiaomi.miconnect.security.MiconnectSecurity;
import app.config2.AppStaticConfig;
import app.config2.AppStaticConfigManager;
import identity.MiIdentityManager;
import app.remote2.LocalAppServer;
import text.StringFormatter;
import app.ble3.Logger2;
import bluetooth.BluetoothUtils;
import app.ble3.MacUtils2;
import app.ble3.DeviceConstants;
import app.uwb.task.UwbEndPointManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AdvertisingManager {
   public ScanResultListener service;
   public LocalAppServerHolder appRegistry;
   /**
    * When true, updateAdvertising sleeps 500 ms between stopping and restarting.
    */
   public boolean needDelayOnUpdate;
   public miuix.autodensity.b_2 helper;
   public IGovernor btClassicGovernor;
   public IGovernor btGovernor;
   public IGovernor bleGovernor;
   public IGovernor bonjourGovernor;
   public IGovernor nfcGovernor;
   public IGovernor uwbGovernor;
   /**
    * Created once in initGovernors and shared by all governors; startAdvertising also calls it
    * directly on paths that never reach a governor.
    */
   public AdvertisingManager_AdvertisingResultListener advertisingCallback;
   /**
    * Set when startAdvertising configures the BT governor and cleared when stopAdvertising stops
    * it, so stop can halt BT advertising even if no server matches the mask.
    */
   public boolean btAdvertising = false;
   /**
    * When true, startAdvertising skips adding the resident BT entry for app 3.
    */
   public boolean btAdvertisingDisabled = false;

   /**
    * Routes one transport's advertising result to the callback of each advertising server whose id
    * appears in appIds, turning per-transport failures into a single error per server.
    */
   public final class AdvertisingManager_AdvertisingResultListener implements IntArrayCallback {
      @Override
      public final void onData(int[] appIds, int discType, int result) {
         // The registry's view is used as a raw list and cast per element below.
         List serverList = (List) AdvertisingManager.this.appRegistry.serverListView;
         // A null id array is logged and dropped before any server is touched.
         if (appIds == null) {
            Logger2.warn("AdvertisingManager", "ERROR: apps is NULL");
            return;
         }

         for (LocalAppServer server : (List<LocalAppServer>) serverList) {
            if (server.advertising) {
               for (int appId : appIds) {
                  if (appId == server.serverId) {
                     // Locking the server keeps its flags and its callback delivery consistent
                     // with other threads that lock the same server.
                     synchronized (server) {
                        Logger2.debug("LocalAppServer", "advertisingResult, discType:" + discType + ", result" + result);
                        int code;
                        // Checked again under the lock because advertising may have changed since
                        // the unlocked check above.
                        if (server.advertising) {
                           // Once one transport has reported success for this server, every later
                           // result is dropped; continue moves on to the next app id.
                           if (server.alreadyAdvertising) {
                              Logger2.debug(
                                 "LocalAppServer", "result = " + ResultCode.fromInt(result).toString() + ", no need callback!"
                              );
                              continue;
                           }

                           // The first success is passed straight through and marks the server, so
                           // results from its other transports are not reported.
                           if (result == ResultCode.START_ADVERTISING_SUCCESS.getCode()) {
                              server.alreadyAdvertising = true;
                              code = result;
                           } else if (result == ResultCode.START_ADVERTISING_BLE_UNAVAILABLE.getCode()
                              || result == ResultCode.START_ADVERTISING_BT_CLASS_UNAVAILABLE.getCode()
                              || result == ResultCode.START_ADVERTISING_BT_UNAVAILABLE.getCode()
                              || result == ResultCode.START_ADVERTISING_BONJOUR_UNAVAILABLE.getCode()
                              || result == ResultCode.START_ADVERTISING_NFC_UNAVAILABLE.getCode()
                              || result == ResultCode.ILLEGAL_ARGUMENT_ERROR.getCode()) {
                              // Report the error only once every requested discovery type has failed
                              if ((server.advertiseCounter |= discType) != server.discSetting) {
                                 Logger2.debug("LocalAppServer", "discTypesOfStartAdvertisingError:" + server.advertiseCounter);
                                 continue;
                              }

                              // Reached only when the OR of the failed bits equals discSetting
                              // exactly. For example, with discSetting 65 (BT 1 + BLE 64), a BLE
                              // failure leaves the counter at 64 and is held back; a later BT
                              // failure makes it 65, and one START_ADVERTISING_ERROR is reported.
                              code = ResultCode.START_ADVERTISING_ERROR.getCode();
                           } else {
                              // Any other code is forwarded unchanged.
                              code = result;
                           }
                        } else {
                           // The server stopped advertising before the lock was taken, so the raw
                           // result is forwarded without the success or failure bookkeeping.
                           code = result;
                        }

                        ConnectionCallback callback = server.callback;
                        if (callback != null) {
                           // Every outcome, success included, goes through onError, and the same
                           // code closes the duration record of the startAdvertising API call for
                           // this server.
                           callback.onError(server.serverId, code);
                           ApiDurationReporter.lazyInstance.getValue().endApiCall(server.serverId, code, "startAdvertising");
                        } else {
                           Logger2.debug("LocalAppServer", "advertisingResult, callback is null.");
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Copies each governor from the service and registers the shared listener on it. BLE, BT
    * classic and BT are null-checked; the Bonjour and NFC governors are dereferenced directly, so
    * the service must already hold them.
    */
   public final synchronized void initGovernors() {
      if (this.advertisingCallback == null) {
         this.advertisingCallback = new AdvertisingManager_AdvertisingResultListener();
      }

      BleGovernor bleGovernor = ((MiConnectService) this.service).bleGovernor;
      this.bleGovernor = bleGovernor;
      if (bleGovernor != null) {
         bleGovernor.setAdvertisingCallback(this.advertisingCallback);
      }

      BtClassicGovernor btClassicGovernor = ((MiConnectService) this.service).btClassicGovernor;
      this.btClassicGovernor = btClassicGovernor;
      if (btClassicGovernor != null) {
         btClassicGovernor.setAdvertisingCallback(this.advertisingCallback);
      }

      BtGovernor btGovernor = ((MiConnectService) this.service).btGovernor;
      this.btGovernor = btGovernor;
      if (btGovernor != null) {
         btGovernor.setAdvertisingCallback(this.advertisingCallback);
      }

      ScanResultListener miConnectService = this.service;
      BonjourGovernor bonjourGovernor = ((MiConnectService) miConnectService).bonjourGovernor;
      this.bonjourGovernor = bonjourGovernor;
      AdvertisingManager_AdvertisingResultListener callback =
         (AdvertisingManager_AdvertisingResultListener) (bonjourGovernor.advConfig = this.advertisingCallback);
      NfcGovernor nfcGovernor = ((MiConnectService) miConnectService).nfcGovernor;
      this.nfcGovernor = nfcGovernor;
      nfcGovernor.advertising.advertisingCallback = callback;
      // The UWB governor is only stored; no listener is registered on it here.
      this.uwbGovernor = ((MiConnectService) miConnectService).uwbGovernor;
   }

   /**
    * Builds one server list per transport from the requested mask and starts each transport in a
    * fixed order: BLE, BT classic, the resident entry, BT, Bonjour, NFC, UWB. Each transport
    * either configures its governor or reports a result code through the shared listener. This
    * method and stopAdvertising are synchronized on the manager.
    */
   public final synchronized void startAdvertising(int discTypes) {
      Logger2.info("AdvertisingManager", "start: enter " + discTypes);
      ArrayList<ServiceInfo2> appListForBleAdvertising = null;
      ArrayList<ServiceInfo2> appListForBleAdvertisingScreenOff = null;
      ArrayList<ServiceInfo2> appListForBTClassicAdvertising = null;
      ArrayList<ServiceInfo2> appListForBtAdvertising = null;
      ArrayList<ServiceInfo2> appListForBtAdvertisingScreenOff = null;
      ArrayList<ServiceInfo2> appListForBonjourAdvertising = null;
      ArrayList<ServiceInfo2> appListForNfcAdvertising = null;
      ArrayList<ServiceInfo2> appListForUwbAdvertising = null;
      // Starts at 1 and is raised to the largest mode above 1 among BLE and BT servers; above 1 it
      // selects the screen-off payload and its priority.
      int scanMode = 1;

      for (LocalAppServer server : (List<LocalAppServer>) this.appRegistry.serverListView) {
         // Servers that are not advertising are left out of every transport list.
         if (server.advertising) {
            // 0xc1 keeps the BT (1), BLE (64) and BT classic (128) bits
            int actualTypes = ConnFlags.normalizeFlags(server.discSetting & discTypes & 0xc1);
            // Zero means neither BLE, BT classic nor BT remains after masking, so only the
            // Bonjour, NFC and UWB checks below can add this server.
            if (actualTypes != 0) {
               if ((actualTypes & 0x40) == 64) {
                  if (appListForBleAdvertising == null) {
                     appListForBleAdvertising = new ArrayList<>();
                  }

                  appListForBleAdvertising.add(server);
                  // Servers with a mode above 1 also join the smaller list that is advertised
                  // while the screen is off.
                  if (server.mode > 1) {
                     scanMode = Math.max(scanMode, server.mode);
                     if (appListForBleAdvertisingScreenOff == null) {
                        appListForBleAdvertisingScreenOff = new ArrayList<>();
                     }

                     appListForBleAdvertisingScreenOff.add(server);
                  }
               }

               if ((actualTypes & 0x80) == 128) {
                  if (appListForBTClassicAdvertising == null) {
                     appListForBTClassicAdvertising = new ArrayList<>();
                  }

                  appListForBTClassicAdvertising.add(server);
               }

               if ((actualTypes & 1) == 1) {
                  if (appListForBtAdvertising == null) {
                     appListForBtAdvertising = new ArrayList<>();
                  }

                  appListForBtAdvertising.add(server);
                  if (server.mode > 1) {
                     scanMode = Math.max(scanMode, server.mode);
                     if (appListForBtAdvertisingScreenOff == null) {
                        appListForBtAdvertisingScreenOff = new ArrayList<>();
                     }

                     appListForBtAdvertisingScreenOff.add(server);
                  }
               }
            }

            // Bonjour (2), NFC (4) and UWB (256) are chosen with ConnFlags.hasCommonFlag rather
            // than through the 0xc1 normalization used above.
            if (ConnFlags.hasCommonFlag(server.discSetting, discTypes, 2)) {
               if (appListForBonjourAdvertising == null) {
                  appListForBonjourAdvertising = new ArrayList<>();
               }

               appListForBonjourAdvertising.add(server);
            }

            if (ConnFlags.hasCommonFlag(server.discSetting, discTypes, 4)) {
               if (appListForNfcAdvertising == null) {
                  appListForNfcAdvertising = new ArrayList<>();
               }

               appListForNfcAdvertising.add(server);
            }

            if (ConnFlags.hasCommonFlag(server.discSetting, discTypes, 256)) {
               if (appListForUwbAdvertising == null) {
                  appListForUwbAdvertising = new ArrayList<>();
               }

               appListForUwbAdvertising.add(server);
            }
         }
      }

      if (appListForBleAdvertising != null) {
         MiConnectAdvData advData = this.buildMiConnectAdvData(appListForBleAdvertising);
         // A null payload (no service or an empty list) skips BLE without reporting any result.
         if (advData != null) {
            IGovernor governor = this.bleGovernor;
            if (governor != null && governor.isRunning()) {
               MiConnectService miConnectService = MiConnectService.instance;
               if (miConnectService != null) {
                  // With the screen on, the full BLE payload is configured at priority 0, and this
                  // method reports no result for BLE.
                  if (miConnectService.isScreenOn()) {
                     Logger2.info("AdvertisingManager", "start: bleGovernor within screen on");
                     this.bleGovernor.configureAdv(advData, 0);
                  } else {
                     // With the screen off, only the screen-off subset is configured, at the
                     // priority mapped from scanMode; for example, scanMode 3 gives
                     // getPriorityLevel 2.
                     if (scanMode > 1 && appListForBleAdvertisingScreenOff != null) {
                        Logger2.info("AdvertisingManager", "start: bleGovernor within screen off");
                        this.bleGovernor.configureAdv(this.buildMiConnectAdvData(appListForBleAdvertisingScreenOff), getPriorityLevel(scanMode));
                     }

                     // Success is reported on the screen-off path even when no screen-off subset
                     // was configured.
                     this.advertisingCallback.onData(advData.getApps(), 64, ResultCode.START_ADVERTISING_SUCCESS.getCode());
                  }
               } else {
                  // A running governor without a service instance is reported the same way as a
                  // missing or stopped governor.
                  this.advertisingCallback.onData(advData.getApps(), 64, ResultCode.START_ADVERTISING_BLE_UNAVAILABLE.getCode());
               }
            } else {
               this.advertisingCallback.onData(advData.getApps(), 64, ResultCode.START_ADVERTISING_BLE_UNAVAILABLE.getCode());
            }
         }
      }

      if (appListForBTClassicAdvertising != null) {
         MiConnectAdvData advDataClassic = this.buildMiConnectAdvData(appListForBTClassicAdvertising);
         if (advDataClassic != null) {
            IGovernor governor = this.btClassicGovernor;
            MiConnectService miConnectService;
            // BT classic is handed its payload only while the screen is on.
            if (governor != null && governor.isRunning() && (miConnectService = MiConnectService.instance) != null && miConnectService.isScreenOn()) {
               Logger2.info("AdvertisingManager", "start: btclassicGovernor within screen on");
               this.btClassicGovernor.getAdvPriority(advDataClassic);
            } else {
               IGovernor screenOffGovernor = this.btClassicGovernor;
               MiConnectService screenOffService;
               // With the screen off, a running classic governor is not started, yet success is
               // reported for its apps.
               if (screenOffGovernor != null && screenOffGovernor.isRunning() && (screenOffService = MiConnectService.instance) != null && !screenOffService.isScreenOn()) {
                  this.advertisingCallback.onData(advDataClassic.getApps(), 128, ResultCode.START_ADVERTISING_SUCCESS.getCode());
               } else {
                  this.advertisingCallback.onData(advDataClassic.getApps(), 128, ResultCode.START_ADVERTISING_BT_CLASS_UNAVAILABLE.getCode());
               }
            }
         }
      }

      // Add the resident BT advertising data of app 3 unless that app is already advertised
      residentAdv: {
         // Scans the static app configs for app 3 marked residentAdv; break residentAdv leaves the
         // whole block when none is found.
         if (!this.btAdvertisingDisabled) {
            Iterator iterator = Collections.unmodifiableMap(AppStaticConfigManager.getInstance().configs).entrySet().iterator();
            Integer appId;
            AppStaticConfig config;
            do {
               if (!iterator.hasNext()) {
                  break residentAdv;
               }

               Map.Entry entry = (Map.Entry) iterator.next();
               appId = (Integer) entry.getKey();
               config = (AppStaticConfig) entry.getValue();
            } while (!config.residentAdv || appId.intValue() != 3);

            // The BT list is created here if no server asked for BT, so the resident entry can
            // still be advertised alone.
            if (appListForBtAdvertising == null) {
               appListForBtAdvertising = new ArrayList<>();
            }

            // A registered server already advertising app 3 takes precedence over the static
            // resident data.
            boolean isExist = false;
            for (ServiceInfo2 appServerInfo : appListForBtAdvertising) {
               if (appServerInfo.getId() == appId.intValue()) {
                  isExist = true;
                  break;
               }
            }

            if (!isExist) {
               byte[] residentAdvData = config.advData;
               // The payload is a two-byte header followed by config.advData; for example, 5 data
               // bytes give a 7-byte array with the data at indexes 2 to 6.
               byte[] appData = new byte[residentAdvData.length + 2];
               appData[0] = 2;
               appData[1] = -125;
               System.arraycopy(residentAdvData, 0, appData, 2, residentAdvData.length);
               Logger2.info("AdvertisingManager", "BtAdvertising Appdata : " + appData[0] + "***" + appData[1] + "***" + appData[2]);
               StaticAdvData staticAdvData = new StaticAdvData(appId, appData);
               appListForBtAdvertising.add(staticAdvData);
               SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MiconnectSecurity.getContext());
               // advMode comes from the default shared preferences and defaults to 1; above 1, the
               // resident entry also joins the screen-off list.
               int advMode = sharedPreferences.getInt("advMode", 1);
               if (advMode > 1) {
                  if (appListForBtAdvertisingScreenOff == null) {
                     appListForBtAdvertisingScreenOff = new ArrayList<>();
                  }

                  appListForBtAdvertisingScreenOff.add(staticAdvData);
                  // This assigns scanMode outright instead of taking the maximum, so the stored
                  // advMode replaces any mode collected from servers.
                  scanMode = advMode;
               }
            }
         }
      }

      if (appListForBtAdvertising != null) {
         MiConnectAdvData advDataBT = this.buildMiConnectAdvData(appListForBtAdvertising);
         if (advDataBT != null) {
            IGovernor governor = this.btGovernor;
            MiConnectService miConnectService;
            // All three conditions must hold; otherwise the BT apps are reported as unavailable.
            if (governor != null && governor.isRunning() && (miConnectService = MiConnectService.instance) != null) {
               if (miConnectService.isScreenOn()) {
                  Logger2.info("AdvertisingManager", "start: btGovernor within screen on");
                  // A screen-on start sets btAdvertising so that a later stop halts this governor
                  // even when no server matches the stop mask.
                  this.btGovernor.configureAdv(advDataBT, 0);
                  this.btAdvertising = true;
               } else {
                  // With the screen off, the BT governor is configured only when some entry asked
                  // for a mode above 1; success is reported either way.
                  if (scanMode > 1) {
                     Logger2.info("AdvertisingManager", "start: btGovernor within screen off");
                     this.btGovernor.configureAdv(this.buildMiConnectAdvData(appListForBtAdvertisingScreenOff), getPriorityLevel(scanMode));
                     this.btAdvertising = true;
                  }

                  AdvertisingManager_AdvertisingResultListener callback = this.advertisingCallback;
                  if (callback != null) {
                     callback.onData(advDataBT.getApps(), 1, ResultCode.START_ADVERTISING_SUCCESS.getCode());
                  }
               }
            } else {
               AdvertisingManager_AdvertisingResultListener callback = this.advertisingCallback;
               if (callback != null) {
                  callback.onData(advDataBT.getApps(), 1, ResultCode.START_ADVERTISING_BT_UNAVAILABLE.getCode());
               }
            }
         }
      }

      if (appListForBonjourAdvertising != null) {
         // The Bonjour payload carries the same fields as the BLE and BT payloads plus the
         // ethernet MAC.
         MiConnectAdvData advDataBonjour = this.buildBonjourAdvData(appListForBonjourAdvertising);
         if (advDataBonjour != null) {
            MiConnectService miConnectService;
            // Like BT classic, Bonjour is configured only while the screen is on; a screen-off,
            // running governor reports success without being started.
            if (this.bonjourGovernor.isRunning() && (miConnectService = MiConnectService.instance) != null && miConnectService.isScreenOn()) {
               Logger2.info("AdvertisingManager", "start: bonjourGovernor within screen on");
               this.bonjourGovernor.getAdvPriority(advDataBonjour);
            } else {
               MiConnectService screenOffService;
               if (this.bonjourGovernor.isRunning() && (screenOffService = MiConnectService.instance) != null && !screenOffService.isScreenOn()) {
                  this.advertisingCallback.onData(advDataBonjour.getApps(), 2, ResultCode.START_ADVERTISING_SUCCESS.getCode());
               } else {
                  this.advertisingCallback.onData(advDataBonjour.getApps(), 2, ResultCode.START_ADVERTISING_BONJOUR_UNAVAILABLE.getCode());
               }
            }
         }
      }

      if (appListForNfcAdvertising != null) {
         Logger2.info("AdvertisingManager", "nfc server != null");
         MiConnectAdvData advDataNfc = this.buildNfcAdvData(appListForNfcAdvertising);
         if (advDataNfc != null) {
            // NFC has no screen-state check: a running governor is handed the payload, and a
            // stopped one is reported as NFC unavailable.
            if (this.nfcGovernor.isRunning()) {
               Logger2.info("AdvertisingManager", "start: nfcGovernor");
               this.nfcGovernor.getAdvPriority(advDataNfc);
            } else {
               this.advertisingCallback.onData(advDataNfc.getApps(), 4, ResultCode.START_ADVERTISING_NFC_UNAVAILABLE.getCode());
            }
         }
      }

      if (appListForUwbAdvertising != null) {
         Logger2.info("AdvertisingManager", "uwb server != null");
         MiConnectAdvData advDataUwb = this.buildMiConnectAdvData(appListForUwbAdvertising);
         if (advDataUwb != null) {
            IGovernor governor = this.uwbGovernor;
            MiConnectService miConnectService;
            // Like BT classic, UWB is configured only while the screen is on; a screen-off,
            // running governor reports success without being started.
            if (governor != null && governor.isRunning() && (miConnectService = MiConnectService.instance) != null && miConnectService.isScreenOn()) {
               Logger2.info("AdvertisingManager", "start: uwbGovernor within screen on");
               this.uwbGovernor.getAdvPriority(advDataUwb);
               // The radio state is updated with the full requested mask, not only the UWB bit.
               UwbEndPointManager.getInstance().updateRadioState(discTypes);
            } else {
               IGovernor screenOffGovernor = this.uwbGovernor;
               MiConnectService screenOffService;
               if (screenOffGovernor != null && screenOffGovernor.isRunning() && (screenOffService = MiConnectService.instance) != null && !screenOffService.isScreenOn()) {
                  this.advertisingCallback.onData(advDataUwb.getApps(), 256, ResultCode.START_ADVERTISING_SUCCESS.getCode());
               } else {
                  this.advertisingCallback.onData(advDataUwb.getApps(), 256, ResultCode.START_ADVERTISING_BONJOUR_UNAVAILABLE.getCode());
               }
            }
         }
      }

      Logger2.info("AdvertisingManager", "start: exit");
   }

   /**
    * Groups servers by the same bit rules as startAdvertising but without checking
    * server.advertising, so every registered server counts. The lists only serve as flags, because
    * each governor stops its whole transport rather than single servers.
    */
   public final synchronized void stopAdvertising(int mode) {
      Logger2.info("AdvertisingManager", "stop: enter " + mode);

      ArrayList<LocalAppServer> specifiedServerBle = null;
      ArrayList<LocalAppServer> specifiedServerBtClass = null;
      ArrayList<LocalAppServer> specifiedServerBt = null;
      ArrayList<LocalAppServer> specifiedServerBonjour = null;
      ArrayList<LocalAppServer> specifiedServerNfc = null;
      ArrayList<LocalAppServer> specifiedServerUwb = null;

      for (LocalAppServer server : (List<LocalAppServer>) this.appRegistry.serverListView) {
         int modeToStop = ConnFlags.normalizeFlags(server.discSetting & mode & 0xc1);
         if (modeToStop != 0) {
            if ((modeToStop & 0x40) == 64) {
               if (specifiedServerBle == null) {
                  specifiedServerBle = new ArrayList<>();
               }

               specifiedServerBle.add(server);
            }

            if ((modeToStop & 0x80) == 128) {
               if (specifiedServerBtClass == null) {
                  specifiedServerBtClass = new ArrayList<>();
               }

               specifiedServerBtClass.add(server);
            }

            if ((modeToStop & 1) == 1) {
               if (specifiedServerBt == null) {
                  specifiedServerBt = new ArrayList<>();
               }

               specifiedServerBt.add(server);
            }
         }

         if (ConnFlags.hasCommonFlag(server.discSetting, mode, 2)) {
            if (specifiedServerBonjour == null) {
               specifiedServerBonjour = new ArrayList<>();
            }

            specifiedServerBonjour.add(server);
         }

         if (ConnFlags.hasCommonFlag(server.discSetting, mode, 4)) {
            if (specifiedServerNfc == null) {
               specifiedServerNfc = new ArrayList<>();
            }

            specifiedServerNfc.add(server);
         }

         if (ConnFlags.hasCommonFlag(server.discSetting, mode, 256)) {
            if (specifiedServerUwb == null) {
               specifiedServerUwb = new ArrayList<>();
            }

            specifiedServerUwb.add(server);
         }
      }

      if (specifiedServerBle != null
         && this.bleGovernor != null
         && this.bleGovernor.isRunning()) {
         Logger2.info("AdvertisingManager", "stop: bleGovernor");
         this.bleGovernor.stopAdvertising();
      }

      if (specifiedServerBtClass != null
         && this.btClassicGovernor != null
         && this.btClassicGovernor.isRunning()) {
         Logger2.info("AdvertisingManager", "stop: btclassicGovernor");
         this.btClassicGovernor.stopAdvertising();
      }

      // btAdvertising also covers BT advertising started for the resident entry, which no server
      // selects; the flag is cleared only when the governor is running and is stopped here.
      if (specifiedServerBt != null || this.btAdvertising) {
         if (this.btGovernor != null && this.btGovernor.isRunning()) {
            Logger2.info("AdvertisingManager", "stop: btGovernor");
            this.btGovernor.stopAdvertising();
            this.btAdvertising = false;
         }
      }

      // The Bonjour and NFC governors are used without null checks, in line with initGovernors.
      if (specifiedServerBonjour != null && this.bonjourGovernor.isRunning()) {
         Logger2.info("AdvertisingManager", "stop: bonjourGovernor");
         this.bonjourGovernor.stopAdvertising();
      }

      if (specifiedServerNfc != null && this.nfcGovernor.isRunning()) {
         Logger2.info("AdvertisingManager", "stop: nfcGovernor");
         this.nfcGovernor.stopAdvertising();
      }

      if (specifiedServerUwb != null && this.uwbGovernor != null && this.uwbGovernor.isRunning()) {
         Logger2.info("AdvertisingManager", "stop: uwbGovernor");
         this.uwbGovernor.stopAdvertising();
      }

      Logger2.info("AdvertisingManager", "stop: exit");
   }

   /**
    * Restarts advertising for a mask by stopping and then starting it; the monitor is reentrant,
    * so the nested synchronized calls do not block.
    */
   public final synchronized void updateAdvertising(int mode) {
      Logger2.info("AdvertisingManager", "update " + mode);
      this.stopAdvertising(mode);
      if (this.needDelayOnUpdate) {
         try {
            // The manager's lock is held during the sleep, so other start, stop or update calls
            // wait the full 500 ms.
            Thread.sleep(500L);
         } catch (InterruptedException e) {
            // An interruption is only logged, and startAdvertising still runs.
            Logger2.warn("AdvertisingManager", "InterruptedException error : " + e.getMessage());
         }
      }

      this.startAdvertising(mode);
      Logger2.info("AdvertisingManager", "update: exit");
   }

   /**
    * Maps a scan mode to a governor priority: 0 and 2 give 1, 3 gives 2, 4 gives 3, and 1 or any
    * other value gives 4. Callers pass only modes above 1, so in practice 2→1, 3→2, 4→3 and
    * anything higher gives 4.
    */
   public static int getPriorityLevel(int modeInfo) {
      switch(modeInfo) {
         case 0:
         case 2:
            return 1;
         case 1:
         default:
            return 4;
         case 3:
            return 2;
         case 4:
            return 3;
      }
   }

   /**
    * Returns the ids of active apps that SupportedAppIds accepts, sorted in ascending order;
    * duplicates are kept. For example, ids 7 (active), 3 (active) and 5 (inactive) give [3, 7].
    */
   public final int[] getAppIdsToAdvertise(ArrayList<ServiceInfo2> apps) {
      if (this.service != null && apps != null) {
         ArrayList<Integer> appIds = new ArrayList<>();

         for (ServiceInfo2 appServerInfo : apps) {
            if (appServerInfo.isActive() && SupportedAppIds.isSupported(appServerInfo.getId())) {
               appIds.add(Integer.valueOf(appServerInfo.getId()));
            }
         }

         // No qualifying app yields an empty array, not null, so payload builders can still size
         // their lists from it.
         if (appIds.size() <= 0) {
            return new int[0];
         }

         int[] appList = new int[appIds.size()];
         int index = 0;
         for (Iterator<Integer> iterator = appIds.iterator(); iterator.hasNext(); ++index) {
            appList[index] = iterator.next();
         }

         Arrays.sort(appList);
         return appList;
      }

      // A missing service or a null list also yields an empty array.
      Logger2.warn("AdvertisingManager", "mMiConnectService or appList is null, couldn't get MiConnectAdvData listOfApps");
      return new int[0];
   }

   /**
    * Returns the channel of the last app whose policy is Wi-Fi P2P with group owner set; 0 when
    * there is none.
    */
   public static int getWifiP2pChannel(ArrayList<ServiceInfo2> apps) {
      Iterator<ServiceInfo2> iterator = apps.iterator();
      int channel = 0;
      while (iterator.hasNext()) {
         AppSettingRecord commData = iterator.next().getPolicy();
         // Enums are compared by their string form rather than by identity.
         if (commData != null && AppCommTypeEnum.COMM_TYPE_WIFI_P2P.toString().equals(commData.commType.toString())) {
            EnumMap<AppCommSubTypeEnum, Object> subTypes = commData.subTypeValues;
            if (subTypes != null) {
               AppCommSubTypeEnum isGoType = AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO;
               // Only a group owner announces its channel
               if (subTypes.get(isGoType) != null && (Boolean) subTypes.get(isGoType)) {
                  channel = WifiP2pUtils.toChannel((Integer) subTypes.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL));
                  // A channel outside 0 to 255 is replaced by 0.
                  if (channel < 0 || channel > 255) {
                     channel = 0;
                  }

                  Logger2.verbose("AdvertisingManager", StringFormatter.concat(channel, "generateAdvertisingMiConnectAdvData, channel = "));
               }
            }
         }
      }

      return channel;
   }

   /**
    * Builds a list parallel to appList, where index i holds the advertising data of the app with
    * id appList[i]. Entries start as empty arrays and stay empty when no app matches or an app has
    * no data; apps missing from appList are ignored.
    */
   public static ArrayList<byte[]> getAdvDataByIds(ArrayList<ServiceInfo2> apps, int[] appList) {
      ArrayList<byte[]> advDataList = new ArrayList<>(appList.length);

      for (int i = 0; i < appList.length; ++i) {
         advDataList.add(new byte[0]);
      }

      for (ServiceInfo2 appServerInfo : apps) {
         for (int i = 0; i < appList.length; ++i) {
            if (appList[i] == appServerInfo.getId()) {
               if (appServerInfo.getAdvData() != null) {
                  advDataList.set(i, appServerInfo.getAdvData());
               }
               // Only the first index with a matching id is filled, so a repeated id in appList
               // keeps an empty entry at its later positions. For example, appList [3, 7] with
               // data X on app 7 gives [[], X].
               break;
            }
         }
      }

      return advDataList;
   }

   /**
    * Returns null when there is no service or the list is null or empty; otherwise it assembles
    * version bits, the short identity hash, sorted app ids, the device name, the P2P channel, the
    * device type and per-app data.
    */
   public final MiConnectAdvData buildMiConnectAdvData(ArrayList<ServiceInfo2> apps) {
      ScanResultListener listener = this.service;
      byte[] accountHash = null;
      if (listener != null && apps != null && apps.size() != 0) {
         byte[] miConnectVer = new byte[2];
         miConnectVer[0] = 0;
         MiConnectService miConnectService = (MiConnectService) listener;
         MiIdentityManager identityManager = miConnectService.identityManager;
         byte[] idHash;
         if (identityManager != null) {
            idHash = identityManager.getShortIdHash2();
         } else {
            // Without an identity manager, a new 3-byte array is used as the hash.
            idHash = new byte[3];
         }

         // An account sets bit 2 of the first version byte and fetches the short account hash; a
         // missing identity info leaves the hash empty.
         if ((AccountModule2.getInstance(MyApplication.getContext())).hasAccount()) {
            miConnectVer[0] = (byte) (miConnectVer[0] | 2);
            MiIdentityInfo info = MiIdentityManager.SingletonHolder.instance.identityStore.getIdentityInfo();
            if (info != null) {
               accountHash = info.getShortMiAccountHash256();
            } else {
               accountHash = new byte[0];
            }
         }

         // Bit 8 of the first byte and bit 1 of the second are always set; for example, the first
         // byte is 10 with an account and 8 without.
         miConnectVer[0] = (byte) (miConnectVer[0] | 8);
         miConnectVer[1] = (byte) (miConnectVer[1] | 1);
         int[] appList = getAppIdsToAdvertise(apps);
         String deviceName = miConnectService.deviceName;
         int p2pChannel = getWifiP2pChannel(apps);
         int deviceType = DeviceConstants.deviceType;
         byte flag = 2;
         ArrayList<byte[]> advDataList = getAdvDataByIds(apps, appList);
         MiConnectAdvData advData = new MiConnectAdvData(3, 0, appList, miConnectVer, deviceName, idHash, p2pChannel, deviceType, flag, advDataList);
         // The account hash is attached only when it is non-empty, so accounts without identity
         // info add nothing.
         if (accountHash != null && accountHash.length > 0) {
            advData.setUidHash(accountHash);
         }

         return advData;
      }

      Logger2.warn("AdvertisingManager", "mMiConnectService or appList is null, couldn't generate MiConnectAdvData");
      return null;
   }

   /**
    * Same steps as buildMiConnectAdvData, but it builds the Bonjour payload type and adds the
    * ethernet MAC. apps is read with size() directly, so a null list is not accepted here.
    */
   public final BonjourMiConnectAdvData buildBonjourAdvData(ArrayList<ServiceInfo2> apps) {
      ScanResultListener listener = this.service;
      byte[] accountHash = null;
      if (listener != null && apps.size() != 0) {
         byte[] miConnectVer = new byte[2];
         miConnectVer[0] = 0;
         MiConnectService miConnectService = (MiConnectService) listener;
         MiIdentityManager identityManager = miConnectService.identityManager;
         byte[] idHash;
         if (identityManager != null) {
            idHash = identityManager.getShortIdHash2();
         } else {
            idHash = new byte[3];
         }

         if ((AccountModule2.getInstance(MyApplication.getContext())).hasAccount()) {
            miConnectVer[0] = (byte) (miConnectVer[0] | 2);
            MiIdentityInfo info = MiIdentityManager.SingletonHolder.instance.identityStore.getIdentityInfo();
            if (info != null) {
               accountHash = info.getShortMiAccountHash256();
            } else {
               accountHash = new byte[0];
            }
         }

         miConnectVer[0] = (byte) (miConnectVer[0] | 8);
         miConnectVer[1] = (byte) (miConnectVer[1] | 1);
         int[] appList = getAppIdsToAdvertise(apps);
         String deviceName = miConnectService.deviceName;
         int p2pChannel = getWifiP2pChannel(apps);
         int deviceType = DeviceConstants.deviceType;
         byte flag = 2;
         ArrayList<byte[]> advDataList = getAdvDataByIds(apps, appList);
         byte[] ethernetMac = MacUtils2.getEthernetMac(MyApplication.getContext());
         BonjourMiConnectAdvData advData = new BonjourMiConnectAdvData(3, 0, appList, miConnectVer, deviceName, idHash, p2pChannel, deviceType, flag, advDataList, ethernetMac);
         if (accountHash != null && accountHash.length > 0) {
            advData.setUidHash(accountHash);
         }

         return advData;
      }

      Logger2.warn("AdvertisingManager", "mMiConnectService or appList is null, couldn't generate MiConnectAdvData");
      return null;
   }

   /**
    * Builds the NFC payload with per-app data, settings and policy bytes, the full identity hash
    * and the WLAN, wired and BT MACs. It returns null only when there is no service; an empty list
    * still yields a payload with empty lists.
    */
   public final MiConnectAdvDataNfc buildNfcAdvData(ArrayList<ServiceInfo2> apps) {
      ScanResultListener listener = this.service;
      if (listener != null) {
         int[] appList = getAppIdsToAdvertise(apps);
         // getAppIdsToAdvertise already returns a sorted array, so this second sort does not
         // change the order.
         Arrays.sort(appList);
         ArrayList<byte[]> advDataList = new ArrayList<>(appList.length);

         while (advDataList.size() < appList.length) {
            advDataList.add(new byte[0]);
         }

         // Unlike getAdvDataByIds, every app is checked for each id, so with duplicate ids the
         // last app with non-null data wins.
         for (int i = 0; i < appList.length; ++i) {
            for (ServiceInfo2 appServerInfo : apps) {
               if (appList[i] == appServerInfo.getId() && appServerInfo.getAdvData() != null) {
                  advDataList.set(i, appServerInfo.getAdvData());
               }
            }
         }

         List<byte[]> appSettings;
         if (apps.size() <= 0) {
            appSettings = Collections.EMPTY_LIST;
         } else if (appList.length <= 0) {
            appSettings = Collections.EMPTY_LIST;
         } else {
            ArrayList<byte[]> settings = new ArrayList<>();
            appSettings = settings;
            for (int appId : appList) {
               ServiceInfo2 app = null;
               for (ServiceInfo2 candidate : apps) {
                  if (candidate.getId() == appId) {
                     app = candidate;
                     break;
                  }
               }

               // Apps without settings are skipped, so this list can be shorter than appList and
               // is not index-aligned with it.
               if (app != null && app.getSettings() != null) {
                  settings.add(app.getSettings().toBytes(false));
               }
            }
         }

         List<byte[]> policies;
         if (apps.size() <= 0) {
            policies = Collections.EMPTY_LIST;
         } else if (appList.length <= 0) {
            policies = Collections.EMPTY_LIST;
         } else {
            ArrayList<byte[]> commDataList = new ArrayList<>();
            for (int appId : appList) {
               ServiceInfo2 app = null;
               for (ServiceInfo2 candidate : apps) {
                  if (candidate.getId() == appId) {
                     app = candidate;
                     break;
                  }
               }

               // Policies stay aligned with appList: a missing app or policy adds an empty entry.
               if (app == null) {
                  commDataList.add(new byte[0]);
               } else {
                  AppSettingRecord commData = app.getPolicy();
                  if (commData != null) {
                     commDataList.add(commData.toBytes(false));
                  } else {
                     commDataList.add(new byte[0]);
                  }
               }
            }
            policies = commDataList;
         }

         String wlanMac = MacUtils2.getMacAddressOf("wlan0");
         String classicMac = BluetoothUtils.INSTANCE.getBtMacForBonjour();
         int p2pChannel = getWifiP2pChannel(apps);
         int deviceType = DeviceConstants.deviceType;
         byte[] miConnectVer = new byte[]{0};
         MiConnectService miConnectService = (MiConnectService) listener;
         String deviceName = miConnectService.deviceName;
         MiIdentityManager identityManager = miConnectService.identityManager;
         byte[] bleIdHash;
         if (identityManager != null) {
            // NFC uses the full identity hash; without an identity manager, a new 40-byte array is
            // used instead.
            bleIdHash = identityManager.getIdHash2();
         } else {
            bleIdHash = new byte[40];
         }

         // The only version byte is 0, and the flag is 0, where the other builders use 2.
         MiConnectAdvDataNfc advData = new MiConnectAdvDataNfc(3, 0, appList, miConnectVer, deviceName, bleIdHash, p2pChannel, deviceType, (byte) 0, advDataList, appSettings, policies, wlanMac);
         advData.setWiredMac(MacUtils2.getMacAddressOf("eth0"));
         advData.setBtMac(classicMac);
         return advData;
      }

      Logger2.warn("AdvertisingManager", "mMiConnectService or appList is null, couldn't generate MiConnectAdvData");
      return null;
   }
}
