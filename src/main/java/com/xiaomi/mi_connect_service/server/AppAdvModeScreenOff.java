package com.xiaomi.mi_connect_service.server;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Screen off BLE ADV Mode.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AppAdvModeScreenOff {
    // No change
    int IDM_ADV_MODE_SCREEN_OFF_BLE_NO_CHANGE = 0;
    // BLE off
    int IDM_ADV_MODE_SCREEN_OFF_BLE_OFF = 1;
    // BLE on (Low)
    int IDM_ADV_MODE_SCREEN_OFF_BLE_ON_LOW = 2;
    // BLE on (Medium)
    int IDM_ADV_MODE_SCREEN_OFF_BLE_ON_MEDIUM = 3;
    // BLE on (High)
    int IDM_ADV_MODE_SCREEN_OFF_BLE_ON_HIGH = 4;
}
