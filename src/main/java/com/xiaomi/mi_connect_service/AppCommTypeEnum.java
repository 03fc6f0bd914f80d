/*
 * Transport types for app communication, converted between strings, the protocol-buffer enum and
 * integer codes. Every conversion falls back to COMM_TYPE_NONE for input it does not recognise,
 * including null. toString and getName both return the same string, which equals the constant
 * name.
 */
package com.xiaomi.mi_connect_service;

import com.xiaomi.mi_connect_service.proto.ConnectionProto;

public enum AppCommTypeEnum {
    COMM_TYPE_NONE("COMM_TYPE_NONE"),
    COMM_TYPE_BT("COMM_TYPE_BT"),
    COMM_TYPE_IP("COMM_TYPE_IP"),
    COMM_TYPE_WIFI_P2P("COMM_TYPE_WIFI_P2P"),
    COMM_TYPE_WIFI_SOFTAP("COMM_TYPE_WIFI_SOFTAP");

    private String name;

    private AppCommTypeEnum(String name) {
        this.name = name;
    }

    /**
     * The match is exact and case-sensitive. For example, "comm_type_bt" or null both yield
     * COMM_TYPE_NONE, because the literal's equals call never throws.
     */
    public static AppCommTypeEnum fromString(String name) {
        if ("COMM_TYPE_BT".equals(name)) {
            return COMM_TYPE_BT;
        } else if ("COMM_TYPE_IP".equals(name)) {
            return COMM_TYPE_IP;
        } else if ("COMM_TYPE_WIFI_P2P".equals(name)) {
            return COMM_TYPE_WIFI_P2P;
        } else if ("COMM_TYPE_WIFI_SOFTAP".equals(name)) {
            return COMM_TYPE_WIFI_SOFTAP;
        } else {
            return COMM_TYPE_NONE;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * A null type or an unlisted protobuf value maps to COMM_TYPE_NONE.
     */
    public static AppCommTypeEnum fromCommTypeProto(ConnectionProto.AppCommType type) {
        if (type == ConnectionProto.AppCommType.COMM_TYPE_BT) {
            return COMM_TYPE_BT;
        } else if (type == ConnectionProto.AppCommType.COMM_TYPE_IP) {
            return COMM_TYPE_IP;
        } else if (type == ConnectionProto.AppCommType.COMM_TYPE_WIFI_P2P) {
            return COMM_TYPE_WIFI_P2P;
        } else if (type == ConnectionProto.AppCommType.COMM_TYPE_WIFI_SOFTAP) {
            return COMM_TYPE_WIFI_SOFTAP;
        } else {
            return COMM_TYPE_NONE;
        }
    }

    /**
     * The codes are single bits: 1 for BT, 2 for IP, 4 for P2P and 8 for soft AP. Only an exact
     * match counts, so a combined mask such as 3 (BT plus IP) returns COMM_TYPE_NONE. There is no
     * method for the reverse direction.
     */
    public static AppCommTypeEnum fromCommType(int type) {
        if (type == 1) {
            return COMM_TYPE_BT;
        } else if (type == 2) {
            return COMM_TYPE_IP;
        } else if (type == 4) {
            return COMM_TYPE_WIFI_P2P;
        } else if (type == 8) {
            return COMM_TYPE_WIFI_SOFTAP;
        } else {
            return COMM_TYPE_NONE;
        }
    }

    /**
     * This is the inverse of fromCommTypeProto for the four real transports. Null and
     * COMM_TYPE_NONE both become the protobuf COMM_TYPE_NONE.
     */
    public static ConnectionProto.AppCommType toCommTypeProto(AppCommTypeEnum type) {
        if (type == COMM_TYPE_BT) {
            return ConnectionProto.AppCommType.COMM_TYPE_BT;
        } else if (type == COMM_TYPE_IP) {
            return ConnectionProto.AppCommType.COMM_TYPE_IP;
        } else if (type == COMM_TYPE_WIFI_P2P) {
            return ConnectionProto.AppCommType.COMM_TYPE_WIFI_P2P;
        } else if (type == COMM_TYPE_WIFI_SOFTAP) {
            return ConnectionProto.AppCommType.COMM_TYPE_WIFI_SOFTAP;
        } else {
            return ConnectionProto.AppCommType.COMM_TYPE_NONE;
        }
    }

    @Override
    public String toString() {
        return this.name;
    }
}
