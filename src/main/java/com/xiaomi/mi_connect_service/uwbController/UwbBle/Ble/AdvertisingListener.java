/*
 * Declares no methods. The advertising callbacks cast instances to
 * UwbAdvertisingManager.AdvertisingCallback.
 */
package com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble;

public interface AdvertisingListener {
}
