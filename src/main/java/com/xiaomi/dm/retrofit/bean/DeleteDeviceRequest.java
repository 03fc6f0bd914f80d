/*
 * Request body for deleting a device: a business code, a device type, and an original and a
 * current device id, each filled through a setter. There are no getters, so the values leave the
 * object only through reflection, as a JSON serializer would read them.
 */
package com.xiaomi.dm.retrofit.bean;

public class DeleteDeviceRequest {
    private int bizCode;
    private int deviceType;
    private String originDid;
    private String did;

    public void setBizCode(int bizCode) {
        this.bizCode = bizCode;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setOriginDid(String originDid) {
        this.originDid = originDid;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
