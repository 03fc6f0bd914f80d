/*
 * Prepares a Bluetooth endpoint for an RFCOMM connection and then defers to the parent connect. It
 * pairs the channel's endpoint with a copy under the other discovery type, so both a BLE and a BT
 * endpoint exist. If the BT endpoint lacks a device with an address, it first resolves one from
 * the BLE endpoint's stored physical address. If that fails, it falls back to a BLE physical
 * connection and reading a device-info attribute. A resolved BT endpoint is added to an
 * ExtendedTransport presenter and replaces the channel endpoint before the parent connect runs.
 */
package app.channel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.ConnUuids;
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto;

import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.callback3.ExtendedTransport;
import text.StringFormatter;

/**
 * A RfChannel client that can create and connect a RfcommChannel to the
 * remote device.
 */
public final class SpecialBtRfChannel extends BtRfChannel {

    /**
     * Both are set by connect; one is the original endpoint and the other a copy from
     * createEndPoint.
     */
    public EndPoint bleEndPoint;
    public EndPoint btEndPoint;

    @Override
    public int connect() {
        boolean isGetBtAddrSuc = false;

        Logger2.info("BtRfChannelSpecial", "special rfcomm channel connect");

        if (this.endPoint == null || presenter == null) {
            Logger2.error("BtRfChannelSpecial", "presenter is null > connect fail");
            return -1;
        }

        int disType = this.endPoint.discType.getId();
        if (disType == AppDiscTypeEnum.BLE.getId()) {
            this.btEndPoint = createEndPoint(AppDiscTypeEnum.BT);
            this.bleEndPoint = this.endPoint;
            // The BT copy's device is cleared so a BLE-discovered endpoint always goes through the
            // address lookup below.
            this.btEndPoint.bleDevice = null;
        } else {
            this.bleEndPoint = createEndPoint(AppDiscTypeEnum.BLE);
            this.btEndPoint = this.endPoint;
            // A BT endpoint keeps its device only if it has a physical address; otherwise the
            // device is cleared and looked up.
            if (TextUtils.isEmpty(this.btEndPoint.physicalBtAddr)) {
                this.btEndPoint.bleDevice = null;
            }
        }

        this.btEndPoint.flags = 4;

        BluetoothDevice bleDevice = this.btEndPoint.bleDevice;
        if (bleDevice == null || TextUtils.isEmpty(bleDevice.getAddress())) {
            if (!TextUtils.isEmpty(this.bleEndPoint.physicalBtAddr)) {
                boolean isLocalDeviceFound = false;
                try {
                    // getRemoteDevice throws IllegalArgumentException for a malformed address,
                    // which lands in the catch and leaves the remote fallback to run.
                    this.btEndPoint.bleDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.bleEndPoint.physicalBtAddr);
                    isLocalDeviceFound = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.error("BtRfChannelSpecial", "Get btAddr from local failed");
                    Logger2.debug("BtRfChannelSpecial", "Get local btAddr failed, try to get it from remote");
                }
                if (isLocalDeviceFound) {
                    this.btEndPoint.physicalBtAddr = this.bleEndPoint.physicalBtAddr;
                    addAdvertisingEndPoint(this.btEndPoint);
                    isGetBtAddrSuc = true;
                    Logger2.debug("BtRfChannelSpecial", "Get btAddr success from local");
                }
            } else {
                Logger2.warn("BtRfChannelSpecial", "physical btAddr is null,try to get it from remote");
            }

            if (!isGetBtAddrSuc) {
                // The fallback needs a live BLE link to read the attribute; a nonzero code ends
                // the attempt and connect returns -1.
                int retCode = presenter.physicalConnect(this.bleEndPoint);
                if (retCode == 0) {
                    Logger2.debug("BtRfChannelSpecial", "Ble Connect Success");
                    BluetoothDevice btDevice = null;
                    try {
                        // Local endpoint version 9 or above reads attribute uuidConst0A, older
                        // ones uuidConst08. Both are parsed as CommonInfo and its btAddr bytes
                        // passed to getRemoteDevice, which requires exactly six bytes.
                        if (EndPointVersionUtils.isVersionAtLeast(9, this.transport.getLocalEndPoint())) {
                            Logger2.info("BtRfChannelSpecial", "getBtDevice from ENCRYPTED_COMMON_INFO");
                            btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DeviceInfoProto.CommonInfo.parseFrom(EndPointGovernor.readAttribute(ConnUuids.uuidConst0A, this.bleEndPoint)).getBtAddr().toByteArray());
                        } else {
                            Logger2.info("BtRfChannelSpecial", "getBtDevice from COMMON_INFO");
                            btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DeviceInfoProto.CommonInfo.parseFrom(EndPointGovernor.readAttribute(ConnUuids.uuidConst08, this.bleEndPoint)).getBtAddr().toByteArray());
                        }
                    } catch (Exception e) {
                        Logger2.error("BtRfChannelSpecial", "Get Bt Device failed");
                        e.printStackTrace();
                    }
                    if (btDevice != null) {
                        this.btEndPoint.bleDevice = btDevice;
                        this.btEndPoint.physicalBtAddr = btDevice.getAddress();
                        addAdvertisingEndPoint(this.btEndPoint);
                        isGetBtAddrSuc = true;
                    }
                    Logger2.debug("BtRfChannelSpecial", StringAppendHelper.appendBoolean("Get btAddr result : ", isGetBtAddrSuc));
                    Logger2.debug("BtRfChannelSpecial", StringFormatter.appendInt(presenter.getSignalStrength(this.bleEndPoint), "BtAddress getter endpoint disconnect result : "));
                } else {
                    Logger2.error("BtRfChannelSpecial", StringFormatter.appendInt(retCode, "get btAddr failed , result : "));
                }
            }

            // Reached when both the local and remote lookups failed.
            if (!isGetBtAddrSuc) {
                Logger2.info("BtRfChannelSpecial", "Get Bt address fail");
                return -1;
            }
            Logger2.info("BtRfChannelSpecial", "Get Bt address success");
        }

        // From here on the channel's endpoint is the BT endpoint, which the parent connect uses
        // and which stays in place afterwards.
        this.endPoint = this.btEndPoint;
        return super.connect();
    }

    @Override
    public boolean disconnect() {
        Logger2.info("BtRfChannelSpecial", "disconnected by special");

        // Only marks the channel disconnected with state 0, after estimateDistance on the
        // endpoint's governor when one is set; the parent disconnect is not called.
        EndPoint endPoint = this.endPoint;
        if (endPoint != null && endPoint.governor != null) {
            endPoint.governor.estimateDistance(endPoint);
        }
        connectState.set(0);
        return true;
    }

    public void addAdvertisingEndPoint(EndPoint endPoint) {
        // Presenters that are not an ExtendedTransport get no endpoint added.
        if (presenter instanceof ExtendedTransport) {
            Logger2.info("BtRfChannelSpecial", "add advertising endPoint " + endPoint.toString());
            presenter.addEndPoint(endPoint);
        }
    }

    // Copies this channel's endpoint under the given discovery type and binds the matching governor.
    public EndPoint createEndPoint(AppDiscTypeEnum discType) {
        // Requires a non-null endpoint, which connect checks before calling here; discovery types
        // other than BT and BLE get no setGovernor call.
        EndPoint endPoint = this.endPoint;
        EndPoint copy = new EndPoint(discType);
        endPoint.copyTo(copy);
        if (discType == AppDiscTypeEnum.BT) {
            copy.setGovernor(MiConnectService.instance.btGovernor);
        } else if (discType == AppDiscTypeEnum.BLE) {
            copy.setGovernor(MiConnectService.instance.bleGovernor);
        }
        return copy;
    }
}
