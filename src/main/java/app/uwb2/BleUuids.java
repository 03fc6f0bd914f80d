/*
 * Fixed UUIDs for one GATT service and two of its characteristics; UwbBleConnection.writeAttribute
 * looks up the attribute characteristic from the client's service.
 */
package app.uwb2;

import java.util.UUID;

/**
 * Uuid作为各种唯一标识码的来源，是用于区分不同蓝牙服务的唯一标识符。
 * 本段代码中展示的是三个固定的值，包括一个服务UUID（SERVICE_UUID）和两个特征UUID（ATTR_CHARACTERISTIC_UUID和DATA_CHARACTERISTIC_UUID）
 */
public final class BleUuids {
    public final static UUID SERVICE_UUID = UUID.fromString("6d692e6d-696f-742e-626c-650016878754");

    public final static UUID ATTR_CHARACTERISTIC_UUID = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");

    public final static UUID DATA_CHARACTERISTIC_UUID = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");
}
