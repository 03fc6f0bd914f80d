/*
 * Request body for updating a device's info: the same business code, device type and id pair as
 * the delete request, plus the info string, a push-type string and an int push policy. Every field
 * is set through a setter and none has a getter; unset ints stay 0 and strings stay null.
 */
package com.xiaomi.dm.retrofit.bean;

public class UpdateDeviceInfoRequest {
    private int bizCode;
    private int deviceType;
    private String originDid;
    private String did;
    private String deviceInfo;
    private String msgPushType;
    private int pushPolicy;

    public void setBizCode(int bizCode) {
        this.bizCode = bizCode;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setMsgPushType(String msgPushType) {
        this.msgPushType = msgPushType;
    }

    public void setOriginDid(String originDid) {
        this.originDid = originDid;
    }

    public void setPushPolicy(int pushPolicy) {
        this.pushPolicy = pushPolicy;
    }
}
