/*
 * Runs one queued event on the executor thread, choosing its work by type. Type 0 takes a
 * ClassicReceiver and its broadcast Intent: for EIR-data broadcasts it finds the first
 * manufacturer-specific structure, checks its company ID bytes, decodes the MiConnect TLV into
 * MiConnectAdvData, and turns a server record that shares apps with the owner's advData into a BT
 * EndPoint, stored and reported the same way as in BleDiscovery2.reportScanResult. Any other type
 * takes an AppStaticConfigManager.PackageChangeCallback and a package name, and drops that package
 * from the manager after notifying its callbacks.
 */
package app.discovery;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.xiaomi.mi_connect_service.DiscoveryManager;
import com.xiaomi.mi_connect_service.DistanceCalculator;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.bt.BtCommonUtils;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.miconnect.report.reporter.impl.IdmGovernorDiscReporter;

import java.util.Arrays;
import java.util.Map;

import app.ble3.Logger2;

public final class DiscoveryEventRunnable implements Runnable {

    /**
     * Selects the branch in run: 0 is the classic broadcast case, and any other value is the
     * package case.
     */
    public final int type;
    /**
     * Cast in run to the type its branch expects, so a source that does not match its type throws
     * ClassCastException.
     */
    public final Object source;
    public final Object data;
    public DiscoveryEventRunnable(Object source, Object data, int type) {
        this.type = type;
        this.source = source;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                // BluetoothのEIR(Extended Inquiry Response)データ受信時の処理
                var receiver = (BleDiscovery2.ClassicReceiver) this.source;
                var intent = (Intent) this.data;

                // 受信したIntentからアクションを取得
                String action = intent.getAction();

                // ログに記録
                if (receiver.owner.debugLog) {
                    Logger2.debug("Discovery", "classicBT action: " + action);
                }

                // EIRデータ受信イベントであるか確認する
                if ("android.bluetooth.device.action.CLASSIC_EIR_DATA".equals(action)) {
                    Logger2.debug("Discovery", "classicBT ACTION_CLASSIC_EIR_DATA");

                    // Intentから受信したBluetoothデバイス情報を取得
                    var device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    // Intentから受信したBluetooth信号強度情報(RSSI)を取得
                    short rssi = intent.getShortExtra("android.bluetooth.device.extra.RSSI", Short.MIN_VALUE);
                    // Bluetooth EirDataを取得
                    byte[] eirData = intent.getByteArrayExtra("android.bluetooth.device.extra.CLASSIC_EIR_DATA");
                    // EirDataがnullな場合ログに記録
                    if (eirData == null) {
                        if (receiver.owner.debugLog) {
                            Logger2.debug("Discovery", "EIR data was not found");
                        }
                    } else {
                        // eirが存在する場合
                        if (receiver.owner.debugLog) {
                            // The hex dump is built only when debugLog is on.
                            String dump = PrivacyUtils2.hexDump(eirData.length, eirData);
                            Logger2.error("Discovery", "Dump Data:" + dump);
                        }

                        // EirDataの長さが6以上かつ、Eirデータの最初のバイト(長さフィールド)が有効であることを確認
                        if (eirData.length >= 6 && eirData[0] <= eirData.length - 1) {
                            // Stays empty when no manufacturer structure with the expected company
                            // ID is found, and is still passed as is to the parser below.
                            byte[] manufacturerData = new byte[0];

                            var owner = receiver.owner;

                            // Eirデータを走査してManufacturerデータを探す
                            for (int pos = 0; pos + 1 < eirData.length; ) {
                                // Each structure is a length byte that counts the type byte and
                                // the data, followed by the type; masking reads the length as 0 to
                                // 255, and the loop condition makes sure the type byte at pos+1
                                // exists.
                                int length = eirData[pos] & 255;
                                byte dataType = eirData[pos + 1];

                                if (owner.debugLog) {
                                    Logger2.debug("Discovery", text.StringFormatter.format(length, dataType, "len=", ", type="));
                                }

                                // A zero length marks the end of the significant part; any
                                // remaining bytes are ignored.
                                if (length == 0) {
                                    Logger2.debug("Discovery", "end of EIR");
                                    break;
                                }

                                // Manufacturer 固有のデータタイプ(0xFF)を検出
                                if (dataType == -1) {
                                    if (owner.debugLog) {
                                        Logger2.debug("Discovery", "manufacturer data was found");
                                    }

                                    // A structure at pos with length L covers pos to pos+L, so it
                                    // is complete only if pos+L is less than the buffer length;
                                    // for example, pos 0 and L 7 need at least 8 bytes.
                                    if (pos + length >= eirData.length) {
                                        Logger2.error("Discovery", "ERROR: uncomplete Manufacture Data");
                                    } else {
                                        // 会社ID(リトルエンディアン 0x8F, 0x03)が Xiaomi であるか確認
                                        if (length < 3 || pos + 3 >= eirData.length) {
                                            Logger2.error("Discovery", "ERROR: wrong format of Manufacture Data");
                                        } else if (eirData[pos + 2] == -113 && eirData[pos + 3] == 3) {
                                            // XiaoMi
                                            manufacturerData = new byte[length - 3];
                                            // The payload after the type byte and the two ID bytes
                                            // is L-3 bytes starting at pos+4 and ending at pos+L,
                                            // which lies inside the buffer by the check above; for
                                            // example, pos 0 and L 7 copy bytes 4 to 7.
                                            System.arraycopy(eirData, pos + 4, manufacturerData, 0, manufacturerData.length);
                                        } else if (owner.debugLog) {
                                            Logger2.debug("Discovery", "Not XiaoMi Manufacture Data");
                                        }
                                    }
                                    // The scan stops at the first manufacturer structure, whether
                                    // or not its company ID matched.
                                    break;
                                }

                                // Skips the length byte plus L bytes; for example, pos 0 with L 2
                                // moves to 3.
                                pos += length + 1;
                            }

                            if (owner.debugLog) {
                                String dump = PrivacyUtils2.hexDump(manufacturerData.length, manufacturerData);
                                Logger2.error("Discovery", "classicBT: Dump Data xiaomi:" + dump);
                            }

                            // The map is read with key 0 for the TLV bytes and key 1 for the Wi-Fi
                            // MAC string.
                            Map<Integer, Object> serviceData = BtCommonUtils.getMiConnectDataAndWifiMacAddressFromManufacturePlusServiceData(manufacturerData);
                            String macAddress = null;
                            byte[] miConnectTlvData = null;

                            // If a lookup throws, the error is logged and the fields not yet set
                            // stay null.
                            try {
                                miConnectTlvData = (byte[]) serviceData.get(0);
                                macAddress = (String) serviceData.get(1);
                            } catch (ClassCastException e) {
                                Logger2.error("Discovery", "thrown ClassCastException");
                            } catch (Exception e) {
                                Logger2.error("Discovery", com.ixleria.wifi.aware.HeartbeatComponentRegistrar.concatWithException("exception ", e));
                            }

                            if (miConnectTlvData != null && miConnectTlvData.length != 0) {
                                if (owner.debugLog) {
                                    String dump = PrivacyUtils2.hexDump(miConnectTlvData.length, miConnectTlvData);
                                    Logger2.debug("Discovery", "classicBT: Dump MiConnectTLV:" + dump);
                                }

                                if (owner.debugLog && device != null) {
                                    Logger2.debug("Discovery", "classicBT: MiConnect device was found,Address="
                                            + device.getAddress() + " , macAddress=" + macAddress);
                                }

                                // MiConnect TLV（TypeLengthValue）データ から MiConnectAdvData オブジェクトを生成
                                MiConnectAdvData advdata = MiConnectAdvData.getFromManufactureData(miConnectTlvData);

                                // MiConnectAdvDataの生成に失敗した場合、エラーをログに出力して処理を終了
                                if (advdata == null) {
                                    // A non-empty TLV that does not parse is logged and dropped,
                                    // with nothing reported.
                                    Logger2.error("Discovery", "classicBT: ERROR: MiConnect beacon, MiConnectAdvData not found");
                                } else {
                                    if (owner.debugLog && device != null) {
                                        Logger2.error("Discovery", "classicBT: advData" + advdata.toString());
                                        Logger2.debug("Discovery", "classicBT: found MiConnect Server, address =" + device.getAddress());
                                    }

                                    // Flags ビット0 はクライアントを表す
                                    if ((advdata.getFlags()[0] & 1) == 1) {
                                        // Only bit 0 of the first flags byte is tested; for
                                        // example, 0x03 is skipped and 0x02 goes on.
                                        Logger2.debug("Discovery", "classicBT: Mi Manufacturer data is from <<MI-Connect Client>>. skip this scan result");
                                        return;
                                    }

                                    // 自身のMiConnectAdvDataが未設定なら終了
                                    if (owner.advData == null) {
                                        // Without our own advertisement there is no app set to
                                        // match, so the hit is dropped without a report.
                                        return;
                                    }

                                    // スキャンしたデバイスのApps
                                    int[] scan = advdata.getApps();
                                    // 自身のApps
                                    int[] adv = owner.advData.getApps();
                                    // Only apps present in both lists are kept; for example,
                                    // remote {2,5} and own {5} give {5}, and an empty result ends
                                    // processing here.
                                    int[] matchedApps = BtUtils2.intersect(scan, adv);
                                    if (matchedApps.length == 0) {
                                        Logger2.error("Discovery", "classicBT: MiConnect apps_field isn't matched , apps=" + Arrays.toString(adv));
                                        return;
                                    }

                                    Logger2.info("Discovery", "classicBT: MiConnect Device Discovered");
                                    EndPoint endPoint = new EndPoint(AppDiscTypeEnum.BT);
                                    endPoint.name = advdata.getName();
                                    endPoint.completeName = advdata.isCompleteName();
                                    endPoint.setIdHash(advdata.getIdHash());
                                    endPoint.setIdHashOffset(advdata.getIdHashOffset());
                                    endPoint.setExtraHash(advdata.getUidHash());
                                    endPoint.deviceType = advdata.getDeviceType();
                                    // The flags value 8 is set only on this classic path;
                                    // reportScanResult does not set flags.
                                    endPoint.flags = 8;
                                    endPoint.setGovernor(owner.governor);
                                    // The classic device goes into the same bleDevice field that
                                    // the BLE path fills from the scan result.
                                    endPoint.bleDevice = device;
                                    // May be null when the manufacturer data carried no MAC or the
                                    // map lookup failed.
                                    endPoint.wifiMac = macAddress;
                                    endPoint.rawDistance = rssi;
                                    endPoint.versionMajor = advdata.getVersionMajor();
                                    endPoint.versionMinor = advdata.getVersionMinor();
                                    endPoint.securityMode = advdata.getSecurityMode();
                                    endPoint.distance = DistanceCalculator.rssiToDistance(endPoint.rawDistance);
                                    EndPointListener store = owner.store;
                                    if (store != null) {
                                        // The lookup and the start or restart run under the
                                        // store's lock, so another thread holding that lock cannot
                                        // add the same endpoint between them.
                                        synchronized (store.lock) {
                                            if (owner.store.findPending(endPoint) == null) {
                                                owner.store.startListening(endPoint, owner.callback, matchedApps);
                                            } else {
                                                owner.store.restartListening(endPoint, owner.callback, matchedApps);
                                            }
                                        }
                                    }

                                    if (owner.callback != null) {
                                        IdmGovernorDiscReporter reporter = IdmGovernorDiscReporter.getInstance();
                                        reporter.endDiscovery(1, 0, endPoint.deviceType);
                                        ((DiscoveryManager.DiscoveryListener2) owner.callback).onEndpointFound(endPoint, advdata);
                                    } else {
                                        // A missing callback is reported with -1902, the same code
                                        // startBleScanning uses when the callback is null, after
                                        // the endpoint was already stored.
                                        IdmGovernorDiscReporter reporter = IdmGovernorDiscReporter.getInstance();
                                        reporter.endDiscovery(1, -1902, 0);
                                    }
                                }
                            } else {
                                // Reached for a null or empty TLV, including when no matching
                                // manufacturer structure was found or a map lookup threw.
                                if (owner.debugLog && device != null) {
                                    Logger2.debug("Discovery", "classicBT: Not a MiConnect Device, address =" + device.getAddress());
                                }
                            }
                        } else {
                            // Reached when the buffer is shorter than 6 bytes or its first length
                            // byte is larger than the bytes after it; for example, a first byte of
                            // 9 in an 8-byte buffer.
                            String message = "ERROR: EIR data length, length field = " + (int) eirData[0] + ", len = " + (eirData.length - 1);
                            Logger2.error("Discovery", message);
                        }
                    }
                } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
                    // Discovery finishing is only logged; ClassicDiscoveryTask starts the next
                    // round on its own schedule.
                    if (receiver.owner.debugLog) {
                        Logger2.debug("Discovery", "classicBT Discovery Finished");
                    }
                }
                break;
            }

            default: {
                var callback = (app.config2.AppStaticConfigManager.PackageChangeCallback) this.source;
                String packageName = (String) this.data;
                // Acts only on a tracked package, and removes the name last, so a repeated event
                // for the same package afterwards does nothing.
                if (callback.manager.packageNames.contains(packageName)) {
                    // Callbacks that pass NonNullEnabledFilter are notified through
                    // AppDisabledNotifier before the package's config entries are removed.
                    callback.manager.callbacks.stream().filter(new app.config2.NonNullEnabledFilter()).forEach(new app.config2.AppDisabledNotifier(callback, packageName));
                    // Removes every config entry that PackageNameIgnoreCasePredicate selects for
                    // this package name.
                    callback.manager.configs.entrySet().removeIf(new app.config2.PackageNameIgnoreCasePredicate(packageName));
                    callback.manager.packageNames.remove(packageName);
                }
            }
        }
    }
}
