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
        target.setIp(getIp());
        target.setName(getName());
        byte[] idHash = getIdHash();
        if (idHash != null) {
            idHash = idHash.clone();
            target.setIdHash(idHash);
        }
        target.setId(getId());
        target.setPort(getPort());
        target.setBtAddress(getBtAddress());
        target.setBtName(getBtName());
        target.setRssi(getRssi());
        target.setMac(getMac());
        target.setDeviceType(getDeviceType());
        target.setAppData(getAppData());
        target.setAppId(getAppId());
        target.setConnectionState(getConnectionState());
        target.setSecurityMode(getSecurityMode());
        target.setVersion(getVersion());
        target.setProtocolType(getProtocolType());
        target.setPlatform(getPlatform());
        target.setConnectionType(getConnectionType());
        target.setCommData(getCommData());
        target.setManufacturer(getManufacturer());
        target.setLinkType(getLinkType());
        target.setModel(getModel());
        target.setNetworkType(getNetworkType());
        target.setOsType(getOsType());
        target.setRoleType(getRoleType());
    }
    
    @Override
    public WifiEndPoint copy() {
        WifiEndPoint endPoint = new WifiEndPoint(AppDiscTypeEnum.valueOf(getAppDiscType()));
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
