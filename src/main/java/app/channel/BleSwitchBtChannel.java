/*
 * Connects to a peer first over BLE and then moves the link to a classic Bluetooth endpoint,
 * either at once or in the background. connect() connects directly when a Bluetooth endpoint with
 * a device is already known. Otherwise it connects, authenticates and verifies over the BLE
 * endpoint and posts message 1 to a private HandlerThread after 5 s. The ConnectHandler reads the
 * peer's Bluetooth address over BLE, connects and sets notifications on the Bluetooth endpoint,
 * closes BLE once it is idle and sends a switch message. It reposts itself every 5 s until that
 * succeeds or disconnect() removes the message and quits the thread. The volatile flags carry
 * progress between the caller's thread and the worker.
 */
package app.channel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.ble3.BtAddressProvider;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.callback3.ExtendedTransport;
import app.timer.BleAttClient;
import app.timer.GattClient;

import com.google.protobuf.ByteString;
import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.bt.AbstractBtGovernor;
import com.xiaomi.mi_connect_service.bt.BleGovernor;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.ConnUuids;
import com.xiaomi.mi_connect_service.proto.ConnectionProto;
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class BleSwitchBtChannel extends AbstractChannel {
   /**
    * Set by setEndPoint, or replaced in connect() by the first BLE endpoint the transport reports
    * as connected.
    */
   public EndPoint bleEndPoint;
   /**
    * Null until the worker builds it from the BLE endpoint, unless it was set earlier; when it
    * already has a device, connect() skips the BLE stage.
    */
   public EndPoint btEndPoint;
   public BleSwitchBtChannel.ConnectHandler handler;
   /**
    * At most one worker is kept: connect() quits any previous one before it creates a new one, and
    * disconnect() quits it.
    */
   public HandlerThread workerThread;
   /**
    * These flags are written on the worker thread and read on the caller's thread, hence volatile.
    */
   public volatile boolean btConnected;
   public volatile boolean bleLinkUp;
   public volatile boolean notificationsSet;

   @Override
   public final boolean dealLost(int discTypeId) {
      // Once the Bluetooth link is up, losing the BLE discovery returns false so the switched
      // channel is not treated as lost; every other case goes to the superclass.
      if (this.btConnected && discTypeId == AppDiscTypeEnum.BLE.getId()) {
         Logger2.info("LevelAppBypassWorkflow", "dealLost return false");
         return false;
      } else {
         return super.dealLost(discTypeId);
      }
   }

   @Override
   public final void cleanup() {
      this.disconnect();
   }

   @Override
   public final int connect() {
      Logger2.info("LevelAppBypassWorkflow", "connect");
      // Flags and destroyed are reset so a reconnect starts the switch sequence from the beginning
      // and a new worker is not stopped by the previous disconnect.
      this.btConnected = false;
      this.bleLinkUp = false;
      this.notificationsSet = false;
      this.destroyed = false;
      if (this.workerThread != null) {
         this.workerThread.quit();
         this.workerThread = null;
      }
      // Refreshes bleEndPoint from the transport; if no connected BLE endpoint is found, the
      // previous value is kept.
      if (this.transport instanceof ExtendedTransport) {
         Logger2.debug("LevelAppBypassWorkflow", "refreshBleEndPoint");
         Iterator iterator = ((ExtendedTransport)this.transport).getConnectedEndPoints().iterator();

         while(iterator.hasNext()) {
            EndPoint it = (EndPoint)iterator.next();
            if (it.discType.getId() == AppDiscTypeEnum.BLE.getId()) {
               this.bleEndPoint = it;
               Logger2.info("LevelAppBypassWorkflow", "refreshBleEndPoint suc");
               break;
            }
         }
      }

      EndPoint target = this.btEndPoint;
      boolean needBleSwitchBt;
      if (target != null && target.bleDevice != null) {
         needBleSwitchBt = false;
         // Direct path: the Bluetooth endpoint is registered with the presenter before the
         // physical connect.
         this.addAdvertisingEndPoint(target);
      } else {
         needBleSwitchBt = true;
         HandlerThread thread = new HandlerThread("connectBtRf");
         thread.start();
         this.handler = new BleSwitchBtChannel.ConnectHandler(thread.getLooper());
         this.workerThread = thread;
         // Connect over BLE first; the worker thread switches to BT RFCOMM afterwards
         target = this.bleEndPoint;
         this.endPoint = target;
      }

      Logger2.info("LevelAppBypassWorkflow", StringAppendHelper.appendBoolean("needBleSwitchBt ? ", needBleSwitchBt));
      if (this.presenter == null) {
         Logger2.error("LevelAppBypassWorkflow", "presenter is null > connect fail");
         return ResultCode.GENERAL_ERROR.getCode();
      } else {
         // Default result when a later step fails; it is replaced by PHYSICAL_LINK_ERROR or by
         // whatever verifyIdentity returns, so a failed authenticate still reports
         // COMMUNICATION_ERROR.
         int code = ResultCode.COMMUNICATION_ERROR.getCode();
         boolean physicalConnectSuc = this.presenter.physicalConnect(target) == 0;
         if (!physicalConnectSuc) {
            Logger2.info("LevelAppBypassWorkflow", "physicalConnect fail");
            // On a failed physical connect, endPoint falls back to the BLE endpoint whichever
            // target was tried.
            this.endPoint = this.bleEndPoint;
            code = ResultCode.PHYSICAL_LINK_ERROR.getCode();
         } else {
            if (needBleSwitchBt) {
               Logger2.info("BleSwitchBtRfChannel", "Ble Connect Success");
               this.bleLinkUp = true;
            } else {
               Logger2.info("LevelAppBypassWorkflow", StringAppendHelper.appendBoolean("connectToBtRf suc ? ", physicalConnectSuc));
               this.btConnected = true;
               this.endPoint = this.btEndPoint;
            }

            boolean connSuc = true;
            // authenticate, setNotifications and verifyIdentity run in sequence, each only if the
            // previous one returned success.
            if (this.presenter.authenticate(target, BtAddressProvider.getBtMacAddress()) != 0) {
               Logger2.info("LevelAppBypassWorkflow", "sendDeviceInfo fail");
               connSuc = false;
            }

            boolean setNfySuc = true;
            if (connSuc && this.presenter.setNotifications(target) != 0) {
               Logger2.info("LevelAppBypassWorkflow", "setNotifications fail");
               setNfySuc = false;
            }

            boolean identitySuc = false;
            if (connSuc && setNfySuc) {
               ResultCode authCode = this.presenter.verifyIdentity(target, this.verifyType);
               identitySuc = authCode == ResultCode.GENERAL_SUCCESS;
               code = authCode.getCode();
               if (!identitySuc) {
                  Logger2.info("LevelAppBypassWorkflow", "pairAndAuth fail");
               }
            }

            if (connSuc && setNfySuc && identitySuc) {
               // State 2 is what destroy() checks before it disconnects.
               this.connectState.set(2);
               Logger2.info("LevelAppBypassWorkflow", "connect " + target.name + " success");
               // Only the BLE path schedules the first switch attempt, 5000 ms after the connect
               // succeeds.
               if (needBleSwitchBt && this.handler != null) {
                  this.handler.sendEmptyMessageDelayed(1, 5000L);
               }

               return ResultCode.GENERAL_SUCCESS.getCode();
            }
         }

         // Any failure quits the worker, so no switch attempt is made for this connect, and the
         // state goes back to 0.
         if (this.workerThread != null) {
            this.workerThread.quit();
            this.workerThread = null;
         }
         this.connectState.set(0);
         return code;
      }
   }

   @Override
   public final void destroy() {
      Logger2.info("LevelAppBypassWorkflow", "rfcomm channel destroyed");
      // Disconnects only from state 2, so a failed or already disconnected channel is not torn
      // down again.
      if (this.connectState.get() == 2) {
         this.disconnect();
      }

   }

   @Override
   public final String getInfoJson() {
      try {
         JSONObject jsonObject = new JSONObject();
         jsonObject.put("commType", AppCommTypeEnum.COMM_TYPE_BT.toString());
         return jsonObject.toString();
      } catch (JSONException e) {
         e.printStackTrace();
         Logger2.error("LevelAppBypassWorkflow", " Excpetion occurs");
         return null;
      }
   }

   @Override
   public final int getPriority() {
      return 6;
   }

   @Override
   public final int getCommType() {
      return 1;
   }

   @Override
   public final AppDiscTypeEnum getDiscType() {
      return AppDiscTypeEnum.BT;
   }

   @Override
   public final int getConnType() {
      return 16;
   }

   @Override
   public final void setEndPoint(EndPoint endPoint) {
      this.endPoint = endPoint;
      if (endPoint != null && endPoint.discType.getId() != AppDiscTypeEnum.BLE.getId()) {
         Logger2.error("BleSwitchBtRfChannel", "set endpoint is not ble!");
      } else {
         this.bleEndPoint = endPoint;
      }

   }

   @Override
   public final boolean disconnect() {
      Logger2.info("LevelAppBypassWorkflow", "disconnect rfcomm channel sync");
      boolean disconnSuc = true;
      // The pending switch message is removed before the thread quits, and destroyed is set so a
      // message that is already dispatched does nothing.
      if (this.handler != null) {
         this.handler.removeMessages(1);
      }

      if (this.workerThread != null) {
         this.workerThread.quit();
         this.destroyed = true;
         this.workerThread = null;
      }

      // A nonzero result from presenter.getSignalStrength on the current endpoint makes the return
      // value false; the state is cleared either way.
      if (this.presenter.getSignalStrength(this.endPoint) != 0) {
         disconnSuc = false;
      }

      // Reference comparison: the BT flag is cleared only when the current endpoint is the same
      // object as btEndPoint, otherwise the BLE flag is.
      if (this.endPoint == this.btEndPoint) {
         this.btConnected = false;
      } else {
         this.bleLinkUp = false;
      }

      this.connectState.set(0);
      return disconnSuc;
   }

   @Override
   public final AppConnInfo complementConnInfo(AppConnInfo info) {
      Logger2.info("LevelAppBypassWorkflow", "complementAppConInfo");

      try {
         info.setBtAddress(this.endPoint.bleDevice.getAddress());
         info.connType = 16;
         info.commType = this.getCommType();
         if (TextUtils.isEmpty(info.btConfig.bdAddr)) {
            Logger2.warn("LevelAppBypassWorkflow", "bdAddr is empty");
         }
      } catch (Exception e) {
      }

      return info;
   }

   public final void addAdvertisingEndPoint(EndPoint endPoint) {
      if (endPoint != null) {
         // Registration happens only when the presenter is an ExtendedTransport; a null endpoint
         // is ignored.
         if (this.presenter instanceof ExtendedTransport) {
            Logger2.info("LevelAppBypassWorkflow", "add advertising endPoint " + AppDiscTypeEnum.valueOf(endPoint.discType.getId()));
            this.presenter.addEndPoint(endPoint);
         }

      }
   }

   /**
    * Returns false only when the BLE client reports a read or write in progress, which makes the
    * worker retry later; already closed, not on BLE, and a completed close all return true.
    */
   private boolean closeBleConnection() {
      Logger2.info("LevelAppBypassWorkflow", "closeBleConnection");
      if (!this.bleLinkUp) {
         Logger2.info("LevelAppBypassWorkflow", "ble already closed");
      } else if (this.endPoint.discType.getId() != AppDiscTypeEnum.BLE.getId()) {
         Logger2.warn("LevelAppBypassWorkflow", "cur endPoint is not BLE !");
      } else {
         EndPoint bleEndPoint = this.bleEndPoint;
         AbstractBtGovernor governor = (BleGovernor) bleEndPoint.governor;
         // Do not close the BLE link while a read or write is still in progress
         if (BtUtils2.isVersionAtLeast2(bleEndPoint)) {
            BleAttClient attClient = governor.bleClientService;
            if (attClient != null) {
               BleAttClient.ConnectedDeviceInfo deviceInfo = attClient.getConnectedDeviceInfo(bleEndPoint);
               if (deviceInfo == null) {
                  Logger2.error("BleClientViaAttService", "connectedDeviceInfo is null");
               } else {
                  Logger2.info("BleClientViaAttService",
                          "isWriting = " + deviceInfo.isWriting + ", isReading = " + deviceInfo.isReading);
                  if (deviceInfo.isWriting || deviceInfo.isReading) {
                     Logger2.info("LevelAppBypassWorkflow", "BLE channel is busy,close fail");
                     return false;
                  }
               }
            }
         } else {
            GattClient gattClient = governor.clientService;
            if (gattClient != null) {
               if (bleEndPoint.bleDevice == null) {
                  Logger2.error(gattClient.tag, "endPoint or BleDevice is null");
               } else {
                  Logger2.info(gattClient.tag, "isWriting = " + gattClient.isWriting + ", isReading = " + gattClient.isReading);
                  if (gattClient.isWriting || gattClient.isReading) {
                     Logger2.info("LevelAppBypassWorkflow", "BLE channel is busy,close fail");
                     return false;
                  }
               }
            }
         }

         // The result is only logged; bleLinkUp is cleared whatever it is.
         int result = this.presenter.getSignalStrength(this.bleEndPoint);
         this.bleLinkUp = false;
         Logger2.info("LevelAppBypassWorkflow",
                 new StringBuilder("closeBleConnection suc ? ").append(result == 0).toString());
      }

      return true;
   }

   private boolean sendSwitchMsg() {
      Logger2.info("LevelAppBypassWorkflow", "sendSwitchMsg");
      // Tells the peer to move from conn type 16, this channel's type, to conn type 4, the type
      // BtRfChannel reports; it also sends the local id hash.
      byte[] switchMsg = ConnectionProto.SwitchBasicMsg.newBuilder().setVer(768)
              .setIdhash(ByteString.copyFrom(MiConnectService.instance.getIdHash())).setFromConnType(16).setToConnType(4).build()
              .toByteArray();
      // The message is written as attribute 15 over the Bluetooth endpoint, and a 0 result counts
      // as sent.
      return EndPointGovernor.writeAttribute(this.transport.getMode(), 15, switchMsg, this.btEndPoint, null) == 0;
   }

   /**
    * Runs on the worker's looper, so the blocking reads and connects do not run on the caller's
    * thread.
    */
   public final class ConnectHandler extends Handler {
      public ConnectHandler(@NonNull Looper looper) {
         super(looper);
      }

      @Override
      public final void handleMessage(@NonNull Message msg) {
         // destroyed is checked only here, at the start of each message.
         if (BleSwitchBtChannel.this.destroyed) {
            Logger2.info("LevelAppBypassWorkflow", "worker thread do nothing > channel destroyed");
         } else {
            if (msg.what == 1) {
               Logger2.info("LevelAppBypassWorkflow", "connectToBtRf");
               boolean error;
               // Skipped on a retry once the Bluetooth link is already up, so the address is
               // fetched and the connect attempted only until one attempt succeeds.
               if (!BleSwitchBtChannel.this.btConnected) {
                  EndPoint btEndPoint = BleSwitchBtChannel.this.btEndPoint;
                  BluetoothDevice btDevice = null;
                  if (btEndPoint == null) {
                     // Builds the Bluetooth endpoint from a copy of the current BLE endpoint, with
                     // the Bluetooth governor, no device and flags 4.
                     btEndPoint = new EndPoint(AppDiscTypeEnum.BT);
                     BleSwitchBtChannel.this.endPoint.copyTo(btEndPoint);
                     btEndPoint.setGovernor(MiConnectService.instance.btGovernor);
                     btEndPoint.bleDevice = null;
                     btEndPoint.flags = 4;
                  }

                  try {
                     byte[] btAddr;
                     // A local endpoint at version 9 or above reads the address from one
                     // attribute; older versions read it from another.
                     if (EndPointVersionUtils.isVersionAtLeast(9, BleSwitchBtChannel.this.transport.getLocalEndPoint())) {
                        Logger2.info("LevelAppBypassWorkflow", "getBtDevice from ENCRYPTED_COMMON_INFO");
                        btAddr = EndPointGovernor.readAttribute(ConnUuids.uuidConst0A, BleSwitchBtChannel.this.endPoint);
                     } else {
                        Logger2.info("LevelAppBypassWorkflow", "getBtDevice from COMMON_INFO");
                        btAddr = EndPointGovernor.readAttribute(ConnUuids.uuidConst08, BleSwitchBtChannel.this.endPoint);
                     }

                     ByteString btAddrByte = DeviceInfoProto.CommonInfo.parseFrom(btAddr).getBtAddr();
                     byte[] addressByte = btAddrByte.toByteArray();
                     // getRemoteDevice throws on an address that is not 6 bytes; that exception,
                     // like a failed read or parse, is caught and leaves btDevice null.
                     btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addressByte);
                  } catch (Exception e) {
                     Logger2.error("LevelAppBypassWorkflow", "Get Bt Device failed");
                     e.printStackTrace();
                  }

                  if (btDevice != null) {
                     btEndPoint.bleDevice = btDevice;
                     btEndPoint.physicalBtAddr = btDevice.getAddress();
                     BleSwitchBtChannel.this.addAdvertisingEndPoint(btEndPoint);
                     // The BLE endpoint gets the same physical address, so both endpoints name one
                     // peer.
                     BleSwitchBtChannel.this.bleEndPoint.physicalBtAddr = btEndPoint.physicalBtAddr;
                     Logger2.sensitiveInfo("LevelAppBypassWorkflow", "fetchBtAddr: " + btDevice.getAddress());
                     BleSwitchBtChannel.this.transport.reset();
                  }

                  BleSwitchBtChannel.this.btEndPoint = btEndPoint;
                  // The new endpoint is stored and connected even when no device was found.
                  BleSwitchBtChannel.this.btConnected = BleSwitchBtChannel.this.presenter.physicalConnect(BleSwitchBtChannel.this.btEndPoint) == 0;
                  Logger2.info("LevelAppBypassWorkflow", "connectToBtRf suc ? " + BleSwitchBtChannel.this.btConnected);
               }

               // error is true here when the next steps may run: the Bluetooth link is up and
               // notifications are set, or the transport is not an ExtendedTransport.
               if (!BleSwitchBtChannel.this.btConnected) {
                  error = false;
               } else if (!BleSwitchBtChannel.this.notificationsSet) {
                  if (BleSwitchBtChannel.this.transport instanceof ExtendedTransport) {
                     ((ExtendedTransport)BleSwitchBtChannel.this.transport).disconnect(BleSwitchBtChannel.this.btEndPoint);
                     // Notifications count as set only when setNotifications returns 0 after the
                     // transport marks the BT endpoint connected.
                     BleSwitchBtChannel.this.notificationsSet = BleSwitchBtChannel.this.presenter.setNotifications(BleSwitchBtChannel.this.btEndPoint) == 0;
                     // A nonzero setNotifications result leaves notificationsSet false, and it is
                     // attempted again on the next retry.
                     error = BleSwitchBtChannel.this.notificationsSet;
                  } else {
                     Logger2.info("LevelAppBypassWorkflow", "bt already set notification");
                     error = true;
                  }
               } else {
                  Logger2.info("LevelAppBypassWorkflow", "bt already set notification");
                  error = true;
               }

               // The BLE link is closed, the switch message is sent, and only then does endPoint
               // move to the Bluetooth endpoint; success returns without posting another message.
               if (error) {
                  error = BleSwitchBtChannel.this.closeBleConnection();
                  if (error) {
                     error = BleSwitchBtChannel.this.sendSwitchMsg();
                     if (error) {
                        BleSwitchBtChannel.this.endPoint = BleSwitchBtChannel.this.btEndPoint;
                        return;
                     }

                     Logger2.warn("LevelAppBypassWorkflow", "sendSwitchMsg fail");
                  }
               }

               // Any failed step posts the message again in 5 s; only success, destroyed, or
               // disconnect() removing the message ends the loop.
               Logger2.info("LevelAppBypassWorkflow", "MSG_SWITCH ready to try again");
               if (BleSwitchBtChannel.this.handler != null) {
                  BleSwitchBtChannel.this.handler.sendEmptyMessageDelayed(1, 5000L);
               }
            }

         }
      }
   }
}
