/*
 * Link roles carried as the ints 0 to 2; fromInt maps any value other than 1 or 2 to
 * MC_LINK_ROLE_NONE instead of throwing.
 */
package com.xiaomi.mi_connect_service.constant;

public enum AppLinkRole {
    MC_LINK_ROLE_NONE(0),
    MC_LINK_ROLE_INITIATOR(1),
    MC_LINK_ROLE_RESPONDER(2);

    private int value;

    private AppLinkRole(int value) {
        this.value = value;
    }

    public static AppLinkRole fromInt(int i) {
        switch (i) {
            case 1:
                return MC_LINK_ROLE_INITIATOR;
            case 2:
                return MC_LINK_ROLE_RESPONDER;
            default:
                return MC_LINK_ROLE_NONE;
        }
    }

    public int getValue() {
        return this.value;
    }
}
