package com.xiaomi.idm.bean;

import java.io.Serializable;

/**
 * A found endpoint as handed to a statically configured app in its wake-up intent ("notifyBean").
 */
public final class NotifyBean implements Serializable {
    private String mac;
    private int discType;
    private byte[] adv;
    private int rssi;
    private String name;
    private byte[] idhash;
    private int verifyStatus;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setDiscType(int discType) {
        this.discType = discType;
    }

    public void setAdv(byte[] adv) {
        this.adv = adv;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdhash(byte[] idhash) {
        this.idhash = idhash;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }
}
