/*
 * Turns a classic Bluetooth EIR broadcast into a discovered endpoint. The task parses the EIR
 * bytes for the first manufacturer specific block, lets BtCommonUtils split it into a MiConnect
 * payload and a Wi-Fi MAC, and decodes the payload into MiConnectAdvData. A device is dropped at
 * that point if decoding fails, if it carries flag bit 0, or if it shares no app id with the
 * receiver's own advertisement. A device that passes becomes an EndPoint, which is registered with
 * the BtDiscovery listener store under the store's lock. When a callback exists, the endpoint is
 * also delivered through onEndpointFound, and the discovery reporter is told the outcome either
 * way.
 */
package com.xiaomi.continuity.proxy;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.ixleria.wifi.aware.HeartbeatComponentRegistrar;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.DiscoveryManager;
import com.xiaomi.mi_connect_service.DistanceCalculator;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.bt.BtCommonUtils;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.miconnect.report.reporter.impl.IdmGovernorDiscReporter;

import java.util.Map;

import app.discovery.BtDiscovery;
import app.discovery.EndPointListener;

import app.ble3.Logger2;

public final class BtDiscoveryIntentTask implements Runnable {
    public final int taskKind;
    public final Object target;
    public final Object argument;

    public BtDiscoveryIntentTask(Object target, Object argument, int kind) {
        this.taskKind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int kind = taskKind;
        Object arg = this.argument;
        Object owner = this.target;
        switch (kind) {
            default:
                // Every kind here (BtDiscovery posts 2; kinds 0 and 1 wait in a piece) treats the target as a BtReceiver and the argument as
                // an Intent. Actions other than the two checked below are ignored.
                BtDiscovery.BtReceiver btReceiver = (BtDiscovery.BtReceiver) owner;
                Intent intent = (Intent) arg;
                btReceiver.getClass();
                String action = intent.getAction();
                btReceiver.btDiscovery.getClass();
                if ("android.bluetooth.device.action.CLASSIC_EIR_DATA".equals(action)) {
                    btReceiver.btDiscovery.getClass();
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    // When the intent has no RSSI extra, Short.MIN_VALUE is used, and it flows
                    // unchanged into rawDistance and the computed distance.
                    short rssi = intent.getShortExtra("android.bluetooth.device.extra.RSSI", Short.MIN_VALUE);
                    byte[] eirData = intent.getByteArrayExtra("android.bluetooth.device.extra.CLASSIC_EIR_DATA");
                    // A missing EIR array, or one that fails the size check below, ends the task
                    // without building an endpoint.
                    if (eirData == null) {
                        btReceiver.btDiscovery.getClass();
                    } else {
                        btReceiver.btDiscovery.getClass();
                        // The array needs at least 6 bytes, and its first length byte must fit
                        // within the bytes that follow it.
                        if (eirData.length >= 6 && eirData[0] <= eirData.length - 1) {
                            btReceiver.btDiscovery.btUtils.getClass();
                            // Walk the EIR structures until the first manufacturer specific block (type 0xFF)
                            int offset = 0;
                            // This array stays empty when there is no manufacturer block, when the
                            // block is malformed, or when its two company identifier bytes differ
                            // from the ones checked; the empty array is still handed to
                            // BtCommonUtils below.
                            byte[] manufacturerData = new byte[0];
                            while (true) {
                                // Each structure is one length byte followed by length bytes, the
                                // first of which is the type, so the loop stops once no type byte
                                // fits.
                                int typeIndex = offset + 1;
                                if (typeIndex >= eirData.length) {
                                    break;
                                }
                                // The mask reads the length byte as unsigned, in the range 0 to
                                // 255.
                                int length = eirData[offset] & 255;
                                byte type = eirData[typeIndex];
                                if (length == 0) {
                                    Logger2.debug("BtUtils", "end of EIR");
                                    break;
                                } else if (type != (byte) -1) {
                                    // Skipping moves past the length byte plus length bytes: a
                                    // structure of length 3 at offset 0 puts the next one at
                                    // offset 4.
                                    length++;
                                    offset += length;
                                } else if (offset + length >= eirData.length) {
                                    Logger2.error("BtUtils", "ERROR: uncomplete Manufacture Data");
                                    break;
                                } else {
                                    // The length has to cover the type byte and the two company
                                    // identifier bytes at offset+2 and offset+3.
                                    int companyIdHighIndex = offset + 3;
                                    if (companyIdHighIndex >= eirData.length || length < 3) {
                                        Logger2.error("BtUtils", "ERROR: wrong format of Manufacture Data");
                                    } else if (eirData[offset + 2] == (byte) -113 && eirData[companyIdHighIndex] == (byte) 3) {
                                        // The payload is the bytes after the type and the company
                                        // ID. For eir [3,t,a,b,5,0xFF,c0,c1,x,y], the first block
                                        // is skipped to offset 4, and 4+5 < 10 passes the bounds
                                        // check. Bytes 8 and 9 ([x,y], 5-3 = 2 bytes) are then
                                        // copied if c0 and c1 match.
                                        manufacturerData = new byte[(length - 3)];
                                        System.arraycopy(eirData, offset + 4, manufacturerData, 0, manufacturerData.length);
                                    }
                                    // Only the first manufacturer block is examined, whether or
                                    // not its company ID matches.
                                    break;
                                }
                            }
                            btReceiver.btDiscovery.getClass();
                            // Key 0 holds the MiConnect payload bytes and key 1 the Wi-Fi MAC
                            // string, as the casts below expect.
                            Map<Integer, Object> miConnectDataAndWifiMacAddressFromManufacturePlusServiceData = BtCommonUtils.getMiConnectDataAndWifiMacAddressFromManufacturePlusServiceData(manufacturerData);
                            byte[] miConnectData = null;
                            String wifiMacAddress = null;
                            try {
                                miConnectData = (byte[]) miConnectDataAndWifiMacAddressFromManufacturePlusServiceData.get(0);
                                wifiMacAddress = (String) miConnectDataAndWifiMacAddressFromManufacturePlusServiceData.get(1);
                            } catch (ClassCastException unused) {
                                Logger2.error("BtDiscovery", "thrown ClassCastException");
                            } catch (Exception e) {
                                Logger2.error("BtDiscovery", HeartbeatComponentRegistrar.concatWithException("exception ", e));
                            }
                            if (miConnectData == null || miConnectData.length == 0) {
                                btReceiver.btDiscovery.getClass();
                                return;
                            } else {
                                btReceiver.btDiscovery.getClass();
                            }
                            // A payload that MiConnectAdvData cannot decode yields null and the
                            // device is dropped.
                            MiConnectAdvData advData = MiConnectAdvData.getFromManufactureData(miConnectData);
                            if (advData == null) {
                                btReceiver.btDiscovery.getClass();
                                return;
                            }
                            // Advertisements with bit 0 of the first flag byte set are skipped.
                            if ((advData.getFlags()[0] & 1) == 1) {
                                btReceiver.btDiscovery.getClass();
                                return;
                            }
                            BtDiscovery discovery = btReceiver.btDiscovery;
                            // Without the receiver's own advertisement there is no app list to
                            // compare against, so no endpoint is produced.
                            if (discovery.advData == null) {
                                return;
                            }
                            // Only app ids advertised by both sides are kept. These common ids are
                            // what the store listens for, and a device that shares none is
                            // dropped.
                            int[] commonApps = BtUtils2.intersect(advData.getApps(), discovery.advData.getApps());
                            if (commonApps.length == 0) {
                                return;
                            }
                            EndPoint endPoint = new EndPoint(AppDiscTypeEnum.BT_CLASSIC);
                            endPoint.name = advData.getName();
                            endPoint.completeName = advData.isCompleteName();
                            endPoint.setGovernor(discovery.governor);
                            endPoint.flags = 8;
                            endPoint.setIdHash(advData.getIdHash());
                            endPoint.setIdHashOffset(advData.getIdHashOffset());
                            endPoint.setExtraHash(advData.getUidHash());
                            endPoint.deviceType = advData.getDeviceType();
                            endPoint.bleDevice = device;
                            endPoint.wifiMac = wifiMacAddress;
                            endPoint.rawDistance = rssi;
                            endPoint.versionMajor = advData.getVersionMajor();
                            endPoint.versionMinor = advData.getVersionMinor();
                            endPoint.securityMode = advData.getSecurityMode();
                            endPoint.distance = DistanceCalculator.rssiToDistance(endPoint.rawDistance);
                            // The pending lookup and the start or restart run as one step under
                            // the store's lock. A known endpoint is restarted rather than started
                            // a second time, and a null store skips registration but still reaches
                            // the callback.
                            EndPointListener store = discovery.store;
                            if (store != null) {
                                synchronized (store.lock) {
                                    if (discovery.store.findPending(endPoint) == null) {
                                        discovery.store.startListening(endPoint, discovery.callback, commonApps);
                                    } else {
                                        discovery.store.restartListening(endPoint, discovery.callback, commonApps);
                                    }
                                }
                            }
                            // The reporter is notified in both branches, but only when a callback
                            // exists is the endpoint delivered, together with its decoded
                            // advertisement.
                            if (discovery.callback != null) {
                                IdmGovernorDiscReporter.getInstance().endDiscovery(128, 0, endPoint.deviceType);
                                ((DiscoveryManager.DiscoveryListener2) discovery.callback).onEndpointFound(endPoint, advData);
                                return;
                            }
                            IdmGovernorDiscReporter.getInstance().endDiscovery(128, -1902, 0);
                            return;
                        }
                        btReceiver.btDiscovery.getClass();
                    }
                } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
                    btReceiver.btDiscovery.getClass();
                    return;
                } else {
                    return;
                }
        }
    }
}
