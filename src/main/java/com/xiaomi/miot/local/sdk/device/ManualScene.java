package com.xiaomi.miot.local.sdk.device;

import java.util.List;

import lombok.Data;

/**
 * A manual scene of the account: its setting holds the ordered device actions and the launch
 * conditions.
 */
@Data
public class ManualScene {
    private long sceneId;
    private int type;
    private int status;
    private long uid;
    private String name;
    private int primaryCode;
    private int secondaryCode;
    private String identify;
    private String localDev;
    private int createTime;
    private Setting setting;
    private String[] authed;

    @Data
    public static class Setting {
        private String enable;
        private String enablePush;
        private List<Action> actions;
        private Launch launch;
    }

    @Data
    public static class Action {
        private String[] groupInfo;
        private int order;
        private String keyName;
        private String model;
        private String name;
        private Payload payload;
    }

    @Data
    public static class Payload {
        private String command;
        private int delayTime;
        private String did;
        private List<Value> values;
    }

    @Data
    public static class Value {
        private int siid;
        private int piid;
        private Object value;
    }

    @Data
    public static class Launch {
        private int express;
        private List<Attr> attrs;
    }

    @Data
    public static class Attr {
        private boolean enable;
        private String key;
        private String src;
        private int intValue;
    }
}
