/*
 * Declares no methods or constants, so it imposes nothing on implementers.
 */
package com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble;

public interface AdvertisingPayload {
}
