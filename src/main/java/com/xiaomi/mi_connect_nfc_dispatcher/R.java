package com.xiaomi.mi_connect_nfc_dispatcher;

public final class R {
public static final class string {

    /**
     * static final int, so javac inlines the value into every class that reads it.
     */
    public static final int nfc_tip_ad2p_success = 0x7f1201a6;

    private string() {
    }
}
}
