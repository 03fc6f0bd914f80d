package com.xiaomi.mi_connect_service.wifi;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

public class WifiEndPoint  extends EndPoint {
    // 角色类型
    private int roleType;
    
    public WifiEndPoint(AppDiscTypeEnum anEnum) {
        super(anEnum);
    }
    
    private void copyTo(WifiEndPoint target) {
        super.copyTo(target);
        target.setRoleType(getRoleType());
    }

    /** EndPoint.copy() is final and makes a plain EndPoint; this copy keeps the type and role. */
    public WifiEndPoint copyWifi() {
        WifiEndPoint endPoint = new WifiEndPoint(discType);
        copyTo(endPoint);
        return endPoint;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }
}
