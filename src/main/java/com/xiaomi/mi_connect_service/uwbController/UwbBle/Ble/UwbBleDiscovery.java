/*
 * Listens for BLE advertisements that carry manufacturer data under ID 911 and turns them into UWB
 * discovery events. The constructor looks up the adapter and LE scanner and creates the two scan
 * callbacks; code elsewhere starts scans with them and sets discoveryCallback. WakeUpScanCallback
 * parses wake-up payloads and forwards them to discoveryCallback. DeviceInfoScanCallback parses
 * device-info payloads and updates the measurement list of the UwbAdapterManager reached through
 * discoveryCallback.listener. Both callbacks parse and then drop every result while
 * discoveryCallback is null.
 */
package com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import androidx.annotation.RequiresApi;

import com.xiaomi.mi_connect_service.constant.XiaomiUuids;

import java.util.ArrayList;

import app.ble3.Logger2;

import app.uwb.task.BleConnectTask;
import app.uwb.task.RangingCallback;
import app.uwb.task.UwbAdapterManager;

import uwb.measure.UwbMeasure;

import uwb3.HexUtil;

public final class UwbBleDiscovery {
    /**
     * Assigned before any null check, so it is set even when the constructor stops early.
     */
    public final ParcelUuid serviceUuid;
    public BluetoothLeScanner bluetoothLeScanner;
    public ScanSettings scanSettings;
    public WakeUpScanCallback wakeUpScanCallback;
    public DeviceInfoScanCallback deviceInfoScanCallback;
    /**
     * Assigned from outside this class, and its listener must be a
     * UwbAdapterManager.UwbAdvListenerImpl, because the device-info path and notifyWakeUpResult
     * both cast it.
     */
    public WakeUpDiscoveryCallback discoveryCallback;
    public BluetoothAdapter bluetoothAdapter;

