/*
 * Wires a Bluetooth transport into the governor interface. The constructor builds or fetches the
 * helpers: a GattClient for the legacy path, a BleAttClient with one SocketAttManager queue per
 * connected device, the shared BleAttServer, and, when the device type is 2, the shared
 * GattServerManager. Each overridden method routes a request to one of these helpers based on the
 * end point's protocol version (isVersionAtLeast2, isVersionAtLeast8) and on
 * DeviceConstants.deviceType. Synchronous reads and writes post a message to a queue's send
 * handler, then block on a lock or condition until a reply or a 10 s timeout. init and deinit
 * start and stop each helper behind its own flag, destroy runs deinit and then closes handles and
 * threads, and setCallback and setAttributeCallback hand one listener to every helper.
 */
package com.xiaomi.mi_connect_service.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;

import com.google.protobuf.ByteString;
import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.continuity.proxy.BleGattServerManager;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AttrListener;
import com.xiaomi.mi_connect_service.BaseGovernor;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectCallback;
import com.xiaomi.mi_connect_service.proto.AttributeProto;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.miconnect.report.reporter.impl.BtConnectInfoReporter;
import app.timer.BleAttClient;
import app.timer.BleAttServer;
import app.timer.GattClient;
import app.timer.GattServerManager;
import app.discovery.BleDiscovery;
import app.discovery.BtDiscovery;
import app.discovery.EndPointListener;
import app.ble3.DeviceConstants;
import app.ble3.Logger2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself into the shared GattServerManager and BleAttServer instances, so the governor that
 * builds them first is their initial governor. getType later sets their governor field to
 * whichever governor calls it.
 */
public abstract class AbstractBtGovernor extends BaseGovernor {
  private static final String TAG = "AbstractBtGovernor";
  public final GattClient clientService;
  public final EndPointListener endPointManager;
  /**
   * Copy of DeviceConstants.deviceType taken in the constructor; 2 selects the GATT-server role.
   * Several methods read DeviceConstants.deviceType directly, so they agree with this field only
   * while that global keeps the value it had at construction.
   */
  public final int mode;
  public final BluetoothManager bluetoothManager;
  /**
   * Left null when the system has no Bluetooth manager or adapter; isRunning then reports false.
   */
  public BluetoothAdapter bluetoothAdapter;
  public final Context context;
  public final String packageName;
  public final BtUtils2 connectionConfig;
  public final BleAttServer bleServerService;
  public final BleAttClient bleClientService;
  /**
   * Assigned only when mode is 2 in the constructor and null otherwise. Every use either checks it
   * for null or sits behind a deviceType 2 test.
   */
  public GattServerManager serverService;
  /**
   * Stays 0 unless mode is 2; it is then 1 when the configuration reports BLE support and 2
   * otherwise. getScore adds attributes only when it is 1 or 2, and isRunning only logs on 2.
   */
  public int tvBleMode;
  public MiConnectCallback callback = null;
  public volatile int lastStatus = 0;
  public boolean listenerEnabled = true;
  /**
   * Serializes the single-slot write path of handleConnect across all calls on this governor. Each
   * pre-version-8 queue keeps one writeResult field, so a second concurrent write would overwrite
   * the first one's preset value and its result.
   */
  private final Object singleSlotWriteLock = new Object();
  /**
   * Plays the same role for the single-slot read path in handleRequest, guarding readResult and
   * attributeValue against a second concurrent read.
   */
  private final Object singleSlotReadLock = new Object();

  /**
   * Missing Bluetooth features, a missing manager or a missing adapter are only logged and do not
   * stop construction. Fields that depend on them stay null.
   */
  public AbstractBtGovernor(Context context) {
    this.context = context;
    PackageManager manager = context.getPackageManager();
    if (manager == null) {
      Logger2.error(TAG, "package manager is null");
    }

    if (!manager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
      Logger2.error(TAG, "BtGovernor: No Feature Bluetooth !!!");
    }

    this.connectionConfig = BtUtils2.getInstance();
    this.connectionConfig.getGlobalConfiguration();
    this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    if (this.bluetoothManager == null) {
      Logger2.error(TAG, "BtGovernor: No Bluetooth Service !!!");
    } else {
      this.bluetoothAdapter = bluetoothManager.getAdapter();
      if (this.bluetoothAdapter == null) {
        Logger2.error(TAG, "BtGovernor: Get BT Adapter Failed!!!");
      }
    }

    if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      Logger2.error(TAG, "BtGovernor: BT Low Energy No Supported !!!");
    }

    this.mode = DeviceConstants.deviceType;
    if (this.mode == 2) {
      if (this.connectionConfig.isMiTVSupportBle()) {
        this.tvBleMode = 1;
      } else {
        this.tvBleMode = 2;
      }
    }

    // GattClient state is set field by field. mtu starts at 23, the default ATT MTU, so
    // handleConnect sends 20-byte chunks until mtu changes. longWriteHeader points at the BtUtils2
    // instance whose serviceId caps the payload size in that method.
    GattClient client = new GattClient();
    client.connectionState = 0;
    client.chunks = new ArrayList<>();
    client.mtu = 23;
    client.debug = Boolean.FALSE;
    client.tag = "BleClientService";
    client.gattCallback = client.new GattCallback();
    client.lostListener = null;
    client.active = false;
    client.gattReady = false;
    client.receivingLongWrite = false;
    Logger2.info("BleClientService", " BleAttributeClientOperation Consturctor, dev.1.2.0");
    client.lock = new Object();
    client.context = context;
    client.longWriteHeader = BtUtils2.getInstance();
    client.connectionManager = new BleDiscovery(context);
    client.resetter = new BtDiscovery(context);
    client.gatt = null;
    // One EndPointListener instance is given to the GattClient, to the BleAttClient and to
    // endPointManager, so all three refer to the same end point registry.
    EndPointListener endPointListener = EndPointListener.InstanceHolder.INSTANCE;
    client.endPointTracker = endPointListener;
    this.clientService = client;
    if (this.mode == 2) {
      GattServerManager server;
      // The first governor constructed with mode 2 creates the process-wide GattServerManager and
      // hands it this governor; later governors get the existing instance.
      synchronized (GattServerManager.class) {
        if (GattServerManager.instance == null) {
          synchronized (GattServerManager.class) {
            if (GattServerManager.instance == null) {
              GattServerManager.instance = new GattServerManager(context, this);
            }
          }
        }
        server = GattServerManager.instance;
      }
      this.serverService = server;
    }

    // enabled is set to true and then to false, so it ends false. That lets init run its reset
    // block for this client the first time it is called.
    BleAttClient attClient = new BleAttClient();
    attClient.connectedDevices = new ConcurrentHashMap<>();
    attClient.enabled = true;
    attClient.governorListener = null;
    attClient.connectionListener = null;
    attClient.maxAttributeLength = 65023;
    attClient.headerLength = 3;
    attClient.headerByte0 = -1;
    attClient.headerByte1 = -2;
    attClient.enabled = false;
    Logger2.info("BleClientViaAttService", " BleClientService Consturctor, dev.1.2.0");
    attClient.governor = this;
    attClient.context = context;
    attClient.endPointRegistry = endPointListener;
    attClient.btIdHelper = BtUtils2.getInstance();
    // This single worker thread is shut down in destroy.
    attClient.executor = Executors.newSingleThreadExecutor();
    this.bleClientService = attClient;

