package com.xiaomi.mi_connect_sdk;

public final class R {
public static final class string {

    /**
     * static final int, so javac inlines the value into every class that reads it.
     */
    public static final int app_name = 0x7f120024;

    private string() {
    }
}
}
