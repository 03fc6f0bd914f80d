/*
 * Runs the GATT client side of an attribute link: it connects to a remote device, prepares the
 * link, subscribes to notifications, writes outgoing payloads in MTU-sized pieces and reassembles
 * incoming notifications into whole payloads. Per-device state lives in a ConnectedDeviceInfo
 * stored in connectedDevices under the device address. connectAppId creates that entry,
 * connectEndPoint runs the connect sequence and writeSecondaryAttribute sends. Each blocking step
 * issues an asynchronous BluetoothGatt request, then waits with a timeout on a per-entry lock or
 * Condition that the matching AttGattCallback handler sets and wakes. The connect order is fixed:
 * connect, clear the service cache, read the PHY on LE, discover services, request the MTU, then
 * enable notifications. A disconnect callback closes the gatt, reports the loss, stops the entry's
 * queue threads and removes the entry from the map.
 */
package app.timer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.GuardedBy;

import app.discovery.EndPointListener;
import app.ble3.Logger2;
import app.ble3.Reflect;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.mi_connect_service.AttrListener;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectCallback;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.bt.BtCommonUtils;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.bt.SocketAttManager;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.XiaomiUuids;
import com.xiaomi.mi_connect_service.proto.AttributeProto;
import com.xiaomi.miconnect.report.reporter.impl.BtConnectInfoReporter;
import com.xiaomi.wearable.wear.api.DataParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * BLE 客户端：管理 GATT 连接、订阅通知特征、分片写入与接收数据。
 */
public final class BleAttClient {
  public static final UUID primaryUuid = BleAttServer.attributeUuid7; // 主特征：写入与通知
  public static final UUID notifyUuid = BleAttServer.attributeUuid9; // 可选的通知特征

  /**
   * Entries are keyed by BluetoothDevice.getAddress(). connectAppId adds them and the disconnect
   * callback removes them, so a device that drops gets a fresh ConnectedDeviceInfo, with new locks
   * and queue threads, when it next connects. Every AttGattCallback handler finds its entry by the
   * callback gatt's device address; a callback for an address with no entry is logged and ignored.
   */
  public ConcurrentHashMap<String, ConnectedDeviceInfo> connectedDevices;
  /**
   * Turns on the extra debug lines in the receive path, the PHY wait and onPhyRead.
   */
  public boolean verboseLog;
  public Context context;
  /**
   * One governor is shared by all connections. connectAppId overwrites it with the latest
   * endpoint's governor. onCharacteristicChanged and the ConnectedDeviceInfo constructor read
   * whatever value it holds at that moment.
   */
  public IGovernor governor;
  /**
   * Supplies the per-idHash transport flag in connectEndPoint and the pending endpoint lookups
   * when a link drops.
   */
  public EndPointListener endPointRegistry;
  public BtUtils2 btIdHelper;
  public MiConnectCallback governorListener;
  /**
   * Handed to each new entry's operation queue as its gattServer when the entry is constructed;
   * reassigning this field later does not change queues already built.
   */
  public volatile AttrListener connectionListener;
  /**
   * Upper bound, in bytes, on the processed payload that writeSecondaryAttribute accepts before it
   * adds its 3 header bytes. A longer payload returns -1 and nothing is written.
   */
  public int maxAttributeLength;

  /**
   * 接收分片时的包头参数：包头长度与首字节、长度高字节的判定值。
   */
  public int headerLength;
  public byte headerByte0;
  /**
   * A notification counts as the head of a message when its length is at least headerLength, byte
   * 0 equals headerByte0 and byte 1, compared unsigned, is below headerByte1. Bytes 1 and 2 then
   * carry the message length, so headerByte1 caps the high byte of that length.
   */
  public byte headerByte1;

  public boolean enabled;
  /**
   * Runs the ConnectTask that onServicesDiscovered starts after a service-changed rediscovery, so
   * that work does not run inside the callback itself.
   */
  public ExecutorService executor;

  /**
   * 校验该连接是否“可用”。条件：状态=CONNECTED 且已拿到服务。
   */
  public static boolean isConnectedWithService(ConnectedDeviceInfo connectedDeviceInfo) {
    // Both conditions come from the callbacks. connectState is 2
    // (BluetoothProfile.STATE_CONNECTED) after onConnectionStateChange. gattService is set by
    // onServicesDiscovered and cleared on a disconnect or a service change. A null entry counts as
    // not ready; it is not dereferenced.
    if (connectedDeviceInfo == null) {
      Logger2.error("BleClientViaAttService", "connectedDeviceInfo is null");
      return false;
    } else if (connectedDeviceInfo.connectState == 2 && connectedDeviceInfo.gattService != null) {
      return true;
    } else {
      if (connectedDeviceInfo.connectState != 2) {
        Logger2.error("BleClientViaAttService", "isConnectedWithService, mGattClientConnectState=" + connectedDeviceInfo.connectState);
      } else if (connectedDeviceInfo.gattService == null) {
        Logger2.error("BleClientViaAttService", "isConnectedWithService, service is null");
      }

      return false;
    }
  }

