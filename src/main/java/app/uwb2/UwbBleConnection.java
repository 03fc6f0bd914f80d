/*
 * Holds a GATT client and server for UWB BLE traffic and writes attribute data to the peer's
 * attribute characteristic. writeAttribute runs under the client's lock. With no data it writes
 * one header-only packet and waits for the result; with data it splits the data into framed
 * segments, queues them on the client and submits one send task to the client's executor.
 * ConnectionStateCallback sets the connected flag of the matching measurement, which it finds
 * through the adapter manager reached from callback.
 */
package app.uwb2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import app.ble3.Logger2;
import app.uwb.task.UwbAdapterManager;

import com.xiaomi.idm.uwb.constant.UwbResultCode;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.AdvertisingPayload;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.AdvertisingTarget;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleClientConnection;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleSendTask;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleServerConnection;

import uwb.measure.UwbMeasure;
import uwb3.HexUtil;

/**
 * UwbBle连接管理器
 */
public final class UwbBleConnection {
    public final UwbBleServerConnection gattServer;
    public final UwbBleClientConnection gattClient;
    /**
     * ConnectionStateCallback casts this to UwbAdapterManager.UwbAdvListenerImpl, so it must hold
     * that type before any connection event arrives.
     */
    public UwbAdvListener callback;

    public UwbBleConnection(Context uwbContext) {
        this.gattClient = new UwbBleClientConnection(uwbContext);
        this.gattServer = new UwbBleServerConnection(uwbContext);

    }

    // 设置设备数据
    public final void writeAttribute(byte[] data, byte[] uwbAddress) {

        UwbBleClientConnection client = this.gattClient;

        // Locking the client keeps two writes from mixing their status resets and queue appends.
        synchronized (client) { // 在 Java 中使用 synchronized 关键字来确保在同一时刻只有一个线程可以执行代码块。
            // 检查输入的数据是否满足格式要求，不满足则退出
            Logger2.d("UwbBleClientConnection", "writeAttribute " + HexUtil.bytesToHex(uwbAddress));
            BluetoothGattService service = client.service;
            if (service == null) {
                Logger2.d("UwbBleClientConnection", "writeAttribute: Service is null");
            }
            else {
                BluetoothGatt gatt = client.gatt;
                if (gatt == null) {
                    Logger2.d("UwbBleClientConnection", "writeAttribute: Gatt is null");
                }
                else {
                    if (uwbAddress == null) {
                        Logger2.d("UwbBleClientConnection", "writeAttribute: uwbaddr is null");
                    } else {
                        // 在 GATT 服务中找到写入特性，用于后续操作。
                        BluetoothGattCharacteristic gattChar = service.getCharacteristic(BleUuids.ATTR_CHARACTERISTIC_UUID);
                        if (gattChar == null) {
                            Logger2.d("UwbBleClientConnection", "writeAttribute: gattChar is null");
                        }
                        else {
                            // 构造数据包头（前两字节为倒序的 UWB 地址）。
                            byte[] tmp = new byte[4];
                            // Every packet starts with a 4-byte header: the first two address
                            // bytes swapped, a last-segment flag, then that packet's payload
                            // length. uwbAddress must therefore hold at least two bytes.
                            tmp[0] = uwbAddress[1];
                            tmp[1] = uwbAddress[0];
                            // 若数据为空，尝试发送默认数据
                            if (data == null) {
                                // 无数据时只发送包头
                                boolean isLast = true;
                                tmp[2] = (byte)(isLast ? 1 : 0);
                                tmp[3] = 0;
                                gattChar.setValue(tmp);
                                int aval = -1;
                                // Preset to -1, so a result that has not arrived by the end of the
                                // wait counts as a failure in the check below.
                                client.writeStatus = aval;
                                // The code waits only when the write was accepted; if
                                // writeCharacteristic returns false, the status stays -1 and is
                                // logged as a failure.
                                boolean retry = gatt.writeCharacteristic(gattChar);
                                if (retry) {
                                    Object writeLock = client.writeObject;
                                    // 在 Java 中，使用 synchronized 关键字来同步一个代码块时，通常需要一个对象作为锁（lock）。
                                    // 这个对象可以是任何对象，但通常我们会使用当前对象的成员变量或者一个专门的锁对象，以避免使用 this 作为锁
                                    synchronized (writeLock) {
                                        // The wait ends on a notify on writeObject or after 1500
                                        // ms; an interrupt is logged and the status check still
                                        // runs.
                                        try {
                                            // 最多等待 1500 毫秒的写入结果
                                            writeLock.wait(1500);
                                        } catch (Exception e) {
                                            Logger2.d("UwbBleClientConnection", "writeAttribute fail 0");
                                        }
                                    }
                                }

                                // 检查写入状态
                                boolean isErr = client.writeStatus != 0;
                                // 更新状态失败
                                if (isErr) {
                                    Logger2.d("UwbBleClientConnection", "writeAttribute fail 3 ");
                                }
                            } else {
                                // 分配相同长度的缓冲区
                                int length = data.length;
                                byte[] bytesToWrite = new byte[length];
                                // 拷贝要写入的信息
                                System.arraycopy(data, 0, bytesToWrite, 0, data.length);
                                // 打包发送，减去包头信息
                                int mtu = client.mtu - 7;
                                // Each segment carries at most mtu minus 7 bytes, so the loop
                                // advances only while that value is positive. With mtu 23 the step
                                // is 16, so 40 bytes go out as 16, 16 and 8, with the flag set
                                // only on the third. The short cast makes lengths above 32767
                                // negative, and then nothing is queued.
                                short totalLength = (short) length;
                                int offset = 0;

                                while (offset < totalLength) {
                                    // stepSize 就是用于循环读写的步长
                                    // 取 mtu 与 长度-现在取到的长度的最小值，在最后一次循环时可能不足 mtu
                                    int stepSize = Math.min(mtu, totalLength - offset);
                                    byte[] segmentData = new byte[stepSize];
                                    System.arraycopy(bytesToWrite, offset, segmentData, 0, stepSize);
                                    offset += stepSize;
                                    // 判断是否为最后一个分包
                                    boolean isLast = offset == totalLength;
                                    tmp[2] = (byte)(isLast ? 1 : 0);
                                    // Only the low 8 bits of stepSize fit in this byte.
                                    tmp[3] = (byte)(stepSize & 255);
                                    byte[] element = new byte[4 + stepSize];
                                    System.arraycopy(tmp, 0, element, 0, 4);
                                    System.arraycopy(segmentData, 0, element, 4, stepSize);
                                    // The queue belongs to the client, so appends are made under
                                    // its sendQueueLock.
                                    synchronized(client.sendQueueLock) {
                                        client.sendDataQueue.add(element);
                                    }

                                    Logger2.d("UwbBleClientConnection", "writeAttribute mSendDataSync done");
                                    // Copies the first two address bytes into the client on every
                                    // pass; the value is the same each time.
                                    System.arraycopy(uwbAddress, 0, client.uwbAddr,0,2);
                                }

                                Logger2.d("UwbBleClientConnection", "sendDataRun coming in ");
                                // A task is submitted only after every segment is queued, and the
                                // method returns without waiting for it to run.
                                UwbBleSendTask task = new UwbBleSendTask(client, 0);
                                client.sendExecutor.execute(task);

                            }
                        }
                    }

                }
            }
        }
    }

