package com.xiaomi.miot.local.sdk.device;

import lombok.Data;

/**
 * A device of the account as the cloud lists it, with the LAN state the local manager finds:
 * local is set when the device answers on the LAN and allows local control, reachable while it
 * answers.
 */
@Data
public class HttpDevice {
    private String did;
    private String realDid;
    private String parentDid;
    private String token;
    private String type;
    private String name;
    private String aliasName;
    private String category;
    private String model;
    private String cloudTag;
    private String cloudAttribute;
    private String switchMembers;
    private int cloudId;
    private long lastUpdateTimestamp;
    private boolean shared;
    private boolean commonMark;
    private boolean online;
    private boolean subDevice;
    private boolean localControlDisabled;
    private boolean listed;
    private boolean local;
    private boolean reachable;
}
