/*
 * Request body asking for a device list: a business code, a maximum count and a device id, set
 * through setters, with no getters.
 */
package com.xiaomi.dm.retrofit.bean;

public class PullDeviceListRequest {
    private int bizCode;
    private int maxNum;
    private String did;

    public void setBizCode(int bizCode) {
        this.bizCode = bizCode;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