    BleAttServer attServer;
    // Same lazy shared instance for BleAttServer. Unlike the GATT server it is created in every
    // mode and gets this governor on first construction.
    synchronized (BleAttServer.class) {
      if (BleAttServer.instance == null) {
        synchronized (BleAttServer.class) {
          if (BleAttServer.instance == null) {
            BleAttServer.instance = new BleAttServer(context, this);
          }
        }
      }
      attServer = BleAttServer.instance;
    }
    this.bleServerService = attServer;
    this.endPointManager = endPointListener;
    this.packageName = context.getPackageName();
  }

  /**
   * Status updates are ignored by this governor.
   */
  @Override
  public final void updateStatus(int newStatus, EndPoint endPoint) {}

  /**
   * Returns true only when the package manager reports the Bluetooth feature, bluetoothManager and
   * bluetoothAdapter both exist, and isEnabled returns true. An exception from the feature check
   * returns false at once, and an exception from isEnabled counts as disabled. Every path through
   * the while body ends in a break, so it runs exactly once.
   */
  @Override
  public boolean isRunning() {
    Logger2.verbose(TAG, "isAvailable enter");
    boolean isSupport = false;
    if (this.tvBleMode == 2) {
      Logger2.info(TAG, "MiTV Not support BLE Slave");
    }

    try {
      isSupport = this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    } catch (Exception e) {
      Logger2.error(TAG, "message is: " + e.getMessage());
      return false;
    }

    if (isSupport) {
      while (true) {
        if (this.bluetoothManager == null) {
          Logger2.error(TAG, "BtGovernor: getBTManager failed!!!");
        } else {
          BluetoothAdapter adapter = this.bluetoothAdapter;
          if (adapter != null) {
            isSupport = false;

            try {
              isSupport = adapter.isEnabled();
            } catch (Exception ex) {
              // treated as Bluetooth being off
            }

            if (isSupport) {
              Logger2.info(TAG, "BtGovernor: Bt State turn on");
              break;
            }

            if (!isSupport) {
              break;
            }
            continue;
          }

          Logger2.error(TAG, "BtGovernor: getBTAdapter failed!!!");
        }

        isSupport = false;
        break;
      }
    }

    if (!isSupport) {
      Logger2.debug(TAG, StringAppendHelper.appendBoolean("is support BT: ", isSupport));
    }

    return isSupport;
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }

  /**
   * Rejects every result for every appId and end point.
   */
  @Override
  public final boolean isValidResult(int appId, EndPoint endPoint) {
    return false;
  }

  /**
   * Hands one attribute listener to all helpers: the GattClient, each connected device's operation
   * queue, the BleAttClient itself, the GATT server and its dispatcher when deviceType is 2, and
   * the BleAttServer's sender. Each helper's monitor is held while its fields change, except for
   * the sender at the end.
   */
  public void setAttributeCallback(AttrListener callback) {
    Logger2.debug(TAG, "BleApi setAttributeCallback enter");

    synchronized (this.clientService) {
      this.clientService.connectionListener = callback;
    }

    synchronized (this.bleClientService) {
      for (BleAttClient.ConnectedDeviceInfo deviceInfo : this.bleClientService.connectedDevices.values()) {
        if (deviceInfo == null) {
          continue;
        }

        deviceInfo.operationQueue.gattServer = callback;
      }

      this.bleClientService.connectionListener = callback;
    }

    // serverService is non-null here only if deviceType was already 2 when the constructor ran.
    if (DeviceConstants.deviceType == 2) {
      synchronized (this.serverService) {
        this.serverService.attributeCallback = callback;
        this.serverService.dispatcher.gattServer = callback;
      }
    }

    this.bleServerService.attributeSender.gattServer = callback;
  }

  public final void enableStateListener() {
    Logger2.debug(TAG, "BleApi enableStateListener");
    this.listenerEnabled = true;
  }

  public final void disableStateListener() {
    Logger2.debug(TAG, "BleApi disableStateListener");
    this.listenerEnabled = false;
  }

  /**
   * Disconnects a remote client from the local server side. The BleAttServer branch is taken only
   * for a version 2 or later peer, when connectionConfig exists, the user is allowed and
   * deviceType is not 2. Every other non-null end point goes to serverService.disconnectSync, and
   * this returns false when serverService was never created.
   */
  public boolean disconnectServiceFromServer(EndPoint endPoint) {
    if (endPoint == null) {
      Logger2.error(TAG, "disconnect service from server fail for endPoint is null");
      return false;
    } else {
      if (this.connectionConfig != null && BtUtils2.isUserAllowed(this.context)) {
        if (BtUtils2.isVersionAtLeast2(endPoint)) {
          if (DeviceConstants.deviceType == 2) {
            if (this.serverService == null) {
              Logger2.error(TAG, "BleApi disconnectServiceFromServer mServerService is null");
              return false;
            }
            return this.serverService.disconnectSync(endPoint.bleDevice);
          } else if (this.bleServerService == null) {
            Logger2.error(TAG, "BleApi disconnectServiceFromServer mBleServerService is null");
            return false;
          } else {
            BleAttServer attServer = this.bleServerService;
            BluetoothDevice device = endPoint.bleDevice;
            boolean disconnected = false;
            // The server's monitor is held through the wait below, up to 3 s. Other synchronized
            // calls on this BleAttServer block until the disconnect finishes or times out.
            synchronized (attServer) {
              Logger2.debug("BleServerViaAttService",
                  "disconnectGattServerSync enter, address is " + BtCommonUtils.encryptMacAddress(device.getAddress()));
              // clients is keyed by the MAC address string. An address with no record returns
              // false, and no disconnect is requested.
              BleAttServer.ClientState clientInfo = attServer.clients.get(device.getAddress());
              if (clientInfo == null) {
                Logger2.error("BleServerViaAttService",
                    "disconnectGattServerSync, but address" + BtCommonUtils.encryptMacAddress(device.getAddress())
                        + "has not been record");
              } else {
                BleGattServerManager.getInstance(attServer.context).disconnectClient(device.getAddress());
                // wait up to 3 s for the disconnect callback
                synchronized (clientInfo.disconnectLock) {
                  try {
                    // Ends on a notify of disconnectLock or after 3000 ms, and a timeout does not
                    // throw. The result is whatever disconnected holds when the wait ends; an
                    // interrupt forces it to false.
                    clientInfo.disconnectLock.wait(3000L);
                  } catch (InterruptedException e) {
                    clientInfo.disconnected = false;
                  }
                }
                disconnected = clientInfo.disconnected;
                // Cleared after reading so the next disconnect of the same client starts from
                // false, not a stale true.
                clientInfo.disconnected = false;
              }
            }
            return disconnected;
          }
        }
      }

      if (this.serverService == null) {
        Logger2.error(TAG, "BleApi disconnectServiceFromServer mServerService is null");
        return false;
      } else {
        return this.serverService.disconnectSync(endPoint.bleDevice);
      }
    }
  }

  /**
   * Activates the local service and sets the server's governor to this. In mode 2 it returns -1 if
   * serverService is missing or the service is already active. On the BleAttServer path an already
   * running server is only logged, and the result stays 0. getScore refuses new attributes once
   * serviceActive is true, so attributes must be added after init clears that flag and before this
   * call.
   */
  @Override
  public int getType() {
    int retVal = 0;
    Logger2.debug(TAG, "BleApi addService enter");
    if (this.mode == 2) {
      if (this.serverService == null) {
        Logger2.debug(TAG, "BleApi mServerService is null");
        return -1;
      }

      String message = "mGovernor is: " + this;
      String TAG_server = this.serverService.logTag;
      Logger2.error(TAG_server, message, new Object[0]);
      // From here the shared server's governor field names the most recent caller, not the
      // governor that created it.
      this.serverService.governor = this;
      Logger2.error(TAG_server, "mGovernor is: " + this.serverService.governor + ", this is " + this.serverService);
      GattServerManager server = this.serverService;
      synchronized (server) {
        if (server.serviceActive) {
          Logger2.error(server.logTag, "service was already added");
          retVal = -1;
        } else {
          server.serviceActive = true;
          Logger2.info("SocketAttManager", "add Service");
        }
      }
    } else {
      this.bleServerService.governor = this;
      Logger2.info("BleServerViaAttService", "mGovernor is: " + this.bleServerService.governor + ", this is " + this.bleServerService);
      BleAttServer attServer = this.bleServerService;
      synchronized (attServer) {
        Logger2.info("BleServerViaAttService", "add Service enter");
        if (attServer.running) {
          Logger2.error("BleServerViaAttService", "service was already added");
        } else {
          attServer.running = true;
          Logger2.info("SocketAttManager", "add Service");
        }
      }
    }

    return retVal;
  }

  /**
   * Writes info's payload to the peer attribute named by info.uuid and returns 0 on success.
   * Version 2 or later peers go through the device's SocketAttManager. Version 8 or later peers
   * get their own sequence id and condition, so several writes can be in flight; older version-2
   * peers share id 0 and one result slot. Peers older than version 2 use the GattClient and write
   * the framed payload in MTU-sized chunks. On the version-2 path, 0 and -99 pass through
   * unchanged and any other outcome becomes -1.
   */
  @Override
  public int handleConnect(ConnectionInfo2 info, EndPoint endPoint) {
    Logger2.debug(TAG, "BleApi writeAttribute enter");
    int retValue = 0;
    if (BtUtils2.isVersionAtLeast2(endPoint)) {
      Logger2.debug(TAG, "BleApi writeAttribute ver 2");
      if (endPoint == null) {
        Logger2.error("BleClientViaAttService", "writeAttribute fail");
        retValue = -1;
      } else {
        BleAttClient.ConnectedDeviceInfo deviceInfo = this.bleClientService.getConnectedDeviceInfo(endPoint);
        if (deviceInfo == null) {
          Logger2.debug("BleClientViaAttService", "connectedDeviceInfo of device is null");
          retValue = -1;
        } else {
          SocketAttManager queue = deviceInfo.operationQueue;
          Logger2.debug("SocketAttManager", "writeAttribute");
          if (info.uuid == null) {
            Logger2.error("SocketAttManager", "endPoint or attr or attr' UUID is null");
            retValue = -1;
          } else {
            // The end point is flagged connected before the request is sent, whatever the write's
            // outcome.
            endPoint.connected = true;
            int sequenceId;
            if (BtUtils2.isVersionAtLeast8(endPoint)) {
              // Only version 8 or later peers get fresh ids. Older ones always send 0, so their
              // replies cannot be told apart and must use the single-slot branch.
              sequenceId = queue.nextSequenceId();
            } else {
              sequenceId = 0;
            }
            AttributeProto.AttrWriteRequest request = AttributeProto.AttrWriteRequest.newBuilder()
                .setUuid(info.uuid.toString()).setValue(ByteString.copyFrom(info.getPayload()))
                .setDisctype(endPoint.discType.getId()).build();
            AttributeProto.AttrOps ops = AttributeProto.AttrOps.newBuilder()
                .setWriteReq(request).setSequenceId(sequenceId).build();
            if (BtUtils2.isVersionAtLeast8(endPoint)) {
              // The send thread reports a write (arg2 1) in readConditions and readResults.
              queue.readLock.lock();
              try {
                // The result starts at 1, which the check below treats as failure. If nothing
                // overwrites it within the 10 s wait, the stored 1 becomes -1.
                queue.readResults.put(sequenceId, 1);
                Condition condition = queue.readLock.newCondition();
                // The condition is registered under the sequence id and the peer's address while
                // readLock is held. Signalling it requires readLock, which is released only by
                // await, so a signal cannot arrive before this thread is waiting.
                queue.readConditions.addCondition(sequenceId, condition, endPoint.bleDevice.getAddress());
                Message message = queue.sendHandler.obtainMessage();
                message.what = 1;
                message.arg1 = 1;
                // arg2 1 marks a write request
                message.arg2 = 1;
                message.obj = endPoint;
                message.getData().putByteArray(queue.sendDataKey, ops.toByteArray());
                Logger2.info("SocketAttManager", "writeAttribute is ongoing");
                Logger2.info("SocketAttManager", "write index = " + sequenceId);
                queue.sendHandler.sendMessage(message);
                // await releases readLock while it waits, so other writes on this queue can
                // register in the meantime. A timeout does not throw; it only shows up in the
                // stored result.
                condition.await(10000L, TimeUnit.MILLISECONDS);
                Integer result = queue.readResults.get(sequenceId);
                Logger2.error("SocketAttManager", "writeAttribute mWriteRes: " + result);
                // Example: a stored 0 returns 0 and -99 returns -99. A leftover 1, any other code,
                // or a missing entry returns -1.
                if (result == null || result.intValue() != 0 && result.intValue() != -99) {
                  retValue = -1;
                } else {
                  retValue = result;
                }
              } catch (InterruptedException e) {
                Logger2.error("SocketAttManager", "message is " + e.getMessage());
                retValue = -1;
              } catch (Exception e) {
                Logger2.error("SocketAttManager", "message is " + e.getMessage());
                retValue = -1;
              } finally {
                // Both maps lose this sequence id on every exit, including timeouts and
                // exceptions, so entries do not pile up request after request.
                if (BtUtils2.isVersionAtLeast8(endPoint)) {
                  queue.readConditions.removeCondition(sequenceId);
                  queue.readResults.remove(Integer.valueOf(sequenceId));
                }
                queue.readLock.unlock();
              }
            } else {
              // The message is sent while writeResultLock is held, and wait releases that lock.
              // Any thread that notifies writeResultLock must hold it, so the notify cannot be
              // lost before this thread starts waiting.
              synchronized (this.singleSlotWriteLock) {
              synchronized (queue.writeResultLock) {
                // Preset to 1 so a 10 s timeout with no reply reads as failure. An interrupt is
                // only printed, and the method goes on to read the slot.
                queue.writeResult = 1;
                Message message = queue.sendHandler.obtainMessage();
                message.what = 1;
                message.arg1 = 1;
                message.arg2 = 1;
                message.obj = endPoint;
                message.getData().putByteArray(queue.sendDataKey, ops.toByteArray());
                queue.sendHandler.sendMessage(message);
                try {
                  Logger2.error("SocketAttManager", "writeAttribute is ongoing");
                  queue.writeResultLock.wait(10000L);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }
              // Read outside writeResultLock but still inside singleSlotWriteLock, so no other
              // single-slot write can reset the slot in between.
              Logger2.error("SocketAttManager", "writeAttribute mWriteRes: " + queue.writeResult);
              retValue = queue.writeResult;
              if (retValue != 0 && retValue != -99) {
                retValue = -1;
              }
              }
            }
          }
        }
      }
      if (retValue == 0) {
        return retValue;
      }
    } else {
      // On the pre-version-2 path the whole write holds the GattClient monitor, so only one legacy
      // read or write runs at a time.
      if (this.clientService == null) {
        Logger2.error(TAG, "BleApi writeAttribute mClientService is null");
        return -1;
      }

      GattClient client = this.clientService;
      synchronized (client) {
        if (endPoint == null || endPoint.bleDevice == null) {
          Logger2.error(client.tag, "ERROR: endPoint or bleDevice or attr is null");
          retValue = -1;
        } else if (!client.isConnectedWithMiConnectService()) {
          Logger2.error(client.tag, "ERROR: GATT still not ready");
          retValue = -1;
        } else {
          Logger2.debug(client.tag, "writeAttribute, UUID=" + info.uuid.toString());
          BluetoothGattService service = client.service;
          if (service == null) {
            Logger2.error(client.tag, "ERROR: GATT Discovery Service is NULL");
            retValue = -1;
          } else {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(info.uuid);
            if (characteristic == null) {
              Logger2.error(client.tag, "Characteristic " + info.uuid + " was not found");
              retValue = -1;
            } else {
              // Three bytes of each ATT write are protocol overhead, so with the initial mtu of 23
              // each chunk carries 20 bytes.
              int chunkSize = client.mtu - 3;
              byte[] payload = BtCommonUtils.sendAttributePayloadProcess(info.getPayload());
              // The processed payload must not exceed the serviceId value held by BtUtils2, which
              // serves as the size cap here. A longer payload fails with -1 before anything is
              // sent.
              if (payload.length <= client.longWriteHeader.serviceId) {
                // gattReady is true only while the chunk loop runs and is cleared after it, even
                // when a chunk fails.
                client.gattReady = true;
                // 0xFF marker followed by the big-endian payload length
                short length = (short) payload.length;
                // Example: a 300-byte payload gets the header FF 01 2C and a 303-byte framed
                // buffer. With 20-byte chunks that is 15 full chunks plus one chunk of 3 bytes.
                byte[] header = {-1, (byte) (length >> 8 & 0xff), (byte) (length & 0xff)};
                int total = payload.length + 3;
                byte[] framed = new byte[total];
                System.arraycopy(header, 0, framed, 0, 3);
                System.arraycopy(payload, 0, framed, 3, payload.length);
                int chunkLength;
                for (int offset = 0; offset < total; offset += chunkLength) {
                  chunkLength = Math.min(chunkSize, total - offset);
                  byte[] chunk = new byte[chunkLength];
                  System.arraycopy(framed, offset, chunk, 0, chunkLength);
                  if (client.debug) {
                    Logger2.debug(client.tag, "Data: " + PrivacyUtils2.hexDump(chunkLength, chunk));
                  }
                  characteristic.setValue(chunk);
                  // Each chunk is written synchronously. The first non-zero status stops the loop
                  // and returns -1, but the chunks already written stay on the peer.
                  int status = client.writeCharacteristicSync(characteristic);
                  if (status != 0) {
                    Logger2.debug(client.tag,
                        "ERROR: writeAttribute, write characteristic failed, status=" + status);
                    retValue = -1;
                    break;
                  }
                }
                client.gattReady = false;
              } else {
                Logger2.error(client.tag, "ERROR: length is too big");
                retValue = -1;
              }
            }
          }
        }
      }
    }

    return retValue;
  }

  /**
   * Enables notifications for info.uuid and returns 0 in every case; failures are only logged. For
   * version 2 or later peers nothing is enabled, and the method only checks that the device has a
   * connection record. The legacy path turns on local notification delivery, then writes the
   * descriptor so the peer starts sending.
   */
  @Override
  public int checkConnectable(ConnectionInfo2 info, EndPoint endPoint) {
    if (BtUtils2.isVersionAtLeast2(endPoint)) {
      if (endPoint == null) {
        Logger2.error("BleClientViaAttService", "setAttributeNotification fail");
      } else if (this.bleClientService.getConnectedDeviceInfo(endPoint) == null) {
        Logger2.debug("BleClientViaAttService", "connectedDeviceInfo of device is null");
      }
    } else {
      GattClient client = this.clientService;
      synchronized (client) {
        if (client.debug) {
          Logger2.debug(client.tag, "setAttributeNotification uuid = " + info.uuid.toString());
        }
        if (!client.isConnectedWithMiConnectService()) {
          Logger2.error(client.tag, "ERROR: GATT still not ready");
        } else {
          BluetoothGattService service = client.service;
          if (service == null) {
            Logger2.error(client.tag, "ERROR: GATT Discovery Service is NULL");
          } else {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(info.uuid);
            if (characteristic == null) {
              Logger2.error(client.tag, "ERROR: gatt char was not found");
            } else {
              if (!client.gatt.setCharacteristicNotification(characteristic, true)) {
                Logger2.error(client.tag, "ERROR: setCharNotification failed");
              }
              // Client Characteristic Configuration descriptor
              BluetoothGattDescriptor descriptor =
                  characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
              if (descriptor == null) {
                Logger2.error(client.tag, "CCC descriptor is null");
              } else {
                // 01 00 is the little-endian 0x0001 that enables notifications in this descriptor.
                descriptor.setValue(new byte[]{1, 0});
                // Readiness is checked again right before the descriptor write, because the link
                // state can change after the first check.
                if (!client.isConnectedWithMiConnectService()) {
                  Logger2.error(client.tag, "ERROR: GATT still not ready");
                } else {
                  int status = client.writeDescriptorSync(descriptor);
                  if (status != 0) {
                    Logger2.error(client.tag, "ERROR: setAttributeNotification, status=" + status);
                  }
                }
              }
            }
          }
        }
      }
    }

    return 0;
  }

  /**
   * Pushes info's payload to a connected peer as a notification and returns 0 on success. The
   * version-2 route needs the peer's deviceStates entry to be Boolean true, the user to be
   * allowed, and the peer to be version 2 or later. It uses the GATT server's dispatcher on
   * deviceType 2 and the BleAttServer otherwise. All other calls fall through to chunked
   * notifications from the GATT server on deviceType 2, or to BleAttServer.sendAttribute.
   */
  @Override
  public int handlePairing(ConnectionInfo2 info, EndPoint endPoint) {
    Logger2.info(TAG, "BleApi notifyAttributeChange enter");
    int retVal = 0;
    Boolean isBleBecomeDefaultApp = null;
    if (endPoint != null && endPoint.bleDevice != null) {
      // A missing or non-true entry, or a null end point or device, leaves the value null and
      // skips the version-2 route.
      isBleBecomeDefaultApp = (Boolean) this.connectionConfig.deviceStates.get(endPoint.bleDevice);
    }

    if (this.connectionConfig != null && isBleBecomeDefaultApp != null && isBleBecomeDefaultApp) {
      if (BtUtils2.isUserAllowed(this.context)) {
        if (BtUtils2.isVersionAtLeast2(endPoint)) {
          if (DeviceConstants.deviceType == 2) {
            if (this.serverService == null) {
              Logger2.error(TAG, "BleApi notifyAttributeChange mServerService is null");
              return -1;
            }
            if (endPoint == null) {
              Logger2.error(this.serverService.logTag, "notifyAttribute fail", new Object[0]);
              return -1;
            }
            return this.serverService.dispatcher.notifyAttribute(info, endPoint);

          } else {
            if (this.bleServerService == null) {
              Logger2.error(TAG, "BleApi notifyAttributeChange mBleGattServerManager is null");
              return -1;
            }
            return this.bleServerService.sendAttribute(info, endPoint);
          }
        }
      }
    }

    if (DeviceConstants.deviceType == 2) {
      if (this.serverService == null) {
        Logger2.error(TAG, "BleApi notifyAttributeChange mServerService is null");
        return -1;
      } else {
        GattServerManager server = this.serverService;
        // The server monitor is held across the whole chunk loop, so other synchronized server
        // operations, such as adding attributes or removing the service, cannot interleave with a
        // multi-chunk notification.
        synchronized (server) {
          if (server.logEnabled) {
            Logger2.debug(server.logTag, "notifyAttribute=" + info.uuid.toString());
          }
          if (!server.serviceActive) {
            Logger2.error(server.logTag, "no service was active");
            retVal = -1;
          } else {
            BluetoothGattCharacteristic characteristic = null;
            // Attributes are found by a linear scan that compares UUID strings. The first match
            // wins, and entries with a null UUID are skipped.
            for (Object attribute : server.attributes.values()) {
              BluetoothGattCharacteristic candidate = (BluetoothGattCharacteristic) attribute;
              if (candidate.getUuid() == null) {
                Logger2.debug(server.logTag, "Charactertistic uuid is null");
                continue;
              }
              if (server.logEnabled) {
                Logger2.debug(server.logTag, "notifyAttribute loop=" + candidate.getUuid().toString());
              }
              if (candidate.getUuid().toString().equals(info.uuid.toString())) {
                characteristic = candidate;
                break;
              }
            }

            GattServerManager.ConnectedDevice device;
            if (characteristic == null) {
              Logger2.error(server.logTag, "failed to covert Attribute to GATT Characteristic");
              retVal = -1;
            } else if (endPoint != null && (device = server.connectedDevices.get(endPoint.bleDevice)) != null) {
              int chunkSize = device.mtu - 3;
              // ATT attribute values are limited to 512 bytes, so large MTUs are clamped. An mtu
              // of 517 gives 514, which is cut to 512; an mtu of 23 gives 20.
              if (chunkSize > 512) {
                chunkSize = 512;
              }
              byte[] payload = BtCommonUtils.sendAttributePayloadProcess(info.getPayload());
              // Uses the same size cap and 3-byte length header as the legacy write in
              // handleConnect, with the cap read from server.protocol.serviceId.
              if (payload.length <= server.protocol.serviceId) {
                // 0xFF marker followed by the big-endian payload length
                short length = (short) payload.length;
                byte[] header = {-1, (byte) (length >> 8 & 0xff), (byte) (length & 0xff)};
                int total = payload.length + 3;
                byte[] framed = new byte[total];
                System.arraycopy(header, 0, framed, 0, 3);
                System.arraycopy(payload, 0, framed, 3, payload.length);
                int chunkLength;
                for (int offset = 0; offset < total; offset += chunkLength) {
                  chunkLength = Math.min(chunkSize, total - offset);
                  byte[] chunk = new byte[chunkLength];
                  System.arraycopy(framed, offset, chunk, 0, chunkLength);
                  characteristic.setValue(chunk);
                  // A failed notification stops the loop and returns -1; earlier chunks have
                  // already gone out.
                  if (!server.sendNotificationSync(characteristic, endPoint)) {
                    Logger2.error(server.logTag, "notification fail");
                    retVal = -1;
                    break;
                  }
                }
              } else {
                Logger2.error(server.logTag, "ERROR: length is too big");
                retVal = -1;
              }
            } else {
              Logger2.error(server.logTag, "device is null. not connected");
              retVal = -1;
            }
          }
        }
        return retVal;
      }
    } else if (this.bleServerService == null) {
      Logger2.error(TAG, "BleApi notifyAttributeChange mBleGattServerManager is null");
      return -1;
    } else {
      return this.bleServerService.sendAttribute(info, endPoint);
    }
  }

  /**
   * Connects this device to the end point for appId and returns 0 on success. It first claims the
   * end point in the shared registry, then connects while holding connectionConfig.deviceLock.
   * estimateDistance takes the same lock, so a connect and a disconnect never overlap. Success and
   * failure are both reported through BtConnectReports with the codes shown.
   */
  @Override
  public int processResult(int appId, EndPoint endPoint) {
    Logger2.debug(TAG, "BtAbstract connectService enter, appId= %d", appId);
    if (endPoint == null) {
      Logger2.error(TAG, "EndPoint is null");
      return -1;
    } else {
      EndPoint foundEndPoint = this.endPointManager.findPending(endPoint);
      // A pending record already marked connected means another connect got there first. The call
      // is reported with codes 1003 and -1814 and rejected.
      if (foundEndPoint != null && foundEndPoint.connected) {
        Logger2.error(TAG, "endPoint already connected");

        BtConnectReports.finishConnect(endPoint, BtConnectInfoReporter.getInstance(), 1003, -1814);
        return -1;
      } else {
        if (foundEndPoint != null) {
          // Marking the record now sends a second concurrent call for the same end point to the
          // already-connected exit above. The flag is cleared again if the connect fails.
          foundEndPoint.connected = true;
        }

        EndPointListener manager = this.endPointManager;
        synchronized (manager) {
          // register the end point unless an equal one is already pending
          Iterator iterator = manager.pendingList.iterator();
          // Registering under the manager's monitor keeps two callers from both adding the same
          // end point. isSameEndPoint decides equality, and a new entry also gets its id hash
          // stored through putIdHash.
          boolean listed = false;
          while (iterator.hasNext()) {
            if (EndPointListener.isSameEndPoint(((EndPointRecord) iterator.next()).endPoint, endPoint)) {
              listed = true;
              break;
            }
          }
          if (!listed) {
            EndPointRecord entry = new EndPointRecord();
            entry.endPoint = endPoint;
            manager.putIdHash(endPoint);
            manager.pendingList.add(entry);
          }
        }

        int retVal = 0;
        synchronized (this.connectionConfig.deviceLock) {
          Logger2.info(TAG, "connectService version:" + endPoint.versionMinor);
          if (BtUtils2.isVersionAtLeast2(endPoint)) {
            retVal = this.bleClientService.connectAppId(appId, endPoint);
            Logger2.info(TAG, "connectService via Socket att");
            // After a first failure the attempt is reported and connectAppId is tried once more;
            // the retry's result is final.
            if (retVal != 0) {
              String TAG_client;

              try {
                // getDeclaredField looks only at the governor's runtime class. A TAG declared in a
                // superclass, or any other lookup failure, falls back to "none".
                Field tag_field = endPoint.governor.getClass().getDeclaredField("TAG");
                tag_field.setAccessible(true);
                TAG_client = (String) tag_field.get(endPoint.governor);
              } catch (Exception e) {
                Logger2.error(TAG, "message is: " + e.getMessage());
                TAG_client = "none";
              }

              // The value is 16 by default and 8 for a classic-only device or an end point whose
              // deviceType is 2. It is only passed to reportConnect.
              int scanMode = 16;
              if (endPoint.bleDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || endPoint.deviceType == 2) {
                scanMode = 8;
              }

              BtConnectInfoReporter.getInstance().reportConnect(BtUtils2.first3BytesToString(endPoint.getIdHash()), BtUtils2.TIMEOUT_SHORT, TAG_client, scanMode, endPoint.deviceType, endPoint.rawDistance);
              retVal = this.bleClientService.connectAppId(appId, endPoint);
            }

            Logger2.info(TAG, "BtAbstract connectService finish");
          } else {
            if (this.clientService == null) {
              Logger2.error(TAG, "BleApi connectService mClientService is null");
              BtConnectInfoReporter.getInstance().finishConnect(1003, -1815, BtUtils2.first3BytesToString(endPoint.getIdHash()));
              return -1;
            }

            retVal = this.clientService.connect(appId, endPoint);
          }
        }

        // On failure the claim is undone: the pending record is unflagged,
        // deleteConnectedWithoutLost drops the end point, and the failure is reported. Success is
        // reported with codes 1001 and 2.
        if (retVal != 0) {
          if (foundEndPoint != null) {
            foundEndPoint.connected = false;
          }

          this.endPointManager.deleteConnectedWithoutLost(endPoint);
          BtConnectReports.finishConnect(endPoint, BtConnectInfoReporter.getInstance(), 1003, -2);
        } else {
          BtConnectReports.finishConnect(endPoint, BtConnectInfoReporter.getInstance(), 1001, 2);
        }

        Logger2.info(TAG, "BtAbstract connectService finish");
        return retVal;
      }
    }
  }

  /**
   * Disconnects the end point through the helper that matches its version and returns that
   * helper's result. It holds connectionConfig.deviceLock as processResult does. The end point is
   * removed from the registry whatever the disconnect returns; only a missing helper returns -1
   * before that removal.
   */
  @Override
  public int estimateDistance(EndPoint endPoint) {
    Logger2.info(TAG, "BtAbstract disconnectService enter");
    synchronized (this.connectionConfig.deviceLock) {
      int result;
      if (BtUtils2.isVersionAtLeast2(endPoint)) {
        if (this.bleClientService == null) {
          Logger2.error(TAG, "BleApi disconnectService mBleClientService is null");
          return -1;
        }
        result = this.bleClientService.disconnectEndPoint(endPoint);
      } else {
        if (this.clientService == null) {
          Logger2.error(TAG, "BleApi disconnectService mClientService is null");
          return -1;
        }
        result = this.clientService.disconnect(endPoint);
      }

      Logger2.info(TAG, "BtAbstract disconnectService finish");
      this.endPointManager.deleteConnectedWithoutLost(endPoint);
      return result;
    }
  }

  /**
   * Adds info as an attribute to the GATT server's table. It proceeds only when tvBleMode is 1 or
   * 2, meaning mode was 2 at construction, and returns -1 otherwise. It also returns -1 once the
   * service is active. A duplicate found by hasAttribute is left as it is and still returns 0.
   */
  @Override
  public int getScore(ConnectionInfo2 info) {
    int out = 0;
    Logger2.debug(TAG, "BleApi addAttribute enter");
    int result = -1;

    if (this.tvBleMode == 2 || this.tvBleMode == 1) {
      if (this.serverService == null) {
        Logger2.debug(TAG, "BleApi removeAttribute mServerService null");
        return -1;
      }
      String TAG_server = this.serverService.logTag;
      synchronized (this.serverService) {
        Logger2.debug(TAG_server, "add attribute enter");
        if (this.serverService.serviceActive) {
          out = -1;
        } else {
          if (this.serverService.logEnabled) {
            Logger2.debug(TAG_server, "add atrribute=" + info.uuid.toString());
          }
          if (!this.serverService.hasAttribute(info)) {
            // The table is keyed by the ConnectionInfo2 itself and holds the characteristic built
            // from it, which handlePairing later scans by UUID.
            this.serverService.attributes.put(info, GattServerManager.buildCharacteristic(info));
          }
        }
      }
      result = out;
    }

    return result;
  }

  /**
   * Returns 0 in every case. For version 2 or later peers it only checks for a connection record
   * and logs when there is none; older peers are not touched.
   */
  @Override
  public int handleSecurity(ConnectionInfo2 info, EndPoint endPoint) {
    if (BtUtils2.isVersionAtLeast2(endPoint)) {
      if (endPoint == null) {
        Logger2.error("BleClientViaAttService", "unsetAttributeNotification fail");
      } else if (this.bleClientService.getConnectedDeviceInfo(endPoint) == null) {
        Logger2.debug("BleClientViaAttService", "connectedDeviceInfo of device is null");
      }
    }

    return 0;
  }

  /**
   * Reads the peer attribute named by info.uuid into info's payload and returns 0 on success. It
   * mirrors handleConnect. Version 8 or later peers use per-request sequence ids with responseLock
   * and its maps. Older version-2 peers use the queue's single readResult slot, and pre-version-2
   * peers read through the GattClient. 0 and -99 pass through and other outcomes become -1; the
   * payload is set only when the result is 0.
   */
  @Override
  public int handleRequest(ConnectionInfo2 info, EndPoint endPoint) {
    Logger2.debug(TAG, "BleApi readAttribute enter");
    int retValue = 0;
    if (BtUtils2.isVersionAtLeast2(endPoint)) {
      Logger2.debug(TAG, "BleApi readAttribute ver 2");
      if (endPoint == null) {
        Logger2.error("BleClientViaAttService", "readAttribute fail");
        retValue = -1;
      } else {
        BleAttClient.ConnectedDeviceInfo deviceInfo = this.bleClientService.getConnectedDeviceInfo(endPoint);
        if (deviceInfo == null) {
          Logger2.debug("BleClientViaAttService", "connectedDeviceInfo of device is null");
          retValue = -1;
        } else {
          SocketAttManager queue = deviceInfo.operationQueue;
          Logger2.debug("SocketAttManager", "readAttribute");
          if (info.uuid == null) {
            Logger2.error("SocketAttManager", "endPoint or attr or attr's UUID is null");
            retValue = -1;
          } else {
            endPoint.connected = true;
            int sequenceId;
            if (BtUtils2.isVersionAtLeast8(endPoint)) {
              sequenceId = queue.nextSequenceId();
            } else {
              sequenceId = 0;
            }
            AttributeProto.AttrReadRequest request = AttributeProto.AttrReadRequest.newBuilder()
                .setUuid(info.uuid.toString()).setDisctype(endPoint.discType.getId()).build();
            AttributeProto.AttrOps ops = AttributeProto.AttrOps.newBuilder()
                .setReadReq(request).setSequenceId(sequenceId).build();
            if (BtUtils2.isVersionAtLeast8(endPoint)) {
              // The send thread and the READRSP handler report a read (arg2 2) in responseConditions
              // and responseResults.
              queue.responseLock.lock();
              try {
                // Preset to 1, so a timed-out read ends as -1. The reply path must replace it with
                // 0 or -99 for the read to count.
                queue.responseResults.put(sequenceId, 1);
                Condition condition = queue.responseLock.newCondition();
                queue.responseConditions.addCondition(sequenceId, condition, endPoint.bleDevice.getAddress());
                Logger2.info("SocketAttManager", "read index = " + sequenceId);
                // The request's ConnectionInfo2 is parked on the queue under its sequence id. The
                // READRSP handler gives info the value only when the result is 0.
                queue.pendingReads.put(sequenceId, info);
                Message message = queue.sendHandler.obtainMessage();
                message.what = 1;
                message.arg1 = 1;
                // arg2 2 marks a read request
                message.arg2 = 2;
                message.obj = endPoint;
                message.getData().putByteArray(queue.sendDataKey, ops.toByteArray());
                queue.sendHandler.sendMessage(message);
                condition.await(10000L, TimeUnit.MILLISECONDS);
                Integer result = queue.responseResults.get(sequenceId);
                Logger2.error("SocketAttManager", "read mReadRes: " + result);
                if (result == null || result.intValue() != 0 && result.intValue() != -99) {
                  retValue = -1;
                } else {
                  retValue = result;
                }
              } catch (InterruptedException e) {
                Logger2.error("SocketAttManager", "message is " + e.getMessage());
                retValue = -1;
              } catch (Exception e) {
                Logger2.error("SocketAttManager", "message is " + e.getMessage());
                retValue = -1;
              } finally {
                if (BtUtils2.isVersionAtLeast8(endPoint)) {
                  queue.responseConditions.removeCondition(sequenceId);
                  queue.responseResults.remove(Integer.valueOf(sequenceId));
                  // pendingReads is cleared with the other maps on every exit, so the queue holds
                  // no reference to info after the call returns.
                  queue.pendingReads.remove(Integer.valueOf(sequenceId));
                }
                queue.responseLock.unlock();
              }
            } else {
              // The governor-wide lock and the per-queue monitor play the same roles as in the
              // single-slot write. info is parked in attributeValue for the reply path.
              synchronized (this.singleSlotReadLock) {
              synchronized (queue.readResultLock) {
                queue.readResult = 1;
                queue.attributeValue = info;
                Message message = queue.sendHandler.obtainMessage();
                message.what = 1;
                message.arg1 = 1;
                message.arg2 = 2;
                message.obj = endPoint;
                message.getData().putByteArray(queue.sendDataKey, ops.toByteArray());
                queue.sendHandler.sendMessage(message);
                try {
                  queue.readResultLock.wait(10000L);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }
              // Only when the result is 0 is the payload copied, from whatever attributeValue
              // holds when the wait ends. singleSlotReadLock is still held, so no other
              // single-slot read can replace attributeValue first.
              if (queue.readResult == 0) {
                info.setPayload(queue.attributeValue.getPayload());
              }
              retValue = queue.readResult;
              if (retValue != 0 && retValue != -99) {
                retValue = -1;
              }
              }
            }
          }
        }
      }
      if (retValue == 0) {
        return 0;
      }
    } else {
      if (this.clientService == null) {
        Logger2.error(TAG, "BleApi readAttribute mClientService is null");
        return -1;
      }

      // The legacy read holds the GattClient monitor like the legacy write, so reads and writes on
      // this path run one at a time.
      GattClient client = this.clientService;
      synchronized (client) {
        if (endPoint != null && endPoint.bleDevice != null) {
          if (!client.isConnectedWithMiConnectService()) {
            Logger2.error(client.tag, "ERROR: GATT still not ready");
            retValue = -1;
          } else {
            Logger2.debug(client.tag, "readAttribute, UUID=" + info.uuid.toString());
            BluetoothGattService service = client.service;
            if (service == null) {
              Logger2.error(client.tag, "ERROR: GATT Discovery Service is NULL");
              retValue = -1;
            } else {
              BluetoothGattCharacteristic characteristic = service.getCharacteristic(info.uuid);
              if (characteristic == null) {
                Logger2.error(client.tag, "Characteristic " + info.uuid + " was not found");
                retValue = -1;
              } else {
                // gattReady brackets the synchronous read and is cleared on both success and
                // failure. A null from readCharacteristicSync means the read failed.
                client.gattReady = true;
                BluetoothGattCharacteristic readCharacteristic = client.readCharacteristicSync(characteristic);
                if (readCharacteristic != null) {
                  info.setPayload(readCharacteristic.getValue());
                  client.gattReady = false;
                } else {
                  Logger2.error(client.tag, "ERROR: Characteristic reading failed, char is null");
                  client.gattReady = false;
                  retValue = -1;
                }
              }
            }
          }
        } else {
          Logger2.error(client.tag, "endPoint or bonjourService or attr is null");
          retValue = -1;
        }
      }
    }
    return retValue;
  }

  /**
   * Removes the local service and returns 0 on success. In mode 2 it first deactivates the GATT
   * server and removes its dispatcher's service. The result then depends only on the BleAttServer
   * step, which needs the server, a connectionConfig and an allowed user. Example: in mode 2 with
   * the user not allowed, the GATT service is removed yet the method returns -1. A service that is
   * already removed is only logged and still yields 0.
   */
  @Override
  public int getStatus() {
    int out = 0;
    Logger2.debug(TAG, "BleApi removeService enter");
    if (this.mode == 2) {
      if (this.serverService == null) {
        Logger2.debug(TAG, "BleApi mServerService is null");
        return -1;
      }

      synchronized (this.serverService) {
        if (!this.serverService.serviceActive) {
          Logger2.error(this.serverService.logTag, "no service to remove");
        } else {
          this.serverService.serviceActive = false;
          this.serverService.dispatcher.removeService();
        }
      }
    }

    if (this.bleServerService == null) {
      Logger2.debug(TAG, "BleApi mBleServerService is null");
      return -1;
    } else if (this.connectionConfig != null && BtUtils2.isUserAllowed(this.context)) {
      synchronized (this.bleServerService) {
        if (!this.bleServerService.running) {
          Logger2.error("BleServerViaAttService", "no service to remove");
        } else {
          this.bleServerService.running = false;
          this.bleServerService.attributeSender.removeService();
        }
      }
      return out;
    } else {
      return -1;
    }
  }

  /**
   * Hands the connection callback to every helper. On deviceType 2 it also starts the GATT server
   * dispatcher's threads, and in every mode the BleAttServer sender's threads. The deviceType 2
   * part needs serverService, which exists only if deviceType was 2 at construction.
   */
  public void setCallback(MiConnectCallback callback) {
    Logger2.debug(TAG, "BleApi setCallback");
    this.callback = callback;
    this.clientService.lostListener = callback;
    this.bleClientService.governorListener = callback;
    if (DeviceConstants.deviceType == 2) {
      this.serverService.connectionListener = callback;
      this.serverService.dispatcher.startThreads();
    }

    this.bleServerService.connectionListener = callback;
    this.bleServerService.attributeSender.startThreads();
  }

  /**
   * Brings each helper to a clean started state. Each block is guarded by that helper's own flag,
   * so a second init leaves already started helpers untouched; deinit clears the flags so init can
   * run them again. It also clears serviceActive and running, which getType and getStatus toggle
   * afterwards.
   */
  public void init() {
    synchronized (this.clientService) {
      Logger2.debug(this.clientService.tag, "init enter, mIsInitiated=" + this.clientService.active);
      if (!this.clientService.active) {
        // A GATT handle left from an earlier session is closed and dropped before the client is
        // marked active.
        BluetoothGatt gatt = this.clientService.gatt;
        if (gatt != null) {
          gatt.close();
          this.clientService.gatt = null;
        }

        this.clientService.endPoint = null;
        this.clientService.service = null;
        this.clientService.connectionState = BluetoothProfile.STATE_DISCONNECTED;
        this.clientService.chunks.clear();
        this.clientService.endPointTracker.start();
        this.clientService.active = true;
      }
    }

    if (DeviceConstants.deviceType == 2) {
      synchronized (this.serverService) {
        Logger2.debug(this.serverService.logTag, "init enter, mIsInitiated=" + this.serverService.started);
        if (!this.serverService.started) {
          BluetoothGattServer gattServer = this.serverService.gattServer;
          if (gattServer != null) {
            gattServer.close();
            this.serverService.gattServer = null;
          } else {
            Logger2.debug(this.serverService.logTag, "Info: gattOperationValid is false");
          }

          this.serverService.endPoints.clear();
          this.serverService.connectedDevices.clear();
          this.serverService.serviceActive = false;

          SocketAttManager dispatcher = this.serverService.dispatcher;
          ((HashMap) dispatcher.localGattStore.value).clear();
          dispatcher.resetWaiters();
          // The GATT service is registered again only after the old server handle is closed and
          // the dispatcher is cleared, and started is set last.
          this.serverService.registerService();

          this.serverService.started = true;
        }
      }
    }

    synchronized (this.bleClientService) {
      Logger2.debug("BleClientViaAttService", "init enter, mIsInitiated=" + this.bleClientService.enabled);
      if (!this.bleClientService.enabled) {
        for (BleAttClient.ConnectedDeviceInfo deviceInfo : this.bleClientService.connectedDevices.values()) {
          if (deviceInfo == null) {
            continue;
          }

          BluetoothGatt gatt = deviceInfo.gatt;
          if (gatt != null) {
            gatt.close();
            deviceInfo.gatt = null;
          }

          SocketAttManager queue = deviceInfo.operationQueue;
          ((HashMap) queue.localGattStore.value).clear();
          queue.resetWaiters();
          deviceInfo.gattService = null;
          // The state change is made under stateLock and released in finally, so an exception
          // cannot leave the lock held.
          deviceInfo.stateLock.lock();

          try {
            deviceInfo.connectState = BluetoothProfile.STATE_DISCONNECTED;
          } finally {
            deviceInfo.stateLock.unlock();
          }
        }

        this.bleClientService.endPointRegistry.start();
        this.bleClientService.enabled = true;
      }
    }

    synchronized (this.bleServerService) {
      Logger2.debug("BleServerViaAttService", "init enter, mIsInitiated=" + this.bleServerService.initialized);
      if (!this.bleServerService.initialized) {
        SocketAttManager sender = this.bleServerService.attributeSender;
        ((HashMap) sender.localGattStore.value).clear();
        sender.resetWaiters();

        this.bleServerService.running = false;
        this.bleServerService.initialized = true;
      }
    }
  }

  /**
   * Stops each helper that init started and clears its flag. GATT client connections are only
   * disconnected here, not closed; closing happens in destroy or in the next init. The
   * BleAttClient's connectedDevices map is kept, so the next init or destroy revisits its entries.
   */
  public void deinit() {
    if (DeviceConstants.deviceType == 2) {
      synchronized (this.serverService) {
        Logger2.debug(this.serverService.logTag, "deinit, mIsInitiated = " + this.serverService.started);
        if (this.serverService.started) {
          this.serverService.serviceActive = false;
          this.serverService.connectedDevices.clear();
          this.serverService.endPoints.clear();
          // clearService runs after the connection maps are emptied and before the dispatcher is
          // reset.
          this.serverService.clearService();

          SocketAttManager dispatcher = this.serverService.dispatcher;
          ((HashMap) dispatcher.localGattStore.value).clear();
          dispatcher.resetWaiters();
          this.serverService.started = false;
        }
      }
    }

    synchronized (this.clientService) {
      Logger2.debug(this.clientService.tag, "deinit, mIsInitiated=" + this.clientService.active);
      if (this.clientService.active) {
        BluetoothGatt gatt = this.clientService.gatt;
        if (gatt != null) {
          gatt.disconnect();
        }

        this.clientService.service = null;
        this.clientService.endPointTracker.stop();
        this.clientService.active = false;
      }
    }

    synchronized (this.bleServerService) {
      Logger2.debug("BleServerViaAttService", "deInit, mIsInitiated=" + this.bleServerService.initialized);
      if (this.bleServerService.initialized) {
        SocketAttManager sender = this.bleServerService.attributeSender;
        ((HashMap) sender.localGattStore.value).clear();
        sender.resetWaiters();

        this.bleServerService.running = false;
        this.bleServerService.initialized = false;
      }
    }

    synchronized (this.bleClientService) {
      Logger2.debug("BleClientViaAttService", "deinit, mIsInitiated=" + this.bleClientService.enabled);
      if (this.bleClientService.enabled) {
        for (BleAttClient.ConnectedDeviceInfo deviceInfo : this.bleClientService.connectedDevices.values()) {
          if (deviceInfo == null) {
            continue;
          }

          // 1. clear operation queue
          SocketAttManager queue = deviceInfo.operationQueue;
          ((HashMap) queue.localGattStore.value).clear();
          queue.resetWaiters();
          // 2. disconnect transport
          BluetoothGatt gatt = deviceInfo.gatt;
          if (gatt != null) {
            gatt.disconnect();
          }
          // 3. clear gatt service
          deviceInfo.gattService = null;
        }
        // 4. stop endpoint
        this.bleClientService.endPointRegistry.stop();
        this.bleClientService.enabled = false;
      }
    }
  }

  /**
   * Final teardown: deinit runs first, then every GATT client handle and the GATT server handle
   * are closed. The BleAttClient's executor is shut down, and on deviceType 2 the dispatcher's
   * send and receive threads are told to quit. An ExecutorService cannot restart after shutdown,
   * so the BleAttClient cannot use its executor again after this.
   */
  public void destroy() {
    Logger2.debug(TAG, "BleApi destroy");
    this.deinit();

    synchronized (this.clientService) {
      BluetoothGatt gatt = this.clientService.gatt;
      if (gatt != null) {
        gatt.close();
      }
    }

    synchronized (this.bleClientService) {
      for (BleAttClient.ConnectedDeviceInfo deviceInfo : this.bleClientService.connectedDevices.values()) {
        if (deviceInfo != null && deviceInfo.gatt != null) {
          deviceInfo.gatt.close();
        }
      }
    }
    this.bleClientService.executor.shutdown();

    if (DeviceConstants.deviceType == 2) {
      BluetoothGattServer gattServer = this.serverService.gattServer;
      if (gattServer != null) {
        gattServer.close();
      }

      SocketAttManager dispatcher = this.serverService.dispatcher;
      dispatcher.sendThread.quitSafely();
      dispatcher.recvThread.quitSafely();
      dispatcher.state = 0;
      dispatcher.resetWaiters();
    }

  }

  /**
   * Returns a JSON object whose only key, commType, holds the Bluetooth comm type name, or null if
   * building the JSON throws.
   */
  @Override
  public String getGovernorName() {
    try {
      JSONObject json = new JSONObject();
      json.put("commType", AppCommTypeEnum.COMM_TYPE_BT.toString());

      return json.toString();
    } catch (JSONException e) {
      e.printStackTrace();
      Logger2.error(TAG, " Excpetion occurs");
      return null;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
