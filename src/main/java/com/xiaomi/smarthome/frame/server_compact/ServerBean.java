package com.xiaomi.smarthome.frame.server_compact;

/** The cloud server region the device uses: country, its code and the machine code. */
public class ServerBean {
    public String country;
    public String countryCode;
    public String machineCode;
}