    public final class UwbBleCallback implements AdvertisingTarget {
        public final UwbBleConnection connection = UwbBleConnection.this;
    }

    public final class ConnectionStateCallback implements AdvertisingPayload {
        public final UwbBleConnection outer = UwbBleConnection.this;

        public final void onConnectionStateChange(BluetoothDevice device, int state) {
            // A null callback makes cba null, and the cba.outer read below then throws whenever a
            // device is given.
            UwbAdapterManager.UwbAdvListenerImpl cba = ((UwbAdapterManager.UwbAdvListenerImpl)callback);

            if (device != null) {
                Logger2.d("UwbController", " onUwbConnectionStateChangeCallback, device " + device + ", status:" + state);
                UwbAdapterManager uam = cba.outer;
                // Events for devices that have no measurement are logged and dropped.
                UwbMeasure uwbMeasure = uam.measurements.findMeasureByDevice(device);
                if (uwbMeasure == null) {
                   Logger2.d("UwbController", " onUwbConnectionStateChangeCallback, measureMent is null ");
                } else {
                    // Any state other than 2 or 0 leaves the connected flag unchanged.
                    if (state == 2) {
                        uwbMeasure.connected = true;
                        UwbResultCode UwbRSTCode = UwbResultCode.CONNECTED;
                        int code = UwbRSTCode.getCode();
                    } else if (state == 0) {
                        uwbMeasure.connected = false;
                        UwbResultCode disconnectedCode = UwbResultCode.DISCONNECTED;
                        int Code = disconnectedCode.getCode();
                    }
                }
            }
        }

    }

}