  /**
   * Calls BluetoothGatt's hidden refresh() through reflection, which clears the stack's cached
   * service table so the next discovery reads the services from the device. A reflection failure
   * is printed and returns false. The entry and its gatt must be non-null, because only the three
   * reflection exceptions are caught.
   */
  public static boolean refreshGattDb(ConnectedDeviceInfo connectedDeviceInfo) {
    Logger2.debug("BleClientViaAttService", "refreshGattDB");

    try {
      Method localMethod = connectedDeviceInfo.gatt.getClass().getMethod("refresh", new Class[0]);
      boolean result = (Boolean) localMethod.invoke(connectedDeviceInfo.gatt, new Object[0]);
      Logger2.debug("BleClientViaAttService", "refreshGattDB ret is " + result);
      return result;
    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * 同步写特征，带超时。
   */
  public static int writeCharacteristicSync(ConnectedDeviceInfo connectedDeviceInfo, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
    // Blocks until onCharacteristicWrite reports this write, for at most 10 s. It returns the GATT
    // status from the callback. It returns 0 when the stack accepted the write but no callback
    // arrived in time. It returns -1 when the stack refused the write or there was no gatt, unless
    // a callback lands during the 20 ms wait.
    Logger2.info("BleClientViaAttService", "writeGattCharacteristicSync GATT Characteristic");
    connectedDeviceInfo.writeStatus = -1;
    connectedDeviceInfo.isWriting = true;
    // The lock is held from writeCharacteristic until wait() releases it. onCharacteristicWrite
    // synchronizes on the same lock, so it cannot set writeDone and notify before this thread is
    // waiting, and the wake-up is not lost.
    synchronized(connectedDeviceInfo.writeLock) {
      connectedDeviceInfo.writeDone = false;
      BluetoothGatt bluetoothGatt = connectedDeviceInfo.gatt;
      if (bluetoothGatt != null && bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic)) {
        connectedDeviceInfo.writeStatus = 0;

        try {
          connectedDeviceInfo.writeLock.wait(10000L);
          if (!connectedDeviceInfo.writeDone) {
            Logger2.error("BleClientViaAttService", "writeGattCharacteristicSync time out");
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } else {
        try {
          // A refused request still waits 20 ms, so a write callback arriving in that window
          // replaces the -1 with its own status.
          connectedDeviceInfo.writeLock.wait(20L);
          if (!connectedDeviceInfo.writeDone) {
            Logger2.error("BleClientViaAttService", "writeGattCharacteristicSync time out, false");
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      connectedDeviceInfo.isWriting = false;
      return connectedDeviceInfo.writeStatus;
    }
  }

  /**
   * 建立 GATT 连接，读取 PHY、发现服务、协商 MTU 并订阅通知。
   */
  public final synchronized int connectEndPoint(EndPoint endPoint) {
    // Returns 0 once the link is up, the service is found and notifications were requested.
    // Returns -2 when the link failed with gatt status 62, which connectAppId retries once, and -1
    // otherwise. The entry must already exist, because connectAppId creates it and this method
    // does not.
    if (endPoint == null) {
      Logger2.error("BleClientViaAttService", "EndPoint is null");
      return -1;
    }
    ConnectedDeviceInfo connectedDeviceInfo = this.getConnectedDeviceInfo(endPoint);
    if (connectedDeviceInfo == null) {
      Logger2.debug("BleClientViaAttService", "connectedDeviceInfo of device is null");
      return -1;
    }
    connectedDeviceInfo.device = endPoint.bleDevice;
    if (connectedDeviceInfo.gatt != null) {
      // 防御性关闭：确保只有一条 GATT 连接
      Logger2.error("BleClientViaAttService", "to assure GattClient was closed");
      connectedDeviceInfo.gatt.close();
    }

    int transportMode;
    // 经典蓝牙设备使用 BR/EDR 传输，其余使用 LE 传输
    if (endPoint.bleDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
      // 1 and 2 are BluetoothDevice.TRANSPORT_BREDR and TRANSPORT_LE, passed as the last argument
      // of connectGatt below.
      transportMode = 1;
    } else {
      transportMode = 2;
    }

    // For deviceType 2 the choice above is replaced. LE is used only when the registry flags this
    // device's idHash prefix as supported and the endpoint version is at least VERSION_1_14. An
    // "invalidIdHash" prefix, a missing or false flag, or an older version all fall back to BR/EDR
    // (1).
    if (endPoint.deviceType == 2) {
      String idHash = BtUtils2.first3BytesToString(endPoint.getIdHash());
      if (!"invalidIdHash".equals(idHash)) {
        Boolean supported = this.endPointRegistry.idHashMap.get(idHash);
        if (supported != null && supported) {
          if (BtUtils2.isVersionAtLeast(endPoint, BtUtils2.VERSION_1_14)) {
            transportMode = 2;
          } else {
            transportMode = 1;
          }
        } else {
          transportMode = 1;
        }
      } else {
        transportMode = 1;
      }
    }

    Logger2.error("BleClientViaAttService", "The transport is: " + transportMode);
    // connectGatt is issued while stateLock is held. onConnectionStateChange takes the same lock
    // before it stores connectState and signals, so a callback that arrives before await() blocks
    // until await releases the lock, and its signal is not missed.
    connectedDeviceInfo.stateLock.lock();

    try {
      connectedDeviceInfo.gattStatus = 0;
      connectedDeviceInfo.stateChanged = false;
      // gattStatus and stateChanged are reset so the values read after the wait come from this
      // attempt's callback. autoConnect is false, so the stack makes one direct connection
      // attempt.
      connectedDeviceInfo.gatt = connectedDeviceInfo.device.connectGatt(this.context, false, connectedDeviceInfo.gattCallback, transportMode);
      if (connectedDeviceInfo.connectState != 2) {
        // 等待连接状态回调唤醒，最多 10 秒。
        connectedDeviceInfo.connectedCondition.await(10000L, TimeUnit.MILLISECONDS);
      }

      if (connectedDeviceInfo.connectState != 2) {
        Logger2.error("BleClientViaAttService", "Link connect fail");
        // When stateChanged is true the callback has already run, and on a disconnect it closed
        // the gatt itself. This close covers the case where no callback arrived within 10 s.
        if (!connectedDeviceInfo.stateChanged && connectedDeviceInfo.gatt != null) {
          try {
            Logger2.info("BleClientViaAttService", "close BluetoothGatt");
            connectedDeviceInfo.gatt.close();
          } catch (Exception e) {
            Logger2.error("BleClientViaAttService", "client gatt close exception:" + e);
          }
        }

        BtConnectInfoReporter.getInstance().finishConnect(1003, -1831, BtUtils2.first3BytesToString(endPoint.getIdHash()));
        // Status 62 is passed up as -2 so connectAppId can retry once with a fresh attempt; every
        // other link failure returns -1.
        if (connectedDeviceInfo.gattStatus == 62) {
          return -2;
        }
        return -1;
      }
    } catch (InterruptedException e) {
      // An interrupt or other exception is reported but not returned; the sequence carries on to
      // the gatt null check below.
      BtConnectInfoReporter.getInstance().finishConnect(1003, -1830, BtUtils2.first3BytesToString(endPoint.getIdHash()));
    } catch (Exception e) {
      BtConnectInfoReporter.getInstance().finishConnect(1003, -1830, BtUtils2.first3BytesToString(endPoint.getIdHash()));
    } finally {
      connectedDeviceInfo.stateLock.unlock();
    }

    Logger2.info("BleClientViaAttService", "GATT connection finish");
    // Every later step uses this local copy. A null here means connectGatt produced no gatt.
    BluetoothGatt gatt = connectedDeviceInfo.gatt;
    if (gatt == null) {
      BtConnectInfoReporter.getInstance().finishConnect(1003, -1817, BtUtils2.first3BytesToString(endPoint.getIdHash()));
      return -1;
    }
    // Clearing the cached service table before discovery makes discoverServices below fetch the
    // services from the device.
    refreshGattDb(connectedDeviceInfo);
    // High connection priority is requested for LE links except deviceType 5, which gets the
    // reflective connection update below instead. A refusal is only logged.
    if (transportMode != 1 && endPoint.deviceType != 5 && !gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)) {
      Logger2.debug("BleClientViaAttService", "Request Connection Priority failed. Maybe ON Classic BT");
    }

    if (endPoint.deviceType == 5) {
      try {
        Class[] cs = new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        // requestLeConnectionUpdate is not public BluetoothGatt API, so it is reached through
        // Reflect. Any failure is logged at INFO and connecting continues.
        boolean bRet = (Boolean) Reflect.invokeMethod(gatt, "requestLeConnectionUpdate", cs, 80, 80, 0, 500, 0, 0);
        Logger2.info("BleClientViaAttService", "requestLeConnectionUpdate " + bRet);
      } catch (Exception e) {
        Logger2.log(Log.INFO, "BleClientViaAttService", "requestLeConnectionUpdate fail", e);
      }
    }

    // phyResult starts from the entry's current value, 0 on a new entry. BR/EDR links skip the
    // read, and a read that times out leaves the value unchanged, so both keep this starting value
    // for the MTU choice.
    int phyResult = connectedDeviceInfo.phyResult;
    if (transportMode != 1) {
      synchronized(connectedDeviceInfo.phyLock) {
        connectedDeviceInfo.phyDone = false;
        // 读取当前 PHY，结果通过 onPhyRead 回调。
        gatt.readPhy();

        try {
          // onPhyRead stores txPhy and notifies under phyLock. Holding phyLock from readPhy
          // through wait() keeps that notify from arriving before the wait starts. A timeout is
          // reported but does not stop the sequence.
          connectedDeviceInfo.phyLock.wait(500L);
          phyResult = connectedDeviceInfo.phyResult;
          if (!connectedDeviceInfo.phyDone) {
            Logger2.error("BleClientViaAttService", "readPhy time out");
            BtConnectInfoReporter.getInstance().finishConnect(1003, -1818, BtUtils2.first3BytesToString(endPoint.getIdHash()));
          } else if (this.verboseLog) {
            Logger2.debug("BleClientViaAttService", "ready phy done");
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
          BtConnectInfoReporter.getInstance().finishConnect(1003, -1830, BtUtils2.first3BytesToString(endPoint.getIdHash()));
        }
      }
    }

    // A discovery timeout is reported but does not end the sequence here; a missing service is
    // caught by the isConnectedWithService check at the end.
    synchronized(connectedDeviceInfo.discoverLock) {
      connectedDeviceInfo.discoverDone = false;
      BluetoothGatt discoverGatt = connectedDeviceInfo.gatt;
      if (discoverGatt != null) {
        // 通知系统进行服务发现，结果通过 onServicesDiscovered 回调。
        discoverGatt.discoverServices();
      }

      try {
        connectedDeviceInfo.discoverLock.wait(5000L);
        if (connectedDeviceInfo.discoverDone) {
          Logger2.info("BleClientViaAttService", "request discoverServices done");
        } else {
          Logger2.error("BleClientViaAttService", "discoverService time out!");
          BtConnectInfoReporter.getInstance().finishConnect(1003, -1820, BtUtils2.first3BytesToString(endPoint.getIdHash()));
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
        BtConnectInfoReporter.getInstance().finishConnect(1003, -1830, BtUtils2.first3BytesToString(endPoint.getIdHash()));
      }
    }

    // mtuPending tells onMtuChanged that a thread is waiting. Above Android 11 (SDK R) the
    // callback notifies only while the flag is true, and the flag is cleared after the wait, so a
    // later MTU change updates mtu without waking anyone.
    synchronized(connectedDeviceInfo.mtuLock) {
      connectedDeviceInfo.mtuPending = true;
      connectedDeviceInfo.mtuDone = false;
      // A txPhy other than 2 requests 494 on LE and 517 on BR/EDR. A txPhy of 2 presets mtu to 517
      // on LE or 48 on BR/EDR and requests that value, so the preset remains if no callback comes.
      // Example: LE with txPhy 2 and no callback keeps mtu 517, giving 512-byte pieces. Without
      // the preset, mtu stays at the 23 set on connect, giving 20-byte pieces.
      if (phyResult != 2) {
        if (transportMode != 1) {
          gatt.requestMtu(494);
        } else {
          gatt.requestMtu(517);
        }
      } else {
        if (transportMode != 1) {
          connectedDeviceInfo.mtu = 517;
        } else {
          connectedDeviceInfo.mtu = 48;
        }

        gatt.requestMtu(connectedDeviceInfo.mtu);
      }

      try {
        // The wait is 5 s up to Android 11 and 3 s on later releases.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
          connectedDeviceInfo.mtuLock.wait(5000L);
        } else {
          connectedDeviceInfo.mtuLock.wait(3000L);
        }

        connectedDeviceInfo.mtuPending = false;
        Logger2.info("BleClientViaAttService", "request mtu DONE");
        if (connectedDeviceInfo.mtuDone) {
          Logger2.info("BleClientViaAttService", "request mtu DONE");
        } else {
          Logger2.error("BleClientViaAttService", "requestMtu time out");
          BtConnectInfoReporter.getInstance().finishConnect(1003, -1819, BtUtils2.first3BytesToString(endPoint.getIdHash()));
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
        BtConnectInfoReporter.getInstance().finishConnect(1003, -1830, BtUtils2.first3BytesToString(endPoint.getIdHash()));
      }
    }

    // This is the final gate: the link is still connected and the service was found. On failure
    // the link is torn down and the cache cleared, so the next attempt rediscovers. On success
    // notifications are enabled, and a problem there is reported but does not change the 0
    // returned.
    if (!isConnectedWithService(connectedDeviceInfo)) {
      this.disconnectEndPoint(endPoint);
      refreshGattDb(connectedDeviceInfo);
      BtConnectInfoReporter.getInstance().finishConnect(1003, -1829, BtUtils2.first3BytesToString(endPoint.getIdHash()));
      return -1;
    } else {
      this.enableNotifications(endPoint);
      return 0;
    }
  }

  /**
   * 连接设备并记录其 EndPoint；状态 62 导致失败时重试一次。
   */
  public final synchronized int connectAppId(int appId, EndPoint endPoint) {
    // Creates the entry on first use and connects unless the service and primary characteristic
    // are already present. It retries once when connectEndPoint returns -2, then stores the
    // endpoint and its governor. A link that is already ready is logged and reported as an error,
    // yet the method still stores the endpoint and returns 0.
    if (endPoint != null && endPoint.bleDevice != null) {
      Logger2.debug("BleClientViaAttService", "is Connected: " + endPoint.connected);
      Logger2.verbose("BleClientViaAttService", "connect appId = " + appId);
      BluetoothDevice bleDevice = endPoint.bleDevice;
      ConnectedDeviceInfo connectedDeviceInfo = this.getConnectedDeviceInfo(endPoint);
      if (connectedDeviceInfo == null) {
        connectedDeviceInfo = new ConnectedDeviceInfo();
        this.connectedDevices.put(bleDevice.getAddress(), connectedDeviceInfo);
      }

      // endPoint stays null until the connection succeeds. While it is null, the idHash fallback
      // in getConnectedDeviceInfo skips this entry, and a disconnect callback during the attempt
      // reports no lost endpoint.
      connectedDeviceInfo.endPoint = null;
      if (!this.hasGattServices(endPoint)) {
        int ret = this.connectEndPoint(endPoint);
        if (ret != 0) {
          Logger2.debug("BleClientViaAttService", "ERROR: Gatt Connection Failed");
          BtConnectInfoReporter.getInstance().finishConnect(1003, -1825, BtUtils2.first3BytesToString(endPoint.getIdHash()));
          if (ret != -2) {
            return -1;
          }

          // The failed attempt may have run the disconnect callback, which removes the entry from
          // connectedDevices. The entry is therefore looked up again and recreated if it is
          // missing.
          connectedDeviceInfo = this.getConnectedDeviceInfo(endPoint);
          if (connectedDeviceInfo == null) {
            connectedDeviceInfo = new ConnectedDeviceInfo();
            this.connectedDevices.put(bleDevice.getAddress(), connectedDeviceInfo);
          }

          connectedDeviceInfo.endPoint = null;
          ret = this.connectEndPoint(endPoint);
          if (ret != 0) {
            Logger2.debug("BleClientViaAttService", "ERROR: Gatt Connection Failed");
            BtConnectInfoReporter.getInstance().finishConnect(1003, -1825, BtUtils2.first3BytesToString(endPoint.getIdHash()));
            return -1;
          }
        }

        // The service can be gone by now if the link dropped right after connectEndPoint returned,
        // so readiness is checked a second time.
        if (!this.hasGattServices(endPoint)) {
          Logger2.error("BleClientViaAttService", "ERROR: GATT was disconnected immediately after connected");
          BtConnectInfoReporter.getInstance().finishConnect(1003, -1827, BtUtils2.first3BytesToString(endPoint.getIdHash()));
          return -1;
        }
      } else {
        Logger2.error("BleClientViaAttService", "ERROR: it's said to be in connected state");
        BtConnectInfoReporter.getInstance().finishConnect(1001, -1826, BtUtils2.first3BytesToString(endPoint.getIdHash()));
      }

      // Overwrites the governor field that all devices share with this endpoint's governor.
      this.governor = endPoint.governor;
      connectedDeviceInfo.endPoint = endPoint;
      return 0;
    } else {
      Logger2.error("BleClientViaAttService", "endPoint or bonjourService or attr is null");
      return -1;
    }
  }

  /**
   * 断开 GATT 连接，并等待回调确认，最多 5 秒。
   */
  public final synchronized int disconnectEndPoint(EndPoint endPoint) {
    // Returns 0 whether or not a link was up and whether or not the disconnect finished in time.
    // It returns -1 for a null endpoint, device or entry.
    if (endPoint != null && endPoint.bleDevice != null) {
      ConnectedDeviceInfo connectedDeviceInfo = this.getConnectedDeviceInfo(endPoint);
      if (connectedDeviceInfo == null) {
        Logger2.debug("BleClientViaAttService", "connectedDeviceInfo of device is null");
        return -1;
      } else {
        if (connectedDeviceInfo.connectState == 2) {
          Logger2.debug("BleClientViaAttService", "request to disconnect GATT");
          BluetoothGatt gatt = connectedDeviceInfo.gatt;
          if (gatt != null) {
            // Uses the same lock-then-await pattern as connecting. The callback sets connectState
            // to 0 under stateLock and signals disconnectedCondition. By then it has already
            // closed the gatt and removed this entry from connectedDevices.
            connectedDeviceInfo.stateLock.lock();

            try {
              // 同样通过 Condition 等待连接回调把状态改为 DISCONNECTED。
              gatt.disconnect();
              if (connectedDeviceInfo.connectState != 0) {
                connectedDeviceInfo.disconnectedCondition.await(5000L, TimeUnit.MILLISECONDS);
              }

              if (connectedDeviceInfo.connectState != 0) {
                Logger2.error("BleClientViaAttService", "disconnectPrimaryGatt time out");
              } else {
                Logger2.debug("BleClientViaAttService", "disconnectPrimaryGatt suc");
              }
            } catch (InterruptedException e) {
            } finally {
              connectedDeviceInfo.stateLock.unlock();
            }
          } else {
            Logger2.error("BleClientViaAttService", "ERROR: mGattClient is null");
          }
        }

        return 0;
      }
    } else {
      Logger2.error("BleClientViaAttService", "endPoint or bonjourService or attr is null");
      return -1;
    }
  }

  /**
   * Looks up the entry by device address first. When that fails, it scans entries with a stored
   * endpoint of the same discovery type id and an equal governor. It returns the first one whose
   * idHash matches this endpoint's in the first 3 bytes, so an endpoint that arrives under another
   * address finds its existing link. The prefix loop stops at the first mismatch: 1A 2B 3C against
   * 1A 2B 00 gives matched = 2, so there is no match. Hashes shorter than 3 bytes never match, and
   * a null endpoint, device or address gives null.
   */
  public final ConnectedDeviceInfo getConnectedDeviceInfo(EndPoint endPoint) {
    if (endPoint == null) {
      Logger2.info("BleClientViaAttService", "getConnectedDeviceInfo, endPoint is null");
      return null;
    } else {
      BluetoothDevice device = endPoint.bleDevice;
      if (device != null && device.getAddress() != null) {
        ConnectedDeviceInfo connectedDevice = this.connectedDevices.get(device.getAddress());
        if (connectedDevice != null) {
          return connectedDevice;
        } else {
          Logger2.info("BleClientViaAttService", "address is not equal, address is " + DataParser.lastSixChars(device.getAddress()));
          // 地址不匹配时，按发现类型、Governor 与 idHash 前 3 字节查找
          for (ConnectedDeviceInfo nextConnectedDevice : this.connectedDevices.values()) {
            if (nextConnectedDevice != null && nextConnectedDevice.endPoint != null
                && endPoint.discType.getId() == nextConnectedDevice.endPoint.discType.getId()
                && endPoint.governor.equals(nextConnectedDevice.endPoint.governor)) {
              EndPoint nextEndPoint = nextConnectedDevice.endPoint;
              if (nextEndPoint.getIdHash() != null && endPoint.getIdHash() != null
                  && nextEndPoint.getIdHash().length >= 3 && endPoint.getIdHash().length >= 3) {
                int matched = 0;
                for (int index = 0; index < 3 && nextEndPoint.getIdHash()[index] == endPoint.getIdHash()[index]; index++) {
                  matched++;
                }
                if (matched == 3) {
                  return nextConnectedDevice;
                }
              }
            }
          }
          return null;
        }
      } else {
        Logger2.info("BleClientViaAttService", "getConnectedDeviceInfo, device is null");
        return null;
      }
    }
  }

  /**
   * 校验服务与主特征是否齐备；通知特征可选。
   */
  public final boolean hasGattServices(EndPoint endPoint) {
    // Applies the same readiness test as isConnectedWithService and also requires the primary
    // characteristic. For endpoints newer than 1.5 (for example 1.6 or 2.0), a missing notify
    // characteristic is only logged and does not change the result.
    if (endPoint == null) {
      Logger2.error("BleClientViaAttService", "the endPoint is null");
      return false;
    } else {
      ConnectedDeviceInfo connectedDeviceInfo = this.getConnectedDeviceInfo(endPoint);
      if (connectedDeviceInfo == null) {
        Logger2.debug("BleClientViaAttService", "connectedDeviceInfo of device is null");
        return false;
      } else {
        BluetoothGattService service = connectedDeviceInfo.gattService;
        if (connectedDeviceInfo.connectState == 2 && service != null) {
          if ((endPoint.versionMajor == 1 && endPoint.versionMinor > 5 || endPoint.versionMajor > 1)
              && service.getCharacteristic(notifyUuid) == null) {
            Logger2.error("BleClientViaAttService", "get notify attribute fail,but it is a optinal");
          }

          BluetoothGattCharacteristic primaryAtt = service.getCharacteristic(primaryUuid);
          if (primaryAtt == null) {
            Logger2.error("BleClientViaAttService", "get primary attribute fail");
            return false;
          } else {
            return true;
          }
        } else {
          if (connectedDeviceInfo.connectState != 2) {
            Logger2.error("BleClientViaAttService", "isConnectedWithService, mGattClientConnectState=" + connectedDeviceInfo.connectState);
          } else if (service == null) {
            Logger2.error("BleClientViaAttService", "isConnectedWithService, service is null");
          }

          return false;
        }
      }
    }
  }

  /**
   * 订阅通知：
   * 1) 写 CCCD 打开通知（notifyUuid 特征可选）；
   * 2) setCharacteristicNotification 打开订阅；
   * 3) 订阅 primaryUuid（必须成功）。
   */
  public final synchronized void enableNotifications(EndPoint endPoint) {
    // The notify and primary characteristics get the same two steps: write the enable value to the
    // descriptor, then ask the local stack to deliver changes. Failures on the optional notify
    // characteristic are only logged. On the primary characteristic, a failed descriptor write
    // disconnects the link, while a failed setCharacteristicNotification is reported and the link
    // is kept.
    if (endPoint == null) {
      Logger2.error("BleClientViaAttService", "endPoint is null");
    } else {
      ConnectedDeviceInfo connectedDeviceInfo = this.getConnectedDeviceInfo(endPoint);
      if (!isConnectedWithService(connectedDeviceInfo)) {
        Logger2.error("BleClientViaAttService", "ERROR: GATT still not ready");
        BtConnectInfoReporter.getInstance().finishConnect(1003, -1829, BtUtils2.first3BytesToString(endPoint.getIdHash()));
      } else {
        BluetoothGattService mDiscoverService = connectedDeviceInfo.gattService;
        if (mDiscoverService == null) {
          Logger2.error("BleClientViaAttService", "ERROR: GATT Discovery Service is NULL");
          BtConnectInfoReporter.getInstance().finishConnect(1003, -1821, BtUtils2.first3BytesToString(endPoint.getIdHash()));
        } else {
          // {1, 0} is the Client Characteristic Configuration value that turns notifications on,
          // 0x0001 in little-endian order.
          byte[] notifyTip = new byte[]{1, 0};
          BluetoothGattCharacteristic notifyChar;
          Logger2.info("BleClientViaAttService", "ACTION: gatt notify char well");
          notifyChar = mDiscoverService.getCharacteristic(notifyUuid);
          if (notifyChar == null) {
            Logger2.error("BleClientViaAttService", "ERROR: gatt notify char was not found, but it is a optinal");
          } else {
            BluetoothGattDescriptor gattDescriptor = notifyChar.getDescriptor(UUID.fromString(""));
            if (gattDescriptor != null) {
              gattDescriptor.setValue(notifyTip);
              int writeRet = this.writeDescriptorSync(gattDescriptor, connectedDeviceInfo);
              if (writeRet != 0) {
                Logger2.error("BleClientViaAttService", "ERROR: setAttributeNotification, status=" + writeRet);
              }
            }

            // setCharacteristicNotification changes only local routing, so that
            // onCharacteristicChanged gets called; the remote side learns of the subscription
            // through the descriptor write above.
            BluetoothGatt bluetoothGatt = connectedDeviceInfo.gatt;
            if (bluetoothGatt == null) {
              Logger2.error("BleClientViaAttService", "in setAttributeNotification, mGattClient is null");
            } else if (!bluetoothGatt.setCharacteristicNotification(notifyChar, true)) {
              Logger2.error("BleClientViaAttService", "ERROR: setCharNotification failed");
            }
          }

          notifyChar = mDiscoverService.getCharacteristic(primaryUuid);
          if (notifyChar == null) {
            Logger2.error("BleClientViaAttService", "ERROR: gatt primary char was not found");
            BtConnectInfoReporter.getInstance().finishConnect(1003, -1823, BtUtils2.first3BytesToString(endPoint.getIdHash()));
          } else {
            BluetoothGattDescriptor gattDescriptor = notifyChar.getDescriptor(UUID.fromString(""));
            if (gattDescriptor != null) {
              gattDescriptor.setValue(notifyTip);
              // Written synchronously so the primary subscription is confirmed before
              // connectEndPoint returns. A nonzero status ends the link, including -1 when no
              // callback came within 10 s.
              int writeRet = this.writeDescriptorSync(gattDescriptor, connectedDeviceInfo);
              if (writeRet != 0) {
                Logger2.error("BleClientViaAttService", "ERROR: setAttributeNotification, status=" + writeRet);
                BtConnectInfoReporter.getInstance().finishConnect(1003, -1822, BtUtils2.first3BytesToString(endPoint.getIdHash()));
                this.disconnectEndPoint(endPoint);
                return;
              }
            }

            BluetoothGatt gatt = connectedDeviceInfo.gatt;
            if (gatt == null) {
              Logger2.error("BleClientViaAttService", "in setAttributeNotification, mGattClient is null");
            } else if (!gatt.setCharacteristicNotification(notifyChar, true)) {
              Logger2.error("BleClientViaAttService", "ERROR: setCharNotification failed");
              BtConnectInfoReporter.getInstance().finishConnect(1003, -1824, BtUtils2.first3BytesToString(endPoint.getIdHash()));
            }
          }
        }
      }
    }
  }

  /**
   * Returns the status from onDescriptorWrite, or -1 when the stack refuses the request or no
   * callback arrives within 10 s. The callback synchronizes only on descriptorLock, not on this
   * client's monitor, so it is not blocked while this synchronized method waits.
   */
  public final synchronized int writeDescriptorSync(BluetoothGattDescriptor gattDescriptor, ConnectedDeviceInfo connectedDeviceInfo) {
    connectedDeviceInfo.descriptorStatus = -1;
    BluetoothGatt gatt = connectedDeviceInfo.gatt;
    if (gatt != null && gatt.writeDescriptor(gattDescriptor)) {
      synchronized(connectedDeviceInfo.descriptorLock) {
        try {
          connectedDeviceInfo.descriptorLock.wait(10000L);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      Logger2.error("BleClientViaAttService", "ERROR: writeGattDescriptorSync: mGattClient.writeDescriptor failed!!!");
    }

    return connectedDeviceInfo.descriptorStatus;
  }

  /**
   * Sends one payload over the primary characteristic. The data is processed by
   * BtCommonUtils.sendAttributePayloadProcess, checked against maxAttributeLength, given 3 header
   * bytes, and written in pieces of at most allowSize, each one awaited through
   * writeCharacteristicSync. It returns 0 when every piece was written and the first nonzero write
   * status otherwise. It returns -1 for a missing device, entry, connection, service or
   * characteristic, or a null or oversized processed payload. endPoint itself must be non-null.
   */
  public final synchronized int writeSecondaryAttribute(EndPoint endPoint, byte[] data) {
    BluetoothDevice device = endPoint.bleDevice;
    if (device == null) {
      Logger2.error("BleClientViaAttService", "ERROR: data or device is null");
      return -1;
    } else {
      ConnectedDeviceInfo connectedDeviceInfo = this.getConnectedDeviceInfo(endPoint);
      if (connectedDeviceInfo == null) {
        Logger2.error("BleClientViaAttService", "writeSeconderyAttribute, connectedDeviceInfo of device " + DataParser.lastSixChars(device.getAddress()) + " is null");
        return -1;
      } else if (connectedDeviceInfo.connectState == 0) {
        Logger2.error("BleClientViaAttService", "ERROR: Connection is null");
        return -1;
      } else if (!isConnectedWithService(connectedDeviceInfo)) {
        Logger2.error("BleClientViaAttService", "ERROR: GATT still not ready");
        return -1;
      } else {
        BluetoothGattService gattService = connectedDeviceInfo.gattService;
        if (gattService == null) {
          Logger2.error("BleClientViaAttService", "ERROR: GATT Discovery Service is NULL");
          return -1;
        } else {
          BluetoothGattCharacteristic bluetoothGattCharacteristic = gattService.getCharacteristic(primaryUuid);
          if (bluetoothGattCharacteristic == null) {
            Logger2.error("BleClientViaAttService", "gattPrimaryChar is null");
            return -1;
          } else {
            Logger2.verbose("BleClientViaAttService", "gattPrimaryChar is " + bluetoothGattCharacteristic.getUuid().toString());
            // 单次可写长度为 MTU - 3，最多 512 字节
            int allowSize = connectedDeviceInfo.mtu - 3;
            // With mtu 517 the limit is 514, capped to 512; the 23 set on connect gives 20; the
            // BR/EDR preset of 48 gives 45.
            if (allowSize > 512) {
              allowSize = 512;
            }

            Logger2.verbose("BleClientViaAttService", "data length is " + data.length);
            byte[] payloadData = BtCommonUtils.sendAttributePayloadProcess(data);
            if (payloadData == null) {
              Logger2.error("BleClientViaAttService", "payloadData is null");
              return -1;
            } else if (payloadData.length > this.maxAttributeLength) {
              Logger2.error("BleClientViaAttService", "ERROR: length is too big");
              return -1;
            } else {
              // The disconnect callback also clears sending, so a transfer cut off by a drop does
              // not leave the flag set.
              connectedDeviceInfo.sending = true;
              short payloadLength = (short)payloadData.length;
              byte[] header = new byte[]{};
              int byteSum = payloadData.length + 3;
              byte[] sumData = new byte[byteSum];
              System.arraycopy(header, 0, sumData, 0, 3);
              System.arraycopy(payloadData, 0, sumData, 3, payloadData.length);
              byte[] toSendData = sumData;
              Logger2.verbose("BleClientViaAttService", "writeSeconderyAttribute start");

              int dataLen;
              // Pieces go out in order, each one awaited. With a 1000-byte processed payload,
              // byteSum is 1003. With allowSize 512 the loop writes 512 bytes, then 491, and stops
              // when estByteSent reaches 1003.
              for(int estByteSent = 0; estByteSent < byteSum; estByteSent += dataLen) {
                dataLen = Math.min(allowSize, byteSum - estByteSent);
                if (dataLen <= 0) {
                  Logger2.error("BleClientViaAttService", "toSendDataLen <= 0, maxAllowedWriteLenByStack is " + allowSize + ", " + "connectedDeviceInfo.mGattMTU is " + connectedDeviceInfo.mtu);
                  return -1;
                }

                byte[] bRet = new byte[dataLen];
                System.arraycopy(toSendData, estByteSent, bRet, 0, dataLen);
                bluetoothGattCharacteristic.setValue(bRet);
                // The characteristic object is shared, so each write must complete before the next
                // piece calls setValue on it. The blocking writeCharacteristicSync keeps that
                // order.
                int retCode = writeCharacteristicSync(connectedDeviceInfo, bluetoothGattCharacteristic);
                if (retCode != 0) {
                  Logger2.debug("BleClientViaAttService", "ERROR: writeAttribute, write characteristic failed, status = " + retCode);
                  connectedDeviceInfo.sending = false;
                  return retCode;
                }
              }

              connectedDeviceInfo.sending = false;
              return 0;
            }
          }
        }
      }
    }
  }

  /**
   * 单个设备连接的状态。
   */
  public final class ConnectedDeviceInfo {
    /**
     * The last status from onDescriptorWrite; writeDescriptorSync sets it to -1 before each write.
     */
    public int descriptorStatus;
    public BluetoothDevice device;
    public BluetoothGatt gatt;
    public EndPoint endPoint;
    /**
     * The newState last delivered by onConnectionStateChange, stored there under stateLock. The
     * connect and disconnect paths compare it with 2 and 0 after waking.
     */
    @GuardedBy("gattStateLock")
    public volatile int connectState;
    /**
     * The GATT status from the same callback; connectEndPoint turns 62 into its -2 return.
     */
    @GuardedBy("gattStateLock")
    public volatile int gattStatus;
    /**
     * Set by onServicesDiscovered and cleared on a disconnect or a service change. While it is
     * null, isConnectedWithService and hasGattServices return false and writes are refused.
     */
    public BluetoothGattService gattService;
    /**
     * txPhy from onPhyRead; connectEndPoint uses it to choose the MTU request.
     */
    public volatile int phyResult;
    /**
     * Set to -1 and then 0 by writeCharacteristicSync, and to the GATT status by
     * onCharacteristicWrite.
     */
    public volatile int writeStatus;
    /** True while a characteristic write waits for its callback; nothing here reads over ATT. */
    public volatile boolean isWriting;
    public volatile boolean isReading;
    /**
     * Each entry has its own callback object, which is passed to connectGatt. The handlers still
     * find their entry by address, not through this reference.
     */
    public final AttGattCallback gattCallback = new AttGattCallback();
    /**
     * Guards connectState, gattStatus and stateChanged. connectedCondition wakes connectEndPoint
     * and disconnectedCondition wakes disconnectEndPoint.
     */
    public final ReentrantLock stateLock = new ReentrantLock();
    public final Condition connectedCondition = stateLock.newCondition();
    public final Condition disconnectedCondition = stateLock.newCondition();

    /**
     * discoverLock with discoverDone, mtuLock with mtuDone, and phyLock with phyDone share one
     * pattern. The waiter clears the flag and waits with a timeout, the callback sets the flag and
     * notifies, and the flag separates a real wake-up from a timeout.
     */
    public final Object discoverLock;
    public boolean discoverDone;

    /**
     * 是否正在等待 MTU 请求的结果（回调据此决定是否唤醒等待方）。
     */
    public volatile boolean mtuPending;
    public final Object mtuLock;
    public boolean mtuDone;
    /**
     * The negotiated ATT MTU. It starts at 500, becomes the 23-byte ATT default when the link
     * connects, and takes the callback's value in onMtuChanged. writeSecondaryAttribute sends
     * pieces of mtu - 3 bytes.
     */
    public volatile int mtu;

    public final Object phyLock;
    public boolean phyDone;

    /**
     * Reassembled notifications are posted to this queue. The disconnect callback quits its
     * threads and resets it.
     */
    public final SocketAttManager operationQueue;

    /**
     * Monitor for the handshake with onCharacteristicWrite; writeDone separates a real completion
     * from a timeout.
     */
    public final Object writeLock;
    @GuardedBy("writeCharDoneCondition")
    public boolean writeDone;

    /**
     * Set by onConnectionStateChange. After a failed connect it shows whether the callback already
     * closed the gatt.
     */
    public boolean stateChanged;

    /**
     * 长写（分片组装）相关：从通知特征接收到的多段数据缓存（按到达顺序缓存）。
     */
    public final ArrayList<ReceivedChunk> receivedChunks;
    /**
     * Bytes still missing from the message being reassembled. It is set from a head packet's
     * length field, reduced by each piece's length, and 0 when no message is in progress.
     */
    public int expectedLength;

    /**
     * Monitor on which writeDescriptorSync waits for onDescriptorWrite.
     */
    public final Object descriptorLock;
    /**
     * True from a head packet until its message completes; cleared on a disconnect or a length
     * overshoot.
     */
    public volatile boolean receiving;
    public volatile boolean sending;
    /**
     * Set by onServiceChanged so the next onServicesDiscovered checks the service again, then
     * either drops the link or hands the entry to ConnectTask.
     */
    public volatile boolean rediscoverServices;

    /**
     * Needs the enclosing client: the queue is built with the client's governor as it is now and
     * receives its connectionListener. The queue's threads start here, so each entry created holds
     * running threads until a disconnect callback stops them.
     */
    public ConnectedDeviceInfo() {
      this.discoverLock = new Object();
      this.discoverDone = false;
      this.mtuPending = false;
      this.mtuLock = new Object();
      this.mtuDone = false;
      // A starting value only; onConnectionStateChange replaces it with 23 on connect.
      this.mtu = 500;
      this.phyLock = new Object();
      this.phyDone = false;
      this.operationQueue = new SocketAttManager(BleAttClient.this.governor, 1);
      this.writeLock = new Object();
      this.writeDone = false;
      this.stateChanged = false;
      this.receivedChunks = new ArrayList<>();
      this.expectedLength = 0;
      this.descriptorLock = new Object();
      this.receiving = false;
      this.sending = false;
      this.rediscoverServices = false;
      this.operationQueue.startThreads();
      this.operationQueue.gattServer = BleAttClient.this.connectionListener;
    }
  }

  /**
   * Receives BluetoothGatt events for the client. Each handler looks up the entry by device
   * address and stores the event's result in it. Most of them then wake the thread waiting on the
   * matching lock or Condition. onCharacteristicChanged also reassembles incoming messages and
   * passes them to the entry's queue.
   */
  public final class AttGattCallback extends BluetoothGattCallback {
    /** The governors' shared ATT server (built with the first governor), told of links that come back (ConnectTask). */
    public final BleAttServer server = BleAttServer.instance;

    /**
     * Reassembles a message from consecutive notifications. A head packet starts a new message:
     * earlier pieces are dropped, expectedLength is read big-endian from bytes 1 and 2, and the
     * header is stripped. Every other packet is taken whole as the next piece. Pieces are appended
     * while expectedLength counts down; at exactly 0 they are joined and posted, and below 0 the
     * count is reset. Example with headerLength 3: a 203-byte head with bytes 0x01 0x2C gives 300,
     * its 200-byte body leaves 100, and a 100-byte notification completes the message.
     */
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
      String address = null;
      if (gatt != null && gatt.getDevice() != null) {
        address = gatt.getDevice().getAddress();
      }

      Logger2.debug("BleClientViaAttService", "onCharacteristicChanged, UUID= " + bluetoothGattCharacteristic.getUuid().toString() + ", address is " + DataParser.lastSixChars(address));
      ConnectedDeviceInfo connectedDeviceInfo = BleAttClient.this.connectedDevices.get(address);
      if (connectedDeviceInfo == null) {
        Logger2.error("BleClientViaAttService", "connectedDeviceInfo is null");
        return;
      }

      byte[] value = bluetoothGattCharacteristic.getValue();
      byte[] emptyData = new byte[0];
      ArrayList<ReceivedChunk> _assemblyParts = connectedDeviceInfo.receivedChunks;
      boolean verbose = BleAttClient.this.verboseLog;

      // 首包以 headerByte0 开头，第 1、2 字节为总长度；其余分片整段作为数据
      headerCheck: {
        if (value.length < BleAttClient.this.headerLength) {
          if (verbose) {
            Logger2.debug("BleClientViaAttService", "ERR1");
          }
        } else if (value[0] != BleAttClient.this.headerByte0) {
          if (verbose) {
            Logger2.debug("BleClientViaAttService", "ERR2");
          }
        } else {
          // value[2] is read here, so headerLength must be at least 3 for a head packet to be
          // parsed within bounds.
          if ((value[1] & 0xFF) < (BleAttClient.this.headerByte1 & 0xFF)) {
            _assemblyParts.clear();
            connectedDeviceInfo.expectedLength = ((value[1] & 0xFF) << 8) + (value[2] & 0xFF);
            Logger2.info("BleClientViaAttService", " start receiving data, length = " + connectedDeviceInfo.expectedLength);
            connectedDeviceInfo.receiving = true;

            int headerLength = BleAttClient.this.headerLength;
            // A head packet with nothing after the header adds an empty piece, and expectedLength
            // keeps the full length for the packets that follow.
            if (value.length > headerLength) {
              int len = value.length - headerLength;
              byte[] body = new byte[len];
              System.arraycopy(value, headerLength, body, 0, len);
              value = body;
              break headerCheck;
            }
            Logger2.error("BleClientViaAttService", "ERROR: only header received");
            value = emptyData;
            break headerCheck;
          }
          if (verbose) {
            Logger2.debug("BleClientViaAttService", "ERR3");
          }
        }

        if (BleAttClient.this.verboseLog) {
          Logger2.debug("BleClientViaAttService", " not header, " + "longCharWriteTotalLength=" + connectedDeviceInfo.expectedLength);
        }
      }

      // A packet that arrives with no message in progress (expectedLength 0) is dropped. So is a
      // piece after an overshoot, because the count was reset to 0.
      if (connectedDeviceInfo.expectedLength > 0) {
        ReceivedChunk chunk = new ReceivedChunk();
        chunk.data = value;
        _assemblyParts.add(chunk);
        // The count uses the piece length after the header is stripped, so the length field covers
        // payload bytes only.
        int remaining = connectedDeviceInfo.expectedLength - value.length;
        connectedDeviceInfo.expectedLength = remaining;

        // 全部分片到齐后拼接并交给上层。
        if (remaining == 0) {
          EndPoint endPoint = new EndPoint(AppDiscTypeEnum.BT);
          if (BleAttClient.this.governor.getMode() == 64) {
            endPoint = new EndPoint(AppDiscTypeEnum.BLE);
          } else if (BleAttClient.this.governor.getMode() == 128) {
            endPoint = new EndPoint(AppDiscTypeEnum.BT_CLASSIC);
          }

          endPoint.setGovernor(BleAttClient.this.governor);
          endPoint.bleDevice = connectedDeviceInfo.device;
          endPoint.connected = true;

          /**
           * 将多个分片按接收顺序拼接成完整载荷。
           */
          int total = 0;
          // Pieces are joined in arrival order into one buffer sized to their total. That total
          // equals the head's length field, because remaining reached exactly 0.
          for (ReceivedChunk part : _assemblyParts) {
            total += part.data.length;
          }
          byte[] sum_data = new byte[total];
          int cursor = 0;
          for (ReceivedChunk part : _assemblyParts) {
            byte[] partData = part.data;
            System.arraycopy(partData, 0, sum_data, cursor, partData.length);
            cursor += part.data.length;
          }

          // The joined bytes go through BtCommonUtils.receivedAttributePayloadProcess. The result
          // is parsed as AttrOps only to log its disctype; discType stays -1 when that result is
          // null or fails to parse.
          byte[] decoded_data = BtCommonUtils.receivedAttributePayloadProcess(sum_data);
          StringBuilder builder = new StringBuilder("EndPoint DiscType: ").append(endPoint.discType.getId())
              .append(" EndPoint Governor ").append(endPoint.governor).append(" The DiscType: ");
          int discType = -1;
          if (decoded_data == null) {
            Logger2.error("BtUtils", "value is null");
          } else {
            try {
              AttributeProto.AttrOps ops = AttributeProto.AttrOps.parseFrom(decoded_data);
              switch (ops.getActionCase()) {
                case WRITEREQ:
                  discType = ops.getWriteReq().getDisctype();
                  break;
                case WRITERSP:
                  discType = ops.getWriteRsp().getDisctype();
                  break;
                case READREQ:
                  discType = ops.getReadReq().getDisctype();
                  break;
                case READRSP:
                  discType = ops.getReadRsp().getDisctype();
                  break;
                case NOTIFYREQ:
                  discType = ops.getNotifyReq().getDisctype();
                  break;
                case NOTIFYRSP:
                  discType = ops.getNotifyRsp().getDisctype();
                  break;
                case SETNOTIFYREQ:
                  discType = ops.getSetNotifyReq().getDisctype();
                  break;
                case SETNOTIFYRSP:
                  discType = ops.getSetNotifyRsp().getDisctype();
                  break;
                case UNSETNOTIFYREQ:
                  discType = ops.getUnsetNotifyReq().getDisctype();
                  break;
                case UNSETNOTIFYRSP:
                  discType = ops.getUnsetNotifyRsp().getDisctype();
                  break;
                default:
                  break;
              }
            } catch (InvalidProtocolBufferException e) {
              Logger2.error("BtUtils", "error message: " + e.getMessage());
            }
          }
          Logger2.debug("BleClientViaAttService", builder.append(discType).toString());
          // The processed bytes, possibly null, are posted with the entry's stored endpoint, which
          // connectAppId sets after a successful connect.
          connectedDeviceInfo.operationQueue.postRecvData(connectedDeviceInfo.endPoint, decoded_data);

          _assemblyParts.clear();
          connectedDeviceInfo.receiving = false;
        } else if (remaining < 0) {
          Logger2.error("BleClientViaAttService", "Error write long total length");
          connectedDeviceInfo.expectedLength = 0;
          connectedDeviceInfo.receiving = false;
        }

      } else {
        Logger2.error("BleClientViaAttService", "Error write long total length");
        connectedDeviceInfo.receiving = false;
      }

    }

    /**
     * Completes writeCharacteristicSync. The status, the flag and the notify are all done under
     * writeLock, so the waiter reads a consistent pair after it wakes.
     */
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
      String address = null;
      if (gatt != null && gatt.getDevice() != null) {
        address = gatt.getDevice().getAddress();
      }

      Logger2.debug("BleClientViaAttService", "Write Gatt Char complete, status=" + status + "uuid=" + bluetoothGattCharacteristic.getUuid().toString() + ", address is " + DataParser.lastSixChars(address));
      ConnectedDeviceInfo connectedDeviceInfo = BleAttClient.this.connectedDevices.get(address);
      if (connectedDeviceInfo == null) {
        Logger2.error("BleClientViaAttService", "connectedDeviceInfo is null");
      } else {
        synchronized(connectedDeviceInfo.writeLock) {
          // 将异步回调结果交给同步等待方。
          connectedDeviceInfo.writeStatus = status;
          connectedDeviceInfo.writeDone = true;
          connectedDeviceInfo.writeLock.notify();
        }
      }
    }

    /**
     * Runs on every link state change and first marks transfers in progress as stopped. On connect
     * the MTU falls to the 23-byte ATT default until it is negotiated. On disconnect the gatt is
     * closed and the service cleared. The loss is reported with the pending waits for the address
     * removed, then the queue is stopped and the entry removed from connectedDevices. Last, the
     * new state is stored under stateLock, waiters are woken, and a broadcast goes out.
     */
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      String address = null;
      if (gatt != null && gatt.getDevice() != null) {
        address = gatt.getDevice().getAddress();
      }

      Logger2.info("BleClientViaAttService", "Client ConnState, status=" + status + ", newState=" + newState + ", remote device address is " + DataParser.lastSixChars(address));
      ConnectedDeviceInfo connectedDeviceInfo = BleAttClient.this.connectedDevices.get(address);
      if (connectedDeviceInfo == null) {
        Logger2.error("BleClientViaAttService", "connectedDeviceInfo is null");
      } else {
        connectedDeviceInfo.receiving = false;
        connectedDeviceInfo.sending = false;
        if (newState == 2) {
          connectedDeviceInfo.mtu = 23;
        } else if (newState == 0) {
          Logger2.error("BleClientViaAttService", "ERROR: Connection State is Disconnected");
          // The entry's own gatt is closed when it has one; otherwise the gatt passed to the
          // callback is closed.
          BluetoothGatt gattOperationValid = connectedDeviceInfo.gatt;
          if (gattOperationValid != null) {
            gattOperationValid.close();
          } else {
            Logger2.error("BleClientViaAttService", "ERROR: gattOperationValid is false");

            try {
              gatt.close();
            } catch (Exception e) {
              Logger2.error("BleClientViaAttService", "gatt close exception:" + e);
            }
          }

          connectedDeviceInfo.gattService = null;
          final EndPoint endPoint = connectedDeviceInfo.endPoint;
          // governorListener must implement ConnectionLostListener, because it is cast to that
          // type below. A null endpoint, as during a connect attempt, skips the report.
          if (BleAttClient.this.governorListener != null) {
            if (endPoint != null) {
              BtConnectInfoReporter.getInstance().finishLink(1002, -1833, BtUtils2.first3BytesToString(endPoint.getIdHash()));
              // Pending waits are removed by the address of the registry's pending endpoint, which
              // can differ from this link's address. The endpoint is removed from the registry
              // only when such a pending endpoint was found.
              EndPoint existEndPoint = BleAttClient.this.endPointRegistry.findPending(endPoint);
              if (existEndPoint != null && existEndPoint.bleDevice != null && connectedDeviceInfo.operationQueue != null) {
                Logger2.info("BleClientViaAttService", "onConnectionStateChange: Disconnect, clean Condition");
                SocketAttManager queue = connectedDeviceInfo.operationQueue;
                String conditionKey = existEndPoint.bleDevice.getAddress();
                queue.writeConditions.removeByAddress(conditionKey);
                queue.readConditions.removeByAddress(conditionKey);
                queue.responseConditions.removeByAddress(conditionKey);
              }

              ((MiConnectService.ConnectionLostListener)BleAttClient.this.governorListener).onPhysicalConnectionLost(2, endPoint);

              if (existEndPoint != null) {
                BleAttClient.this.endPointRegistry.removeConnected(endPoint);
              }

              Logger2.debug("BleClientViaAttService", "onConnectionLost, endPointId:" + endPoint.id);
            } else {
              Logger2.debug("BleClientViaAttService", "onConnectionLost, endpoint is NULL");
            }
          }

          // The queue's threads are stopped and its waiters reset, because the entry is dropped
          // next and a later connect builds a new one.
          SocketAttManager localClient = connectedDeviceInfo.operationQueue;
          if (localClient != null) {
            localClient.sendThread.quitSafely();
            localClient.recvThread.quitSafely();
            localClient.state = 0;
            localClient.resetWaiters();
          }

          BleAttClient.this.connectedDevices.remove(address);
        }

        // On a disconnect the state is published after the cleanup, so a woken connectEndPoint or
        // disconnectEndPoint finds the entry already closed and unmapped.
        connectedDeviceInfo.stateLock.lock();

        try {
          connectedDeviceInfo.connectState = newState;
          connectedDeviceInfo.gattStatus = status;
          connectedDeviceInfo.stateChanged = true;
          if (newState == 0) {
            connectedDeviceInfo.disconnectedCondition.signal();
          }

          // connectedCondition is signalled for every state, so a connect attempt that ends in a
          // disconnect wakes at once instead of waiting the full 10 s.
          connectedDeviceInfo.connectedCondition.signal();
        } finally {
          // The broadcast is sent in finally, before the unlock, so it goes out even if signalling
          // throws. States other than 0 and 2 are not broadcast.
          if (newState == 0 || newState == 2) {
            Intent intent = new Intent();
            intent.setAction("MiConnect.GattClient.StateChange");
            intent.putExtra("GattClientNewState", newState);
            BleAttClient.this.context.sendBroadcast(intent);
          }

          connectedDeviceInfo.stateLock.unlock();
        }

      }
    }

    /**
     * The status is stored before descriptorLock is taken, then notifyAll wakes
     * writeDescriptorSync, which returns that status.
     */
    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
      String address = null;
      if (gatt != null && gatt.getDevice() != null) {
        address = gatt.getDevice().getAddress();
      }

      Logger2.debug("BleClientViaAttService", "onDescriptorWrite, status=" + status + ", address is " + DataParser.lastSixChars(address));
      ConnectedDeviceInfo connectedDeviceInfo = BleAttClient.this.connectedDevices.get(address);
      if (connectedDeviceInfo == null) {
        Logger2.error("BleClientViaAttService", "connectedDeviceInfo is null");
      } else {
        connectedDeviceInfo.descriptorStatus = status;
        synchronized(connectedDeviceInfo.descriptorLock) {
          connectedDeviceInfo.descriptorLock.notifyAll();
        }

      }
    }

    /**
     * Stores the MTU whether or not a request is pending, because writes size their pieces from
     * it. Up to Android 11 it wakes mtuLock waiters on every call. On later releases it wakes them
     * only while connectEndPoint is waiting, and it clears mtuPending itself, so a second callback
     * in the same window wakes no one.
     */
    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
      String address = null;
      if (gatt != null && gatt.getDevice() != null) {
        address = gatt.getDevice().getAddress();
      }

      Logger2.debug("BleClientViaAttService", "Client update ATT MTU = " + mtu + ", status=" + status + ", address is " + DataParser.lastSixChars(address));
      ConnectedDeviceInfo connectedDeviceInfo = BleAttClient.this.connectedDevices.get(address);
      if (connectedDeviceInfo == null) {
        Logger2.error("BleClientViaAttService", "connectedDeviceInfo is null");
      } else {
        synchronized(connectedDeviceInfo.mtuLock) {
          connectedDeviceInfo.mtu = mtu;
          connectedDeviceInfo.mtuDone = true;
          if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            connectedDeviceInfo.mtuLock.notifyAll();
          } else if (connectedDeviceInfo.mtuPending) {
            connectedDeviceInfo.mtuPending = false;
            connectedDeviceInfo.mtuLock.notifyAll();
          }

        }
      }
    }

    /**
     * Keeps only txPhy; rxPhy appears only in the verbose log. The stored value steers
     * connectEndPoint's MTU request.
     */
    @Override
    public final void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
      String address = null;
      if (gatt != null && gatt.getDevice() != null) {
        address = gatt.getDevice().getAddress();
      }

      Logger2.debug("BleClientViaAttService", "onPhyRead, status=" + status + ", address is " + DataParser.lastSixChars(address));
      ConnectedDeviceInfo connectedDeviceInfo = BleAttClient.this.connectedDevices.get(address);
      if (connectedDeviceInfo == null) {
        Logger2.error("BleClientViaAttService", "connectedDeviceInfo is null");
      } else {
        if (BleAttClient.this.verboseLog) {
          Logger2.info("BleClientViaAttService", "" + txPhy + rxPhy + "" + "");
        }

        synchronized(connectedDeviceInfo.phyLock) {
          connectedDeviceInfo.phyResult = txPhy;
          connectedDeviceInfo.phyDone = true;
          connectedDeviceInfo.phyLock.notify();
        }

      }
    }

    /**
     * When the device reports changed services, the cached table is cleared, the entry's service
     * dropped and rediscoverServices set, and discovery starts again. onServicesDiscovered
     * finishes the handling, and the entry's gatt must be non-null for refreshGattDb.
     */
    @Override
    public final void onServiceChanged(BluetoothGatt gatt) {
      String address = null;
      if (gatt != null && gatt.getDevice() != null) {
        address = gatt.getDevice().getAddress();
      }

      Logger2.debug("BleClientViaAttService", "onServiceChanged , address is " + DataParser.lastSixChars(address));
      if (address == null) {
        Logger2.error("BleClientViaAttService", "address is null");
      } else {
        ConnectedDeviceInfo connectedDeviceInfo = BleAttClient.this.connectedDevices.get(address);
        if (connectedDeviceInfo == null) {
          Logger2.error("BleClientViaAttService", "connectedDeviceInfo is null");
        } else {
          BleAttClient.refreshGattDb(connectedDeviceInfo);
          connectedDeviceInfo.gattService = null;
          connectedDeviceInfo.rediscoverServices = true;
          if (connectedDeviceInfo.gatt != null) {
            connectedDeviceInfo.gatt.discoverServices();
          }
        }
      }
    }

    /**
     * Sets gattService only when discovery succeeded (status 0, GATT_SUCCESS) and a gatt is
     * present; otherwise the previous value stays, which is null after a service change. A
     * rediscovery whose service is missing disconnects and returns without waking discoverLock.
     * Otherwise it hands the entry to ConnectTask on the executor and then wakes any
     * connectEndPoint waiting on discoverLock.
     */
    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
      String address = null;
      if (gatt != null && gatt.getDevice() != null) {
        address = gatt.getDevice().getAddress();
      }

      Logger2.debug("BleClientViaAttService", "onServiceDiscovered, status=" + status + ", address is " + DataParser.lastSixChars(address));
      ConnectedDeviceInfo connectedDeviceInfo = BleAttClient.this.connectedDevices.get(address);
      if (connectedDeviceInfo == null) {
        Logger2.error("BleClientViaAttService", "connectedDeviceInfo is null");
      } else {
        if (status == 0 && connectedDeviceInfo.gatt != null) {
          connectedDeviceInfo.gattService = connectedDeviceInfo.gatt.getService(XiaomiUuids.xiaomiServiceUuid);
          if (connectedDeviceInfo.gattService == null) {
            Logger2.debug("BleClientViaAttService", "onServiceDiscovered is null");
          }
        }

        BluetoothGatt mClient;
        if (connectedDeviceInfo.rediscoverServices) {
          if (!isConnectedWithService(connectedDeviceInfo) && connectedDeviceInfo.gatt != null) {
            mClient = connectedDeviceInfo.gatt;
            mClient.disconnect();
            BleAttClient.refreshGattDb(connectedDeviceInfo);
            connectedDeviceInfo.rediscoverServices = false;
            return;
          }

          connectedDeviceInfo.rediscoverServices = false;
          BleAttClient.this.executor.execute(new ConnectTask(this, connectedDeviceInfo, gatt));
        }

        synchronized(connectedDeviceInfo.discoverLock) {
          connectedDeviceInfo.discoverDone = true;
          connectedDeviceInfo.discoverLock.notify();
        }
      }
    }
  }

  /**
   * Holds one notification's bytes until the message is complete; for a head packet, the header
   * has already been removed.
   */
  public final class ReceivedChunk {
    public byte[] data;
  }
}
