/*
 * Runs the client side of a GATT link whose service has two characteristics: ATTR carries data
 * both ways and DATA carries one-byte flow-control status. Each asynchronous GATT operation has
 * its own monitor or lock condition. sendData and enableNotifications reset a status field, start
 * the operation and wait with a timeout, while GattCallback stores the result and wakes them.
 * Queued outgoing arrays are written one at a time by UwbBleSendTask on a single-thread executor,
 * which status notifications pause and restart. Incoming ATTR fragments are reassembled and passed
 * to the registered ranging callbacks. onServicesDiscovered must set the service before
 * notifications or sends can succeed.
 */
package com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import androidx.annotation.GuardedBy;

import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import app.uwb2.BleUuids;
import app.uwb2.UwbBleConnection;
import app.ble3.Logger2;
import uwb3.HexUtil;
import uwb.measure.UwbMeasure;
import text.StringFormatter;
import app.uwb.task.UwbAdapterManager;
import app.uwb.task.RangingCallback;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class UwbBleClientConnection {
   /**
    * The standard Client Characteristic Configuration value that turns notifications on;
    * enableNotifications writes it to the first descriptor of each characteristic.
    */
   public static final byte[] ENABLE_NOTIFICATION_VALUE = new byte[]{1, 0};
   /**
    * Must be a UwbBleConnection.UwbBleCallback, since onCharacteristicChanged casts it to reach
    * the ranging listener.
    */
   public AdvertisingTarget callback;
   public final Context context;
   /**
    * Must be a UwbBleConnection.ConnectionStateCallback; it is told of every connection state
    * change after gattLock is released.
    */
   public AdvertisingPayload connectionListener;
   /**
    * Holds the last newState from onConnectionStateChange, written under gattLock so waiters on
    * the connected and disconnected conditions see it.
    */
   @GuardedBy("gattStateLock")
   public volatile int connectionState;
   public final Condition connectedCondition;
   public final Object descriptorLock;
   /**
    * Set to -1 before each descriptor write and replaced with the GATT status by
    * onDescriptorWrite, so 0 means the last write succeeded.
    */
   public int descriptorStatus;
   public final Condition disconnectedCondition;
   public volatile BluetoothGatt gatt;
   public GattCallback gattCallback;
   public final ReentrantLock gattLock;
   /**
    * Starts at 23, the default BLE ATT MTU, until onMtuChanged reports the negotiated value.
    */
   @GuardedBy("mtuObject")
   public volatile int mtu;
   public final Object mtuObject;
   /**
    * Fragments of the incoming message being reassembled, in arrival order; emptied after the last
    * fragment or after a malformed one.
    */
   public final ArrayList partialData;
   public final Condition phyCondition;
   public final ReentrantLock phyLock;
   @GuardedBy("readphystatusLock")
   public volatile boolean phyRead;
   public final Object readObject;
   public final Object sendLock;
   public final Object sendQueueLock;
   /**
    * byte[] items waiting to be written, guarded by sendQueueLock and drained from the front by
    * UwbBleSendTask.
    */
   public final ArrayList sendDataQueue;
   /**
    * Single-threaded, so drain tasks started by successive resume notifications run one after
    * another and writes keep queue order.
    */
   public ExecutorService sendExecutor;
   /**
    * Set by a status byte of 1 and cleared by 0; a running drain task checks it before each item
    * and returns when it is set.
    */
   public boolean sendStopped;
   @GuardedBy("serviceObject")
   public volatile boolean serviceDiscovered;
   public final Object serviceObject;
   public volatile BluetoothGattService service;
   /**
    * Passed to sendData by the drain task, where it only appears in the log line.
    */
   public final byte[] uwbAddr;
   public final Object writeDelayObject;
   public final Object writeObject;
   /**
    * Set to -1 before each write and to the GATT status by onCharacteristicWrite; any value other
    * than 0 afterwards is logged as a failure.
    */
   public volatile int writeStatus;

   /**
    * All locks and conditions are built first. gattCallback and the executor are created only when
    * the context, BluetoothManager and adapter all exist; otherwise both stay null.
    */
   public UwbBleClientConnection(Context context) {
      this.gattLock = new ReentrantLock();
      this.connectedCondition = this.gattLock.newCondition();
      this.disconnectedCondition = this.gattLock.newCondition();
      this.phyLock = new ReentrantLock();
      this.phyCondition = this.phyLock.newCondition();
      this.mtuObject = new Object();
      this.serviceObject = new Object();
      this.writeObject = new Object();
      this.writeDelayObject = new Object();
      this.readObject = new Object();
      this.mtu = 23;
      this.serviceDiscovered = false;
      this.phyRead = false;
      this.partialData = new ArrayList();
      this.sendQueueLock = new Object();
      this.sendDataQueue = new ArrayList();
      this.uwbAddr = new byte[2];
      this.sendLock = new Object();
      this.sendStopped = false;
      this.descriptorLock = new Object();
      this.descriptorStatus = 0;
      this.context = context;
      if (this.context == null) {
         Logger2.error("UwbBleClientConnection", "Context is null");
      } else {
         // "bluetooth" is the value of Context.BLUETOOTH_SERVICE.
         BluetoothManager bluetoothManager = (BluetoothManager)this.context.getSystemService("bluetooth");
         if (bluetoothManager == null) {
            Logger2.error("UwbBleClientConnection", "Bluetooth Service is null");
         } else {
            BluetoothAdapter adapter = bluetoothManager.getAdapter();
            if (adapter == null) {
               Logger2.error("UwbBleClientConnection", "Adapter is null");
            } else {
               this.gattCallback = new GattCallback();
               this.sendExecutor = Executors.newSingleThreadExecutor();
            }
         }
      }
   }

   /**
    * Asks the hidden refresh method to drop the cached GATT database. Reflection failures are only
    * printed, and the Boolean result is only logged.
    */
   public static void refreshGattDb(BluetoothGatt gatt) {
      Logger2.debug("UwbBleClientConnection", "refreshGattDB");

      try {
         StringBuilder message = new StringBuilder("refreshGattDB ret is ");
         // BluetoothGatt.refresh() is hidden, so it is called through reflection.
         message.append(((Boolean) gatt.getClass().getMethod("refresh").invoke(gatt)).booleanValue());
         Logger2.debug("UwbBleClientConnection", message.toString());
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
         e.printStackTrace();
      }

   }

   /**
    * True only when a service is set and it holds both the ATTR and DATA characteristics; they are
    * checked in that order, and the first one missing is logged.
    */
   public final boolean hasRequiredCharacteristics() {
      BluetoothGattService service = this.service;
      if (service == null) {
         Logger2.error("UwbBleClientConnection", "Service is null");
         return false;
      } else if (service.getCharacteristic(BleUuids.ATTR_CHARACTERISTIC_UUID) == null) {
         Logger2.error("UwbBleClientConnection", "Data Charactertisitc is null");
         return false;
      } else if (service.getCharacteristic(BleUuids.DATA_CHARACTERISTIC_UUID) == null) {
         Logger2.error("UwbBleClientConnection", "Status Charactertisitc is null");
         return false;
      } else {
         return true;
      }
   }

   /**
    * Writes one array to the ATTR characteristic and blocks the caller until onCharacteristicWrite
    * reports back or the waits run out. Nothing is returned, so a failure shows only in the log.
    */
   public final void sendData(byte[] data, byte[] uwbAddr) {
      StringBuilder message = new StringBuilder("sendData ");
      message.append(HexUtil.bytesToHex(uwbAddr));
      Logger2.debug("UwbBleClientConnection", message.toString());
      BluetoothGattService service = this.service;
      if (service == null) {
         Logger2.error("UwbBleClientConnection", "writeAttribute: Service is null");
      } else if (this.gatt == null) {
         Logger2.error("UwbBleClientConnection", "writeAttribute: Gatt is null");
      } else if (uwbAddr == null) {
         Logger2.error("UwbBleClientConnection", "writeAttribute: uwbaddr is null");
      } else {
         BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleUuids.ATTR_CHARACTERISTIC_UUID);
         if (characteristic == null) {
            Logger2.error("UwbBleClientConnection", "writeAttribute: gattChar is null");
         } else {
            // Resets the status so that, if no callback arrives, the final check sees -1 rather
            // than the result of an earlier write.
            this.writeStatus = -1;
            characteristic.setValue(data);
            if (this.gatt.writeCharacteristic(characteristic)) {
               Object lock = this.writeObject;
               synchronized(lock) {
                  try {
                     this.writeObject.wait(200L);
                  } catch (Exception e) {
                     Logger2.error("UwbBleClientConnection", "writeAttribute fail 0");
                  }
               }
            } else {
               // A rejected write is retried up to three times, each retry after a 200 ms wait and
               // followed by another 200 ms wait once it is accepted. If all three retries are
               // rejected the caller blocks 600 ms; acceptance on the last retry makes it 800 ms.
               for(int attempt = 0; attempt < 3; ++attempt) {
                  Object lock = this.writeObject;
                  synchronized(lock) {
                     try {
                        this.writeObject.wait(200L);
                     } catch (Exception e) {
                        Logger2.error("UwbBleClientConnection", "writeAttribute fail 1");
                     }
                  }

                  if (this.gatt.writeCharacteristic(characteristic)) {
                     lock = this.writeObject;
                     synchronized(lock) {
                        try {
                           this.writeObject.wait(200L);
                        } catch (Exception e) {
                           Logger2.error("UwbBleClientConnection", "writeAttribute fail 2");
                        }
                     }
                     break;
                  }
               }
            }

            // Still -1 here when no callback arrived within the waits, for example when every
            // write was rejected.
            if (this.writeStatus != 0) {
               Logger2.error("UwbBleClientConnection", "writeAttribute fail 3 ");
            }

         }
      }
   }

   /**
    * Enables notifications on ATTR and then on DATA, returning 0 only when both succeed and -1 at
    * the first failure, so DATA is untouched if ATTR fails. For each, the first descriptor is
    * written with the enable value, onDescriptorWrite is awaited for up to 500 ms and must report
    * 0, and only then is local delivery turned on with setCharacteristicNotification.
    */
   public final synchronized int enableNotifications() {
      BluetoothGattService service = this.service;
      if (service == null) {
         Logger2.error("UwbBleClientConnection", "setAttributeNotification: Service is null");
         return -1;
      } else if (this.gatt == null) {
         Logger2.error("UwbBleClientConnection", "setAttributeNotification: Gatt is null");
         return -1;
      } else {
         BluetoothGattCharacteristic dataCharacteristic = service.getCharacteristic(BleUuids.ATTR_CHARACTERISTIC_UUID);
         if (dataCharacteristic == null) {
            Logger2.error("UwbBleClientConnection", "setAttributeNotification: data gattChar is null");
            return -1;
         } else {
            List<BluetoothGattDescriptor> descriptors = dataCharacteristic.getDescriptors();
            if (descriptors.size() == 0) {
               return -1;
            } else {
               BluetoothGattDescriptor descriptor = descriptors.get(0);
               descriptor.setValue(ENABLE_NOTIFICATION_VALUE);
               StringBuilder message = new StringBuilder("writeDescriptor res ");
               // Reset so that a timeout without onDescriptorWrite leaves -1 and counts as a
               // failure.
               this.descriptorStatus = -1;
               boolean written = this.gatt.writeDescriptor(descriptor);
               message.append(written);
               Logger2.debug("UwbBleClientConnection", message.toString());
               if (!written) {
                  return -1;
               }

               // If the wait is interrupted, the status check is skipped and setup goes on as if
               // the write had succeeded.
               try {
                  synchronized(this.descriptorLock) {
                     this.descriptorLock.wait(500L);
                     if (this.descriptorStatus != 0) {
                        return -1;
                     }
                  }
               } catch (Exception e) {
               }

               if (!this.gatt.setCharacteristicNotification(dataCharacteristic, true)) {
                  Logger2.error("UwbBleClientConnection", "setAttributeNotification: data setCharNotification is fail");
                  return -1;
               } else {
                  BluetoothGattCharacteristic statusCharacteristic = service.getCharacteristic(BleUuids.DATA_CHARACTERISTIC_UUID);
                  if (statusCharacteristic == null) {
                     Logger2.error("UwbBleClientConnection", "setAttributeNotification: status gattChar is null");
                     return -1;
                  } else {
                     descriptors = statusCharacteristic.getDescriptors();
                     if (descriptors.size() == 0) {
                        return -1;
                     } else {
                        descriptor = descriptors.get(0);
                        descriptor.setValue(ENABLE_NOTIFICATION_VALUE);
                        StringBuilder statusMessage = new StringBuilder("writeDescriptor res ");
                        this.descriptorStatus = -1;
                        boolean statusWritten = this.gatt.writeDescriptor(descriptor);
                        statusMessage.append(statusWritten);
                        Logger2.debug("UwbBleClientConnection", statusMessage.toString());
                        if (!statusWritten) {
                           return -1;
                        }

                        try {
                           synchronized(this.descriptorLock) {
                              this.descriptorLock.wait(500L);
                              if (this.descriptorStatus != 0) {
                                 return -1;
                              }
                           }
                        } catch (Exception e) {
                        }

                        if (!this.gatt.setCharacteristicNotification(statusCharacteristic, true)) {
                           Logger2.error("UwbBleClientConnection", "setAttributeNotification: status setCharNotification is fail");
                           return -1;
                        } else {
                           return 0;
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Only stops local delivery with setCharacteristicNotification, ATTR first and then DATA. No
    * descriptor is written, and a failure on ATTR leaves DATA as it was.
    */
   public final synchronized void disableNotifications() {
      BluetoothGattService service = this.service;
      if (service == null) {
         Logger2.error("UwbBleClientConnection", "unsetAttributeNotification: Service is null");
      } else if (this.gatt == null) {
         Logger2.error("UwbBleClientConnection", "unsetAttributeNotification: Gatt is null");
      } else {
         BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleUuids.ATTR_CHARACTERISTIC_UUID);
         if (characteristic == null) {
            Logger2.error("UwbBleClientConnection", "unsetAttributeNotification: data gattChar is null");
         } else if (!this.gatt.setCharacteristicNotification(characteristic, false)) {
            Logger2.error("UwbBleClientConnection", "unsetAttributeNotification: data setCharNotification is fail");
         } else {
            characteristic = service.getCharacteristic(BleUuids.DATA_CHARACTERISTIC_UUID);
            if (characteristic == null) {
               Logger2.error("UwbBleClientConnection", "unsetAttributeNotification: status gattChar is null");
            } else if (!this.gatt.setCharacteristicNotification(characteristic, false)) {
               Logger2.error("UwbBleClientConnection", "unsetAttributeNotification: status setCharNotification is fail");
            }
         }
      }
   }

   /**
    * Holds the payload of one fragment, without its 4-byte header.
    */
   public final class DataChunk {
      public byte[] data;
   }

   /**
    * Receives the GATT events for this connection, stores each result in the outer fields and
    * wakes the thread waiting on the matching monitor or condition.
    */
   public final class GattCallback extends BluetoothGattCallback {
      /**
       * A DATA notification with a non-null value is handled as flow-control status and returns
       * here. Any other notification, including a DATA one with a null value, goes to fragment
       * reassembly.
       */
      @Override
      public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
         Logger2.debug("UwbBleClientConnection", "onCharacteristicChanged, UUID=" + characteristic.getUuid().toString());
         if (characteristic.getValue() != null) {
            UUID statusUuid = BleUuids.DATA_CHARACTERISTIC_UUID;
            if (characteristic.getUuid().toString().equals(statusUuid.toString())) {
               Logger2.debug("UwbBleClientConnection", "UUID:" + statusUuid);
               ConnectionInfo2 statusAttribute = new ConnectionInfo2(statusUuid);
               statusAttribute.setPayload(characteristic.getValue());
               byte[] statusPayload = statusAttribute.getPayload();
               if (statusAttribute.uuid == statusUuid && statusPayload != null && statusPayload.length > 0) {
                  // 1 pauses the send queue, 0 resumes it.
                  byte flowControl = statusPayload[0];
                  // Values other than 0 and 1 are ignored. Pausing lets a running drain task
                  // return before its next item, and the rest stay queued.
                  if (flowControl == 1) {
                     Object lock = UwbBleClientConnection.this.sendLock;
                     synchronized(lock) {
                        UwbBleClientConnection.this.sendStopped = true;
                     }
                  } else if (flowControl == 0) {
                     // Each resume submits a new drain task; the single-thread executor runs it
                     // after any task already running.
                     UwbBleClientConnection.this.sendStopped = false;
                     Logger2.debug("UwbBleClientConnection", "sendDataRun coming in ");
                     UwbBleClientConnection.this.sendExecutor.execute(new UwbBleSendTask(UwbBleClientConnection.this, 0));
                  }
               }
               return;
            }
         }

         boolean lastChunk;
         if (characteristic.getValue() != null && characteristic.getValue().length >= 4) {
            // Bit 0 of byte 2 marks the last fragment; the fragment data starts at byte 4.
            byte[] value = characteristic.getValue();
            lastChunk = (value[2] & 1) == 1;
            // A 10-byte value whose byte 2 is 0x01 gives a 6-byte chunk and completes the message.
            // A value shorter than 4 bytes drops all chunks gathered so far.
            int length = value.length - 4;
            byte[] chunkData = new byte[length];
            System.arraycopy(value, 4, chunkData, 0, length);
            DataChunk chunk = new DataChunk();
            chunk.data = chunkData;
            UwbBleClientConnection.this.partialData.add(chunk);
         } else {
            Logger2.error("UwbBleClientConnection", "value is invalid");
            UwbBleClientConnection.this.partialData.clear();
            lastChunk = false;
         }

         // Chunks are joined in arrival order: chunks of 6 and 4 bytes give a 10-byte message,
         // copied at offsets 0 and 6.
         if (lastChunk) {
            int totalLength = 0;
            for (DataChunk chunk : (ArrayList<DataChunk>) UwbBleClientConnection.this.partialData) {
               totalLength += chunk.data.length;
            }

            byte[] message = new byte[totalLength];
            Iterator iterator = UwbBleClientConnection.this.partialData.iterator();
            int offset = 0;
            while (iterator.hasNext()) {
               DataChunk chunk = (DataChunk) iterator.next();
               byte[] chunkData = chunk.data;
               System.arraycopy(chunkData, 0, message, offset, chunkData.length);
               offset += chunk.data.length;
            }

            Object[] dumpArgs = new Object[1];
            ConnectionInfo2 attribute = new ConnectionInfo2(BleUuids.ATTR_CHARACTERISTIC_UUID);
            attribute.setPayload(message);
            AdvertisingTarget target = UwbBleClientConnection.this.callback;
            BluetoothDevice device = gatt.getDevice();
            // Reaching the listener requires the callback field to be a UwbBleCallback whose
            // connection holds a UwbAdvListenerImpl.
            UwbAdapterManager.UwbAdvListenerImpl listener = (UwbAdapterManager.UwbAdvListenerImpl)((UwbBleConnection.UwbBleCallback)target).connection.callback;
            Logger2.debug("UwbController", " onUwbClientAttributeNotification, device " + device);

            try {
               byte[] payload = attribute.getPayload();
               Logger2.debug("UwbController", " onUwbClientAttributeNotification, device " + device + " data length" + payload.length);
               dumpArgs[0] = PrivacyUtils2.hexDump(payload.length, payload);
               Logger2.debugFormat("UwbController", "onUwbClientAttributeNotification Data dump: %s", dumpArgs);
               // Data is delivered only when a measurement exists for this device. Each registered
               // RangingCallback then gets that measurement's short address and the payload, under
               // callbackLock.
               UwbMeasure measure = listener.outer.measurements.findMeasureByDevice(device);
               if (measure != null) {
                  if (attribute.uuid == BleUuids.DATA_CHARACTERISTIC_UUID) {
                     byte status = payload[0];
                  }

                  Object lock = listener.outer.callbackLock;
                  synchronized(lock) {
                     if (listener.outer.callbacks.size() != 0) {
                        for (RangingCallback dataCallback : (ArrayList<RangingCallback>) listener.outer.callbacks) {
                           dataCallback.onDataReceived(measure.result.shortAddress, payload);
                        }
                     }
                  }
               }
            } catch (Exception e) {
            }

            // Runs after delivery and after any exception inside the try, which is swallowed, so
            // the next message starts from an empty list.
            UwbBleClientConnection.this.partialData.clear();
         }
      }

      /**
       * Only wakes threads waiting on readObject; the status and value are not stored.
       */
      @Override
      public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
         Object lock = UwbBleClientConnection.this.readObject;
         synchronized(lock) {
            UwbBleClientConnection.this.readObject.notifyAll();
         }
      }

      /**
       * Pauses the callback thread for up to 5 ms before the status is published and waiters on
       * writeObject are woken.
       */
      @Override
      public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
         try {
            Object delayLock = UwbBleClientConnection.this.writeDelayObject;
            synchronized(delayLock) {
               UwbBleClientConnection.this.writeDelayObject.wait(5L);
            }
         } catch (Exception e) {
         }

         Object lock = UwbBleClientConnection.this.writeObject;
         synchronized(lock) {
            Logger2.debug("UwbBleClientConnection", "onCharacteristicWrite WriteObject notify all");
            UwbBleClientConnection.this.writeStatus = status;
            UwbBleClientConnection.this.writeObject.notifyAll();
         }
      }

      /**
       * newState 2 is STATE_CONNECTED and 0 is STATE_DISCONNECTED. signal wakes one waiter on the
       * matching condition, and other states only update the field. The listener is called in
       * finally, after unlock, so it runs even if signalling fails and runs without gattLock held.
       */
      @Override
      public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
         Logger2.debug("UwbBleClientConnection", StringFormatter.concat(newState, "onConnectionStateChange, newState = "));
         UwbBleClientConnection.this.gattLock.lock();

         try {
            UwbBleClientConnection.this.connectionState = newState;
            if (newState == 2) {
               UwbBleClientConnection.this.connectedCondition.signal();
            } else if (newState == 0) {
               UwbBleClientConnection.this.disconnectedCondition.signal();
            }
         } finally {
            UwbBleClientConnection.this.gattLock.unlock();
            AdvertisingPayload listener = UwbBleClientConnection.this.connectionListener;
            BluetoothDevice device = gatt.getDevice();
            ((UwbBleConnection.ConnectionStateCallback) listener).onConnectionStateChange(device, newState);
         }

      }

      /**
       * The status is written after notifyAll but inside the same block. The woken thread cannot
       * re-enter the monitor until this block exits, so it reads the new status.
       */
      @Override
      public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
         Logger2.debug("UwbBleClientConnection", StringFormatter.concat(status, "onDescriptorWrite status "));
         Object lock = UwbBleClientConnection.this.descriptorLock;
         synchronized(lock) {
            UwbBleClientConnection.this.descriptorLock.notifyAll();
            UwbBleClientConnection.this.descriptorStatus = status;
         }
      }

      /**
       * Stores the reported MTU whatever the status, and wakes waiters on mtuObject.
       */
      @Override
      public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
         Logger2.debug("UwbBleClientConnection", StringFormatter.concat(mtu, "onMtuChanged mtu is "));
         Object lock = UwbBleClientConnection.this.mtuObject;
         synchronized(lock) {
            UwbBleClientConnection.this.mtu = mtu;
            UwbBleClientConnection.this.mtuObject.notifyAll();
         }
      }

      /**
       * Sets phyRead and wakes one waiter on phyCondition; the status is only logged and the PHY
       * values are ignored.
       */
      @Override
      public final void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
         Logger2.debug("UwbBleClientConnection", StringFormatter.concat(status, "onPhyRead, status="));
         UwbBleClientConnection.this.phyLock.lock();
         UwbBleClientConnection.this.phyRead = true;
         UwbBleClientConnection.this.phyCondition.signal();
         UwbBleClientConnection.this.phyLock.unlock();
      }

      /**
       * Only a successful discovery (status 0) on the current gatt replaces service; otherwise the
       * previous value stays. serviceDiscovered becomes true either way, so waiters must still
       * check service for null.
       */
      @Override
      public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
         if (status == 0 && gatt == UwbBleClientConnection.this.gatt) {
            Logger2.error("UwbBleClientConnection", StringFormatter.concat(status, "Service Discovered status "));
            UwbBleClientConnection.this.service = UwbBleClientConnection.this.gatt.getService(BleUuids.SERVICE_UUID);
         } else {
            Logger2.error("UwbBleClientConnection", "Service Discovered fail");
         }

         if (UwbBleClientConnection.this.service == null) {
            Logger2.error("UwbBleClientConnection", "get the Server Service is null");
         } else {
            Logger2.error("UwbBleClientConnection", "get the Server Service not null");
         }

         if (UwbBleClientConnection.this.service != null && UwbBleClientConnection.this.service.getCharacteristic(BleUuids.ATTR_CHARACTERISTIC_UUID) != null) {
            Logger2.error("UwbBleClientConnection", "get the data charactertisic nots null");
         } else {
            Logger2.error("UwbBleClientConnection", "get the Server data charactertisic is null");
         }

         if (UwbBleClientConnection.this.service != null && UwbBleClientConnection.this.service.getCharacteristic(BleUuids.DATA_CHARACTERISTIC_UUID) != null) {
            Logger2.error("UwbBleClientConnection", "get the status  charactertisic nots null");
         } else {
            Logger2.error("UwbBleClientConnection", "get the status Server status charactertisic is null");
         }

         Object lock = UwbBleClientConnection.this.serviceObject;
         synchronized(lock) {
            UwbBleClientConnection.this.serviceDiscovered = true;
            if (UwbBleClientConnection.this.service == null) {
               Logger2.error("UwbBleClientConnection", "Service is null");
            }

            UwbBleClientConnection.this.serviceObject.notifyAll();
         }
      }
   }
}
