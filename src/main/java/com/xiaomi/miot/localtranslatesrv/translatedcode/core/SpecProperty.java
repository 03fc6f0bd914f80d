/*
 * Plain mutable holder for one property addressed by its siid and piid, with model, did, status
 * and an untyped value; the device translators return it from decodePropertyChangedInternal.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.core;

/**
 * spec协议下的属性类
 */
public class SpecProperty {
    private int siid;
    private int piid;
    private String model;
    private Object value;
    private String did;
    private int status;

    public String getDid() {
        return did;
    }

    public String getModel() {
        return model;
    }

    public int getPiid() {
        return piid;
    }

    public int getSiid() {
        return siid;
    }

    public int getStatus() {
        return status;
    }

    public Object getValue() {
        return value;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPiid(int piid) {
        this.piid = piid;
    }

    public void setSiid(int siid) {
        this.siid = siid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Shows siid, piid, model, value and status but not did.
        return "SpecProperty{" + "siid=" + siid + ", piid=" + piid + ", model='" + model + '\'' + ", value=" + value +
                ", status=" + status + '}';
    }
}
