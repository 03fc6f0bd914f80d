/*
 * Endpoint created with the IDB discovery type that carries the IotDeviceInfo found at discovery;
 * DpsGovernor sets this info on each endpoint it reports.
 */
package com.xiaomi.mi_connect_service.dps;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

import i3.IotDeviceInfo;

public class DpsEndPoint extends EndPoint {
    public IotDeviceInfo iotDeviceInfo;

    public DpsEndPoint() {
        super(AppDiscTypeEnum.IDB);
    }

    public IotDeviceInfo getIotDeviceInfo() {
        return iotDeviceInfo;
    }

    public void setIotDeviceInfo(IotDeviceInfo iotDeviceInfo) {
        this.iotDeviceInfo = iotDeviceInfo;
    }
}
