/*
 * Data holder for one device record: an id, an info string, a state string, a uid and two long
 * time values, each with a plain getter and setter. No setter checks or changes its input, so each
 * getter returns exactly what was last set or deserialized, and unset fields stay null or 0.
 */
package com.xiaomi.dm.retrofit.bean;

public class Device {

    private String did;
    private String deviceInfo;
    private String state;
    private long uid;
    private long updateTime;
    private long activeTime;

    public long getActiveTime() {
        return activeTime;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getDid() {
        return did;
    }

    public String getState() {
        return state;
    }

    public long getUid() {
        return uid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
