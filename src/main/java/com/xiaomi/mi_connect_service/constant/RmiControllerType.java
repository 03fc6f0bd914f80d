package com.xiaomi.mi_connect_service.constant;

/**
 * The link an RMI call goes through: none known yet, Bluetooth or CoAP over IP. The code is what the
 * native RMI layer is given.
 */
public enum RmiControllerType {
    RMI_CONTROLLER_TYPE_NONE(0),
    RMI_CONTROLLER_TYPE_BT(1),
    RMI_CONTROLLER_TYPE_COAP(2);

    private final int code;

    RmiControllerType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
