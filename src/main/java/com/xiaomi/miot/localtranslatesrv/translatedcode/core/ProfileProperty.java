/*
 * Plain mutable holder for one property reading: its name, model, did, siid, piid, a status code
 * and an untyped value, with no logic beyond getters and setters.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.core;

/**
 * 内部profile的属性类
 */
public class ProfileProperty {
    /**
     * Reference fields start as null and int fields as 0 until a setter runs.
     */
    private String name;
    private String model;
    private int piid;
    private int siid;
    private String did;
    private int status;
    private Object value;

    public String getDid() {
        return did;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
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

    public void setName(String name) {
        this.name = name;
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
        // Prints only name, model and value; did, siid, piid and status are left out of log lines
        // built from it.
        return "ProfileProperty{" + "name='" + name + '\'' + ", model='" + model + '\'' + ", value=" + value + '}';
    }
}