    /**
     * Each failed lookup logs and returns, so the adapter, the scanner and both scan callbacks
     * stay null from that step on, and no scan can be started with them.
     */
    public UwbBleDiscovery(Context context){
        serviceUuid = new ParcelUuid(XiaomiUuids.xiaomiServiceUuid);
        if (context == null){
            Logger2.error("UwbBleDiscovery", "Context is null");
            return;
        }
        BluetoothManager manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null){
            Logger2.error("UwbBleDiscovery", "Bluetooth Service is null");
            return;
        }
        bluetoothAdapter = manager.getAdapter();
        if (bluetoothAdapter == null){
            Logger2.error("UwbBleDiscovery", "Adapter is null");
            return;
        }
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner == null){
            Logger2.error("UwbBleDiscovery", "mScanner is null");
            return;
        }
        // The callbacks are created only once a scanner exists, so a non-null callback implies a
        // usable scanner.
        wakeUpScanCallback = new WakeUpScanCallback();
        deviceInfoScanCallback = new DeviceInfoScanCallback();

    }

    /**
     * Handles results of the wake-up scan: only parsed, app-bearing advertisements go on to
     * discoveryCallback.
     */
    public final class WakeUpScanCallback extends ScanCallback {

        @Override
        public final void onScanResult(int i, ScanResult result) {
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord == null) {
                Logger2.debug("UwbBleDiscovery", "onScanResult, null, Cb Type= " + i);
                return;
            }
            BluetoothDevice device = result.getDevice();
            result.getRssi();
            // Android returns the bytes that follow the manufacturer ID, so mibeacon does not
            // include the 911 itself.
            byte[] mibeacon = scanRecord.getManufacturerSpecificData(911);
            if (mibeacon == null || mibeacon.length < 1) {
                Logger2.debug("UwbBleDiscovery", "Not a Uwb Ble Wake up MiBeacon");
                return;
            }
            Logger2.debug("UwbBleDiscovery", " Uwb Ble Wake up MiBeacon size " + mibeacon.length);
            // A null result means the payload did not parse as wake-up data, and that case is
            // logged as an error below.
            UwbWakeUpAdvData wakeUpAdvData = UwbWakeUpAdvData.getWakeUpAdvData(mibeacon);
            if (wakeUpAdvData != null) {
                if (wakeUpAdvData.getApps().length == 0) {
                    Logger2.debug("UwbBleDiscovery", "apps_field isn't matched, apps=" + wakeUpAdvData.getApps());
                    return;
                }
                WakeUpDiscoveryCallback wakeUpDiscoveryCallback = discoveryCallback;
                if (wakeUpDiscoveryCallback != null) {
                    wakeUpDiscoveryCallback.notifyWakeUpResult(wakeUpAdvData, device);
                    return;
                }
                return;
            }
            Logger2.error("UwbBleDiscovery", "ERROR: MiConnect beacon, UwbWakeUpAdvData not found");
        }

        @Override
        public final void onScanFailed(int i) {
            // Only logs the error code; nothing in this class restarts the scan.
            Logger2.error("UwbBleDiscovery", "Scan fail. Error code: " + Integer.valueOf(i));
        }

    }



    /**
     * Handles results of the device-info scan: it creates or refreshes a UwbMeasure for the
     * advertised UWB short address and reports the measure list to ranging callbacks while ranging
     * is started.
     */
    public final class DeviceInfoScanCallback extends ScanCallback {

        @Override
        @RequiresApi(api = 26)
        public final void onScanResult(int i, ScanResult result) {
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord == null) {
                Logger2.debug("UwbBleDiscovery", "onScanResult, null, CbType= " + i);
                return;
            }
            BluetoothDevice device = result.getDevice();
            result.getRssi();
            byte[] mibeacon = scanRecord.getManufacturerSpecificData(911);
            if (mibeacon == null || mibeacon.length < 1) {
                Logger2.debug("UwbBleDiscovery", "Not a DeviceInfo MiBeacon");
                return;
            }
            UwbDeviceInfoAdvData deviceInfoAdvData = UwbDeviceInfoAdvData.getDeviceInfoAdvData(mibeacon);
            if (deviceInfoAdvData != null) {
                if (deviceInfoAdvData.getApps().length == 0) {
                    Logger2.debug("UwbBleDiscovery", "MiConnect apps_field isn't matched , apps= " + deviceInfoAdvData.getApps());
                    return;
                }
                WakeUpDiscoveryCallback wakeUpDiscoveryCallback = discoveryCallback;
                if (wakeUpDiscoveryCallback != null) {
                    boolean connectable = result.isConnectable();
                    Logger2.verbose("UwbDiscoveryCallback", "Uwb Device info Discovery result");
                    UwbAdapterManager.UwbAdvListenerImpl listenerImpl =
                            (UwbAdapterManager.UwbAdvListenerImpl) wakeUpDiscoveryCallback.listener;
                    Logger2.debug("UwbController", " onUwbDeviceInfoDiscResultCallback device " + device.getAddress()
                            + "isConnectable :" + connectable);
                    try {
                        // A non-connectable advertiser is accepted only when wakeUpState is 1. For
                        // example, with wakeUpState 0 and connectable false the result is dropped,
                        // while wakeUpState 1 lets it through either way.
                        if (UwbAdapterManager.wakeUpState != 1 && !connectable) {
                            Logger2.debug("UwbController", " onUwbDeviceInfoDiscResultCallback is not connectable for POINT CONNECT ");
                            return;
                        }
                        Logger2.error("UwbController", "The address is :" + HexUtil.bytesToHex(deviceInfoAdvData.getUwbaddress()));
                        // The measure is looked up by the 16-bit value bytesToShort builds from
                        // the advertised UWB address, and that key also drives the later
                        // removeMeasure call.
                        UwbMeasure measure = listenerImpl.outer.measurements.findMeasure(
                                UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress()));
                        if (measure == null) {
                            // No measure exists yet, so a new one is allowed only if no connection
                            // is in progress and ranging has not started. The two locks are taken
                            // one after the other, not nested.
                            UwbAdapterManager manager;
                            synchronized (listenerImpl.outer.connectLock) {
                                manager = listenerImpl.outer;
                                if (manager.connecting) {
                                    Logger2.error("UwbController", "is connecting, should not add new measurement");
                                    return;
                                }
                            }
                            synchronized (manager.timerLock) {
                                if (listenerImpl.outer.started) {
                                    Logger2.error("UwbController", "is mIsWakeup, should not add new measurement");
                                    return;
                                }
                            }
                            measure = new UwbMeasure();
                        } else {
                            // A known device while ranging is idle: only the device handle is
                            // refreshed, and a connection task is queued at most once. The rest of
                            // the advertisement is not parsed again.
                            UwbAdapterManager manager = listenerImpl.outer;
                            if (!manager.started) {
                                measure.measureMentDevice = device;
                                if (measure.findingDevice) {
                                    // The flag is cleared before the task is queued, so a repeated
                                    // advertisement does not queue a second BleConnectTask for the
                                    // same measure.
                                    measure.findingDevice = false;
                                    manager.connectExecutor.execute(new BleConnectTask(listenerImpl, device, measure));
                                }
                                return;
                            }
                        }
                        // An existing measure reaches this point only when ranging was started, so
                        // its old values are cleared before the fields below refill it.
                        synchronized (listenerImpl.outer.timerLock) {
                            if (listenerImpl.outer.started) {
                                measure.reset();
                            }
                        }
                        measure.measureMentDevice = device;
                        // byte 0 holds the device type and the DID/account flags, byte 1 the optional field flags
                        byte[] controlFrame = deviceInfoAdvData.getControlframe();
                        // A frame shorter than two bytes stops processing before the measure is
                        // added to the list.
                        if (controlFrame == null || controlFrame.length < 2) {
                            Logger2.error("UwbController", "controlframe is invalid");
                            return;
                        }
                        byte frameByte0 = controlFrame[0];
                        // Bits 2 to 5 give the device type (0 to 15), bit 6 the DID flag and bit 7
                        // the account flag. For example, 0xC8 gives (0xC8 & 0x3C) >> 2 = 2, with
                        // both flags set.
                        byte deviceType = (byte) ((frameByte0 & 0x3c) >> 2);
                        boolean hasDidInfo = (frameByte0 & 0x40) != 0;
                        boolean hasAccountInfo = (frameByte0 & 0x80) != 0;
                        byte frameByte1 = controlFrame[1];
                        // Bits 0 to 5 of the second byte select the optional MAC, IDM, tag-state,
                        // TV account, TV MAC and TV IDM fields that are read below.
                        boolean hasMac = (frameByte1 & 1) != 0;
                        boolean hasIdmInfo = (frameByte1 & 2) != 0;
                        boolean hasTagState = (frameByte1 & 4) != 0;
                        boolean hasTvAccountInfo = (frameByte1 & 8) != 0;
                        boolean hasTvMacInfo = (frameByte1 & 0x10) != 0;
                        boolean hasTvIdmInfo = (frameByte1 & 0x20) != 0;
                        Logger2.debug("UwbController", " uwb address is "
                                + HexUtil.shortToHex(UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress()))
                                + " controlframe is  " + HexUtil.bytesToHex(controlFrame) + " deviceType is "
                                + (int) deviceType);
                        byte[] deviceState = deviceInfoAdvData.getDevicestate();
                        // Without at least one device-state byte, nothing more is recorded and no
                        // ranging callback runs for this advertisement.
                        if (deviceState != null && deviceState.length > 0) {
                            byte stateByte = deviceState[0];
                            // The measure is added before the address filter below, so a mismatch
                            // has to remove it again.
                            listenerImpl.outer.measurements.addMeasure(measure);
                            measure.deviceType = deviceType;
                            measure.result.data = deviceInfoAdvData.getUwbaddress();
                            byte addressHigh = deviceInfoAdvData.getUwbaddress()[0];
                            byte addressLow = deviceInfoAdvData.getUwbaddress()[1];
                            Logger2.debug("UwbController", " uwb address is "
                                    + HexUtil.shortToHex(UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress()))
                                    + "  " + HexUtil.bytesToHex(deviceInfoAdvData.getUwbaddress()));
                            measure.result.shortAddress = UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress());
                            short destAddress = UwbAdapterManager.lastWakeUpAddress;
                            // A lastWakeUpAddress of 0 disables the filter. For example, with
                            // 0x1234 stored, an advertised 0x5678 is removed and dropped, while
                            // 0x1234 wakes every thread waiting on wakeUpLock.
                            if (destAddress != 0) {
                                if (destAddress != UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress())) {
                                    listenerImpl.outer.measurements.removeMeasure(
                                            UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress()));
                                    Logger2.error("UwbController",
                                            "DestAddress is not match, mDestAddress :" + (int) UwbAdapterManager.lastWakeUpAddress);
                                    return;
                                }
                                try {
                                    Object lock = UwbAdapterManager.wakeUpLock;
                                    // notifyAll has to run while holding the lock's monitor,
                                    // otherwise Java throws IllegalMonitorStateException.
                                    synchronized (lock) {
                                        lock.notifyAll();
                                        Logger2.debug("UwbController", " onUwbDeviceInfoDiscResultCallback notifyAll done");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            measure.pid = UwbAdapterManager.bytesToLong(deviceInfoAdvData.getPid());
                            Logger2.debug("UwbController", " uwb address is "
                                    + HexUtil.shortToHex(UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress()))
                                    + "  Pid " + UwbAdapterManager.bytesToLong(deviceInfoAdvData.getPid()));
                            measure.deviceState.parseDeviceState(stateByte);
                            Logger2.debug("UwbController", " uwb address is "
                                    + HexUtil.shortToHex(UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress()))
                                    + " deviceState is  " + HexUtil.byteToHex(stateByte));
                            if (hasDidInfo) {
                                byte[] didInfo = deviceInfoAdvData.getDidinfo();
                                if (didInfo != null) {
                                    // Copying min(source, target) bytes keeps the measure's fixed
                                    // buffer length. Longer input is cut off, and shorter input
                                    // leaves the remaining bytes of the buffer unchanged. The
                                    // account, TV account and TV IDM copies below follow the same
                                    // rule.
                                    System.arraycopy(didInfo, 0, measure.didInfo, 0, Math.min(didInfo.length, measure.didInfo.length));
                                }
                                Logger2.debug("UwbController", " uwb address is "
                                        + HexUtil.shortToHex(UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress()))
                                        + " didInfo is  " + HexUtil.bytesToHex(didInfo));
                            }
                            if (hasAccountInfo) {
                                byte[] accountInfo = deviceInfoAdvData.getAccountinfo();
                                if (accountInfo != null) {
                                    System.arraycopy(accountInfo, 0, measure.accountInfo, 0, Math.min(accountInfo.length, measure.accountInfo.length));
                                }
                                Logger2.debug("UwbController", " uwb address is "
                                        + HexUtil.shortToHex(UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress()))
                                        + " accountInfo is  " + HexUtil.bytesToHex(accountInfo));
                            }
                            if (hasTvAccountInfo) {
                                byte[] tvAccountInfo = deviceInfoAdvData.getTvaccountinfo();
                                if (tvAccountInfo != null) {
                                    System.arraycopy(tvAccountInfo, 0, measure.tvAccountInfo, 0, Math.min(tvAccountInfo.length, measure.tvAccountInfo.length));
                                }
                                Logger2.debug("UwbController", " uwb address is "
                                        + HexUtil.shortToHex(UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress()))
                                        + " tvAccountInfo is  " + HexUtil.bytesToHex(tvAccountInfo));
                            }
                            if (hasMac) {
                                byte[] macBytes = deviceInfoAdvData.getMac();
                                short mac;
                                if (macBytes != null && macBytes.length >= 2) {
                                    byte lowByte = macBytes[1];
                                    // The low byte is widened as unsigned and the high byte is
                                    // masked to 0xFF00. For example, {0x12, 0xAB} gives lowValue
                                    // 171 and mac 0x12AB. Fewer than two bytes yields 0.
                                    short lowValue = lowByte < 0 ? (short) ((short) lowByte + 256) : (short) lowByte;
                                    mac = (short) ((short) macBytes[0] << 8 & 0xff00 | lowValue);
                                } else {
                                    mac = 0;
                                }
                                measure.mac = mac;
                                Logger2.debug("UwbController", " uwb address is "
                                        + HexUtil.shortToHex(UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress()))
                                        + " mac is  " + HexUtil.shortToHex(mac));
                            }
                            if (hasIdmInfo) {
                                // The returned array is stored directly instead of being copied
                                // into an existing buffer, so idmInfo may be null or of any
                                // length.
                                byte[] idmInfo = measure.idmInfo = deviceInfoAdvData.getIdmidinfo();
                                Logger2.debug("UwbController", " uwb address is "
                                        + HexUtil.shortToHex(UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress()))
                                        + " idmInfo is  " + HexUtil.bytesToHex(idmInfo));
                            }
                            if (hasTvMacInfo) {
                                byte[] tvMacInfo = deviceInfoAdvData.getTvmacinfo();
                                if (tvMacInfo != null) {
                                    // At most two bytes are copied, whatever the lengths of the
                                    // source and target arrays.
                                    System.arraycopy(tvMacInfo, 0, measure.tvMacInfo, 0,
                                            Math.min(2, Math.min(tvMacInfo.length, measure.tvMacInfo.length)));
                                }
                                Logger2.debug("UwbController", " uwb address is "
                                        + HexUtil.shortToHex(UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress()))
                                        + " tvMacInfo is  " + HexUtil.bytesToHex(tvMacInfo));
                            }
                            if (hasTvIdmInfo) {
                                byte[] tvIdmInfo = deviceInfoAdvData.getTvidminfo();
                                if (tvIdmInfo != null) {
                                    System.arraycopy(tvIdmInfo, 0, measure.tvIdmInfo, 0, Math.min(tvIdmInfo.length, measure.tvIdmInfo.length));
                                }
                                Logger2.debug("UwbController", " uwb address is "
                                        + HexUtil.shortToHex(UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress()))
                                        + " tvIdmInfo is  " + HexUtil.bytesToHex(tvIdmInfo));
                            }
                            if (hasTagState) {
                                measure.tagState.parseTagState(deviceInfoAdvData.getTagstate());
                                Logger2.debug("UwbController", " uwb address is "
                                        + HexUtil.shortToHex(UwbAdapterManager.bytesToShort(deviceInfoAdvData.getUwbaddress()))
                                        + "  tagState " + HexUtil.bytesToHex(deviceInfoAdvData.getTagstate()));
                                // A busy tag is only logged; the measure stays in the list and is
                                // still reported.
                                if (measure.deviceState.occupied == 1) {
                                    Logger2.error("UwbController", "DestAddress device state occupied is busy.");
                                }
                            }
                            UwbAdapterManager manager = listenerImpl.outer;
                            // While ranging is started, each registered callback gets the whole
                            // measure list, not just this device, and an empty list is skipped.
                            if (manager.started) {
                                for (RangingCallback rangingCallback : (ArrayList<RangingCallback>) manager.callbacks) {
                                    ArrayList measures = listenerImpl.outer.measurements.measures;
                                    if (measures != null && measures.size() != 0) {
                                        rangingCallback.onMeasureResults(measures);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the steps above is logged and the advertisement is
                        // dropped. A measure that was already added stays in the list.
                        Logger2.error("UwbController", "onUwbDeviceInfoDiscResultCallback failed: " + e);
                    }
                    return;
                }
                return;
            }
            Logger2.error("UwbBleDiscovery", "ERROR: MiConnect beacon, UwbDeviceInfoAdvData not found");
        }

        @Override
        public final void onScanFailed(int i) {
            // Only logs the error code; nothing in this class restarts the scan.
            Logger2.error("UwbBleDiscovery", "Scan fail. Error code: " + Integer.valueOf(i));
        }
    }


}
