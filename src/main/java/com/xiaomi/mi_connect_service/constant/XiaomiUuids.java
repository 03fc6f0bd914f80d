/*
 * A single UUID in Bluetooth base UUID form, with 16-bit value 0xFDAA.
 */
package com.xiaomi.mi_connect_service.constant;

import java.util.UUID;

public final class XiaomiUuids {

    public static final UUID xiaomiServiceUuid = UUID.fromString("0000fdaa-0000-1000-8000-00805f9b34fb");

}
